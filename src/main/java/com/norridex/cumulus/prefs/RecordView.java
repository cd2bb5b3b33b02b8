package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences of a single record view, identified by its view UID.
 * 
 *<br><br><pre><font size="+0"><b>
 * Structure of a RecordView (option key, name, type):</b>
 *
 *  - 'VUID' : View UID (String)
 *  - 'MTyp' : View type (int)
 *  - 'SOpG' : View options (RecordFieldOptions)
 *</font></pre>
 * @see RecordFieldOptions
 */
public class RecordView extends BaseManager {

	/**
	 * View types as class-name strings; the stored 'MTyp' option is an int, so this class neither
	 * reads nor writes these values.
	 */
	public static final String RECORD_VIEW_TYPE_THUMBNAIL = "com.norridex.recordviewsets.views.ThumbnailView";
	public static final String RECORD_VIEW_TYPE_REPORT = "com.norridex.recordviewsets.views.ReportView";
	public static final String RECORD_VIEW_TYPE_DETAILS = "com.norridex.recordviewsets.views.DetailsView";
	public static final String RECORD_VIEW_TYPE_INFO_VIEW = "com.norridex.recordviewsets.views.InfoView";
	public static final String RECORD_VIEW_TYPE_INFO_WIN = "com.norridex.recordviewsets.views.InfoWindow";
	public static final String RECORD_VIEW_TYPE_PALETTE = "com.norridex.recordviewsets.views.PaletteMode";
	public static final String RECORD_VIEW_TYPE_PREVIEW_VIEW = "com.norridex.recordviewsets.views.PreviewView";
	public static final String RECORD_VIEW_TYPE_PREVIEW_WIN = "com.norridex.recordviewsets.views.PreviewWindow";
	public static final String RECORD_VIEW_TYPE_CALENDAR_PANE = "com.norridex.recordviewsets.views.CalendarPane";
	
	/**
	 * Indexes into registry and dataKeys; they must follow the registry order.
	 */
	private static final int MODULE_VUID = 0;
	private static final int MODULE_TYPE = 1;
	private static final int MODULE_OPTIONS = 2;
	
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("VUID",  String.class, "View UID", false),
		new RegistryEntry("MTyp",  int.class, "Type", false),
		new RegistryEntry("SOpG",  RecordFieldOptions.class, "View Options", true),

	};

	//Cache of the data keys
	protected static final int[] dataKeys = 
		new int[RecordView.registry.length];
	
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();	
	static {
		// dataKeys[i] is the built key of registry[i]. Only 'SOpG' is a child entry, so it is the
		// only key in pathEntryToClass.
		int dataSize = registry.length;
		for (int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);	
			}
		}
	}
	
	/**
	 * Names of the primary key fields.
	 * 
	 * see: <code>getPKValues(String vuid)</code>
	 * see: <code>getPKValues(JPack core)</code>
	 * see: <code>getPKKeys()</code>
	 */	
	private static String[] keys;
	
	static {
		keys = new String[1];
		// The single 'VUID' field is the whole primary key.
		keys[0] =registry[MODULE_VUID].key;
	}

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 * @param saver
	 * @param path
	 * @param preferences
	 * @param changeManager
	 */
	protected RecordView(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * The UID of this view in lower case, or null if it has none.
	 */
	public String getUID() {
		// The UID is lower-cased on read but stored as given by setUID, so comparisons should
		// ignore case.
		String option = getOption(dataKeys[MODULE_VUID], (String) null);
		if (option != null) {
			return option.toLowerCase();
		} else {
			return option;
		}
	}

	/**
	 * Set the UID of this view.
	 * @param uid
	 */
	void setUID(String uid) {
		setOption(dataKeys[MODULE_VUID], uid);
	}
	
	/**
	 * The record view type.
	 * @return int representing the type, or -1 if not set
	 */
	public int getType() {
		// Returns -1 when no type is stored.
		return getOption(dataKeys[MODULE_TYPE], -1);
	}

	void setType(int value) {
		setOption(dataKeys[MODULE_TYPE], value);
	}
	
	/**
	 * The record field options.
	 * 
	 * @return <code>RecordFieldOptions</code>
	 */
	public RecordFieldOptions getRecordFieldOptions() {
		// The cached child is returned when present. Otherwise the stored pack is wrapped, or an
		// empty one is created, and registered, so later calls return the same instance.
		RecordFieldOptions recordFieldOptions = (RecordFieldOptions) getBaseManager(dataKeys[MODULE_OPTIONS]);
		if (recordFieldOptions == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[MODULE_OPTIONS]);
			} catch (JPack.NoSuchElementException e) {
				// field option does not yet exist, so create it (lazy-loading behavior)
				core = JPack.newRecordPack();
			}
			recordFieldOptions = new RecordFieldOptions(core, saver, buildPath(registry[MODULE_OPTIONS].key), 
					preferences, changeManager);
			register(dataKeys[MODULE_OPTIONS], recordFieldOptions);
		}
		return recordFieldOptions;
	}

	// Return the class that describes the contents of a RecordView.
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Returns null for keys that are not registered child entries.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	// In Class RecordView, there are descendants.
	protected static boolean hasChildClasses() {
		return true;
	}

	static String readVUID(JPack core) {
		try {
			// hasItem is checked first so a missing VUID yields null rather than an exception.
			if (!core.hasItem(dataKeys[MODULE_VUID])) {
				return null;
			}
			return core.getString(dataKeys[MODULE_VUID]);	
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Return the key names of the fields that identify the record view.
	 *
	 * NOTE: must return ALL keys in order of registry
	 */
	protected static String[] getPKKeys() {
		return keys;
	}
	
	/**
	 * Get key-values for each key field.
	 * @param vuid for which to retrieve keys.
	 * @return the key values. Must follow the order of <code>getPKKeys()</code>.
	 */
	protected static String[] getPKValues(String vuid) {
		return new String[] {vuid};
	}

	/**
	 * Get key-values for each key field.
	 *
	 * @param core contains the key fields
	 * @return the key values. Must follow the order of <code>getPKKeys()</code>.
	 */
	protected static String[] getPKValues(JPack core) {
		// The value is null when the pack has no VUID.
		return new String[] {readVUID(core)};
	}
}
