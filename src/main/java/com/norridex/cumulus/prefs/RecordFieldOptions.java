/*
 * Keeps the display options for record fields in a JPack core, where each option is stored under a
 * four-character code. The static registry table lists each code with its storage type and display
 * name, and the static block turns each code into an int key with JPack.buildKey. Scalar options
 * are read and written through BaseManager's getOption/setOption, and each getter supplies its own
 * fallback. The field list and the font entries are child managers. Each one is built lazily from
 * its stored sub-pack, or from an empty pack, and then registered so later calls return the same
 * instance. The font getters choose the Mac, Windows or Unix entry by checking OSTools.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 Display options for record fields.
 */
public class RecordFieldOptions extends BaseManager {
	/*
	 Fallback value used for the background color and the background color of
	 alternate rows.
	 */
	private static final int BGCOLOR_FALLBACK_VALUE = (new Color(0xEE, 0xEE, 0xEE)).getRGB();

	/* LabelColorBackgroundMode values */
	public static final int LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD = 0;
	/**
	 * getLabelColorBackgroundMode falls back to 0 when nothing is stored, so an unset mode reads
	 * as LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD.
	 */
	public static final int LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE = 1;

	/* FieldNameAlignment values */
	public static final int FIELD_NAME_ALIGNMENT_LEFT = 0;
	/**
	 * getFieldNameAlignment falls back to 0, so an unset alignment reads as
	 * FIELD_NAME_ALIGNMENT_LEFT.
	 */
	public static final int FIELD_NAME_ALIGNMENT_RIGHT = 1;

	/* Data indices. */
	private static final int FIELD_LIST = 0;
	/**
	 * Each index is the position of its entry in registry and dataKeys; for example, BG_COLOR = 1
	 * selects "BKCL". A new option needs both a constant here and a registry entry at exactly that
	 * position.
	 */
	private static final int BG_COLOR = 1;
	private static final int USE_LABEL_COLOR_AS_BACKGROUND = 2;
	private static final int LABEL_COLOR_BACKGROUND_MODE = 3;
	private static final int LABEL_COLOR_BACKGROUND_FIELD_UID = 4;
	private static final int SPACING = 5;
	private static final int SHOW_FRAME = 6;
	private static final int SHOW_FIELD_NAMES = 7;
	private static final int SHOW_FIELD_VALUES = 8;
	private static final int FONT_WIN = 9;
	private static final int FONT_MAC = 10;
	private static final int FONT_UNIX = 11;
	private static final int USE_ALTERNATE_BG_COLOR = 12;
	private static final int ALTERNATE_BG_COLOR = 13;
	private static final int USE_FIELD_FONTS_FOR_FIELD_NAMES = 14;
	private static final int USE_FIELD_VALUES_OVERLAY = 15;
	private static final int SHOW_THUMBNAIL_IN_REPORT_VIEW = 16;
	private static final int FIELD_NAME_ALIGNMENT = 17;
	private static final int FONT2_WIN = 18;
	private static final int FONT2_MAC = 19;
	private static final int FONT2_UNIX = 20;
	private static final int FONT3_WIN = 21;
	private static final int FONT3_MAC = 22;
	private static final int FONT3_UNIX = 23;

