package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object of this class represents a collection of category items.
 * In order to traverse the category tree, one needs to start with the {@link #getCategoryTreeCatalogRootCategory() root}.
 * 
 */
public class CategoryItemCollection extends ItemCollection
{
	CategoryItemCollection(long nativeID, Catalog parent, String collectionID)
	{
		super(nativeID, parent, collectionID);
	}

	@Override
	public CategoryItemCollection clone()
	{
		// This covariant override only narrows the return type of ItemCollection.clone.
		return (CategoryItemCollection) super.clone();
	}

	/**
	 * @see ItemCollection#getItemByID(int)
	 */
	@Override
	public Item getItemByID(int id) throws ItemNotFoundException, CumulusException
	{
		// This uses the same native lookup as getCategoryItemByID, so the returned Item is always
		// a CategoryItem.
		return getCategoryItemByID1(id);
	}

	/**
	 * Returns the category item with the specified ID.
	 */
	public CategoryItem getCategoryItemByID(int id) throws ItemNotFoundException, CumulusException
	{
		return getCategoryItemByID1(id);
	}

	native CategoryItem getCategoryItemByID1(int categoryItemID);

	/**
	 * Returns the catalog root category, that represents the root of the entire category tree.
	 */
	public CategoryItem getCategoryTreeCatalogRootCategory()
	{
		return getCategoryTreeCatalogRootCategory1();
	}

	private native CategoryItem getCategoryTreeCatalogRootCategory1();

	/**
	 * Gets the number of records assigned to the categories with the given item IDs specified by <i>categoryIDs</i>.
	 * If the category is a directory category or similar, the counts for the categories is determined based on the given search flags,
	 * or on the user's settings if no flags are given.
	 */
	public Map<Integer, Integer> getNumberOfAssignedRecords(Set<Integer> categoryIDs, EnumSet<FindFlag> findFlags)
	{
		int internalFlags, result[];
		Map<Integer, Integer> map;

		// Null flags are replaced by the single "use user settings" flag. Otherwise all given
		// flags are combined into one int.
		internalFlags = (findFlags != null ? FindFlag.getAll(findFlags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID());
		result = getNumberOfAssignedRecords1(CollectionUtilities.toIntArray(categoryIDs), internalFlags);
		// The loop stops at i + 1 < length, so an unpaired trailing value is ignored. A repeated
		// ID keeps its last count.
		map = new HashMap<Integer, Integer>();
		// the native result holds pairs of category ID and record count
		for (int i = 0; i + 1 < result.length; i += 2)
		{
			int key, value;

			// For example, {12, 5, 30, 0} gives {12=5, 30=0}.
			key = result[i];
			value = result[i + 1];
			map.put(key, value);
		}
		return map;
	}

	private native int[] getNumberOfAssignedRecords1(int[] categoryIDs, int findFlags);

	/**
	 * Returns the total number of category tree items in the catalog.
	 */
	public int countTotalCategoryTreeItems()
	{
		return countTotalCategoryTreeItems1();
	}

	private native int countTotalCategoryTreeItems1();

	/**
	 * Returns the number of category tree items in the catalog.
	 * The parameter <i>expandedCategoryIDs</i> describes the structure of the category tree by defining which categories are expanded.
	 */
	public int countCategoryTreeItems(Set<Integer> expandedCategoryIDs)
	{
		return countCategoryTreeItems1(CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native int countCategoryTreeItems1(int[] expandedCategoryIDs);

	/**
	 * Checks whether the category item with the given item ID exists in the collection.
	 */
	public boolean hasCategoryTreeItem(int categoryItemID)
	{
		return hasCategoryTreeItem1(categoryItemID);
	}

	private native boolean hasCategoryTreeItem1(int categoryItemID);

	/**
	 * Retrieves the item IDs of the category tree items in the window defined by <code>startIndex</code> and <code>count</code>.
	 * The parameter <i>expandedCategoryIDs</i> describes the structure of the category tree by defining which categories are expanded.
	 * The value <code>excludeDisabledCategories</code> describes whether to exclude disabled categories.
	 */
	public List<Integer> getCategoryTreeItemIDs(int startIndex, int count, Set<Integer> expandedCategoryIDs, boolean excludeDisabledCategories)
	{
		return CollectionUtilities.toList(getCategoryTreeItemIDs1(startIndex, count, CollectionUtilities.toIntArray(expandedCategoryIDs), excludeDisabledCategories));
	}

	private native int[] getCategoryTreeItemIDs1(int startIndex, int count, int[] expandedCategoryIDs, boolean excludeDisabledCategories);

	/**
	 * Retrieves the category item at the position <code>index</code> in the category tree.
	 * The parameter <i>expandedCategoryIDs</i> describes the structure of the category tree by defining which categories are expanded.
	 */
	public CategoryItem getCategoryTreeItemByIndex(int index, Set<Integer> expandedCategoryIDs) throws InvalidArgumentException
	{
		return getCategoryTreeItemByIndex1(index, CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native CategoryItem getCategoryTreeItemByIndex1(int index, int[] expandedCategoryIDs);

	/**
	 * Retrieves the index in the category tree of the specified category item.
	 * The parameter <i>expandedCategoryIDs</i> describes the structure of the category tree by defining which categories are expanded.
	 */
	public int getCategoryTreeItemIndex(int categoryID, Set<Integer> expandedCategoryIDs) throws InvalidArgumentException
	{
		return getCategoryTreeItemIndex1(categoryID, CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native int getCategoryTreeItemIndex1(int categoryID, int[] expandedCategoryIDs);

	/**
	 * Sorts the given category IDs according to the order in the category tree and returns the sorted list.
	 */
	public List<Integer> sortCategoryIDsAccordingToCategoryTree(Set<Integer> allParentCategoryIDs)
	{
		return CollectionUtilities.toList(sortCategoryIDsAccordingToCategoryTree1(CollectionUtilities.toIntArray(allParentCategoryIDs)));
	}

	private native int[] sortCategoryIDsAccordingToCategoryTree1(int[] allParentCategoryIDs);

	/**
	 * Find categories with the given name in the category tree and returns them in a set.
	 */
	public Set<Integer> findCategoryIDs(String categoryName)
	{
		return CollectionUtilities.toSet(findCategoryIDs1(categoryName));
	}

	private native int[] findCategoryIDs1(String categoryName);

	/**
	 * Retrieves the item ID of the category that is assigned to the category tree path.
	 */
	public int getCategoryTreeItemIDByPath(String categoryTreePath) throws InvalidArgumentException
	{
		// This passes a null parent; the overload below takes an explicit starting category.
		return getCategoryTreeItemIDByPath1(null, categoryTreePath);
	}

	private native int getCategoryTreeItemIDByPath1(CategoryItem parent, String categoryTreePath);

	/**
	 * Retrieves the item ID of the category that is assigned to the category tree path starting from the given parent category.
	 */
	public int getCategoryTreeItemIDByPath(CategoryItem parent, String categoryTreePath) throws InvalidArgumentException
	{
		return getCategoryTreeItemIDByPath1(parent, categoryTreePath);
	}

	/**
	 * Returns a category tree path constructed from the given list of categories.
	 * Names are separated by ':', colons within a name are doubled.
	 */
	public static String getCategoryTreePath(List<String> categoryNames)
	{
		// Names are joined in list order with no leading or trailing separator. ["Photos", "A:B"]
		// gives "Photos:A::B", and an empty list gives "". A null name throws
		// NullPointerException.
		StringBuilder result;

		result = new StringBuilder();
		for (String category : categoryNames)
		{
			if (result.length() > 0)
				result.append(':');
			result.append(category.replace(":", "::"));
		}
		return result.toString();
	}

	@Override
	public Iterator<Item> iterator()
	{
		return new Iterator<Item>()
		{
			// Traversal starts at the root, but hasNext advances before the first next. The root
			// itself is never returned.
			CategoryItem lastCategoryItem = getCategoryTreeCatalogRootCategory();
			Exception lastError = null;
			boolean advanced = false;

			@Override
			public boolean hasNext()
			{
				// Advances one item at most once per next; further calls give the same answer.
				// Any exception ends the iteration, and one other than the end-of-tree signal
				// is rethrown: lastError stays set, so later calls also return false.
				if (advanced)
					return lastError == null && lastCategoryItem != null;
				advanced = true;
				try
				{
					lastCategoryItem = findNextItem(lastCategoryItem);
				}
				catch (Exception e)
				{
					lastCategoryItem = null;
					lastError = e;
					if (!(e instanceof NullPointerException))
						throw e;
				}
				return lastError == null && lastCategoryItem != null;
			}

			@Override
			public Item next()
			{
				// This advances only when hasNext has not, and does not throw at the end. It returns
				// the current item, or null once iteration is over.
				if (!advanced)
					hasNext();
				advanced = false;
				return lastCategoryItem;
			}

			// pre-order traversal; the end of the tree is signalled by a NullPointerException
			private CategoryItem findNextItem(CategoryItem lastCategoryItem)
			{
				// The order is first child, else next sibling, else the next sibling of the
				// nearest ancestor that has one. When the climb passes the root, the outer loop
				// repeats with null and throws.
				CategoryItem nextSibling;
				do
				{
					if (lastCategoryItem == null)
						throw new NullPointerException();
					nextSibling = lastCategoryItem.getFirstChildCategoryItem();
					if (nextSibling != null)
						return nextSibling;
					nextSibling = lastCategoryItem.getNextSiblingCategoryItem();
					if (nextSibling != null)
						return nextSibling;
					do
					{
						lastCategoryItem = lastCategoryItem.getParentCategoryItem();
						nextSibling = lastCategoryItem != null ? lastCategoryItem.getNextSiblingCategoryItem() : null;
					} while (nextSibling == null && lastCategoryItem != null);
				} while (nextSibling == null);
				return nextSibling;
			}

			@Override
			public void remove()
			{
				ArrayList<Integer> integers;

				integers = new ArrayList<Integer>();
				// This removes the item last returned, by ID. After the iteration has ended,
				// lastCategoryItem is null and this throws NullPointerException.
				integers.add(lastCategoryItem.getID());
				removeItemsByID(integers);
			}
		};
	}
}
