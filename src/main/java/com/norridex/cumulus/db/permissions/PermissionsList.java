package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents the list of all the permissions
 * of the catalog.
 *
 * @see com.norridex.cumulus.db.permissions.Permissions
 * @see com.norridex.cumulus.db.permissions.PermissionManager
 */
public final class PermissionsList extends ListPackWrapper {
	/**
	 * Maps list positions to "catalog:source" keys. It is filled once at construction and not
	 * updated afterwards. A package lacking either ID maps to a null key.
	 */
	private Map pos2idCache;
    private String tableName = null;
    private int sourceType;
    private PermissionManager permissionManager;

    /**
     * For internal use only.
     */
    PermissionsList(JPack coreData, String tableName, int sourceType, PermissionManager permissionManager)
    {
        super(coreData);
        this.tableName = tableName;
        this.sourceType = sourceType;
        this.permissionManager = permissionManager;
        initPositionCache();
    }

    String getTableName()
    {
        return tableName;
    }

    int getSourceType()
    {
        return sourceType;
    }

    /**
     * Returns how many individual permissions are in this list of permissions.
     * @return the number of permissions in this list of permissions
     */
    public int countPermissions() {
        return coreData.countItems();
    }

    /**
     * Returns an individual permission at the specified index from the list of permissions
     * @param index the index of the permission in the list to retrieve (zero based)
     * @return permission at the specified index or <code>null</code> if none was found
     */
    public Permissions getPermissions(int index) {
        // An index that is not in the cache yields a null key.
        return getPermissions((String) pos2idCache.get(index));
    }

    private void initPositionCache()
    {
        pos2idCache = new HashMap();
        final int count = countPermissions();
        for (int i = 0; i < count; i++) {
            JPack packageAt = null;
            try {
                // A package that cannot be read gets no cache entry.
                packageAt = coreData.getPackageAt(i);
                pos2idCache.put(i, Permissions.getKey(packageAt));
            }
            catch (JPack.NoSuchElementException e) {
                // left blank intentionally
            }
        }
    }

    /**
     * Adds the specified permission for the user or role to every
     * permissions entry in this list, doing nothing where the
     * permission is already added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to
     * be added
     * @param permission, permission to add
     * @param childPermissions whether this change applies to the child permission
     * set of this permission assignment; if false then we apply the permission to the current direct
     * assignments of permissions
     */
    public void addPermission(String userOrRole, String permission, boolean childPermissions) {
        int count = countPermissions();
        for (int i = 0; i < count; ++i) {
            // Fetching by index registers the entries on first use, so the loop runs on the same
            // wrappers that save() writes.
            Permissions permissions = getPermissions(i);
            permissions.addPermission(userOrRole, permission, childPermissions);
        }
    }

    /**
     * Removes the specified permission for the user or role from every
     * permissions entry in this list, doing nothing where the
     * permission is not yet added.
     * @param userOrRole, the name of the user/role in whose
     * permissions assignments list this permission is to
     * be removed
     * @param permission, permission to remove
     * @param childPermissions whether this change applies to the child permission
     * set of this permission assignment; if false then we apply the permission to the current direct
     * assignments of permissions
     */
    public void removePermission(String userOrRole, String permission, boolean childPermissions) {
        int count = countPermissions();
        for (int i = 0; i < count; ++i) {
            Permissions permissions = getPermissions(i);
            permissions.removePermission(userOrRole, permission, childPermissions);
        }
    }

    /**
     * Returns the permissions for the specified catalog and source.
     * @param catalogID, the source catalog in whose permissions
     * subsystem the permission is referenced
     * @param sourceID, the id of the permission within the specified catalog
     * @return the permissions assignments for the specified id or <code>null</code> if none was found
     */
    public Permissions getPermissions(int catalogID, int sourceID) {
        String key = Permissions.getKey(catalogID, sourceID);
        return getPermissions(key);
    }

    private Permissions getPermissions(String key) {
        Permissions permissions = (Permissions) getPackWrapper(key);
        if (permissions == null) {
            // On a miss, one pass wraps and registers every keyed package not yet registered, together
            // with its position. Later lookups for any key are then served from the wrappers. The
            // loop does not stop at the match.
            final int count = coreData.countItems();
            for (int i = 0; i < count; ++i) {
                JPack corePack = null;
                try {
                    corePack = coreData.getPackageAt(i);
                }
                catch (JPack.NoSuchElementException e) {
                    // do nothing
                }
                String tempKey = Permissions.getKey(corePack);
                if (tempKey != null && isRegistered(tempKey) == false) {
                    final Permissions tempPermissions = new Permissions(corePack, tableName, sourceType, permissionManager);
                    register(tempKey, i, tempPermissions);
                    if (tempKey.equals(key)) {
                        permissions = tempPermissions;
                    }
                }
            }
        }
        return permissions;
    }

    JPack getJPack()
    {
        return super.getPack();
    }

    public void save()
      throws InvalidStateException, CumulusException
    {
        permissionManager.setPermissions(this);
    }

    /**
     * The count is fixed when the iterator is created. next() does not check hasNext.
     */
    public Iterator getPermissionsIterator()
    {
        return new Iterator() {
            final int count = countPermissions();
            int i = 0;

            public void remove()
            {
                // this is not supported.
                throw new UnsupportedOperationException();
            }

            public boolean hasNext()
            {
                return i < count;
            }

            public Object next()
            {
                return getPermissions(i++);
            }
        };
    }
}
