/*
 * Holds the stored settings of one named asset handling set on top of a JPack record, through
 * typed getters and setters that map each setting to an int key. A static registry lists each
 * setting's short key, value type and label, and its positions are the private index constants. A
 * static block turns each key into the int held in dataKeys. Scalar settings go through the
 * inherited getOption and setOption, with a default given by each getter. Seven registry entries
 * are child collections (format, filter and module lists and module settings) that are built on
 * first request and cached with register, and the set is identified by its name alone.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single, named asset handling set, that knows its name and what item is used as the
 * standard set.
 */
public class AssetHandlingSet extends BaseManager implements Item {
	/**
	 * Values for the int setting read by getCreateThumbnailFrom, which defaults to this first one;
	 * each public group of option constants below is numbered from 0 and holds values of one int
	 * setting, not registry positions.
	 */
	public static final int CREATE_THUMBNAIL_FROM_OPTION_USE_EMBEDDED_THUMBNAIL_IF_AVAILABLE = 0;

	public static final int CREATE_THUMBNAIL_FROM_OPTION_USE_EMBEDDED_THUMBNAIL_IF_LARGE_ENOUGH = 1;

	public static final int CREATE_THUMBNAIL_FROM_OPTION_USE_ENTIRE_ASSET = 2;

	/**
	 * getThumbnailSize falls back to MEDIUM when the set stores no value.
	 */
	public static final int THUMBNAIL_SIZE_OPTION_SMALL = 0;

	public static final int THUMBNAIL_SIZE_OPTION_MEDIUM = 1;

	public static final int THUMBNAIL_SIZE_OPTION_LARGE = 2;

	public static final int THUMBNAIL_SIZE_OPTION_CUSTOM = 3;

	/**
	 * getAddAndUpdate defaults to ADD_AND_UPDATE, while getAddOrIgnoreDuplicates defaults to
	 * IGNORE.
	 */
	public static final int ADD_AND_UPDATE_OPTION_ADD_ONLY = 0;

	public static final int ADD_AND_UPDATE_OPTION_ADD_AND_UPDATE = 1;

	public static final int ADD_AND_UPDATE_OPTION_UPDATE_ONLY = 2;

	public static final int ADD_OR_IGNORE_DUPLICATES_OPTION_ADD = 0;

	public static final int ADD_OR_IGNORE_DUPLICATES_OPTION_IGNORE = 1;

	/**
	 * getWriteMDToAssets defaults to NEVER; the registry label for "CWMD" lists the same three
	 * choices in this order.
	 */
	public static final int WRITEBACK_METADATA_TO_ASSET_OPTION_NEVER = 0;

	public static final int WRITEBACK_METADATA_TO_ASSET_OPTION_SILENTLY = 1;

	public static final int WRITEBACK_METADATA_TO_ASSET_OPTION_ALWAYS = 2;

	public static final int WRITEBACK_METADATA_WRITE_DESTINATION_OPTION_TO_ASSET_AND_METADATA = 0;

	public static final int WRITEBACK_METADATA_WRITE_DESTINATION_OPTION_TO_METADATA = 1;

	public static final int THUMBNAIL_QUALITY_LINEART_OPTION_NORMAL = 0;

	public static final int THUMBNAIL_QUALITY_LINEART_OPTION_HIGH = 1;

	public static final int THUMBNAIL_QUALITY_COLOR_OPTION_NORMAL = 0;

	public static final int THUMBNAIL_QUALITY_COLOR_OPTION_HIGH = 1;

	public static final int THUMBNAIL_QUALITY_GRAYSCALE_OPTION_NORMAL = 0;

	public static final int THUMBNAIL_QUALITY_GRAYSCALE_OPTION_HIGH = 1;

	/**
	 * getCentralAssetLocation defaults to REFERENCE_ORIGINAL, not to the value 0.
	 */
	public static final int CENTRAL_ASSET_LOCATION_OPTION_COPY_OR_MOVE = 0;

	public static final int CENTRAL_ASSET_LOCATION_OPTION_REFERENCE_ORIGINAL = 1;

