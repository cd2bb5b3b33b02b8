/*
 * Stand-in for the native client library: the natives of UserContext, answered from the
 * session's user on the stand-in server: its field values, its roles, the permissions granted to
 * it directly and by its roles, the item permissions of the server's item permissions module, and
 * the named sets its roles assign to it.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.RoleState;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.stubs.UserStore;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.JPack;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class StandInUserContext {

    private static SessionState session(UserContext context) {
        return Handles.of(context);
    }

    private static UserState user(UserContext context) {
        return session(context).user;
    }

    private static int catalogID(Catalog catalog) {
        return Handles.<OpenCatalog>of(catalog).catalog.id;
    }

    static CumulusSession getCumulusSession1(UserContext self) {
        return session(self).cumulusSession();
    }

    static String getUniqueUserID1(UserContext self) {
        return user(self).uniqueID;
    }

    static String getLoginName1(UserContext self) {
        return user(self).login;
    }

    static String[] getRoleUIDs1(UserContext self) {
        return user(self).roles.stream().map(role -> role.uniqueID).toArray(String[]::new);
    }

    // ---------------------------------------------------------------- user fields

    static Object getFieldValue1(UserContext self, GUID field, int languageID) {
        UserState user = user(self);
        return field.equals(UserContextPredefinedFields.FID_LOGIN_NAME) ? user.login : user.fieldValues.get(field);
    }

    private static JPack fieldDefinition(UserContext self, GUID field) {
        JPack definition = UserStore.fieldDefinitions(session(self)).get(field);
        if (definition == null)
            throw new CumulusException("user field " + field + " not found");
        return definition;
    }

    /** The field with that name in any language; null if there is none. */
    static GUID findFieldByName1(UserContext self, String name) {
        for (Map.Entry<GUID, JPack> definition : UserStore.fieldDefinitions(session(self)).entrySet()) {
            JPack names = definition.getValue().getPackage(UserStore.FIELD_NAMES);
            for (int i = 0; i < names.countItems(); i++)
                if (names.getString(names.getIndKey(i)).equals(name))
                    return definition.getKey();
        }
        return null;
    }

    /** The name in the language, else the default name. */
    static String getFieldName1(UserContext self, GUID field, int languageID) {
        JPack names = fieldDefinition(self, field).getPackage(UserStore.FIELD_NAMES);
        return names.getString(names.hasItem(languageID) ? languageID : 0);
    }

    static int getFieldType1(UserContext self, GUID field) {
        return fieldDefinition(self, field).getInt(UserStore.FIELD_TYPE);
    }

    // ---------------------------------------------------------------- permissions

    static boolean hasPermission1(UserContext self, String permission, Catalog catalog) {
        return user(self).hasPermission(permission, catalogID(catalog));
    }

    /**
     * An item with permissions of its own gives the permission to the users and roles they
     * assign it to; for any other item the permission for the item's table in the catalog decides.
     */
    static boolean hasPermission2(UserContext self, String permission, Item item) {
        UserState user = user(self);
        String table = item.getItemCollection().getTableName();
        SessionState session = session(self);
        if (session.remote) {
            Set<String> assignees = UserStore.of(session.connection.server).itemPermissions.assignees(item.getCatalogID(), table, item.getID(), permission);
            if (assignees != null)
                return user.admin || assignees.contains(user.uniqueID) || user.roles.stream().anyMatch(role -> assignees.contains(role.uniqueID));
        }
        return user.hasPermission(AuthenticationManager.buildTablePermission(table, false, permission), item.getCatalogID());
    }

    static boolean hasPermission3(UserContext self, String permission, ItemCollection collection) {
        return user(self).hasPermission(AuthenticationManager.buildTablePermission(collection.getTableName(), false, permission),
                catalogID(collection.getCatalog()));
    }

    static boolean hasServerPermission1(UserContext self, String permission) {
        return user(self).hasServerPermission(permission);
    }

    static String[] getPermissions1(UserContext self, Catalog catalog) {
        UserState user = user(self);
        return (user.admin ? UserContext.getAllPermissions() : user.grantedPermissions(catalogID(catalog))).toArray(new String[0]);
    }

    static String[] getServerPermissions1(UserContext self) {
        UserState user = user(self);
        return (user.admin ? UserContext.getAllServerPermissions() : user.grantedServerPermissions()).toArray(new String[0]);
    }

    // ---------------------------------------------------------------- named sets

    /**
     * The named sets of one kind the user may use in a catalog: all of the server's with the
     * permission to access all of them, else those its roles assign to it globally or for the catalog.
     */
    private static String[] namedSets(UserContext self, Catalog catalog, String key, String accessAllPermission) {
        SessionState session = session(self);
        if (!session.remote)
            return new String[0];
        UserState user = user(self);
        int catalogID = catalogID(catalog);
        Set<String> names = new LinkedHashSet<>();
        if (user.hasServerPermission(accessAllPermission) || user.hasPermission(accessAllPermission, catalogID)) {
            names.addAll(UserStore.of(session.connection.server).namedSets(key).keySet());
        } else {
            String catalogName = Handles.<OpenCatalog>of(catalog).catalog.name();
            for (RoleState role : user.roles) {
                names.addAll(role.objects(JPack.buildKey(key), null));
                names.addAll(role.objects(JPack.buildKey(key), catalogName));
            }
        }
        return UserStore.sorted(names).toArray(new String[0]);
    }

    static String[] getRecordViewSetNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "RCVW", UserContext.PERMISSION_CAN_ACCESS_ALL_RECORD_VIEW_SETS);
    }

    static String[] getCategoryViewSetNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "CTVW", UserContext.PERMISSION_CAN_ACCESS_ALL_CATEGORY_VIEW_SETS);
    }

    static String[] getAssetHandlingSetNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "AHST", UserContext.PERMISSION_CAN_ACCESS_ALL_ASSET_HANDLING_SETS);
    }

    static String[] getAssetActionNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "AASt", UserContext.PERMISSION_CAN_ACCESS_ALL_ASSET_ACTIONS);
    }

    static String[] getRecordQueryNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "RQry", UserContext.PERMISSION_CAN_ACCESS_ALL_RECORD_QUERIES);
    }

    static String[] getCategoryQueryNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "CQry", UserContext.PERMISSION_CAN_ACCESS_ALL_CATEGORY_QUERIES);
    }

    static String[] getMetadataTemplateNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "MDTL", UserContext.PERMISSION_CAN_ACCESS_ALL_METADATA_TEMPLATES);
    }

    static String[] getPrintSetNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "PrtS", UserContext.PERMISSION_CAN_ACCESS_ALL_PRINT_SETS);
    }

    static String[] getRecordFilterNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "RecF", UserContext.PERMISSION_CAN_ACCESS_ALL_RECORD_FILTERS);
    }

    static String[] getPermissionTemplateNames1(UserContext self, Catalog catalog) {
        return namedSets(self, catalog, "PeTL", UserContext.PERMISSION_CAN_ACCESS_ALL_PERMISSION_TEMPLATES);
    }

    /** Whether one of the user's roles filters the records of the catalog. */
    static boolean hasRecordLiveFilter1(UserContext self, Catalog catalog) {
        String catalogName = Handles.<OpenCatalog>of(catalog).catalog.name();
        return user(self).roles.stream().anyMatch(role -> role.hasRecordLiveFilter(catalogName));
    }

    private StandInUserContext() {
    }
}
