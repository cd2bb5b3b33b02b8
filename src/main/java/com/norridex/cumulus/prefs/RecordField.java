/*
 * Stores one record field's display settings (type, name, spacing, frame, text lines, enum view,
 * image size, alignment, fonts) as keyed items in a JPack record, reading each through getOption
 * with a per-setting fallback when absent. Registry key strings are turned into int keys once at
 * class load, and the same index constants select both the registry entry and its int key. The
 * three font settings are child FontDetail managers, built lazily from their stored sub-pack and
 * registered so later calls reuse them. Static helpers read the GUID straight from a raw pack so a
 * list can build primary-key paths before any manager exists.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Record field in the preferences file.
 *
 * @hidden
 */
public class RecordField extends BaseManager {
	public final static int ENUM_VIEW_MODE_OPTION_DROPDOWN_MENU = 0;
	public final static int ENUM_VIEW_MODE_OPTION_RADIO_BUTTONS = 1;
	
	public final static int IMAGE_SIZE_OPTION_SMALL = 0;
	public final static int IMAGE_SIZE_OPTION_MEDIUM = 1;
	public final static int IMAGE_SIZE_OPTION_LARGE = 2;
	
	private final static int GUID = 0;
	private final static int TYPE = 1;
	private final static int TYPE_VALUE_INTERPRETATION = 2;
	private final static int NAME = 3;
	private final static int SPACING = 4;
	private final static int SHOW_FRAME = 5;
	private final static int TEXT_NUMBER_OF_LINES = 6;
	private final static int ENUM_VIEW_MODE = 7;
	private final static int IMAGE_SIZE = 8;
	private final static int ALIGNMENT = 9;
	private final static int FONT_WIN = 10;
	private final static int FONT_MAC = 11;
	private final static int FONT_UNIX = 12;
	private final static int SEPARATOR_MARKER = 13;
	private final static int MULTI_LANGUAGE_FIELD_NAME = 14;
	
	/**
	 * The order here must match the index constants above, since registry[TYPE] and dataKeys[TYPE]
	 * are looked up with the same number; the last argument marks entries that are child managers
	 * rather than plain values.
	 */
	protected final static RegistryEntry[] registry = {
		new RegistryEntry("GUID", String.class, "GUID", false),
		new RegistryEntry("FTyp", int.class, "Type", false),
		new RegistryEntry("VInt", int.class, "Type Value Interpretation", false),
		new RegistryEntry("FNam", String.class, "Name", false),
		new RegistryEntry("IMSP", int.class, "Spacing", false),
		new RegistryEntry("SHFR", int.class, "Show Frame", false),
		new RegistryEntry("TNOL", int.class, "Number of Text Lines", false),
		new RegistryEntry("EVwM", int.class, "Preferred Single Value String Enum View Mode", false),
		new RegistryEntry("IMGS", int.class, "Image Size", false),
		new RegistryEntry("ALGN", int.class, "Alignment", false),
		new RegistryEntry("WINF", FontDetail.class, "Field Value: Font Windows", true),
		new RegistryEntry("MACF", FontDetail.class, "Field Value: Font Mac", true),
		new RegistryEntry("UNXF", FontDetail.class, "Field Value: Font Unix", true),
		new RegistryEntry("ISep", int.class, "Is Separator Element", false),
		new RegistryEntry("FiNa", String.class, "Multi Language Field Names", false)};
	
