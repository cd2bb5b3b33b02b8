/*
 * Wraps a JPack record as a generic preferences node whose options are read and written by raw int
 * key through public typed getOption and setOption overloads, each of which only calls the
 * BaseManager version. Nested records are reached with getCustomData, which creates a child
 * CustomData for a key once, with a path extended by that key, and registers it so later calls
 * share the same child.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class CustomData extends BaseManager {
	/**
	 * The registry is empty, so the static block below builds no keys and maps no child classes;
	 * an entry here would get its key built and, when flagged as a child class, its class recorded
	 * by tag.
	 */
	protected static final RegistryEntry[] registry = {
		
	};
	
	/**
	 * Parallel to registry: dataKeys[i] holds the key built from registry[i].
	 */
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

	protected CustomData(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Reports no child classes for this node type.
	 */
	protected static boolean hasChildClasses() {
		return false;
	}
	
	/**
	 * Returns the child node registered under key, creating it on first call from the nested
	 * record stored there, or from the shared record-pack fallback when none is stored. The child
	 * shares this node's saver, preferences and change manager, and its path is this path extended
	 * by the key's string form.
	 */
	public CustomData getCustomData(int key) {
		CustomData customData = (CustomData)get(key);
		
		if (customData == null) {
			customData = new CustomData(getOption(key, FallbackProvider.getRecordPack()), saver, buildPath(JPack.keyToString(key)), preferences, changeManager);
			register(key, customData);
		}
		
		return customData;
	}
		
	/**
	 * These overrides are declared public and only delegate to BaseManager; defaults and key
	 * handling come from there.
	 */
	@Override
	public boolean hasOption(int key) {
		return super.hasOption(key);
	}
	
	@Override
	public long getOption(int key, long fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, long value) {
		super.setOption(key, value);
	}
	
	@Override
	public double getOption(int key, double fallback) {
		return super.getOption(key, fallback);
	}
		
	@Override
	public void setOption(int key, double value) {
		super.setOption(key, value);
	}
	
	@Override
	public int getOption(int key, int fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, int value) {
		super.setOption(key, value);
	}
	
	@Override
	public boolean getOption(int key, boolean fallback, boolean forceBoolean) {
		return super.getOption(key, fallback, forceBoolean);
	}
		
	@Override
	public void setOption(int key, boolean value, boolean forceBoolean) {
		super.setOption(key, value, forceBoolean);
	}
	
	@Override
	public boolean getOption(int key, boolean fallback) {
		return super.getOption(key, fallback);
	}
		
	@Override
	public void setOption(int key, boolean value) {
		super.setOption(key, value);
	}
	
	@Override
	public byte[] getOption(int key, byte[] fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, byte[] value) {
		super.setOption(key, value);
	}
	
	@Override
	public int[] getOption(int key, int[] fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public long[] getOption(int key, long[] fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public double[] getOption(int key, double[] fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, int[] value) {
		super.setOption(key, value);
	}
		
	@Override
	public void setOption(int key, double[] value) {
		super.setOption(key, value);
	}
	
	@Override
	public void setOption(int key, long[] value) {
		super.setOption(key, value);
	}
	
	@Override
	public GUID getOption(int key, GUID fallback) {
		return super.getOption(key, fallback);
	}

	@Override
	public void setOption(int key, GUID value) {
		super.setOption(key, value);
	}

	@Override
	public String getOption(int key, String fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, String value) {
		super.setOption(key, value);
	}

	@Override
	public JPack getOption(int key, JPack fallback) {
		return super.getOption(key, fallback);
	}
	
	@Override
	public void setOption(int key, JPack value) {
		super.setOption(key, value);
	}
}
