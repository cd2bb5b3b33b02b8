package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Category view set manager.
 */
public class CategoryViewSet extends CategoryViewSetTable implements Item {

	/**
	 * Used when no background color is stored. Color.gray's ARGB value, 0xFF808080, is opaque grey
	 * 128/128/128.
	 */
	private static final int BGCOLOR_FALLBACK_VALUE = Color.gray.getRGB();
	
	// Registry indices.
	private static final int BG_COLOR = 0;
	/**
	 * Each index must equal the position of its entry in registry. Reordering either one misaligns
	 * dataKeys and the path keys.
	 */
	private static final int NAME = 1;
	private static final int DEFAULT_SET = 2;
	private static final int FONT_WIN = 3;
	private static final int FONT_MAC = 4;
	private static final int FONT_UNIX = 5;
	private static final int COUNT_ASSIGNED_RECORDS = 6;
	private static final int RESTRICT_MASTER_CATEGORIES = 7;
	private static final int RESTRICT_TO_THE_MASTER_CATEGORIES = 8;
	private static final int AUTOSWITCH_TO_MASTER_CATEGORY = 9;
	private static final int AUTO_SWITCH_VIEW_MODE_NAME = 10;
	private static final int SUB_TABLES_LIST = 11;
	private static final int DESCRIPTION = 12;
	private static final int DISPLAY_NAME = 13;
	private static final int LANGUAGE_USE_PREFERRED = 14;
	private static final int LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY = 15;
	private static final int LANGUAGE_ID = 16;
	private static final int LANGUAGE_USE_ADVANCED_TREE = 17; 
	
	// Registry.
	protected static final RegistryEntry[] registry = {

		new RegistryEntry("BKCL", int.class, "Background Color", false),
		new RegistryEntry("SNam", String.class, "Name", false),
		new RegistryEntry("IDEF", int.class, "Default Set", false),
		new RegistryEntry("WINF", FontDetail.class, "Field Names: Font Windows", true),
		new RegistryEntry("MACF", FontDetail.class, "Field Names: Font Mac", true),
		new RegistryEntry("UNXF", FontDetail.class, "Field Names: Font Unix", true),
		new RegistryEntry("CouR", int.class, "Count Assigned Records", false),
		new RegistryEntry("RMaC", int.class, "Restrict Master Categories", false),
		new RegistryEntry("RMCL", AllowedMasterCategoriesList.class, "Allowed Master Categories", true),
		new RegistryEntry("ASwC", int.class, "Automatically switch to MasterCategory", false),
		new RegistryEntry("ASMC", String.class, "Auto Switch Category Name", false),
		new RegistryEntry("SubT", CategoryViewSetTableList.class, "List of Sub Table Configurations", true),
		new RegistryEntry("Desc", String.class, "Description", false),
		new RegistryEntry("DNam", String.class, "Display Name", false),
		new RegistryEntry("UseL", int.class, "Use preferred language", false),
		new RegistryEntry("ShwL", int.class, "Show language of category", false),
		new RegistryEntry("LaID", int.class, "Language ID", false),
		new RegistryEntry("AdvT", int.class, "Use advanced tree", false)
	};

	// Array of corresponding index keys.
	protected static final int[] dataKeys = new int[registry.length];
	
	// Mapping of path entries to valid class.
	protected static final Map<String, Class> pathEntryToClass
												= new HashMap<>();

	// Name PK.
	private static String[] keys;

