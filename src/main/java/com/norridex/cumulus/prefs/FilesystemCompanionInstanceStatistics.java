/*
 * Manages the statistics record of one set, which holds a single long option under "Strt". At
 * class load the static block converts each registry key into an int key in dataKeys. Because no
 * registry entry is flagged as a child, pathEntryToClass stays empty.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class FilesystemCompanionInstanceStatistics extends BaseManager {


	private static final int NEXT_DATE = 0;

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("Strt", long.class, "Next Start Date", false)
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<>();

	static {
		final int dataSize = registry.length;
		for(int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	protected FilesystemCompanionInstanceStatistics(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	/**
	 * No child managers exist below this record.
	 */
	protected static boolean hasChildClasses() {
		return false;
	}

}
