/*
 * Gives one API over three views of a catalog's categories: the categories assigned to a record,
 * the subcategories of one parent category, or the catalog-wide category collection. Each
 * branching method checks categoriesFieldValue first, then parentCategory, and otherwise uses the
 * whole categoryItemCollection, so the constructor used fixes the mode for the object's lifetime.
 * Record mode only edits the record item's set of category IDs and writes it back. The other modes
 * create, find, copy, export and delete the category items themselves. Every returned Category
 * wraps a CategoryItem with this object as its container.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/*
 * Encapsulates the different types of categories collections.
 */
public class Categories {
	/**
	 * Set only by the record constructor; while it is non-null every new... method throws "Not
	 * allowed", and the find... methods throw, return null or return an empty array instead of
	 * querying.
	 */
	private Record record;
	private RecordItem recordItem;
	/**
	 * When non-null it selects record mode; IDs are added or removed on it and the whole value is
	 * then passed back through recordItem.setCategoriesValue.
	 */
	private CategoriesFieldValue categoriesFieldValue;
	private CatalogCollection catalogCollection;
	/**
	 * In record mode this is the catalog's all-categories collection, so the record's IDs are
	 * resolved against every category in the catalog.
	 */
	private CategoryItemCollection categoryItemCollection;
	/**
	 * When non-null (and not in record mode) it selects subcategory mode: membership and order
	 * come from its getSubCategoryIDs list, and new categories get its ID as their parent ID.
	 */
	private CategoryItem parentCategory = null;

	/**
	 * Builds a catalog view, either the given collection as a whole or, with a non-null
	 * parentCategory, that category's children; the record fields stay null, so record mode is
	 * never selected.
	 */
	Categories(CatalogCollection catalogCollection,
			CategoryItem parentCategory,
			CategoryItemCollection categoryItemCollection)
	{
		this.catalogCollection = catalogCollection;
		this.categoryItemCollection = categoryItemCollection;
		this.record = null;
		this.recordItem = null;
		this.categoriesFieldValue = null;
		this.parentCategory = parentCategory;
	}

	/**
	 * Builds the record view: its categories are the IDs held in the record item's categories
	 * value, looked up in the catalog-wide collection reached through the record item's own
	 * collection.
	 */
	Categories(Record record, RecordItem recordItem)
	{
		this.catalogCollection = record.getCatalogCollection();
		this.categoryItemCollection = recordItem.getRecordItemCollection().getCatalog().getAllCategoriesItemCollection();
		this.record = record;
		this.recordItem = recordItem;
		this.categoriesFieldValue = recordItem.getCategoriesValue();
		this.parentCategory = null;
	}

	public Object getParent()
	{
		return record != null ? this.record : this.catalogCollection;
	}

	public CumulusSession getCumulusSession()
	{
		return this.categoryItemCollection.getCumulusSession();
	}

	/**
	 * Counts by mode: the record's ID set, the parent's subcategory ID list, or the collection's
	 * item count; getCategory(int) and removeCategory(int) use the same order of checks, so any
	 * index below this count addresses the same list.
	 */
	public int countCategories()
	{
		if (this.categoriesFieldValue != null)
			return this.categoriesFieldValue.getIDs().size();
		else if (parentCategory != null)
			return this.parentCategory.getSubCategoryIDs().size();
		else
			return this.categoryItemCollection.getItemCount();
	}

