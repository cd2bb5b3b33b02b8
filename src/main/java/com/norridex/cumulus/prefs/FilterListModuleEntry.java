/*
 * Wraps one filter module entry stored as a JPack record with a UID, a type, module options and a
 * filter name. At class load the static block converts each registry key into an int key in
 * dataKeys by index. The UID is the single primary-key field, and getPKKeys and getPKValues supply
 * it for building paths.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class FilterListModuleEntry extends BaseManager {

	private static final int UID = 0;
	private static final int TYPE = 1;
	private static final int MODULE_OPTIONS = 2;
	private static final int FILTER_NAME = 3;

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("UID ", String.class, "UID", false),
		new RegistryEntry("MTyp", int.class, "Type", false),
		new RegistryEntry("SOpG", JPack.class, "Module Options", false),
		new RegistryEntry("MNam", String.class, "Filter Name", false)
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<>();

	private static String[] keys;

	static {
		final int dataSize = registry.length;
		for(int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
		keys = new String[1];
		// The primary key is the UID entry "UID ", whose trailing space is part of the key string.
		keys[0] = registry[UID].key;
	}

	protected FilterListModuleEntry(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	public String getName() { return getOption(dataKeys[FILTER_NAME], (String) null); }
	void setName(String value) { setOption(dataKeys[FILTER_NAME], value); }


	/**
	 * Lowercases the stored value, so a UID stored as "ABC" returns "abc" here but "ABC" from
	 * readUID; null stays null.
	 */
	public String getUID() {
		String option = getOption(dataKeys[UID], (String) null);
		if(option!=null) {
			return option.toLowerCase();
		} else {
			return option;
		}
	}

	void setUID(String uid) { setOption(dataKeys[UID], uid); }


	/**
	 * Returns -1 when no type is stored.
	 */
	public int getType() { return getOption(dataKeys[TYPE], -1); }
	void setType(int value) { setOption(dataKeys[TYPE], value); }


	/**
	 * Reads the raw stored UID without lowercasing; returns null when it is absent or the lookup
	 * throws.
	 */
	static String readUID(JPack core) {
		try {
			if(!core.hasItem(dataKeys[UID])) {
				return null;
			} else {
				return core.getString(dataKeys[UID]);
			}
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}


	protected static boolean hasChildClasses() {
		return false;
	}


	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String uid) {
		String[] values = new String[1];
		values[0] = uid;
		return values;
	}

	protected static String[] getPKValues(JPack core) {
		String[] values = new String[1];
		// The element can be null when the pack has no UID.
		values[0] = readUID(core);
		return values;
	}

}
