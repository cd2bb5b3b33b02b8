package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;

/**
 * Represents a user in the list of all valid permission users.
 *
 * @see Role
 */
public final class User extends UserRoleBase {
    User(final JPack coreData) {
        super(coreData);
    }

    /**
     * A new user gets a fresh record pack holding only its unique ID and display name.
     */
    User(final String uuid, final String displayName) {
        super(JPack.newRecordPack());
        setOption(KEY_UNIQUE_ID, uuid);
        setOption(KEY_DISPLAY_NAME, displayName);
    }
}
