/*
 * Drives server administration on loopback: the admin port for status, licence, registration,
 * properties, admin account and file-sharing volumes; per-catalog log settings; the activity
 * monitor; the mail queue and mail-server test; mirroring status; folder watching; and server
 * discovery. Most tests build a fresh server state with newServer, connect with login, or open an
 * AdminServer in try-with-resources so its port is closed when the test ends. Event checks push
 * listener callbacks into blocking queues and wait up to ten seconds for each item.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.activitymonitor.ActivityMonitor;
import com.norridex.cumulus.activitymonitor.ConnectionInfo;
import com.norridex.cumulus.db.dbmirror.DBMirrorManager;
import com.norridex.cumulus.db.dbmirror.MirroringInfo;
import com.norridex.cumulus.db.mail.MailManager;
import com.norridex.cumulus.logmanager.CumulusLogManagerException;
import com.norridex.cumulus.logmanager.LogManager;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.DBMirroring;
import com.norridex.cumulus.prefs.server.AdminData;
import com.norridex.cumulus.prefs.server.FileSharingInfoData;
import com.norridex.cumulus.prefs.server.FileSharingInfoEntry;
import com.norridex.cumulus.prefs.server.LicenseData;
import com.norridex.cumulus.prefs.server.Properties;
import com.norridex.cumulus.prefs.server.RegistrationNamesData;
import com.norridex.cumulus.prefs.server.ServerPreferences;
import com.norridex.cumulus.server.services.mail.MailMessage;
import com.norridex.cumulus.server.services.mail.MailServerConfiguration;
import com.norridex.cumulus.server.services.mail.MailServerConfiguration.NotificationsLevel;
import com.norridex.cumulus.server.services.mail.MailServerConfigurations;
import com.norridex.cumulus.stubs.AdminServer;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.ServerPlugins;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.filesystemwatchmanager.FileSystemWatchManager;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchEventObject;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs L1-L8 and A6: the admin port, logging settings, activity, mail, mirroring, folder watching and server discovery, on loopback. */
class ServerAdministrationTest extends CumulusStarted {

    /**
     * Connects as admin to the admin server's own port on loopback; tests pass an empty password,
     * which a fresh server accepts until the account is changed.
     */
    private static ServerPreferences open(AdminServer admin, String password) throws Exception {
        return ServerPreferences.openConnection("127.0.0.1", admin.port(), "admin", password);
    }

    /** Takes events until one equals the expected one. */
    private static void await(BlockingQueue<?> events, Object expected) throws InterruptedException {
        // Each poll waits up to ten seconds, so non-matching events such as intermediate changes
        // are skipped; a timed-out poll returns null, ends the loop and fails the test.
        for (Object event; (event = events.poll(10, TimeUnit.SECONDS)) != null;)
            if (event.equals(expected))
                return;
        fail("no event " + expected);
    }

    @Test
    void adminPortReportsStatusLicenceAndRegistration() throws Exception {
        ServerState state = newServer();
        Server client = login(state, "admin");
        try (AdminServer admin = AdminServer.start(state)) {
            ServerPreferences preferences = open(admin, "");
            assertEquals(ServerPreferences.STATUS_SERVER_STARTED, preferences.getServerStatus());
            // Stopping through the admin port also ends existing client connections, shown by the
            // earlier login no longer being alive.
            preferences.stopServer();
            assertEquals(ServerPreferences.STATUS_SERVER_STOPPED, preferences.getServerStatus());
            assertFalse(client.isAlive());
            preferences.startServer();
            assertEquals(ServerPreferences.STATUS_SERVER_STARTED, preferences.getServerStatus());

            LicenseData.ProductData licence = preferences.getLicense().getProductInfo();
            // With no licence installed, serial number and activation key read as empty strings
            // and the option state is the no-licence value.
            assertEquals("", licence.getSerialNumber());
            assertEquals("", licence.getActivationKey());
            assertEquals(LicenseData.OPTION_STATE_SERVER_NO_LICENSE, licence.getOptionState());
            assertTrue(preferences.getLicense().getOptions().isEmpty());
            // Installing a licence is refused remotely, and no core licence is reported.
            assertThrows(RemoteException.class, () -> preferences.setLicense("any licence"));
            assertNull(preferences.getCoreLicense());

            RegistrationNamesData names = preferences.getRegistrationNames();
            // Registration names start invalid and become valid once a name and company are set
            // and sent back.
            assertFalse(names.isValid());
            names.setName("Jo");
            names.setCompany("Example (Ltd)");
            preferences.setRegistrationNames(names);
            assertTrue(preferences.getRegistrationNames().isValid());
            String pdf = new String(Files.readAllBytes(preferences.getRegistrationPDF().toPath()), StandardCharsets.ISO_8859_1);
            // Decoding as ISO-8859-1 maps each byte to one char; the parentheses in the company
            // name must appear backslash-escaped, as PDF string literals require.
            assertTrue(pdf.startsWith("%PDF-") && pdf.endsWith("%%EOF\n") && pdf.contains("(Company: Example \\(Ltd\\))"), pdf);
            // The registration URL is a file URI whose file holds the same bytes as the PDF.
            assertEquals(pdf, new String(Files.readAllBytes(Paths.get(URI.create(preferences.getRegistrationURL()))), StandardCharsets.ISO_8859_1));
            preferences.close();
        }
    }