	/**
	 * In record mode, assigns an existing category to the record; otherwise copies the category,
	 * with its whole subcategory tree, into this collection and returns the copy.
	 */
	public Category addCategory(Category category)
	{
		Category result = category;

		try
		{
			if (this.categoriesFieldValue != null)
			{
				// Record mode stores only the ID and writes the value back; the returned category
				// is the input itself, not a new item.
				this.categoriesFieldValue.addID(category.getID());
				this.recordItem.setCategoriesValue(this.categoriesFieldValue);
			}
			else
			{
				// A new item of the same type is created with the source's name and type-specific
				// fields, and it becomes the result.
				switch (category.getType())
				{
				case Category.NormalCategory:
					result = newCategory(category.getName());
					break;

				case Category.RelatedCategory:
				{
					Category srcOriginalCategory = category.getOriginalCategory();
					Categories allCategories = catalogCollection.getCategories();
					Category dstOriginalCategory = null;

					try
					{
						// A name that is not found throws here, which leaves dstOriginalCategory
						// null and triggers the copy below.
						dstOriginalCategory = allCategories.getCategory(srcOriginalCategory.getName());
					}
					catch (CumulusException e)
					{
						;
					}

					if (dstOriginalCategory == null)
					{
						// The original is copied into catalogCollection.getCategories() first, so
						// the related category created next points at an item of this catalog and
						// not at the source's original.
						dstOriginalCategory = allCategories.addCategory(srcOriginalCategory);
					}
					result = newRelatedCategory(category.getName(), dstOriginalCategory);
					break;
				}

				case Category.MacDirectoryCategory:
				{
					Fields fields = category.getFields();
					// These casts require the source's volume and directory fields to hold Integer
					// values; they are then unboxed into the int parameters of
					// newMacOSDirectoryCategory.
					Integer volID = (Integer) fields.getFieldByID(GUID.UID_CAT_MAC_VOLUME_ID).getValue();
					Integer dirID = (Integer) fields.getFieldByID(GUID.UID_CAT_MAC_DIRECTORY_ID).getValue();
					result = newMacOSDirectoryCategory(category.getName(), volID, dirID);
					break;
				}

				case Category.WinDirectoryCategory:
				{
					Fields fields = category.getFields();
					String UNC = (String) fields.getFieldByID(GUID.UID_CAT_WIN_FOLDER_PATH).getValue();
					result = newWindowsDirectoryCategory(category.getName(), UNC);
					break;
				}

				case Category.URLDirectoryCategory:
				{
					Fields fields = category.getFields();
					String URL = (String) fields.getFieldByID(GUID.UID_CAT_URL_FOLDER_PATH).getValue();
					result = newURLDirectoryCategory(category.getName(), URL);
					break;
				}

				case Category.MasterCategory:
					result = newMasterCategory(category.getName());
					break;
				}

				// Each source subcategory is added to the new category's subcategories through
				// this same method, so a tree of any depth is copied depth first.
				Categories srcSubCategories = category.getSubCategories();
				Categories dstSubCategories = result.getSubCategories();

				for (int i = 0; i < srcSubCategories.countCategories(); i++)
				{
					Category srcSubCategory = srcSubCategories.getCategory(i);
					dstSubCategories.addCategory(srcSubCategory);
				}
			}
		}
		catch (CumulusException e)
		{
			// Any CumulusException stops the copy at that point; result is still returned, and it
			// is the input category if no new item had been created yet.
			;
		}

		return result;
	}

	/**
	 * Adds one category ID to the record's categories; outside record mode the call does nothing.
	 */
	public void addRecordCategory(int id)
	{
		if (this.categoriesFieldValue != null)
		{
			this.categoriesFieldValue.addID(id);
			this.recordItem.setCategoriesValue(this.categoriesFieldValue);
		}
	}

	/**
	 * Writes the categories to a file in one of two exchange formats; only the catalog-wide view
	 * exports, and the record and subcategory views return without writing.
	 */
	public void exportCategories(String path, boolean utf8) throws CumulusException
	{
		if (this.categoriesFieldValue == null && this.parentCategory == null)
		{
			File toFile = new File(path);

			try
			{
				FileOutputStream outStream = new FileOutputStream(toFile);
				try
				{
					MetadataExchange.Format format = utf8 ? MetadataExchange.Format.CUMULUS_5_UTF8 : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
					MetadataExchange.exportItems(this.categoryItemCollection, null, outStream, format, null, null);
				}
				finally
				{
					// The finally closes the stream before the catch below runs, so the file is no
					// longer held open when it is deleted.
					outStream.close();
				}
			}
			catch (Exception e)
			{
				// A failed export deletes the partial file; a CumulusException is rethrown as is,
				// and any other exception is wrapped using only its message.
				toFile.delete();
				throw (e instanceof CumulusException)
						? (CumulusException) e
						: new CumulusException(e.getMessage());
			}
		}
	}

