package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the permission assignments for a single source
 * of a catalog in the permissions subsystem of the database.
 * @see com.norridex.cumulus.db.permissions.PermissionManager
 * @see com.norridex.cumulus.db.permissions.PermissionsList
 */
public final class Permissions extends RecordPackWrapper {
    /**
     * User and role names share one Names table with permission names. getUserAndRoleNames keeps
     * only names starting with "U:" or "R:", so "P:" entries never show up as users or roles.
     */
    private static final String PERMISSION_NAMES_PREFIX = "P:"; // ensures no collisions with user or role prefixes
    private static final int KEY_NAMES = JPack.buildKey("Name"); // int key of package containing Names
    private static final int KEY_ASSIGNMENTS = JPack.buildKey("Perm"); // int key of package containing PermissionAssignments
    private static final int KEY_CHILD_ENABLED = JPack.buildKey("UseC"); // Boolean (Content)
    private static final int KEY_CHILD_NAMES = JPack.buildKey("CNam"); // int key of package containing Names for child content
    private static final int KEY_CHILD_ASSIGNMENTS = JPack.buildKey("CPer"); // int key of package containing PermissionAssignments for child content
    private static final int KEY_CATALOG_ID = JPack.buildKey("ctID"); // int (Catalog, used as part of key for RecordPackWrapper)
    private static final int KEY_SOURCE_ID = JPack.buildKey("ID  "); // int (Source ID, used as part of key for RecordPackWrapper)

    private PermissionManager permissionManager;
    private boolean hasChanged = false;
    private String tableName = null;
    private int sourceType;

    /**
     * For internal use only.
     */
    Permissions(JPack coreData, String tableName, int sourceType, PermissionManager permissionManager) {
        super(coreData);

        this.tableName = tableName;
        this.sourceType = sourceType;
        this.permissionManager = permissionManager;
    }

    /**
     * Copies the permissions from another Permissions to this one. The catalog ID
     * and source ID of this Permissions is kept intact, only the permission names
     * and users/roles assignments are changed to reflect the copy.
     * @param permissions to copy to this one
     */
    public void copyFrom(final Permissions permissions) {
        // Both IDs must be read before coreData is replaced, because afterwards the getters would
        // return the copied source's IDs.
        final int myCatalogID = getCatalogID();
        final int mySourceID = getSourceID();

        // Everything else, including the child flag, names and assignments, comes from the other
        // pack.
        coreData = new JPack(permissions.coreData.getData());
        setCatalogID(myCatalogID);
        setSourceID(mySourceID);
        this.hasChanged = true;
    }

    /**
     * Returns the catalog's ID for these permissions.
     * @return the ID of the catalog associated to these permissions or <code>-1</code> if none was found
     */
    public int getCatalogID() {
        // Returns -1 when the pack has no catalog ID.
        return getOption(KEY_CATALOG_ID, -1);
    }

    /**
     * Sets the catalog's ID for these permissions.
     * @param id new ID to use for this permission
     */
    private void setCatalogID(final int id) {
        setOption(KEY_CATALOG_ID, id);
    }

    /**
     * Returns the source ID for these permissions.
     * @return the ID of the source associated to these permissions or
     * <code>-1</code> if none was found
     */
    public int getSourceID() {
        return getOption(KEY_SOURCE_ID, -1);
    }

    /**
     * Sets the source's ID for these permissions.
     * @param id, new id of the source
     */
    private void setSourceID(final int id) {
        setOption(KEY_SOURCE_ID, id);
    }

    int getSourceType() {
        return sourceType;
    }

    /**
     * Returns whether the child permissions of these permissions are to be used.
     * @return whether the child permissions are to be used
     * @see #setUseChildPermissions
     * @see #getUserAndRoleNames(boolean)
     * @see #addPermission(String, String, boolean)
     * @see #removePermission(String, String, boolean)
     */
    public boolean useChildPermissions() {
        // Returns false when the flag was never stored.
        return getOption(KEY_CHILD_ENABLED, false);
    }

    /**
     * Sets whether the child permissions of these permissions are to be used.
     * @param value whether the child permissions are to be used
     * @see #useChildPermissions()
     */
    public void setUseChildPermissions(boolean value) {
        // setOption does not set hasChanged, so it is set here.
        setOption(KEY_CHILD_ENABLED, value);
        hasChanged = true;
    }

