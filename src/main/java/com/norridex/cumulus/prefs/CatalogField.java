package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a single field of a catalog. The field data is modified
 * immediately.
 */
public class CatalogField extends BaseManager {
	
	/**
	 * Keys of the data pack. Do not change the indices unless you delete the cached data pack.
	 */
	protected final static int KEY_GUID = 0;
	/**
	 * Each KEY_ value is also the index of its entry in registry, so the registry order must match
	 * this sequence exactly. KEY_GUID is 0 and "GUID" is registry[0]; KEY_FIELD_DESCRIPTION is 30
	 * and "Desc" is registry[30]. A new key must be appended after the last one, with its registry
	 * entry appended last.
	 */
	protected final static int KEY_SHORT_ID = KEY_GUID + 1;
	protected final static int KEY_FIELD_NAME = KEY_SHORT_ID + 1;
	protected final static int KEY_FIELD_TYPE = KEY_FIELD_NAME + 1;
	protected final static int KEY_INDEX_KIND = KEY_FIELD_TYPE + 1;
	protected final static int KEY_FIELD_FLAGS = KEY_INDEX_KIND + 1;
	protected final static int KEY_OPTIONAL_FIELD_FLAGS = KEY_FIELD_FLAGS + 1;
	protected final static int KEY_INITIAL_VALUE = KEY_OPTIONAL_FIELD_FLAGS + 1;
	protected final static int KEY_FALLBACK_VALUE = KEY_INITIAL_VALUE + 1;
	protected final static int KEY_FIELDVALUE_MODE_VALUE = KEY_FALLBACK_VALUE + 1;
	protected final static int KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE = KEY_FIELDVALUE_MODE_VALUE + 1;
	protected final static int KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE = KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE + 1;
	protected final static int KEY_IS_MODIFIED = KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE + 1;
	protected final static int KEY_VALUE_INTERPRETATION = KEY_IS_MODIFIED + 1;
	protected final static int KEY_STRING_ENUM_LIST_VALUES = KEY_VALUE_INTERPRETATION + 1;
	protected final static int KEY_STRING_ENUM_LIST_SORT = KEY_STRING_ENUM_LIST_VALUES + 1;
	protected final static int KEY_MATCHING_FIELD_LIST = KEY_STRING_ENUM_LIST_SORT + 1;
	protected final static int KEY_ADDITIONAL_FIELD_LIST = KEY_MATCHING_FIELD_LIST + 1;
	protected final static int KEY_IS_DELETABLE = KEY_ADDITIONAL_FIELD_LIST + 1;
	protected final static int KEY_IS_READ_ONLY = KEY_IS_DELETABLE + 1;
	protected final static int KEY_EDIT_RESTRICTIONS_LIST = KEY_IS_READ_ONLY + 1;
	protected final static int KEY_SORTABLE_LANGUAGES = KEY_EDIT_RESTRICTIONS_LIST + 1;
	protected final static int KEY_FIELD_LIST = KEY_SORTABLE_LANGUAGES + 1;
	protected final static int KEY_ASSET_USAGE_EVENTS_LOGGED = KEY_FIELD_LIST + 1;
	protected final static int KEY_TABLE_NAME = KEY_ASSET_USAGE_EVENTS_LOGGED + 1;
	protected final static int KEY_VALIDATOR_CONFIGURATION_LIST = KEY_TABLE_NAME + 1;
	protected final static int KEY_MULTIPLE_LANGUAGES_FIELD_TYPE = KEY_VALIDATOR_CONFIGURATION_LIST + 1;

	/**
	 * Key constant for mulitple language fields. This is the ID of the language for
	 * which this field contains data.
	 */
	protected final static int KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE = KEY_MULTIPLE_LANGUAGES_FIELD_TYPE + 1;
	/**
	 * Key constant for mulitple language fields. This is the GUID of the base field
	 * if this field contains language data for one language.
	 */
	protected final static int KEY_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD = KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE + 1;
	
	protected final static int KEY_VIEW_RESTRICTIONS_LIST = KEY_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD + 1;

	/**
	 * Key constant for the field description.
	 */
	protected final static int KEY_FIELD_DESCRIPTION = KEY_VIEW_RESTRICTIONS_LIST + 1;
	
	/**
	 * Registry of the data pack.
	 */
	protected final static RegistryEntry[] registry = new RegistryEntry[] {
		new RegistryEntry("GUID", GUID.class, "Field GUID", false),
		new RegistryEntry("ShID", int.class, "Short ID", false),
		new RegistryEntry("FNam", String.class, "Field Name", false),
		new RegistryEntry("FTyp", int.class, "Field Type", false),
		new RegistryEntry("Indx", int.class, "Index Kind", false),
		new RegistryEntry("Flgs", int.class, "Field Flags", false),
		new RegistryEntry("OpFl", int.class, "Optional Field Flags", false),
		new RegistryEntry("IniV", String.class, "Initial Value", false),
		new RegistryEntry("FalV", String.class, "Fallback Value for Formula Field Error", false),
		new RegistryEntry("FVMd", int.class, "Field Value Mode (dynamic or user)", false), 			// see FIELD_VALUE_MODE_XXX
		new RegistryEntry("DEFB", int.class, "Dynamic Field Value Error Mode", false), 				// see DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_XXX
		new RegistryEntry("DFFm", String.class, "Dynamic Field Value Formula", false),
		new RegistryEntry("ISMD", int.class, "Field Is Modified", false),
		new RegistryEntry("VInt", int.class, "Value Intepretation", false),
		new RegistryEntry("SEVl", CatalogFieldEnumListValueContainer.class, "String Enum Values", true), 		// see CatalogFieldEnumListValueContainer
		new RegistryEntry("SEVS", CatalogFieldEnumListSort.class, "String Enum Value Sorting", true), 		// see CatalogFieldEnumListSort
		new RegistryEntry("LMFL", FieldLinkingList.class, "Auto Field Linking Fields", true), 		// see FieldLinkingList
		new RegistryEntry("LAFL", FieldLinkingList.class, "Additional Field Linking Fields", true), 		// see FieldLinkingList
		new RegistryEntry("ISDl", int.class, "Field Is Deletable", false),
		new RegistryEntry("ISRO", int.class, "Field Is Read Only", false),
		new RegistryEntry("ERLs", RestrictionsList.class, "Editor Restrictions List", true), 	// see RestrictionsList
		new RegistryEntry("SorL", int[].class, "Indexed Languages", false), 	// see isIndexedLanguage
		new RegistryEntry("FiLi", CatalogFieldList.class, "Field List", true), 	// see CatalogFieldList
		new RegistryEntry("AUEL", int[].class, "List of usage IDs enabled for logging", false), 	 // see AssetUsage
		new RegistryEntry("TaNa", String.class, "Table Name", false),
		new RegistryEntry("VlCn", CatalogFieldValidatorConfigurationList.class, "Validator Configurations", true),
		new RegistryEntry("MlFT", int.class, "Multiple Languages Field Type", false), // see MultipleLanguagesFieldType
		new RegistryEntry("Lang", int.class, "Language of content", false), // see getMultipleLanguagesFieldLanguage()
		new RegistryEntry("MLPF", GUID.class, "Parent field for a multiple Languages field", false), 
		new RegistryEntry("VRLs", RestrictionsList.class, "View Restrictions List", true), 	// see RestrictionsList
		new RegistryEntry("Desc", String.class, "Description", false),

	};
	
