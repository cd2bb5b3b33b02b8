/*
 * Holds the list of user records and hands out User managers, creating and caching them on demand.
 * getUserByUID returns a cached manager when one exists; otherwise it scans every pack, wraps and
 * registers each user not yet registered together with its list position, and returns the one
 * whose UID matches. getUser finds a pack by exact, case-sensitive name and then defers to
 * getUserByUID with that pack's UID.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class UserList extends ListPackManager
{
	protected static final RegistryEntry[] registry = { new RegistryEntry("List", User.class, "User", true) };

	protected UserList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public User getUser(String username)
	{
		int maxSize = coreData.countItems();

		for(int i = 0; i < maxSize; i++)
		{
			try
			{
				JPack userPack = coreData.getPackageAt(i);
				String foundName = User.readName(userPack);

				// Only the first matching name counts; later users with the same name are never
				// returned by this method.
				if(foundName != null && foundName.equals(username))
					return getUserByUID(User.readUID(userPack));
			}
			catch(JPack.NoSuchElementException nsee)
			{
			}
		}
		return null;
	}

	public User getUserByUID(String uid)
	{
		// did anyone ask for us on a silver platter?
		User user = (User) getBaseManager(uid);
		
		if (user == null)
		{
			JPack userPack;
			String userUID;
			User userTemp;
			
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				userPack = null;
				
				try
				{
					userPack = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException nsee)
				{
					continue;
				}
				
				userUID = User.readUID(userPack);
				if (!isRegistered(userUID))
				{
					userTemp = new User(userPack, saver, buildPath(path, User.getPKKeys(), User.getPKValues(userUID)), preferences, changeManager);
					register(userUID, i, userTemp);
					if (user == null && userUID.equals(uid))
						user = userTemp;
				}
			}
		}
		return user;
	}

	
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return User.class;
	}
	
	protected static boolean hasChildClasses()
	{
		return true;
	}
	
}