    @Test
    void propertiesAndAdminAccountAreSavedAndAWrongAdminPasswordIsRefused() throws Exception {
        ServerState state = newServer();
        // A base web URL put straight into the server state must show up through the admin
        // properties.
        state.baseWebURLs.put("web", "http://localhost/web");
        try (AdminServer admin = AdminServer.start(state)) {
            ServerPreferences preferences = open(admin, "");
            Properties properties = preferences.getProperties();
            assertEquals("admin", properties.getAdminUser());
            assertEquals(Configuration.getIntegerValue("PortNumber"), properties.getServerPort());
            assertEquals("http://localhost/web", properties.getBaseWebURLs().getBaseWebURL("web").getWebURL());
            properties.getBaseWebURLs().createBaseWebURL("dam").setWebURL("http://localhost/dam");
            properties.setPasswordExpiration(30);
            properties.setLanguage("de");
            // After saving, a second read checks expiry and language, and a fresh client login
            // sees the new "dam" URL.
            properties.saveProperties();
            Properties saved = preferences.getProperties();
            assertEquals(30, saved.getPasswordExpiration());
            // The language is set as the code "de" and read back as the German language ID.
            assertEquals(Cumulus.German, saved.getLanguage());
            assertEquals("http://localhost/dam", login(state, "admin").getBaseWebURLs().get("dam"));
            saved.setLanguage("no language");
            // An unknown language code makes the save fail remotely.
            assertThrows(RemoteException.class, saved::saveProperties);

            AdminData account = preferences.getAdmin();
            assertEquals("admin", account.getAdminName());
            account.setAdminPassword("secret");
            // The new password applies to later connections: the empty one is refused and "secret"
            // accepted.
            preferences.setAdmin(account);
            preferences.close();
            assertThrows(ServerPreferences.LoginException.class, () -> open(admin, ""));
            open(admin, "secret").close();
        }
    }

    @Test
    void fileSharingVolumesAreCreatedSavedAndDeleted() throws Exception {
        try (AdminServer admin = AdminServer.start(newServer())) {
            ServerPreferences preferences = open(admin, "");
            FileSharingInfoData volumes = preferences.getFileSharingInfo();
            FileSharingInfoEntry volume = volumes.createEntry(false);
            volume.setVolumeName("Assets");
            volume.setVolumePath("/srv/assets/");
            volumes.save();
            FileSharingInfoData read = preferences.getFileSharingInfo();
            // The volume is looked up by the GUID it got at creation, so that GUID survives the
            // save and reread.
            assertEquals("/srv/assets/", read.getEntry(volume.getGUID()).getVolumePath());
            assertFalse(read.getEntry(volume.getGUID()).getForMacintosh());
            read.deleteEntry(read.getEntry(volume.getGUID()));
            read.save();
            // Deleting the only entry and saving leaves no GUIDs.
            assertTrue(preferences.getFileSharingInfo().getGUIDs().isEmpty());
            preferences.close();
        }
    }

