/*
 * Reads and writes the mirroring preferences of one JPack record through keys built from a
 * five-entry registry. The KEY_ constants are indices into that registry, not keys: dataKeys[3],
 * for instance, is JPack.buildKey("MCnf"). The mirroring configuration is a nested pack handed out
 * with a listener attached and then registered. Replacing it detaches the given listener and drops
 * that registration.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class DBMirroring extends BaseManager {
	private static final int KEY_USE_MIRRORING = 0; // 'UseM'
	private static final int KEY_IS_MIRRORING_SLAVE = 1; //'Slav'
	private static final int KEY_MIRRORING_MODULE = 2; //'MMod'
	private static final int KEY_MIRRORING_CONFIG = 3; //'MCnf'
	private static final int KEY_MIRRORING_CATALOG_UID = 4; //'CUID'
	
	/**
	 * Only the MCnf entry is flagged as a child class, so the static block maps "MCnf" to
	 * JPack.class and no other tag.
	 */
	protected static final RegistryEntry[] registry = { 
		new RegistryEntry("UseM", int.class, "Use Mirroring", false), 
		new RegistryEntry("Slav", int.class, "Is Mirroring Slave", false), 
		new RegistryEntry("MMod", GUID.class, "Mirroring Module", false), 
		new RegistryEntry("MCnf", JPack.class, "Mirroring Configuration", true),
		new RegistryEntry("CUID", GUID.class, "Mirroring Process UID", false) 
	};
	
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	
	static {
		int dataSize = registry.length;
		
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	protected DBMirroring(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	public boolean isMirroringEnabled() {
		return getOption(dataKeys[KEY_USE_MIRRORING], false);
	}
		
	public void enableMirroring(boolean value) {
		setOption(dataKeys[KEY_USE_MIRRORING], value);
	}
	
	public boolean isMirroringSlave() {
		return getOption(dataKeys[KEY_IS_MIRRORING_SLAVE], false);
	}
	
	public GUID getMirroringModule() {
		return getOption(dataKeys[KEY_MIRRORING_MODULE], (GUID)null);
	}
		
	public void setMirroringModule(GUID guid) {
		setOption(dataKeys[KEY_MIRRORING_MODULE], guid);
	}
		
	/**
	 * Adds the listener on every call, then returns the registered configuration pack, else the
	 * stored nested pack, else a new empty record pack; a pack from either of the last two sources
	 * is registered under the configuration key.
	 */
	public JPack getMirroringConfiguration(PackListener listener) {
		addPackListener(listener);
		
		JPack returnPack = getPack(dataKeys[KEY_MIRRORING_CONFIG]);
		
		if (returnPack == null) {
			try {
				returnPack = coreData.getPackage(dataKeys[KEY_MIRRORING_CONFIG]);
			} catch (JPack.NoSuchElementException e) {
				returnPack = JPack.newRecordPack();
			}
			
			register(dataKeys[KEY_MIRRORING_CONFIG], returnPack);
		}
		
		return returnPack;
	}
	
	/**
	 * Removes the listener, stores the new pack under the configuration key, and drops the
	 * registration made by getMirroringConfiguration.
	 */
	public void setMirroringConfiguration(PackListener listener, JPack pack) {
		removePackListener(listener);
		
		setOption(dataKeys[KEY_MIRRORING_CONFIG], pack);
			
		deregister(dataKeys[KEY_MIRRORING_CONFIG]);
	}
	
	public GUID getMirroringCatalogUID() {
		return getOption(dataKeys[KEY_MIRRORING_CATALOG_UID], (GUID)null);
	}
}
