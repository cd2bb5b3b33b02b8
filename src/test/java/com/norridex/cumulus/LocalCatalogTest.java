/*
 * Checks that a catalog backed up from a server into a local file opens in single-user and cross
 * clients, that saved settings persist across sessions and a runtime restart, and that a plain
 * client gets null.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.ClientHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/** Job B4, local part: catalog files on this machine, which single-user and cross clients alone open. */
class LocalCatalogTest extends CumulusStarted {

    @TempDir
    static File folder;

    @Test
    void aSingleUserClientOpensACatalogFileThatKeepsItsChanges() {
        ServerState server = newServer();
        File file = new File(folder, "Travel.ccat");
        // The server catalog is backed up so the local file exists before the client type changes.
        login(server, "admin").openCatalog(server.addCatalog("Pictures", "/catalogs/Pictures").id).backup(file.getPath());

        ClientHost.start(Application.APP_TYPE_SINGLE_USER);
        CumulusSession session = new CumulusSession();
        Catalog catalog = session.openCatalog(file);
        assertEquals("Travel", catalog.getName());
        assertFalse(catalog.getIsRemoteCatalog());
        assertNull(catalog.getServer());
        assertEquals(session, catalog.getCumulusSession());
        CatalogSettingsRoot settings = catalog.getProperties();
        settings.setDescription(1, "Summer");
        settings.save();
        // A fresh session proves the description reached the file, not only the first catalog
        // object.
        assertEquals("Summer", new CumulusSession().openCatalog(file).getDescription(1));

        Cumulus.CumulusStop();
        // The restart shows the saved setting survives stopping the runtime.
        Cumulus.CumulusStart();
        ClientHost.start(Application.APP_TYPE_CROSS_CLIENT);
        assertEquals("Summer", new CumulusSession().openCatalog(file).getDescription(1));
        assertThrows(CumulusException.class, () -> new CumulusSession().openCatalog(new File(folder, "missing.ccat")));
    }

    @Test
    void otherClientsOpenNoCatalogFile() {
        ClientHost.start(Application.APP_TYPE_CLIENT);
        // For the plain client type openCatalog returns null rather than throwing.
        assertNull(new CumulusSession().openCatalog(new File(folder, "Travel.ccat")));
    }
}
