package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Set;
import java.util.TreeSet;

/**
 * Holds location of the category view set settings related to the given table.
 * 
 * If you would like to get records (category view set) related to a table, call
 * ServerSettings.getCategoryViewSetTableList().
 */
public class CategoryViewSetTableList extends ListPackManager {

	protected static final RegistryEntry[] registry = { 
		new RegistryEntry("List", CategoryViewSetTable.class, "Table Category View Set Settings", true)
	};

	protected CategoryViewSetTableList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Create category view set table.
	 * @param tableName Name of the table
	 * @param tableDisplayString Display string of the table
	 * @return Table object
	 */
	public CategoryViewSetTable createCategoryViewSetTable(String tableName, String tableDisplayString) {
		// An existing table is returned unchanged, and tableDisplayString is then ignored.
		CategoryViewSetTable categoryViewSetTable = getCategoryViewSetTable(tableName);
		if (categoryViewSetTable == null) {
			categoryViewSetTable = new CategoryViewSetTable(JPack.newRecordPack(), saver, buildPath(path, CategoryViewSetTable.getPKKeys(), CategoryViewSetTable.getPKValues(tableName)), preferences, changeManager);
			categoryViewSetTable.setTableName(tableName);
			categoryViewSetTable.setTableDisplayName(tableDisplayString);
			// The new table is registered at countItems(), the index the next appended item would
			// take. It is not added to coreData in this method.
			register(tableName, coreData.countItems(), categoryViewSetTable);
		}
		
		return categoryViewSetTable;
	}

	/**
	 * Get an object with info about category view set and table relation
	 * @param tableName Name of the table
	 * @return Table object, or null if there is no such table
	 */
	public CategoryViewSetTable getCategoryViewSetTable(String tableName) {
		CategoryViewSetTable categoryViewSetTable =
			(CategoryViewSetTable) getBaseManager(tableName);

		if (categoryViewSetTable == null) {
			int maxSize = coreData.countItems();

			// On a registry miss, all unregistered tables are wrapped and registered at their
			// index. The name match is exact and case-sensitive.
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					continue;
				}
				String foundName = CategoryViewSetTable.readName(core);

				if (isRegistered(foundName))
					continue;

				CategoryViewSetTable categoryViewSetTableTemp = new CategoryViewSetTable(
					core, saver, buildPath(path, CategoryViewSetTable.getPKKeys(), CategoryViewSetTable.getPKValues(foundName)), preferences, changeManager);
				register(foundName, i, categoryViewSetTableTemp);

				if (categoryViewSetTable == null && !Str.isEmpty(foundName) && foundName.equals(tableName))
					categoryViewSetTable = categoryViewSetTableTemp;
			}
		}

		return categoryViewSetTable;
	}

	/**
	 * Get set of names of tables having specific category view set setting
	 * @return Set of table names
	 */
	public Set<String> getCategoryViewSetTableNames() {
		// A TreeSet returns the names sorted and without duplicates.
		Set<String> result = new TreeSet<String>();

		int maxSize = coreData.countItems();
		for (int i=0; i<maxSize; i++) {
			try {
				// Items that cannot be read are skipped.
				String name = CategoryViewSetTable.readName(coreData.getPackageAt(i));
				if (name != null)
					result.add(name);
			} catch (JPack.NoSuchElementException ignored) {}
		}

		return result;
	}

	
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return CategoryViewSetTable.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

}
