/*
 * Tests the preferences tree reached from a logged-in session: paths load typed wrappers, edits
 * are saved and read back by a fresh load, and named sets are imported, copied, renamed, made
 * default and deleted. It also checks that look-ups combine server and user settings, that change
 * listeners hear saves, and that user settings are written for the local user. The static helpers
 * log a named user into a server state and build record and list packs, and SettingsWrappersTest
 * imports them. Two sessions opened on one ServerState see the same stored settings, which the
 * duplicates and listener tests rely on.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs K1-K4 and K12-K14: settings loaded by path, saved, named sets, defaults, listeners, the local user. */
public class PreferencesTest extends CumulusStarted {

    /**
     * Packed key under which a named set's pack stores its name; named() writes it and the
     * exportSet checks read it back.
     */
    static final int NAME = JPack.buildKey("SNam");
    /**
     * Module identifier under which the application's general prefs are stored;
     * getCumulusApplicationGeneralPrefs and the display and search getters read from it.
     */
    static final String APPLICATION = "com.norridex.application.cumulus";
    /**
     * Listener that ignores both callbacks, for getters that demand a listener when the test saves
     * through the owning list instead.
     */
    static final PackListener QUIET = new PackListener() {
        public void prepareToSavePack() {
        }

        public void packSaved() {
        }
    };

    /**
     * Logs in again on each call, so two calls on one ServerState give two sessions over the same
     * stored settings.
     */
    static Preferences preferences(ServerState server, String user) {
        return login(server, user).getCumulusSession().getPreferences();
    }

    /**
     * Admin session on a new server; used by tests that edit server-wide settings.
     */
    static Preferences administrator() {
        return preferences(newServer(), "admin");
    }

