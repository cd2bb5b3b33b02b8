package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/*
 * The admin administration data.
 *
 * The administrator name is stored in the AdminData.KEY_ADMIN_NAME record
 * Administrator password is stored in the AdminData.KEY_ADMIN_PASS record
 * Administrator password hash is read from the AdminData.KEY_ADMIN_PASS_HASH record
 *
 */
public class AdminData extends RecordPackWrapper {

    // Admin keys. Package private
    protected static final int KEY_ADMIN_NAME           = JPack.buildKey("ADMN"); // Administrator name
    /**
     * setAdminPassword writes KEY_ADMIN_PASS, while getAdminPasswordHash reads
     * KEY_ADMIN_PASS_HASH, so a value set here is not what the getter returns.
     */
    protected static final int KEY_ADMIN_PASS           = JPack.buildKey("ADPW"); // Administrator password
    protected static final int KEY_ADMIN_PASS_HASH      = JPack.buildKey("ADHP"); // Administrator password hash value

    // ----------------------------------------------------------------
    // Main constructor
    // ----------------------------------------------------------------

    public AdminData(JPack coreData) {

        super(coreData);
    }

    // ----------------------------------------------------------------
    // Administrator properties
    // ----------------------------------------------------------------
    /**
     * Returns the user name for administration commands.
     */
    public String getAdminName() {

        // Returns null when no name is stored.
        return getOption(KEY_ADMIN_NAME, (String)null);
    }

    /**
     * Sets the user name for administration commands.
     */
    public void setAdminName(String adminName) {

        setOption(KEY_ADMIN_NAME, adminName);
    }

    /**
     * Obtains the password hash for administration commands.
     */
    public String getAdminPasswordHash() {

        // Returns null when no hash is stored.
        return getOption(KEY_ADMIN_PASS_HASH, (String)null);
    }

    /**
     * Sets the password for administration commands.
     */
    public void setAdminPassword(String password) {

        // Only KEY_ADMIN_PASS is written here; the hash record is left as it was.
        setOption(KEY_ADMIN_PASS, password);
    }

    // ----------------------------------------------------------------
    // Package private interface
    // ----------------------------------------------------------------

    JPack getData() { return coreData; }
}
