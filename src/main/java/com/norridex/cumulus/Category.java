package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.EnumSet;

/**
 * A class representing a Cumulus catalog category.
 */
public class Category
{
	/** Normal/user defined category type identifier. */
	public static final int NormalCategory = 0x00;
	/** Mac directory category type identifier. */
	public static final int MacDirectoryCategory = 0x08;
	/** Related category type identifier. */
	public static final int RelatedCategory = 0x04;
	/** Windows directory category type identifier. */
	public static final int WinDirectoryCategory = 0x18;
	/** URL directory category type identifier. */
	public static final int URLDirectoryCategory = 0x28;
	/** Master category type identifier. */
	public static final int MasterCategory = 0x40;
	/** Catalog root category type identifier. */
	public static final int CatalogRootCategory = -1;
	/**
	 * catalogCollection is always set, but parentCategories is null for categories built by
	 * getOriginalCategory and getParentCategory.
	 */
	private CatalogCollection catalogCollection;
	private Categories parentCategories;
	private CategoryItem categoryItem;

	/**
	 * Construct category object
	 */
	Category(CatalogCollection catalogCollection, Categories parentCategories, CategoryItem categoryItem)
	{
		this.catalogCollection = catalogCollection;
		this.parentCategories = parentCategories;
		this.categoryItem = categoryItem;
	}

	/**
	 * Get parent object.
	 * 
	 * @return parent {@link Categories} object, may be <code>null</code>.
	 */
	public Object getParent()
	{
		return parentCategories;
	}

	/** Get parent catalog. */
	public CatalogCollection getCatalogCollection()
	{
		return catalogCollection;
	}

	/** Get parent session. */
	public CumulusSession getCumulusSession()
	{
		return this.catalogCollection.getCumulusSession();
	}

	/**
	 * <p>
	 * Get collection index of category object.
	 * </p>
	 * 
	 * @return collection index
	 */
	public int getCollectionIndex()
	{
		// This is the item's position within its category item collection, looked up by ID on
		// every call.
		return categoryItem.getCategoryItemCollection().getItemPosition(categoryItem.getID());
	}

