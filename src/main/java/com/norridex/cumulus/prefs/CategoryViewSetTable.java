package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds category view set settings related to the given table. See property description
 * for detailed info.
 */
public class CategoryViewSetTable extends BaseManager {

	/**
	 * These indexes address registry and dataKeys, so they must follow the order of the registry
	 * entries.
	 */
	private static final int TABLE_NAME = 0;
	private static final int FIELD_LIST = 1;
	private static final int TABLE_DISPLAY_NAME = 2;
	
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("TNam", String.class, "Table Name", false),
		new RegistryEntry("FUID", CategoryFieldList.class, "Field List", true),
		new RegistryEntry("TDNm", String.class, "Table Display Name", false)
	};
	
	/**
	 * dataKeys[i] is the packed key of registry[i].key. Only entries flagged as child classes,
	 * here "FUID", go into pathEntryToClass.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		for (int i=0, dataSize = registry.length; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	/**
	 * The table name is the only primary-key field used when building paths.
	 */
	private static String[] keys = new String[1];
	static {
		keys[0] = registry[TABLE_NAME].key;
	}
	
	protected CategoryViewSetTable(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Get name of the table
	 * @return the tableName
	 */
	public String getTableName() {
		return getOption(dataKeys[TABLE_NAME], (String)null);
	}

	/**
	 * Set table name
	 * @param tableName the tableName to set
	 */
	void setTableName(String tableName) {
		setOption(dataKeys[TABLE_NAME], tableName);
	}

	/**
	 * Get table display name
	 * @return the tableDisplayName
	 */
	public String getTableDisplayName() {
		// When no display name is stored, the table name is returned.
		return getOption(dataKeys[TABLE_DISPLAY_NAME], getTableName());
	}
	
	/**
	 * Set table display name
	 * @param name the tableDisplayName to set
	 */
	void setTableDisplayName(String name) {
		setOption(dataKeys[TABLE_DISPLAY_NAME], name);
	}
	
	/**
	 * Get the category field list of the table
	 * @return Category field list object
	 */
	public CategoryFieldList getCategoryFieldList() {
		CategoryFieldList categoryFieldList =
			(CategoryFieldList) getBaseManager(dataKeys[FIELD_LIST]);

		// The field list is created on first access; an empty list pack stands in when no FUID
		// item exists. It is then registered, so later calls return the same object.
		if (categoryFieldList == null) {
			JPack core;		
			try {
				core = coreData.getPackage(dataKeys[FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}

			categoryFieldList = new CategoryFieldList(core, saver, buildPath(registry[FIELD_LIST].key), preferences, changeManager);
			register(dataKeys[FIELD_LIST], categoryFieldList);
		}

		return categoryFieldList;
	}

	static String readName(JPack core) {
		try {
			// Returns null when the name item is absent or cannot be read.
			if (!core.hasItem(dataKeys[TABLE_NAME])) return null;
			return core.getString(dataKeys[TABLE_NAME]);
		} catch (JPack.NoSuchElementException e) {}

		return null;
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses() {
		return true;
	}

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String name) {
		return new String[] {name};
	}
	
	protected static String[] getPKValues(JPack core) {
		return new String[] {CategoryViewSetTable.readName(core)};
	}

}