	public static final int RESOLVE_OR_IGNORE_OPTION_RESOLVE = 0;

	public static final int RESOLVE_OR_IGNORE_OPTION_IGNORE = 1;

	public static final int VERSIONING_GET_BEHAVIOUR_OPTION_ALWAYS_GET_LATEST_VERSION = 0;

	public static final int VERSIONING_GET_BEHAVIOUR_OPTION_ASK_FOR_VERSION = 1;

	/**
	 * These two values have no registry entry behind them; getVersioningDeleteBehaviour returns
	 * ALWAYS_DELETE_ALL_VERSIONS whatever was passed to its setter.
	 */
	public static final int VERSIONING_DELETE_BEHAVIOUR_OPTION_ALWAYS_DELETE_ALL_VERSIONS = 0;

	public static final int VERSIONING_DELETE_BEHAVIOUR_OPTION_ASK_FOR_VERSION = 1;

	/**
	 * The private index constants below are positions in registry and therefore in dataKeys, so
	 * each must equal the place of its entry in the registry array. Inserting an entry there means
	 * renumbering every later index; for example, NAME 0 is "SNam" and
	 * WRITEBACK_METADATA_WRITE_DESTINATION 35 is "WrDs", the last.
	 */
	private static final int NAME = 0;

	private static final int CREATE_THUMBNAIL_FROM = 1;

	private static final int THUMBNAIL_SIZE = 2;

	/**
	 * PREFILLER_CREATED_RECORDS and PREFILLER_UPDATED_RECORDS are bit masks inside the single
	 * USE_PREFILLER int, not registry positions, even though their numbers match
	 * CREATE_THUMBNAIL_FROM and THUMBNAIL_SIZE.
	 */
	private static final int PREFILLER_CREATED_RECORDS = 1;

	private static final int PREFILLER_UPDATED_RECORDS = 2;

	/**
	 * Unlike its neighbours this registry index is public; its value 3 is the position of "THSO".
	 */
	public static final int THUMBNAIL_SIZE_OTHER = 3;

	private static final int THUMBNAIL_OPTIMIZE_THUMBNAIL = 4;

	private static final int ADD_AND_UPDATE = 5;

	private static final int ADD_OR_IGNORE_DUPLICATES = 6;

	private static final int WRITEBACK_METADATA_TO_ASSET = 7;

	private static final int ALLOW_DUPS_OR_KEEP_UNIQUE = 8;

	private static final int THUMBNAIL_QUALITY_LINEART = 9;

	private static final int THUMBNAIL_QUALITY_COLOR = 10;

	private static final int THUMBNAIL_QUALITY_GRAYSCALE = 11;

	private static final int CENTRAL_ASSET_LOCATION = 12;

	private static final int DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION = 13;

	private static final int COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION = 14;

	private static final int RESOLVE_OR_IGNORE = 15;

	private static final int AUTO_ADD_NEW_FILTER_FORMATS = 16;

	private static final int CATALOG_UNKNOWN_FORMATS = 17;

	private static final int VERSIONING_GET_BEHAVIOUR = 18;

	private static final int AXR_CATALOG_MISSING_REFERENCED_FILES = 19;

	private static final int DEFAULT_SET = 20;

	private static final int FORMAT_LIST = 21;

	private static final int FILTER_LIST = 22;

	private static final int ASSET_STORAGE = 23;

	private static final int ASSET_PROCESSOR = 24;

	private static final int ASSET_METADATA = 25;

	private static final int ASSET_GENERAL_PURPOSE = 26;

	private static final int MODULE_SETTINGS = 27;

	private static final int USE_METADATA_TEMPLATE = 28;

	private static final int METADATA_TEMPLATE_TO_USE = 29;

	private static final int USE_PREFILLER = 30;

	private static final int PREFILLER_RECORD_VIEW_SET_TO_USE = 31;

	private static final int DESCRIPTION = 32;

	private static final int UPDATE_ASSET_MODIFICATION_DATE_WHEN_WRITING_METADATA_TO_ASSET = 33;

	private static final int DISPLAY_NAME = 34;

	private static final int WRITEBACK_METADATA_WRITE_DESTINATION = 35;