	/**
	 * Filled in the static block with one built int key per registry entry, at the same index.
	 */
	protected final static int[] dataKeys = new int[registry.length];
	/**
	 * Holds only entries flagged as child classes, which here are the three font entries;
	 * getChildClass resolves path segments through it.
	 */
	protected final static Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static {
		for (int i = 0, dataSize = registry.length; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
		
		// The primary key is the GUID entry alone; keys has no initializer at its declaration
		// further down, so this assignment is not overwritten.
		keys = new String[1];
		RecordField.keys[0] = registry[GUID].key;
	}
	
	protected RecordField(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Returns the field type, or -1 if none is set.
	 */
	
	public int getType() {
		// Falls back to -1, so callers can tell an unset type from type 0.
		return getOption(dataKeys[TYPE], -1);
	}
	
	void setType(int value) {
		setOption(dataKeys[TYPE], value);
	}
	
	public boolean isSeparator() {
		// An absent marker reads as false, so ordinary fields need no stored item.
		return getOption(dataKeys[SEPARATOR_MARKER], false) ? true : false;
	}
	
	void setIsSeparator(boolean isSeparator) {
		setOption(dataKeys[SEPARATOR_MARKER], isSeparator);
	}
	
	/**
	 * Lowercased so it matches the UIDs readUID produces for the list's name cache; an unset GUID
	 * stays null.
	 */
	public String getUID() {
		String option = getOption(dataKeys[GUID], (String) null);
		if (option != null) {
			return option.toLowerCase();
		}
		return option;
	}
	
	void setUID(String uid) {
		setOption(dataKeys[GUID], uid);
	}
	
	public int getValueInterpretation() {
		return getOption(dataKeys[TYPE_VALUE_INTERPRETATION], 0);
	}
	
	void setValueInterpretation(int value) {
		setOption(dataKeys[TYPE_VALUE_INTERPRETATION], value);
	}
	
	public String getFieldName() {
		return getOption(dataKeys[NAME], (String) null);
	}
	
	void setFieldName(String value) {
		setOption(dataKeys[NAME], value);
	}
	
	/**
	 * Looks up a per-language name in the sub-pack; if there is no entry or the read throws, it
	 * falls back to the plain field name.
	 */
	public String getFieldName(int languageID) {
		JPack pack = getOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], JPack.newRecordPack());
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			}
			catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {
			}
		}
		return getFieldName();
	}
	
	/**
	 * A null or empty name deletes the language entry instead of storing it; the whole sub-pack is
	 * then written back, which creates it on first use.
	 */
	public void setFieldName(int languageID, String name) {
		JPack pack = getOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], JPack.newRecordPack());
		if (!Str.isEmpty(name)) {
			pack.putString(languageID, name);
		}
		else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], pack);
	}
	
	public int getSpacing() {
		return getOption(dataKeys[SPACING], 0);
	}
	
	public void setSpacing(int value) {
		setOption(dataKeys[SPACING], value);
	}
	
	public int getAlignment() {
		return getOption(dataKeys[ALIGNMENT], 0);
	}
	
	public void setAlignment(int value) {
		setOption(dataKeys[ALIGNMENT], value);
	}
	
	public boolean getShowFrame() {
		// Unlike the other settings, the frame defaults to shown when nothing is stored.
		return getOption(dataKeys[SHOW_FRAME], true);
	}
	
	public void setShowFrame(boolean value) {
		setOption(dataKeys[SHOW_FRAME], value);
	}
	
	public int getTextNumberOfLines() {
		int fallback = 1;
		// field type 7 defaults to five lines
		if (getType() == 7) {
			fallback = 5;
		}
		return getOption(dataKeys[TEXT_NUMBER_OF_LINES], fallback);
	}
	
	public void setTextNumberOfLine(int value) {
		setOption(dataKeys[TEXT_NUMBER_OF_LINES], value);
	}
	
	public int getPreferredSingleValueEnumView() {
		return getOption(dataKeys[ENUM_VIEW_MODE], 0);
	}
	
	public void setPreferredSingleValueEnumView(int view) {
		setOption(dataKeys[ENUM_VIEW_MODE], view);
	}
	
	public int getImageSize() {
		return getOption(dataKeys[IMAGE_SIZE], 0);
	}
	
	public void setImageSize(int value) {
		setOption(dataKeys[IMAGE_SIZE], value);
	}

	public FontDetail getFontMac() {
		return getFontDetail(dataKeys[FONT_MAC], registry[FONT_MAC].key);
	}
	
	public FontDetail getFontWin() {
		return getFontDetail(dataKeys[FONT_WIN], registry[FONT_WIN].key);
	}
	
	/**
	 * Chooses the platform's font entry, testing Mac first, then Windows, and using the Unix entry
	 * for anything else; both the int key and the key string are passed so the child path matches
	 * the stored key.
	 */
	public FontDetail getFont() {
		int key;
		String keyString;
		
		if (OSTools.isMac()) {
			key = dataKeys[FONT_MAC];
			keyString = registry[FONT_MAC].key;
		}
		else if (OSTools.isWin()) {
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
	 * Returns the manager found by getBaseManager for this key if there is one; otherwise wraps
	 * the stored sub-pack, or a new empty record pack when none exists or the read throws, and
	 * registers it under the same key checked above.
	 */
	private FontDetail getFontDetail(int key, String pathKeyString) {
		FontDetail fd = (FontDetail) getBaseManager(key);
		if (fd == null) {
			JPack core = null;
			try {
				if (coreData.hasItem(key)) {
					core = coreData.getPackage(key);
				}
			}
			catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {
			}
			if (core == null)
				core = JPack.newRecordPack();
			fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences, changeManager);
			register(key, fd);
		}
		return fd;
	}
	
	/**
	 * Returns null for any record key not in pathEntryToClass, meaning every segment except the
	 * font entries.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}
	
	protected static boolean hasChildClasses() {
		return true;
	}
	
	/**
	 * Returns the stored GUID unchanged, with no case change, or null when the item is missing or
	 * the read throws.
	 */
	static String readGUID(JPack core) {
		try {
			if (!core.hasItem(dataKeys[GUID])) {
				return null;
			}
			return core.getString(dataKeys[GUID]);
		}
		catch (com.norridex.cumulus.utils.JPack.NoSuchElementException ignore) {
		}
		
		return null;
	}
	
	/**
	 * Like readGUID but lowercases a non-empty value: "AB12" becomes "ab12", while an empty string
	 * is returned as it is.
	 */
	static String readUID(JPack coreData) {
		try {
			if (! coreData.hasItem(dataKeys[GUID]))
				return null;
			String guidStr = coreData.getString(dataKeys[GUID]);
			
			if ((guidStr == null) || (guidStr.length() == 0))
				return guidStr;
			else
				return guidStr.toLowerCase();
		} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {}
		
		return null;
	}
	
	private static String[] keys;

	protected static String[] getPKKeys() {
		return keys;
	}
	
	/**
	 * One value per entry of getPKKeys, here the GUID only.
	 */
	protected static String[] getPKValues(String uid) {
		return new String[] { uid };
	}
	
	protected static String[] getPKValues(JPack core) {
		return new String[] { readGUID(core) };
	}
	
} // RecordField