	/**
	 * Field flag constants.
	 */
	private final static int IS_EDITABLE = 1;
	/**
	 * Single-bit values combined into the one int stored under KEY_FIELD_FLAGS. A new flag needs
	 * the next unused power of two.
	 */
	private final static int USE_INITIAL_VALUE = 2;
	private final static int WHEN_ADDING = 4;
	private final static int WHEN_UPDATING = 8;
	private final static int WHEN_SAVING = 16;
	private final static int ADDING_READ_ALL = 32;
	private final static int UPDATING_READ_ALL = 64;
	private final static int LINK_TO_ALL_FIELDS = 128;
	private final static int IS_EDIT_RESTRICTED = 256;
	private final static int IS_MANDATORY = 512;
	private final static int HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST = 1024;
	/**
	 * Set means hidden from search, so 0 means searchable.
	 */
	private final static int HIDE_FROM_SEARCH_FIELD_LIST = 2048; // inverse of "Searchable"
	private final static int CLEAR_WHEN_UPDATING = 4096; // also known as "Clear when updating"
	private final static int IS_VIEW_RESTRICTED = 8192; // also known as "View Restriction"
	
	/**
	 * Optional field flag constants.
	 */
	private final static int NAME_IS_EDITABLE = 1; // aka "Allows name editing"
	
	// Some constants for the indices of the string.
	private final static int SORTING_INDEX = 1;
	/**
	 * Single-bit values combined into the int stored under KEY_INDEX_KIND.
	 */
	private final static int CONTAINS_INDEX = 2; // also known as "Substring Searchable"
	private final static int WORD_INDEX = 4;
	private final static int CONTAINS_INDEX_NO_WORD_BREAK = 8; // also known as "Substring Searchable without word breaks"
	
	/**
	 * Mode constant for catalog field values.
	 *
	 */
	public final static int FIELD_VALUE_MODE_USER_VALUE = 0;
	public final static int FIELD_VALUE_MODE_DYNAMIC_VALUE = 1;
	
	/**
	 * Mode constants for handling formula field errors. LEAVE_OLD_VALUE - conserve field value, CLEAR_VALUE - put empty value, USE_FALLBACK_VALUE put value configured as fallback 
	 */
	public final static int DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_LEAVE_OLD_VALUE = 0;
	public final static int DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_CLEAR_VALUE = 1;
	public final static int DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_USE_FALLBACK_VALUE = 2;

	//--------------------------
	//	HELPER OBJECTS
	//--------------------------
	protected final static int[] dataKeys;
	/**
	 * Keyed by the four-character registry key, holding only entries whose data is a nested
	 * manager.
	 */
	protected final static Map<String, Class> pathEntryToClass = new HashMap<>();
	private static String[] keys;
	
	static {
		// copy the keys out of the entries
		dataKeys = new int[registry.length];
		// Turns each four-character registry key into the int key used in the pack. Entries marked
		// as child classes are also mapped by their string key for getChildClass.
		for (int i = 0, dataSize = registry.length; i < dataSize; ++i) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
		// Only the GUID serves as a primary key. getPKValues returns one value to match.
		keys = new String[1];
		keys[0] = registry[KEY_GUID].key;
	}
	
	//--------------------------
	//	OTHER MEMBERS 
	//--------------------------
	protected GUID cachedGUID;
	protected boolean fieldModified;

	/**
	 * Used to find, create and remove sibling fields for multiple languages handling, and to pass
	 * its mode to the nested field list.
	 */
	private CatalogFieldList parentCatalogFieldList;

	//-------------------------------------------------------------------------
	//	Constructor
	//-------------------------------------------------------------------------

	protected CatalogField(CatalogFieldList parentCatalogFieldList, JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);

		// The modified flag is tracked per instance and is not read back from the pack.
		fieldModified = false;
		cachedGUID = null;

