/*
 * Stand-in for the native client library: the natives of Server, working on the stand-in
 * server's state. Every login is refused by the licence check: the stand-in accepts no serial
 * number and no key, whatever the caller passes.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.MultiCollectionState;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.SavedCollections;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.StandInServers;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.util.List;

final class StandInServer {

    static Connection connection(Server server) {
        return Handles.<Connection>of(server).check();
    }

    /** The account, after the server and password checks that precede the licence check. */
    private static UserState account(String address, String user, String password)
            throws ServerNotFoundException, LoginFailedException {
        ServerState server = StandInServers.find(address);
        if (server == null)
            throw new ServerNotFoundException("server " + address + " not found", 0, 0, null, 0, null, null, null);
        UserState account = server.users.get(user);
        if (account == null || !account.password.equals(password == null ? "" : password))
            throw new LoginFailedException("wrong user name or password", 0, 0, null, 0, null, null, null);
        return account;
    }

    static Server openConnection1(String serial, boolean write, String address, String user, String password)
            throws ServerNotFoundException, LoginFailedException {
        account(address, user, password);
        throw new LoginFailedException("the licence does not accept the serial number", 0, 0, null, 0, null, null, null);
    }

    static void changePassword2(String key, String address, String user, String oldPassword, String newPassword)
            throws ServerNotFoundException, LoginFailedException {
        account(address, user, oldPassword);
        throw new CumulusException("the licence does not accept the key");
    }

    static void changePassword1(Server self, String oldPassword, String newPassword) {
        UserState user = connection(self).user;
        if (!user.password.equals(oldPassword))
            throw new CumulusException("the old password does not match");
        user.password = newPassword;
    }

    static CumulusSession getCumulusSession1(Server self) {
        return connection(self).session.cumulusSession();
    }

    static String getServerAddress1(Server self) {
        return connection(self).server.address;
    }

    static void isAlive1(Server self) {
        connection(self);
    }

    private static List<CatalogState> catalogs(Server self) {
        return connection(self).server.catalogList();
    }

    private static CatalogState catalog(Server self, int catalogID) {
        return connection(self).server.catalog(catalogID);
    }

    static int[] getCatalogIDs1(Server self, boolean sharedOnly, boolean publishedToInternetOnly) {
        return catalogs(self).stream()
                .filter(c -> (!sharedOnly || c.flag(CatalogState.SHARED)) && (!publishedToInternetOnly || c.flag(CatalogState.INTERNET)))
                .mapToInt(c -> c.id).toArray();
    }

    static JPack getCatalogInfo1(Server self, int catalogID) {
        CatalogState catalog = catalog(self, catalogID);
        JPack info = JPack.newRecordPack();
        info.putString(JPack.buildKey("Name"), catalog.name());
        info.putString(JPack.buildKey("Loca"), catalog.location());
        info.putBoolean(JPack.buildKey("Damg"), catalog.damaged);
        info.putBoolean(JPack.buildKey("Shar"), catalog.flag(CatalogState.SHARED));
        info.putBoolean(JPack.buildKey("Inet"), catalog.flag(CatalogState.INTERNET));
        info.putBoolean(JPack.buildKey("CMig"), false); // the stand-in has one catalog format only
        return info;
    }

    static String getCatalogDescription1(Server self, int catalogID, int languageID) {
        return catalog(self, catalogID).text(CatalogState.DESCRIPTION, languageID);
    }

    static String getCatalogDisplayName1(Server self, int catalogID, int languageID) {
        return catalog(self, catalogID).text(CatalogState.DISPLAY_NAME, languageID);
    }

    static void setSharing1(Server self, int catalogID, boolean shared, boolean publishedToInternet) {
        CatalogState catalog = catalog(self, catalogID);
        catalog.setFlag(CatalogState.SHARED, shared);
        catalog.setFlag(CatalogState.INTERNET, publishedToInternet);
    }

    static int findCatalogID1(Server self, String name) {
        for (CatalogState catalog : catalogs(self))
            if (catalog.name().equals(name))
                return catalog.id;
        throw new CumulusException("catalog " + name + " not found");
    }

    /** A catalog reference (Catalog.getCatalogReference) names the catalog by ID and name. */
    static int findCatalogID2(Server self, JPack reference) {
        if (reference.hasItem(CatalogState.ID) && connection(self).server.catalogs.containsKey(reference.getInt(CatalogState.ID)))
            return reference.getInt(CatalogState.ID);
        return findCatalogID1(self, reference.getString(CatalogState.NAME));
    }

    /** -1 when no catalog is at that location. */
    static int findCatalogIDByLocation1(Server self, String location) {
        for (CatalogState catalog : catalogs(self))
            if (catalog.location().equals(location))
                return catalog.id;
        return -1;
    }

    static Catalog openCatalog1(Server self, int catalogID) {
        Connection connection = connection(self);
        connection.catalog = connection.server.catalog(catalogID);
        return Handles.make(Catalog.class, new OpenCatalog(connection.catalog, connection.session), catalogID);
    }

    static byte[] sendServerModuleMessage1(Server self, String module, byte[] data) {
        Connection connection = connection(self);
        return connection.server.send(connection, null, module, data);
    }

    /** With a template, the catalog takes the layout of the server's (or the user's) catalog template of that name. */
    static int addNewCatalog1(Server self, GUID selector, String location, String catalogTemplate) {
        Connection connection = connection(self);
        JPack layout = catalogTemplate == null ? null : SettingsTree.of(connection.server).catalogTemplateLayout(connection.user, catalogTemplate);
        CatalogState catalog = connection.server.addCatalog(CatalogState.nameOf(location), location);
        if (layout != null)
            catalog.useSettings(layout);
        return catalog.id;
    }

    /** Adds the catalog that a backup (Catalog.backup) wrote to that location. */
    static int addExistingCatalog1(Server self, GUID selector, String location) {
        CatalogState catalog = connection(self).server.addCatalog(CatalogState.nameOf(location), location);
        catalog.read(new File(location));
        return catalog.id;
    }

    static void removeCatalog1(Server self, int catalogID, int timeout, String message) {
        connection(self).server.removeCatalog(catalogID);
    }

    /** A new catalog with the settings and fields of the source catalog and no items. */
    static int addNewEmptyCatalog1(Server self, int sourceCatalogID, GUID selector, String location) {
        ServerState server = connection(self).server;
        CatalogState copy = server.addCatalog(CatalogState.nameOf(location), location);
        copy.useSettings(server.catalog(sourceCatalogID).settings);
        return copy.id;
    }

    /** Writes a copy of the catalog to the location, where addExistingCatalog finds it. */
    static void copyCatalog1(Server self, int sourceCatalogID, GUID selector, String location) {
        catalog(self, sourceCatalogID).write(new File(location));
    }

    static JPack getBaseWebURLs1(Server self) {
        return connection(self).server.baseWebURLList();
    }

    static MultiItemCollection newMultiItemCollection1(Server self, String tableName) {
        return new MultiCollectionState(connection(self).session, tableName).wrapper();
    }

    static MultiRecordItemCollection openMultiRecordItemCollection1(Server self, String collectionSetName) {
        return (MultiRecordItemCollection) SavedCollections.open(connection(self), collectionSetName).wrapper();
    }

    static String[] getCollectionNames1(Server self) {
        return SavedCollections.names(connection(self));
    }

    private StandInServer() {
    }
}
