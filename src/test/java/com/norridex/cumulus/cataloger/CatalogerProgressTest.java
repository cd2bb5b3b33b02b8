/*
 * Runs a client cataloging job over three small JPEG files and watches the progress dialog that it
 * shows, by finding the showing dialog window and reading its label. Setup imports an asset
 * handling set named Photos into the session preferences, opens an empty catalog and starts
 * cataloging with that set. Each test then steps the job one file at a time with catalogNext and
 * ends it with finish, after which no progress dialog may be showing.
 */
package com.norridex.cumulus.cataloger;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.CatalogingProgressPrefillerDialog;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.Cataloging;
import com.norridex.cumulus.ui.ClientHost;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** Job F4: the client's cataloging progress dialog, driven by CatalogerProgress while the client catalogs. */
class CatalogerProgressTest extends CumulusStarted {

    @TempDir
    File folder;
    private CatalogState pictures;
    private Cataloging cataloging;

    @BeforeEach
    void startCataloging() throws Exception {
        ClientHost host = ClientHost.start(Application.APP_TYPE_CLIENT);
        ServerState server = newServer();
        Server connection = login(server, "admin");
        CumulusSession session = connection.getCumulusSession();
        JPack set = JPack.newRecordPack();
        set.putString(JPack.buildKey("SNam"), "Photos");
        ((AssetHandlingSetList) session.getPreferences().getPreferences("/SSET/AHST")).importSet(set, SetImportDuplicatesMode.REPLACE);
        pictures = server.addCatalog("Pictures", "/catalogs/Pictures");
        Catalog catalog = connection.openCatalog(pictures.id);
        List<File> files = List.of(new File(folder, "one.jpg"), new File(folder, "two.jpg"), new File(folder, "three.jpg"));
        for (File file : files)
            assertTrue(ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpeg", file));
        cataloging = host.startCataloging(session, "Photos", catalog, files);
    }

    /** The counts the progress dialog shows; null when it is not showing. */
    private static String shownCounts() throws Exception {
        String[] counts = { null };
        // The search runs on the event thread, where the dialog updates its label; the label is
        // the content pane's component 0 because the dialog adds it before its Cancel button.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof CatalogingProgressPrefillerDialog && window.isShowing())
                    counts[0] = ((JLabel) ((CatalogingProgressPrefillerDialog) window).getContentPane().getComponent(0)).getText();
        });
        return counts[0];
    }

    @Test
    void theProgressDialogShowsTheCountsWhileTheClientCatalogs() throws Exception {
        assertTrue(cataloging.catalogNext());
        // After the first of the three files, one record has been added.
        assertEquals("Added 1, updated 0, ignored 0, failed 0 of 3", shownCounts());
        while (cataloging.catalogNext())
            assertNotNull(shownCounts());
        cataloging.finish();
        assertNull(shownCounts());
        assertEquals(3, pictures.table("AssetRecords").itemList().size());
    }

    @Test
    void aCanceledCatalogingStopsAtTheNextFile() throws Exception {
        assertTrue(cataloging.catalogNext());
        // Cancel sets the dialog's canceled flag, so the next catalogNext returns false and only
        // the first file's record is saved.
        ClientHost.pressButton("Cancel");
        assertFalse(cataloging.catalogNext());
        cataloging.finish();
        assertEquals(1, cataloging.run.added);
        assertEquals(1, pictures.table("AssetRecords").itemList().size());
        assertNull(shownCounts());
    }
}
