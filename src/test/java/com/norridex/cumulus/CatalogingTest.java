/*
 * Tests cataloging files into a catalog, updating records from changed files, working on a
 * record's file, and checking files out and in with versions. Before each test, openCatalog logs
 * in as admin on a new server and opens a new catalog. It also makes an empty record collection,
 * and every cataloging call in the tests adds to it. The helpers write real images into a
 * temporary folder, catalog them and read record fields back. The Heard listener turns each
 * cataloging callback into a string, so a test can compare the whole event sequence in order.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.constants.CatalogingFlag;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.prefs.AssetAction;
import com.norridex.cumulus.prefs.AssetActionsList;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.norridex.cumulus.prefs.PreferencesTest.named;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs E6, E7 and F1-F3: asset work on records, check-out and check-in, cataloging files and
 * updating records from them. Cataloging waits for its finish without end: the time-out turns a
 * finish never told into a failure.
 */
@Timeout(60)
class CatalogingTest extends CumulusStarted {

    /**
     * JUnit gives each test a new temporary folder. Every picture, subfolder and output copy is
     * written under it, so the expected paths are built from it.
     */
    @TempDir
    File dir;
    private CumulusSession session;
    private Catalog catalog;
    /**
     * Created empty (false), so it holds only what cataloging and lookups by ID put in it; the
     * catalog helper reads new records through it.
     */
    private RecordItemCollection records;

    /** Tells what a cataloging listener hears, in order: "added a.png", "failed b.jpg: message", ... */
    static class Heard implements CatalogingListener<ItemCollection> {
        /**
         * Each list is wrapped by Collections.synchronizedList, so each add and read takes the
         * list's lock whichever thread calls the listener.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Only assetAdded appends here, so ids.get(0) is the first record added; updated, ignored
         * and failed assets leave no ID.
         */
        final List<Integer> ids = Collections.synchronizedList(new ArrayList<>());
        /**
         * One entry per started event; it lets a test check which collection a global listener was
         * told about.
         */
        final List<ItemCollection> sources = Collections.synchronizedList(new ArrayList<>());

        public void catalogingStarted(CatalogingEventObject<ItemCollection> event) {
            // The purpose shows as "started Catalog" when cataloging and "started Update" when
            // updating records.
            events.add("started " + event.getCatalogingPurpose());
            sources.add(event.getSource());
        }

        public void catalogingFinished(CatalogingEventObject<ItemCollection> event) {
            events.add("finished");
        }

        public void countingAssets(CatalogingEventObject<ItemCollection> event) {
            // Nested files are counted too: the shots folder gives "counting 3" for b.jpg,
            // day/c.png and notes.txt.
            events.add("counting " + event.getTotalAssetCount());
        }

        public void assetAdded(CatalogingEventObject<ItemCollection> event) {
            events.add("added " + event.getAssetName());
            ids.add(event.getItemID());
        }

        public void assetUpdated(CatalogingEventObject<ItemCollection> event) {
            events.add("updated " + event.getAssetName());
        }

        public void assetIgnored(CatalogingEventObject<ItemCollection> event) {
            events.add("ignored " + event.getAssetName());
        }

        public void assetFailed(CatalogingEventObject<ItemCollection> event) {
            events.add("failed " + event.getAssetName() + ": " + event.getErrorMessage());
        }
    }