    /**
     * Adds the specified permission to the user or role and applies it to
     * this permission assignment list, doing nothing if the user, role or
     * permission change is already added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to applied
     * @param permission, permission to assign
     */
    public void addPermission(String userOrRole, String permission) {
        addPermission(userOrRole, permission, false);
    }

    /**
     * Adds the specified permission to the user or role and applies it to
     * this permission assignment list, doing nothing if the user, role or
     * permission change is already added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to applied
     * @param permission, permission to assign
     * @param childPermissions whether this change applies to the child permission
     * set of this permission assignment; if false then we apply the permission to the current direct
     * (i.e. parent) assignments of permissions
     */
    public void addPermission(String userOrRole, String permission, boolean childPermissions) {
        // getID creates and stores a new ID for an unknown name. Entries left unreferenced are
        // dropped by cleanPermissions before saving.
        Names names = getNames(childPermissions);
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.addPermission(userOrRoleID, permissionID);
        this.hasChanged = true;
    }

    /**
     * Removes ALL permissions for a user/role.
     * @param userOrRole, the name of the user/role whose
     * permissions are to be removed
     */
    public void removeAllPermissions(String userOrRole) {
        removeAllPermissions(userOrRole, false);
    }

    /**
     * Removes ALL permissions for a user/role.
     * @param userOrRole, the name of the user/role whose
     * permissions are to be removed
     * @param childPermissions whether this change applies to the child permission
     * set of this permission assignment; if false then we apply the permission to the current direct
     * (i.e. parent) assignments of permissions
     */
    public void removeAllPermissions(String userOrRole, boolean childPermissions) {
        // For an unknown name, this allocates an ID that nothing references. The next clean
        // removes it again.
        Names names = getNames(childPermissions);
        int userOrRoleID = names.getID(userOrRole);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.removeAllPermissions(userOrRoleID);
        this.hasChanged = true;
    }

    /**
     * Removes the specified permission from the user's/role's permissions
     * assignment list  and does nothing if the user, role or permission
     * change is not yet added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission change is to
     * be removed
     * @param permission, permission to remove
     */
    public void removePermission(String userOrRole, String permission) {
        removePermission(userOrRole, permission, false);
    }

    /**
     * Removes the specified permission from the user's/role's permissions
     * assignment list  and does nothing if the user, role or permission
     * change is not yet added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission change is to
     * be removed
     * @param permission, permission to remove
     * @param childPermissions whether this change applies to the child permission
     * set of this permission assignment; if false then we apply the permission to the current direct
     * (i.e. parent) assignments of permissions
     */
    public void removePermission(String userOrRole, String permission, boolean childPermissions) {
        // Like addPermission, this allocates IDs for unknown names even when there is nothing to
        // remove. Cleaning before save drops them.
        Names names = getNames(childPermissions);
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.removePermission(userOrRoleID, permissionID);
        this.hasChanged = true;
    }

    /**
     * Checks whether the specified user or role has been assigned the
     * specified permission.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to be checked
     * @param permission, permission to check
     */
    public boolean hasPermission(String userOrRole, String permission) {
        return hasPermission(userOrRole, permission, false);
    }

    /**
     * Checks whether the specified user or role has been assigned the
     * specified permission.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to be checked
     * @param permission, permission to check
     * @param childPermissions whether this check applies to the child permission
     * set of this permission assignment; if false then we check the current direct
     * (i.e. parent) assignments of permissions
     */
    public boolean hasPermission(String userOrRole, String permission, boolean childPermissions) {
        Names names = getNames(childPermissions);
        // The prefix must be added before any lookup, since permission names are stored with it.
        permission = PERMISSION_NAMES_PREFIX + permission;
        // hasID is checked first so that a query never allocates IDs the way getID would.
        if (names.hasID(userOrRole) == false || names.hasID(permission) == false) return false;
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(permission);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        return permissionAssignments.hasPermission(userOrRoleID, permissionID);
    }

    /**
     * Gets the user and role names known to these permissions.
     * @return the collection of user and role names
     */
    public Collection<String> getUserAndRoleNames() {
        return getUserAndRoleNames(false);
    }

    /**
     * Gets the user and role names known to these permissions.
     * @param childPermissions whether the names of the child permission
     * set are returned; if false then the names of the current direct
     * (i.e. parent) assignments of permissions are returned
     * @return the collection of user and role names
     */
    public Collection<String> getUserAndRoleNames(boolean childPermissions)
    {
        // Only names the caller passed with a "U:" or "R:" prefix are returned, because
        // addPermission stores userOrRole exactly as given.
        return getNames(childPermissions).getUserAndRoleNames();
    }

