/*
 * Stand-in for the catalog server, which cannot be had: the user store of one server (its users
 * are ServerState.users): roles, user field definitions, departments, client groups, the licensed
 * products and the authentication mode; the named sets it lists are those of the server's settings
 * tree (prefs.SettingsTree). Installed on every new server (StandInModules) together with its item
 * permissions module.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContextPredefinedFields;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.utils.JPack;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class UserStore {

    /** The keys of a user field definition (usermanagement.UserFieldDefinition). */
    public static final int FIELD_TYPE = JPack.buildKey("Type"), FIELD_UID = JPack.buildKey("GUID"), FIELD_NAMES = JPack.buildKey("Name");
    /** User field types (FieldValue.getValue). */
    public static final int TYPE_STRING = 0, TYPE_BOOLEAN = 1, TYPE_INTEGER = 2, TYPE_DOUBLE = 3, TYPE_DATE = 4, TYPE_STRING_ENUM = 7,
            TYPE_LONG = 9;
    /** The keys of a department (AuthenticationManager.Department) and of a client group (OpenCatalogClientGroup). */
    public static final int DEPARTMENT_NAME = JPack.buildKey("Name"), DEPARTMENT_ID = JPack.buildKey("ID  "),
            DEPARTMENT_CHILDREN = JPack.buildKey("Kids"), CLIENT_GROUP_NAME = JPack.buildKey("Name");

    private static final Map<ServerState, UserStore> STORES = Collections.synchronizedMap(new WeakHashMap<>());
    /** The field definitions every user store has: the fields of UserContextPredefinedFields. */
    private static final Map<GUID, JPack> PREDEFINED_FIELDS = predefinedFields();

    public final ServerState server;
    public final ItemPermissionsModule itemPermissions;
    /** The products the licence grants (UID to name): the stand-in's licence grants none. */
    public final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, RoleState> roles = new LinkedHashMap<>();
    private final Map<GUID, JPack> fieldDefinitions = new LinkedHashMap<>(PREDEFINED_FIELDS);
    private final Map<String, JPack> clientGroups = new TreeMap<>();
    private JPack departments = JPack.newRecordPack();
    private int nextDepartmentID = 1;
    private boolean simpleMode = true;

    private UserStore(ServerState server) {
        this.server = server;
        this.itemPermissions = new ItemPermissionsModule(this);
    }

    /** Installs a user store and its item permissions module on a new server. */
    public static void install(ServerState server) {
        UserStore store = new UserStore(server);
        STORES.put(server, store);
        server.addModule(ItemPermissionsModule.NAME, store.itemPermissions);
    }

    public static UserStore of(ServerState server) {
        return STORES.get(server);
    }

    /** The field definitions of a session's user: the server's, or the predefined ones for a local session. */
    public static Map<GUID, JPack> fieldDefinitions(SessionState session) {
        return session.remote ? of(session.connection.server).fieldDefinitions() : PREDEFINED_FIELDS;
    }

    private static Map<GUID, JPack> predefinedFields() {
        Map<GUID, JPack> fields = new LinkedHashMap<>();
        for (Field constant : UserContextPredefinedFields.class.getFields()) {
            if (!constant.getName().startsWith("FID_"))
                continue;
            String name = constant.getName().substring(4);
            int type = name.endsWith("DATE") ? TYPE_DATE : name.endsWith("ACTIVE") ? TYPE_BOOLEAN : name.endsWith("OPTIONS") ? TYPE_INTEGER : TYPE_STRING;
            try {
                GUID uid = (GUID) constant.get(null);
                fields.put(uid, newFieldDefinition(uid, Schema.nameOfConstant(name), type));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return Collections.unmodifiableMap(fields);
    }

    public static JPack newFieldDefinition(GUID uid, String name, int type) {
        JPack definition = JPack.newRecordPack();
        JPack names = JPack.newRecordPack();
        names.putString(0, name);
        definition.putGUID(FIELD_UID, uid);
        definition.putPackage(FIELD_NAMES, names);
        definition.putInt(FIELD_TYPE, type);
        return definition;
    }

    /** Names in the order of the default locale. */
    public static List<String> sorted(Collection<String> names) {
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(Collator.getInstance());
        return sorted;
    }

    /**
     * The server's named sets of one kind, by its server settings key ("AHST", "RQry", "PeTL", ...):
     * name to set, as the server's settings tree holds them.
     */
    public Map<String, JPack> namedSets(String key) {
        return SettingsTree.of(server).serverNamedSets(JPack.buildKey(key));
    }

    // ---------------------------------------------------------------- users

    public synchronized UserState createUser(String login) {
        if (server.users.containsKey(login))
            throw new CumulusException("a user named " + login + " already exists");
        UserState user = new UserState(login, "", false);
        server.users.put(login, user);
        return user;
    }

    public synchronized void deleteUser(String login) {
        server.user(login);
        server.users.remove(login);
    }

    public UserState userByUniqueID(String uniqueID) {
        for (UserState user : server.users.values())
            if (user.uniqueID.equals(uniqueID))
                return user;
        throw new CumulusException("user " + uniqueID + " not found");
    }

    // ---------------------------------------------------------------- roles

    public synchronized RoleState role(String name) {
        RoleState role = roles.get(name);
        if (role == null)
            throw new CumulusException("role " + name + " not found");
        return role;
    }

    public synchronized boolean hasRole(String name) {
        return roles.containsKey(name);
    }

    public synchronized List<RoleState> roles() {
        return new ArrayList<>(roles.values());
    }

    /** A new role with the settings, under the name they hold. */
    public synchronized RoleState createRole(JPack settings) {
        String name = settings.getString(RoleState.NAME);
        if (roles.containsKey(name))
            throw new CumulusException("a role named " + name + " already exists");
        RoleState role = new RoleState(server, settings);
        roles.put(name, role);
        return role;
    }

    public synchronized void renameRole(String name, String newName) {
        RoleState role = role(name);
        if (roles.containsKey(newName))
            throw new CumulusException("a role named " + newName + " already exists");
        JPack settings = role.settings();
        settings.putString(RoleState.NAME, newName);
        role.setSettings(settings);
        roles.remove(name);
        roles.put(newName, role);
    }

    /** Deletes the role and takes it from the users that have it. */
    public synchronized void deleteRole(String name) {
        RoleState role = role(name);
        roles.remove(name);
        for (UserState user : server.users.values())
            user.roles.remove(role);
    }

    /** The login names of the users that have the role. */
    public List<String> members(RoleState role) {
        List<String> members = new ArrayList<>();
        for (UserState user : server.users.values())
            if (user.roles.contains(role))
                members.add(user.login);
        return sorted(members);
    }

    // ---------------------------------------------------------------- user fields

    public synchronized Map<GUID, JPack> fieldDefinitions() {
        return new LinkedHashMap<>(fieldDefinitions);
    }

    public synchronized JPack fieldDefinition(GUID uid) {
        JPack definition = fieldDefinitions.get(uid);
        if (definition == null)
            throw new CumulusException("user field " + uid + " not found");
        return definition;
    }

    /** Stores the definition; true if it is a new one. */
    public synchronized boolean saveFieldDefinition(GUID uid, JPack definition) {
        return fieldDefinitions.put(uid, new JPack(definition.getData())) == null;
    }

    /** Deletes the definition and the users' values of the field. */
    public synchronized void deleteFieldDefinition(GUID uid) {
        fieldDefinition(uid);
        fieldDefinitions.remove(uid);
        for (UserState user : server.users.values())
            user.fieldValues.remove(uid);
    }

    // ---------------------------------------------------------------- departments and modes

    public synchronized JPack departments() {
        return new JPack(departments.getData());
    }

    /** Stores the department tree; departments without an ID get a new one. */
    public synchronized void setDepartments(JPack root) {
        JPack tree = new JPack(root.getData());
        assignDepartmentIDs(tree);
        departments = tree;
    }

    private void assignDepartmentIDs(JPack department) {
        if (!department.hasItem(DEPARTMENT_NAME))
            department.deleteItem(DEPARTMENT_ID); // the root
        else if (!department.hasItem(DEPARTMENT_ID))
            department.putInt(DEPARTMENT_ID, nextDepartmentID++);
        else
            nextDepartmentID = Math.max(nextDepartmentID, department.getInt(DEPARTMENT_ID) + 1);
        JPack children = department.hasItem(DEPARTMENT_CHILDREN) ? department.getPackage(DEPARTMENT_CHILDREN) : JPack.newListPack();
        JPack numbered = JPack.newListPack();
        for (int i = 0; i < children.countItems(); i++) {
            JPack child = children.getPackageAt(i);
            assignDepartmentIDs(child);
            numbered.putPackageAt(child);
        }
        department.putPackage(DEPARTMENT_CHILDREN, numbered);
    }

    public synchronized boolean isSimpleMode() {
        return simpleMode;
    }

    public synchronized void setAdvancedMode() {
        if (!simpleMode)
            throw new CumulusException("the user management is in advanced mode already");
        simpleMode = false;
    }

    // ---------------------------------------------------------------- client groups

    public synchronized JPack clientGroup(String name) {
        JPack group = clientGroups.get(name);
        if (group == null)
            throw new CumulusException("client group " + name + " not found");
        return new JPack(group.getData());
    }

    public synchronized List<String> clientGroupNames() {
        return sorted(clientGroups.keySet());
    }

    public synchronized JPack createClientGroup(String name) {
        if (clientGroups.containsKey(name))
            throw new CumulusException("a client group named " + name + " already exists");
        JPack group = JPack.newRecordPack();
        group.putString(CLIENT_GROUP_NAME, name);
        clientGroups.put(name, group);
        return new JPack(group.getData());
    }

    /** Saves the settings of an existing client group. */
    public synchronized void saveClientGroup(String name, JPack group) {
        clientGroup(name);
        JPack copy = new JPack(group.getData());
        copy.putString(CLIENT_GROUP_NAME, name);
        clientGroups.put(name, copy);
    }

    public synchronized void renameClientGroup(String name, String newName) {
        JPack group = clientGroup(name);
        if (clientGroups.containsKey(newName))
            throw new CumulusException("a client group named " + newName + " already exists");
        clientGroups.remove(name);
        group.putString(CLIENT_GROUP_NAME, newName);
        clientGroups.put(newName, group);
    }

    public synchronized void deleteClientGroup(String name) {
        clientGroup(name);
        clientGroups.remove(name);
    }
}