    @BeforeEach
    void openCatalog() {
        // A new server per test, so catalogs, preferences and records never carry over from one
        // test to the next.
        Server server = login(newServer(), "admin");
        session = server.getCumulusSession();
        // addNewCatalog returns the new catalog's ID, which openCatalog then opens.
        catalog = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, "assets.cat"));
        records = catalog.newRecordItemCollection(false);
    }

    /** A picture of that width (and half as high) in the format of the file's extension. */
    private File picture(File file, int width) throws Exception {
        // The text after the last dot picks the ImageIO writer ("a.png" gives "png").
        // ImageIO.write returns false when no writer exists for it, which fails the assertion. The
        // height is width / 2, so 300 gives 150.
        String name = file.getName();
        assertTrue(ImageIO.write(ImageTest.picture(width, width / 2), name.substring(name.lastIndexOf('.') + 1), file));
        return file;
    }

    /** Catalogs the file with the default asset handling set; the new record. */
    private RecordItem catalog(File file) throws Exception {
        Heard heard = new Heard();
        // An empty set name selects the default asset handling set. If nothing is added,
        // ids.get(0) throws, so a failed catalog fails the calling test here.
        records.catalogAsset(new Asset(session, file), "", null, null, heard);
        return records.getRecordItemByID(heard.ids.get(0));
    }

    /** A record's image width and height in pixels (72 an inch) and its format, as "640x480 JPEG". */
    private static String image(Item record) {
        // Width and height are read as inches and scaled by 72. A 300-pixel width read as about
        // 4.1667 gives 4.1667 * 72 = 300 after rounding.
        return Math.round(record.getDoubleValue(GUID.UID_REC_WIDTH) * 72) + "x" + Math.round(record.getDoubleValue(GUID.UID_REC_HEIGHT) * 72)
                + " " + record.getStringValue(GUID.UID_REC_FORMAT);
    }

    private static File file(Item record) throws Exception {
        // Resolves the record's asset reference to a local file, so tests can see where the record
        // points after a rename or move.
        return record.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(false).getAsFile();
    }

    @Test
    void filesAndFoldersAreCatalogedOneRecordEachAsTheAssetHandlingSetSays() throws Exception {
        // Layout: dir/a.png, dir/shots/b.jpg, dir/shots/day/c.png and dir/shots/notes.txt; only
        // the text file has no image format.
        File photo = picture(new File(dir, "a.png"), 300), shots = new File(dir, "shots"), day = new File(shots, "day");
        assertTrue(day.mkdirs());
        picture(new File(shots, "b.jpg"), 300);
        picture(new File(day, "c.png"), 300);
        AssetTest.write(new File(shots, "notes.txt"), "text");

        RecordItem record = catalog(photo);
        assertEquals("a.png", record.getStringValue(GUID.UID_REC_RECORD_NAME));
        assertEquals(photo.length(), record.getLongValue(GUID.UID_REC_ASSET_DATA_SIZE_64BIT));
        assertEquals(new Date(photo.lastModified()), record.getDateValue(GUID.UID_REC_ASSET_MODIFICATION_DATE));
        assertEquals(photo, file(record));
        // With the default set, a 300-pixel picture gets a 128-pixel-wide thumbnail.
        assertEquals(128, record.getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());
        assertEquals("300x150 PNG", image(record));
        assertTrue(records.hasItem(record.getID()));

        // importSet with REPLACE overwrites any set of the same name, so each named set starts
        // from the values given here.
        AssetHandlingSetList sets = (AssetHandlingSetList) session.getPreferences().getPreferences("/SSET/AHST");
        AssetHandlingSet copies = sets.importSet(named("Copies"), SetImportDuplicatesMode.REPLACE);
        copies.setAddAndUpdate(AssetHandlingSet.ADD_AND_UPDATE_OPTION_ADD_ONLY);
        copies.setAddOrIgnoreDuplicates(AssetHandlingSet.ADD_OR_IGNORE_DUPLICATES_OPTION_ADD);
        copies.setThumbnailSize(AssetHandlingSet.THUMBNAIL_SIZE_OPTION_SMALL);
        // "Everything" accepts unknown formats but only updates records that already exist.
        AssetHandlingSet everything = sets.importSet(named("Everything"), SetImportDuplicatesMode.REPLACE);
        everything.setCatalogUnknownFormats(true);
        everything.setAddAndUpdate(AssetHandlingSet.ADD_AND_UPDATE_OPTION_UPDATE_ONLY);
        // Saved before the cataloging calls below refer to these sets by name.
        sets.save();
        Heard heard = new Heard();
        // SKIP_SUBASSETS keeps cataloging out of shots, so only a.png is counted. Because "Copies"
        // adds duplicates, it gets a second record.
        records.catalogAsset(new Asset(session, dir), "Copies", null, EnumSet.of(CatalogingFlag.CATALOGING_FLAG_SKIP_SUBASSETS), heard);
        assertEquals(List.of("started Catalog", "counting 1", "added a.png", "finished"), heard.events);
        assertEquals(64, records.getRecordItemByID(heard.ids.get(0)).getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());

        heard = new Heard();
        // With a null set name and SKIP_FILTERS, all three nested files are counted. The text file
        // is ignored, and the JPEG record is expected to have no thumbnail, though its size and
        // format are still read.
        records.catalogAssets(AssetCollection.create(List.of(new Asset(session, shots))), null, null,
                EnumSet.of(CatalogingFlag.CATALOGING_FLAG_SKIP_FILTERS), heard);
        assertEquals(List.of("started Catalog", "counting 3", "added b.jpg", "added c.png", "ignored notes.txt", "finished"), heard.events);
        assertFalse(records.getRecordItemByID(heard.ids.get(0)).hasValue(GUID.UID_REC_THUMBNAIL));
        assertEquals("300x150 JPEG", image(records.getRecordItemByID(heard.ids.get(0))));
        heard = new Heard();
        // b.jpg and c.png already have records, so the update-only set reports them as updated.
        // notes.txt has no record to update and stays ignored.
        records.catalogAsset(new Asset(session, shots), "Everything", null, null, heard);
        assertEquals(List.of("started Catalog", "counting 3", "updated b.jpg", "updated c.png", "ignored notes.txt", "finished"), heard.events);
        // Four records in all: a.png twice, b.jpg and c.png.
        assertEquals(4, records.getItemCount());
        // A set name that does not exist makes the call throw; the listener may be null.
        assertThrows(CumulusException.class, () -> records.catalogAsset(new Asset(session, photo), "None", null, null, null));
    }

    @Test
    void listenersHearEachFileAddedIgnoredOrFailedAndTheFinish() throws Exception {
        File photo = picture(new File(dir, "photo.png"), 40), gone = picture(new File(dir, "gone.png"), 40);
        AssetTest.write(new File(dir, "broken.jpg"), "no image");
        AssetTest.write(new File(dir, "notes.txt"), "text");
        Asset missing = new Asset(session, gone);
        assertTrue(gone.delete());
        Heard heard = new Heard(), global = new Heard();
        // The global listener is removed in the finally block, so it never hears cataloging in
        // other tests, even when this call throws.
        ItemCollection.addGlobalCatalogingListener(global);
        try {
            // Four assets are counted: broken.jpg, notes.txt and photo.png in the folder, plus the
            // missing one. The folder's files are expected in name order, and then the second list
            // element.
            records.catalogAssets(AssetCollection.create(List.of(new Asset(session, dir), missing)), "", null, null, heard);
        } finally {
            ItemCollection.removeGlobalCatalogingListener(global);
        }
        // Failures arrive as events with their messages, and the call itself returns normally.
        assertEquals(List.of("started Catalog", "counting 4", "failed broken.jpg: " + new File(dir, "broken.jpg") + " is not an image that ImageIO can read",
                "ignored notes.txt", "added photo.png", "failed gone.png: asset " + gone + " not found", "finished"), heard.events);
        assertEquals(heard.events, global.events);
        // The started event's source is the collection that did the cataloging.
        assertEquals(records, global.sources.get(0));
        // a listener that fails on the finish does not keep the cataloging call waiting
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> records.catalogAsset(new Asset(session, photo), "", null, null, new Heard() {
            public void catalogingFinished(CatalogingEventObject<ItemCollection> event) {
                throw new IllegalStateException("listener fails");
            }
        }));

        List<String> legacy = new ArrayList<>();
        // The CatalogCollection wrapper reports events through name-based callbacks instead of
        // event objects.
        CatalogCollection collection = new CatalogCollection(records, catalog.newCategoryItemCollection());
        collection.addCatalogingEventListener(new CatalogingEventListener() {
            public void assetAdded(String name, int itemID) {
                legacy.add("added " + name);
            }

            public void assetUpdated(String name, int itemID) {
                legacy.add("updated " + name);
            }

            public void assetIgnored(String name) {
                legacy.add("ignored " + name);
            }

            public void assetFailed(String name, String errorMessage) {
                legacy.add("failed " + name);
            }
        });
        // photo.png already has a record from above, so this is heard as an update.
        collection.catalogAsset(photo);
        // Unlike catalogAsset on the collection, the wrapper throws on failure, after its listener
        // has heard "failed".
        CumulusException failed = assertThrows(CumulusException.class, () -> collection.catalogAsset(new File(dir, "broken.jpg")));
        assertTrue(failed.getMessage().contains("not an image"));
        assertEquals(List.of("updated photo.png", "failed broken.jpg"), legacy);
    }

    @Test
    void recordsAreUpdatedFromTheirChangedFiles() throws Exception {
        File photo = picture(new File(dir, "a.png"), 40);
        RecordItem record = catalog(photo);
        Date cataloged = record.getDateValue(GUID.UID_REC_ASSET_MODIFICATION_DATE);
        Heard heard = new Heard();
        // The file is unchanged since cataloging, so the update returns an empty set of changed
        // IDs.
        assertEquals(Set.of(), record.update("", null, false, false, false, heard));

        picture(photo, 300);
        // Moving the modification time 60,000 ms past the cataloged date makes the file count as
        // changed.
        assertTrue(photo.setLastModified(cataloged.getTime() + 60_000));
        // Only the data-size field is asked for, so the modification date and the thumbnail keep
        // their cataloged values. The thumbnail stays 40 wide, from the 40-pixel picture.
        assertEquals(Set.of(record.getID()), records.updateItems(Set.of(record.getID()), "", null, false, false, false,
                Set.of(GUID.UID_REC_ASSET_DATA_SIZE_64BIT), heard));
        RecordItem read = records.getRecordItemByID(record.getID());
        assertEquals(photo.length(), read.getLongValue(GUID.UID_REC_ASSET_DATA_SIZE_64BIT));
        assertEquals(cataloged, read.getDateValue(GUID.UID_REC_ASSET_MODIFICATION_DATE));
        assertEquals(40, read.getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());
        // The Record wrapper's update(true) refreshes every field. The thumbnail then reflects the
        // 300-pixel file (128 wide), and the size reads 300x150.
        new CatalogCollection(records, catalog.newCategoryItemCollection()).getRecords().getRecordByID(record.getID()).update(true);
        assertEquals(128, records.getRecordItemByID(record.getID()).getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());
        assertEquals("300x150 PNG", image(records.getRecordItemByID(record.getID())));

        File folder = new File(dir, "folder");
        assertTrue(folder.mkdir());
        // The record now points at a folder. Updating it must fail, because a file is needed.
        read.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new Asset(session, folder).newAssetReference(""));
        read.save();
        assertTrue(photo.delete());
        RecordItem gone = catalog.newRecordItemCollection(false).createRecordItem();
        // A record whose reference names the deleted photo's path. Like read, it is named a.png,
        // so both failures show that name.
        gone.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new com.norridex.cumulus.fieldvalue.AssetReference(session, photo.getPath(), ""));
        gone.setStringValue(GUID.UID_REC_RECORD_NAME, "a.png");
        gone.save();
        heard = new Heard();
        // The TreeSet orders the IDs ascending. The earlier record, pointing at the folder, is
        // expected to be reported first. Failed updates leave the result empty.
        assertEquals(Set.of(), records.updateItems(new TreeSet<>(Set.of(read.getID(), gone.getID())), "", null, true, false, false, heard));
        assertEquals(List.of("started Update", "counting 2", "failed a.png: asset " + folder + " is a folder, where a file is needed",
                "failed a.png: asset " + photo + " not found", "finished"), heard.events);
    }

    @Test
    void aRecordsAssetIsConvertedCopiedRenamedMovedActedOnLoggedAndDeleted() throws Exception {
        RecordItem record = catalog(picture(new File(dir, "a.png"), 40));
        File out = new File(dir, "out"), archive = new File(dir, "archive");
        assertTrue(out.mkdir() && archive.mkdir());
        Asset outFolder = new Asset(session, out);

        // Conversion writes into the target folder under the asset's name with the new extension.
        // The 40-pixel-wide source gives a JPEG 20 high.
        assertEquals(new File(out, "a.jpeg"), record.convertAsset(outFolder, GUID.UID_AS_PIXEL_CONVERTER, "jpeg").getAsFile());
        assertEquals(20, ImageIO.read(new File(out, "a.jpeg")).getHeight());
        assertEquals(new File(out, "a.png"), record.copyAsset(outFolder).get(0).getAsFile());
        // The new name is returned, and the record's reference follows the rename within the same
        // folder.
        assertEquals("b.png", record.renameAsset("b.png", false));
        assertEquals(new File(dir, "b.png"), file(record));
        assertEquals(new File(archive, "b.png"), record.moveAsset(new Asset(session, archive)).get(0).getAsFile());
        // Read again from the collection, which shows the move was saved to the record and not
        // only to this object.
        assertEquals(new File(archive, "b.png"), file(records.getRecordItemByID(record.getID())));
        record.updateAssetReference();
        Date date = new Date(1_500_000_000_000L);
        record.setDateValue(GUID.UID_REC_ASSET_MODIFICATION_DATE, date);
        record.save();
        // Only the modification date is written back, so the file's lastModified takes the
        // record's value.
        record.updateAsset("", Set.of(GUID.UID_REC_ASSET_MODIFICATION_DATE));
        assertEquals(date.getTime(), new File(archive, "b.png").lastModified());

        AssetActionsList actions = (AssetActionsList) session.getPreferences().getPreferences("/SSET/AASt");
        AssetAction action = actions.importSet(named("To BMP"), SetImportDuplicatesMode.REPLACE);
        JPack format = JPack.newRecordPack();
        format.putString(JPack.buildKey("Frmt"), "bmp");
        // One pixel-converter processor, whose configuration pack holds "bmp". The output name
        // comes from the renamed asset, so it is b.bmp.
        action.getAssetActionProcessors().appendAssetActionProcessor(Module.MODULE_ASSET_ACTION_PROCESSOR,
                GUID.UID_AS_PIXEL_CONVERTER.toString(), "Convert").setConfiguration(format, null);
        actions.save();
        assertEquals(new File(out, "b.bmp"), record.doAssetAction(outFolder, "To BMP").iterator().next().getAsFile());
        MultiRecordItemCollection multi = session.newMultiRecordItemCollection();
        multi.addItemCollection(catalog.newRecordItemCollection(true));
        // With a null target, the converted file is expected beside the asset, in archive.
        assertEquals(new File(archive, "b.bmp"), multi.doAssetAction("To BMP", null).iterator().next().getAsFile());
        // An action name that does not exist makes the call throw.
        assertThrows(CumulusException.class, () -> record.doAssetAction(outFolder, "None"));

        CatalogSettingsRoot settings = catalog.getProperties();
        // A table field for usage history is added to the record fields, with the usage ID and
        // comment as columns. Only COPY_TO is enabled for logging.
        CatalogField history = settings.getCatalogRecordFieldList().createCatalogField(GUID.UID_ASSET_USAGE_HISTORY, 10, 0);
        history.setAssetUsageEnabledForLogging(AssetUsage.COPY_TO, true);
        history.getFieldList().createCatalogField(GUID.UID_ASSET_USAGE, 2, 0);
        history.getFieldList().createCatalogField(GUID.UID_COMMENTS, 0, 0);
        settings.save();
        record.logUsage(AssetUsage.COPY_TO, "to out");
        // PREVIEW is not enabled for logging, so only the COPY_TO row is stored.
        record.logUsage(AssetUsage.PREVIEW, "not logged");
        ItemCollection rows = records.getRecordItemByID(record.getID()).getTableValue(GUID.UID_ASSET_USAGE_HISTORY);
        assertEquals(1, rows.getItemCount());
        // getItemIDs(0, 1) returns the first row's ID, which is then read back.
        Item row = rows.getItemByID(rows.getItemIDs(0, 1).get(0));
        assertEquals(AssetUsage.COPY_TO.getUsageID(), row.getIntValue(GUID.UID_ASSET_USAGE));
        assertEquals("to out", row.getStringValue(GUID.UID_COMMENTS));

        // With true, deleting the record also deletes its file.
        record.deleteItem(true);
        assertFalse(new File(archive, "b.png").exists());
        assertFalse(records.hasItem(record.getID()));
    }

    @Test
    void anAssetIsCheckedOutCheckedInAndRolledBack() throws Exception {
        File photo = picture(new File(dir, "a.png"), 40), out = new File(dir, "out");
        // The original bytes are kept to compare after the rollback at the end.
        byte[] first = Files.readAllBytes(photo.toPath());
        assertTrue(out.mkdir());
        RecordItem record = catalog(photo);
        // Check-out copies the file into out and returns the copy. While the record is checked
        // out, a second check-out throws.
        Asset copy = record.checkout(new Asset(session, out));
        assertTrue(record.isCheckedOut());
        assertThrows(CumulusException.class, () -> record.checkout(new Asset(session, out)));
        // Checking in with the folder named, not the checked-out copy, is refused.
        assertThrows(CumulusException.class, () -> record.checkin("", new Asset(session, out), null, false, false, false));

        picture(copy.getAsFile(), 300);
        // Check-in takes in the enlarged copy with the comment "larger", returns the updated
        // record's ID, deletes the copy and adds version 2.
        assertEquals(Set.of(record.getID()), record.checkin("", "larger", false, false, false));
        assertFalse(record.isCheckedOut());
        assertFalse(copy.getAsFile().exists());
        Asset asset = new Asset(session, photo);
        assertArrayEquals(new int[] { 1, 2 }, asset.getVersionNumbers());
        assertEquals("larger", asset.getVersionInformation().getCheckinComment());
        assertEquals(128, records.getRecordItemByID(record.getID()).getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());

        Record legacy = new CatalogCollection(records, catalog.newCategoryItemCollection()).getRecords().getRecordByID(record.getID());
        File legacyCopy = legacy.checkOut(out);
        assertTrue(legacyCopy.exists());
        // The Record wrapper's undo deletes the copy and clears the checked-out state, so undoing
        // again through the record throws.
        legacy.undoCheckOut();
        assertFalse(legacyCopy.exists() || record.isCheckedOut());
        assertThrows(CumulusException.class, () -> record.undoCheckout(false));

        // Rolling back to version 1 restores the first bytes as a new version 3, and the thumbnail
        // is back to 40 wide.
        legacy.rollback(1);
        assertArrayEquals(first, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(new int[] { 1, 2, 3 }, asset.getVersionNumbers());
        assertEquals(40, records.getRecordItemByID(record.getID()).getPictureValue(GUID.UID_REC_THUMBNAIL).getWidth());
    }
}