		this.parentCatalogFieldList = parentCatalogFieldList;		
	}

	//-------------------------------------------------------------------------
	//	Getter/setter methods
	//-------------------------------------------------------------------------

	/**
	 * Returns the field's GUID.
	 * @return the field's GUID
	 */
	public GUID getGUID() {
		// The GUID is cached on the first non-null read. While no GUID is stored, each call reads
		// the pack again.
		if (cachedGUID == null) {
			cachedGUID = getOption(dataKeys[KEY_GUID], (GUID)null);
		}
		return cachedGUID;
	}

	void setGUID(GUID guid) {
		setOption(dataKeys[KEY_GUID], guid);
		// Keeps the cache in step with the stored value.
		cachedGUID = guid;
	}

	/**
	 * Returns the field's short ID.
	 * @return field's short ID
	 */
	public int getShortID() {
		return getOption(dataKeys[KEY_SHORT_ID], 0);
	}
	
	/**
	 * Returns the name of the field for a given language.
	 * @param languageID - ID of the desired language
	 * @return field name in desired language
	 */
	public String getName(int languageID) {
		// Falls back to language 0 when the requested language has no name. The result is still
		// null if language 0 has none either.
		JPack pack = getOption(dataKeys[KEY_FIELD_NAME], JPack.newRecordPack());
		String value = extractLanguageKey(languageID, pack);
		if (value == null) {
			// fall back to language 0
			value = extractLanguageKey(0, pack);
		}
		return value;
	}

	/**
	 * Sets the name of the field for a given language.
	 * @param languageID - ID of the desired language
	 * @param value - field name in desired language
	 */
	public void setName(int languageID, String value) {
		// The whole name pack is read, changed for one language and written back, which also marks
		// the field modified.
		JPack pack = getOption(dataKeys[KEY_FIELD_NAME], JPack.newRecordPack());
		pack.putString(languageID, value);
		setOption(dataKeys[KEY_FIELD_NAME], pack);
	}

	/**
	 * Returns the description of the field for a given language.
	 * @param languageID - ID of the desired language
	 * @return field description in desired language
	 */
	public String getDescription(int languageID) {
		// Unlike getName, there is no fallback: a missing language returns null.
		JPack pack = getOption(dataKeys[KEY_FIELD_DESCRIPTION], JPack.newRecordPack());
		return extractLanguageKey(languageID, pack);
	}
	
	/**
	 * Sets the description of the field for a given language.
	 * @param languageID - ID of the desired language
	 * @param value - field description in desired language
	 */
	public void setDescription(int languageID, String value) {
		JPack pack = getOption(dataKeys[KEY_FIELD_DESCRIPTION], JPack.newRecordPack());

		// An empty or null description deletes the language entry instead of storing an empty
		// string.
		if (!Str.isEmpty(value))
			pack.putString(languageID, value);
		else
			if (pack.hasItem(languageID))
				pack.deleteItem(languageID);
		
		setOption(dataKeys[KEY_FIELD_DESCRIPTION], pack);
	}

	/**
	 * Checks whether the field is deletable.
	 * @return true if the field is deletable, otherwise false.
	 */
	public boolean isDeletable() {
		// Defaults to deletable when nothing is stored.
		return getOption(dataKeys[KEY_IS_DELETABLE], true);
	}
	
	/**
	 * Returns the selected index kind. The returned value is a combination of
	 * the index constants SORTING_INDEX, CONTAINS_INDEX, WORD_INDEX and
	 * CONTAINS_INDEX_NO_WORD_BREAK.
	 * @return selected index kind
	 */
	public int getIndexKind() {
		// 0 means no index of any kind.
		return getOption(dataKeys[KEY_INDEX_KIND], 0);
	}

	protected void setIndexKind(int value) {
		setOption(dataKeys[KEY_INDEX_KIND], value);
		
		// Index kind changes on a base field are pushed to every child language field. Children
		// are CHILD_FIELD, so the recursion stops after one level.
		if(getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
			Map<Integer, GUID> children = getMultipleLanguagesChildren();
			for(GUID guid : children.values()) {
				parentCatalogFieldList.getCatalogField(guid.toString()).setIndexKind(value);
			}
		}
	}
	
	/**
	 * Checks whether an enum field or choices field is set to multiple values
	 * (string of comma-separated values).
	 * @return true if an enum or choices field is set to multiple values 
	 * @see #setMultipleValuesStringEnum(boolean)
	 */
	public boolean isMultipleValuesStringEnum() {
		// Value interpretation 7 is the multiple values marker. Setting it to false writes 0,
		// replacing whatever interpretation was there.
		return getValueInterpretation() == 7;
	}
	
	/**
	 * Sets the field to the multiple-values enum type.
	 * @param val - whether to set the multiple-values flag.
	 * @see #isMultipleValuesStringEnum()
	 */
	public void setMultipleValuesStringEnum(boolean val) {
		setValueInterpretation(val ? 7 : 0);
	}

	/**
	 * Checks whether the sorted index option is set.
	 * @return true if the sorted index is set, otherwise false
	 */
	public boolean isSortedIndex() {
		return (getIndexKind() & SORTING_INDEX) > 0;
	}

	/**
	 * Sets the sorted index option.
	 * @param isIndexed - true if sorted if set, false if it should be unset
	 */
	public void setSortedIndex(boolean isIndexed) {
		// Each index setter goes through setIndexKind, so the change also reaches child language
		// fields.
		setIndexKind(setBitValue(getIndexKind(), SORTING_INDEX, isIndexed));
	}

	/**
	 * Checks whether the word index option is set.
	 * @return true if the word index is set, otherwise false
	 */
	public boolean isWordIndex() {
		return (getIndexKind() & WORD_INDEX) > 0;
	}

	/**
	 * Sets the word index option.
	 * @param isIndexed - true if the word index is set, false if it should be unset
	 */
	public void setWordIndex(boolean isIndexed) {
		setIndexKind(setBitValue(getIndexKind(), WORD_INDEX, isIndexed));
	}

	/**
	 * Checks whether the contains index option is set.
	 * @return true if the contains index is set, otherwise false
	 */
	public boolean isContainsIndex() {
		return (getIndexKind() & CONTAINS_INDEX) > 0;
	}

	/**
	 * Sets the contains index option.
	 * @param isIndexed - true if the contains index is set, false if it should be unset
	 */
	public void setContainsIndex(boolean isIndexed) {
		setIndexKind(setBitValue(getIndexKind(), CONTAINS_INDEX, isIndexed));
	}

	/**
	 * Checks whether the contains index without word breaks option is set.
	 * @return true if the contains index without word breaks is set, otherwise false
	 */
	public boolean isContainsIndexWithoutWordBreaks() {
		return (getIndexKind() & CONTAINS_INDEX_NO_WORD_BREAK) > 0;
	}

	/**
	 * Sets the contains index without word breaks option.
	 * @param isIndexWithoutWordBreaks - true if the index is set, false if it should be unset
	 */
	public void setContainsIndexWithoutWordBreaks(boolean isIndexWithoutWordBreaks) {
		setIndexKind(setBitValue(getIndexKind(), CONTAINS_INDEX_NO_WORD_BREAK, isIndexWithoutWordBreaks));
	}

	/**
	 * Returns true if a particular language is used in the sort order, 
	 * or false if it is not.
	 * @param languageID - language to check
	 * @return true if given language is indexed 
	 */
	public boolean isIndexedLanguage(int languageID) {
		int[] data = getOption(dataKeys[KEY_SORTABLE_LANGUAGES], new int[0]);
		// binarySearch needs ascending order, and the stored array is not guaranteed to be sorted.
		Arrays.sort(data);
		return Arrays.binarySearch(data, languageID) >= 0;
	}

	/**
	 * Indicates whether to enable a particular language for sorting.
	 * @param languageID - the ID of the language to enable or disable
	 * @param value - whether to enable (true) or disable (false) the language
	 */
	public void setIndexedLanguage(int languageID, boolean value) {
		MultipleLanguagesFieldType multipleLanguagesFieldType = getMultipleLanguagesFieldType();
		// A multiple languages field holds at most one sortable language, its content language.
		// Calls for any other language ID are ignored.
		if (multipleLanguagesFieldType != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE) {
						
			// On multiple language fields we only can enable or disable the index
			// of the language the field contains and change it also for the children.
			if (languageID == getMultipleLanguagesFieldLanguage()) {
				// on multiple language field we only support one content language
				if (value)
					setOption(dataKeys[KEY_SORTABLE_LANGUAGES], new int[]{languageID});
				else
					setOption(dataKeys[KEY_SORTABLE_LANGUAGES], new int[0]);
					
				if(multipleLanguagesFieldType == MultipleLanguagesFieldType.BASE_FIELD) {
					Map<Integer, GUID> children = getMultipleLanguagesChildren();
					for(Map.Entry<Integer, GUID> entry : children.entrySet()) {
						// Each child is called with its own language key, so it matches its
						// content language and enables or disables only that language.
						parentCatalogFieldList.getCatalogField(entry.getValue().toString()).setIndexedLanguage(entry.getKey(), value);
					}
				}
			}
		} else {
			// Normal (singlelanguage) field.
			int[] data = getOption(dataKeys[KEY_SORTABLE_LANGUAGES], new int[0]);
			Arrays.sort(data);
			
			if (value) {
				// Add language to array if it's not there yet:
				if (Arrays.binarySearch(data, languageID) < 0) {
					// The new ID is appended at the end, so the stored array is not kept sorted.
					// For example, [3, 5] plus 4 is stored as [3, 5, 4]. Every reader sorts before
					// binarySearch for this reason.
					int[] newData = new int[data.length + 1];
					System.arraycopy(data, 0, newData, 0, data.length);
					newData[newData.length - 1] = languageID;
					setOption(dataKeys[KEY_SORTABLE_LANGUAGES], newData);
				}
			} else {
				// Remove language from array if it's there:
				int idx = Arrays.binarySearch(data, languageID);
				if (idx >= 0) {
					// data is sorted here, so idx is the position in sorted order. The result is
					// the sorted array without that element. For example, [2, 4, 7] minus 4 (idx
					// 1) gives [2, 7]. If the ID occurs more than once, only one occurrence is
					// removed.
					int[] newData = new int[data.length - 1];
					System.arraycopy(data, 0, newData, 0, idx);
					System.arraycopy(data, idx + 1, newData, idx, data.length - idx - 1);
					setOption(dataKeys[KEY_SORTABLE_LANGUAGES], newData);
				}
			}
		}
	}

	/**
	 * Check if a specific asset usage event is enabled for logging.
	 * @param assetUsage - the usage event
	 * @return true, if asset usage event is logged, false otherwise
	 */
	public boolean isAssetUsageEnabledForLogging(AssetUsage assetUsage) {
		// Check if given usage ID is enabled for logging.
		int[] data = getOption(dataKeys[KEY_ASSET_USAGE_EVENTS_LOGGED], new int[0]);
		Arrays.sort(data);		
		return Arrays.binarySearch(data, assetUsage.getUsageID()) >= 0;
	}

	/**
	 * Indicates whether to enable a particular asset usage event for logging.
	 * @param assetUsage - the usage event
	 * @param value - whether to enable ( true ) or disable ( false ) logging for the usage event
	 */
	public void setAssetUsageEnabledForLogging(AssetUsage assetUsage, boolean value) {
		int[] data = getOption(dataKeys[KEY_ASSET_USAGE_EVENTS_LOGGED], new int[0]);
		Arrays.sort(data);		

		int usageID = assetUsage.getUsageID();
		
		if (value) {
			// Add usage ID to array if it's not there yet:
			if (Arrays.binarySearch(data, usageID) < 0) {
				// Same append rule as the sortable languages: usage IDs are appended unsorted and
				// sorted by readers. For example, [1, 6] plus 2 is stored as [1, 6, 2].
				int[] newData = new int[data.length + 1];
				System.arraycopy(data, 0, newData, 0, data.length);
				newData[newData.length - 1] = usageID;
				setOption(dataKeys[KEY_ASSET_USAGE_EVENTS_LOGGED], newData);
			}
		} else {
			// Remove usage ID from array if it's there:
			int idx = Arrays.binarySearch(data, usageID);
			if (idx >= 0) {
				// Removes one occurrence at its sorted position. For example, [1, 2, 6] minus 2
				// gives [1, 6].
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, idx);
				System.arraycopy(data, idx + 1, newData, idx, data.length - idx - 1);
				setOption(dataKeys[KEY_ASSET_USAGE_EVENTS_LOGGED], newData);
			}
		}
	}
	
	/**
	 * Returns the field type, or -1 if none is set.
	 * @return field type
	 */
	public int getFieldType() {
		// -1 means no type is stored.
		return getOption(dataKeys[KEY_FIELD_TYPE], -1);
	}

	/**
	 * Sets the field type.
	 * @param type - field type to set
	 */
	void setFieldType(int type) {
		setOption(dataKeys[KEY_FIELD_TYPE], type);
	}
	
	private int getOptionalFieldFlags() {
		return getOption(dataKeys[KEY_OPTIONAL_FIELD_FLAGS], 0);
	}
	
	private void setOptionalFieldFlags(int value) {
		setOption(dataKeys[KEY_OPTIONAL_FIELD_FLAGS], value);
	}
	
	/**
	 * Returns the field name editable option.
	 * @return if field name is editable.
	 */
	public boolean getFieldNameIsEditable() {
		// Optional flags are a separate int from the field flags, so their bit values may overlap.
		return (getOptionalFieldFlags() & NAME_IS_EDITABLE) > 0;
	}
	
	/**
	 * Sets the field name editable option.
	 * @param value - whether or not field name is editable
	 */
	public void setFieldNameIsEditable(boolean value) {
		setOptionalFieldFlags(setBitValue(getOptionalFieldFlags(), NAME_IS_EDITABLE, value));
	}
	
	protected int getFieldFlags() {
		return getOption(dataKeys[KEY_FIELD_FLAGS], 0);
	}

	private void setFieldFlags(int flags) {
		setOption(dataKeys[KEY_FIELD_FLAGS], flags);
	}

	/**
	 * Returns the user editable option.
	 * @return if field is user editable. 
	 */
	public boolean isUserEditable() {
		return (getFieldFlags() & IS_EDITABLE) > 0;
	}

	/**
	 * Sets the user editable option.
	 * @param value - whether or not field is editable by user
	 */
	public void setUserEditable(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), IS_EDITABLE, value));
	}

	/**
	 * Returns the mandatory option.
	 * @return if field is mandatory
	 */
	public boolean isMandatory() {
		return (getFieldFlags() & IS_MANDATORY) > 0;
	}

	/**
	 * Sets the mandatory option.
	 * @param value - whether or not field is mandatory
	 */
	public void setMandatory(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), IS_MANDATORY, value));
	}

	/**
	 * Returns the use initial value option.
	 * @return if initial value is used
	 */
	public boolean getUseInitialValue() {	
		return (getFieldFlags() & USE_INITIAL_VALUE) > 0;
	}

	/**
	 * Sets the use initial value option.
	 * @param value - whether or not to use initial value
	 */
	public void setUseInitialValue(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), USE_INITIAL_VALUE, value));
	}

	/**
	 * Returns the an option is set to use field when adding assets.
	 * @return true if field is included when adding assets.
	 */
	public boolean getWhenAdding() {
		return (getFieldFlags() & WHEN_ADDING) > 0;
	}

	/**
	 * Sets an option to use field when adding assets.
	 * @param value - whether or not to include this field when adding assets.
	 */
	public void setWhenAdding(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), WHEN_ADDING, value));
	}
	
	/**
	 * Returns an option to read and cache all values of the field when syncing assets before adding them.
	 * @return true if this field will be read and cached when syncing assets before adding them.
	 */
	public boolean getReadAllWhenAdding() {
		return (getFieldFlags() & ADDING_READ_ALL) > 0;
	}

	/**
	 * Sets an option to read and cache all values of the field when syncing assets before adding them.
	 * @param value - whether or not to read and cache this field when syncing assets before adding them.
	 */
	public void setReadAllWhenAdding(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), ADDING_READ_ALL, value));
	}

	/**
	 * Returns the option to use this field when updating assets.
	 * @return true if the when-updating option is set.
	 */
	public boolean getWhenUpdating() {
		return (getFieldFlags() & WHEN_UPDATING) > 0;
	}
	
	/**
	 * Returns an option to delete all field values before representing an asset in the viewer.
	 * @return true if this field will be cleared before representing an asset in the viewer.
	 */
	public boolean getClearWhenUpdating() {
		return (getFieldFlags() & CLEAR_WHEN_UPDATING) > 0;
	}

	/**
	 * Sets an option to delete all field values before representing an asset in the viewer.
	 * @param value - whether or not to clear this file before representing an asset in the viewer.
	 */
	public void setClearWhenUpdating(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), CLEAR_WHEN_UPDATING, value));
	}

	/**
	 * Sets the option to use this field when updating assets.
	 * @param value - whether or not the when-updating option is set.
	 */
	public void setWhenUpdating(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), WHEN_UPDATING, value));
	}
	
	/**
	 * Returns an option to read and cache all field values for an asset when selecting it.
	 * @return true if this field will be read and cached when selecting an asset.
	 */
	public boolean getReadAllWhenUpdating() {
		return (getFieldFlags() & UPDATING_READ_ALL) > 0;
	}

	/**
	 * Sets an option to read and cache all field values for an asset when selecting it.
	 * @param value - whether or not to read and cache this field when selecting an asset
	 */
	public void setReadAllWhenUpdating(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), UPDATING_READ_ALL, value));
	}

	/**
	 * Returns an option to write all field values when saving an asset in the viewer.
	 * @return true if this field will be written when saving an asset in the viewer
	 */
	public boolean getWhenSaving() {
		return (getFieldFlags() & WHEN_SAVING) > 0;
	}

	/**
	 * Sets an option to write all field values when saving an asset in the viewer.
	 * @param value - whether or not to write this field when saving an asset in the viewer.
	 */
	public void setWhenSaving(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), WHEN_SAVING, value));
	}

	/**
	 * Returns the auto-extend matching field list option.
	 * @return if the system is in auto extend matching field list behaviour
	 */
	public boolean getAutoExtendMatchingFieldList() {
		return (getFieldFlags() & LINK_TO_ALL_FIELDS) > 0;
	}
	
	/**
	 * Sets an option to automatically extend the matching field list with every new catalog field.
	 * @param value - status of auto-extend matching field list option.
	 */
	public void setAutoExtendMatchingFieldList(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), LINK_TO_ALL_FIELDS, value));
	}
	
	/**
	 * Returns if the field is read-only.
	 * @return if field is read-only
	 */
	public boolean isReadOnly() {
		// Defaults to writable when nothing is stored.
		return getOption(dataKeys[KEY_IS_READ_ONLY], false);
	}
	
	/**
	 * Returns null when the language is absent or cannot be read as a string. The read exception
	 * is swallowed.
	 */
	protected String extractLanguageKey(int languageID, JPack pack) {
		String value = null;
		
		try {
			if (pack.hasItem(languageID)) {
				value = pack.getString(languageID);
			}
		} catch (JPack.NoSuchElementException e) {
		}
		
		return value;
	}

	/**
	 * Returns the initial value. The initial value
	 * gets entered in the field when a new asset
	 * gets added to the catalog.
	 * @return initial value
	 */
	public String getInitialValue() {
		return getOption(dataKeys[KEY_INITIAL_VALUE], (String)null);
	}

	/**
	 * Sets the initial value. The initial value
	 * gets entered in the field when a new asset
	 * gets added to the catalog.
	 * @param value - initial value to set
	 */
	public void setInitialValue(String value) {
		setOption(dataKeys[KEY_INITIAL_VALUE], value);
	}

	/**
	 * Returns the fallback value. The fallback value
	 * gets entered in the field when a formula field is set to use the fallback value on error and the formula
	 * has an error on evaluation.
	 * @return fallback value
	 */
	public String getFallbackValue() {
		return getOption(dataKeys[KEY_FALLBACK_VALUE], (String)null);
	}

	/**
	 * Sets the fallback value. The fallback value
	 * gets entered in the field when a formula field is set to use the fallback value on error and the formula
	 * has an error on evaluation.
	 * @param value - fallback value to set.
	 */
	public void setFallbackValue(String value) {
		setOption(dataKeys[KEY_FALLBACK_VALUE], value);
	}

	/**
	 * Returns the value interpretation option. This controls the special
	 * behavior of this field.
	 * @return enum list field type
	 */
	public int getValueInterpretation() {
		return getOption(dataKeys[KEY_VALUE_INTERPRETATION], 0);
	}

	/**
	 * Sets the value interpretation option. This controls the special
	 * behavior of this field.
	 * @param value - Enum list field type to set.
	 */
	public void setValueInterpretation(int value) {
		setOption(dataKeys[KEY_VALUE_INTERPRETATION], value);
	}

	// ----------- StringEnumList ----------- 

	/**
	 * Returns the enum list sorting.
	 * @return enum list sorting
	 */	
	public CatalogFieldEnumListSort getCatalogFieldEnumListSort() {
		// Child managers are created lazily and registered, so later calls return the same
		// instance. A missing sub-pack starts as a new record pack.
		CatalogFieldEnumListSort catalogFieldEnumListSort = (CatalogFieldEnumListSort)getBaseManager(dataKeys[KEY_STRING_ENUM_LIST_SORT]);
		if (catalogFieldEnumListSort == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_STRING_ENUM_LIST_SORT]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newRecordPack();
			}
			catalogFieldEnumListSort = new CatalogFieldEnumListSort(core, saver, buildPath(registry[KEY_STRING_ENUM_LIST_SORT].key), 
					preferences, changeManager);
			register(dataKeys[KEY_STRING_ENUM_LIST_SORT], catalogFieldEnumListSort);
		}
		return catalogFieldEnumListSort;
	}
	
	/**
	 * Returns the enum list value container.
	 * @return enum list value container
	 */	
	public CatalogFieldEnumListValueContainer getCatalogFieldEnumListValueContainer() {
		CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer = (CatalogFieldEnumListValueContainer)getBaseManager(dataKeys[KEY_STRING_ENUM_LIST_VALUES]);
		if (catalogFieldEnumListValueContainer == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_STRING_ENUM_LIST_VALUES]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newRecordPack();
			}
			catalogFieldEnumListValueContainer = new CatalogFieldEnumListValueContainer(core, saver, buildPath(registry[KEY_STRING_ENUM_LIST_VALUES].key), 
					preferences, changeManager);
			register(dataKeys[KEY_STRING_ENUM_LIST_VALUES], catalogFieldEnumListValueContainer);
		}
		return catalogFieldEnumListValueContainer;
	}
	
	/**
	 * Returns the field linking list.
	 * @return {@link FieldLinkingList} containing GUIDs of fields that are to be taken along when extending or reducing the matching field list of a catalog.
	 */	
	public FieldLinkingList getMatchingFieldLinkingList() {
		FieldLinkingList fieldLinkingList = (FieldLinkingList)getBaseManager(dataKeys[KEY_MATCHING_FIELD_LIST]);
		if (fieldLinkingList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_MATCHING_FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				// List-shaped child data starts as a new list pack when none is stored.
				core = JPack.newListPack();
			}
			fieldLinkingList = new FieldLinkingList(core, saver, buildPath(registry[KEY_MATCHING_FIELD_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_MATCHING_FIELD_LIST], fieldLinkingList);
		} 
		return fieldLinkingList;
	}
	
	/**
	 * Returns the list of additional linked fields.
	 * @remarks This is a list of fields that should be linked to this enum/choices field
	 * in addition to the matching fields.
	 * @return list of additional linked fields
	 */	
	public FieldLinkingList getAdditionalFieldLinkingList() {
		FieldLinkingList fieldLinkingList = (FieldLinkingList)getBaseManager(dataKeys[KEY_ADDITIONAL_FIELD_LIST]);
		if (fieldLinkingList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_ADDITIONAL_FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			fieldLinkingList = new FieldLinkingList(core, saver, buildPath(registry[KEY_ADDITIONAL_FIELD_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_ADDITIONAL_FIELD_LIST], fieldLinkingList);
		}
		return fieldLinkingList;
	}
	
	//-----------------------------------
	// Methods for tracking modification
	//-----------------------------------
	/**
	 * Sets the field's modified property.
	 */
	public void setModified() {
		// The ISMD option is written only on the first change made through this instance. The flag
		// is set before the write and super.setOption is used, so the write does not re-enter this
		// method. fieldModified starts false for every new instance, so a fresh instance writes
		// ISMD once more even if the stored pack already has it.
		if (!fieldModified) {
			fieldModified = true;
			super.setOption(dataKeys[KEY_IS_MODIFIED], true);
		}
	}

	//-------------------------------------------------------------------------
	//	Setter to make sure, field has modification flag
	//-------------------------------------------------------------------------

	/**
	 * Sets the integer option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, int value) {
		// Every typed setter writes first and then marks the field modified.
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the boolean option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, boolean value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the JPack option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, JPack value) {
		super.setOption(key, value);
		setModified();
	}
	
	/**
	 * Sets the boolean option (with specified key) in specific boolean format to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - boolean value of option to set
	 * @param forceBoolean - forces JPack boolean format 
	 */
	@Override
	protected void setOption(int key, boolean value, boolean forceBoolean) {
		super.setOption(key, value, forceBoolean);
		setModified();
	}
	
	/**
	 * Sets the double option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, double value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the double array option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, double[] value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the integer array option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, int[] value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the long option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, long value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the long array option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, long[] value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the byte array option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - value of option to set
	 */
	@Override
	protected void setOption(int key, byte[] value) {
		super.setOption(key, value);
		setModified();
	}
	
	/**
	 * Sets the GUID option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - GUID value of option to set
	 */
	@Override
	protected void setOption(int key, GUID value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Sets the String option (with specified key) to for this catalog field. 
	 * The catalog field's modified property gets set when an option gets changed.
	 * @param key - key of option to set
	 * @param value - String value of option to set
	 */
	@Override
	protected void setOption(int key, String value) {
		super.setOption(key, value);
		setModified();
	}

	/**
	 * Gets the user edit restricted option.
	 * @return true if option is set, otherwise false
	 */
	public boolean isUserEditRestricted() {
		return (getFieldFlags() & IS_EDIT_RESTRICTED) > 0;
	}

	/**
	 * Sets the user edit restricted option.
	 * @param value - whether or not the field is restricted
	 */
	public void setUserEditRestricted(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), IS_EDIT_RESTRICTED, value));
	}
	
	/**
	 * Returns the JPack.
	 * @return JPack
	 */
	@Override
	public JPack getPack() {
		return super.getPack();		
	}
	
	/**
	 * Returns the list of user groups allowed to edit this field.
	 * @return list of user groups allowed to edit this field
	 */
	public RestrictionsList getUserEditRestrictionsList() {
		RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(dataKeys[KEY_EDIT_RESTRICTIONS_LIST]);

		if (restrictionsList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_EDIT_RESTRICTIONS_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			restrictionsList = new RestrictionsList(core, saver, buildPath(registry[KEY_EDIT_RESTRICTIONS_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_EDIT_RESTRICTIONS_LIST], restrictionsList);
		}
		return restrictionsList;
	}
	
	
	/**
	 * Gets the user visibility restricted option.
	 * @return true if option is set, otherwise false
	 */
	public boolean isUserVisibilityRestricted() {
		return (getFieldFlags() & IS_VIEW_RESTRICTED) > 0;
	}

	/**
	 * Sets the user visibility restricted option.
	 * @param value - whether or not the field is visibility restricted
	 */
	public void setUserVisibilityRestricted(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), IS_VIEW_RESTRICTED, value));
	}

	/**
	 * Returns the list of user groups allowed to view this field.
	 * @return list of user groups allowed to view this field
	 */
	public RestrictionsList getUserViewRestrictionsList() {
		RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(dataKeys[KEY_VIEW_RESTRICTIONS_LIST]);

		if (restrictionsList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_VIEW_RESTRICTIONS_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			restrictionsList = new RestrictionsList(core, saver, buildPath(registry[KEY_VIEW_RESTRICTIONS_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_VIEW_RESTRICTIONS_LIST], restrictionsList);
		}
		return restrictionsList;
	}
	
	/**
	 * Returns whether this field is hidden in the catalog view sortable field list or not.
	 * @return hide field in catalog view sortable field list
	 */
	public boolean hideInCatalogViewSortableFieldlist() {
		return (getFieldFlags() & HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST) > 0;
	}

	/**
	 * Sets whether this field should be hidden in the catalog view sortable field list or not.
	 * @param value - whether field should be hidden in catalog view sortable field list or not.
	 */
	public void hideInCatalogViewSortableFieldlist(boolean value) {
		setFieldFlags(setBitValue(getFieldFlags(), HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST, value));
	}

	/**
	 * Returns whether this field is searchable or not.
	 * @return whether this field is searchable or not.
	 */
	public boolean getIsSearchable() {
		// The stored bit is inverted: a cleared bit, the default, means searchable.
		return (getFieldFlags() & HIDE_FROM_SEARCH_FIELD_LIST) == 0;
	}

	/**
	 * Sets whether this field is searchable or not.
	 * @param value - searchable state to set
	 */
	public void setSearchable(boolean value) {
		// Searchable true clears the hide bit and false sets it.
		setFieldFlags(setBitValue(getFieldFlags(), HIDE_FROM_SEARCH_FIELD_LIST, !value));
	}

	/**
	 * Returns the field value mode.
	 * @return current field value mode.
	 */
	public int getFieldValueMode() {
		// Fields with no stored mode count as user value fields.
		return getOption(dataKeys[KEY_FIELDVALUE_MODE_VALUE], FIELD_VALUE_MODE_USER_VALUE);
	}
	
	/**
	 * Sets the field value mode.
	 * @param mode - field value mode, one of FIELD_VALUE_MODE_XXX.
	 */
	public void setFieldValueMode(int mode) {
		setOption(dataKeys[KEY_FIELDVALUE_MODE_VALUE], mode);
	}

	/**
	 * Returns the dynamic field value error mode.
	 * @return current field value error mode.
	 */
	public int getDynamicFieldValueErrorMode() {
		return getOption(dataKeys[KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE], DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_LEAVE_OLD_VALUE);
	}
	
	/**
	 * Sets the dynamic field value error mode.
	 * @param mode - dynamic field value error mode, one of DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_XXX.
	 */
	public void setDynamicFieldValueErrorMode(int mode) {
		setOption(dataKeys[KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE], mode);
	}
	
	/**
	 * Returns the formula to calculate the dynamic field value
	 * @return formula for the dynamic field value
	 */
	public String getDynamicFieldValueFormula() {
		// Defaults to "" rather than null, unlike the initial value and the fallback value.
		return getOption(dataKeys[KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE], "");
	}
	
	/** 
	 * Set formula to calculate the dynamic field value.
	 * @param text - formula for the dynamic field value
	 */
	public void setDynamicFieldValueFormula(String text) {
		setOption(dataKeys[KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE], text);
	}
	
	/**
	 * Returns the list of fields associated with this field.
	 * @return list of fields
	 */
	public CatalogFieldList getFieldList() {
		CatalogFieldList fieldList = (CatalogFieldList)getBaseManager(dataKeys[KEY_FIELD_LIST]);
		if (fieldList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[KEY_FIELD_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}

			// The nested list takes its field list mode from the list that holds this field.
			fieldList = new CatalogFieldList(core, saver, buildPath(registry[KEY_FIELD_LIST].key), preferences, changeManager, parentCatalogFieldList.getFieldListMode(), false);
			register(dataKeys[KEY_FIELD_LIST], fieldList);
		}
		return fieldList;
	}
	
	/**
	 * Returns the table name.
	 * @return the table name.
	 */
	public String getTableName() {
		return getOption(dataKeys[KEY_TABLE_NAME], (String)null);
	}

	/**
	 * Returns the list of validator configurations for this field.
	 * @return Validator Configurations
	 */
	public CatalogFieldValidatorConfigurationList getCatalogFieldValidatorConfigurationList() {
		CatalogFieldValidatorConfigurationList catalogFieldValidatorConfigurationList = (CatalogFieldValidatorConfigurationList)getBaseManager(dataKeys[KEY_VALIDATOR_CONFIGURATION_LIST]);

		if (catalogFieldValidatorConfigurationList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(dataKeys[KEY_VALIDATOR_CONFIGURATION_LIST]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			catalogFieldValidatorConfigurationList = new CatalogFieldValidatorConfigurationList(core, saver, buildPath(registry[KEY_VALIDATOR_CONFIGURATION_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_VALIDATOR_CONFIGURATION_LIST], catalogFieldValidatorConfigurationList);
		}
		return catalogFieldValidatorConfigurationList;
	}
	
	/**
	 * Returns if this field is a multiple languages field and what kind 
	 * (base field or field per language).
	 * @return multiple languages type of this field
	 */
	public MultipleLanguagesFieldType getMultipleLanguagesFieldType() {
		// With nothing stored, the field counts as NO_MULTIPLE_LANGUAGE.
		return MultipleLanguagesFieldType.find(getOption(dataKeys[KEY_MULTIPLE_LANGUAGES_FIELD_TYPE], MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE.getID()));
	}
	
	/**
	 * Appends the display name (language and country) of the field language
	 * in brackets to the field name in every other language.
	 */
	private static void patchMultipleLanguagesFieldNames(CatalogField toPatch, int fieldLanguageID) {
		LanguageManager languageManager = LanguageManager.getInstance(); 
		LanguageManager.LanguageDescriptor languageDescriptor = languageManager.getLanguageDescriptor(fieldLanguageID);
        List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
        for(LanguageManager.LanguageDescriptor language : languages) {
        	int id = language.getLanguageID();
        	if (id != fieldLanguageID) {
				Locale currentLocale = LanguageManager.createLocale(language.getLocaleString());
				StringBuilder displayName = new StringBuilder(languageDescriptor.getDisplayLanguage(currentLocale));
				String displayCountry = languageDescriptor.getDisplayCountry(currentLocale);
				if (!Str.isEmpty(displayCountry)) {
					displayName.append(" - ");
					displayName.append(displayCountry);
				}
				
				// For example, with field language German and a country-less descriptor, the
				// English name "Title" becomes "Title (German)". The field's own language keeps
				// its plain name.
				toPatch.setName(id, toPatch.getName(id) + " (" + displayName + ')');
        	}
		}		
	}

	/**
	 * Cuts each language's name at the last " (" when the name ends with ")", except in
	 * fieldLanguageID, the language the patch left alone. For example, "Title (German)" becomes
	 * "Title".
	 */
	private static void unpatchMultipleLanguagesFieldNames(CatalogField toPatch, int fieldLanguageID) {
		LanguageManager languageManager = LanguageManager.getInstance(); 
        List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
        for(LanguageManager.LanguageDescriptor language : languages) {
        	int id = language.getLanguageID();
        	if (id == fieldLanguageID)
        		continue;
        	String patchedName = toPatch.getName(id);
			int indexSuffix = patchedName.lastIndexOf(" (");
			if (patchedName.endsWith(")") && indexSuffix > -1) {
	            toPatch.setName(id, patchedName.substring(0, indexSuffix).toString());
	        }
		}
	}

	/**
	 * Sets the field up as base field of a multiple languages field. If 0 is 
	 * passed as language ID, the multiple languages type is removed.
	 * Note: disabling the multiple languages field base type on the base field 
	 * will remove all its child fields.
	 */
	public void setMultipleLanguagesBaseField(int baseFieldLanguage) {
		// Can only modify "plain" text fields.
		int fieldType = getFieldType();
		int valueInterpretation = getValueInterpretation();
		MultipleLanguagesFieldType multipleLanguagesFieldType = getMultipleLanguagesFieldType();
		// Only field type 0 with value interpretation 0 can become or stop being a base field.
		// Child fields are excluded. Any other field makes this method do nothing.
		if (fieldType == 0 && valueInterpretation == 0 && multipleLanguagesFieldType != MultipleLanguagesFieldType.CHILD_FIELD) {
			if (baseFieldLanguage != 0) {
				setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_FIELD_TYPE], MultipleLanguagesFieldType.BASE_FIELD.getID());
				setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE], baseFieldLanguage); // this is in fact the field language
				
				// The base field is enabled for sorting in the language of the base field only.
				LanguageManager languageManager = LanguageManager.getInstance();
				List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
				// Read before the loop because the loop replaces the whole sortable languages
				// array. The type was set to BASE_FIELD above, so each setIndexedLanguage call
				// takes the multiple languages branch. Only the iteration for baseFieldLanguage
				// writes anything, leaving either just that language or no language indexed.
				// Children are updated in the same way.
				boolean wasEnabledForLanguageSorting = isIndexedLanguage(baseFieldLanguage);
				for (LanguageManager.LanguageDescriptor language : languages) {
					int languageID = language.getLanguageID();
					// Only the base language can end up enabled, and only if it already was.
					setIndexedLanguage(languageID, (languageID == baseFieldLanguage && wasEnabledForLanguageSorting));
				}
				// The names are patched after the type and content language are set.
				patchMultipleLanguagesFieldNames(this, baseFieldLanguage);
			} else {
				// Order matters here. Names are unpatched first. Children are collected while the
				// type is still BASE_FIELD, because getMultipleLanguagesChildren returns an empty
				// map for any other type. Only after that is the type reset.
				if (multipleLanguagesFieldType == MultipleLanguagesFieldType.BASE_FIELD) {
					unpatchMultipleLanguagesFieldNames(this, getMultipleLanguagesFieldLanguage());
				}
				Map<Integer, GUID> children = getMultipleLanguagesChildren();
				for(GUID guid : children.values()) {
					parentCatalogFieldList.remove(parentCatalogFieldList.getCatalogField(guid.toString()));
				}
				setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_FIELD_TYPE], MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE.getID());
				// Resets the content language to 0, the same value
				// getMultipleLanguagesFieldLanguage returns when nothing is stored.
				setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE], baseFieldLanguage);
			}
		}
	}
	
	/**
	 * Returns the language id of the language for which this field contains data
	 */
	public int getMultipleLanguagesFieldLanguage() {
		return getOption(dataKeys[KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE], 0);
	}
	
	/**
	 * Only for a base text field, and only when no existing child already uses the new language.
	 * The names are unpatched and patched again so every suffix shows the new language.
	 */
	public void setMultipleLanguagesBaseFieldLanguage(int language) {
		// Can only modify text fields.
		if(getFieldType() == 0 &&
				getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD &&
				!getMultipleLanguagesChildren().containsKey(language)) {
			
			// Unpatch must come first, or the old suffix would stay and a second suffix would be
			// appended.
			unpatchMultipleLanguagesFieldNames(this, getMultipleLanguagesFieldLanguage());
			setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE], language);
			patchMultipleLanguagesFieldNames(this, language);
		}	
	}
	
	
	/**
	 * Internally used by #addMultipleLanguagesLanguage() to prepare the new catalog field for usage.
	 * This is called on the new catalog field.
	 */
	void setMultipleLanguagesChildField(GUID baseFieldGUID, int language) {
		// Can only modify text fields.
		int fieldType = getFieldType();
		// Non-text fields are left unchanged, so they never become CHILD_FIELD.
		if (fieldType == 0) {
			setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_FIELD_TYPE], MultipleLanguagesFieldType.CHILD_FIELD.getID());
			setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE], language);
			setOption(dataKeys[KEY_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD], baseFieldGUID);
		}
	}
	
	
	/**
	 * If this field has the field type MultipleLanguagesFieldType.CHILD_FIELD, 
	 * this method returns the GUID of the base field. If not, the return value is null.
	 */
	public GUID getMultipleLanguagesBaseFieldGUID() {
		// Returns null for any field that is not CHILD_FIELD, even if a parent GUID is stored.
		if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD)
			return getOption(dataKeys[KEY_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD], (GUID)null);
		else
			return null;
	}
	
	/**
	 * Add a language to this multiple languages field.
	 * @param languageID code (int id) of the language to add. A content language of a multiple languages field
	 * can not contain the same language as the field itself.
	 * <br><br>Returned field can be null.
	 */
	public CatalogField addMultipleLanguagesLanguage(int languageID) {
		int multipleLanguagesFieldLanguage = getMultipleLanguagesFieldLanguage();
		MultipleLanguagesFieldType multipleLanguagesFieldType = getMultipleLanguagesFieldType();
		if (multipleLanguagesFieldType == MultipleLanguagesFieldType.BASE_FIELD){
			
			Map<Integer, GUID> existingChildren = getMultipleLanguagesChildren();
			// Returns null when this is not a base field, when a child for the language already
			// exists, or when the language is the base field's own content language.
			if (!existingChildren.containsKey(languageID) && multipleLanguagesFieldLanguage != languageID) {
				
				GUID baseFieldUID = getGUID();

				// create a child field...
				CatalogField childLanguageField = parentCatalogFieldList.createCatalogField(baseFieldUID.createLanguageFieldGUID(languageID), getFieldType(), getValueInterpretation());
				// ...and prepare it to be linked to its parent base field
				childLanguageField.setMultipleLanguagesChildField(baseFieldUID, languageID);
				
				// Flags, index kind and optional flags are copied as-is. The child is not a base
				// field, so setIndexKind does not propagate any further.
				childLanguageField.setFieldFlags(getFieldFlags());
				childLanguageField.setIndexKind(getIndexKind());
				childLanguageField.setOptionalFieldFlags(getOptionalFieldFlags());
				String initialValue = getInitialValue();
				// Empty initial values, formulas and fallback values are not copied, so the child
				// keeps its own defaults.
				if (!Str.isEmpty(initialValue)) {
					childLanguageField.setInitialValue(initialValue);
				}
				childLanguageField.setDynamicFieldValueErrorMode(getDynamicFieldValueErrorMode());
				String formula = getDynamicFieldValueFormula();
				if (!Str.isEmpty(formula)) {
					childLanguageField.setDynamicFieldValueFormula(formula);
				}
				String fallbackValue = getFallbackValue();
				if (!Str.isEmpty(fallbackValue)) {
					childLanguageField.setFallbackValue(fallbackValue);
				}
				
				// Set up field environment for the child language fields matching the parent language field. Use the parents language.
				childLanguageField.setIndexedLanguage(languageID, isIndexedLanguage(multipleLanguagesFieldLanguage));
				
				// ...and add the "translated" display names to the field
				LanguageManager languageManager = LanguageManager.getInstance(); 
		        List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
		        for(LanguageManager.LanguageDescriptor language : languages) {
		        	// The base's names are copied with the base's own language suffix still
		        	// attached. The unpatch call below strips that suffix, and the patch call adds
		        	// the suffix for the child's language.
		        	childLanguageField.setName(language.getLanguageID(), getName(language.getLanguageID()));
		        }
				unpatchMultipleLanguagesFieldNames(childLanguageField, multipleLanguagesFieldLanguage);
		        patchMultipleLanguagesFieldNames(childLanguageField, languageID);
		        
		        return childLanguageField;
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the names of every child from the base's current names, then repatches the base
	 * itself with its own content language.
	 */
	public void updateMultipleLanguagesChildrenFieldNames() {
		if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD){
			
			List<CatalogField> catalogFieldList = parentCatalogFieldList.getCatalogFields();
			
			GUID guid = getGUID();
			// ...and add the "translated" display names to the field
			LanguageManager languageManager = LanguageManager.getInstance(); 
	        List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();

			// of course only for child fields to this catalog field
			for (CatalogField childLanguageField : catalogFieldList) {
				// A child matches only when it is CHILD_FIELD and its stored base GUID equals this
				// field's GUID.
				if (childLanguageField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD &&
						guid.equals(childLanguageField.getMultipleLanguagesBaseFieldGUID())) {
					
					for(LanguageManager.LanguageDescriptor language : languages) {
			        	childLanguageField.setName(language.getLanguageID(), getName(language.getLanguageID()));
			        }
					unpatchMultipleLanguagesFieldNames(childLanguageField, getMultipleLanguagesFieldLanguage());
			        patchMultipleLanguagesFieldNames(childLanguageField, 
			        		childLanguageField.getMultipleLanguagesFieldLanguage());
				}
			}
			unpatchMultipleLanguagesFieldNames(this, getMultipleLanguagesFieldLanguage());
	        patchMultipleLanguagesFieldNames(this, getMultipleLanguagesFieldLanguage());
		}
	}
	
	/**
	 * Removes a language from a multiple languages field.
	 * @param languageID code (int id) of the language to remove.
	 */
	public void removeMultipleLanguagesLanguage(int languageID) {
		if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD){
			
			// The child is found through the same derived GUID used when it was created. If no
			// such field exists, nothing happens.
			CatalogField childrenField = parentCatalogFieldList.getCatalogField(getGUID().createLanguageFieldGUID(languageID).toString());
			if(childrenField != null) {
				parentCatalogFieldList.remove(childrenField);
			}
		}
	}
	
	/**
	 * Provide all children languages of a given multiple languages field.
	 * Returns a map of languageID to GUID of the child language field.
	 */
	public Map<Integer, GUID> getMultipleLanguagesChildren(){
		// Empty unless this is a base field. The whole parent list is scanned on each call.
		// Results are keyed by content language, so two children with the same language leave only
		// the last one found.
		Map<Integer, GUID> result = new HashMap<Integer, GUID>();
		if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD){
			
			List<CatalogField> catalogFieldList = parentCatalogFieldList.getCatalogFields();

			GUID guid = getGUID();
			
			// of course only provide the child field languages of this catalog field
			for (CatalogField catalogField : catalogFieldList) {
				if (catalogField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD &&
					guid.equals(catalogField.getMultipleLanguagesBaseFieldGUID())) {
					result.put(catalogField.getMultipleLanguagesFieldLanguage(), catalogField.getGUID());
				}
			}
		}
		return result;
	}
	//-------------------------------------------------------------------------
	//	Static methods
	//-------------------------------------------------------------------------
	/**
	 * Returns the GUID of a field in a catalog without constructing the
	 * catalog field.
	 * @param coreData - core of catalog field to get the GUID from
	 * @return GUID of the field
	 */
	static GUID getGUID(JPack coreData) {
		// Reads the GUID without building a CatalogField. Returns null when the key is missing or
		// unreadable.
		try {
			if (coreData.hasItem(dataKeys[KEY_GUID]))
				return coreData.getGUID(dataKeys[KEY_GUID]);
			else
				return null;
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}
	
	//-------------------------------------------------------------------------
	//	"Part of signature" methods
	//-------------------------------------------------------------------------

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Returns null for record keys that are not registered as child classes.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}
	
	protected static boolean hasChildClasses() {
		return true;
	}

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String uid) {
		return new String[] { uid };
	}

}