	/**
	 * Each entry gives the four-character key, the Java type of the stored value, a readable label
	 * and whether the entry is a child collection with its own manager class. Array order is the
	 * contract with the index constants above: entry i is read and written through dataKeys[i].
	 */
	protected static final BaseManager.RegistryEntry[] registry = {

			new BaseManager.RegistryEntry("SNam", String.class, "Set Name", false),
			new BaseManager.RegistryEntry("CTFR", int.class, "Create Thumbnail From", false),
			new BaseManager.RegistryEntry("THSI", int.class, "Thumbnail Size", false),
			new BaseManager.RegistryEntry("THSO", int.class, "Thumbnail Size Other", false),
			new BaseManager.RegistryEntry("THOT", int.class, "Optimize Thumbnail", false),
			new BaseManager.RegistryEntry("CWCT", int.class, "Add and Update", false),
			new BaseManager.RegistryEntry("CDUP", int.class, "Add or Ignore Duplicates", false),
			new BaseManager.RegistryEntry("CWMD", int.class, "Write Metadata to Assets [Never, Silently, Always]",
					false), new BaseManager.RegistryEntry("CCNa", int.class, "Allow Category Duplicates", false),
			new BaseManager.RegistryEntry("TQLA", int.class, "Thumbnail Quality Lineart", false),
			new BaseManager.RegistryEntry("TQCR", int.class, "Thumbnail Quality Color", false),
			new BaseManager.RegistryEntry("TQGS", int.class, "Thumbnail Quality Grayscale", false),
			new BaseManager.RegistryEntry("CCAL", int.class,
					"Central Asset Location Mode [Copy, Reference Original Asset]", false),
			new BaseManager.RegistryEntry("DAAC", int.class,
					"Delete Original Asset after copy to Central Asset Location", false),
			new BaseManager.RegistryEntry("CSAF", int.class, "Copy Sub-Assets to Central Asset Location", false),
			new BaseManager.RegistryEntry("CLiA", int.class, "Resolve or Ignore Alias", false),
			new BaseManager.RegistryEntry("AANF", int.class, "Auto Add New Filter Formats", false),
			new BaseManager.RegistryEntry("CUnF", int.class, "Catalog Unknown Formats", false),
			new BaseManager.RegistryEntry("Vglv", int.class, "Versioning: Always Get Latest Version", false),
			new BaseManager.RegistryEntry("AXCM", int.class, "AXR: Catalog Missing Referenced Files", false),
			new BaseManager.RegistryEntry("IDEF", int.class, "Is Default Set", false),
			new BaseManager.RegistryEntry("AHFo", AssetFormatsList.class, "Format List", true),
			new BaseManager.RegistryEntry("AHFi", AssetFiltersList.class, "Filter List", true),
			new BaseManager.RegistryEntry("AAAS", AssetModuleList.class, "Asset Storages", true),
			new BaseManager.RegistryEntry("AAAP", AssetModuleList.class, "Asset Processor", true),
			new BaseManager.RegistryEntry("AAMD", AssetModuleList.class, "Asset Metadata", true),
			new BaseManager.RegistryEntry("AGPM", AssetModuleList.class, "Asset General Purpose", true),
			new BaseManager.RegistryEntry("MoPr", ModulePreferencesList.class, "Module Settings", true),
			new BaseManager.RegistryEntry("UMDT", int.class, "Use Metadata Template", false),
			new BaseManager.RegistryEntry("MDTT", String.class, "Metadata Template To Use", false),
			new BaseManager.RegistryEntry("UPrF", int.class, "Use Metadata Editor", false),
			new BaseManager.RegistryEntry("PrFR", String.class, "PreFiller Record View Set To Use", false),
			new BaseManager.RegistryEntry("Desc", String.class, "Description", false),
			new BaseManager.RegistryEntry("UAMD", int.class,
					"Update Asset Modification Date When Writing Metadata to Asset", false),
			new BaseManager.RegistryEntry("DNam", String.class, "Display Name", false),
			new BaseManager.RegistryEntry("WrDs", int.class, "Write back destination", false) };