    /** A record pack from keys and values (strings, integers, packs). */
    static JPack record(Object... keysAndValues) {
        // Arguments come in key/value pairs, so an odd count fails at keysAndValues[i + 1]. A key
        // must be a String, and any value that is neither String nor Integer is cast to JPack, so
        // other types throw ClassCastException. Example: record("Rows", 10) puts one int under the
        // key built from "Rows".
        JPack record = JPack.newRecordPack();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            int key = JPack.buildKey((String) keysAndValues[i]);
            Object value = keysAndValues[i + 1];
            if (value instanceof String)
                record.putString(key, (String) value);
            else if (value instanceof Integer)
                record.putInt(key, (Integer) value);
            else
                record.putPackage(key, (JPack) value);
        }
        return record;
    }

    /**
     * Items are appended in argument order, so list(a, b) holds a at index 0.
     */
    static JPack list(JPack... items) {
        JPack list = JPack.newListPack();
        for (JPack item : items)
            list.putPackageAt(item);
        return list;
    }

    /** A named set's pack that holds only its name. */
    public static JPack named(String name) {
        // A pack with just a name; importing it yields a set with every other option at its
        // default.
        return record("SNam", name);
    }

    @Test
    void anyNodeLoadsByPathAsItsWrapper() {
        ServerState server = newServer();
        // Adds user jo so the session below runs as a user other than admin.
        server.users.put("jo", new UserState("jo", "", false));
        Preferences preferences = preferences(server, "jo");
        ServerRoot root = (ServerRoot) preferences.getPreferences("/");
        // The root reports the logged-in user by name, and its UID resolves back to that same user
        // through the users list.
        assertEquals("jo", root.getCurrentActiveUser());
        String uid = root.getCurrentActiveUserUID();
        assertEquals("jo", root.getUsers().getUserByUID(uid).getName());
        // Admin's UID as seen through the wrapper must equal the UID stored in the server state.
        assertEquals(server.user("admin").uniqueID, root.getUsers().getUser("admin").getUID());
        assertEquals(uid, preferences.getUserSettings().getUID());
        assertInstanceOf(ServerSettings.class, preferences.getPreferences("/SSET"));
        assertInstanceOf(ReportSetList.class, preferences.getPreferences("/SSET/Repo"));
        // A user is picked with a [UUID]:[value] selector; the UID passes through
        // Str.escapePathItem before it goes inside the brackets.
        assertInstanceOf(UserModuleLRUList.class, preferences.getPreferences("/USRS/[UUID]:[" + com.norridex.cumulus.utils.Str.escapePathItem(uid) + "]/MLRU"));
    }

    @Test
    void unknownPathsLoadNothingAndMalformedOnesAreRefused() {
        Preferences preferences = administrator();
        // Well-formed paths that name nothing give null rather than an exception.
        assertNull(preferences.getPreferences("/SSET/None"));
        // The selector is well formed but matches no user.
        assertNull(preferences.getPreferences("/USRS/[UUID]:[nobody]"));
        assertThrows(InvalidParameterException.class, () -> preferences.getPreferences("/SSET/AHS"));
        // The selector's bracket is never closed.
        assertThrows(InvalidParameterException.class, () -> preferences.getPreferences("/USRS/[UUID:x"));
        // The selector has a key but no bracketed value.
        assertThrows(InvalidParameterException.class, () -> preferences.getPreferences("/SSET/RQry/[SNam]:"));
        // A trailing backslash leaves the value unterminated.
        assertThrows(InvalidParameterException.class, () -> preferences.getPreferences("/SSET/RQry/[SNam]:[Q\\"));
    }

    @Test
    void editsAreSavedWithChangeTrackingAndReadBackByAFreshLoad() throws Exception {
        Preferences preferences = administrator();
        RecordQueriesList queries = (RecordQueriesList) preferences.getPreferences("/SSET/RQry");
        Query query = queries.create("Q", "Record Name == a", false);
        // Records change and save callbacks in arrival order so their sequence can be checked.
        List<String> events = new ArrayList<>();
        query.addChangeListener(() -> events.add("changed"));
        queries.addPackListener(new PackListener() {
            public void prepareToSavePack() {
                events.add("prepare");
            }

            public void packSaved() {
                events.add("saved");
            }
        });
        query.pushPack();
        query.setQuery("Record Name == b");
        // popPack restores the pack pushed before the edit, so the query text returns to "a".
        query.popPack();
        assertEquals("Record Name == a", query.getQuery());
        query.pushPack();
        query.setQuery("Record Name == c");
        // forgetPush drops the saved copy and keeps the edit, so "c" stays and is what gets saved.
        query.forgetPush();
        queries.save();
        // Two change notices come before the save's prepare and saved pair. Only the first four
        // entries are checked, so later events are allowed.
        assertEquals(Arrays.asList("changed", "changed", "prepare", "saved"), events.subList(0, 4));

        // A fresh load by name selector reads the stored settings, proving the save wrote "c".
        Query reread = (Query) preferences.getPreferences("/SSET/RQry/[SNam]:[Q]");
        assertEquals("Record Name == c", reread.getQuery());
        reread.setComplexQuery(true);
        reread.save();
        // The look-up by name sees the complex flag saved through the re-read wrapper.
        assertTrue(preferences.getQuery("Q").isComplexQuery());
        java.io.StringWriter xml = new java.io.StringWriter();
        reread.writeAsXML(xml);
        assertTrue(xml.toString().contains("Record Name == c"));
    }

    @Test
    void namedSetsOfEveryKindAreImportedCopiedRenamedMadeDefaultAndDeleted() throws Exception {
        Preferences preferences = administrator();
        ServerSettings settings = (ServerSettings) preferences.getPreferences("/SSET");
        // Nine set managers, each put through the same import, copy, rename, default and delete
        // sequence.
        ItemManager[] kinds = { settings.getAssetHandlingSetList(), settings.getRecordViewSetList(), settings.getCategoryViewSetList(),
                settings.getAssetActionsList(), settings.getMetadataTemplatesList(), settings.getPermissionTemplatesList(),
                settings.getPrintSetsList(), settings.getRecordFiltersList(), settings.getCatalogTemplates() };
        for (ItemManager kind : kinds) {
            // importSet is found by reflection, using the JPack and SetImportDuplicatesMode
            // signature on each runtime class.
            Item a = (Item) kind.getClass().getMethod("importSet", JPack.class, SetImportDuplicatesMode.class).invoke(kind, named("A"), SetImportDuplicatesMode.SKIP);
            a.setDisplayName(1, "Shown");
            Item b = kind.copy("B", a, true, false);
            kind.rename("C", b, true, false);
            kind.setAsDefault(kind.getItem("C"));
            // After deleting A, only C (first B, a copy of A) is left.
            kind.delete(a);
            ((BaseManager) kind).save();
            // Copying onto a name already in use is refused, even onto the set itself.
            assertThrows(InvalidNameException.class, () -> kind.copy("C", kind.getItem("C"), false, false));
        }
        // A fresh load checks that C alone survived, is the default, and kept the display name
        // copied from A.
        ServerSettings reread = (ServerSettings) preferences.getPreferences("/SSET");
        ItemManager[] rereadKinds = { reread.getAssetHandlingSetList(), reread.getRecordViewSetList(), reread.getCategoryViewSetList(),
                reread.getAssetActionsList(), reread.getMetadataTemplatesList(), reread.getPermissionTemplatesList(),
                reread.getPrintSetsList(), reread.getRecordFiltersList(), reread.getCatalogTemplates() };
        for (ItemManager kind : rereadKinds) {
            // The class name is the failure message, so a failing assertion shows which manager
            // broke.
            assertEquals(Collections.singletonList("C"), new ArrayList<>(kind.getItemIDs()), kind.getClass().getSimpleName());
            Item c = kind.getItem("C");
            assertTrue(c.isDefault());
            assertEquals("Shown", c.getDisplayName(1, false));
            assertEquals("C", c.exportSet().getString(NAME));
        }

        SchedulerJobList jobs = reread.getSchedulerJobList();
        // The copy is made before the original is deleted, so only "Nightly copy" remains.
        jobs.copy("Nightly copy", jobs.create("Nightly"));
        jobs.delete(jobs.getSchedulerJob("Nightly"));
        BackupJobList backups = reread.getBackupJobList();
        // Deleting the copy leaves only "Weekly".
        backups.delete(backups.copy("Weekly copy", backups.create("Weekly")));
        ReportSetList reports = reread.getReportSetList();
        reports.create("Usage");
        CategoryQueriesList categoryQueries = reread.getCategoryQueriesList();
        categoryQueries.delete(categoryQueries.create("Top", "Category Name == a", false));
        // No save follows these edits, yet a third load sees them, so creating, copying and
        // deleting on these lists reach stored settings.
        ServerSettings third = (ServerSettings) preferences.getPreferences("/SSET");
        assertEquals(Collections.singletonList("Nightly copy"), third.getSchedulerJobList().getSchedulerJobNames());
        assertEquals(Collections.singletonList("Weekly"), third.getBackupJobList().getBackupJobNames());
        assertEquals(Collections.singletonList("Usage"), new ArrayList<>(preferences.getReportSetNames()));
        assertTrue(third.getCategoryQueriesList().getQueriesNames().isEmpty());
    }

    @Test
    void aNamedSetRenamedOntoAnExistingNameIsRefused() throws Exception {
        Preferences preferences = administrator();
        // Imports below are never saved, yet the fresh load at the end lists both, so importSet
        // stores its result.
        RecordFilterList filters = (RecordFilterList) preferences.getPreferences("/SSET/RecF");
        RecordFilter first = filters.importSet(named("First"), SetImportDuplicatesMode.SKIP);
        filters.importSet(named("Second"), SetImportDuplicatesMode.SKIP);
        // Renaming onto a name already in use throws and leaves the first filter's name unchanged.
        assertThrows(InvalidNameException.class, () -> filters.rename("Second", first));
        assertEquals("First", first.getName());
        assertEquals(Arrays.asList("First", "Second"), ((RecordFilterList) preferences.getPreferences("/SSET/RecF")).getRecordFilterNames());
    }

    @Test
    void importsOfATakenNameFollowTheDuplicatesMode() throws Exception {
        ServerState admin = newServer();
        Preferences preferences = preferences(admin, "admin");
        RecordQueriesList queries = (RecordQueriesList) preferences.getPreferences("/SSET/RQry");
        queries.create("Recent", "Record Name == old", false);
        // The exported pack carries the name "Recent", which is already taken, so each import
        // below hits the duplicates rule.
        JPack imported = queries.getQuery("Recent").exportSet();
        imported.putString(JPack.buildKey("QryS"), "Record Name == new");
        // SKIP imports nothing and returns null when the name is taken.
        assertNull(queries.importSet(imported, SetImportDuplicatesMode.SKIP));
        // ADD_NUMBER appends the next free number: "Recent 1", then "Recent 2". Each call gets its
        // own pack built from imported's data.
        assertEquals("Recent 1", queries.importSet(new JPack(imported.getData()), SetImportDuplicatesMode.ADD_NUMBER).getName());
        assertEquals("Recent 2", queries.importSet(new JPack(imported.getData()), SetImportDuplicatesMode.ADD_NUMBER).getName());
        queries.create("Green", "Record Name == green", false);
        queries.save();
        RecordQueriesList reread = (RecordQueriesList) preferences.getPreferences("/SSET/RQry");
        // REPLACE overwrites the existing "Recent" with the imported query text.
        assertEquals("Record Name == new", reread.importSet(imported, SetImportDuplicatesMode.REPLACE).getQuery());
        reread = (RecordQueriesList) preferences.getPreferences("/SSET/RQry");
        // The replaced set moves to the end: the two numbered copies and Green come first, then
        // Recent.
        assertEquals(Arrays.asList("Recent 1", "Recent 2", "Green", "Recent"), reread.getQueriesNames());
        assertEquals("Record Name == new", reread.getQuery("Recent").getQuery());
        // Importing queries leaves other kinds of set untouched.
        assertTrue(((RecordViewSetList) preferences.getPreferences("/SSET/RCVW")).getRecordViewSetNames().isEmpty());

        ServerSettings settings = (ServerSettings) preferences.getPreferences("/SSET");
        settings.getSchedulerJobList().importSet(named("Nightly"), SetImportDuplicatesMode.SKIP);
        settings.getBackupJobList().importSet(named("Weekly"), SetImportDuplicatesMode.SKIP);
        settings.getSchedulerJobList().create("Hourly");
        settings.getBackupJobList().create("Daily");
        settings.save();
        // A new admin session on the same state sees imports and creates in the order they were
        // made.
        settings = (ServerSettings) preferences(admin, "admin").getPreferences("/SSET");
        assertEquals(Arrays.asList("Nightly", "Hourly"), settings.getSchedulerJobList().getSchedulerJobNames());
        assertEquals(Arrays.asList("Weekly", "Daily"), settings.getBackupJobList().getBackupJobNames());
        ServerState server = newServer();
        server.users.put("jo", new UserState("jo", "", false));
        // Jo is a user on a new server; importing into the server's query list as jo throws
        // PermissionDeniedException.
        assertThrows(com.norridex.cumulus.exceptions.PermissionDeniedException.class,
                () -> ((RecordQueriesList) preferences(server, "jo").getPreferences("/SSET/RQry")).importSet(imported, SetImportDuplicatesMode.SKIP));
    }

    @Test
    void lookUpsTryTheServerFirstThenTheUser() throws Exception {
        Preferences preferences = administrator();
        ServerSettings server = (ServerSettings) preferences.getPreferences("/SSET");
        User user = preferences.getUserSettings();
        server.getRecordQueriesList().create("Shared", "Record Name == server", false);
        user.getRecordQueriesList().create("Shared", "Record Name == user", false);
        user.getRecordQueriesList().create("Mine", "Record Name == mine", false);
        server.save();
        user.save();
        // Names are listed server first, then user, keeping duplicates, so Shared appears twice.
        assertEquals(Arrays.asList("Shared", "Shared", "Mine"), new ArrayList<>(preferences.getRecordQueryNames()));
        // The server's copy wins when both define the same name.
        assertEquals("Record Name == server", preferences.getQuery("Shared").getQuery());
        // A name only the user defines is still found.
        assertEquals("Record Name == mine", preferences.getRecordQuery("Mine").getQuery());
        assertNull(preferences.getPrintSet("None"));

        PermissionTemplatesList templates = server.getPermissionTemplatesList();
        templates.importSet(named("Open"), SetImportDuplicatesMode.SKIP);
        templates.setAsDefault(templates.getPermissionTemplate("Open"));
        templates.save();
        // The default set on the server's permission templates is what the session reports.
        assertEquals("Open", preferences.getDefaultPermissionTemplate());
        // No asset handling set was made default, so the look-up gives null.
        assertNull(preferences.getDefaultAssetHandlingSet());

        JPack perCatalog = JPack.newRecordPack();
        perCatalog.putString(JPack.buildKey("CNam"), "Photos");
        perCatalog.putString(JPack.buildKey("PeTC"), "Strict");
        JPack advanced = JPack.newListPack();
        advanced.putPackageAt(perCatalog);
        JPack general = JPack.newRecordPack();
        general.putInt(JPack.buildKey("AHSC"), 1);
        general.putPackage(JPack.buildKey("AHSA"), advanced);
        // A general module-prefs pack with a per-catalog list: the entry for catalog Photos names
        // template Strict.
        preferences.setModulePreferences("com.norridex.application.cumulus", false, general);
        // The catalog-specific entry overrides the server default for Photos.
        assertEquals("Strict", preferences.getDefaultPermissionTemplate("Photos"));
        // A catalog with no entry falls back to the server default Open.
        assertEquals("Open", preferences.getDefaultPermissionTemplate("Texts"));
    }

    @Test
    void modulePreferencesAndTheClientsGeneralDisplayAndSearchPreferencesAreKept() {
        Preferences preferences = administrator();
        int size = JPack.buildKey("Size");
        JPack shared = JPack.newRecordPack();
        shared.putInt(size, 3);
        preferences.setModulePreferences("{module}", true, shared);
        // Shared and per-user module prefs are kept apart; writing the per-user pack leaves the
        // shared one alone.
        preferences.setModulePreferences("{module}", false, JPack.newRecordPack());
        shared.putInt(size, 4);
        // Writing the shared pack again replaces 3 with 4.
        preferences.setModulePreferences("{module}", true, shared);
        assertEquals(4, preferences.getModulePreferences("{module}", true).getInt(size));
        assertFalse(preferences.getModulePreferences("{module}", false).hasItem(size));

        JPack general = preferences.getModulePreferences(APPLICATION, false);
        new CumulusApplicationGeneralPrefs(general).setAutoCollectionEnabled(true);
        // General prefs round-trip through the module prefs stored under APPLICATION.
        preferences.setModulePreferences(APPLICATION, false, general);
        assertTrue(preferences.getCumulusApplicationGeneralPrefs().isAutoCollectionEnabled());
        ModulePreferencesList modules = preferences.getUserSettings().getUserModulePreferencesList();
        ModulePreferences application = modules.getModulePreferences(APPLICATION);
        // Display and search prefs are edited in the user's module prefs list and stored by that
        // list's save.
        new CumulusApplicationDisplayPrefs(application.getDisplayPrefs(QUIET)).setAlarmColor(7);
        new CumulusApplicationSearchPrefs(application.getSearchPrefs(QUIET)).setKeepSorting(true);
        modules.save();
        assertEquals(7, preferences.getCumulusApplicationDisplayPrefs().getAlarmColor());
        assertTrue(preferences.getCumulusApplicationSearchPrefs().isKeepSorting());

        UserModuleLRUList recent = preferences.getUserSettings().getUserModuleLRUList();
        // The recent-items list for APPLICATION is created, and "Photos" is appended and saved.
        recent.createUserModuleLRU(APPLICATION).getLRUs(QUIET).putStringAt("Photos");
        recent.save();
        assertEquals("Photos", preferences.getUserSettings().getUserModuleLRUList().getUserModuleLRU(APPLICATION).getLRUs(QUIET).getStringAt(0));
    }

    @Test
    void listenersHearEverySaveThatChangesTheirPath() throws Exception {
        ServerState server = newServer();
        // Writer and reader are separate sessions on one server, so the reader hears saves made by
        // the writer.
        Preferences writer = preferences(server, "admin");
        Preferences reader = preferences(server, "admin");
        List<String> heard = new ArrayList<>();
        PreferencesChangeListener listener = (changed, listened) -> heard.add(changed + " @ " + listened);
        // The same listener is registered at two paths and is told both the changed path and the
        // path it listened on.
        reader.addPreferencesChangeListener(listener, "/SSET");
        reader.addPreferencesChangeListener(listener, "/SSET/RQry");
        ((PrintSetsList) writer.getPreferences("/SSET/PrtS")).importSet(named("P"), SetImportDuplicatesMode.SKIP);
        RecordQueriesList queries = (RecordQueriesList) writer.getPreferences("/SSET/RQry");
        queries.create("Q", "Record Name == a", false);
        // The query list's create and two saves yield exactly two notices at each listened path.
        queries.save(true);
        queries.save(true);
        // A change to the user's settings falls outside both paths and is not heard.
        writer.getUserSettings().getRecordQueriesList().create("Mine", "Record Name == b", false);
        reader.removePreferencesChangeListener(listener, "/SSET");
        reader.removePreferencesChangeListener(listener, "/SSET/RQry");
        // This delete comes after both removals, so it is not heard.
        queries.delete(queries.getQuery("Q"));
        // Sorted so the check does not depend on the order in which notices arrive.
        Collections.sort(heard);
        assertEquals(Arrays.asList("/SSET/PrtS @ /SSET", "/SSET/RQry @ /SSET", "/SSET/RQry @ /SSET", "/SSET/RQry @ /SSET/RQry",
                "/SSET/RQry @ /SSET/RQry"), heard);
    }

    @Test
    void theUsersPreferencesAreWrittenForTheLocalUser() throws Exception {
        Preferences remote = preferences(newServer(), "admin");
        RecordQueriesList queries = remote.getUserSettings().getRecordQueriesList();
        queries.create("Travel", "Record Name == trip", false);
        queries.save();
        ((PreferencesImpl) remote).writePreferencesForLocalUser();
        // A new local session reads the query written above, under the operating system's user
        // name.
        Preferences local = com.norridex.cumulus.Cumulus.newSession().getPreferences();
        assertEquals("Record Name == trip", local.getQuery("Travel").getQuery());
        assertEquals(System.getProperty("user.name"), local.getUserSettings().getName());
    }
}