    @Test
    void logSettingsAreKeptForTheCatalogsTheUserAdministers(@TempDir File dir) throws Exception {
        ServerState state = newServer();
        state.users.put("jo", new UserState("jo", "", false));
        CatalogState photos = state.addCatalog("Photos", new File(dir, "p.cat").getPath());
        state.addCatalog("Texts", new File(dir, "t.cat").getPath());
        // Only Photos carries the $LogAdmin right for jo, so it is the single catalog listed,
        // paired with its name.
        state.user("jo").grant(photos.id, "$LogAdmin");
        Server server = login(state, "jo");
        LogManager logs = LogManager.openConnection(server);
        assertArrayEquals(new LogManager.CatalogIdentifiers[] { new LogManager.CatalogIdentifiers(photos.id, "Photos") },
                logs.getCatalogIdentifiers());
        logs.setEnableLogging(photos.id, true);
        logs.setLogFolder(photos.id, dir.getPath());
        logs.setLogColumns(photos.id, "Date,User");
        logs.setLogEventFilter(photos.id, "Find");
        logs.setDefaultLogFolder(dir.getPath());
        // The settings are sent together on save; a new connection then reads them back from the
        // server.
        logs.save();

        LogManager read = LogManager.openConnection(server);
        assertTrue(read.getEnableLogging(photos.id));
        // Daily log files were never turned on, so they read as false.
        assertFalse(read.getDailyLogFile(photos.id));
        assertEquals("Date,User", read.getLogColumns(photos.id));
        assertEquals("Find", read.getLogEventFilter(photos.id));
        assertEquals(dir.getPath(), read.getDefaultLogFolder());

        // A log folder that does not exist makes save fail with a message prefixed by the catalog
        // name and a colon, and the folder reads back as the last saved value.
        read.setLogFolder(photos.id, new File(dir, "none").getPath());
        CumulusLogManagerException refused = assertThrows(CumulusLogManagerException.class, read::save);
        assertTrue(refused.getMessage().startsWith("Photos: "));
        assertEquals(dir.getPath(), read.getLogFolder(photos.id));

        // a catalog whose name differs only in case is listed too
        state.user("jo").grant(state.addCatalog("photos", new File(dir, "q.cat").getPath()).id, "$LogAdmin");
        // Two identifiers: Photos and photos stay separate entries.
        assertEquals(2, LogManager.openConnection(server).getCatalogIdentifiers().length);
    }

