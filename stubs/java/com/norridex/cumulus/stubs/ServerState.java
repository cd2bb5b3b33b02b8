/*
 * Stand-in for the catalog server, which cannot be had: one server's state in memory: its users,
 * catalogs, licence, server modules and open connections.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerState {

    /** The keys of a base web URL in list form: its name and its URL. */
    private static final int URL_NAME = JPack.buildKey("VNam"), URL = JPack.buildKey("WURL");

    public final String address;
    /** Users by login name. */
    public final Map<String, UserState> users = new ConcurrentHashMap<>();
    /** Catalogs by ID, in ID order. */
    public final Map<Integer, CatalogState> catalogs = new TreeMap<>();
    /** The licence: the features it grants. The stand-in's licence grants none. */
    public final Set<Integer> licensedFeatures = ConcurrentHashMap.newKeySet();
    /** Base web URLs by name. */
    public final Map<String, String> baseWebURLs = new TreeMap<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** Told when a connection opens or closes and when a server module has handled a message. */
    public final List<ServerWatcher> watchers = new CopyOnWriteArrayList<>();
    /** Server modules by the module name (or name prefix) that messages are sent to, in any case. */
    private final Map<String, ModuleHandler> modules = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
    private int nextCatalogID = 1;

    ServerState(String address) {
        this.address = address;
        users.put("admin", new UserState("admin", "", true));
        StandInModules.install(this);
    }

    public void addModule(String module, ModuleHandler handler) {
        modules.put(module, handler);
    }

    /** Hands a message to the module registered under the module name or the longest prefix of it. */
    public byte[] send(Connection connection, CatalogState catalog, String module, byte[] data) {
        try {
            return module(module).handle(connection, catalog, module, data);
        } finally {
            watchers.forEach(ServerWatcher::messageHandled);
        }
    }

    public String send(Connection connection, CatalogState catalog, String module, String message, String data) {
        try {
            return module(module).handle(connection, catalog, module, message, data);
        } finally {
            watchers.forEach(ServerWatcher::messageHandled);
        }
    }

    private ModuleHandler module(String module) {
        ModuleHandler handler = modules.get(module);
        if (handler == null) {
            String best = null;
            for (String name : modules.keySet())
                if (module.regionMatches(true, 0, name, 0, name.length()) && (best == null || name.length() > best.length()))
                    best = name;
            handler = best == null ? null : modules.get(best);
        }
        if (handler == null)
            throw new CumulusException("server module " + module + " not found");
        return handler;
    }

    /** The base web URLs as a list of records of name and URL, as Server.getBaseWebURLs and the server properties carry them. */
    public JPack baseWebURLList() {
        JPack list = JPack.newListPack();
        synchronized (baseWebURLs) {
            for (Map.Entry<String, String> entry : baseWebURLs.entrySet()) {
                JPack url = JPack.newRecordPack();
                url.putString(URL_NAME, entry.getKey());
                url.putString(URL, entry.getValue());
                list.putPackageAt(url);
            }
        }
        return list;
    }

    /** Makes the base web URLs those of a list that baseWebURLList gave. */
    public void setBaseWebURLs(JPack list) {
        synchronized (baseWebURLs) {
            baseWebURLs.clear();
            for (int i = 0; i < list.countItems(); i++)
                baseWebURLs.put(list.getPackageAt(i).getString(URL_NAME), list.getPackageAt(i).getString(URL));
        }
    }

    public synchronized CatalogState addCatalog(String name, String location) {
        CatalogState catalog = new CatalogState(nextCatalogID++, name, location);
        catalogs.put(catalog.id, catalog);
        return catalog;
    }

    public synchronized CatalogState catalog(int id) {
        CatalogState catalog = catalogs.get(id);
        if (catalog == null)
            throw new CumulusException("catalog " + id + " not found");
        return catalog;
    }

    public synchronized List<CatalogState> catalogList() {
        return new ArrayList<>(catalogs.values());
    }

    public synchronized void removeCatalog(int id) {
        catalog(id);
        catalogs.remove(id);
    }

    public UserState user(String login) {
        UserState user = users.get(login);
        if (user == null)
            throw new CumulusException("user " + login + " not found");
        return user;
    }
}
