/*
 * Manages the list of module LRU records keyed by UID. getUserModuleLRU serves cached managers, or
 * scans the packs, wrapping and registering each unregistered one at its position while picking
 * out the first whose UID matches case-insensitively. createUserModuleLRU reuses that lookup and
 * appends a new record only when no match exists; both methods lock the list instance.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

public class UserModuleLRUList extends ListPackManager
{
	protected static final RegistryEntry[] registry = {
			new RegistryEntry("List", UserModuleLRU.class, "User Module LRUs", true) };

	protected UserModuleLRUList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public synchronized UserModuleLRU createUserModuleLRU(String uid)
	{
		UserModuleLRU userModuleLRU = getUserModuleLRU(uid);
		
		if (userModuleLRU == null)
		{
			JPack pack = JPack.newRecordPack();
			userModuleLRU = new UserModuleLRU(pack, saver, buildPath(
					path, UserModuleLRU.getPKKeys(), UserModuleLRU.getPKValues(uid)), preferences,
							changeManager);
			
			userModuleLRU.setUID(uid);
			// append returns the new entry's position, which register stores alongside the UID.
			int pos = append(pack);
			
			// Registered under uid exactly as passed, so a lookup with different case misses the
			// cache.
			register(uid, pos, userModuleLRU);
		}
		
		return userModuleLRU;
	}
	
	public synchronized UserModuleLRU getUserModuleLRU(String uid)
	{
		// did anyone ask for us on a silver platter?
		UserModuleLRU userModuleLRU = (UserModuleLRU) getBaseManager(uid);
		
		if (userModuleLRU == null)
		{
			JPack userModuleLRUPack;
			String moduleLRUUID;
			UserModuleLRU userModuleLRUTemp;
			
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				userModuleLRUPack = null;
				
				try
				{
					userModuleLRUPack = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException nsee)
				{
					continue;
				}
				
				moduleLRUUID = UserModuleLRU.readUID(userModuleLRUPack);
				// Picks up entries already registered under a differently cased UID: created as AB
				// and requested as ab, the cache misses, but once the pack's UID reads AB the
				// case-insensitive match returns the cached manager.
				if (userModuleLRU == null && isRegistered(moduleLRUUID) && !Str.isEmpty(moduleLRUUID) && moduleLRUUID.equalsIgnoreCase(uid))
					userModuleLRU = (UserModuleLRU) getBaseManager(moduleLRUUID);
				if (!isRegistered(moduleLRUUID))
				{
					userModuleLRUTemp = new UserModuleLRU(userModuleLRUPack, saver, 
							buildPath(path, UserModuleLRU.getPKKeys(), UserModuleLRU.getPKValues(moduleLRUUID)),
							preferences, changeManager);
					
					register(moduleLRUUID, i, userModuleLRUTemp);
					
					if (userModuleLRU == null && !Str.isEmpty(moduleLRUUID) && moduleLRUUID.equalsIgnoreCase(uid))
						userModuleLRU = userModuleLRUTemp;
				}
			}
		}
		
		
		return userModuleLRU;
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return UserModuleLRU.class;
	}
	
	protected static boolean hasChildClasses()
	{
		return true;
	}
	
}
