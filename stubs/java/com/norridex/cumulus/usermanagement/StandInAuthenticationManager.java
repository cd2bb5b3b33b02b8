/*
 * Stand-in for the native client library: the natives of AuthenticationManager, working on the
 * user store of the stand-in server (stubs.UserStore) in the packs that User, Role,
 * UserFieldDefinition, OpenCatalogClientGroup, ProductList and Department read; a user's settings
 * are the user's node of the server's settings tree (prefs.SettingsTree). Changes need the
 * "$UserAdmin" server permission; every change is told to the authenticator listeners of all
 * connections to the server through the up-calls of AuthenticationManager.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContextPredefinedFields;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.RoleState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.stubs.UpCalls;
import com.norridex.cumulus.stubs.UserStore;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class StandInAuthenticationManager {

    private static final int USER_NAME = JPack.buildKey("LNam"), FIELD_VALUES = JPack.buildKey("FVal"), ROLES = JPack.buildKey("Rols"),
            DEPARTMENT = JPack.buildKey("Dept"), FIELD_UID = JPack.buildKey("GUID"), FIELD_VALUE = JPack.buildKey("Valu"),
            PRODUCT_UID = JPack.buildKey("UID "), PRODUCT_NAME = JPack.buildKey("Name");
    /** Item types and event types of the up-calls (AuthenticationManager, BaseUserManagementEventObject.EventType). */
    private static final int USER = 0, ROLE = 1, ADDED = 0, UPDATED = 1, RENAMED = 2, DELETED = 3;
    /** The named-set lists of the server settings, by their key. */
    private static final String[] NAMED_SETS = { "AHST", "RCVW", "CTVW", "AASt", "MDTL", "PrtS", "RecF", "PeTL", "Cols", "Schd", "Repo", "CaTp" };

    private static Connection connection(AuthenticationManager self) {
        return Handles.<Connection>of(self).check();
    }

    private static UserStore store(AuthenticationManager self) {
        return UserStore.of(connection(self).server);
    }

    /** The store, for a change by a user with the user administration right. */
    private static UserStore storeToChange(AuthenticationManager self) {
        if (!connection(self).user.hasServerPermission(PredefinedPermissions.SERVER_PERMISSION_USER_ADMIN))
            throw new CumulusException("the user has no right to administer users");
        return store(self);
    }

    static AuthenticationManager getAuthenticationManager1(Server server) {
        return Handles.make(AuthenticationManager.class, Handles.<Connection>of(server).check(), server);
    }

    // ---------------------------------------------------------------- events

    private static void fire(AuthenticationManager self, String upCall, Object... arguments) {
        for (Connection connection : connection(self).server.connections) {
            arguments[0] = Handles.put(connection);
            UpCalls.call(AuthenticationManager.class, upCall, arguments);
        }
    }

    private static void fireUserRole(AuthenticationManager self, int itemType, int eventType, String name, String newName) {
        fire(self, "fireUserRoleItemEvent", 0L, itemType, eventType, name, newName);
    }

    private static void fireField(AuthenticationManager self, int eventType, GUID field) {
        fire(self, "fireFieldItemEvent", 0L, eventType, field);
    }

    // ---------------------------------------------------------------- user fields

    static GUID[] getFieldDefinitionGUIDs1(AuthenticationManager self) {
        return store(self).fieldDefinitions().keySet().toArray(new GUID[0]);
    }

    static byte[][] getFieldDefinitionsData1(AuthenticationManager self) {
        return store(self).fieldDefinitions().values().stream().map(JPack::getData).toArray(byte[][]::new);
    }

    /** A new definition, which saveFieldDefinition stores. */
    static JPack createFieldDefinition1(AuthenticationManager self, GUID uid, String name, int type) {
        storeToChange(self);
        return UserStore.newFieldDefinition(uid, name, type);
    }

    static void saveFieldDefinition1(AuthenticationManager self, GUID uid, JPack definition) {
        boolean added = storeToChange(self).saveFieldDefinition(uid, definition);
        fireField(self, added ? ADDED : UPDATED, uid);
    }

    static void deleteFieldDefinition1(AuthenticationManager self, GUID uid) {
        storeToChange(self).deleteFieldDefinition(uid);
        fireField(self, DELETED, uid);
    }

    // ---------------------------------------------------------------- users

    static String[] getUserNames1(AuthenticationManager self) {
        return UserStore.sorted(connection(self).server.users.keySet()).toArray(new String[0]);
    }

    private static JPack userPack(UserStore store, UserState user, Collection<GUID> fields) {
        JPack pack = JPack.newRecordPack();
        pack.putString(USER_NAME, user.login);
        JPack values = JPack.newListPack();
        Map<GUID, Object> fieldValues = new HashMap<>(user.fieldValues);
        fieldValues.put(UserContextPredefinedFields.FID_LOGIN_NAME, user.login);
        for (Map.Entry<GUID, Object> value : fieldValues.entrySet())
            if (fields.contains(value.getKey()))
                values.putPackageAt(fieldValue(value.getKey(), store.fieldDefinition(value.getKey()).getInt(UserStore.FIELD_TYPE), value.getValue()));
        pack.putPackage(FIELD_VALUES, values);
        JPack roles = JPack.newListPack();
        for (String role : UserStore.sorted(user.roles.stream().map(RoleState::name).collect(Collectors.toList())))
            roles.putStringAt(role);
        pack.putPackage(ROLES, roles);
        if (user.departmentID != -1)
            pack.putInt(DEPARTMENT, user.departmentID);
        return pack;
    }

    private static JPack userPack(UserStore store, UserState user) {
        return userPack(store, user, store.fieldDefinitions().keySet());
    }

    /** A field value in the form FieldValue reads it: dates in seconds. */
    private static JPack fieldValue(GUID field, int type, Object value) {
        JPack pack = JPack.newRecordPack();
        pack.putGUID(FIELD_UID, field);
        if (type == UserStore.TYPE_BOOLEAN)
            pack.putBoolean(FIELD_VALUE, (Boolean) value);
        else if (type == UserStore.TYPE_INTEGER || type == UserStore.TYPE_STRING_ENUM)
            pack.putInt(FIELD_VALUE, (Integer) value);
        else if (type == UserStore.TYPE_DOUBLE)
            pack.putDouble(FIELD_VALUE, (Double) value);
        else if (type == UserStore.TYPE_DATE)
            pack.putInt(FIELD_VALUE, (int) (((Date) value).getTime() / 1000L));
        else if (type == UserStore.TYPE_LONG)
            pack.putLong(FIELD_VALUE, (Long) value);
        else
            pack.putString(FIELD_VALUE, (String) value);
        return pack;
    }

    private static Object value(JPack fieldValue, int type) {
        if (type == UserStore.TYPE_BOOLEAN)
            return fieldValue.getBoolean(FIELD_VALUE);
        if (type == UserStore.TYPE_INTEGER || type == UserStore.TYPE_STRING_ENUM)
            return fieldValue.getInt(FIELD_VALUE);
        if (type == UserStore.TYPE_DOUBLE)
            return fieldValue.getDouble(FIELD_VALUE);
        if (type == UserStore.TYPE_DATE)
            return new Date(fieldValue.getInt(FIELD_VALUE) * 1000L);
        if (type == UserStore.TYPE_LONG)
            return fieldValue.getLong(FIELD_VALUE);
        return fieldValue.getString(FIELD_VALUE);
    }

    static JPack getUserData1(AuthenticationManager self, String name) {
        UserStore store = store(self);
        return userPack(store, store.server.user(name));
    }

    static JPack getUsersFieldValuesPack1(AuthenticationManager self, GUID[] fields) {
        UserStore store = store(self);
        JPack list = JPack.newListPack();
        for (String login : getUserNames1(self))
            list.putPackageAt(userPack(store, store.server.user(login), Arrays.asList(fields)));
        return list;
    }

    static JPack createUser1(AuthenticationManager self, String name) {
        UserStore store = storeToChange(self);
        UserState user = store.createUser(name);
        fireUserRole(self, USER, ADDED, name, null);
        return userPack(store, user);
    }

    /** A new user with the field values (but the login name), roles, department and settings of another. */
    static JPack duplicateUser1(AuthenticationManager self, String name, String newName) {
        UserStore store = storeToChange(self);
        UserState source = store.server.user(name);
        UserState copy = store.createUser(newName);
        copy.password = source.password;
        copy.fieldValues.putAll(source.fieldValues);
        copy.roles.addAll(source.roles);
        copy.departmentID = source.departmentID;
        SettingsTree settings = SettingsTree.of(store.server);
        settings.putUserSettings(copy, settings.userSettings(source));
        fireUserRole(self, USER, ADDED, newName, null);
        return userPack(store, copy);
    }

    static void deleteUser1(AuthenticationManager self, String name) {
        storeToChange(self).deleteUser(name);
        fireUserRole(self, USER, DELETED, name, null);
    }

    /**
     * Stores the field values, roles and department of the pack in the user of that name (made if
     * there is none). A password value sets the password.
     */
    static void saveUser1(AuthenticationManager self, String name, JPack pack) {
        UserStore store = storeToChange(self);
        Map<GUID, Object> values = new HashMap<>();
        JPack fieldValues = pack.hasItem(FIELD_VALUES) ? pack.getPackage(FIELD_VALUES) : JPack.newListPack();
        for (int i = 0; i < fieldValues.countItems(); i++) {
            JPack fieldValue = fieldValues.getPackageAt(i);
            GUID field = fieldValue.getGUID(FIELD_UID);
            int type = store.fieldDefinition(field).getInt(UserStore.FIELD_TYPE);
            if (fieldValue.hasItem(FIELD_VALUE))
                values.put(field, value(fieldValue, type));
        }
        Set<RoleState> roles = new HashSet<>();
        JPack roleNames = pack.hasItem(ROLES) ? pack.getPackage(ROLES) : JPack.newListPack();
        for (int i = 0; i < roleNames.countItems(); i++)
            roles.add(store.role(roleNames.getStringAt(i)));
        boolean added = !store.server.users.containsKey(name);
        UserState user = added ? store.createUser(name) : store.server.user(name);
        Object password = values.remove(UserContextPredefinedFields.FID_PASSWORD);
        if (password != null)
            user.password = (String) password;
        values.remove(UserContextPredefinedFields.FID_LOGIN_NAME);
        user.fieldValues.keySet().retainAll(values.keySet());
        user.fieldValues.putAll(values);
        user.roles.retainAll(roles);
        user.roles.addAll(roles);
        user.departmentID = pack.hasItem(DEPARTMENT) ? pack.getInt(DEPARTMENT) : -1;
        fireUserRole(self, USER, added ? ADDED : UPDATED, name, null);
    }

    /** Copies the settings of one user to the others; unknown target users are left out. */
    static void setUserSettings1(AuthenticationManager self, String sourceUserUID, String[] targetUserUIDs) {
        UserStore store = storeToChange(self);
        SettingsTree settings = SettingsTree.of(store.server);
        JPack sourceSettings = settings.userSettings(store.userByUniqueID(sourceUserUID));
        for (UserState user : store.server.users.values())
            if (Arrays.asList(targetUserUIDs).contains(user.uniqueID)) {
                settings.putUserSettings(user, sourceSettings);
                fireUserRole(self, USER, UPDATED, user.login, null);
            }
    }

    // ---------------------------------------------------------------- roles

    static String[] getRoleNames1(AuthenticationManager self) {
        List<String> names = new ArrayList<>();
        for (RoleState role : store(self).roles())
            names.add(role.name());
        return UserStore.sorted(names).toArray(new String[0]);
    }

    private static JPack rolePack(UserStore store, RoleState role) {
        JPack pack = role.settings();
        JPack users = JPack.newListPack();
        for (String login : store.members(role))
            users.putStringAt(login);
        pack.putPackage(RoleState.USER_NAMES, users);
        return pack;
    }

    static JPack getRoleData1(AuthenticationManager self, String name) {
        UserStore store = store(self);
        return rolePack(store, store.role(name));
    }

    private static JPack newRole(String name) {
        JPack settings = JPack.newRecordPack();
        settings.putString(RoleState.NAME, name);
        return settings;
    }

    static JPack createRole1(AuthenticationManager self, String name) {
        UserStore store = storeToChange(self);
        RoleState role = store.createRole(newRole(name));
        fireUserRole(self, ROLE, ADDED, name, null);
        return rolePack(store, role);
    }

    /** A new role with the settings of another, without its users. */
    static JPack duplicateRole1(AuthenticationManager self, String name, String newName) {
        UserStore store = storeToChange(self);
        JPack settings = store.role(name).settings();
        settings.putString(RoleState.NAME, newName);
        RoleState role = store.createRole(settings);
        fireUserRole(self, ROLE, ADDED, newName, null);
        return rolePack(store, role);
    }

    static void renameRole1(AuthenticationManager self, String name, String newName) {
        storeToChange(self).renameRole(name, newName);
        fireUserRole(self, ROLE, RENAMED, name, newName);
    }

    static void deleteRole1(AuthenticationManager self, String name) {
        storeToChange(self).deleteRole(name);
        fireUserRole(self, ROLE, DELETED, name, null);
    }

    /** Stores the settings in the role of that name (made if there is none); its user names give the role to those users alone. */
    static void saveRole1(AuthenticationManager self, String name, JPack pack) {
        UserStore store = storeToChange(self);
        Set<UserState> members = null;
        if (pack.hasItem(RoleState.USER_NAMES)) {
            JPack logins = pack.getPackage(RoleState.USER_NAMES);
            members = new HashSet<>();
            for (int i = 0; i < logins.countItems(); i++)
                members.add(store.server.user(logins.getStringAt(i)));
        }
        JPack settings = new JPack(pack.getData());
        settings.putString(RoleState.NAME, name);
        boolean added = !store.hasRole(name);
        RoleState role;
        if (added) {
            role = store.createRole(settings);
        } else {
            role = store.role(name);
            role.setSettings(settings);
        }
        if (members != null)
            for (UserState user : store.server.users.values())
                if (members.contains(user))
                    user.roles.add(role);
                else
                    user.roles.remove(role);
        fireUserRole(self, ROLE, added ? ADDED : UPDATED, name, null);
    }

    // ---------------------------------------------------------------- modes, settings, products, client groups

    static boolean isSimpleMode1(AuthenticationManager self) {
        return store(self).isSimpleMode();
    }

    static void setAdvancedMode1(AuthenticationManager self) {
        storeToChange(self).setAdvancedMode();
    }

    private static JPack stringList(Collection<String> strings) {
        JPack list = JPack.newListPack();
        for (String string : strings)
            list.putStringAt(string);
        return list;
    }

    /** The saved queries as they are stored, each with its name and query text, in the order of their names. */
    private static JPack queryList(Map<String, JPack> queries) {
        JPack list = JPack.newListPack();
        for (String name : UserStore.sorted(queries.keySet()))
            list.putPackageAt(queries.get(name));
        return list;
    }

    /** The names of the server's named sets, permissions, catalogs, users and roles. */
    static JPack getServerSettingsData1(AuthenticationManager self) {
        UserStore store = store(self);
        JPack settings = JPack.newRecordPack();
        for (String key : NAMED_SETS)
            settings.putPackage(JPack.buildKey(key), stringList(UserStore.sorted(store.namedSets(key).keySet())));
        for (String key : new String[] { "RQry", "CQry" })
            settings.putPackage(JPack.buildKey(key), queryList(store.namedSets(key)));
        settings.putPackage(JPack.buildKey("PNms"), stringList(UserStore.sorted(PredefinedPermissions.getAllPermissions())));
        List<String> catalogs = new ArrayList<>();
        store.server.catalogList().forEach(catalog -> catalogs.add(catalog.name()));
        settings.putPackage(JPack.buildKey("CNms"), stringList(catalogs));
        settings.putPackage(JPack.buildKey("UNms"), stringList(Arrays.asList(getUserNames1(self))));
        settings.putPackage(JPack.buildKey("RNms"), stringList(Arrays.asList(getRoleNames1(self))));
        return settings;
    }

    static JPack getAvailableProductListData1(AuthenticationManager self) {
        Map<String, String> products = store(self).products;
        JPack list = JPack.newListPack();
        synchronized (products) {
            for (Map.Entry<String, String> product : products.entrySet()) {
                JPack pack = JPack.newRecordPack();
                pack.putString(PRODUCT_UID, product.getKey());
                pack.putString(PRODUCT_NAME, product.getValue());
                list.putPackageAt(pack);
            }
        }
        return list;
    }

    static JPack createOpenCatalogClientGroup1(AuthenticationManager self, String name) {
        return storeToChange(self).createClientGroup(name);
    }

    static void renameOpenCatalogClientGroup1(AuthenticationManager self, String name, String newName) {
        storeToChange(self).renameClientGroup(name, newName);
    }

    static void saveOpenCatalogClientGroup1(AuthenticationManager self, String name, JPack group) {
        storeToChange(self).saveClientGroup(name, group);
    }

    static void deleteOpenCatalogClientGroup1(AuthenticationManager self, String name) {
        storeToChange(self).deleteClientGroup(name);
    }

    static String[] getOpenCatalogClientGroupNames1(AuthenticationManager self) {
        return store(self).clientGroupNames().toArray(new String[0]);
    }

    static JPack getOpenCatalogClientGroupData1(AuthenticationManager self, String name) {
        return store(self).clientGroup(name);
    }

    // ---------------------------------------------------------------- departments

    /** Departments are a licensed feature: a server whose licence lacks it handles no department call. */
    private static void checkDepartmentsLicensed(AuthenticationManager self) {
        if (!connection(self).server.licensedFeatures.contains(Feature.DEPARTMENTS.getID()))
            throw new CumulusException("the licence does not grant departments");
    }

    static JPack getDepartments1(AuthenticationManager self) {
        checkDepartmentsLicensed(self);
        return store(self).departments();
    }

    static void setDepartments1(AuthenticationManager self, JPack root) {
        checkDepartmentsLicensed(self);
        storeToChange(self).setDepartments(root);
        fire(self, "fireDepartmentStructureChangedEvent", 0L);
    }

    private StandInAuthenticationManager() {
    }
}