	/**
	 * The int form of each registry key, filled by the static block below, where index i matches
	 * registry[i]. It is declared after registry because static initializers run in text order and
	 * registry.length must already be set.
	 */
	public static final int[] dataKeys = new int[registry.length];

	/**
	 * Maps the string key of each child-collection entry to its manager class for getChildClass;
	 * four of these keys share AssetModuleList.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();

	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			// JPack.buildKey turns the short string key into the int key used by every getOption,
			// setOption and JPack lookup in this class.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			// Only entries flagged as child collections go into pathEntryToClass, so the seven
			// list and module-settings keys are the only ones getChildClass can resolve.
			if (registry[i].childClass) { // is a child-collection of something
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	/**
	 * Names of the primary-key fields: a one-element array holding the name key "SNam", built in
	 * the next static block once registry exists.
	 */
	private static String[] keys;

	static {
		keys = new String[1];
		keys[0] = registry[NAME].key;
	}

	/**
	 * Protected, so sets are built by package code or subclasses. The coreData, saver, preferences
	 * and changeManager fields used below come from BaseManager through this call.
	 */
	protected AssetHandlingSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns null when no name is stored; getID, getPKValues and the display-name fallback all
	 * use this value.
	 */
	public String getName() {
		return getOption(dataKeys[NAME], (String) null);
	}

	/**
	 * Package-private, so renaming a set, which changes what getID returns, stays inside this
	 * package.
	 */
	void setName(String value) {
		setOption(dataKeys[NAME], value);
	}

	public int getCreateThumbnailFrom() {
		return getOption(dataKeys[CREATE_THUMBNAIL_FROM], CREATE_THUMBNAIL_FROM_OPTION_USE_EMBEDDED_THUMBNAIL_IF_AVAILABLE);
	}

	public void setCreateThumbnailFrom(int value) {
		setOption(dataKeys[CREATE_THUMBNAIL_FROM], value);
	}

	public int getThumbnailSize() {
		return getOption(dataKeys[THUMBNAIL_SIZE], THUMBNAIL_SIZE_OPTION_MEDIUM);
	}

	public void setThumbnailSize(int value) {
		setOption(dataKeys[THUMBNAIL_SIZE], value);
	}

	/**
	 * Defaults to 128 when nothing is stored.
	 */
	public int getThumbnailSizeOther() {
		return getOption(dataKeys[THUMBNAIL_SIZE_OTHER], 128);
	}

	public void setThumbnailSizeOther(int value) {
		// Caps the stored value at 2048 through Math.min, and values at or below it are stored
		// unchanged; for example, 4096 stores 2048 and 512 stores 512.
		setOption(dataKeys[THUMBNAIL_SIZE_OTHER], Math.min(value, 2048));
	}

	public boolean getOptimizeThumbnail() {
		return getOption(dataKeys[THUMBNAIL_OPTIMIZE_THUMBNAIL], false);
	}

	public void setOptimizeThumbnail(boolean optimize) {
		// Stored as the int 1 or 0, matching the int type the registry declares for "THOT".
		setOption(dataKeys[THUMBNAIL_OPTIMIZE_THUMBNAIL], (optimize ? 1 : 0));
	}

	public int getAddAndUpdate() {
		return getOption(dataKeys[ADD_AND_UPDATE], ADD_AND_UPDATE_OPTION_ADD_AND_UPDATE);
	}

	public void setAddAndUpdate(int value) {
		setOption(dataKeys[ADD_AND_UPDATE], value);
	}

	public int getAddOrIgnoreDuplicates() {
		return getOption(dataKeys[ADD_OR_IGNORE_DUPLICATES], ADD_OR_IGNORE_DUPLICATES_OPTION_IGNORE);
	}

	public void setAddOrIgnoreDuplicates(int value) {
		setOption(dataKeys[ADD_OR_IGNORE_DUPLICATES], value);
	}

	public int getWriteMDToAssets() {
		return getOption(dataKeys[WRITEBACK_METADATA_TO_ASSET], WRITEBACK_METADATA_TO_ASSET_OPTION_NEVER);
	}

