/*
 * Tests Server and Catalog calls against ServerState objects that the tests build and change
 * directly, and checks each result against that state. Each test except the first makes its own
 * server with newServer and a logged-in Server with login, so no users or catalogs are shared
 * between tests. Only the first test calls Server.openConnection on localhost, and every login
 * path there ends in an exception. The tests change the ServerState after login (licensed
 * features, web URLs, closed connections, granted permissions) and expect later calls on the same
 * objects to show the change.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.ModuleHandler;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs A4-A9 and B1-B8: sessions, login and catalogs on the stand-in server. */
class ServerTest extends CumulusStarted {

    @Test
    void everyLoginIsRefusedByTheLicenceAfterTheServerAndPasswordChecks() {
        // With the correct empty administrator password, the login gets past the server lookup and
        // the password check and fails only on the licence, so the message names the licence.
        LoginFailedException licence = assertThrows(LoginFailedException.class,
                () -> Server.openConnection(true, "localhost", "admin", ""));
        assertTrue(licence.getMessage().contains("licence"));
        // Each serial number fails the same way, the two that Cumulus defines included, so no
        // serial number makes a login succeed here.
        for (String serial : new String[] { Cumulus.READ_WRITE_SERIAL_NUMBER, Cumulus.CLIENT_SERIAL_NUMBER, "any" })
            assertThrows(LoginFailedException.class, () -> Server.openConnection(serial, false, "localhost", "admin", ""));
        LoginFailedException password = assertThrows(LoginFailedException.class,
                () -> Server.openConnection(true, "localhost", "admin", "wrong"));
        // A wrong password is refused before the licence is checked, so this message must not
        // mention the licence.
        assertFalse(password.getMessage().contains("licence"));
        // An unknown host is reported as ServerNotFoundException, not as a failed login.
        assertThrows(ServerNotFoundException.class, () -> Server.openConnection(true, "no-such-server", "admin", ""));
        // Connecting through a session is refused as well; only the base CumulusException is
        // required, so the subtype is left open.
        assertThrows(CumulusException.class, () -> Cumulus.newSession().connectToServer(true, "localhost", "admin", ""));
    }

    @Test
    void sessionsTellWhoIsConnectedAndWhatTheLicenceGrants() {
        // A session from Cumulus.newSession is local: it is not remote and has no licensed
        // features.
        CumulusSession local = Cumulus.newSession();
        assertFalse(local.isRemoteSession());
        assertFalse(local.getHasFeature(Feature.DEPARTMENTS));

        ServerState state = newServer();
        // The false makes jo a non-administrator, which isAdmin confirms below.
        state.users.put("jo", new UserState("jo", "pw", false));
        CumulusSession remote = login(state, "jo").getCumulusSession();
        assertTrue(remote.isRemoteSession());
        assertEquals("jo", remote.getUserContext().getLoginName());
        assertFalse(remote.getUserContext().isAdmin());
        assertFalse(remote.getHasFeature(Feature.DEPARTMENTS));
        // The feature is granted after the session exists, and getHasFeature turns true at once,
        // so the answer follows the server's licence at the time of the call.
        state.licensedFeatures.add(Feature.DEPARTMENTS.getID());
        assertTrue(remote.getHasFeature(Feature.DEPARTMENTS));
    }

    @Test
    void connectionStateAndIdentity() {
        ServerState state = newServer();
        Server server = login(state, "admin");
        assertTrue(server.isAlive());
        // getName gives the address that the server state carries.
        assertEquals(state.address, server.getName());
        assertTrue(server.getIsAdministrator());
        state.baseWebURLs.put("web", "http://localhost/web");
        assertEquals("http://localhost/web", server.getBaseWebURLs().get("web"));
        // On a fresh server, connection 0 is this login's connection; closing it on the server
        // side makes isAlive false with no call on the Server.
        state.connections.get(0).close();
        assertFalse(server.isAlive());
    }

    @Test
    void passwordsChangeOnALoggedInServerOnly() {
        ServerState state = newServer();
        state.users.put("jo", new UserState("jo", "pw", false));
        Server server = login(state, "jo");
        server.changePassword("pw", "new");
        // After the change the old password no longer matches, so a second change from "pw" fails
        // and the stored password stays "new".
        assertThrows(CumulusException.class, () -> server.changePassword("pw", "again"));
        assertEquals("new", state.user("jo").password);
        // The static form logs in by host, user and password itself, and is refused on localhost
        // as every login here is.
        assertThrows(CumulusException.class, () -> Server.changePassword("localhost", "admin", "", "new"));
    }

