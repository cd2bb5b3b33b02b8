/*
 * Wraps one workspace record holding a name and a default flag, read and written through
 * BaseManager options. The name is the primary key: getPKKeys gives the name key and getPKValues
 * the name, which readName takes from a raw pack when no Workspace exists yet.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class Workspace extends BaseManager
{
	// index within array by which data should be accessed
	private static final int	NAME					= 0;
	private static final int	DEFAULT					= 1;

	protected static final RegistryEntry[] registry = {
														new RegistryEntry("SNam", String.class, "Workspace Name", false),
														new RegistryEntry("IDEF", int.class, "Default Workspace", false)};
	
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	private static String[] keys;

	static
	{
		int dataSize = registry.length;
		
		for (int i = 0; i < dataSize; i++)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
		
		keys = new String[1];
		// Workspaces are keyed by name, unlike users and module LRUs, which are keyed by UID.
		keys[0] = registry[NAME].key;
	}

	protected Workspace(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	public String getName()
	{
		return getOption(dataKeys[NAME], (String) null);
	}

	void setName(String newName)
	{
		setOption(dataKeys[NAME], newName);
	}
	
	public boolean getIsDefault()
	{
		// false when the record holds no default flag.
		return getOption(dataKeys[DEFAULT], false);
	}

	/**
	 * Returns null when the name is absent or the lookup throws, so getPKValues(JPack) can yield a
	 * one-element array containing null.
	 */
	static String readName(JPack core)
	{
		try
		{
			if(!core.hasItem(dataKeys[NAME]))
				return null;
			
			return core.getString(dataKeys[NAME]);
		}
		catch (JPack.NoSuchElementException nsee)
		{
			return null;
		}
	}
	
	protected static boolean hasChildClasses()
	{
		return false;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String name)
	{
		return new String[] {name};
	}
	
	protected static String[] getPKValues(JPack core)
	{
		return new String[] {readName(core)};
	}
	
}
