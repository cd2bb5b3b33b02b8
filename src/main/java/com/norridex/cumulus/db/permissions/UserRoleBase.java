package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Common base of users and roles stored in the permissions
 * subsystem of the database.
 * @see com.norridex.cumulus.db.permissions.PermissionManager
 * @see com.norridex.cumulus.db.permissions.PermissionsList
 */
public class UserRoleBase extends RecordPackWrapper {

    protected static final int KEY_DISPLAY_NAME = JPack.buildKey("DNam"); // String, display name of role/user
    protected static final int KEY_UNIQUE_ID = JPack.buildKey("UnID"); // String, unique ID of role/user

    UserRoleBase(JPack coreData) {
        super(coreData);
    }

    /**
     * Returns the display name of this role or user
     * @return, the display name or <code>null</code> if none is set
     */
    public String getDisplayName() {
        return getOption(KEY_DISPLAY_NAME, (String) null);
    }

    /**
     * Returns the unique ID of this role or user
     * @return, the unique ID or <code>null</code> if none is set
     */
    public String getUniqueID() {
        return getOption(KEY_UNIQUE_ID, (String) null);
    }

    /**
     * The unique ID doubles as the key under which lists register roles and users. Returns null
     * when it is missing or unreadable.
     */
    static String getKey(JPack pack) {
        try {
            if (pack.hasItem(KEY_UNIQUE_ID) == false) return null;
            return pack.getString(KEY_UNIQUE_ID);
        }
        catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Returns null when no display name is set.
        return getDisplayName();
    }
}