    @Test
    void moduleMessagesReachTheirModule() {
        ServerState state = newServer();
        Server server = login(state, "admin");
        // A module ID that has no handler is an error, not an empty reply.
        assertThrows(CumulusException.class, () -> server.sendServerModuleMessage("{unknown}", new byte[0]));
        // The echo handler returns the bytes it was given, so the reply must equal the one-byte
        // request.
        state.addModule("{echo}", (connection, catalog, module, data) -> data);
        assertArrayEquals(new byte[] { 1 }, server.sendServerModuleMessage("{echo}", new byte[] { 1 }));
        JPack request = JPack.newRecordPack();
        request.putInt(JPack.buildKey("Mess"), JPack.buildKey("gDef"));
        // The log module's request is a record pack whose "Mess" item holds the key built from
        // "gDef"; the test only needs the reply to parse as a pack with a "Rest" item.
        assertTrue(new JPack(server.sendServerModuleMessage(GUID.UID_SERVER_LOG.toString(), request.getData())).hasItem(JPack.buildKey("Rest")));
    }

    @Test
    void catalogsAreListedAndFound(@TempDir File dir) {
        Server server = login(newServer(), "admin");
        ServerCatalogs catalogs = server.getServerCatalogs();
        // The three-argument form sets the name; the one-argument form below takes the file name
        // without ".cat", as the "texts" assertion shows.
        ServerCatalog photos = catalogs.newServerCatalog(new File(dir, "photos.cat").getPath(), "Photos", GUID.UID_SELECTOR_CUE);
        catalogs.newServerCatalog(new File(dir, "texts.cat").getPath());
        assertEquals(2, catalogs.countServerCatalogs());
        assertEquals("Photos", photos.getName());
        assertEquals("texts", catalogs.getServerCatalog(1).getName());
        assertEquals(photos.getID(), server.findCatalogID("Photos"));
        // findCatalogID throws for an unknown name, while findCatalogIDByLocation answers -1 for
        // an unknown path.
        assertThrows(CumulusException.class, () -> server.findCatalogID("none"));
        assertEquals(-1, server.findCatalogIDByLocation("/nowhere"));
        assertEquals("Photos", server.getCatalogInfo(photos.getID()).getCatalogName());

        Catalog catalog = server.openCatalog(photos.getID());
        // The opened catalog's reference, used directly or rebuilt as a Pack from its data, leads
        // back to the same ID, and so does its location.
        assertEquals(photos.getID(), server.findCatalogID(catalog.getCatalogReference()));
        assertEquals(photos.getID(), catalogs.getServerCatalog(new Pack(catalog.getCatalogReference().getData())).getID());
        assertEquals(photos.getID(), server.findCatalogIDByLocation(catalog.getLocation()));
        // The catalog's user name is the login name of the connection that opened it.
        assertEquals("admin", catalog.getUserName());
    }

    @Test
    void catalogsAreAddedCopiedAndRemoved(@TempDir File dir) {
        ServerState state = newServer();
        Server server = login(state, "admin");
        int id = server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(dir, "a.cat").getPath());
        // A record goes straight into the AssetRecords table so that the converted copy has a name
        // to carry over.
        state.catalog(id).table("AssetRecords").newItem().values.put(GUID.UID_REC_RECORD_NAME, "one");

        File copy = new File(dir, "copy.cat");
        server.openCatalog(id).convertTo(copy.getPath());
        int added = server.addExistingCatalog(GUID.UID_SELECTOR_CUE, copy.getPath());
        // convertTo writes a new file, and adding that file as an existing catalog gives a new ID
        // whose item 1 still holds "one".
        assertEquals("one", state.catalog(added).table("AssetRecords").item(1).values.get(GUID.UID_REC_RECORD_NAME));

        // The empty catalog is made from catalog id but gets none of its records, and it takes its
        // name from its file.
        int empty = server.addNewEmptyCatalog(id, GUID.UID_SELECTOR_CUE, new File(dir, "empty.cat").getPath());
        assertTrue(state.catalog(empty).table("AssetRecords").items.isEmpty());
        assertEquals("empty", server.getCatalogInfo(empty).getCatalogName());

