/*
 * Stand-in for the catalog server, which cannot be had: the settings tree of one server (or, for
 * local sessions, of this machine), kept in memory, that prefs.PreferencesImpl loads and saves by
 * path. Each node is a pack shaped after the registry tables of ServerRoot, ServerSettings and
 * User: the root holds the users' settings (USRS, one record per user, found by UUID) and the
 * server settings (SSET); both hold the lists of named sets, each set found by its name (SNam).
 * Every change calls the preferencesChanged up-call for each listened path whose data it changed.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.UpCalls;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class SettingsTree {

    private static final Map<ServerState, SettingsTree> SERVERS = new ConcurrentHashMap<>();
    private static final SettingsTree MACHINE = new SettingsTree(() -> Collections.singletonList(SessionState.MACHINE_USER));

    private static final int CURRENT_USER_NAME = JPack.buildKey("CUSR"), CURRENT_USER_UID = JPack.buildKey("CUID"),
            USERS = JPack.buildKey("USRS"), USER_NAME = JPack.buildKey("UNam");
    private static final String USER_UID_KEY = User.getPKKeys()[0];
    private static final int USER_UID = JPack.buildKey(USER_UID_KEY);
    /** The key of a named set's name, the same in every kind of set. */
    private static final String SET_NAME_KEY = "SNam";
    private static final int SET_NAME = JPack.buildKey(SET_NAME_KEY);

    /** A container of listened paths, as createNotifyPrefsContainer1 makes one for a session. */
    static final class Listening {
        final CumulusSession session;
        final Set<String> paths = ConcurrentHashMap.newKeySet();

        Listening(CumulusSession session) {
            this.session = session;
        }
    }

    private final Supplier<Collection<UserState>> users;
    private JPack root = record(ServerRoot.registry);
    private final List<Listening> listening = new CopyOnWriteArrayList<>();

    private SettingsTree(Supplier<Collection<UserState>> users) {
        this.users = users;
    }

    /** The settings of the server. */
    public static SettingsTree of(ServerState server) {
        return SERVERS.computeIfAbsent(server, s -> new SettingsTree(s.users::values));
    }

    /** The settings of this machine, for its local sessions. */
    static SettingsTree ofMachine() {
        return MACHINE;
    }

    /** The tree that the session's preferences address. */
    static SettingsTree of(SessionState session) {
        return session.remote ? of(session.connection.check().server) : MACHINE;
    }

    /** A record with an empty node for each child class of the registry. */
    private static JPack record(BaseManager.RegistryEntry[] registry) {
        JPack record = JPack.newRecordPack();
        for (BaseManager.RegistryEntry entry : registry)
            if (entry.childClass)
                record.putPackage(JPack.buildKey(entry.key),
                        entry.clazz == ServerSettings.class ? record(ServerSettings.registry) : JPack.newListPack());
        return record;
    }

    /** The path of the user's settings, as PreferencesImpl builds it. */
    private static String userPath(UserState user) {
        return "/USRS/[UUID]:[" + Str.escapePathItem(user.uniqueID) + ']';
    }

    /** Every user has a settings node, with the lists that User registers. */
    private void addMissingUsers() {
        JPack list = root.hasItem(USERS) ? root.getPackage(USERS) : JPack.newListPack();
        boolean added = false;
        for (UserState user : users.get()) {
            if (indexOf(list, Collections.singletonList(USER_UID_KEY), Collections.singletonList(user.uniqueID)) < 0) {
                JPack settings = record(User.registry);
                settings.putString(USER_NAME, user.login);
                settings.putString(USER_UID, user.uniqueID);
                list.putPackageAt(settings);
                added = true;
            }
        }
        if (added)
            root.putPackage(USERS, list);
    }

    private static List<PathEntry> entries(String path) {
        List<PathEntry> entries = new ArrayList<>();
        PathParser parser = new PathParser(path);
        while (parser.hasMoreEntries())
            entries.add(parser.nextEntry());
        return entries;
    }

    /** The item's value under the key as text (string, integer or GUID), or null. */
    private static String text(JPack item, int key) {
        if (!item.hasItem(key))
            return null;
        int type = item.getItemType(key);
        if (type == Pack.PACK_TYPE_STRING)
            return item.getString(key);
        if (type == Pack.PACK_TYPE_INT)
            return String.valueOf(item.getInt(key));
        if (type == Pack.PACK_TYPE_GUID)
            return item.getGUID(key).toString();
        return null;
    }

    /** The index of the first record in the list whose values under the keys are the given ones; -1 if none. */
    private static int indexOf(JPack list, List<String> keys, List<String> values) {
        for (int i = 0; i < list.countItems(); i++) {
            if (list.getItemTypeAt(i) != Pack.PACK_TYPE_RECORD)
                continue;
            JPack item = list.getPackageAt(i);
            boolean matches = true;
            for (int k = 0; k < keys.size() && matches; k++)
                matches = values.get(k).equals(text(item, JPack.buildKey(keys.get(k))));
            if (matches)
                return i;
        }
        return -1;
    }

    /** The node at the entry below the node, or null. */
    private static JPack child(JPack node, PathEntry entry) {
        try {
            if (entry.isRecord())
                return node.getPackage(JPack.buildKey(entry.getRecordKey()));
            int index = indexOf(node, entry.getKeys(), entry.getValues());
            return index < 0 ? null : node.getPackageAt(index);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    private JPack find(List<PathEntry> entries) {
        JPack node = root;
        for (int i = 0; i < entries.size() && node != null; i++)
            node = child(node, entries.get(i));
        return node;
    }

    /**
     * The node with the pack put at the entries from the index on; missing nodes on the way are
     * made: a list before a list entry, else a record (a missing list entry gets its keys).
     */
    private static JPack put(JPack node, List<PathEntry> entries, int from, JPack pack) {
        if (from == entries.size())
            return pack;
        PathEntry entry = entries.get(from);
        JPack child = child(node, entry);
        if (child == null) {
            child = from + 1 < entries.size() && entries.get(from + 1).isList() ? JPack.newListPack() : JPack.newRecordPack();
            for (int k = 0; k < entry.getValues().size(); k++)
                child.putString(JPack.buildKey((String) entry.getKeys().get(k)), (String) entry.getValues().get(k));
        }
        child = put(child, entries, from + 1, pack);
        if (entry.isRecord()) {
            node.putPackage(JPack.buildKey(entry.getRecordKey()), child);
        } else {
            int index = indexOf(node, entry.getKeys(), entry.getValues());
            if (index >= 0)
                node.deleteItemAt(index);
            node.putPackageAt(child, index);
        }
        return node;
    }

    private void store(String path, JPack pack) {
        try {
            root = put(root, entries(path), 0, new JPack(pack.getData()));
        } catch (JPack.NoSuchElementException e) {
            throw new CumulusException("the path " + path + " does not fit the settings: " + e.getMessage());
        }
    }

    /** A copy of the node at the path, or null when there is none; the root tells who the user is. */
    synchronized JPack load(UserState user, String path) {
        addMissingUsers();
        List<PathEntry> entries = entries(path);
        JPack node = find(entries);
        if (node == null)
            return null;
        node = new JPack(node.getData());
        if (entries.isEmpty()) {
            node.putString(CURRENT_USER_NAME, user.login);
            node.putString(CURRENT_USER_UID, user.uniqueID);
        }
        return node;
    }

    /** Puts the pack at the path. */
    public void save(String path, JPack pack) {
        change(() -> {
            store(path, pack);
            return path;
        });
    }

    private static String listPath(String settingsPath, int key) {
        return settingsPath + '/' + JPack.keyToString(key);
    }

    private JPack list(String path) {
        JPack list = find(entries(path));
        return list == null ? JPack.newListPack() : list;
    }

    private static int indexOfName(JPack list, String name) {
        return indexOf(list, Collections.singletonList(SET_NAME_KEY), Collections.singletonList(name));
    }

    /** Refused names, as the library maps them to InvalidNameException. */
    private static CumulusException nameTaken(String name) {
        return new CumulusException("the name " + name + " is taken", 504, 0, null, 0, "CumulusComponents", null, null);
    }

    /**
     * Adds a copy of the data, named so, to the server's list of that kind (shared) or the user's;
     * the name must be new in that list. Returns the set as stored.
     */
    public JPack createNamedSet(UserState user, int key, String name, boolean shared, JPack data) {
        JPack set = new JPack(data.getData());
        set.putString(SET_NAME, name);
        change(() -> {
            String path = listPath(shared ? "/SSET" : userPath(user), key);
            JPack list = list(path);
            if (indexOfName(list, name) >= 0)
                throw nameTaken(name);
            list.putPackageAt(set);
            store(path, list);
            return path;
        });
        return set;
    }

    /** The path of the list of that kind that holds the named set: the server's first, then the user's. */
    private String pathOfSet(UserState user, int key, String name) {
        for (String settings : new String[] { "/SSET", userPath(user) }) {
            String path = listPath(settings, key);
            if (indexOfName(list(path), name) >= 0)
                return path;
        }
        throw new CumulusException("no named set " + name + " of kind " + JPack.keyToString(key));
    }

    void renameNamedSet(UserState user, int key, String oldName, String newName) {
        change(() -> {
            String path = pathOfSet(user, key, oldName);
            JPack list = list(path);
            if (indexOfName(list, newName) >= 0)
                throw nameTaken(newName);
            int index = indexOfName(list, oldName);
            JPack set = list.getPackageAt(index);
            set.putString(SET_NAME, newName);
            list.deleteItemAt(index);
            list.putPackageAt(set, index);
            store(path, list);
            return path;
        });
    }

    void deleteNamedSet(UserState user, int key, String name) {
        change(() -> {
            String path = pathOfSet(user, key, name);
            JPack list = list(path);
            list.deleteItemAt(indexOfName(list, name));
            store(path, list);
            return path;
        });
    }

    /** Copies of the server's named sets of one kind, by their names, in the order of their list. */
    public synchronized Map<String, JPack> serverNamedSets(int key) {
        return namedSets(key, "/SSET");
    }

    /** Copies of the named sets of one kind that the user sees, by their names: the user's, and the server's, which win on a name. */
    public synchronized Map<String, JPack> namedSets(UserState user, int key) {
        return namedSets(key, userPath(user), "/SSET");
    }

    private Map<String, JPack> namedSets(int key, String... settingsPaths) {
        Map<String, JPack> sets = new LinkedHashMap<>();
        for (String settings : settingsPaths) {
            JPack list = list(listPath(settings, key));
            for (int i = 0; i < list.countItems(); i++) {
                JPack set = list.getPackageAt(i);
                sets.put(set.getString(SET_NAME), set);
            }
        }
        return sets;
    }

    /** A copy of the named set of that kind (the server's first, then the user's). */
    private synchronized JPack namedSet(UserState user, int key, String name) {
        addMissingUsers();
        JPack list = list(pathOfSet(user, key, name));
        return new JPack(list.getPackageAt(indexOfName(list, name)).getData());
    }

    /** A copy of the named set of that kind (its key in the settings, such as AASt) that the session's user sees. */
    public static JPack namedSet(SessionState session, String kind, String name) {
        return of(session).namedSet(session.user, JPack.buildKey(kind), name);
    }

    /**
     * The named asset handling set that the session's user sees; without a name, the server's
     * default set, or a set of the defaults where no set is marked so.
     */
    public static AssetHandlingSet assetHandlingSet(SessionState session, String name) {
        int kind = ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS];
        SettingsTree tree = of(session);
        if (!Str.isEmpty(name))
            return new AssetHandlingSet(tree.namedSet(session.user, kind, name), null, null, null, null);
        for (JPack pack : tree.serverNamedSets(kind).values()) {
            AssetHandlingSet set = new AssetHandlingSet(pack, null, null, null, null);
            if (set.getIsDefault())
                return set;
        }
        return new AssetHandlingSet(JPack.newRecordPack(), null, null, null, null);
    }

    /** The layout of the named catalog template (the server's first, then the user's). */
    public JPack catalogTemplateLayout(UserState user, String name) {
        JPack template = namedSet(user, ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], name);
        int layout = CatalogTemplate.dataKeys[CatalogTemplate.LAYOUT];
        return template.hasItem(layout) ? template.getPackage(layout) : JPack.newRecordPack();
    }

    /** A copy of the user's settings node. */
    public synchronized JPack userSettings(UserState user) {
        return load(user, userPath(user));
    }

    /** Puts the settings as the user's settings node, named and identified as the user. */
    public void putUserSettings(UserState user, JPack settings) {
        JPack copy = new JPack(settings.getData());
        copy.putString(USER_NAME, user.login);
        copy.putString(USER_UID, user.uniqueID);
        save(userPath(user), copy);
    }

    Listening listen(CumulusSession session) {
        Listening container = new Listening(session);
        listening.add(container);
        return container;
    }

    /** Checks that the listened path can be read. */
    static void checkPath(String path) {
        entries(path);
    }

    private byte[] data(String path) {
        JPack node = find(entries(path));
        return node == null ? null : node.getData();
    }

    /**
     * Makes the change, which returns the path it changed; then, outside the lock, tells each
     * session listening to a path whose data changed, through the up-call, as the native library does.
     */
    private void change(Supplier<String> edit) {
        List<Object[]> calls = new ArrayList<>();
        synchronized (this) {
            addMissingUsers();
            Map<String, byte[]> before = new HashMap<>();
            for (Listening container : listening)
                for (String path : container.paths)
                    before.computeIfAbsent(path, this::data);
            String changedPath = edit.get();
            for (Listening container : listening)
                for (String path : container.paths)
                    if (!Arrays.equals(before.get(path), data(path)))
                        calls.add(new Object[] { container.session, changedPath, path });
        }
        for (Object[] call : calls)
            UpCalls.call(PreferencesImpl.class, "preferencesChanged", call);
    }
}
