package com.norridex.cumulus;

import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class provides (among other things) the ability to access and manipulate category items.
 * In order to traverse the category tree, one needs to start with the {@link CategoryItemCollection#getCategoryTreeCatalogRootCategory() root item}.
 * The category tree is a general tree structure, where each node may have parents, children and siblings.
 * A <i>category path</i> denotes the branch of the tree that is located on the route between the root node and a given node.
 * 
 */
public class CategoryItem extends Item
{
	/**
	 * volatile is required for the double-checked locking below. Without it, another thread could
	 * see the reference before the write is safely published.
	 */
	private volatile CategoryItemCollection categoryItemCollection = null;
	
	CategoryItem(long nativeID, int catalogID, int categoryID)
	{
		super(nativeID, catalogID, categoryID);
	}
	
	/**
	 * This returns the category-specific collection, the same cached one as
	 * getCategoryItemCollection.
	 */
	public ItemCollection getItemCollection()
	{
		return getCategoryItemCollection();
	}

	/**
	 * Retrieves the category item collection to which this category item belongs.
	 */
	public CategoryItemCollection getCategoryItemCollection()
	{
		//Use double-checked locking
		if (categoryItemCollection == null)
		{
			// The second null check inside the lock stops two threads from both calling the native
			// lookup. The collection is fetched at most once per item.
			synchronized (this)
			{
				if (categoryItemCollection == null)
					categoryItemCollection = getCategoryItemCollection1();
			}
		}
		
		return categoryItemCollection;
	}
	private native CategoryItemCollection getCategoryItemCollection1();
	
	/**
	 * Deletes the item in the catalog.
	 */	
	public void deleteItem() throws PermissionDeniedException, CumulusException
	{
		deleteItem1();
	}
	private native void deleteItem1();
	
	/**
	 * Checks whether this category has sub-categories (See {@link #hasSubCategories}).
	 */
	public boolean getHasSubCategories()
	{
		// This behaves the same as hasSubCategories; both call the same native method.
		return hasSubCategories1();
	}

	/**
	 * Checks whether this category has sub-categories.
	 */	
	public boolean hasSubCategories()
	{
		return hasSubCategories1();
	}
	private native boolean hasSubCategories1();
	
	/**
	 * Gets the item IDs of all children of this category.
	 */	
	public List<Integer> getSubCategoryIDs()
	{
		// The native int array is converted to a List on each call.
		return CollectionUtilities.toList(getSubCategoryIDs1());
	}
	private native int[] getSubCategoryIDs1();	
	
	/**
	 * Gets the original category that this category is related to.
	 * Should only be called when this category is a related category
	 * (See {@link CategoryType#RELATED}).
	 */
	public CategoryItem getOriginalCategory() throws CumulusException
	{
		return getOriginalCategory1();
	}
	private native CategoryItem getOriginalCategory1();
	
	/**
	 * Gets item IDs of categories which are related to this category.
	 */	
	public List<Integer> getRelatedCategoryIDs()
	{
		return CollectionUtilities.toList(getRelatedCategoryIDs1());
	}
	private native int[] getRelatedCategoryIDs1();
	
	/**
	 * Gets the parent category of this category.
	 */
	public CategoryItem getParentCategoryItem()
	{
		return getParentCategoryItem1();
	}	
	private native CategoryItem getParentCategoryItem1();
	
	/**
	 * Gets the next sibling of this category.
	 */
	public CategoryItem getNextSiblingCategoryItem()
	{
		return getNextSiblingCategoryItem1();
	}
	private native CategoryItem getNextSiblingCategoryItem1();
	
	/**
	 * Gets the first child of this category.
	 */	
	public CategoryItem getFirstChildCategoryItem()
	{
		return getFirstChildCategoryItem1();
	}	
	private native CategoryItem getFirstChildCategoryItem1();
		
	/**
	 * Checks whether this category can be a child of another one.
	 */
	public boolean canBeChildOf(CategoryItem potentialParentCategoryItem)
	{
		return canBeChildOf1(potentialParentCategoryItem);
	}
	private native boolean canBeChildOf1(CategoryItem potentialParentCategoryItem);
	
	/**
	 * Gets the type of the category (normal, directory, related etc.)
	 */
	public CategoryType getType()
	{
		return CategoryType.findType(getType1());
	}
	private native int getType1();
	
	/**
	 * Returns whether this category is disabled.
	 */
	public boolean isDisabled()
	{
		return isDisabled1();
	}
	private native boolean isDisabled1();

	/**
	 * Returns the level of this category.
	 */
	public int getLevel()
	{
		return getLevel1();
	}
	private native int getLevel1();	
	
	/**
	 * Gets the category tree path of this category.
	 */
	public String getCategoryTreePath()
	{
		return getCategoryTreePath1();
	}
	private native String getCategoryTreePath1();
	
	/**
	 * Gets the item IDs of this category and all its ancestors.
	 */	
	public List<Integer> getCategoryTreePathIDs()
	{
		return CollectionUtilities.toList(getCategoryTreePathIDs1());
	}
	private native int[] getCategoryTreePathIDs1();	
	
	/**
	 * Gets the number of records assigned to this category.
	 * If this category is a directory category or similar, the count
	 * is determined based on the user's search settings.
	 */
	public int getNumberOfAssignedRecords()
	{
		// Null flags make the collection fall back to the user's search settings.
		return getNumberOfAssignedRecords(null);
	}
	
	/**
	 * Gets the number of records assigned to this category.
	 * If this category is a directory category or similar, the search preferences
	 * are determined based on the given search flags (see {@link FindFlag}).
	 */	
	public int getNumberOfAssignedRecords(EnumSet<FindFlag> flags) 
	{
		Set<Integer> idSet;
		int myID;
		
		idSet = new HashSet<Integer>();
		myID = getID();
		idSet.add(myID);
		// The result is unboxed to int. If the returned map has no entry for this ID, get() yields
		// null and unboxing throws NullPointerException.
		return getCategoryItemCollection().getNumberOfAssignedRecords(idSet, flags).get(myID);
	}
	
	@Override
	public String toString()
	{
		// Without a name value, this falls back to Item's string form.
		return hasValue(GUID.UID_CAT_NAME) ? getStringValue(GUID.UID_CAT_NAME) : super.toString();
	}	

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.Item#getDisplayString()
	 */
	public String getDisplayString()
	{
		return getDisplayString(null);
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.Item#getDisplayString(java.util.Locale)
	 */
	public String getDisplayString(Locale locale)
	{
		GUID languageFieldGUID;
		String result;
		
		result = null;			
		// A null locale means the default locale. The lookup reads the language-specific variant
		// of the name field for that locale.
		languageFieldGUID = GUID.UID_CAT_NAME.createLanguageFieldGUID(LanguageManager.getCumulusLanguageId(locale != null ? locale : Locale.getDefault()));
		if (hasValue(languageFieldGUID))
			result = getStringValue(languageFieldGUID);
		// If no localized name was read, or it is empty, the plain name is used. If there is no
		// plain name either, Item's string form is used.
		if (Str.isEmpty(result))
			result = hasValue(GUID.UID_CAT_NAME) ? getStringValue(GUID.UID_CAT_NAME) : super.toString();
		return result;
		
	}
	
	/**
	 * Creates a new category item.
	 */	
	public CategoryItem createCategoryItem(String name) throws PermissionDeniedException, CumulusException
	{
		return createCategoryItem1(name);
	}
	private native CategoryItem createCategoryItem1(String name);
	
	/**
	 * Creates category items along the given category tree path.<br>
	 * Returns category item for the last path component.
	 * 
	 * @param categoryTreePath tree path denoting a category node
	 */	
	public CategoryItem createCategoryItems(String categoryTreePath) throws PermissionDeniedException, CumulusException
	{
		return createCategoryItems1(categoryTreePath);
	}
	private native CategoryItem createCategoryItems1(String categoryTreePath);
	
	/**
	 * Creates a new related category item.
	 */	
	public CategoryItem createRelatedCategoryItem(CategoryItem originalCategoryItem, String name) throws PermissionDeniedException, CumulusException
	{
		return createRelatedCategoryItem1(originalCategoryItem, name);
	}
	private native CategoryItem createRelatedCategoryItem1(CategoryItem originalCategoryItem, String name);
	
	/**
	 * Creates a new automatic directory category item.
	 */	
	public CategoryItem createDirectoryCategoryItem(int volumeID, int directoryID, String name) throws PermissionDeniedException, CumulusException
	{
		return createDirectoryCategoryItem1(volumeID, directoryID, name);
	}
	private native CategoryItem createDirectoryCategoryItem1(int volumeID, int directoryID, String name);
	
	/**
	 * Creates a new automatic directory category item.
	 */
	public CategoryItem createPathDirectoryCategoryItem(String posixFilePath, String name) throws PermissionDeniedException, CumulusException
	{
		return createPathDirectoryCategoryItem1(posixFilePath, name);
	}
	private native CategoryItem createPathDirectoryCategoryItem1(String posixFilePath, String name);
	
	/**
	 * Creates a new automatic URL directory category item.
	 */	
	public CategoryItem createURLDirectoryCategoryItem(String url, String name) throws PermissionDeniedException, CumulusException
	{
		return createURLDirectoryCategoryItem1(url, name);
	}
	private native CategoryItem createURLDirectoryCategoryItem1(String url, String name);
}
