/*
 * Tests the older object model made of CatalogCollection, Records, Fields and Categories, along
 * with collection files and MultiCatalogCollection. The collection helper creates a catalog named
 * Legacy, adds and saves one record for each name, and runs findAll. The names helper lists the
 * records in the collection's current order, which is the form most assertions compare. Record IDs
 * follow creation order here, so the first name has ID 1. Changes are mostly checked through a new
 * collection from newCatalogCollection.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.db.RecordIdentifier;
import com.norridex.cumulus.event.CatalogEvent;
import com.norridex.cumulus.event.CatalogListener;
import com.norridex.cumulus.event.CollectionEvent;
import com.norridex.cumulus.event.CollectionListener;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs H1-H4: the legacy object model (catalog collections, records, fields, categories) and collection files. */
class LegacyModelTest extends CumulusStarted {

    /** A catalog collection of all records of a new catalog whose records are named so. */
    private static CatalogCollection collection(Server server, String... names) {
        // Each call adds a new server catalog named Legacy, so two calls on one server give two
        // catalogs with the same name.
        CatalogCollection collection = server.getServerCatalogs().newServerCatalog("legacy.cat", "Legacy", GUID.UID_SELECTOR_CUE).open();
        for (String name : names) {
            Record record = collection.getRecords().newRecord();
            record.getFields().getFieldByID(GUID.UID_REC_RECORD_NAME).setValue(name);
            record.save();
        }
        // findAll fills the collection with every record of the catalog before it is returned.
        collection.findAll();
        return collection;
    }

    private static List<String> names(CatalogCollection collection) {
        Records records = collection.getRecords();
        // Records are read by index, so the list follows the collection's current sorted or moved
        // order.
        String[] names = new String[records.countRecords()];
        for (int i = 0; i < names.length; i++)
            names[i] = records.getRecord(i).toString();
        return Arrays.asList(names);
    }

    @Test
    void recordsAndFieldsOfOneCatalog() {
        CatalogCollection collection = collection(login(newServer(), "admin"), "Pear", "Apple", "Quince");
        // IDs 1, 2 and 3 go to Pear, Apple and Quince, so moving ID 3 to index 0 gives Quince,
        // Pear, Apple.
        collection.moveRecordByID(3, 0);
        assertEquals(List.of("Quince", "Pear", "Apple"), names(collection));
        collection.setSorting("Record Name");
        assertEquals(List.of("Apple", "Pear", "Quince"), names(collection));
        assertEquals("Record Name", collection.getSorting());

        // A find with 0 replaces the collection's contents with the matches and returns how many
        // there are, which leaves only Apple.
        assertEquals(1, collection.find("\"Record Name\" == \"Apple\"", 0));
        // Adding ID 3 appends Quince after Apple.
        collection.addRecordByID(3);
        assertEquals(List.of("Apple", "Quince"), names(collection));
        collection.removeRecord("Apple");
        // Removing by name drops Apple, which has ID 2.
        assertFalse(collection.containsRecordByID(2));
        // A new collection made with a query searches the whole catalog, not this collection,
        // which by now holds only Quince.
        assertEquals(List.of("Pear"), names(collection.newCatalogCollection("\"Record Name\" ^ \"P\"")));

        Record pear = collection.newCatalogCollection().getRecords().getRecord("Pear");
        Fields fields = pear.getFields();
        assertFalse(fields.getField("Rating").hasValue());
        // Dates are parsed from text, and an int written to a text field is stored as its string.
        fields.getFieldByID(GUID.UID_REC_ASSET_CREATION_DATE).setValue("2024-03-01 10:20:30");
        fields.getFieldByID(GUID.UID_REC_NOTES).setValue(42);
        pear.save();
        Field created = collection.newCatalogCollection().getRecords().getRecordByID(pear.getID()).getFields().getFieldByID(GUID.UID_REC_ASSET_CREATION_DATE);
        // GregorianCalendar counts months from zero, so 2 is the third month in the text above.
        assertEquals(new java.util.GregorianCalendar(2024, 2, 1, 10, 20, 30).getTime(), created.getValue());
        assertEquals("42", fields.getFieldByID(GUID.UID_REC_NOTES).getValue());
        // A date without its time part is rejected.
        assertThrows(CumulusException.class, () -> created.setValue("2024-03-01"));
        assertThrows(CumulusException.class, () -> fields.getField("No Such Field"));

        CatalogCollection all = collection.newCatalogCollection();
        // Removing a record through the Records of any collection deletes it from the catalog.
        all.getRecords().removeRecord("Pear");
        assertEquals(List.of("Apple", "Quince"), names(collection.newCatalogCollection()));
        assertThrows(CumulusException.class, () -> all.getRecords().getRecord("Pear"));
    }

