/*
 * Wraps one named entry stored as a JPack record, exposing its name string and two child managers
 * for configuration and statistics. At class load the static block turns each registry key into an
 * int key in dataKeys and maps the registry entries flagged as children to their classes, which
 * getChildClass looks up. The child managers are built lazily from sub-packs and registered with
 * the base manager, so later calls reuse the same object. The name is the single primary-key field
 * that getPKKeys and getPKValues supply for building paths.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class FilesystemCompanionInstance extends BaseManager {

	private static final int NAME = 0;
	private static final int CONFIGURATION = 1;
	private static final int STATISTICS = 2;

	/**
	 * Entry order must match the index constants NAME, CONFIGURATION and STATISTICS; the last
	 * argument marks child entries, here only "Conf" and "Stat".
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("SNam", String.class, "Filesystem Companion Instance Name", false),
		new RegistryEntry("Conf", FilesystemCompanionInstanceConfiguration.class, "Configuration", true),
		new RegistryEntry("Stat", FilesystemCompanionInstanceStatistics.class, "Statistics", true)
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
		// Only the name key ("SNam") forms the primary key, so getPKValues always returns a
		// one-element array.
		keys = new String[1];
		keys[0] = registry[NAME].key;
	}

	protected FilesystemCompanionInstance(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	public String getName() { return getOption(dataKeys[NAME], (String) null); }
	void setName(String value) { setOption(dataKeys[NAME], value); }


	public FilesystemCompanionInstanceConfiguration getConfiguration() {
		// A manager already registered under this key is returned as is; otherwise one is built
		// and registered so later calls get the same instance.
		FilesystemCompanionInstanceConfiguration configuration = (FilesystemCompanionInstanceConfiguration) getBaseManager(dataKeys[CONFIGURATION]);
		if(configuration == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[CONFIGURATION]);
			} catch (JPack.NoSuchElementException e) {
				// A missing sub-pack yields an empty record pack, so a configuration exists even
				// if none was ever stored.
				core = JPack.newRecordPack();
			}
			configuration = new FilesystemCompanionInstanceConfiguration(core, saver, buildPath(registry[CONFIGURATION].key), preferences, changeManager);
			register(dataKeys[CONFIGURATION], configuration);
		}
		return configuration;
	}


	public FilesystemCompanionInstanceStatistics getStatistics() {
		FilesystemCompanionInstanceStatistics statistics = (FilesystemCompanionInstanceStatistics) getBaseManager(dataKeys[STATISTICS]);
		if(statistics == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[STATISTICS]);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newRecordPack();
			}
			statistics = new FilesystemCompanionInstanceStatistics(core, saver, buildPath(registry[STATISTICS].key), preferences, changeManager);
			register(dataKeys[STATISTICS], statistics);
		}
		return statistics;
	}


	public JPack exportSet() {
		return getPack();
	}


	/**
	 * Returns null both when the name item is absent and when the lookup throws
	 * NoSuchElementException.
	 */
	static String readName(JPack core) {
		try {
			if(!core.hasItem(dataKeys[NAME])) {
				return null;
			} else {
				return core.getString(dataKeys[NAME]);
			}
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}


	/**
	 * Returns the class for "Conf" or "Stat"; any other record key, including "SNam", is not in
	 * the map and yields null.
	 */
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
		String[] values = new String[1];
		values[0] = name;
		return values;
	}

	protected static String[] getPKValues(JPack core) {
		String[] values = new String[1];
		// The value can be null when the pack holds no name, since readName returns null then.
		values[0] = readName(core);
		return values;
	}

}