	public void setWriteMDToAssets(int value) {
		setOption(dataKeys[WRITEBACK_METADATA_TO_ASSET], value);
	}

	public int getWriteMetadataDestination() {
		return getOption(dataKeys[WRITEBACK_METADATA_WRITE_DESTINATION], WRITEBACK_METADATA_WRITE_DESTINATION_OPTION_TO_ASSET_AND_METADATA);
	}

	public void setWriteMetadataDestination(int value) {
		setOption(dataKeys[WRITEBACK_METADATA_WRITE_DESTINATION], value);
	}

	public boolean getUpdateAssetModificationDateWhenWritingMetadata() {
		// The only boolean setting in this class whose default is true when the entry is absent.
		return getOption(dataKeys[UPDATE_ASSET_MODIFICATION_DATE_WHEN_WRITING_METADATA_TO_ASSET], true);
	}

	public void setUpdateAssetModificationDateWhenWritingMetadata(boolean value) {
		setOption(dataKeys[UPDATE_ASSET_MODIFICATION_DATE_WHEN_WRITING_METADATA_TO_ASSET], value);
	}

	public int getAllowCategoryDuplicates() {
		// A plain int with default 0; no option constants are declared for it.
		return getOption(dataKeys[ALLOW_DUPS_OR_KEEP_UNIQUE], 0);
	}

	public void setAllowCategoryDuplicates(int allowDups) {
		setOption(dataKeys[ALLOW_DUPS_OR_KEEP_UNIQUE], allowDups);
	}

	public int getThumbnailQualityLineArt() {
		// The default 1 equals the HIGH constant, as it does for the colour and grayscale quality
		// getters below.
		return getOption(dataKeys[THUMBNAIL_QUALITY_LINEART], 1);
	}

	public void setThumbnailQualityLineArt(int quali) {
		setOption(dataKeys[THUMBNAIL_QUALITY_LINEART], quali);
	}

	public int getThumbnailQualityGrayscale() {
		return getOption(dataKeys[THUMBNAIL_QUALITY_GRAYSCALE], 1);
	}

	public void setThumbnailQualityGrayscale(int quali) {
		setOption(dataKeys[THUMBNAIL_QUALITY_GRAYSCALE], quali);
	}

	public int getThumbnailQualityColor() {
		return getOption(dataKeys[THUMBNAIL_QUALITY_COLOR], 1);
	}

	public void setThumbnailQualityColor(int quali) {
		setOption(dataKeys[THUMBNAIL_QUALITY_COLOR], quali);
	}

	public int getCentralAssetLocation() {
		return getOption(dataKeys[CENTRAL_ASSET_LOCATION], CENTRAL_ASSET_LOCATION_OPTION_REFERENCE_ORIGINAL);
	}

	public void setCentralAssetLocation(int cal) {
		setOption(dataKeys[CENTRAL_ASSET_LOCATION], cal);
	}

	public boolean deleteOriginalAssetAfterCopyToCentralAssetLocation() {
		// Both central-location flags default to false when the set has no entry for them.
		return getOption(dataKeys[DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION], false);
	}

	public void setDeleteOriginalAssetAfterCopyToCentralAssetLocation(boolean value) {
		setOption(dataKeys[DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION], value);
	}

	public boolean copySubAssetsToCentralLocation() {
		return getOption(dataKeys[COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION], false);
	}

	public void setCopySubAssetsToCentralLocation(boolean value) {
		setOption(dataKeys[COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION], value);
	}

	/**
	 * Defaults to IGNORE when absent.
	 */
	public int getResolveOrIgnore() {
		return getOption(dataKeys[RESOLVE_OR_IGNORE], RESOLVE_OR_IGNORE_OPTION_IGNORE);
	}

	public void setResolveOrIgnore(int val) {
		setOption(dataKeys[RESOLVE_OR_IGNORE], val);
	}