    @Test
    void activityMonitorShowsConnectionsAndActivityAndDisconnectsOne() throws Exception {
        ServerState state = newServer();
        state.users.put("jo", new UserState("jo", "", false));
        Server admin = login(state, "admin");
        ActivityMonitor monitor = new ActivityMonitor(admin);
        BlockingQueue<Object> connections = new LinkedBlockingQueue<>(), activity = new LinkedBlockingQueue<>();
        // Listeners only enqueue, so the test thread can wait for asynchronous notifications with
        // a timeout.
        monitor.addConnectionsListener(connections::add);
        monitor.addActivityListener(event -> activity.add(event.getActivity()));

        Server jo = login(state, "jo");
        // The second login raises a connections event; the checks below assume index 0 is the
        // admin connection and index 1 is jo.
        assertNotNull(connections.poll(10, TimeUnit.SECONDS));
        long[] ids = monitor.getConnectionIDs();
        assertEquals(2, ids.length);
        ConnectionInfo info = monitor.getConnectionInfo(ids[1]);
        assertEquals("jo", info.getUserName());
        assertFalse(info.isAdmin());
        assertEquals(ids[1], info.getConnectionID());
        assertEquals("127.0.0.1", info.getHostIPAddress());
        int algae = state.addCatalog("Algae", "/nowhere/Algae.cat").id;
        // Opening a catalog on jo's connection updates the reported catalog ID and name, while the
        // admin connection with no catalog open reports -1.
        jo.openCatalog(algae);
        assertEquals(algae, monitor.getConnectionInfo(ids[1]).getCatalogID());
        assertEquals("Algae", monitor.getConnectionInfo(ids[1]).getCatalogName());
        assertEquals(-1, monitor.getConnectionInfo(ids[0]).getCatalogID());

        DBMirrorManager.getInstance(jo).getMirrorsAvailable();
        // A server call from jo, here listing mirrors, yields an activity event with the value 1f.
        assertEquals(1f, activity.poll(10, TimeUnit.SECONDS));

        // Disconnecting ends jo's client, leaves only the admin connection listed and raises
        // another connections event.
        monitor.disconnectConnection(ids[1], 0, "maintenance");
        assertFalse(jo.isAlive());
        assertArrayEquals(new long[] { ids[0] }, monitor.getConnectionIDs());
        assertNotNull(connections.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void mailIsQueuedNotDeliveredAndMailServersAreTested(@TempDir Path dir) throws Exception {
        Server server = login(newServer(), "admin");
        MailManager mail = MailManager.getInstance(server);
        // A loopback server socket on a free port with a backlog of 1 plays the mail server for
        // the connection test.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MailServerConfigurations configurations = mail.getMailServerConfigurations();
            MailServerConfiguration local = configurations.getMailServerConfiguration("local");
            local.setServer("127.0.0.1");
            local.setPort(smtp.getLocalPort());
            // Notifications are on at warning level and go to the configured address, which
            // decides the notices queued further down.
            local.setSendEmailNotifications(true);
            local.setNotificationsLevel(NotificationsLevel.WARNING);
            local.setNotificationsAddress("admin@localhost");
            configurations.save();
            BlockingQueue<String> said = new LinkedBlockingQueue<>();
            // The thread sends the 220 greeting and records the first line the client answers; an
            // IOException is recorded as text so the poll below fails with that text instead of
            // timing out silently.
            new Thread(() -> {
                try (Socket line = smtp.accept()) {
                    line.getOutputStream().write("220 ready\r\n".getBytes(StandardCharsets.US_ASCII));
                    said.add(new BufferedReader(new InputStreamReader(line.getInputStream(), StandardCharsets.US_ASCII)).readLine());
                } catch (java.io.IOException e) {
                    said.add(e.toString());
                }
            }).start();
            mail.getMailServerConfigurations().getMailServerConfiguration("local").testConnection("jo@localhost");
            // The client is expected to reply to the greeting with QUIT as its first line.
            assertEquals("QUIT", said.poll(10, TimeUnit.SECONDS));
        }
        // Once the try block closes the socket nothing listens on that port, so the test
        // connection throws.
        assertThrows(CumulusException.class,
                () -> mail.getMailServerConfigurations().getMailServerConfiguration("local").testConnection("jo@localhost"));

        // Recipients separated by a semicolon are queued and later reported joined by commas.
        mail.sendMessage("me@localhost", "jo@localhost;al@localhost", null, null, "Hello", "Hi there", null);
        // An empty recipient list is refused and nothing is queued.
        assertThrows(CumulusException.class, () -> mail.sendMessage("me@localhost", "", null, null, "Nobody", "", null));
        Path photo = Files.write(dir.resolve("photo.jpg"), new byte[100_000]);
        Asset attachment = new Asset(server.getCumulusSession(), photo.toFile());
        // A 100,000-byte file attached twice still queues one message, which reports asset support
        // enabled.
        mail.sendMessage("me@localhost", "al@localhost", null, null, "Photos", "attached", List.of(attachment, attachment));
        Files.delete(photo);
        // Once the file is deleted, queuing a message with the same Asset throws.
        assertThrows(CumulusException.class, () -> mail.sendMessage("me@localhost", "al@localhost", null, null, "Gone", "", List.of(attachment)));
        mail.sendNotificationMessage(NotificationsLevel.INFORMATION, "below the level");
        // The information notice is below the warning level and is not queued; the error notice
        // goes to the notification address, making three messages in all.
        mail.sendNotificationMessage(NotificationsLevel.ERROR, "disk full");
        List<MailMessage> queue = mail.getQueueInformation();
        // Queue order follows sending order: the plain message, the attachment message, then the
        // error notice; failed sends add nothing.
        assertEquals(3, queue.size());
        assertEquals("jo@localhost,al@localhost", queue.get(0).getRecipients());
        assertFalse(queue.get(0).isSending());
        assertTrue(queue.get(1).isAssetSupportEnabled());
        assertEquals("admin@localhost", queue.get(2).getRecipients());
        assertEquals("disk full", queue.get(2).getBody());
        mail.deleteMessages(List.of(queue.get(0).getMessageID(), queue.get(1).getMessageID()));
        // Deleting the first two messages by ID leaves only the notice.
        assertEquals(List.of(queue.get(2).getMessageID()), mail.getQueueInformation().stream().map(MailMessage::getMessageID).toList());
    }

    @Test
    void mirroringStatusReportsInstalledMirrorsAndTheCatalogQueue(@TempDir File dir) throws Exception {
        ServerState state = newServer();
        Server server = login(state, "admin");
        Catalog photos = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(dir, "p.cat").getPath()));
        // One saved record gives the catalog something to mirror, so the queue size reads 1 once
        // mirroring is on.
        photos.newRecordItemCollection(false).createRecordItem().save();
        // Registering the plugin class yields the GUID that must be the only entry
        // getMirrorsAvailable returns.
        GUID installed = ServerPlugins.of(state).register(com.norridex.cumulus.plugins.ArchiveMirror.class);
        DBMirrorManager mirrors = DBMirrorManager.getInstance(server);
        assertArrayEquals(new GUID[] { installed }, mirrors.getMirrorsAvailable());