    @Test
    void categoriesOfTheLegacyModel() {
        CatalogCollection collection = collection(login(newServer(), "admin"), "Photo");
        Categories top = collection.getCategoryTree();
        Category places = top.newCategory("Places");
        Category italy = places.getSubCategories().newCategory("Italy");
        Category rome = italy.getSubCategories().newWindowsDirectoryCategory("Rome", "\\\\server\\photos\\rome");
        // Although it is called on the subcategories of Places, newMasterCategory puts Trips under
        // the catalog root, as the parent check shows.
        Category master = places.getSubCategories().newMasterCategory("Trips");
        Category related = master.getSubCategories().newRelatedCategory("Rome trip", rome);

        assertEquals(Category.MasterCategory, master.getType());
        assertEquals(Category.CatalogRootCategory, master.getParentCategory().getType());
        // A Windows directory category is found from the top of the tree by its path.
        assertEquals(Category.WinDirectoryCategory, top.findWindowsDirectoryCategory("\\\\server\\photos\\rome").getType());
        assertEquals("Rome", related.getOriginalCategory().getName());
        assertEquals("Italy", places.getSubCategories().getCategory(0).getName());
        assertEquals(Category.CatalogRootCategory, collection.getCatalogRootCategory().getType());
        // A lookup by ID searches only direct children: Rome sits under Italy and not under
        // Places, and Italy is not under Rome.
        assertThrows(CumulusException.class, () -> places.getSubCategories().getCategoryByID(rome.getID()));
        assertThrows(CumulusException.class, () -> rome.getSubCategories().getCategoryByID(italy.getID()));
        // A category cannot be its own parent.
        assertThrows(CumulusException.class, () -> rome.setParentCategory(rome));

        Record photo = collection.getRecords().getRecord(0);
        Categories assigned = photo.getCategories();
        // Categories are assigned by object and by ID, and the list reads back Italy before Rome
        // even though Rome was added first.
        assigned.addCategory(rome);
        assigned.addRecordCategory(italy.getID());
        photo.save();
        // A record's category list cannot create new categories.
        assertThrows(CumulusException.class, () -> assigned.newCategory("Not here"));
        assertEquals(List.of("Italy", "Rome"), List.of(assigned.getCategory(0).getName(), assigned.getCategory(1).getName()));
        assertEquals(1, rome.getAssignedRecordCount());
        assigned.removeCategory("Italy");
        photo.save();
        assertEquals(1, collection.newCatalogCollection().getRecords().getRecord(0).getCategories().countCategories());
        // The record is only in Rome, which lies below Places, so the BELOW search counts it and
        // the EXACT search does not.
        assertEquals(1, collection.findMatchingRecords(new int[] { places.getID() }, 0, CatalogCollection.SEARCH_FLAG_CATEGORIES_BELOW));
        assertEquals(0, collection.findMatchingRecords(new int[] { places.getID() }, 0, CatalogCollection.SEARCH_FLAG_CATEGORIES_EXACT));

        // a related category copied into another catalog brings its original along
        CatalogCollection other = collection(login(newServer(), "admin"));
        // Copying a related category into another catalog brings its original along, so the copy
        // still leads to Rome.
        Category copy = other.getCategoryTree().addCategory(related);
        assertEquals(Category.RelatedCategory, copy.getType());
        assertEquals("Rome", copy.getOriginalCategory().getName());
        other.getCategoryTree().removeCategory("Rome trip");
        assertThrows(CumulusException.class, () -> other.getCategoryTree().getCategory("Rome trip"));
    }

    @Test
    void collectionFilesAreSavedAndReadBack(@TempDir File dir) throws Exception {
        ServerState state = newServer();
        Server server = login(state, "admin");
        CatalogCollection collection = collection(server, "kept", "dropped", "kept too");
        // ID 2 is "dropped", so the saved file lists only the two records that were kept.
        collection.removeRecordByID(2);
        File file = new File(dir, "saved.col");
        collection.save(file);

        // the login that opening begins with is refused by the licence, after the file is read
        CumulusSession session = Cumulus.newSession();
        assertTrue(assertThrows(CumulusException.class, () -> session.openCollection(file, false, "admin", "", null)).getMessage().contains("licence"));
        // A missing file gives FileNotFoundException and a file that is too short gives a
        // CumulusException, so errors in reading the file come ahead of the licence refusal.
        assertThrows(java.io.FileNotFoundException.class, () -> session.openCollection(new File(dir, "none.col"), false, "admin", "", null));
        File broken = new File(dir, "broken.col");
        Files.write(broken.toPath(), "too short".getBytes());
        assertThrows(CumulusException.class, () -> session.openCollection(broken, false, "admin", "", null));

        // behind the check, the steps that follow the login, on the file's contents
        byte[] data = Files.readAllBytes(file.toPath());
        // Skips the first 22 bytes and parses the rest as a Pack, the contents that the steps
        // after the login would read.
        Pack contents = new Pack(Arrays.copyOfRange(data, 22, data.length));
        // The DBSP package holds the server address and, under Orig, the reference used to find
        // the catalog.
        Pack reference = contents.getPackage(JPack.buildKey("DBSP"));
        assertEquals(state.address, reference.getString(JPack.buildKey("Addr")));
        CatalogCollection opened = server.getServerCatalogs().getServerCatalog(reference.getPackage(JPack.buildKey("Orig"))).open();
        // Runs an empty find in AddOnly mode before the file's record IDs are added, after which
        // the collection holds exactly the two kept records.
        opened.find("", Cumulus.AddOnly);
        opened.addRecordsByID(contents.getIntArray(JPack.buildKey("ATCL")));
        assertEquals(List.of("kept", "kept too"), names(opened));
        // A multi-catalog collection cannot be saved to a file.
        assertThrows(CumulusException.class, () -> server.newMultiCatalogCollection().save(file));
    }