	/* Registry of set-level options and fields. */
	protected static final RegistryEntry registry [] = {
		// Option/field name					Storage & System type			Display name						Child class
		new RegistryEntry("FUID",				RecordFieldList.class,			"Field List",						true),
		new RegistryEntry("BKCL",					int.class,					"Background Color",					false),
		new RegistryEntry("UsLC",					int.class,					"Use Label Color as Background",	false),
		new RegistryEntry("LCMd",					int.class,					"Label Color Background Mode",		false),
		new RegistryEntry("LCFU",					String.class,				"Label Color Background Field UID",	false),
		new RegistryEntry("IMSP",					int.class,					"Spacing",							false),
		new RegistryEntry("SHFR",					int.class,					"Show Frame",						false),
		new RegistryEntry("SHFN",					int.class,					"Show Field Names",					false),
		new RegistryEntry("SHFV",					int.class,					"Show Field Values",				false),
		new RegistryEntry("WINF",					FontDetail.class,			"Field Names: Font Windows",		true),
		new RegistryEntry("MACF",					FontDetail.class,			"Field Names: Font Mac",			true),
		new RegistryEntry("UNXF",					FontDetail.class,			"Field Names: Font Unix",			true),
		new RegistryEntry("UABC",					int.class,					"Use Alternate Rows Background Color", false),
		new RegistryEntry("AlBC",					int.class,					"Alternate Rows Background Color",	false),
		new RegistryEntry("UFFF",					int.class,					"Use Field Fonts For Field Names",	false),
		new RegistryEntry("UFVO",					int.class,					"Use Overlay For Field Values",		false),
		new RegistryEntry("ShTR",					int.class,					"Show Thumbnail in Report View",	false),
		new RegistryEntry("FNAl",					int.class,					"Field Name Alignment",				false),
		new RegistryEntry("WIN2",					FontDetail.class,			"Field Names: Font 2 Windows",		true),
		new RegistryEntry("MAC2",					FontDetail.class,			"Field Names: Font 2 Mac",			true),
		new RegistryEntry("UNX2",					FontDetail.class,			"Field Names: Font 2 Unix",			true),
		new RegistryEntry("WIN3",					FontDetail.class,			"Field Names: Font 3 Windows",		true),
		new RegistryEntry("MAC3",					FontDetail.class,			"Field Names: Font 3 Mac",			true),
		new RegistryEntry("UNX3",					FontDetail.class,			"Field Names: Font 3 Unix",			true),
	};

	/**
	 * Parallel to registry and filled by the static block: dataKeys[i] is the packed int form of
	 * registry[i].key, which every getter and setter passes to the base class.
	 */
	protected static final int dataKeys [] = new int [registry.length];
	/**
	 * Holds only the entries flagged as child classes: the field list and the nine font entries.
	 * getChildClass looks codes up here.
	 */
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String,Class>();

