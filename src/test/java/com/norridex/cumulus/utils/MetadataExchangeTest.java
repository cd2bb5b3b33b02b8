/*
 * Tests metadata export and import through MetadataExchange and the catalog collections. Records
 * with a name, rating, date, width and categories are built in one catalog, exported as XML, tab
 * text or XMP, and read into another. The helpers turn both catalogs into lists of text lines, so
 * source and target compare as equal. The XML test also checks when per-item triggers and
 * permissions travel, by user rights and licence. Another checks that damaged or mismatched data
 * is refused and leaves the target empty. The last covers file encodings, category import,
 * multi-catalog export and the XMP packet.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Permissions;
import com.norridex.cumulus.db.trigger.MailNotificationAction;
import com.norridex.cumulus.db.trigger.FieldValueChangedCondition;
import com.norridex.cumulus.db.trigger.Trigger;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs H5 and I1-I3: metadata export and import as XML, legacy tab text and XMP. */
class MetadataExchangeTest extends CumulusStarted {

    /**
     * Markers searched for in exported XML to tell whether trigger and permission data went out.
     */
    private static final String TRIGGERS = "{39c23ec6-8dbc-4284-8430-4c84017cc094}", PERMISSIONS = "{41511a5b-fdf8-4a9e-a231-9fc670ffed34}";
    /**
     * Fixed creation date given to every record, so source and target compare equal by time value.
     */
    private static final Date JANUARY = new Date(1704110400000L);

