/*
 * Stand-in for the catalog server, which cannot be had: one role of the server's user store. Its
 * settings are the role pack that usermanagement.Role edits (without the user names: the users
 * hold their roles); the permission checks read the permissions, server permissions, catalogs,
 * named-set assignments and live filters from it.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.utils.JPack;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class RoleState {

    public static final int NAME = JPack.buildKey("RNam"), USER_NAMES = JPack.buildKey("UNms"), PERMISSIONS = JPack.buildKey("Perm"),
            SERVER_PERMISSIONS = JPack.buildKey("SPrm"), CATALOGS = JPack.buildKey("Cata"), LIVE_FILTERING = JPack.buildKey("LQer");
    /** The keys of a section of names held globally and per catalog (usermanagement.GenericObjects). */
    private static final int OBJECT_NAMES = JPack.buildKey("Name"), GLOBAL_OBJECTS = JPack.buildKey("Glob"),
            CATALOG_NAME = JPack.buildKey("CNam"), CATALOG_OBJECTS = JPack.buildKey("CObj");
    /** The keys of a live filter (usermanagement.CatalogLiveFilter, CatalogLiveFilterQuery). */
    private static final int FILTER_QUERIES = JPack.buildKey("Qeri"), FILTER_FLAGS = JPack.buildKey("QFlg"), USE_RECORD_FILTER = 2;

    /** Of the form "R:{GUID}". */
    public final String uniqueID = "R:{" + UUID.randomUUID() + "}";
    private final ServerState server;
    private JPack settings;

    public RoleState(ServerState server, JPack settings) {
        this.server = server;
        setSettings(settings);
    }

    public synchronized String name() {
        return settings.getString(NAME);
    }

    public synchronized JPack settings() {
        return new JPack(settings.getData());
    }

    /** Replaces the settings; the user names in them are not kept. */
    public synchronized void setSettings(JPack settings) {
        JPack copy = new JPack(settings.getData());
        copy.deleteItem(USER_NAMES);
        this.settings = copy;
    }

    public synchronized Set<String> serverPermissions() {
        return objects(SERVER_PERMISSIONS, null);
    }

    /** The names of the catalogs the role has access to. */
    public synchronized Set<String> catalogNames() {
        Set<String> names = new LinkedHashSet<>();
        JPack list = settings.hasItem(CATALOGS) ? settings.getPackage(CATALOGS) : JPack.newListPack();
        for (int i = 0; i < list.countItems(); i++)
            names.add(list.getStringAt(i));
        return names;
    }

    /**
     * The names a section of the role (permissions, server permissions, named-set assignments)
     * holds globally (catalogName null) or for one catalog.
     */
    public synchronized Set<String> objects(int section, String catalogName) {
        Set<String> result = new LinkedHashSet<>();
        if (!settings.hasItem(section))
            return result;
        JPack objects = settings.getPackage(section);
        JPack names = objects.hasItem(OBJECT_NAMES) ? objects.getPackage(OBJECT_NAMES) : JPack.newRecordPack();
        for (int id : ids(objects, catalogName))
            if (names.hasItem(id))
                result.add(names.getString(id));
        return result;
    }

    private static int[] ids(JPack objects, String catalogName) {
        if (catalogName == null)
            return objects.hasItem(GLOBAL_OBJECTS) ? objects.getIntArray(GLOBAL_OBJECTS) : new int[0];
        JPack catalogs = objects.hasItem(CATALOGS) ? objects.getPackage(CATALOGS) : JPack.newListPack();
        for (int i = 0; i < catalogs.countItems(); i++) {
            JPack catalog = catalogs.getPackageAt(i);
            if (catalogName.equals(catalog.getString(CATALOG_NAME)))
                return catalog.getIntArray(CATALOG_OBJECTS);
        }
        return new int[0];
    }

    /** The role's permissions in a catalog: none if it has no access to the catalog; else those given globally or for the catalog. */
    public synchronized Set<String> permissions(int catalogID) {
        String catalogName = server.catalog(catalogID).name();
        Set<String> permissions = new LinkedHashSet<>();
        if (catalogNames().contains(catalogName)) {
            permissions.addAll(objects(PERMISSIONS, null));
            permissions.addAll(objects(PERMISSIONS, catalogName));
        }
        return permissions;
    }

    /** Whether the role's live filter for the catalog has its record filter on. */
    public synchronized boolean hasRecordLiveFilter(String catalogName) {
        JPack filters = settings.hasItem(LIVE_FILTERING) ? settings.getPackage(LIVE_FILTERING) : JPack.newListPack();
        for (int i = 0; i < filters.countItems(); i++) {
            JPack filter = filters.getPackageAt(i);
            if (catalogName.equals(filter.getString(CATALOG_NAME)) && filter.hasItem(FILTER_QUERIES)) {
                JPack queries = filter.getPackage(FILTER_QUERIES);
                if (queries.countItems() > 0) {
                    JPack query = queries.getPackageAt(0);
                    return query.hasItem(FILTER_FLAGS) && (query.getInt(FILTER_FLAGS) & USE_RECORD_FILTER) != 0;
                }
            }
        }
        return false;
    }
}