    /**
     * Returns whether the state of these permissions
     * has changed since instantiation.
     * @return if the permission state has changed
     */
    public boolean hasChanged() {
        return hasChanged;
    }

    /**
     * Saves the state of this permissions instance into the database.
     * @throws InvalidStateException if the state is invalid
     * @throws CumulusException if there is some database error
     */
    public void save()
      throws InvalidStateException, CumulusException {
        permissionManager.setPermissions(this);
    }

    /**
     * Removes all user, role and permission entities, along with
     * the any entities from our permission assignments to the user or role
     * entities, that have no permission assignment entities that reference
     * them.
     */
    void cleanAllPermissions() {
        cleanPermissions(false);
        cleanPermissions(true);
    }

    /**
     * Removes all user, role and permission entities, along with
     * the any entities from our permission assignments to the user or role
     * entities, that have no permission assignment entities that reference
     * them.
     */
    void cleanPermissions(boolean childPermissions) {
        // Pruning must run in this order. Assignments first strip every referenced ID out of ids,
        // so only unreferenced IDs reach removeNames.
        Names names = getNames(childPermissions);
        // getIDs returns a fresh list, so removeUnassignedIDs may shrink it without touching the
        // name cache.
        final Collection ids = names.getIDs();
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.removeUnassignedIDs(ids);
        names.removeNames(ids);
    }

    /**
     * Lazily wraps the names pack and registers it under its key, so later calls return the same
     * instance. A new empty record pack is used when none is stored. Returns null if reading the
     * stored pack throws.
     */
    private Names getNames(boolean childPermissions) {
        int key = (childPermissions ? KEY_CHILD_NAMES : KEY_NAMES);
        Names names = (Names) getPackWrapper(key);
        if (names == null) {
            try {
                JPack namesPack;
                if (coreData.hasItem(key)) {
                    namesPack = coreData.getPackage(key);
                }
                else {
                    namesPack = JPack.newRecordPack();
                }
                names = new Names(namesPack);
                register(key, names);
            }
            catch (JPack.NoSuchElementException e) {
                // left blank intentionally
            }
        }
        return names;
    }