	public void exportCategories(String path) throws CumulusException
	{
		this.exportCategories(path, false); // default is locale-specific encoding
	}

	/**
	 * Resolves a position to a category ID by mode; in record mode the IDs are sorted ascending
	 * first, so for IDs {12, 3, 7} index 1 gives 7.
	 */
	public Category getCategory(int index)
	{
		int categoryID;

		if (this.categoriesFieldValue != null)
		{
			Set<Integer> ids = this.categoriesFieldValue.getIDs();
			Integer[] idArray = ids.toArray(new Integer[ids.size()]);
			Arrays.sort(idArray);
			categoryID = idArray[index];
		}
		else if (parentCategory != null)
		{
			categoryID = this.parentCategory.getSubCategoryIDs().get(index);
		}
		else
		{
			// Catalog-wide mode asks the collection for one ID starting at the given position.
			categoryID = this.categoryItemCollection.getItemIDs(index, 1).get(0);
		}

		// The ID is resolved with getCategoryItemByID1, whereas the name and ID lookups below use
		// getCategoryItemByID.
		return new Category(this.catalogCollection, this, this.categoryItemCollection.getCategoryItemByID1(categoryID));
	}

	/**
	 * Scans the current mode's categories for an exact, case-sensitive name match and returns the
	 * first one found; if none matches it throws.
	 */
	public Category getCategory(String name) throws CumulusException
	{
		if (this.categoriesFieldValue != null)
		{
			for (Integer id : this.categoriesFieldValue.getIDs())
			{
				CategoryItem categoryItem = this.categoryItemCollection.getCategoryItemByID(id);
				if (name.equals(categoryItem.getStringValue(GUID.UID_CAT_NAME)))
				{
					return new Category(this.catalogCollection, this, categoryItem);
				}
			}
		}
		else if (parentCategory != null)
		{
			for (int id : this.parentCategory.getSubCategoryIDs())
			{
				CategoryItem categoryItem = this.categoryItemCollection.getCategoryItemByID(id);
				if (name.equals(categoryItem.getStringValue(GUID.UID_CAT_NAME)))
				{
					return new Category(this.catalogCollection, this, categoryItem);
				}
			}
		}
		else
		{
			for (Item item : this.categoryItemCollection)
			{
				String value = item.getStringValue(GUID.UID_CAT_NAME);
				if (name.equals(value))
				{
					return new Category(this.catalogCollection, this, (CategoryItem) item);
				}
			}
		}

		throw new CumulusException("Category Name not found");
	}

	/**
	 * In record and subcategory modes the ID must belong to this view, else it throws; in
	 * catalog-wide mode valid stays true and the ID is passed straight to getCategoryItemByID.
	 */
	public Category getCategoryByID(int id) throws CumulusException
	{
		boolean valid = true;

		if (this.categoriesFieldValue != null)
		{
			valid = this.categoriesFieldValue.getIDs().contains(id);
		}
		else if (parentCategory != null)
		{
			valid = false;
			for (int subID : this.parentCategory.getSubCategoryIDs())
			{
				valid = (subID == id);
				if (valid)
					break;
			}
		}

		if (valid)
		{
			return new Category(this.catalogCollection, this, this.categoryItemCollection.getCategoryItemByID(id));
		}

		throw new CumulusException("Category not found");
	}

	/**
	 * Creates a normal category with the default name "Category".
	 */
	public Category newCategory() throws CumulusException
	{
		return this.newCategory("Category");
	}

