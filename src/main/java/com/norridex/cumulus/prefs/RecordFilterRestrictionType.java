package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A single restriction type of a record filter, identified by its GUID.
 * 
 * <br><br><pre><font size="+0"><b>
 *  Structure of a RecordFilterRestrictionType (option key, name, type):</b>
 *  
 *  'UID ' : Restriction GUID
 *  </font></pre></p>
 */

class RecordFilterRestrictionType extends BaseManager {
	
	/**
	 * Index into both registry and dataKeys; the two arrays share the same order.
	 */
	private static final int UID = 0;
	
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("UID ", GUID.class, "Restriction GUID", false),

	};

	//Cache of the data keys
	protected static final int[] dataKeys = 
		new int[RecordFilterRestrictionType.registry.length];
	
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();	
	static {
		// dataKeys[i] holds the built key of registry[i]. Only child-class entries are put in
		// pathEntryToClass, and 'UID ' is not one, so the map stays empty here.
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
	 */	
	private static String[] keys;
	
	static {
		keys = new String[1];
		// The single 'UID ' field is the whole primary key.
		keys[0] =registry[UID].key;
	}
	
	/**
	 * Constructor
	 * @param coreData
	 * @param saver
	 * @param path
	 * @param preferences
	 * @param changeManager
	 */
	RecordFilterRestrictionType(JPack coreData, Saver saver, String path, 
			PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Returns the GUID of this restriction type.
	 * @return guid
	 */
	public GUID getGUID() {
		// Returns null when the pack holds no GUID.
		return getOption(dataKeys[UID], (GUID) null);
	}
	
	/**
	 * Instantiating the package
	 * 
	 * @param guid
	 * @return the instance pack
	 */
	public static JPack createInstance(GUID guid) {
		JPack core = JPack.newRecordPack();
		core.putGUID(dataKeys[UID], guid);
		return core;		
	}

	/**
	 * Read the unique GUID ID.
	 * 
	 * @param core that should contain the GUID
	 * @return the GUID, or null if there is none
	 */
	public static GUID readGUID(JPack core) {
		try {
			// hasItem is checked first so a missing GUID yields null rather than an exception.
			if (!core.hasItem(dataKeys[UID])) {
				return null;
			}
			return core.getGUID(dataKeys[UID]);	
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Return the key names of the fields that identify the restriction type.
	 *
	 * NOTE: must return ALL keys in order of registry
	 */
	protected static String[] getPKKeys() {
		return keys;
	}
	
	/**
	 * Get key-values for each key field.
	 * @param guid for which to retrieve keys.
	 * @return the key values. Must follow the order of <code>getPKKeys()</code>.
	 */
	protected static String[] getPKValues(String guid) {
		return new String[] {guid};
	}

	/**
	 * Get key-values for each key field.
	 *
	 * @param core contains the key fields
	 * @return the key values. Must follow the order of <code>getPKKeys()</code>.
	 */
	protected static String[] getPKValues(JPack core) {
		// Precondition: core must hold a GUID. Otherwise readGUID returns null and the toString
		// call throws.
		return new String[] {readGUID(core).toString()};
	}
	
}
