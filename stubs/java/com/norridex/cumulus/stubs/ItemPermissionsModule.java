/*
 * Stand-in for the catalog server, which cannot be had: the server module that keeps the
 * permissions of single items (and of catalogs) and lists the users and roles to assign them to,
 * as db.permissions.PermissionManager talks to it. The permissions of an item are kept by source
 * type, catalog ID, table and item ID, as the pack that db.permissions.Permissions edits.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.utils.JPack;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ItemPermissionsModule implements ModuleHandler {

    public static final String NAME = "{EFA034AE-126F-401F-A007-6D8D110DFC55}";
    /** Source type of an item's permissions (PermissionManager.SOURCE_TYPE_ITEM). */
    public static final int SOURCE_TYPE_ITEM = 4;

    private static final int MESSAGE = JPack.buildKey("Mess"), DATA = JPack.buildKey("Data"), SOURCE_TYPE = JPack.buildKey("Srce"),
            SOURCE_IDS = JPack.buildKey("ID  "), TABLE = JPack.buildKey("Tabl"), MATCH = JPack.buildKey("Mtch"), USER = JPack.buildKey("User"),
            ROLE_LIST = JPack.buildKey("RLst"), USER_LIST = JPack.buildKey("ULst"), UNIQUE_ID = JPack.buildKey("UnID"),
            DISPLAY_NAME = JPack.buildKey("DNam");
    private static final int GET_PERMISSIONS = JPack.buildKey("GetP"), SET_PERMISSIONS = JPack.buildKey("SetP"), GET_ROLES = JPack.buildKey("GetR"),
            GET_USERS = JPack.buildKey("GetU"), GET_USER_BY_LOGIN_NAME = JPack.buildKey("UsLN"), IS_ADVANCED_MODE = JPack.buildKey("IsAM");
    /** The keys of one source's permissions (db.permissions.Permissions). */
    private static final int CATALOG_ID = JPack.buildKey("ctID"), SOURCE_ID = JPack.buildKey("ID  "), NAMES = JPack.buildKey("Name"),
            ASSIGNMENTS = JPack.buildKey("Perm"), USE_CHILD = JPack.buildKey("UseC"), CHILD_ASSIGNMENTS = JPack.buildKey("CPer");
    private static final String PERMISSION_PREFIX = "P:";

    private final UserStore store;
    private final Map<String, JPack> permissions = new ConcurrentHashMap<>();

    ItemPermissionsModule(UserStore store) {
        this.store = store;
    }

    private static String key(int sourceType, int catalogID, String table, int sourceID) {
        return sourceType + ":" + catalogID + ":" + (table == null ? "" : table) + ":" + sourceID;
    }

    @Override
    public byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack message = new JPack(data);
        int name = message.getInt(MESSAGE);
        JPack parameters = message.hasItem(DATA) ? message.getPackage(DATA) : JPack.newRecordPack();
        JPack reply;
        if (name == GET_PERMISSIONS)
            reply = getPermissions(parameters);
        else if (name == SET_PERMISSIONS)
            reply = setPermissions(parameters);
        else if (name == GET_ROLES)
            reply = roles();
        else if (name == GET_USERS)
            reply = users(parameters.getString(MATCH));
        else if (name == GET_USER_BY_LOGIN_NAME)
            reply = userByLoginName(parameters.getString(MATCH));
        else if (name == IS_ADVANCED_MODE) {
            reply = JPack.newRecordPack();
            reply.putBoolean(DATA, !store.isSimpleMode());
        } else
            throw new CumulusException("server module " + module + " takes no message " + JPack.keyToString(name));
        return reply.getData();
    }

    private static String table(JPack parameters) {
        return parameters.hasItem(TABLE) ? parameters.getString(TABLE) : null;
    }

    /** One entry per catalog and source ID pair: the stored permissions, or none yet. */
    private JPack getPermissions(JPack parameters) {
        int sourceType = parameters.getInt(SOURCE_TYPE);
        int[] ids = parameters.getIntArray(SOURCE_IDS);
        JPack list = JPack.newListPack();
        for (int i = 0; i + 1 < ids.length; i += 2) {
            store.server.catalog(ids[i]);
            JPack entry = permissions.get(key(sourceType, ids[i], table(parameters), ids[i + 1]));
            if (entry == null) {
                entry = JPack.newRecordPack();
                entry.putInt(CATALOG_ID, ids[i]);
                entry.putInt(SOURCE_ID, ids[i + 1]);
            }
            list.putPackageAt(entry);
        }
        return list;
    }

    /** Stores each entry; an entry that assigns nothing removes the source's permissions. */
    private JPack setPermissions(JPack parameters) {
        int sourceType = parameters.getInt(SOURCE_TYPE);
        JPack list = parameters.getPackage(DATA);
        for (int i = 0; i < list.countItems(); i++) {
            JPack entry = list.getPackageAt(i);
            int catalogID = entry.getInt(CATALOG_ID);
            store.server.catalog(catalogID);
            String key = key(sourceType, catalogID, table(parameters), entry.getInt(SOURCE_ID));
            if (assignsNothing(entry))
                permissions.remove(key);
            else
                permissions.put(key, entry);
        }
        return JPack.newRecordPack();
    }

    private static boolean assignsNothing(JPack entry) {
        return (!entry.hasItem(ASSIGNMENTS) || entry.getPackage(ASSIGNMENTS).countItems() == 0)
                && (!entry.hasItem(CHILD_ASSIGNMENTS) || entry.getPackage(CHILD_ASSIGNMENTS).countItems() == 0)
                && !(entry.hasItem(USE_CHILD) && entry.getBoolean(USE_CHILD));
    }

    /**
     * The unique IDs of the users and roles that an item's own permissions give the permission;
     * null when the item has no permissions of its own.
     */
    public Set<String> assignees(int catalogID, String table, int itemID, String permission) {
        JPack entry = permissions.get(key(SOURCE_TYPE_ITEM, catalogID, table, itemID));
        if (entry == null || !entry.hasItem(ASSIGNMENTS))
            return null;
        JPack names = entry.getPackage(NAMES), assignments = entry.getPackage(ASSIGNMENTS);
        Set<String> result = new HashSet<>();
        for (int i = 0; i < assignments.countItems(); i++) {
            int permissionID = assignments.getIndKey(i);
            if ((PERMISSION_PREFIX + permission).equals(names.getString(permissionID)))
                for (int assignee : assignments.getIntArray(permissionID))
                    result.add(names.getString(assignee));
        }
        return result;
    }

    /**
     * The permissions that a permission template (prefs.PermissionTemplate) gives a new item: its
     * assignments, the current user's placeholder standing for the user who creates the item.
     */
    static JPack fromTemplate(JPack template, String uniqueUserID) {
        JPack permissions = JPack.newRecordPack();
        if (!template.hasItem(ASSIGNMENTS))
            return permissions;
        JPack names = new JPack(template.getPackage(NAMES).getData());
        for (int i = 0; i < names.countItems(); i++)
            if (PermissionManager.UUID_CURRENT_USER.equals(names.getString(names.getIndKey(i))))
                names.putString(names.getIndKey(i), uniqueUserID);
        permissions.putPackage(NAMES, names);
        permissions.putPackage(ASSIGNMENTS, template.getPackage(ASSIGNMENTS));
        return permissions;
    }

    private static JPack userOrRole(String uniqueID, String displayName) {
        JPack entry = JPack.newRecordPack();
        entry.putString(UNIQUE_ID, uniqueID);
        entry.putString(DISPLAY_NAME, displayName);
        return entry;
    }

    private JPack roles() {
        JPack list = JPack.newListPack();
        for (RoleState role : store.roles())
            list.putPackageAt(userOrRole(role.uniqueID, role.name()));
        JPack reply = JPack.newRecordPack();
        reply.putPackage(ROLE_LIST, list);
        return reply;
    }

    /** The users whose login name contains the text, ignoring case. */
    private JPack users(String match) {
        JPack list = JPack.newListPack();
        for (String login : UserStore.sorted(store.server.users.keySet()))
            if (login.toLowerCase().contains(match.toLowerCase()))
                list.putPackageAt(userOrRole(store.server.user(login).uniqueID, login));
        JPack reply = JPack.newRecordPack();
        reply.putPackage(USER_LIST, list);
        return reply;
    }

    private JPack userByLoginName(String login) {
        JPack reply = JPack.newRecordPack();
        UserState user = store.server.users.get(login);
        if (user != null)
            reply.putPackage(USER, userOrRole(user.uniqueID, user.login));
        return reply;
    }
}