	/**
	 * <p>
	 * Export data of this category object to a file.
	 * </p>
	 * <p>
	 * If the export fails, the file is deleted.
	 * </p>
	 * 
	 * @param filePath
	 *            - Path of the file to which the data are exported. If the file path already exists, the contents of the file are replaced.
	 * @param UTF8
	 *            - if set to <code>true</code> the data will be exported with UTF8 encoding, otherwise with the local encoding.
	 * @throws CumulusException
	 */
	public void exportCategory(String filePath, boolean UTF8) throws CumulusException
	{
		File file;

		file = new File(filePath);
		// Any failure here, including one thrown by close(), deletes the file and rethrows. A
		// partially written export is therefore never left behind.
		try
		{
			FileOutputStream fileOutputStream;

			// Opening the stream truncates an existing file before anything is written. A failed
			// export replaces old contents rather than keeping them.
			fileOutputStream = new FileOutputStream(file);
			try
			{
				MetadataExchange.Format format;

				format = UTF8 ? MetadataExchange.Format.CUMULUS_5_UTF8 : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
				// Only this category's own ID is passed, so exactly one category is exported.
				MetadataExchange.exportItems(categoryItem.getCategoryItemCollection(), Collections.singletonList(getID()), fileOutputStream, format, null, null);
			}
			finally
			{
				// Closing in finally releases the file handle even when the export throws. The
				// outer catch can then delete the file.
				fileOutputStream.close();
			}
		}
		catch (Exception e)
		{
			// Non-Cumulus exceptions are wrapped with their message only; the original exception
			// is not attached as a cause.
			file.delete();
			throw (e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage()));
		}
	}

	/**
	 * <p>
	 * Export data of this category object to a file using local encoding.
	 * </p>
	 * 
	 * @param filePath
	 *            - Path of the file to which the data are exported. If the file path already exists, the contents of the file are replaced.
	 * @throws CumulusException
	 */
	public void exportCategory(String filePath) throws CumulusException
	{
		exportCategory(filePath, false);
	}

	/**
	 * <p>
	 * This method returns the fields object of the category. By the fields object you can access certain field values of the current category.
	 * </p>
	 * 
	 * @return <code>Fields</code> object
	 */
	public Fields getFields()
	{
		return new Fields(this, categoryItem);
	}

	/**
	 * <p>
	 * This method return the name of this category.
	 * </p>
	 * 
	 * @return name of category
	 */
	public String getName()
	{
		return categoryItem.getStringValue(GUID.UID_CAT_NAME);
	}

	/**
	 * <p>
	 * This method returns the string representation of this category.
	 * </p>
	 * 
	 * @return name of category
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * <p>
	 * This method returns the numeric unique identifier of the category. In a catalog each category has a unique identifier.
	 * </p>
	 * 
	 * @return unique identifier
	 */
	public int getID()
	{
		return categoryItem.getID();
	}

	/**
	 * <p>
	 * This method returns whether the category is read-only.
	 * </p>
	 * 
	 * @return <code>true</code> if category is read-only
	 */
	public boolean getIsReadOnly()
	{
		// A category is read-only if it is disabled, the catalog is read-only, or the session
		// lacks "$ModifyItem" permission on it. The first condition that holds returns true.
		if (categoryItem.isDisabled())
			return true;
		if (categoryItem.getItemCollection().getCatalog().getCatalogInfo().isReadOnly())
			return true;
		if (!getCumulusSession().getUserContext().hasPermission("$ModifyItem", getCategoryItem()))
			return true;
		return false;
	}

	/**
	 * <p>
	 * This method returns whether the category is disabled.
	 * </p>
	 * 
	 * @return <code>true</code> if category is disabled
	 */
	public boolean isDisabled()
	{
		return categoryItem.isDisabled();
	}

	/**
	 * <p>
	 * This method returns the level this category is assigned to.
	 * </p>
	 * 
	 * @return level
	 */
	public int getLevel()
	{
		return categoryItem.getLevel();
	}

	/**
	 * <p>
	 * This method returns the type of the category. This value defines if the category is normal, a directory category, a master category or whatever type.
	 * </p>
	 * 
	 * @return type see XXXCategory constants
	 */
	public int getType()
	{
		// This maps the item's type enum to the int constants above. Types not listed here report
		// NormalCategory (0x00), and the catalog root reports -1.
		switch (categoryItem.getType())
		{
			case CATALOG_ROOT:
				return CatalogRootCategory;
			case MASTER:
				return MasterCategory;
			case MAC_DIRECTORY:
				return MacDirectoryCategory;
			case RELATED:
				return RelatedCategory;
			case URL_DIRECTORY:
				return URLDirectoryCategory;
			case WINDOWS_DIRECTORY:
				return WinDirectoryCategory;
			default:
				return NormalCategory;
		}
	}

	/**
	 * <p>
	 * This method returns the original category from which this category is directly related to. The <code>getType()</code> method must return <code>RelatedCategory</code> for this category type.
	 * </p>
	 * 
	 * @return original category
	 */
	public Category getOriginalCategory()
	{
		// The returned category has no parent Categories object, so its getParent() returns null.
		return new Category(catalogCollection, null, categoryItem.getOriginalCategory());
	}

	/**
	 * <p>
	 * This method sets the original category from which this category is directly related to. The <code>getType()</code> method must return <code>RelatedCategory</code> for this category type.
	 * </p>
	 * 
	 * @param original
	 *            - original category
	 */
	public void setOriginalCategory(Category original)
	{
		// The type is not checked here, and original must not be null. The new original ID is
		// saved at once.
		categoryItem.setIntValue(GUID.UID_CAT_ORIGINAL_ID, original.getID());
		categoryItem.save1();
	}

	/**
	 * <p>
	 * This method returns the parent of this category.
	 * </p>
	 * <p>
	 * If there is no parent category, this method returns null.
	 * </p>
	 * 
	 * @return parent of category
	 */
	public Category getParentCategory()
	{
		CategoryItem parentCategoryItem;

		parentCategoryItem = categoryItem.getParentCategoryItem();
		// The wrapper is created fresh on each call and has a null parent Categories object.
		return parentCategoryItem == null ? null : new Category(catalogCollection, null, parentCategoryItem);
	}

	/**
	 * <p>
	 * This method sets the parent of this category.
	 * </p>
	 * <p>
	 * This method throws an exception if the current category is not allowed to be a child of the specified parent category.
	 * </p>
	 * 
	 * @param parent
	 *            - parent object
	 * @throws CumulusException
	 */
	public void setParentCategory(Category parent) throws CumulusException
	{
		// parent must not be null. The check runs before any write, so an invalid parent leaves
		// the item unchanged.
		if (categoryItem.canBeChildOf(parent.categoryItem))
		{
			categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, parent.getID());
			categoryItem.save();
		}
		else
			throw new CumulusException("Invalid parent for this category.");
	}

	/**
	 * <p>
	 * This method returns the categories object that contain all of the sub-categories of the current category.
	 * </p>
	 * 
	 * @return categories object
	 */
	public Categories getSubCategories()
	{
		return new Categories(catalogCollection, categoryItem, categoryItem.getCategoryItemCollection());
	}

	/**
	 * <p>
	 * This method returns the number of records assigned exactly to this category.
	 * </p>
	 * 
	 * @return number of assigned records
	 */
	public int getAssignedRecordCount()
	{
		// Only the exact-match flag is used, so the count covers records assigned to this category
		// itself.
		return categoryItem.getNumberOfAssignedRecords(EnumSet.of(FindFlag.SEARCH_CATEGORIES_EXACT));
	}

	/**
	 * <p>
	 * This method returns the number of records assigned to this category, using the given find flags.
	 * </p>
	 * 
	 * @param statisticID
	 *            - bit mask of find flags (see {@link FindFlag}).
	 * @return number of assigned records
	 */
	public int getStatistic(int statisticID)
	{
		// The bit mask is decoded into a FindFlag set before counting.
		return categoryItem.getNumberOfAssignedRecords(FindFlag.findAll(statisticID));
	}

	/** Retrieves the number of subcategories contained in this category node. */
	public int getNumberOfSubCategories()
	{
		// The full child ID list is fetched just to count it.
		return categoryItem.getSubCategoryIDs().size();
	}

	/** Retrieves the category item that refers to the current category. */
	public CategoryItem getCategoryItem()
	{
		return categoryItem;
	}
}