    @Test
    void multiCatalogCollectionsJoinCatalogCollections() throws Exception {
        Server server = login(newServer(), "admin");
        // Two catalogs on one server, both named Legacy: the first holds b and d and the second
        // holds a and c, with IDs 1 and 2 in each.
        CatalogCollection first = collection(server, "b", "d"), second = collection(server, "a", "c");
        MultiCatalogCollection multi = server.newMultiCatalogCollection();
        // A single queue receives both collection events and catalog events, so each poll takes
        // the next event of either kind and waits up to five seconds for it.
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        multi.addCollectionListener(new CollectionListener() {
            // Only deletions and additions are queued, so modification and change events never
            // reach the queue.
            public void recordDeleted(CollectionEvent event) { heard.add(event); }
            public void recordModified(CollectionEvent event) { }
            public void recordAdded(CollectionEvent event) { heard.add(event); }
            public void collectionChanged(CollectionEvent event) { }
        });
        CatalogListener closed = heard::add;
        multi.addCatalogListener(closed);
        multi.addCatalogCollection(first);
        multi.addCatalogCollection(second);
        int firstID = first.getCatalog().getID(), secondID = second.getCatalog().getID();

        assertEquals(2, multi.countCatalogs());
        assertEquals(4, multi.countRecords());
        assertArrayEquals(new String[] { "Legacy", "Legacy" }, multi.getCatalogNames());
        // Sorting by the name field across both catalogs puts "a" from the second catalog first.
        multi.setSorting(GUID.UID_REC_RECORD_NAME);
        assertTrue(multi.isSortedByField());
        assertEquals("a", multi.getRecord(0).toString());
        assertEquals(secondID, multi.getRecordCatalogID(0));
        assertEquals(2, multi.getRecords(1).countRecords());
        assertEquals(1, multi.find("\"Record Name\" == \"c\"", 0));
        // Adding record 2 of the first catalog fires recordAdded with that catalog's ID and the
        // record ID.
        multi.addRecord(firstID, 2);
        CollectionEvent added = (CollectionEvent) heard.poll(5, TimeUnit.SECONDS);
        assertEquals(firstID, added.getCatalogID());
        assertEquals(2, added.getRecordID());
        assertEquals("d", multi.getRecord(firstID, 2).toString());
        assertEquals(List.of(closed), List.of(multi.getCatalogListeners()));

        multi.findAll();
        // The element that is not a RecordIdentifier is passed over, and only record 1 of the
        // second catalog is removed, which fires one deletion.
        multi.removeRecords(List.of(identifier(secondID, 1), "not an identifier"));
        assertEquals(1, ((CollectionEvent) heard.poll(5, TimeUnit.SECONDS)).getRecordID());
        assertFalse(multi.containsRecordByID(secondID, 1));
        // The clone holds the three records that are left.
        assertEquals(3, multi.cloneMultiCatalogCollection().countRecords());
        // Removing a catalog collection fires a catalog event with its ID and drops its remaining
        // record c, which leaves b and d.
        multi.removeCatalogCollection(second);
        assertEquals(secondID, ((CatalogEvent) heard.poll(5, TimeUnit.SECONDS)).getCatalogID());
        assertEquals(2, multi.countRecords());
        assertNull(multi.getCatalogCollectionByCatalogID(secondID));
        multi.removeCatalogListener(closed);
        assertEquals(0, multi.getCatalogListeners().length);
    }

    /**
     * A minimal RecordIdentifier that names one record of one catalog for removeRecords.
     */
    private static RecordIdentifier identifier(int catalogID, int recordID) {
        return new RecordIdentifier() {
            public int getRecordID() { return recordID; }
            public int getCatalogID() { return catalogID; }
        };
    }
}
