/*
 * Presents a record of users as a lazily built list. The record's list package is wrapped once in
 * UsersList and registered, and each entry is wrapped as a User only when a lookup first needs it.
 * Lookup by index reads the entry's key and then resolves it through the lookup by id, so both
 * paths share one set of registered User wrappers.
 */
package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

public final class Users extends RecordPackWrapper
{
	public static final int KEY_USERS_LIST = JPack.buildKey("ULst");
	public static final int KEY_USERS_MORE_AVAILABLE = JPack.buildKey("More");
	
	Users(JPack coreData) {
		super(coreData);
	}
	
	/**
	 * Creates and registers the list wrapper on the first call and reuses it after that. A missing
	 * or unreadable list item yields an empty list pack, so callers get an empty list rather than
	 * null.
	 */
	UsersList getUsersList() {
        UsersList usersList = (UsersList)getPackWrapper(KEY_USERS_LIST);
        
        if(usersList == null)
        {
        	JPack newCore = null;
        	
            try
            {
                if (coreData.hasItem(KEY_USERS_LIST))
                    newCore = coreData.getPackage(KEY_USERS_LIST);
                else
                    newCore = JPack.newListPack();
            }
            catch(JPack.NoSuchElementException ex) {
                newCore = JPack.newListPack();
            }
            
            usersList = new UsersList(newCore);
            
            register(KEY_USERS_LIST, usersList);
        }
        
        return usersList;
    }
	
	public int countUsers() {
		return getUsersList().countUsers();
	}
	
	public User getUser(int index) {
		return getUsersList().getUser(index);
	}
	
	public boolean areMoreUsersAvailable() {
		// Falls back to false when the record holds no such option.
		return getOption(KEY_USERS_MORE_AVAILABLE, false);
	}
	
	public User getUser(String id) {
		return getUsersList().getUser(id);
	}
	
	private final class UsersList extends ListPackWrapper
	{
    	private UsersList(JPack coreData) {
            super(coreData);
        }
    	
    	public int countUsers() {
    		return coreData.countItems();
    	}
    	
    	public User getUser(int index)
    	{
    		// Out-of-range indexes, including any index on an empty list, return null instead of
    		// throwing.
    		if(index < 0 || index >= coreData.countItems())
    			return null;
    		
    		User temp = null;
    		try
    		{
				JPack corePack = coreData.getPackageAt(index);
				temp = getUser(User.getKey(corePack));
			} catch (JPack.NoSuchElementException e) {}
    		return temp;
    	}
    	
    	public User getUser(String id)
    	{
    		User user = (User)getPackWrapper(id);
    		if(user == null)
    		{
    			// On a cache miss the whole list is scanned, and each entry not yet registered is
    			// wrapped and registered under its key and index. Later lookups of other ids then
    			// hit the cache, and an id absent from the list returns null.
    			for(int i = 0, count = coreData.countItems(); i < count; i++)
    			{
    				JPack corePack = null;
    				try {
						corePack = coreData.getPackageAt(i);
					} catch (JPack.NoSuchElementException e) {}
    				
    				String tempKey = User.getKey(corePack);
    				if(tempKey != null && !this.isRegistered(tempKey))
    				{
    					User tempUser = new User(corePack);
    					this.register(tempKey, i, tempUser);
    					if(tempKey.equals(id))
    						user = tempUser;
    				}
    			}
    		}
    		return user;
    	}
	}
}
