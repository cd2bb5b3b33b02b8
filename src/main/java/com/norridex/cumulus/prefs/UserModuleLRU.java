/*
 * Wraps one module LRU record made of a UID, an int type and a nested LRU pack, read through
 * BaseManager options. getLRUs caches the nested pack after loading it from coreData, or after
 * creating an empty list pack when none is stored. The UID is the primary key, and static readUID
 * lets list code read it from a raw pack.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class UserModuleLRU extends BaseManager
{
	private static final int	UID								= 0;
	private static final int	TYPE							= 1;
	private static final int	MODULE_LRU						= 2;

	/**
	 * No row is a child manager, so pathEntryToClass stays empty and hasChildClasses reports
	 * false.
	 */
	protected static final RegistryEntry[] registry		= {
															new RegistryEntry("UID ", String.class, "UID",false),
															new RegistryEntry("MTyp", int.class, "Type", false),
															new RegistryEntry("LRUs", JPack.class, "LRUs", false) };
	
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
		keys[0] = registry[UID].key;
	}

	protected UserModuleLRU(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getUID()
	{
		String option = getOption(dataKeys[UID], (String) null);

		// Lowercased on the way out, so a stored AB12 is returned as ab12; readUID below returns
		// the stored text unchanged.
		if (option != null)
			return option.toLowerCase();
		else
			return option;
	}

	void setUID(String uid)
	{
		setOption(dataKeys[UID], uid);
	}

	public int getType()
	{
		// -1 when the record holds no type.
		return getOption(dataKeys[TYPE], -1);
	}

	public JPack getLRUs(PackListener listener)
	{
		// The listener is added on every call, before the pack is looked up.
		addPackListener(listener);
		
		// did anyone leave me an LRU list?
		JPack returnPack = getPack(dataKeys[MODULE_LRU]);
		
		// well I must have an lru.. but did I save it?
		if (returnPack == null)
		{
			try
			{
				returnPack = coreData.getPackage(dataKeys[MODULE_LRU]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				returnPack = JPack.newListPack();
			}
			
			// Registered so later calls get this same pack instance back from getPack.
			register(dataKeys[MODULE_LRU], returnPack);
		}
		
		return returnPack;
	}
	
	static String readUID(JPack core)
	{
		try
		{
			if (!core.hasItem(dataKeys[UID]))
				return null;
			return core.getString(dataKeys[UID]);
		}
		catch(JPack.NoSuchElementException nsee)
		{
			return null;
		}
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String uid)
	{
		return new String[] {uid};
	}
	
	protected static String[] getPKValues(JPack core)
	{
		return new String[] {readUID(core)};
	}
	
	protected static boolean hasChildClasses()
	{
		return false;
	}
	
}