	// Build the data keys and the path entry to class mapping.
	static {

		int dataSize = registry.length;

		for (int i = 0; i < dataSize; i++) {
			// dataKeys[i] is the packed int key for registry[i].key. Only entries that are child
			// classes can be resolved from a path entry.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}

		keys = new String[1];
		// The set name (SNam) is the only primary key, so a view set's path is built from its
		// name.
		keys[0] = registry[NAME].key;
	}

	/**
	 * Construct a category view set manager.
	 * @param coreData category view set pack
	 * @param saver saver instance
	 * @param path set preferences path
	 * @param preferences preferences instance
	 * @param changeManager client's change manager
	 */
	protected CategoryViewSet(JPack coreData,
							  Saver saver,
							  String path,
							  PreferencesImpl preferences,
							  ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
		
	/**
	 * Return the category view set name.
	 * @return set name
	 */
	public String getName() {
		// Returns null when no name is stored.
		return getOption(dataKeys[NAME], (String) null);
	}

	/**
	 * Set the name of the category view set.
	 * @param value set name
	 */
	void setName(String value) {
		setOption(dataKeys[NAME], value);
	}
	
	/**
	 * Return the background color of the category view set.
	 * @return set background color
	 */
	public int getBackgroundColor() {
		return getOption(dataKeys[BG_COLOR], BGCOLOR_FALLBACK_VALUE);
	}

	/**
	 * Set the background color of the category view set.
	 * @param color set background color
	 */
	public void setBackgroundColor(int color) {
		setOption(dataKeys[BG_COLOR], color);
	}
	
	/**
	 * Return flag that defines if master categories are restricted.
	 *
	 * @return flag
	 */
	public boolean getRestrictMasterCategories() {
		return getOption(dataKeys[RESTRICT_MASTER_CATEGORIES], false);
	}

	/**
	 * Set flag that defines if master categories are restricted.
	 *
	 * @param value flag
	 */
	public void setRestrictMasterCategories(boolean value) {
		setOption(dataKeys[RESTRICT_MASTER_CATEGORIES], value);
	}


	/**
	 * Return flag that defines if view mode should be automatically switched
	 * when entering a new master category.
	 *
	 * @return flag
	 */
	public boolean getUseAutoSwitchViewMode() {
		return getOption(dataKeys[AUTOSWITCH_TO_MASTER_CATEGORY], false);
	}

	/**
	 * Set flag that defines if view mode should be automatically switched
	 * when entering a new master category.
	 *
	 * @param value flag
	 */
	public void setUseAutoSwitchViewMode(boolean value) {
		setOption(dataKeys[AUTOSWITCH_TO_MASTER_CATEGORY], value);
	}
	
	/**
	 * Return the name of the category to be used for auto switch.
	 *
	 * @return name
	 */
	public String getAutoSwitchCategoryName() {
		return getOption(dataKeys[AUTO_SWITCH_VIEW_MODE_NAME], (String)null);
	}

	/**
	 * Set the name of the category to be used for auto switch.
	 *
	 * @param value name
	 */
	public void setAutoSwitchCategoryName(String value) {
		setOption(dataKeys[AUTO_SWITCH_VIEW_MODE_NAME], value);
	}
	
	/**
	 * Return the Mac font details.
	 *
	 * @return font details
	 */
	public FontDetail getFontMac() {
		// The int key finds the stored pack, and the registry key string builds the child path.
		return getFontDetail(dataKeys[FONT_MAC], registry[FONT_MAC].key);
	}
	
	
	/**
	 * Return the Windows font details.
	 *
	 * @return font details
	 */
	public FontDetail getFontWin() {
		return getFontDetail(dataKeys[FONT_WIN], registry[FONT_WIN].key);
	}

	/**
	 * Return the font details for the current platform.
	 *
	 * @return font details
	 */
	public FontDetail getFont() {
		int key;
		String keyString;

		// Mac is checked before Windows. Every other platform uses the Unix font entry.
		if (OSTools.isMac()) {
			key = dataKeys[FONT_MAC];
			keyString = registry[FONT_MAC].key;
		} else if (OSTools.isWin()) {
			key = dataKeys[FONT_WIN];
			keyString = registry[FONT_WIN].key;
		}
		else {
			key = dataKeys[FONT_UNIX];
			keyString = registry[FONT_UNIX].key;
		}
			
		return getFontDetail(key, keyString);
	}

	
	/**
	 * Return font details.
	 * @param key font key
	 * @param pathKeyString registry key used to build the path
	 * @return font details
	 */
	private FontDetail getFontDetail(int key, String pathKeyString) {

		// The wrapper is cached in the registry, so repeated calls return the same FontDetail. On
		// a miss, the stored pack is wrapped, or a new empty record pack when none exists. The new
		// pack is not added to coreData here.
		FontDetail fd = (FontDetail)getBaseManager(key);

		// If we have no font details, create it.
		if (fd == null) {
			JPack core = null;

			try {
				if (coreData.hasItem(key)) {
					core = coreData.getPackage(key);
				}
			} catch (JPack.NoSuchElementException e) {
			}

			if (core == null) {
				core = JPack.newRecordPack();
			}
			fd = new FontDetail(core, saver, buildPath(pathKeyString), 
								preferences, changeManager);
			register(key, fd);
		}

		return fd;
	}

	/**
	 * Return flag that defines if category view set is default.
	 *
	 * @return flag
	 */
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT_SET], false);
	}

	/**
	 * Set flag that defines if category view set is default.
	 * @param value flag
	 */
	void setIsDefault(boolean value) {
		setOption(dataKeys[DEFAULT_SET], value);
	}

	
	/**
	 * Return flag that defines if assigned records should be counted.
	 *
	 * @return flag
	 */
	public boolean getCountAssignedRecords() {
		return getOption(dataKeys[COUNT_ASSIGNED_RECORDS], false);
	}

	/**
	 * Set flag that defines if assigned records should be counted.
	 *
	 * @param count flag
	 */
	public void setCountAssignedRecords(boolean count) {
		setOption(dataKeys[COUNT_ASSIGNED_RECORDS], count);
	}

	
	/**
	 * Add name of an allowed master category.
	 *
	 * @param name name
	 */
	public void addAllowedMasterCategoryName(String name) {

		// Add the new name to the list of allowed master category names.
		getAllowedMasterCategoriesList().add(name);
	}

	/**
	 * Remove name of an allowed master category.
	 *
	 * @param name name of master category
	 */
	public void removeAllowedMasterCategoryName(String name) {

		// Remove the name from the list of allowed master category names.
		getAllowedMasterCategoriesList().remove(name);
	}

	/**
	 * Return the list of all allowed master category names.
	 *
	 * @return name list
	 */
	public Collection<String> getAllowedMasterCategoryNames() {
		// A copy is returned so the internal set is not modified by callers
		return new ArrayList<>(getAllowedMasterCategoriesList().getNames());
	}

	/**
	 * Return list of master category names.
	 * 
	 * @return master category name list
	 */
	private AllowedMasterCategoriesList getAllowedMasterCategoriesList() {

		// Look if we already have a local copy of the allowed master
		// categories.
		AllowedMasterCategoriesList allowedMasterCategoriesList 
									= (AllowedMasterCategoriesList)
									getBaseManager(dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES]);

		// If not, we create or wrap the pack containing the list of master
		// category names.
		if (allowedMasterCategoriesList == null) {
			JPack core;

			try {
				// A missing list is replaced by a new empty list pack, so callers never get null.
				core = coreData.getPackage(dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			allowedMasterCategoriesList = new AllowedMasterCategoriesList(core,
									saver,	buildPath(registry[RESTRICT_TO_THE_MASTER_CATEGORIES].key),
									preferences, changeManager);
			register(dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES],
											 allowedMasterCategoriesList);
		}

		return allowedMasterCategoriesList;
	}
	
	/**
	 * Return the sub tables configuration list
	 * 
	 * @return the list of sub table configurations
	 */
	public CategoryViewSetTableList getCategoryViewSetTableList() {

		CategoryViewSetTableList categoryViewSetTableList = (CategoryViewSetTableList)
				getBaseManager(dataKeys[SUB_TABLES_LIST]);

		if (categoryViewSetTableList == null) {
			JPack core;

			try {
				// Same pattern as the master category list: a missing pack becomes an empty list,
				// and the wrapper is registered once.
				core = coreData.getPackage(dataKeys[SUB_TABLES_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			categoryViewSetTableList = new CategoryViewSetTableList(core,
									saver,	buildPath(registry[SUB_TABLES_LIST].key),
									preferences, changeManager);
			register(dataKeys[SUB_TABLES_LIST], categoryViewSetTableList);
		}

		return categoryViewSetTableList;
	}
	
	/**
	 * Return a pack containing the content of this category view set.
	 * @return pack containing the content
	 */
	public JPack exportSet() {
		return getPack();
	}

	/**
	 * Return the view set name.
	 * 
	 * @param core the package from which we retrieve the view set name
	 * @return the view set name
	 */
	static String readName(JPack core) {

		// Returns null both when the name item is absent and when reading it fails, so
		// getPKValues(core) can yield {null}.
		try {
			if (!core.hasItem(dataKeys[NAME])) {
				return null;
			}

			return core.getString(dataKeys[NAME]);
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}

	//-- Item Interface methods
	
	/**
	 * Return the ID of the tree node.
	 * @return ID of tree node
	 */
	public String getID() {
		return getName();
	}

	/**
	 * True if this tree node is a default set.
	 * @return true if this tree node is a default set
	 */
	public boolean isDefault() {
		return getIsDefault();
	}
	
	/**
	 * Return the description for a language ID.
	 *
	 * @param languageID ID of requested language
	 * @return requested description
	 */
	public String getDescription(int languageID) {

		// Descriptions are kept in one record pack keyed by language ID. A missing language gives
		// "" rather than null.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {

			}
		}

		return "";
	}

	/**
	 * Set the description for a language ID.
	 *
	 * @param languageID ID of requested language
	 * @param description requested description
	 */
	public void setDescription(int languageID, String description) {

		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		// A null or empty description deletes that language's entry instead of storing an empty
		// string. The whole pack is then written back.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		} else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[DESCRIPTION], pack);
	}

	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());

		// Stays null when the language has no entry and no fallback is requested. The fallback
		// name itself may also be null.
		String result = null;
		if (pack.hasItem(languageID)) {
			try {
				result = pack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {

			}
		}
		if (Str.isEmpty(result) && fallbackToDefaultName) {
			result = getName();
		}
		return result;
	}
	
	public void setDisplayName(int languageID, String displayName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());

		if (!Str.isEmpty(displayName)) {
			pack.putString(languageID, displayName);
		} else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[DISPLAY_NAME], pack);
	}
	
	void clearDisplayNames() {
		// Removes the display names for all languages at once.
		deleteOption(dataKeys[DISPLAY_NAME]);
	}
	
	void clearDescriptions() {
		deleteOption(dataKeys[DESCRIPTION]);
	}
	
	public boolean isUseCustomOrderedLanguageSpecificSortedTree() {
		// Defaults to true when unset, unlike the other flags here.
		return getOption(dataKeys[LANGUAGE_USE_ADVANCED_TREE], true);
	}

	public void setUseCustomOrderedLanguageSpecificSortedTree(boolean value) {
		setOption(dataKeys[LANGUAGE_USE_ADVANCED_TREE], value);
	}
	
	public boolean isUsePreferredLanguage() {
		return getOption(dataKeys[LANGUAGE_USE_PREFERRED], false);
	}

	public void setUsePreferredLanguage(boolean value) {
		setOption(dataKeys[LANGUAGE_USE_PREFERRED], value);
	}
	

	public boolean isShowLanguageOfCategory() {
		return getOption(dataKeys[LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY], false);
	}

	public void setShowLanguageOfCategory(boolean value) {
		setOption(dataKeys[LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY], value);
	}
	
	public int getPreferredLanguageID() {
		// When unset, the current language ID from LanguageManager is used, evaluated on each
		// call.
		return getOption(dataKeys[LANGUAGE_ID], LanguageManager.getInstance().getCumulusLanguageID());
	}

	public void setPreferredLanguageID(int languageID) {
		setOption(dataKeys[LANGUAGE_ID], languageID);
	}
	
	/**
	 * Get the class for the corresponding path entry.
	 * @param pathEntry path entry
	 * @return corresponding class
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Returns null for a record key that is not registered as a child class.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}
	
	/**
	 * True if this class has child classes. Must be overridden in subclasses
	 * that have child classes.
	 */
	protected static boolean hasChildClasses() {
		return true;
	}

	/**
	 * Get an array of the primary keys for category view set manager.
	 * @return array of primary keys
	 */
	protected static String[] getPKKeys() {
		return keys;
	}
	
	/**
	 * Get an array of the primary key values for an category view set manager.
	 * @param name the view set name
	 * @return array of primary keys values
	 */
	protected static String[] getPKValues(String name) {
		return new String[] { name };
	}

	/**
	 * Get an array of the primary key values for an category view set manager.
	 * @param core the package from which we retrieve the primary key values
	 * @return array of primary keys values
	 */
	protected static String[] getPKValues(JPack core) {
		return new String[] { readName(core) };
	}
	
	/**
	 * The list of allowed master categories. Stored in a Set to prevent
	 * duplicate entries.
	 * Note: this instance always retrieves the entries on init from the
	 * underlying package and writes them back into a new package on save.
	 */
	private static class AllowedMasterCategoriesList extends ListPackManager {
		
		/**
		 * A HashSet drops duplicate names but keeps no order.
		 */
		Set<String> entries = null;
		
		protected AllowedMasterCategoriesList(JPack coreData, Saver saver, String path,
				PreferencesImpl preferences, ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
			init();
		}

		public void add(String name) {
			// A change is recorded even when the name was already present. remove records one only
			// when a name was actually removed.
			entries.add(name);
			changeManager.addChange(path, this);
		}

		@Override
		public void remove(String name) {
			if (entries.remove(name)) {
				changeManager.addChange(path, this);
			}
		}
		public Collection<String> getNames() {
			// Returns the live set. Changes made through it are not reported to changeManager.
			return entries;
		}
		
		private void init() {
			// Read once at construction. Later edits to the underlying pack are not seen by this
			// instance.
			int count = coreData.countItems();
			entries = new HashSet<>(count);
			for (int i = 0; i < count; i++) {
				try {
					entries.add(coreData.getStringAt(i));
				} catch (JPack.NoSuchElementException e) {
					// Should never happen
				}
			}
		}
		
		@Override
		public JPack savePack() {
			// Replaces coreData with a new list built from the set. Names are written in set
			// iteration order, not their original order.
			coreData = JPack.newListPack();
			for (String entry:entries) {
				coreData.putStringAt(entry);
			}
			return coreData;
			
		}
	}
}