	static {
		// Static initializers run in textual order, so registry must stay declared above dataKeys
		// and this block, or registry.length would not be available yet.
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; ++i) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/**
	 * Passes the shared saver, preferences and change manager to the base class; the lazy getters
	 * below hand the same objects on to every child manager they create.
	 */
	protected RecordFieldOptions(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The fallback comes from Color.getRGB, which includes full alpha, so an unset background
	 * reads as 0xFFEEEEEE.
	 */
	public int getBackgroundColor() { return getOption(dataKeys[BG_COLOR], BGCOLOR_FALLBACK_VALUE); }
	public void setBackgroundColor(int color) { setOption(dataKeys[BG_COLOR], color); }

	public boolean getUseSecondColorForAlternateRows() { return getOption(dataKeys[USE_ALTERNATE_BG_COLOR], false); }
	public void setUseSecondColorForAlternateRows(boolean value) { setOption(dataKeys[USE_ALTERNATE_BG_COLOR], value); }

	public int getBackgroundColorForAlternateRows() { return getOption(dataKeys[ALTERNATE_BG_COLOR], BGCOLOR_FALLBACK_VALUE); }
	public void setBackgroundColorForAlternateRows(int color) { setOption(dataKeys[ALTERNATE_BG_COLOR], color); }

	/**
	 * Show thumbnail and show frame fall back to true; every other boolean option here falls back
	 * to false.
	 */
	public boolean getShowReportThumbnail() { return getOption(dataKeys[SHOW_THUMBNAIL_IN_REPORT_VIEW], true); }
	public void setShowReportThumbnail(boolean value) { setOption(dataKeys[SHOW_THUMBNAIL_IN_REPORT_VIEW], value); }

	public boolean getUseLabelColorAsBackground() { return getOption(dataKeys[USE_LABEL_COLOR_AS_BACKGROUND], false); }
	public void setUseLabelColorAsBackground(boolean value) { setOption(dataKeys[USE_LABEL_COLOR_AS_BACKGROUND], value); }

	public int getLabelColorBackgroundMode() { return getOption(dataKeys[LABEL_COLOR_BACKGROUND_MODE], 0); }
	public void setLabelColorBackgroundMode(int mode) { setOption(dataKeys[LABEL_COLOR_BACKGROUND_MODE], mode); }

	/**
	 * Returns null when no field UID has been stored.
	 */
	public String getLabelColorBackgroundField() { return getOption(dataKeys[LABEL_COLOR_BACKGROUND_FIELD_UID], (String) null); }
	public void setLabelColorBackgroundField(String guid) { setOption(dataKeys[LABEL_COLOR_BACKGROUND_FIELD_UID], guid); }

	public int getSpacing() { return getOption(dataKeys[SPACING], 0); }
	public void setSpacing(int value) { setOption(dataKeys[SPACING], value); }

	public boolean getShowFrame() { return getOption(dataKeys[SHOW_FRAME], true); }
	public void setShowFrame(boolean value) { setOption(dataKeys[SHOW_FRAME], value); }

	public boolean getShowFieldNames() { return getOption(dataKeys[SHOW_FIELD_NAMES], false); }
	public void setShowFieldNames(boolean value) { setOption(dataKeys[SHOW_FIELD_NAMES], value); }

	public int getFieldNameAlignment() { return getOption(dataKeys[FIELD_NAME_ALIGNMENT], 0); }
	public void setFieldNameAlignment(int value) { setOption(dataKeys[FIELD_NAME_ALIGNMENT], value); }

	public boolean getUseFieldFontsForFieldNames() { return getOption(dataKeys[USE_FIELD_FONTS_FOR_FIELD_NAMES], false); }
	public void setUseFieldFontsForFieldNames(boolean value) { setOption(dataKeys[USE_FIELD_FONTS_FOR_FIELD_NAMES], value); }

	public boolean getShowFieldValues() { return getOption(dataKeys[SHOW_FIELD_VALUES], false); }
	public void setShowFieldValues(boolean value) { setOption(dataKeys[SHOW_FIELD_VALUES], value); }

	public boolean getUseFieldValuesOverlay() { return getOption(dataKeys[USE_FIELD_VALUES_OVERLAY], false); }
	/**
	 * Writes the same USE_FIELD_VALUES_OVERLAY key that getUseFieldValuesOverlay reads.
	 */
	public void setUseFieldNamesOverlay(boolean value) { setOption(dataKeys[USE_FIELD_VALUES_OVERLAY], value); }

	public RecordFieldList getRecordFieldList() {
		// A registered child is reused, so edits made through an earlier returned list stay on the
		// same object.
		RecordFieldList recordFieldList = (RecordFieldList) getBaseManager(dataKeys[FIELD_LIST]);
		if (recordFieldList == null) {
			JPack recordFieldListCore;
			// When no "FUID" entry is stored, the exception is caught and an empty list pack is
			// used instead, so callers always get a list.
			try { recordFieldListCore = coreData.getPackage(dataKeys[FIELD_LIST]); }
			catch (JPack.NoSuchElementException e) { recordFieldListCore = JPack.newListPack(); }
			// The child's path is built from the "FUID" code, which places its data under this
			// manager's path.
			recordFieldList = new RecordFieldList(recordFieldListCore, saver, buildPath(registry[FIELD_LIST].key), preferences, changeManager);
			// Registering the child makes the next call return this instance from getBaseManager
			// instead of building a new one.
			register(dataKeys[FIELD_LIST], recordFieldList);
		}
		return recordFieldList;
	}

	/**
	 Get the Mac OS font.
	*/
	public FontDetail getFontMac () { return getFontDetail(dataKeys[FONT_MAC], registry[FONT_MAC ].key); }
	/**
	 Get the Windows font.
	*/
	public FontDetail getFontWin () { return getFontDetail(dataKeys[FONT_WIN], registry[FONT_WIN ].key); }
	/**
	 Get the second Mac OS font.
	*/
	public FontDetail getFontMac2 () { return getFontDetail(dataKeys[FONT2_MAC], registry[FONT2_MAC ].key); }
	/**
	 Get the second Windows font.
	*/
	public FontDetail getFontWin2 () { return getFontDetail(dataKeys[FONT2_WIN], registry[FONT2_WIN ].key); }
	/**
	 Get the third Mac OS font.
	*/
	public FontDetail getFontMac3 () { return getFontDetail(dataKeys[FONT3_MAC], registry[FONT3_MAC ].key); }
	/**
	 Get the third Windows font.
	*/
	public FontDetail getFontWin3 () { return getFontDetail(dataKeys[FONT3_WIN], registry[FONT3_WIN].key); }

	/**
	 Get the correct font for the current OS.
	*/
	public FontDetail getFont() {
		int key;
		String keyString;

		// Mac is tested first, then Windows; any other system falls through to the Unix entry.
		if (OSTools.isMac()) {
			key = dataKeys[FONT_MAC];
			keyString = registry[FONT_MAC].key;
		} else if (OSTools.isWin()) {
			key = dataKeys[FONT_WIN];
			keyString = registry[FONT_WIN].key;
		} else {
			key = dataKeys[FONT_UNIX];
			keyString = registry[FONT_UNIX].key;
		}
		return getFontDetail(key, keyString);
	}

	/**
	 Get the correct second font for the current OS.
	*/
	public FontDetail getFont2() {
		int key;
		String keyString;

		// Same Mac, then Windows, then Unix selection as getFont, applied to the second font set.
		if (OSTools.isMac()) {
			key = dataKeys[FONT2_MAC];
			keyString = registry[FONT2_MAC].key;
		} else if (OSTools.isWin()) {
			key = dataKeys[FONT2_WIN];
			keyString = registry[FONT2_WIN].key;
		} else {
			key = dataKeys[FONT2_UNIX];
			keyString = registry[FONT2_UNIX].key;
		}
		return getFontDetail(key, keyString);
	}

	/**
	 Get the correct third font for the current OS.
	*/
	public FontDetail getFont3() {
		int key;
		String keyString;

		// Same selection again, for the third font set.
		if (OSTools.isMac()) {
			key = dataKeys[FONT3_MAC];
			keyString = registry[FONT3_MAC].key;
		} else if (OSTools.isWin()) {
			key = dataKeys[FONT3_WIN];
			keyString = registry[FONT3_WIN].key;
		} else {
			key = dataKeys[FONT3_UNIX];
			keyString = registry[FONT3_UNIX].key;
		}
		return getFontDetail(key, keyString);
	}

	/* Returns the cached font detail for the key, creating it from stored data or an empty record. */
	private FontDetail getFontDetail(int key, String pathKeyString) {
		// Like getRecordFieldList, but it checks hasItem before reading and falls back to a record
		// pack rather than a list pack.
		FontDetail fd = (FontDetail) getBaseManager(key);
		if (fd == null) {
			JPack core = null;
			try { 
				// If getPackage still throws, the catch leaves core null, and the next step
				// supplies an empty record pack.
				if (coreData.hasItem(key)) core = coreData.getPackage(key);
				} 
			catch (JPack.NoSuchElementException e) { }
			// A font that was never stored still yields a FontDetail that is registered and can be
			// edited, and is built on a new empty record pack.
			if (core == null) core = JPack.newRecordPack();
			fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences, changeManager);
			register(key, fd);
		}
		return fd;
	}

	/**
	 * checkType validates the entry before the lookup; a code that is not flagged as a child class
	 * returns null from the map.
	 */
	protected static Class getChildClass(PathEntry pathEntry) { checkType(pathEntry); return pathEntryToClass.get(pathEntry.getRecordKey()); }
	/**
	 * Returns true because the registry contains child-class entries: the field list and the font
	 * details.
	 */
	protected static boolean hasChildClasses() { return true; }
}