        CatalogSettingsRoot settings = photos.getProperties();
        DBMirroring mirroring = settings.getDBMirroring();
        // Before mirroring is enabled, the queue size reads -1.
        assertEquals(-1, mirrors.getMirroringInfo(mirroring.getMirroringCatalogUID()).getQueueSize());
        mirroring.enableMirroring(true);
        mirroring.setMirroringModule(installed);
        settings.save();
        MirroringInfo info = mirrors.getMirroringInfo(mirroring.getMirroringCatalogUID());
        assertEquals(1, info.getQueueSize());
        // -1 here means no item has been processed yet.
        assertEquals(-1, info.getTimestampForLastProcessedItem());
        assertNull(info.getError());
        mirroring.setMirroringModule(new GUID());
        settings.save();
        // A module GUID matching no installed mirror is reported as an error in the info, while an
        // unknown catalog UID makes the call throw.
        assertNotNull(mirrors.getMirroringInfo(mirroring.getMirroringCatalogUID()).getError());
        assertThrows(CumulusException.class, () -> mirrors.getMirroringInfo(new GUID()));
    }

    @Test
    void watchedFoldersReportCreatedChangedAndDeletedFiles(@TempDir Path dir) throws Exception {
        FileSystemWatchManager manager = new FileSystemWatchManager();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WatchListener<FileSystemWatchManager> listener = recorder(events);
        // With the flag true, a subfolder created after the watch starts is watched too, so events
        // arrive for the file inside it.
        int id = manager.addWatch(dir.toFile(), true, listener);
        Path later = Files.createDirectory(dir.resolve("later"));
        Path file = Files.createFile(later.resolve("a.txt"));
        // Each await skips unrelated events such as the creation of the subfolder itself or
        // repeated modifications.
        await(events, "created " + file);
        Files.write(file, new byte[] { 1 });
        await(events, "modified " + file);
        Path moved = Files.move(file, later.resolve("b.txt"));
        // A move within the folder arrives as one rename carrying both the new and the old path.
        await(events, "renamed " + moved + " from " + file);
        Files.delete(moved);
        await(events, "deleted " + moved);
        // Removal needs the ID returned by addWatch together with the same listener.
        manager.removeWatch(id, listener);
    }

    @Test
    void aWatchedFolderThatIsDeletedIsReportedDeleted(@TempDir Path dir) throws Exception {
        FileSystemWatchManager manager = new FileSystemWatchManager();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WatchListener<FileSystemWatchManager> listener = recorder(events);
        Path watched = Files.createDirectory(dir.resolve("watched"));
        // With the flag false the folder itself is watched, and deleting it is reported as a
        // deletion of that path.
        int id = manager.addWatch(watched.toFile(), false, listener);
        Files.delete(watched);
        await(events, "deleted " + watched);
        manager.removeWatch(id, listener);
    }

    /**
     * Turns each callback into a line of text in the same form that await compares against.
     */
    private static WatchListener<FileSystemWatchManager> recorder(BlockingQueue<String> events) {
        return new WatchListener<FileSystemWatchManager>() {
            public void fileCreated(WatchEventObject<FileSystemWatchManager> event) {
                events.add("created " + event.getFile());
            }

            public void fileModified(WatchEventObject<FileSystemWatchManager> event) {
                events.add("modified " + event.getFile());
            }

            public void fileDeleted(WatchEventObject<FileSystemWatchManager> event) {
                events.add("deleted " + event.getFile());
            }

            public void fileRenamed(WatchEventObject<FileSystemWatchManager> event) {
                events.add("renamed " + event.getFile() + " from " + event.getOldFile());
            }
        };
    }

    @Test
    void findServerAsksTheConfiguredAddressAndHearsTheServer() throws Exception {
        // The system property points discovery at the loopback address.
        System.setProperty("com.norridex.cumulus.discovery.address", "127.0.0.1");
        int port = Configuration.getIntegerValue("PortNumber");
        // With a timeout of 300 passed in, discovery must return exactly the loopback address on
        // the configured port.
        assertEquals(Set.of(new InetSocketAddress("127.0.0.1", port)), Server.findServer(300));
        // The discovered address accepts an admin connection with an empty password and reports
        // the server started.
        ServerPreferences preferences = ServerPreferences.openConnection("127.0.0.1", port, "admin", "");
        assertEquals(ServerPreferences.STATUS_SERVER_STARTED, preferences.getServerStatus());
        assertThrows(RemoteException.class, () -> preferences.setLicense("any licence"));
        preferences.close();
    }
}