	/**
	 * Creates and saves a normal category; like every new... method it sets parent ID, name and
	 * type before save, so the item is stored in one step.
	 */
	public Category newCategory(String name) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		// A parent ID of 0 places the category at the top level; subcategory mode uses the
		// parent's ID instead.
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, this.parentCategory != null ? this.parentCategory.getID() : 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.NormalCategory);
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	public Category newWindowsDirectoryCategory(String name, String UNC) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, this.parentCategory != null ? this.parentCategory.getID() : 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.WinDirectoryCategory);
		categoryItem.setStringValue(GUID.UID_CAT_WIN_FOLDER_PATH, UNC);
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	public Category newMacOSDirectoryCategory(String name, int volID, int dirID) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, this.parentCategory != null ? this.parentCategory.getID() : 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.MacDirectoryCategory);
		categoryItem.setIntValue(GUID.UID_CAT_MAC_VOLUME_ID, volID);
		categoryItem.setIntValue(GUID.UID_CAT_MAC_DIRECTORY_ID, dirID);
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	public Category newURLDirectoryCategory(String name, String URL) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, this.parentCategory != null ? this.parentCategory.getID() : 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.URLDirectoryCategory);
		categoryItem.setStringValue(GUID.UID_CAT_URL_FOLDER_PATH, URL);
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	public Category newRelatedCategory(String name, Category category) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, this.parentCategory != null ? this.parentCategory.getID() : 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.RelatedCategory);
		categoryItem.setIntValue(GUID.UID_CAT_ORIGINAL_ID, category.getID());
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	/**
	 * Unlike the other new... methods, the parent ID is always 0, so a master category is top
	 * level even when this view has a parent.
	 */
	public Category newMasterCategory(String name) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		CategoryItem categoryItem = (CategoryItem) this.categoryItemCollection.createItem();
		categoryItem.setIntValue(GUID.UID_CAT_PARENT_ID, 0);
		categoryItem.setStringValue(GUID.UID_CAT_NAME, name);
		categoryItem.setIntValue(GUID.UID_CAT_TYPE, Category.MasterCategory);
		categoryItem.save();
		return new Category(this.catalogCollection, this, categoryItem);
	}

	/**
	 * Finds a Windows directory category by folder path through a query over all categories in the
	 * catalog, not only this view's; no match throws.
	 */
	public Category findWindowsDirectoryCategory(String UNC) throws CumulusException
	{
		if (this.record != null)
			throw new CumulusException("Not allowed");

		StringBuilder sb = new StringBuilder();
		sb.append(GUID.UID_CAT_TYPE.toString()).append(" == ").append(Category.WinDirectoryCategory);
		sb.append(" && ");
		// Backslashes are doubled inside the quoted query string, so a path \\srv\share is sent as
		// \\\\srv\\share.
		sb.append(GUID.UID_CAT_WIN_FOLDER_PATH.toString()).append(" == \"").append(UNC.replace("\\", "\\\\")).append("\"");
		AllCategoriesItemCollection allCategoriesItemCollection = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
		List<Integer> ids = allCategoriesItemCollection.getCategoryItemIDs(sb.toString(), EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_EXACT));

		if (ids.size() == 0)
			throw new CumulusException("Category not Found");

		// Only the first matching ID is used when several categories match.
		return new Category(this.catalogCollection, this, this.categoryItemCollection.getCategoryItemByID(ids.get(0)));
	}

	/**
	 * Returns null both in record mode and when no category matches the volume and directory IDs.
	 */
	public Category findMacOSDirectoryCategory(int volID, int dirID)
	{
		if (this.record != null)
			return null;

		StringBuilder sb = new StringBuilder();
		sb.append(GUID.UID_CAT_TYPE.toString()).append(" == ").append(Category.MacDirectoryCategory);
		sb.append(" && ");
		sb.append(GUID.UID_CAT_MAC_VOLUME_ID.toString()).append(" == ").append(volID);
		sb.append(" && ");
		sb.append(GUID.UID_CAT_MAC_DIRECTORY_ID.toString()).append(" == ").append(dirID);
		AllCategoriesItemCollection allCategoriesItemCollection = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
		List<Integer> ids = allCategoriesItemCollection.getCategoryItemIDs(sb.toString(), EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_EXACT));

		if (ids.size() == 0)
			return null;

		return new Category(this.catalogCollection, this, this.categoryItemCollection.getCategoryItemByID1(ids.get(0)));
	}

	/**
	 * Returns null in record mode but throws when no category has this URL.
	 */
	public Category findURLDirectoryCategory(String URL)
	{
		if (this.record != null)
			return null;

		StringBuilder sb = new StringBuilder();
		sb.append(GUID.UID_CAT_TYPE.toString()).append(" == ").append(Category.URLDirectoryCategory);
		sb.append(" && ");
		sb.append(GUID.UID_CAT_URL_FOLDER_PATH.toString()).append(" == \"").append(URL).append("\"");
		AllCategoriesItemCollection allCategoriesItemCollection = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
		List<Integer> ids = allCategoriesItemCollection.getCategoryItemIDs(sb.toString(), EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_EXACT));

		if (ids.size() == 0)
			throw new CumulusException("Category for URL " + URL + " does not exist");

		return new Category(this.catalogCollection, this, this.categoryItemCollection.getCategoryItemByID1(ids.get(0)));
	}

	/**
	 * Queries all URL directory categories whose folder path starts with the URL
	 * (SEARCH_CATEGORIES_BELOW) and returns their IDs; record mode gives an empty array.
	 */
	public int[] findURLSubCategoryIDs(String URL)
	{
		if (this.record != null)
			return new int[0];

		StringBuilder sb = new StringBuilder();
		sb.append(GUID.UID_CAT_TYPE.toString()).append(" == ").append(Category.URLDirectoryCategory);
		sb.append(" && ");
		sb.append(GUID.UID_CAT_URL_FOLDER_PATH.toString()).append(" ^ \"").append(URL);
		// A trailing slash is added when missing, so "a/b" is queried as "a/b/".
		if (URL.endsWith("/") == false)
			sb.append('/');
		sb.append("\"");
		AllCategoriesItemCollection allCategoriesItemCollection = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
		EnumSet<FindFlag> findFlags = EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_BELOW);

		return CollectionUtilities.toIntArray(allCategoriesItemCollection.getCategoryItemIDs(sb.toString(), findFlags));
	}

	/**
	 * Removes the category at a position, found with the same rules as getCategory(int); a
	 * CumulusException from the removal is caught and ignored.
	 */
	public void removeCategory(int index)
	{
		try
		{
			int categoryID;

			if (this.categoriesFieldValue != null)
			{
				Set<Integer> ids = this.categoriesFieldValue.getIDs();
				Integer[] idArray = ids.toArray(new Integer[ids.size()]);
				Arrays.sort(idArray);
				categoryID = idArray[index];
			}
			else if (parentCategory != null)
			{
				categoryID = this.parentCategory.getSubCategoryIDs().get(index);
			}
			else
			{
				categoryID = this.categoryItemCollection.getItemIDs(index, 1).get(0);
			}

			this.removeCategoryByID(categoryID);
		}
		catch (CumulusException e)
		{
			;
		}
	}

	/**
	 * Removes the first category whose name matches exactly, scanning in the same way as
	 * getCategory(String); if none matches it throws.
	 */
	public void removeCategory(String name) throws CumulusException
	{
		if (this.categoriesFieldValue != null)
		{
			for (Integer id : this.categoriesFieldValue.getIDs())
			{
				CategoryItem categoryItem = this.categoryItemCollection.getCategoryItemByID(id);
				if (name.equals(categoryItem.getStringValue(GUID.UID_CAT_NAME)))
				{
					removeCategoryByID(id);
					return;
				}
			}
		}
		else if (parentCategory != null)
		{
			for (int id : this.parentCategory.getSubCategoryIDs())
			{
				CategoryItem categoryItem = this.categoryItemCollection.getCategoryItemByID(id);
				if (name.equals(categoryItem.getStringValue(GUID.UID_CAT_NAME)))
				{
					removeCategoryByID(id);
					return;
				}
			}
		}
		else
		{
			for (Item item : this.categoryItemCollection)
			{
				if (name.equals(item.getStringValue(GUID.UID_CAT_NAME)))
				{
					removeCategoryByID(item.getID());
					return;
				}
			}
		}

		throw new CumulusException("Category Name not found");
	}

	/**
	 * Record mode only unassigns the ID from the record; the other modes delete the category item
	 * from the catalog, even when the ID is not among this view's subcategories.
	 */
	public void removeCategoryByID(int id) throws CumulusException
	{
		if (this.categoriesFieldValue != null)
		{
			this.categoriesFieldValue.removeID(id);
			this.recordItem.setCategoriesValue(this.categoriesFieldValue);
		}
		else
		{
			CategoryItem categoryItem = this.categoryItemCollection.getCategoryItemByID(id);
			categoryItem.deleteItem();
		}
	}

}
