/*
 * Exercises the module registry through a local session and through remote sessions logged in to
 * fresh server stubs. The tests cover listing the modules by kind, merging the record fields they
 * offer, and using the storage, metadata, packer and filter modules on temporary files. They also
 * cover refreshing an asset handling set's format list and asking for licence seats. Dialog calls
 * block until they are answered, so `answer` runs each one on its own thread while the test thread
 * presses the named button. The registry is a singleton, and the first test shows that restarting
 * Cumulus makes it hand out new module instances.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.prefs.AssetFormatsList;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.FormatListModuleEntry;
import com.norridex.cumulus.prefs.ServerSettings;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.ui.ClientHost;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs G3-G6: the modules installed on this machine, their fields, functions and formats, and their licence seats. */
class ModulesTest extends CumulusStarted {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own session.
     */
    private final CumulusSession session = Cumulus.newSession();
    private final ModuleRegistry registry = ModuleRegistry.getInstance();

    /**
     * Keeps the stream order, so the assertions compare ordered lists of names and not sets.
     */
    private static List<String> names(Collection<FieldListEntry> fields) {
        return fields.stream().map(FieldListEntry::getName).collect(Collectors.toList());
    }

    /** Shows a module's dialog, which blocks until the user answers it, and presses the button. */
    private static <T> T answer(Callable<T> dialog, String button) throws Exception {
        // The dialog call runs on a second thread because it blocks until answered; on the test
        // thread, pressButton would never be reached.
        FutureTask<T> shown = new FutureTask<>(dialog);
        new Thread(shown).start();
        ClientHost.pressButton(button);
        // Fails with a TimeoutException if the dialog is still open after 10 seconds; anything the
        // dialog call throws comes back wrapped in an ExecutionException.
        return shown.get(10, TimeUnit.SECONDS);
    }

    @Test
    void theRegistrySortsTheInstalledModulesByKindAndMergesTheFieldsTheyOffer() {
        // With the all-kinds mask exactly six modules come back, in this fixed order by kind, with
        // the action packer last.
        assertEquals(List.of(Module.MODULE_APPLICATION, Module.MODULE_ASSET_STORAGE, Module.MODULE_ASSET_PROCESSOR,
                Module.MODULE_ASSET_METADATA, Module.MODULE_FILTER, Module.MODULE_ASSET_ACTION_PACKER),
                registry.getModules(session, Module.MODULE_TYPE_MASK_ALL).stream().map(Module::getType).collect(Collectors.toList()));
        // The storage module returned by kind is the same instance that getModule gives for its
        // GUID.
        Module storage = registry.getAssetStorageModules(session).iterator().next();
        assertInstanceOf(AssetStorageModule.class, storage);
        assertEquals("Files on this machine", storage.getName());
        assertSame(storage, registry.getModule(GUID.UID_AS_UNIX_FILE));
        // The lowercased ID still finds the module, so the ID match ignores case, but only within
        // the kind asked for; the filter kind gives null for the same ID.
        assertSame(storage, registry.findModuleByID(session, storage.getID().toLowerCase(), Module.MODULE_ASSET_STORAGE));
        assertNull(registry.findModuleByID(session, storage.getID(), Module.MODULE_FILTER));
        assertInstanceOf(AssetMetadataModule.class, registry.getAssetMetadataModules(session).iterator().next());
        assertInstanceOf(FilterModule.class, registry.getFilterModules(session).iterator().next());

        // the metadata and the filter module both offer the image's width and height
        assertEquals(7, registry.getAvailableRecordFieldsAsList(session).size());
        // The 7 offered fields shrink to 5 distinct names because width and height are offered
        // twice; the names come back in alphabetical order.
        assertEquals(List.of("File Path", "Image Format", "Image Height", "Image Metadata", "Image Width"),
                names(registry.getAvailableDistinctNamedRecordFieldsAsList(session)));
        // The sortable list is the distinct list without "Image Metadata".
        assertEquals(List.of("File Path", "Image Format", "Image Height", "Image Width"),
                names(registry.getAvailableDistinctNamedSortableRecordFieldsAsList(session)));
        ServerState server = newServer();
        Catalog catalog = login(server, "admin").openCatalog(server.addCatalog("Photos", "/catalogs/Photos").id);
        // A remote catalog's record layout offers the same 7 fields as the local registry.
        assertEquals(7, catalog.getRecordLayout().getAvailableFields().countFieldListEntries());
        assertEquals("Folder Path", catalog.getCategoryLayout().getAvailableFields().getFieldListEntry(0).getName());
        assertFalse(DBEngineModule.hasPreferencesDialog(catalog));

        Cumulus.CumulusStop();
        Cumulus.CumulusStart();
        // After the restart the registry returns a different storage instance, so module
        // references kept across a restart are stale.
        assertNotSame(storage, registry.getModule(GUID.UID_AS_UNIX_FILE));
    }

