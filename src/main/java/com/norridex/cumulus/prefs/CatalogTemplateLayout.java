/*
 * Maps a catalog layout's settings onto coded entries inside one JPack record, with boolean and
 * per-language text accessors plus record and category field-list child managers that are created
 * lazily. The static block turns each registry code into an int key in dataKeys at the same index,
 * so dataKeys[KEY_X] is the key for registry[KEY_X]. Getters read through getOption with a default
 * and setters write through setOption. Each field list is built once from coreData, then
 * registered so later calls return the same instance.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

public class CatalogTemplateLayout extends BaseManager {
	
	// Data
	protected final static int KEY_TIMESTAMP = 0;
	/**
	 * Each KEY_ value is an index into both registry and dataKeys, so these constants must stay in
	 * step with the order of the registry entries.
	 */
	protected final static int KEY_CATALOG_ID = 1;
	protected final static int KEY_CATALOG_NAME = 2;
	protected final static int KEY_CATALOG_LOCATION = 3;
	protected final static int KEY_KEEP_DELETED_RECORDS_RECOVERABLE = 4;
	protected final static int KEY_SHARE_CATALOG = 5;
	protected final static int KEY_PUBLISH_TO_INTERNET = 6;
	protected final static int KEY_CENTRAL_ASSET_LOCATION_SETTING = 7;
	protected final static int KEY_CENTRAL_ASSET_LOCATION = 8;
	protected final static int KEY_RECORD_FIELD_LIST = 9;
	protected final static int KEY_CATEGORY_FIELD_LIST = 10;
	protected final static int KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION = 11;
	protected final static int KEY_USE_JOURNALING = 12;
	protected final static int KEY_STATISTICS = 13;
	protected final static int KEY_MIRRORING = 14;
	protected final static int KEY_KEEP_CATEGORIES_UNIQUE = 15;
	protected final static int KEY_DELETED_CATEGORY_FIELD_LIST = 16;
	protected final static int KEY_DELETED_RECORD_FIELD_LIST = 17;
	protected final static int KEY_DESCRIPTION = 18;
	protected final static int KEY_ALLOW_CATALOG_CREATION = 19;
	protected final static int KEY_DISPLAY_NAME = 20;
	
	/**
	 * Each entry holds the stored code, the value class, a label and whether the entry is a child
	 * manager; four entries set that flag (ReFL, CaFL, Stat, Mirr).
	 */
	protected final static BaseManager.RegistryEntry[] registry = {
		new BaseManager.RegistryEntry("Time", int.class, "Timestamp", false), 
		new BaseManager.RegistryEntry("CUID", int.class, "Catalog ID", false), 
		new BaseManager.RegistryEntry("CNam", String.class, "Catalog Name", false), 
		new BaseManager.RegistryEntry("CLoc", String.class, "Catalog Location", false), 
		new BaseManager.RegistryEntry("KDER", int.class, "Keep Deleted Records Recoverable", false), 
		new BaseManager.RegistryEntry("SHAR", int.class, "Share Catalog", false), 
		new BaseManager.RegistryEntry("PCTI", int.class, "Publish Catalog To Internet", false), 
		new BaseManager.RegistryEntry("CALS", int.class, "Central Asset Location Mode", false), 
		new BaseManager.RegistryEntry("CALO", byte[].class, "Central Asset Location", false), 
		new BaseManager.RegistryEntry("ReFL", CatalogFieldList.class, "Record Field List", true), 
		new BaseManager.RegistryEntry("CaFL", CatalogFieldList.class, "Category Field List", true), 
		new BaseManager.RegistryEntry("DAAC", int.class, "Delete Original Asset After Copy To Central Asset Location", false), 
		new BaseManager.RegistryEntry("UsJn", int.class, "Use Journaling", false),
		new BaseManager.RegistryEntry("Stat", CatalogInfo.class, "Catalog Statistics", true),
		new BaseManager.RegistryEntry("Mirr", DBMirroring.class, "Mirroring Configuration", true),
		new BaseManager.RegistryEntry("KCUn", int.class, "Keep Categories Unique", false),
		new BaseManager.RegistryEntry("DCFL", int.class, "List Of Deleted Category Field GUIDs", false), 
		new BaseManager.RegistryEntry("DRFL", int.class, "List Of Deleted Category Field GUIDs", false),
		new BaseManager.RegistryEntry("Desc", String.class, "Catalog Description", false),
		new BaseManager.RegistryEntry("ACCr", int.class, "Allow Catalog Creation", false),
		new BaseManager.RegistryEntry("DiNm", String.class, "Display Name", false)
	};
	
	/**
	 * Filled by the static block below; read-only after class initialisation.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	
	/**
	 * Holds only the registry entries flagged as child classes, keyed by their code string.
	 */
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String, Class>();
	
	static {
		final int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			// JPack.buildKey turns the code string into the int key that coreData lookups use.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			// Entries not flagged as child classes are left out, so getChildClass returns null for
			// them.
			if (registry[i].childClass)
			pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	
	protected CatalogTemplateLayout(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	@Deprecated
	public boolean getKeepDeletedRecordsRecoverable() {
		// Reads as true when the entry is absent from coreData.
		return getOption(dataKeys[KEY_KEEP_DELETED_RECORDS_RECOVERABLE], true);
	}

	@Deprecated
	public void setKeepDeletedRecordsRecoverable(boolean value) {
		setOption(dataKeys[KEY_KEEP_DELETED_RECORDS_RECOVERABLE], value);
	}

	public boolean keepCategoriesUnique() {
		// Reads as false when absent, unlike the recoverable-records and catalog-creation options,
		// which default to true.
		return getOption(dataKeys[KEY_KEEP_CATEGORIES_UNIQUE], false);
	}

	public void setKeepCategoriesUnique(boolean value) {
		setOption(dataKeys[KEY_KEEP_CATEGORIES_UNIQUE], value);
	}

	public boolean getUseJournaling() {
		return getOption(dataKeys[KEY_USE_JOURNALING], false);
	}
	
	public void setUseJournaling(boolean value) {
		setOption(dataKeys[KEY_USE_JOURNALING], value);
	}
	
	public boolean getAllowCatalogCreation() {
		return getOption(dataKeys[KEY_ALLOW_CATALOG_CREATION], true);
	}
	
	public void setAllowCatalogCreation(boolean value) {
		setOption(dataKeys[KEY_ALLOW_CATALOG_CREATION], value);
	}
	
	public String getDescription(int languageID) {
		// The description is a nested record pack keyed by language ID; when the entry is missing,
		// an empty record pack stands in, so lookups find nothing.
		JPack pack = getOption(dataKeys[KEY_DESCRIPTION], JPack.newRecordPack());
		
		// A missing language and a failed string read both give "", so callers never receive null.
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
				return "";
			}
		} else {
			return "";
		}
	}
	
	public void setDescription(int languageID, String description) {
		JPack pack = getOption(dataKeys[KEY_DESCRIPTION], JPack.newRecordPack());
		
		// An empty description deletes that language's item instead of storing an empty string.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		} else {
			// If no description defined, remove it from Core 
			pack.deleteItem(languageID);
		}

		// The whole pack is written back, which also stores a pack that was only the empty
		// default.
		setOption(dataKeys[KEY_DESCRIPTION], pack);
	}
	
	public String getDisplayName(int languageID) {
		// Stored and read exactly like the description, as one string per language ID in a nested
		// record pack.
		JPack pack = getOption(dataKeys[KEY_DISPLAY_NAME], JPack.newRecordPack());
		
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
				return "";
			}
		} else {
			return "";
		}
	}
	
	public void setDisplayName(int languageID, String displayName) {
		JPack pack = getOption(dataKeys[KEY_DISPLAY_NAME], JPack.newRecordPack());
		
		// As with the description, an empty name removes the language entry.
		if (!Str.isEmpty(displayName)) {
			pack.putString(languageID, displayName);
		} else {
			// If no display name defined, remove it from Core 
			pack.deleteItem(languageID);
		}

		setOption(dataKeys[KEY_DISPLAY_NAME], pack);
	}
	
	public CatalogFieldList getCatalogRecordFieldList() {
		// Returns the child manager registered by an earlier call, or null on the first call.
		CatalogFieldList catalogRecordFieldList = (CatalogFieldList) getBaseManager(dataKeys[KEY_RECORD_FIELD_LIST]);
		if (catalogRecordFieldList == null) {
			JPack core;
			try {
				// If coreData has no record field list, an empty list pack is used, so a manager
				// is still returned.
				core = coreData.getPackage(dataKeys[KEY_RECORD_FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			// The child path is built from the "ReFL" code; the mode tells CatalogFieldList which
			// kind of fields it holds.
			catalogRecordFieldList = new CatalogFieldList(
					core,
					saver,
					buildPath(registry[KEY_RECORD_FIELD_LIST].key),
					preferences, 
					changeManager,
					CatalogFieldList.FieldListMode.RECORD_FIELD_LIST, true
			);
			// Registering caches the manager, so later calls and edits share this one instance.
			register(dataKeys[KEY_RECORD_FIELD_LIST], catalogRecordFieldList);
		}
		return catalogRecordFieldList;
	}

	public CatalogFieldList getCatalogCategoryFieldList() {
		// Same lazy create-and-register path as the record field list, using the "CaFL" entry and
		// category mode.
		CatalogFieldList catalogCategoryFieldList = (CatalogFieldList) getBaseManager(dataKeys[KEY_CATEGORY_FIELD_LIST]);
		if (catalogCategoryFieldList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[KEY_CATEGORY_FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			catalogCategoryFieldList = new CatalogFieldList(
					core,
					saver,
					buildPath(registry[KEY_CATEGORY_FIELD_LIST].key), 
					preferences, 
					changeManager,
					CatalogFieldList.FieldListMode.CATEGORY_FIELD_LIST, true
			);
			register(dataKeys[KEY_CATEGORY_FIELD_LIST], catalogCategoryFieldList);
		}
		return catalogCategoryFieldList;
	}
	
	protected static Class getChildClass(PathEntry pathEntry) {
		// After checkType, the record key is looked up in pathEntryToClass; this gives null for
		// any key that is not a child entry.
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses() {
		// Always true, since four registry entries are child classes.
		return true;
	}
}