        server.getServerCatalogs().removeServerCatalog("empty");
        // After the catalog "empty" is removed by name, the two others remain; with both flags
        // false, getCatalogIDs does not filter by sharing or publishing.
        assertEquals(Set.of(id, added), server.getCatalogIDs(false, false));
    }

    @Test
    void catalogsAreSharedAndPublished(@TempDir File dir) {
        Server server = login(newServer(), "admin");
        ServerCatalog photos = server.getServerCatalogs().newServerCatalog(new File(dir, "p.cat").getPath());
        photos.setIsShared(true);
        // With the first flag true, only shared catalogs are listed.
        assertEquals(Set.of(photos.getID()), server.getCatalogIDs(true, false));
        assertTrue(server.getCatalogInfo(photos.getID()).isShared());
        assertFalse(photos.getIsPublishedToInternet());
        Catalog catalog = server.openCatalog(photos.getID());
        catalog.setPublishToWWW(true);
        assertTrue(catalog.getPublishToWWW());
        assertTrue(catalog.getAllowSharing());
        // Publishing is set on the opened Catalog. The catalog was already shared, so it is listed
        // with both flags true and getAllowSharing is true.
        assertEquals(Set.of(photos.getID()), server.getCatalogIDs(true, true));
    }

    @Test
    void catalogsAreMaintained(@TempDir File dir) {
        ServerState state = newServer();
        Server server = login(state, "admin");
        int id = server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(dir, "a.cat").getPath());
        Catalog catalog = server.openCatalog(id);
        // The damaged mark set on the state is seen at once through getCatalogInfo; rebuild and
        // compress then clear it.
        state.catalog(id).damaged = true;
        assertTrue(catalog.getCatalogInfo().isDamaged());
        catalog.rebuild();
        catalog.compress();
        assertFalse(catalog.getCatalogInfo().isDamaged());
        assertTrue(catalog.getCatalogInfo().canRebuild());

        File backup = new File(dir, "backup.cat");
        catalog.backup(backup.getPath());
        // backup writes a non-empty file at the given path.
        assertTrue(backup.length() > 0);
    }

    @Test
    void catalogSettingsAreEditedAndSavedBack(@TempDir File dir) {
        Server server = login(newServer(), "admin");
        int id = server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(dir, "p.cat").getPath());
        Catalog catalog = server.openCatalog(id);
        CatalogSettingsRoot settings = catalog.getProperties();
        settings.setDisplayName(Cumulus.German, "Fotos");
        settings.setDescription(Cumulus.USEnglish, "Holiday pictures");
        // Display name and description are set per language on the settings root and written with
        // save.
        settings.save();
        // These setters act on the Catalog itself, with no save of the settings root after them.
        catalog.setName("Photos");
        catalog.setKeepCategoryNamesUnique(true);
        catalog.setCentralAssetLocationUsage(CatalogSettingsRoot.CENTRAL_ASSET_LOCATION_MODE_ALWAYS);
        // The display name is read back per language from the server, and the description from the
        // catalog.
        assertEquals("Fotos", server.getCatalogDisplayName(id, Cumulus.German));
        assertEquals("Holiday pictures", catalog.getDescription(Cumulus.USEnglish));
        assertEquals("Photos", server.getCatalogInfo(id).getCatalogName());
        assertTrue(catalog.getKeepCategoryNamesUnique());
        assertEquals(CatalogSettingsRoot.CENTRAL_ASSET_LOCATION_MODE_ALWAYS, catalog.getCentralAssetLocationUsage());
    }

    @Test
    void catalogScopedMessagesReachTheirModule(@TempDir File dir) {
        ServerState state = newServer();
        CatalogState photos = state.addCatalog("Photos", new File(dir, "p.cat").getPath());
        // One handler serves both message forms: byte data gets the catalog's name as UTF-8, and a
        // string message gets message, data and catalog name joined.
        state.addModule("Greeter", new ModuleHandler() {
            public byte[] handle(Connection c, CatalogState catalog, String module, byte[] data) {
                return catalog.name().getBytes(StandardCharsets.UTF_8);
            }

            public String handle(Connection c, CatalogState catalog, String module, String message, String data) {
                return message + " " + data + " from " + catalog.name();
            }
        });
        Catalog catalog = login(state, "admin").openCatalog(photos.id);
        // The catalog-scoped message reaches the handler together with the opened catalog, so the
        // reply ends with its name.
        assertEquals("hello you from Photos", catalog.sendMessage("Greeter", "hello", "you"));
        assertEquals("Photos", new String(catalog.sendMessage("Greeter", new byte[0]), StandardCharsets.UTF_8));
        assertThrows(CumulusException.class, () -> catalog.sendMessage("Nobody", new byte[0]));
    }

    @Test
    void catalogRightsFollowTheUsersPermissions(@TempDir File dir) {
        ServerState state = newServer();
        // guest has an empty password and no administrator rights, so it starts with no rights on
        // the catalog.
        state.users.put("guest", new UserState("guest", "", false));
        CatalogState photos = state.addCatalog("Photos", new File(dir, "p.cat").getPath());
        Catalog catalog = login(state, "guest").openCatalog(photos.id);
        assertFalse(catalog.getCanDeleteRecords());
        assertFalse(catalog.getCanTransferAssets());
        // Granting $DeleteItem on AssetRecords after the catalog is opened turns on delete rights
        // at once and leaves modify rights off, so each right follows its own permission.
        state.user("guest").grant(photos.id, AuthenticationManager.buildTablePermission("AssetRecords", false, "$DeleteItem"));
        assertTrue(catalog.getCanDeleteRecords());
        assertFalse(catalog.getCanModifyRecords());
    }
}