    @Test
    void theModulesWorkOnFilesAndShowTheirDialogsInTheClient(@TempDir File dir) throws Exception {
        File image = new File(dir, "red.png");
        // A 3 by 2 RGB image saved as PNG is enough for the metadata and filter modules to treat
        // it as an image.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        Asset picture = new Asset(session, image);
        // The text file is the non-image case: the metadata module finds no metadata asset for it.
        Asset notes = new Asset(session, Files.write(dir.toPath().resolve("notes.txt"), "no image".getBytes()).toFile());

        AssetStorageModule storage = (AssetStorageModule) registry.getModule(GUID.UID_AS_UNIX_FILE);
        // Reference bytes made from an asset resolve back to the same asset, while arbitrary bytes
        // such as "none" raise a CumulusException.
        byte[] reference = storage.createAssetReferenceData(session, picture);
        assertTrue(storage.resolveAssetReferenceData(session, reference, false, null).isSameAsset(picture));
        assertTrue(storage.isValidExclusiveAssetReference(picture.newAssetReference("").getPart(0)));
        assertThrows(CumulusException.class, () -> storage.resolveAssetReferenceData(session, "none".getBytes(), false, null));
        // Cancelling the folder browser returns null.
        assertNull(answer(() -> storage.browseForAsset(session, true, false, "Choose a folder"), "Cancel"));

        AssetMetadataModule metadata = (AssetMetadataModule) registry.getAssetMetadataModules(session).iterator().next();
        assertTrue(metadata.getMetadataAsset(picture).isSameAsset(picture));
        assertFalse(metadata.isMetadataAsset(notes));
        assertNull(metadata.getMetadataAsset(notes));

        AssetActionPackerModule packer = (AssetActionPackerModule) registry.getModule(GUID.UID_AS_ZIP_PROCESSOR);
        // Pressing OK yields the parameters pack; showing the dialog again with those parameters
        // and pressing Cancel yields null.
        JPack parameters = answer(() -> packer.showParametersDialog(null), "OK");
        assertNull(answer(() -> packer.showParametersDialog(parameters), "Cancel"));
        // The zip is created in the temporary folder, named by the "Name" value from the dialog's
        // parameters, with its entries in the collection's order.
        Asset zip = packer.packageAssets(AssetCollection.create(picture, notes), new Asset(session, dir),
                parameters.getString(JPack.buildKey("Name")));
        try (ZipFile file = new ZipFile(zip.getAsFile())) {
            assertEquals(List.of("red.png", "notes.txt"), file.stream().map(ZipEntry::getName).collect(Collectors.toList()));
        }

        // ImageIO's formats by name: BMP, GIF, JPEG (index 2), PNG, TIF, WBMP (index 5, written uncompressed)
        FilterModule filter = (FilterModule) registry.getFilterModules(session).iterator().next();
        // The about dialog returns nothing, so the lambda returns null to fit Callable.
        answer(() -> { filter.showAboutDialog(); return null; }, "OK");
        Pack given = Pack.newRecordPack();
        // Only key 3 is set; after OK, key 3 keeps 0.5 and key 2, which was never given, comes
        // back as 0.75.
        given.putDouble(3, 0.5);
        JPack preferences = new JPack(answer(() -> filter.showPreferencesDialog(given), "OK").getData());
        assertEquals(0.75, preferences.getDouble(2));
        assertEquals(0.5, preferences.getDouble(3));
        // Cancelling the JPEG format dialog (index 2) returns an empty pack, and WBMP (index 5)
        // has no format dialog at all.
        assertEquals(0, answer(() -> filter.showFormatPreferencesDialog(given, 2), "Cancel").countItems());
        assertFalse(filter.hasFormatPreferencesDialog(given, 5));
        assertFalse(storage.hasPreferencesDialog());
    }