	/**
	 * Changing this flag is package-private, since setIsDefault below has no access modifier.
	 */
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT_SET], false);
	}

	void setIsDefault(boolean value) {
		setOption(dataKeys[DEFAULT_SET], value);
	}

	public boolean getAutoAddNewFormats() {
		return getOption(dataKeys[AUTO_ADD_NEW_FILTER_FORMATS], false);
	}

	public void setAutoAddNewFormats(boolean value) {
		setOption(dataKeys[AUTO_ADD_NEW_FILTER_FORMATS], value);
	}

	public boolean getCatalogUnknownFormats() {
		return getOption(dataKeys[CATALOG_UNKNOWN_FORMATS], false);
	}

	public void setCatalogUnknownFormats(boolean value) {
		setOption(dataKeys[CATALOG_UNKNOWN_FORMATS], value);
	}

	public ModulePreferencesList getModulePreferencesList() {
		// Lazily creates the module-settings manager. A cached instance from getBaseManager is
		// returned as is; otherwise the "MoPr" sub-package is read from coreData, wrapped with a
		// path built from the key, and registered. The five list getters below follow the same
		// steps with their own key and class.
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getBaseManager(dataKeys[MODULE_SETTINGS]);
		if (modulePreferencesList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[MODULE_SETTINGS]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			modulePreferencesList = new ModulePreferencesList(core, saver, buildPath(registry[MODULE_SETTINGS].key),
					preferences, changeManager);
			// Registering before returning lets the cache check at the top find this instance on
			// the next call, instead of a new manager being built over the same data each time.
			register(dataKeys[MODULE_SETTINGS], modulePreferencesList);
		}
		return modulePreferencesList;
	}

	public AssetModuleList getAssetStorageModuleList() {
		// Storage modules under "AAAS", built and cached with the same steps as
		// getModulePreferencesList.
		AssetModuleList assetStorageModuleList = (AssetModuleList) getBaseManager(dataKeys[ASSET_STORAGE]);
		if (assetStorageModuleList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[ASSET_STORAGE]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetStorageModuleList = new AssetModuleList(core, saver, buildPath(registry[ASSET_STORAGE].key),
					preferences, changeManager);
			register(dataKeys[ASSET_STORAGE], assetStorageModuleList);
		}
		return assetStorageModuleList;
	}

	public AssetModuleList getAssetProcessorModuleList() {
		// Processor modules under "AAAP", built and cached the same way.
		AssetModuleList assetProcessorModuleList = (AssetModuleList) getBaseManager(dataKeys[ASSET_PROCESSOR]);
		if (assetProcessorModuleList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[ASSET_PROCESSOR]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetProcessorModuleList = new AssetModuleList(core, saver, buildPath(registry[ASSET_PROCESSOR].key),
					preferences, changeManager);
			register(dataKeys[ASSET_PROCESSOR], assetProcessorModuleList);
		}
		return assetProcessorModuleList;
	}

	public AssetModuleList getAssetMetadataBridgesModuleList() {
		// Metadata modules under "AAMD", built and cached the same way.
		AssetModuleList assetMetadataBridgesModuleList = (AssetModuleList) getBaseManager(dataKeys[ASSET_METADATA]);
		if (assetMetadataBridgesModuleList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[ASSET_METADATA]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetMetadataBridgesModuleList = new AssetModuleList(core, saver, buildPath(registry[ASSET_METADATA].key),
					preferences, changeManager);
			register(dataKeys[ASSET_METADATA], assetMetadataBridgesModuleList);
		}
		return assetMetadataBridgesModuleList;
	}

	public AssetModuleList getAssetGeneralPurposeModuleList() {
		// General-purpose modules under "AGPM", built and cached the same way.
		AssetModuleList assetGeneralPurposeModuleList = (AssetModuleList) getBaseManager(dataKeys[ASSET_GENERAL_PURPOSE]);
		if (assetGeneralPurposeModuleList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[ASSET_GENERAL_PURPOSE]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetGeneralPurposeModuleList = new AssetModuleList(core, saver,
					buildPath(registry[ASSET_GENERAL_PURPOSE].key), preferences, changeManager);
			register(dataKeys[ASSET_GENERAL_PURPOSE], assetGeneralPurposeModuleList);
		}
		return assetGeneralPurposeModuleList;
	}

	public AssetFormatsList getAssetFormatsList() {
		// Format list under "AHFo", built and cached the same way.
		AssetFormatsList assetFormatsList = (AssetFormatsList) getBaseManager(dataKeys[FORMAT_LIST]);
		if (assetFormatsList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[FORMAT_LIST]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetFormatsList = new AssetFormatsList(core, saver, buildPath(registry[FORMAT_LIST].key), preferences,
					changeManager);
			register(dataKeys[FORMAT_LIST], assetFormatsList);
		}

		return assetFormatsList;
	}

	public AssetFiltersList getAssetFiltersList() {
		// Filter list under "AHFi", built and cached the same way.
		AssetFiltersList assetFiltersList = (AssetFiltersList) getBaseManager(dataKeys[FILTER_LIST]);
		if (assetFiltersList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[FILTER_LIST]);
			}
			catch (JPack.NoSuchElementException nsee) {
				core = JPack.newListPack();
			}
			assetFiltersList = new AssetFiltersList(core, saver, buildPath(registry[FILTER_LIST].key), preferences,
					changeManager);
			register(dataKeys[FILTER_LIST], assetFiltersList);
		}

		return assetFiltersList;
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		// checkType validates the entry first; HashMap.get then yields null for any record key
		// that is not one of the seven child-collection keys.
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses() {
		// True for this type because its registry holds child collections.
		return true;
	}

	static String readName(JPack core) {
		// Reads the name straight from a raw pack without building a manager, which lets
		// getPKValues(JPack) identify a set before it is wrapped. It returns null when the key is
		// missing or when getString throws NoSuchElementException.
		try {
			if (!core.hasItem(dataKeys[NAME])) {
				return null;
			}
			return core.getString(dataKeys[NAME]);
		}
		catch (JPack.NoSuchElementException nsee) {
		}

		return null;
	}

	// Metadata Template specific methods
	public boolean useMetadataTemplate() {
		return getOption(dataKeys[USE_METADATA_TEMPLATE], false);
	}

	public void setUseMetadataTemplate(boolean value) {
		setOption(dataKeys[USE_METADATA_TEMPLATE], value);
	}

	public boolean useMetadataEditorForNewRecords() {
		// USE_PREFILLER holds two flags in one int: bit value 1 for created records and 2 for
		// updated ones. A stored 3 gives true here and in useMetadataEditorForUpdatedRecords, a
		// stored 2 gives false here and true there, and an absent entry reads as 0, so both are
		// false.
		return ((getOption(dataKeys[USE_PREFILLER], 0) & PREFILLER_CREATED_RECORDS) != 0);
	}

	public void setUsePreFillerForNewRecords(boolean value) {
		// Reads the current int first and hands it to setBitValue with this flag's mask, so the
		// updated-records bit is taken from the stored value instead of being rebuilt from zero.
		setOption(dataKeys[USE_PREFILLER],
				setBitValue(getOption(dataKeys[USE_PREFILLER], 0), PREFILLER_CREATED_RECORDS, value));
	}

	public boolean useMetadataEditorForUpdatedRecords() {
		return ((getOption(dataKeys[USE_PREFILLER], 0) & PREFILLER_UPDATED_RECORDS) != 0);
	}

	public void setUsePreFillerForUpdatedRecords(boolean value) {
		// Same read-then-set as the setter above, with mask 2; the created-records bit comes from
		// the stored value.
		setOption(dataKeys[USE_PREFILLER],
				setBitValue(getOption(dataKeys[USE_PREFILLER], 0), PREFILLER_UPDATED_RECORDS, value));
	}

	public String getMetadataTemplate() {
		// Null when no template name is stored.
		return getOption(dataKeys[METADATA_TEMPLATE_TO_USE], (String) null);
	}

	public void setMetadataTemplate(String value) {
		setOption(dataKeys[METADATA_TEMPLATE_TO_USE], value);
	}

	public String getPreFillerRecordViewSet() {
		return getOption(dataKeys[PREFILLER_RECORD_VIEW_SET_TO_USE], (String) null);
	}

	public void setPreFillerRecordViewSet(String value) {
		setOption(dataKeys[PREFILLER_RECORD_VIEW_SET_TO_USE], value);
	}

	public int getVersioningGLVBehaviour() {
		// Defaults to ALWAYS_GET_LATEST_VERSION; stored under "Vglv".
		return getOption(dataKeys[VERSIONING_GET_BEHAVIOUR],
				VERSIONING_GET_BEHAVIOUR_OPTION_ALWAYS_GET_LATEST_VERSION);
	}

	public void setVersioningGLVBehaviour(int value) {
		setOption(dataKeys[VERSIONING_GET_BEHAVIOUR], value);
	}

	public int getVersioningDeleteBehaviour() {
		// No registry index exists for this setting, so the value is a constant and is not read
		// from the pack.
		return VERSIONING_DELETE_BEHAVIOUR_OPTION_ALWAYS_DELETE_ALL_VERSIONS;
	}

	public void setVersioningDeleteBehaviour(int value) {
		// not stored; getVersioningDeleteBehaviour always returns the default
	}

	/**
	 * Returns the names of the key fields of a set.
	 */
	protected static String[] getPKKeys() {
		// Returns the same array on every call; its single entry makes the name the only key
		// field, and getPKValues gives values in the same order.
		return keys;
	}

	protected static String[] getPKValues(String name) {
		// A one-element array that lines up with getPKKeys.
		return new String[] { name };
	}

	protected static String[] getPKValues(JPack core) {
		// Goes through readName, so the value is null for a pack without a name.
		return new String[] { readName(core) };
	}

	public boolean getCatalogMissingReferencedAssets() {
		// Defaults to false; stored under "AXCM".
		return getOption(dataKeys[AXR_CATALOG_MISSING_REFERENCED_FILES], false);
	}

	public void setCatalogMissingReferencedAssets(boolean value) {
		setOption(dataKeys[AXR_CATALOG_MISSING_REFERENCED_FILES], value);
	}

	public String getID() {
		// The name doubles as the ID, so sets with the same name also share an ID.
		return getName();
	}

	public boolean isDefault() {
		return getIsDefault();
	}

	public String getDescription(int languageID) {
		// Descriptions are a record pack keyed by language ID, stored as one value under "Desc",
		// and an absent pack is replaced here by a fresh empty record pack. A language with no
		// entry, or whose read throws NoSuchElementException, yields the empty string.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			}
			catch (JPack.NoSuchElementException nsee) {
			}
		}
		return "";
	}

	public void setDescription(int languageID, String description) {
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		// A description that is not empty by Str.isEmpty replaces the entry for that language; an
		// empty one deletes only that language's entry and keeps the others.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		}
		else {
			pack.deleteItem(languageID);
		}
		// The whole per-language pack is stored back under the one key, including when the option
		// was absent and the pack was created just above.
		setOption(dataKeys[DESCRIPTION], pack);
	}

	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		// Unlike getDescription, this returns null when no entry exists and fallbackToDefaultName
		// is false. With the fallback, a missing or empty entry is replaced by getName(), which
		// can itself be null; for example, with only language 1 set, asking for language 2 with
		// the fallback gives the set name.
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		String result = null;
		if (pack.hasItem(languageID)) {
			try {
				result = pack.getString(languageID);
			}
			catch (JPack.NoSuchElementException nsee) {
			}
		}
		if (Str.isEmpty(result) && fallbackToDefaultName) {
			result = getName();
		}
		return result;
	}

	public void setDisplayName(int languageID, String displayName) {
		// Same update rules as setDescription, applied to the "DNam" pack.
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		if (!Str.isEmpty(displayName)) {
			pack.putString(languageID, displayName);
		}
		else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[DISPLAY_NAME], pack);
	}

	void clearDisplayNames() {
		// Removes the display names for every language at once through deleteOption, whereas
		// setDisplayName removes one language; package-private.
		deleteOption(dataKeys[DISPLAY_NAME]);
	}

	void clearDescriptions() {
		deleteOption(dataKeys[DESCRIPTION]);
	}

	public JPack exportSet() {
		// Returns the pack from getPack as this set's exported form.
		return getPack();
	}
}