    private static Catalog catalog(Server server, String name) {
        // Adds a new catalog file on the server and opens it.
        return server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, name + ".cat"));
    }

    /** A saved record so named and rated, created in January, 2.5 wide, in the categories at these paths. */
    private static RecordItem record(Catalog catalog, String name, int stars, String... categoryPaths) {
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        record.setStringValue(GUID.UID_REC_RECORD_NAME, name);
        // The rating is read, changed and written back with setRatingValue; the categories below
        // follow the same read, change and write steps.
        RatingFieldValue rating = record.getRatingValue(GUID.UID_REC_RATING);
        rating.setRating(stars);
        record.setRatingValue(GUID.UID_REC_RATING, rating);
        record.setDateValue(GUID.UID_REC_ASSET_CREATION_DATE, JANUARY);
        record.setDoubleValue(GUID.UID_REC_WIDTH, 2.5);
        CategoriesFieldValue categories = record.getCategoriesValue();
        for (String path : categoryPaths)
            categories.addID(catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItems(path).getID());
        record.setCategoriesValue(categories);
        // Saving stores the record, so the collections opened later by records() and the exports
        // find it.
        record.save();
        return record;
    }

    /** Each record as name, stars, creation date, width and categories. */
    private static List<String> records(Catalog catalog) {
        List<String> records = new ArrayList<>();
        // A collection made with true yields the stored records. Each becomes one line of five
        // values joined by bars, so one list comparison checks all of them in order.
        for (Item item : catalog.newRecordItemCollection(true))
            records.add(item.getStringValue(GUID.UID_REC_RECORD_NAME) + "|" + item.getRatingValue(GUID.UID_REC_RATING).getRating() + "|"
                    + item.getDateValue(GUID.UID_REC_ASSET_CREATION_DATE).getTime() + "|" + item.getDoubleValue(GUID.UID_REC_WIDTH) + "|"
                    + ((RecordItem) item).getCategoriesValue().getDisplayString());
        return records;
    }

    /** Each category as its path and Windows folder path. */
    private static List<String> tree(Catalog catalog) {
        List<String> tree = new ArrayList<>();
        // Each category becomes its tree path and Windows folder path, joined by a bar.
        for (Item category : catalog.getAllCategoriesItemCollection())
            tree.add(((CategoryItem) category).getCategoryTreePath() + "|" + category.getStringValue(GUID.UID_CAT_WIN_FOLDER_PATH));
        return tree;
    }

    private static String export(ItemCollection collection, MetadataExchange.Format format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Exports every item of the collection in the given format, passing null for the other
        // inputs.
        MetadataExchange.exportItems(collection, null, out, format, null, null);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void load(String data, ItemCollection into, MetadataExchange.Format format) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // Passes the byte length, which differs from the string's length for non-ASCII text such
        // as Café.
        MetadataExchange.importItems(new ByteArrayInputStream(bytes), bytes.length, null, into, format, null, null);
    }

    @Test
    void xmlCarriesItemsWithTheirTriggersAndPermissionsBetweenCatalogs() throws Exception {
        ServerState state = newServer();
        // Permissions are exported only while the licence has this feature, as the last steps of
        // the test show.
        state.licensedFeatures.add(Feature.RECORD_CATEGORY_PERMISSIONS.getID());
        Server server = login(state, "admin");
        Catalog source = catalog(server, "source"), target = catalog(server, "target");
        // The name holds a tab, an ampersand and angle brackets, which the XML round trip keeps.
        RecordItem tagged = record(source, "Tab\there & <there>", 3, "Places:Rome", "Places:Oslo");
        record(source, "Second", 5);
        TriggerManager.getInstance(server).addItemTrigger(tagged, new Trigger(new FieldValueChangedCondition(GUID.UID_REC_RECORD_NAME), new MailNotificationAction()));
        AuthenticationManager.getAuthenticationManager(server).createUser("jo");
        UserState jo = state.user("jo");
        Permissions permissions = PermissionManager.getInstance(server).getPermissions(tagged);
        permissions.addPermission(jo.uniqueID, "$ViewItem");
        permissions.save();

        String xml = export(source.newRecordItemCollection(true), MetadataExchange.Format.XML);
        load(xml, target.newRecordItemCollection(false), MetadataExchange.Format.XML);
        // Records match one for one, and the first copy, ID 1, keeps its trigger and jo's
        // permission.
        assertEquals(records(source), records(target));
        Item copy = target.newRecordItemCollection(true).getItemByID(1);
        assertEquals(1, TriggerManager.getInstance(server).getItemTriggers(copy).size());
        assertTrue(PermissionManager.getInstance(server).getPermissions(copy).hasPermission(jo.uniqueID, "$ViewItem"));

        // without the rights to them, an importer's items come without the triggers and permissions
        jo.grant(target.getID(), AuthenticationManager.buildTablePermission("AssetRecords", false, "$ModifyItem"));
        Catalog joTarget = login(state, "jo").openCatalog(target.getID());
        load(xml, joTarget.newRecordItemCollection(false), MetadataExchange.Format.XML);
        // jo's copy of the first record has ID 3, following the two records of the earlier import.
        Item joCopy = target.newRecordItemCollection(true).getItemByID(3);
        assertEquals("Tab\there & <there>", joCopy.getStringValue(GUID.UID_REC_RECORD_NAME));
        assertTrue(TriggerManager.getInstance(server).getItemTriggers(joCopy).isEmpty());
        assertFalse(PermissionManager.getInstance(server).getPermissions(joCopy).hasPermission(jo.uniqueID, "$ViewItem"));

        // an export carries triggers for an administrator only, and permissions only where the licence has the feature
        String byJo = export(joTarget.newRecordItemCollection(true), MetadataExchange.Format.XML);
        // jo is no administrator, so its export holds neither marker.
        assertFalse(byJo.contains(TRIGGERS) || byJo.contains(PERMISSIONS));
        state.licensedFeatures.clear();
        // With the feature gone, the admin's export still carries triggers but no permissions.
        String unlicensed = export(source.newRecordItemCollection(true), MetadataExchange.Format.XML);
        assertTrue(unlicensed.contains(TRIGGERS) && !unlicensed.contains(PERMISSIONS));
    }

    @Test
    void malformedOrForeignDataIsRefusedOnImport() throws Exception {
        Server server = login(newServer(), "admin");
        Catalog source = catalog(server, "source"), target = catalog(server, "target");
        record(source, "Only", 1);
        String xml = export(source.newRecordItemCollection(true), MetadataExchange.Format.XML);
        String text = export(source.newRecordItemCollection(true), MetadataExchange.Format.CUMULUS_5_UTF8);
        ItemCollection records = target.newRecordItemCollection(false);

        // Cutting the XML before its closing Fields tag makes it malformed.
        assertThrows(CumulusException.class, () -> load(xml.substring(0, xml.indexOf("</ns:Fields>")), records, MetadataExchange.Format.XML));
        // Tab text read as XML fails, and so do XML into categories, XML read as tab text and
        // record tab text into categories.
        assertThrows(CumulusException.class, () -> load(text, records, MetadataExchange.Format.XML));
        assertThrows(CumulusException.class, () -> load(xml, target.newCategoryItemCollection(), MetadataExchange.Format.XML));
        assertThrows(CumulusException.class, () -> load(xml, records, MetadataExchange.Format.CUMULUS_5_UTF8));
        assertThrows(CumulusException.class, () -> load(text, target.newCategoryItemCollection(), MetadataExchange.Format.CUMULUS_5_UTF8));
        // None of the failed imports leaves records or categories behind.
        assertEquals(0, target.newRecordItemCollection(true).getItemCount());
        assertEquals(0, target.getAllCategoriesItemCollection().getItemCount());
    }

    @Test
    void legacyTabTextIsWrittenInItsEncodingAndReadBackIntoRecords(@TempDir File dir) throws Exception {
        Server server = login(newServer(), "admin");
        Catalog source = catalog(server, "source"), target = catalog(server, "target");
        // A tab in the name is written into the tab text as a backslash and t.
        record(source, "Café\tbar", 4, "Places:Rome");
        record(source, "Plain", 2);
        CategoryItem root = source.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory();
        // Extra categories with no record, one of them with a Windows folder path, so the category
        // export holds more than the records use.
        root.createCategoryItems("Rivers:Tiber");
        CategoryItem forum = root.createCategoryItems("Places:Rome:Forum");
        forum.setStringValue(GUID.UID_CAT_WIN_FOLDER_PATH, "C:\\Rome\\Forum");
        forum.save();
        // The catalog opened as a CatalogCollection gives the record and category exports.
        CatalogCollection collection = server.getServerCatalogs().getServerCatalogByID(source.getID()).open();

        File utf8 = new File(dir, "records.txt"), local = new File(dir, "local.txt"), one = new File(dir, "one.txt");
        // true writes UTF-8 with a %UTF-8 line; false writes the default charset without that
        // line.
        collection.getRecords().exportRecords(utf8, true);
        collection.getRecords().exportRecords(local, false);
        // exportRecord on record 1 writes only Plain, not the first record.
        collection.getRecords().getRecord(1).exportRecord(one, true);
        List<String> lines = Files.readAllLines(utf8.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.contains("%UTF-8"));
        // Each line after %Data is one record, so two here.
        assertEquals(2, lines.size() - lines.indexOf("%Data") - 1);
        // The first record's line is next to last, with its tab escaped.
        assertTrue(lines.get(lines.size() - 2).contains("Café\\tbar"));
        assertFalse(Files.readAllLines(local.toPath(), java.nio.charset.Charset.defaultCharset()).contains("%UTF-8"));
        assertTrue(Files.readString(one.toPath()).contains("Plain") && !Files.readString(one.toPath()).contains("Café"));

        // the import through the collection wants a banner that no file here carries; the exchange reads the file
        CatalogCollection into = server.getServerCatalogs().getServerCatalogByID(target.getID()).open();
        assertEquals("Wrong format", assertThrows(CumulusException.class, () -> into.importRecords(utf8.getPath())).getMessage());
        File categories = new File(dir, "categories.txt");
        collection.getCategories().exportCategories(categories.getPath(), true);
        assertEquals("Wrong format", assertThrows(CumulusException.class, () -> into.importCategories(categories.getPath())).getMessage());
        Catalog fresh = catalog(server, "fresh");
        // The category text is read through the exchange as UTF-8 tab text, and the new catalog's
        // tree then matches the source, folder paths included.
        load(Files.readString(categories.toPath()), fresh.newCategoryItemCollection(), MetadataExchange.Format.CUMULUS_5_UTF8);
        assertEquals(tree(source), tree(fresh));
        // The failed importRecords left the target with no records.
        assertEquals(0, target.newRecordItemCollection(true).getItemCount());
        try (FileInputStream in = new FileInputStream(utf8)) {
            // Reading the file stream, with its length, through the exchange imports the records,
            // which then match the source.
            MetadataExchange.importItems(in, utf8.length(), null, into.getRecordItemCollection(), MetadataExchange.Format.CUMULUS_5_UTF8, null, null);
        }
        assertEquals(records(source), records(target));

        // a multi-catalog export has the records of all catalogs
        MultiCatalogCollection both = server.newMultiCatalogCollection();
        both.addCatalogCollection(collection);
        both.addCatalogCollection(into);
        both.exportRecords(utf8, true);
        lines = Files.readAllLines(utf8.toPath(), StandardCharsets.UTF_8);
        // Two catalogs with two records each give four data lines.
        assertEquals(4, lines.size() - lines.indexOf("%Data") - 1);

        // XMP: a packet with the first record's values
        ByteArrayOutputStream xmp = new ByteArrayOutputStream();
        Record first = collection.getRecords().getRecord(0);
        // The packet begins with the xpacket instruction and holds the first record's name, with
        // its raw tab, and its category path, but not the other record.
        first.exportRecord(xmp, Record.METADATA_FORMAT_XMP);
        String packet = xmp.toString(StandardCharsets.UTF_8);
        assertTrue(packet.startsWith("<?xpacket begin="));
        assertTrue(packet.contains(">Café\tbar<") && packet.contains(">Places:Rome<") && !packet.contains("Plain"));
        // Parsing throws if the packet is not well-formed XML.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xmp.toByteArray()));
        // The exchange's XMP format starts with the same instruction.
        assertTrue(export(source.newRecordItemCollection(true), MetadataExchange.Format.XMP).startsWith("<?xpacket begin="));
    }
}