    @Test
    void anAssetHandlingSetsFormatListFollowsTheFilterModules() {
        CumulusSession remote = login(newServer(), "admin").getCumulusSession();
        String filter = registry.getFilterModules(remote).iterator().next().getID();
        JPack gone = JPack.newRecordPack();
        // The trailing space in "UID " is part of the four-character key.
        gone.putString(JPack.buildKey("UID "), filter);
        // PCX names a format that the filter does not offer, since it is missing from the six
        // formats listed at the end of this test.
        gone.putString(JPack.buildKey("FFFN"), "PCX");
        gone.putInt(JPack.buildKey("FSta"), 1);
        JPack formatList = JPack.newListPack();
        formatList.putPackageAt(gone);
        JPack set = JPack.newRecordPack();
        set.putString(JPack.buildKey("SNam"), "Photos");
        set.putPackage(JPack.buildKey("AHFo"), formatList);
        // Importing with SKIP puts the set into the server settings read under "/SSET" and returns
        // it.
        AssetHandlingSet photos = ((ServerSettings) remote.getPreferences().getPreferences("/SSET")).getAssetHandlingSetList()
                .importSet(set, SetImportDuplicatesMode.SKIP);
        AssetFormatsList formats = photos.getAssetFormatsList();

        // With false, nothing is added: the list keeps only the PCX entry, now marked unavailable
        // because the filter does not offer it.
        registry.updateAssetFormatsList(remote, formats, false, photos.getModulePreferencesList());
        assertEquals(1, formats.getEntries().size());
        assertFalse(formats.getModuleEntry(filter, "PCX").getFormatIsAvailable());
        // With true, the filter's formats are added. JPEG is active, available and has a setup
        // dialog, with the "jpg" extension and filter position 2, matching its index in the name
        // order.
        registry.updateAssetFormatsList(remote, formats, true, photos.getModulePreferencesList());
        FormatListModuleEntry jpeg = formats.getModuleEntry(filter, "JPEG");
        assertTrue(jpeg.getIsActive() && jpeg.getFormatIsAvailable() && jpeg.getSetupIsAvailable());
        assertEquals("jpg", jpeg.getFileFormatExtension());
        assertEquals(2, jpeg.getFilterPosition());
        assertFalse(formats.getModuleEntry(filter, "WBMP").getSetupIsAvailable());

        // Afterwards the list holds exactly the filter's six formats in name order, and the PCX
        // entry is gone.
        registry.getAvailableAssetFormats(remote, formats, photos.getModulePreferencesList());
        assertEquals(List.of("BMP", "GIF", "JPEG", "PNG", "TIF", "WBMP"),
                formats.getEntries().stream().map(FormatListModuleEntry::getFileFormatName).collect(Collectors.toList()));
    }

    @Test
    void moduleLicenceSeatsAreRefused() {
        CumulusSession remote = login(newServer(), "admin").getCumulusSession();
        // Allocating a seat returns false instead of throwing, whereas releasing seat 1 throws a
        // CumulusException.
        assertFalse(registry.allocateModuleLicense(remote, 1));
        assertThrows(CumulusException.class, () -> registry.releaseModuleLicense(remote, 1));
    }
}
