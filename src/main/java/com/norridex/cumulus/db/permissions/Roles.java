package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * This class represents the permissions role settings stored in the
 * permissions subsystem of the database.
 * @see com.norridex.cumulus.db.permissions.PermissionManager
 * @see com.norridex.cumulus.db.permissions.PermissionsList
 */
public final class Roles extends RecordPackWrapper {
    public static final int KEY_ROLES_LIST = JPack.buildKey("RLst"); // key to list pack containing role mapping table

    Roles(JPack coreData) {
        super(coreData);
    }

    /**
     * Lazily wraps the roles list and registers it, so later calls reuse it. An empty list pack is
     * used when none is stored or reading fails.
     */
    RolesList getRolesList() {
        RolesList rolesList = (RolesList) getPackWrapper(KEY_ROLES_LIST);
        if (rolesList == null) {
            JPack newCore = null;
            try {
                if (coreData.hasItem(KEY_ROLES_LIST)) {
                    newCore = coreData.getPackage(KEY_ROLES_LIST);
                }
                else {
                    newCore = JPack.newListPack();
                }
            }
            catch (JPack.NoSuchElementException e) {
                newCore = JPack.newListPack();
            }
            rolesList = new RolesList(newCore);
            register(KEY_ROLES_LIST, rolesList);
        }
        return rolesList;
    }

    /**
     * Returns how many roles are in this list of valid roles.
     * @return the number of valid roles in the database
     * @see #getRole(int)
     */
    public int countRoles() {
        return getRolesList().countRoles();
    }

    /**
     * Returns the role at the specified index in the list of all valid roles.
     * @param index, the index of the item in the list to return
     * @return the role of the specified index or <code>null</code> if
     * the role could not be retrieved
     * @see #getRole(java.lang.String)
     * @see #countRoles()
     */
    public Role getRole(int index) {
        return getRolesList().getRole(index);
    }

    /**
     * Returns the Role with the specified unique ID.
     * @param id, unique ID of role to return
     * @return the role with the specified unique ID or
     * <code>null</code> if none was found
     * @see #getRole(int)
     */
    public Role getRole(String id) {
        return getRolesList().getRole(id);
    }

    /**
     * The list of roles, parsed lazily when a role is requested.
     */
    private final class RolesList extends ListPackWrapper {

        private RolesList(JPack coreData) {
            super(coreData);
        }

        public int countRoles() {
            return coreData.countItems();
        }

        public Role getRole(int index) {
            // An index outside the list returns null instead of throwing.
            if (index < 0 || index >= coreData.countItems()) return null;
            try {
                JPack packageAt = coreData.getPackageAt(index);
                // Roles are looked up by the unique ID stored in their pack. A pack without one
                // gives a null key.
                return getRole(Role.getKey(packageAt));
            }
            catch (JPack.NoSuchElementException e) {
                return null;
            }
        }

        /**
         * On a miss, every role not yet registered is wrapped and registered with its position in
         * one pass. Later lookups by ID are then served from the wrappers.
         */
        public Role getRole(String id) {
            Role role = (Role) getPackWrapper(id);
            if (role == null) {
                final int count = coreData.countItems();
                for (int i = 0; i < count; ++i) {
                    JPack corePack = null;
                    try {
                        corePack = coreData.getPackageAt(i);
                    }
                    catch (JPack.NoSuchElementException e) {
                    }
                    String tempKey = Role.getKey(corePack);
                    if (tempKey != null && isRegistered(tempKey) == false) {
                        Role tempRole = new Role(corePack);
                        register(tempKey, i, tempRole);
                        if (tempKey.equals(id)) {
                            role = tempRole;
                        }
                    }
                }
            }
            return role;
        }
    }
}