    /**
     * Lazily wraps the assignments pack in the same way as getNames, with the same null result if
     * reading fails.
     */
    private PermissionAssignments getPermissionAssignments(boolean childPermissions) {
        int key = (childPermissions ? KEY_CHILD_ASSIGNMENTS : KEY_ASSIGNMENTS);
        PermissionAssignments permissionAssignments = (PermissionAssignments) getPackWrapper(key);
        if (permissionAssignments == null) {
            try {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(key)) {
                    permissionAssignmentsPack = coreData.getPackage(key);
                }
                else {
                    permissionAssignmentsPack = JPack.newRecordPack();
                }
                permissionAssignments = new PermissionAssignments(permissionAssignmentsPack);
                register(key, permissionAssignments);
            }
            catch (JPack.NoSuchElementException e) {
                // left blank intentionally
            }
        }
        return permissionAssignments;
    }

    /**
     * Builds the lookup key "catalogID:sourceID". For example, catalog 3 and source 17 give
     * "3:17". PermissionsList registers its entries under this key.
     */
    static String getKey(int catalogID, int sourceID) {
        return String.valueOf(catalogID) + ':' + String.valueOf(sourceID);
    }

    static String getKey(JPack pack) {
        try {
            // Returns null unless both IDs are present.
            if (pack.hasItem(KEY_CATALOG_ID) == false || pack.hasItem(KEY_SOURCE_ID) == false) return null;
            return getKey(pack.getInt(KEY_CATALOG_ID), pack.getInt(KEY_SOURCE_ID));
        }
        catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    @Override
    protected JPack savePack() {
        // Cleaning runs before writing, so unreferenced names and empty assignment lists are never
        // persisted.
        cleanAllPermissions();
        return super.savePack();
    }

    JPack getJPack() {
        return super.getPack();
    }

    String getTableName() {
        return tableName;
    }

    /**
     * This inner class represents the permission assignments of a
     * permissions entity.
     */
    private class PermissionAssignments extends RecordPackWrapper {
        /**
         * Built on first use. Every change writes to both this cache and the pack.
         */
        Map<Integer, int[]> permID2assignments = null;

        PermissionAssignments(JPack coreData) {
            super(coreData);
        }

        boolean hasPermission(int userOrRole, int permission) {
                    boolean hasPermission = false;
            Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
            // A permission with no stored array has no assignees.
            int[] assignmentsForPermission = permID2assignments.get(permission);
            if (assignmentsForPermission != null) {
                hasPermission = Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0;
            }
            return hasPermission;
        }

        private synchronized void setPermissionsToAssignments(Map<Integer, int[]> map) {
            permID2assignments = map;
        }

        private synchronized Map<Integer, int[]> getPermissionsToAssignments() {
            if (permID2assignments == null) {
                final int count = coreData.countItems();
                final Map<Integer, int[]> tempPermAssignments = new HashMap<Integer, int[]>(count);
                for (int i = 0; i < count; ++i) {
                    try {
                        int key = coreData.getIndKey(i);
                        int[] intArray = coreData.getIntArray(key);
                        // The arrays are sorted as they are loaded, since binarySearch needs
                        // sorted input whatever order the pack stored them in.
                        Arrays.sort(intArray);
                        tempPermAssignments.put(key, intArray);
                    }
                    catch (JPack.NoSuchElementException e) {
                        // left blank intentionally
                    }
                }
                permID2assignments = tempPermAssignments;
            }
            return permID2assignments;
        }

        synchronized void addPermission(int userOrRole, int permission) {
            Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
            Integer permKey = permission;
            int[] assignmentsForPermission = permID2assignments.get(permKey);
            // The first assignee of a permission starts from an empty array.
            if (assignmentsForPermission == null) {
                assignmentsForPermission = new int[0];
            }
            else {
                if (Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0) {
                    // if assignment to user already exists
                    // do nothing
                    return;
                }
            }
            // otherwise create a new int[], add user to the new array and cache and pack
            int newdata[] = new int[assignmentsForPermission.length + 1];
            System.arraycopy(assignmentsForPermission, 0, newdata, 0, assignmentsForPermission.length);
            newdata[assignmentsForPermission.length] = userOrRole;
            // Appending and then sorting keeps the array ordered. For example, [2, 5] plus 3
            // becomes [2, 5, 3], which sorts to [2, 3, 5].
            Arrays.sort(newdata);
            permID2assignments.put(permKey, newdata);
            coreData.putIntArray(permission, newdata);
        }

        synchronized void removePermission(int userOrRole, int permission) {
            Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
            Integer permKey = permission;
            int[] assignmentsForPermission = permID2assignments.get(permKey);
            if (assignmentsForPermission == null) return;
            int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRole);
            if (idxOfEntry < 0) return;
            // Removing the last assignee leaves an empty array in place. removeUnassignedIDs
            // deletes that array later.
            int[] newdata = new int[assignmentsForPermission.length - 1];
            // Copies the part before the index, then the part after it. For example, removing 3
            // from [2, 3, 5] (index 1) copies [2], then one element from index 2, giving [2, 5].
            System.arraycopy(assignmentsForPermission, 0, newdata, 0, idxOfEntry);
            // When the entry is the last one, there is nothing after it to copy.
            if (idxOfEntry < assignmentsForPermission.length - 1) {
                System.arraycopy(assignmentsForPermission, idxOfEntry + 1, newdata, idxOfEntry, (assignmentsForPermission.length - 1) - idxOfEntry);
            }
            permID2assignments.put(permKey, newdata);
            coreData.putIntArray(permission, newdata);
        }

        synchronized void removeAllPermissions(int userOrRoleID) {
            Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
            // The updated entries go into a new map that replaces the cache at the end.
            // Permissions whose only assignee was this ID are left out of it.
            Map<Integer, int[]> tempMap = new HashMap<Integer, int[]>(permID2assignments.size());
            for (Iterator iterator1 = permID2assignments.entrySet().iterator(); iterator1.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator1.next();
                Integer permKey = (Integer) entry.getKey();
                int[] assignmentsForPermission = (int[]) entry.getValue();
                int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRoleID);
                if (idxOfEntry >= 0) {
                    if (assignmentsForPermission.length == 1) {
                        // we don't want to wipe out the permission yet,
                        // we only want to wipe out the permission asignment
                        coreData.deleteItem(permKey);

                    }
                    else {
                        int[] newdata = new int[assignmentsForPermission.length - 1];
                        System.arraycopy(assignmentsForPermission, 0, newdata, 0, idxOfEntry);
                        if (idxOfEntry < assignmentsForPermission.length - 1) {
                            System.arraycopy(assignmentsForPermission, idxOfEntry + 1, newdata, idxOfEntry, (assignmentsForPermission.length - 1) - idxOfEntry);
                        }
                        tempMap.put(permKey, newdata);
                        coreData.putIntArray(permKey, newdata);
                    }
                }
                else {
                    // Permissions not assigned to this ID carry over unchanged.
                    tempMap.put(permKey, assignmentsForPermission);
                }
            }
            setPermissionsToAssignments(tempMap);
        }

        /**
         * Shrinks iDs in place to the IDs that nothing references. Referenced IDs are the
         * permission keys with a non-empty array and every assignee in those arrays. For example,
         * with names 1 to 3 and assignments {2: [1]}, only 3 is left.
         */
        synchronized void removeUnassignedIDs(final Collection iDs) {
            Set foundIDs = new HashSet();
            Map permID2assignments = getPermissionsToAssignments();
            for (Iterator iterator1 = permID2assignments.entrySet().iterator(); iterator1.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator1.next();
                Integer permKey = (Integer) entry.getKey();
                int[] assignmentsForPermission = (int[]) entry.getValue();
                if (assignmentsForPermission.length > 0) {
                    // add the set of id names that are assigned
                    foundIDs.add(permKey);
                    for (int i = 0; i < assignmentsForPermission.length; ++i) {
                        int assignedID = assignmentsForPermission[i];
                        foundIDs.add(assignedID);
                    }
                }
                else {
                    // Empty arrays come from removePermission. They are dropped here from both the
                    // cache and the pack, and their permission ID is then not counted as found.
                    iterator1.remove();
                    coreData.deleteItem(permKey);
                }
            }
            iDs.removeAll(foundIDs);
        }
    }

    /**
     * This inner class stores the mappings between the user, role and
     * permission names and their internal int IDs.
     */
    private class Names extends RecordPackWrapper {
        private static final String UID_PREFIX_ROLE = "R:";
        private static final String UID_PREFIX_USER = "U:";

        private Map<String, Integer> nameToID = null;
        /**
         * The highest ID seen so far. New names get the next value. Removing names does not lower
         * it, so one instance never hands out a removed ID again. After a reload, initCache
         * recomputes it from the remaining keys.
         */
        int maxKey = 0;

        Names(JPack coreData) {
            super(coreData);
            initCache();
        }

        synchronized Collection<Integer> getIDs() {
            // Returns a copy that callers may modify.
            return new ArrayList<Integer>(nameToID.values());
        }

        synchronized Collection<String> getUserAndRoleNames() {
            List<String> result = new ArrayList<String>();
            for (final String name : nameToID.keySet()) {
                if (name.startsWith(UID_PREFIX_ROLE) || name.startsWith(UID_PREFIX_USER)) {
                    result.add(name);
                }
            }
            return result;
        }

        synchronized boolean hasID(String name) {
            return nameToID.get(name) != null;
        }

        synchronized int getID(String name) {
            Integer idObj = nameToID.get(name);
            if (idObj == null) {
                // For example, when maxKey is 4, the new name gets ID 5 and is written to both the
                // cache and the pack.
                idObj = ++maxKey;
                nameToID.put(name, idObj);
                this.coreData.putString(maxKey, name);
            }
            return idObj;
        }

        private synchronized void initCache() {
            nameToID = new HashMap<String, Integer>();
            final int count = coreData.countItems();
            for (int i = 0; i < count; ++i) {
                try {
                    int key = coreData.getIndKey(i);
                    maxKey = Math.max(maxKey, key);
                    // If two keys hold the same name, the later key wins in the cache. maxKey
                    // still counts both keys.
                    nameToID.put(this.coreData.getString(key), key);
                }
                catch (JPack.NoSuchElementException e) {
                    // left blank intentionally
                }
            }
        }

        synchronized void removeNames(final Collection iDs) {
            Map.Entry entry;
            // Each removed name is deleted from both the pack and the cache.
            for (Iterator iterator = nameToID.entrySet().iterator(); iterator.hasNext(); ) {
                entry = (Map.Entry) iterator.next();
                Integer key = (Integer) entry.getValue();
                if (iDs.contains(key)) {
                    coreData.deleteItem(key);
                    iterator.remove();
                }
            }
        }

        synchronized void removeName(String userOrRole) {
            Integer id = nameToID.remove(userOrRole);
            if (id != null) {
                coreData.deleteItem(id);
            }
        }
    }
}
