/*
 * Stores one table's permission settings in a JPack: a table name, a display name, a Names
 * registry giving IDs to both user/role names and permission names, and two PermissionAssignments
 * maps, one for grants and one for removals. Public methods turn names into IDs through Names and
 * call a private helper with the map they act on, so each operation works the same way on grants
 * and on removals. The three sub-managers are built on first use from coreData, or from an empty
 * record pack, and registered under their data key so later calls reuse them. getPack tidies both
 * maps and the registry before handing the pack out.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PermissionsListTable extends BaseManager
{
    /**
     * Permission names share the Names registry with user and role names, so they are stored with
     * this prefix to keep them apart; permission "Edit" is held as "P:Edit".
     */
    private static final String PERMISSION_NAMES_PREFIX = "P:";
    /**
     * Indices into registry and dataKeys; each must match its entry's place in the registry array.
     */
    private static final int TABLE_NAME = 0;
    private static final int DISPLAY_NAME = 1;
    private static final int NAMES = 2;
    private static final int ASSIGNMENTS = 3;
    private static final int REMOVEMENTS = 4;

    protected static final RegistryEntry[] registry = new RegistryEntry[]
    {
            new RegistryEntry("TNam", String.class,
                    "Table Name", false),
            new RegistryEntry("DNam", String.class,
                    "Table Display Name", false),
            new RegistryEntry("Name", PermissionTemplate.Names.class,
                    "Name Registry (ID -> Name)", false),
            new RegistryEntry("Perm", PermissionTemplate.PermissionAssignments.class,
                    "Permission Assignments (Permission ID -> UID[]))", false),
            new RegistryEntry("-Per", PermissionTemplate.PermissionAssignments.class,
                    "Permission Removals (Permission ID -> UID[])", false)
    };

    /**
     * Holds the packed key of each registry entry at the same index, filled by the static block.
     */
    protected static final int[] dataKeys = new int[registry.length];

    /**
     * Only entries flagged as child classes go in here; none of the five entries is, so the map
     * stays empty.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    /**
     * Primary-key field names, holding only the table-name key to match the single value from
     * getPKValues.
     */
    private static String[] keys;

    static
    { int           dataSize = registry.length;
        for (int i = 0; i < dataSize; i++)
        {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }

        keys = new String[1];
        keys[0] = registry[TABLE_NAME].key;
    }

    PermissionsListTable (JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    public String getTableName()
    {
        // Returns null when no table name is stored, whereas the display name falls back to "".
        return getOption(dataKeys[TABLE_NAME], (String)null);
    }

    void setTableName(String value)
    {
        setOption(dataKeys[TABLE_NAME], value);
    }

    public String getTableDisplayName()
    {
        return getOption(dataKeys[DISPLAY_NAME], "");
    }
    void setTableDisplayName(String tableDisplayString)
    {
        setOption(dataKeys[DISPLAY_NAME], tableDisplayString);
    }

    /**
     * Adds the pair to the target map and takes the same pair out of the opposite map, so after
     * this call a grant and a removal of one permission for one user or role do not stand
     * together.
     */
    private void addPermission(String userOrRole, String permission, PermissionTemplate.PermissionAssignments permissionAssignments, PermissionTemplate.PermissionAssignments removeAssignments)
    {
        PermissionTemplate.Names names = getNames();
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        permissionAssignments.addPermission(userOrRoleID, permissionID);
        removeAssignments.removePermission(userOrRoleID, permissionID);
    }

    public void addPermission(String userOrRole, String permission)
    {
        addPermission(userOrRole, permission, getPermissionAssignments(), getPermissionRemovals());
    }

    /**
     * Passes the maps swapped: this records a removal and drops any matching grant.
     */
    public void addPermissionRemoval(String userOrRole, String permission)
    {
        addPermission(userOrRole, permission, getPermissionRemovals(), getPermissionAssignments());
    }

    /**
     * Clears every grant and removal held for the user or role in both maps, then drops its name
     * from the registry.
     */
    private void removeAllPermissions(String userOrRole, PermissionTemplate.PermissionAssignments permissionAssignments, PermissionTemplate.PermissionAssignments permissionRemovals)
    {
        PermissionTemplate.Names names = getNames();
        int userOrRoleID = names.getID(userOrRole);
        permissionAssignments.removeAllPermissions(userOrRoleID);
        permissionRemovals.removeAllPermissions(userOrRoleID);
        names.removeName(userOrRole);
    }

    public void removeUserOrRole(String userOrRole)
    {
        removeAllPermissions(userOrRole, getPermissionAssignments(), getPermissionRemovals());
    }

    /**
     * Unlike addPermission, this touches only the given map; an entry in the opposite map is left
     * as it is.
     */
    private void removePermission(String userOrRole, String permission, PermissionTemplate.PermissionAssignments permissionAssignments)
    {
        PermissionTemplate.Names names = getNames();
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        permissionAssignments.removePermission(userOrRoleID, permissionID);
    }

    public void removePermission(String userOrRole, String permission)
    {
        removePermission(userOrRole, permission, getPermissionAssignments());
    }

    public void removePermissionRemoval(String userOrRole, String permission)
    {
        removePermission(userOrRole, permission, getPermissionRemovals());
    }

    /**
     * Both names are checked with hasID first, so an unknown user, role or permission gives false
     * without calling getID.
     */
    private boolean hasPermission(String userOrRole, String permission, PermissionTemplate.PermissionAssignments permissionAssignments)
    {
        PermissionTemplate.Names names = getNames();
        String internalPermission = PERMISSION_NAMES_PREFIX + permission;
        if (names.hasID(userOrRole) && names.hasID(internalPermission))
        {
            int userOrRoleID = names.getID(userOrRole);
            int permissionID = names.getID(internalPermission);
            return permissionAssignments.hasPermission(userOrRoleID, permissionID);
        }
        return false;
    }

    public boolean hasPermission(String userOrRole, String permission)
    {
        return hasPermission(userOrRole, permission, getPermissionAssignments());
    }

    public boolean hasPermissionRemoval(String userOrRole, String permission)
    {
        return hasPermission(userOrRole, permission, getPermissionRemovals());
    }

    /**
     * Maps each permission ID back to its name and strips the prefix, so "P:Edit" comes back as
     * "Edit". IDs with no name are skipped, and an unknown user or role yields an empty
     * collection.
     */
    private Collection<String> getPermissions(String userOrRole, PermissionTemplate.PermissionAssignments permissionAssignments)
    {
        Collection<String> result = new ArrayList<String>();
        PermissionTemplate.Names names = getNames();
        if (names.hasID(userOrRole))
        {
            int userOrRoleID = names.getID(userOrRole);
            Collection<Integer> permissionIDs = permissionAssignments.getPermissions(userOrRoleID);
            for(Integer permID : permissionIDs)
            {
                String name = names.getName(permID);
                if(name != null)
                {
                    result.add(name.substring(PERMISSION_NAMES_PREFIX.length()));
                }
            }
        }
        return result;
    }

    public Collection<String> getPermissions(String userOrRole)
    {
        return getPermissions(userOrRole, getPermissionAssignments());
    }

    public Collection<String> getPermissionRemovals(String userOrRole)
    {
        return getPermissions(userOrRole, getPermissionRemovals());
    }

    public Collection<String> getUserAndRoleNames()
    {
        return getNames().getUserAndRoleNames();
    }

    /**
     * The ID collection from Names is handed to both maps' removeUnassignedIDs before
     * names.removeNames gets the same collection, so the maps are dealt with first.
     */
    void cleanPermissions()
    {
        PermissionTemplate.Names names = getNames();
        Collection iDs = names.getIDs();
        getPermissionAssignments().removeUnassignedIDs(iDs);
        getPermissionRemovals().removeUnassignedIDs(iDs);
        names.removeNames(iDs);
    }

    /**
     * Lazily builds the Names manager. A registered one is reused; otherwise it wraps the stored
     * subpack or, when there is none, a new empty record pack, and registers it under its data
     * key. If reading the subpack throws NoSuchElementException, null is returned.
     */
    private PermissionTemplate.Names getNames()
    {
        PermissionTemplate.Names names = (PermissionTemplate.Names) getBaseManager(dataKeys[NAMES]);
        if (names == null)
            try
            {
                JPack namesPack;
                if (coreData.hasItem(dataKeys[NAMES]))
                    namesPack = coreData.getPackage(dataKeys[NAMES]);
                else
                    namesPack = JPack.newRecordPack();
                names = new PermissionTemplate.Names(namesPack, saver,
                        buildPath(registry[NAMES].key),
                        preferences, changeManager);
                register(dataKeys[NAMES], names);
            }
            catch (JPack.NoSuchElementException ignored) {}

        return names;
    }

    /**
     * Same lazy pattern as getNames, for the grants map under its own key.
     */
    private PermissionTemplate.PermissionAssignments getPermissionAssignments()
    {
        PermissionTemplate.PermissionAssignments permissionAssignments = (PermissionTemplate.PermissionAssignments) getBaseManager(dataKeys[ASSIGNMENTS]);
        if (permissionAssignments == null)
            try
            {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(dataKeys[ASSIGNMENTS]))
                    permissionAssignmentsPack = coreData.getPackage(dataKeys[ASSIGNMENTS]);
                else
                    permissionAssignmentsPack = JPack.newRecordPack();
                permissionAssignments = new PermissionTemplate.PermissionAssignments(permissionAssignmentsPack, saver,
                        buildPath(registry[ASSIGNMENTS].key),
                        preferences, changeManager);
                register(dataKeys[ASSIGNMENTS], permissionAssignments);
            }
            catch (JPack.NoSuchElementException ignored) {}

        return permissionAssignments;
    }

    /**
     * Same pattern again for the removals map, which has the grants map's type but its own key and
     * path.
     */
    private PermissionTemplate.PermissionAssignments getPermissionRemovals()
    {
        PermissionTemplate.PermissionAssignments permissionAssignments = (PermissionTemplate.PermissionAssignments) getBaseManager(dataKeys[REMOVEMENTS]);
        if (permissionAssignments == null)
            try
            {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(dataKeys[REMOVEMENTS]))
                    permissionAssignmentsPack = coreData.getPackage(dataKeys[REMOVEMENTS]);
                else
                    permissionAssignmentsPack = JPack.newRecordPack();
                permissionAssignments = new PermissionTemplate.PermissionAssignments(permissionAssignmentsPack, saver,
                        buildPath(registry[REMOVEMENTS].key),
                        preferences, changeManager);
                register(dataKeys[REMOVEMENTS], permissionAssignments);
            }
            catch (JPack.NoSuchElementException ignored) {}

        return permissionAssignments;
    }

    /**
     * Runs cleanPermissions first so the returned pack reflects the tidied maps and registry.
     */
    @Override
    public JPack getPack()
    {
        cleanPermissions();
        return super.getPack();
    }

    /**
     * Reads the table name from a raw pack without wrapping it, returning null when the item is
     * absent or cannot be read. It is static so list code can name packs before any wrapper
     * exists.
     */
    static String readName(JPack core)
    {
        try
        {
            if (!core.hasItem(PermissionsListTable.dataKeys[PermissionsListTable.TABLE_NAME]))
                return null;
            return core.getString(PermissionsListTable.dataKeys[PermissionsListTable.TABLE_NAME]);
        }
        catch (JPack.NoSuchElementException ignored)
        { return null; }
    }

    protected static boolean hasChildClasses()
    { return (false); }

    protected static String[] getPKKeys()
    { return (keys); }

    protected static String[] getPKValues(String name)
    {
        return (new String[] { name });
    }

    /**
     * The primary-key value is read from the pack itself, so it is null when the pack holds no
     * table name.
     */
    protected static String[] getPKValues(JPack core)
    {
        return (new String[] { readName(core) });
    }
}
