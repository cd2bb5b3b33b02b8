/*
 * Exercises the item API of one catalog: typed field values on records, table fields with rows of
 * their own, records and categories created with templates and rights, category assignment, tree
 * navigation, mandatory fields, formula fields, and the layouts and field definitions that
 * describe each table. Each test builds its own stub server and catalog through newCatalog. Most
 * tests check a change by reading the item again through a fresh lookup, because a value set on an
 * item object reaches other lookups only after save. Field definitions are changed either through
 * the catalog settings, which are saved as a whole, or directly through a layout's
 * FieldDefinitions.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.PermissionTemplatesList;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.norridex.cumulus.prefs.PreferencesTest.named;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs D1-D7, G1 and G2: records, categories, field values, layouts and field definitions. */
class ItemsTest extends CumulusStarted {

    /**
     * Logs in as admin and opens a new catalog, so each test starts with an empty record table.
     */
    private static Catalog newCatalog(ServerState state) {
        Server server = login(state, "admin");
        return server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, "items.cat"));
    }

    /** Adds a record field through the catalog settings and returns it, for the caller to set up and save. */
    private static CatalogField addField(CatalogSettingsRoot settings, GUID uid, int type, String name) {
        CatalogField field = settings.getCatalogRecordFieldList().createCatalogField(uid, type, 0);
        field.setName(0, name);
        return field;
    }

    @Test
    void valuesOfEveryTypeAreSeenByAFreshReadOnlyAfterSave() {
        Catalog catalog = newCatalog(newServer());
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        // The new record has an ID at once, while the values set below stay on this object until
        // save.
        RecordItem record = records.createRecordItem();
        Date date = new Date(1_000_000_000_000L);
        record.setStringValue(GUID.UID_REC_RECORD_NAME, "Sunset");
        record.setBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED, true);
        record.setDateValue(GUID.UID_REC_ASSET_CREATION_DATE, date);
        record.setIntValue(GUID.UID_REC_THUMBNAIL_ROTATION, 90);
        // 2 to the power of 40 is 1,099,511,627,776, which is beyond the int range, so this checks
        // that the 64-bit field keeps every bit.
        record.setLongValue(GUID.UID_REC_ASSET_DATA_SIZE_64BIT, 1L << 40);
        record.setDoubleValue(GUID.UID_REC_THUMBNAIL_MEAN_VALUE, 0.5);
        record.setBinaryValue(GUID.UID_REC_XMP_METADATA, new byte[] { 1, 2 });
        // An empty record pack is enough for a picture value, and the read-back checks only that
        // some picture is present.
        record.setPictureValue(GUID.UID_REC_THUMBNAIL, new Pixmap(com.norridex.cumulus.utils.JPack.newRecordPack()));
        record.setResolutionValue(GUID.UID_REC_HORIZONTAL_RESOLUTION, new ResolutionFieldValue(300));
        assertEquals("Sunset", record.getStringValue(GUID.UID_REC_RECORD_NAME));
        // A second lookup by ID does not see the unsaved name, which shows that values stay on the
        // item object until save.
        assertFalse(records.getRecordItemByID(record.getID()).hasValue(GUID.UID_REC_RECORD_NAME));

        record.save();
        RecordItem read = records.getRecordItemByID(record.getID());
        // With a record name set, both the display string and toString show that name.
        assertEquals("Sunset", read.getDisplayString());
        assertEquals("Sunset", read.toString());
        assertTrue(read.getBooleanValue(GUID.UID_REC_ASSET_URL_ENABLED));
        assertEquals(date, read.getDateValue(GUID.UID_REC_ASSET_CREATION_DATE));
        assertEquals(90, read.getIntValue(GUID.UID_REC_THUMBNAIL_ROTATION));
        assertEquals(1L << 40, read.getLongValue(GUID.UID_REC_ASSET_DATA_SIZE_64BIT));
        assertEquals(0.5, read.getDoubleValue(GUID.UID_REC_THUMBNAIL_MEAN_VALUE));
        assertArrayEquals(new byte[] { 1, 2 }, read.getBinaryValue(GUID.UID_REC_XMP_METADATA));
        assertTrue(read.getPictureValue(GUID.UID_REC_THUMBNAIL).hasValue());
        assertEquals(300, read.getResolutionValue(GUID.UID_REC_HORIZONTAL_RESOLUTION).getCoreValue());
        // The record ID field is filled from the item's own ID, not from any value set here.
        assertEquals(record.getID(), read.getIntValue(GUID.UID_REC_RECORD_ID));

        read.clearValue(GUID.UID_REC_RECORD_NAME);
        read.save();
        // Once the name is cleared and saved, the display string falls back to "Item (" plus the
        // ID plus ")", for example "Item (5)" for ID 5.
        assertEquals("Item (" + read.getID() + ")", records.getItemByID(read.getID()).getDisplayString());
        read.deleteItem();
        // After the delete, a lookup by the old ID throws instead of returning null.
        assertThrows(ItemNotFoundException.class, () -> records.getItemByID(read.getID()));

        // a value of the wrong type for a field, and a field the layout lacks
        assertThrows(InvalidArgumentException.class, () -> record.setIntValue(GUID.UID_REC_RECORD_NAME, 1));
        // Types are checked in both directions: an int written to a string field and a string read
        // from a date field are both rejected.
        assertThrows(InvalidArgumentException.class, () -> record.getStringValue(GUID.UID_REC_ASSET_CREATION_DATE));
        // A category field's UID is not in the record layout, which gives FieldNotFoundException
        // rather than a type error.
        assertThrows(FieldNotFoundException.class, () -> record.setStringValue(GUID.UID_CAT_NAME, "x"));
        // A new random GUID names no field, yet hasValue answers false instead of throwing.
        assertFalse(record.hasValue(new GUID()));
    }

    @Test
    void tableFieldsHoldRowsOfTheirOwnLayout() {
        Catalog catalog = newCatalog(newServer());
        GUID table = new GUID(), note = new GUID();
        CatalogSettingsRoot settings = catalog.getProperties();
        // Creates a Versions field whose own field list holds a Note field, and that inner list
        // becomes the layout of the table's rows.
        addField(settings, table, 10, "Versions").getFieldList().createCatalogField(note, 0, 0).setName(0, "Note");
        settings.save();

        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        // The table value is an item collection, and the rows made by createItem carry the Note
        // field.
        ItemCollection rows = record.getTableValue(table);
        assertTrue(rows.getLayout().hasFieldDefinition(note));
        assertNull(rows.getLayout().getFieldDefinition(note).getLinkedFieldList()); // rows have no field linking
        Item row = rows.createItem();
        row.setStringValue(note, "first");
        // The row is saved into the table first and the record after it, and only then does a
        // fresh read see the row.
        row.save();
        record.save();
        ItemCollection read = catalog.newRecordItemCollection(true).getItemByID(record.getID()).getTableValue(table);
        // getItemIDs(0, 1) asks for one ID from offset 0, which is the only row.
        assertEquals("first", read.getItemByID(read.getItemIDs(0, 1).get(0)).getStringValue(note));
    }

    @Test
    void typedFieldValuesShowAndReadTheirDisplayStrings() {
        ServerState state = newServer();
        Catalog catalog = newCatalog(state);
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        // Writes admin's unique ID straight into the stub's stored values, so the read below has
        // to go through the lookup from UID to login name.
        state.catalog(catalog.getID()).table("AssetRecords").item(record.getID()).values.put(GUID.UID_REC_USER, state.user("admin").uniqueID);
        assertEquals("admin", record.getUserUIDValue(GUID.UID_REC_USER).getDisplayString());
        UserUIDFieldValue user = record.getUserUIDValue(GUID.UID_REC_USER);
        // A display string is mapped from a login name back to a UID; an unknown login is rejected
        // with InvalidArgumentException, while the static lookup raises CumulusException instead.
        user.setFromDisplayString("admin");
        assertEquals("admin", user.getDisplayString());
        assertThrows(InvalidArgumentException.class, () -> user.setFromDisplayString("nobody"));
        assertThrows(CumulusException.class, () -> UserUIDFieldValue.getDisplayString(login(state, "admin"), "nobody"));

        RatingFieldValue rating = record.getRatingValue(GUID.UID_REC_RATING);
        assertFalse(rating.hasValue());
        // Ratings accept the enum IDs 1 to 5 listed in the layout test, so 4 is stored and 9 is
        // rejected.
        rating.setRating(4);
        assertEquals("4", rating.getDisplayString());
        assertThrows(InvalidArgumentException.class, () -> rating.setRating(9));
        LabelFieldValue label = record.getLabelValue(GUID.UID_REC_LABEL);
        label.setFromDisplayString("Green");
        // The code takes "Green" as 65280, and a color of 255 reads back as "Blue".
        assertEquals(65280, label.getColor());
        label.setColor(255);
        assertEquals("Blue", label.getDisplayString(Locale.ENGLISH));
        DataSizeFieldValue size = new DataSizeFieldValue(2048);
        assertEquals(2048, size.getCoreValue());
        // "3 kB" is read as 3 × 1024 bytes, which is the 3072 seen after save.
        size.setFromDisplayString("3 kB");
        LengthInInchFieldValue length = new LengthInInchFieldValue(2.0);
        // 2 inches × 2.54 gives 5.08 cm, and 144 pt at 72 points to the inch gives 2.0 inches, so
        // the value ends where it began.
        assertEquals("5.08 cm", length.getDisplayString(Locale.ENGLISH, com.norridex.cumulus.constants.MeasurementUnit.CENTIMETER));
        length.setFromDisplayString(Locale.ENGLISH, "144 pt");
        assertEquals(2.0, length.getCoreValue());

        AssetXRefFieldValue pages = record.getAssetXRefValue(GUID.UID_REC_RELATED_SUB_ASSETS);
        assertFalse(pages.hasValue());
        pages.addReference(GUID.UID_ASSET_RELATION_RELATED_IN_TABLE, 7, "Page 1");
        pages.addReference(GUID.UID_ASSET_RELATION_RELATED_IN_TABLE, 8, "Page 2");
        // Adding 7 and 8 and then removing 8 leaves only 7, the set that is read back after save.
        pages.removeReference(GUID.UID_ASSET_RELATION_RELATED_IN_TABLE, 8);
        // References cannot be set from display text, so this throws and leaves the value as it
        // was.
        assertThrows(InvalidArgumentException.class, () -> pages.setFromDisplayString("Page 3"));
        // Each typed value was changed as a separate object, so it has to be set back on the
        // record before the save stores it.
        record.setAssetXRefValue(GUID.UID_REC_RELATED_SUB_ASSETS, pages);
        record.setRatingValue(GUID.UID_REC_RATING, rating);
        record.setLabelValue(GUID.UID_REC_LABEL, label);
        record.setDataSizeValue(GUID.UID_REC_ASSET_DATA_SIZE, size);
        record.setLengthInInchValue(GUID.UID_REC_WIDTH, length);
        record.save();
        RecordItem read = catalog.newRecordItemCollection(true).getRecordItemByID(record.getID());
        assertEquals(4, read.getRatingValue(GUID.UID_REC_RATING).getRating());
        AssetXRefFieldValue readPages = read.getAssetXRefValue(GUID.UID_REC_RELATED_SUB_ASSETS);
        assertEquals(Set.of(7), readPages.getReferences(GUID.UID_ASSET_RELATION_RELATED_IN_TABLE));
        // Names come back only for IDs that are actually referenced, so 8 is left out of the
        // answer.
        assertEquals(Map.of(7, "Page 1"), readPages.getReferencedItemNames(Set.of(7, 8)));
        assertEquals("Page 1", readPages.getDisplayString());
        assertEquals("Blue", read.getLabelValue(GUID.UID_REC_LABEL).getDisplayString());
        assertEquals(3072, read.getDataSizeValue(GUID.UID_REC_ASSET_DATA_SIZE).getCoreValue());
        assertEquals(2.0, read.getLengthInInchValue(GUID.UID_REC_WIDTH).getCoreValue());
        // Reading a rating field as a label is a type mismatch and throws.
        assertThrows(InvalidArgumentException.class, () -> read.getLabelValue(GUID.UID_REC_RATING));
    }

    @Test
    void recordsAndCategoriesAreCreatedWithTheirTemplateAndRights() throws Exception {
        ServerState state = newServer();
        // A second user with no rights in the new catalog, used at the end to check that access is
        // refused.
        state.users.put("guest", new UserState("guest", "", false));
        Catalog catalog = newCatalog(state);
        PermissionTemplatesList templates = (PermissionTemplatesList) catalog.getCumulusSession().getPreferences().getPreferences("/SSET/PeTL");
        // The Editors template gives the current user $ModifyItem, which the creator, admin,
        // receives when createItem applies the template.
        templates.importSet(named("Editors"), SetImportDuplicatesMode.SKIP).addPermission(PermissionManager.UUID_CURRENT_USER, "$ModifyItem");
        templates.save();
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        // Creating by template name both makes the record and applies the template, and the ID
        // list shows it is the only record.
        Item record = records.createItem("Editors");
        assertEquals(List.of(record.getID()), records.getItemIDs(0, 10));
        assertTrue(PermissionManager.getInstance(catalog.getServer()).getPermissions(record)
                .hasPermission(state.user("admin").uniqueID, "$ModifyItem"));
        // A template name that does not exist makes the creation fail.
        assertThrows(CumulusException.class, () -> records.createItem("Viewers"));

        CategoryItem root = catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory();
        CategoryItem places = root.createCategoryItem("Places");
        // A colon-separated path creates each level that is missing: Europe under Places, then
        // Alps under Europe.
        CategoryItem alps = places.createCategoryItems("Europe:Alps");
        // The related category points back to alps, and alps then lists it among its related
        // category IDs.
        CategoryItem related = root.createRelatedCategoryItem(alps, "Mountains");
        CategoryItem folder = places.createURLDirectoryCategoryItem("http://host/photos", "Web");
        assertEquals("Places:Europe:Alps", alps.getCategoryTreePath());
        assertEquals(alps.getID(), related.getOriginalCategory().getID());
        assertEquals(List.of(related.getID()), alps.getRelatedCategoryIDs());
        assertEquals(com.norridex.cumulus.constants.CategoryType.URL_DIRECTORY, folder.getType());
        // getOriginalCategory throws on an ordinary category, since only related categories have
        // an original.
        assertThrows(CumulusException.class, places::getOriginalCategory);

        Catalog guests = login(state, "guest").openCatalog(catalog.getID());
        // Without the right to create, the guest cannot make records.
        assertThrows(PermissionDeniedException.class, () -> guests.newRecordItemCollection(false).createRecordItem());
        RecordItem readOnly = guests.newRecordItemCollection(true).getRecordItemByID(record.getID());
        // Setting the value succeeds on the item object, and the rights check comes only at save,
        // which throws.
        readOnly.setStringValue(GUID.UID_REC_NOTES, "x");
        assertThrows(PermissionDeniedException.class, readOnly::save);
    }

    @Test
    void categoriesAreAssignedToRecordsAndRemoved() {
        Catalog catalog = newCatalog(newServer());
        CategoryItem root = catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory();
        // createCategoryItems makes both Colours and Red, and Blue is then added beside Red under
        // Colours.
        CategoryItem red = root.createCategoryItems("Colours:Red"), blue = red.getParentCategoryItem().createCategoryItem("Blue");
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        RecordItem record = records.createRecordItem();
        CategoriesFieldValue categories = record.getCategoriesValue();
        categories.addIDs(Set.of(red.getID(), blue.getID()));
        // Adding both and removing Red leaves only Blue, and the set reaches the record only
        // through setCategoriesValue and save.
        categories.removeID(red.getID());
        // 999 matches no category, so that ID is rejected.
        assertThrows(InvalidArgumentException.class, () -> categories.addID(999));
        record.setCategoriesValue(categories);
        record.save();

        CategoriesFieldValue read = records.getRecordItemByID(record.getID()).getCategoriesValue();
        assertEquals(Set.of(blue.getID()), read.getIDs());
        // The display string shows each category's full path below the root.
        assertEquals("Colours:Blue", read.getDisplayString());
        // Parsing a comma-separated list of paths replaces the IDs, and the sorted IDs follow tree
        // order, so Red comes before Blue.
        read.setFromDisplayString("Colours:Red, Colours:Blue");
        assertEquals(List.of(red.getID(), blue.getID()), read.getSortedIDs());
        // The parsed value was never set on the record or saved, so the stored record still shows
        // only Blue.
        assertEquals("Colours:Blue", records.getRecordItemByID(record.getID()).getStringValue(GUID.UID_REC_CATEGORIES));
        blue.deleteItem();
        // Deleting a category also removes it from the records that had it.
        assertTrue(records.getRecordItemByID(record.getID()).getCategoriesValue().getIDs().isEmpty());
    }

    @Test
    void theCategoryTreeIsWalkedBothWays() {
        Catalog catalog = newCatalog(newServer());
        CategoryItemCollection categories = catalog.newCategoryItemCollection();
        CategoryItem root = categories.getCategoryTreeCatalogRootCategory();
        // Builds A with the children A1 and A2, and B beside A, where a is A1.
        CategoryItem a = root.createCategoryItems("A:A1"), a2 = a.getParentCategoryItem().createCategoryItem("A2"),
                b = root.createCategoryItem("B");
        CategoryItem parentA = a.getParentCategoryItem();

        // Navigation runs from first child to next sibling: the root's first child is A, A's next
        // sibling is B, and B has no next sibling.
        assertEquals(parentA.getID(), root.getFirstChildCategoryItem().getID());
        assertEquals(b.getID(), parentA.getNextSiblingCategoryItem().getID());
        assertNull(b.getNextSiblingCategoryItem());
        assertNull(root.getParentCategoryItem());
        assertEquals(List.of(a.getID(), a2.getID()), parentA.getSubCategoryIDs());
        // Path IDs run from the top level down and leave out the root, so A1's path is A then A1,
        // and its level is 2.
        assertEquals(List.of(parentA.getID(), a.getID()), a.getCategoryTreePathIDs());
        assertEquals(2, a.getLevel());
        assertEquals(a.getID(), categories.getCategoryTreeItemIDByPath("A:A1"));
        // The two-argument form finds the path below the given category instead of below the root.
        assertEquals(a2.getID(), categories.getCategoryTreeItemIDByPath(parentA, "A2"));
        assertThrows(InvalidArgumentException.class, () -> categories.getCategoryTreeItemIDByPath("A:none"));
        assertEquals(Set.of(b.getID()), categories.findCategoryIDs("B"));
        // Sorting follows tree order depth first, giving A, then its child A1, then B.
        assertEquals(List.of(parentA.getID(), a.getID(), b.getID()), categories.sortCategoryIDsAccordingToCategoryTree(Set.of(b.getID(), a.getID(), parentA.getID())));
        // With no category expanded, only the top-level IDs come back: A and B.
        assertEquals(List.of(parentA.getID(), b.getID()), categories.getCategoryTreeItemIDs(0, 10, Set.of(), false));
        // Expanding A adds its two children to the visible tree: A, A1, A2 and B make 4, and index
        // 2 in that order is A2.
        assertEquals(4, categories.countCategoryTreeItems(Set.of(parentA.getID())));
        assertEquals("A2", categories.getCategoryTreeItemByIndex(2, Set.of(parentA.getID())).getDisplayString());
        int walked = 0;
        // The iterator visits the four categories that lie below the root.
        for (java.util.Iterator<Item> it = categories.iterator(); it.hasNext(); it.next())
            walked++;
        assertEquals(4, walked);
        java.util.Iterator<Item> twice = categories.iterator();
        // Calling hasNext twice does not advance the iterator, so the first next still returns A.
        assertTrue(twice.hasNext() && twice.hasNext());
        assertEquals(parentA.getID(), twice.next().getID());

        // a category can't be its own child, nor the child of one below it
        assertFalse(parentA.canBeChildOf(parentA));
        assertFalse(parentA.canBeChildOf(a));
        // A1 may move under B, because B is neither A1 itself nor a category below it.
        assertTrue(a.canBeChildOf(b));
    }

    @Test
    void validationReportsMandatoryFieldsWithoutValue() {
        Catalog catalog = newCatalog(newServer());
        CatalogSettingsRoot settings = catalog.getProperties();
        // Notes is made mandatory through the settings, and after they are saved the layout
        // reports it.
        settings.getCatalogRecordFieldList().getCatalogField(GUID.UID_REC_NOTES.toString()).setMandatory(true);
        settings.save();
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        // A null set checks every field, and the result maps the UID of each field that fails to a
        // message in the requested language.
        assertEquals(Map.of(GUID.UID_REC_NOTES, "The mandatory field \"Notes\" has no value."), record.validate(null, Locale.ENGLISH));
        record.setStringValue(GUID.UID_REC_NOTES, "");
        // An empty string still counts as no value, so Notes fails even when it is the only field
        // checked.
        assertEquals(1, record.validate(Set.of(GUID.UID_REC_NOTES), Locale.ENGLISH).size());
        record.setStringValue(GUID.UID_REC_NOTES, "seen");
        assertTrue(record.validate(null, Locale.ENGLISH).isEmpty());
        assertTrue(catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_NOTES).isMandatory());
    }

    @Test
    void formulaFieldsAreComputedFromTheItem() {
        Catalog catalog = newCatalog(newServer());
        CatalogSettingsRoot settings = catalog.getProperties();
        GUID title = new GUID(), due = new GUID(), broken = new GUID();
        CatalogField titleField = addField(settings, title, 0, "Title");
        titleField.setFieldValueMode(CatalogField.FIELD_VALUE_MODE_DYNAMIC_VALUE);
        // With the name "holiday": toUpper of its first 3 characters gives "HOL", then "-", then
        // its length 7 (with the field named by UID and name), then "a/b" from replace, and "ky"
        // because an end index past the end stops at the string's length; together these make
        // "HOL-7a/bky".
        titleField.setDynamicFieldValueFormula("toUpper(subString(fieldValue(\"Record Name\"), 0, 3)) + \"-\" + length(fieldValue(\""
                + GUID.UID_REC_RECORD_NAME + ":Record Name\")) + replace(\"a.b\", \".\", \"/\") + subString(\"sky\", 1, 9)");
        CatalogField dueField = addField(settings, due, 4, "Due");
        dueField.setFieldValueMode(CatalogField.FIELD_VALUE_MODE_DYNAMIC_VALUE);
        // max(1, 2) is 2 days and sum(1, 1) is 2 hours, so the result is the start of today plus 2
        // days minus 2 hours, which is what the Calendar steps below build.
        dueField.setDynamicFieldValueFormula("startOfDay() + days(max(1, 2)) - hours(sum(1, 1))");
        CatalogField brokenField = addField(settings, broken, 2, "Broken");
        brokenField.setFieldValueMode(CatalogField.FIELD_VALUE_MODE_DYNAMIC_VALUE);
        // Notes has no value on the new record, so the integer conversion is expected to fail and
        // the fallback "-1" to be stored as -1.
        brokenField.setDynamicFieldValueFormula("integer(fieldValue(\"Notes\"))");
        brokenField.setDynamicFieldValueErrorMode(CatalogField.DYNAMIC_FIELDVALUE_ERROR_MODE_OPTION_USE_FALLBACK_VALUE);
        brokenField.setFallbackValue("-1");
        settings.save();

        RecordItemCollection records = catalog.newRecordItemCollection(false);
        RecordItem record = records.createRecordItem();
        record.setStringValue(GUID.UID_REC_RECORD_NAME, "holiday");
        // Computes the formula fields from the unsaved name held on the object and, with true,
        // stores them: the fresh read sees the results but not the name.
        record.updateFormulaFields(null, true);
        RecordItem read = records.getRecordItemByID(record.getID());
        assertEquals("HOL-7a/bky", read.getStringValue(title));
        java.util.Calendar expected = java.util.Calendar.getInstance();
        expected.set(java.util.Calendar.HOUR_OF_DAY, 0);
        expected.set(java.util.Calendar.MINUTE, 0);
        expected.set(java.util.Calendar.SECOND, 0);
        expected.set(java.util.Calendar.MILLISECOND, 0);
        expected.add(java.util.Calendar.DAY_OF_MONTH, 2);
        expected.add(java.util.Calendar.HOUR_OF_DAY, -2);
        assertEquals(expected.getTime(), read.getDateValue(due));
        assertEquals(-1, read.getIntValue(broken));
        // Updating the formulas also sets this modification date field.
        assertTrue(read.hasValue(GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE));
        assertFalse(read.hasValue(GUID.UID_REC_RECORD_NAME));
        // A formula field is marked as not editable in the layout.
        assertFalse(catalog.getRecordLayout().getFieldDefinition(title).isEditable());
    }

    @Test
    void layoutsDescribeTheStandardFieldsOfEachTable() {
        Catalog catalog = newCatalog(newServer());
        Layout records = catalog.getRecordLayout();
        assertTrue(records.getFieldUIDs().contains(GUID.UID_REC_RECORD_NAME));
        // The default list of field UIDs leaves out the record ID field, and the overload with
        // true includes it.
        assertFalse(records.getFieldUIDs().contains(GUID.UID_REC_RECORD_ID));
        assertTrue(records.getFieldUIDs(true).contains(GUID.UID_REC_RECORD_ID));
        assertFalse(records.hasFieldDefinition(GUID.UID_CAT_NAME));
        // A category field is not part of the record layout, so asking for its definition throws
        // instead of returning null.
        assertThrows(InvalidArgumentException.class, () -> records.getFieldDefinition(GUID.UID_CAT_NAME));

        FieldDefinition rating = records.getFieldDefinition(GUID.UID_REC_RATING);
        assertEquals(7, rating.getFieldType());
        assertEquals(9, rating.getValueInterpretation());
        assertEquals("Rating", rating.getName());
        // The rating's string enum IDs run from 1 to 5, and each is named by its own number.
        assertEquals(List.of(1, 2, 3, 4, 5), rating.getStringEnumIDs());
        assertEquals("3", rating.getStringEnumName(3));
        assertTrue(rating.isEditable());
        // A definition's short ID maps back to its full UID through the layout.
        assertEquals(rating.getFieldUID(), records.findFieldUID(rating.getShortID()));
        assertEquals(records, rating.getLayout());
        assertEquals(2, catalog.getCategoryLayout().getFieldDefinition(GUID.UID_CAT_PARENT_ID).getFieldType());
        int fields = 0;
        // Iterating a layout yields one definition for each UID in getFieldUIDs().
        for (FieldDefinition definition : catalog.getCategoryLayout())
            fields++;
        assertEquals(catalog.getCategoryLayout().getFieldUIDs().size(), fields);
    }

    @Test
    void fieldsAndStringEnumListsAreAddedRenamedAndRemovedThroughTheSettings() {
        Catalog catalog = newCatalog(newServer());
        Layout layout = catalog.getRecordLayout();
        FieldDefinitions definitions = layout.getFieldDefinitions();
        GUID mood = new GUID();
        // Adds a field directly through the layout's definitions, with no catalog settings
        // involved, and stores its name in the language of the default locale.
        definitions.addFieldDefinition(mood, 0, "Mood");
        FieldDefinition added = layout.getFieldDefinition(mood);
        assertEquals("Mood", added.getName(LanguageManagerLanguage.ID));
        assertEquals(layout.findFieldUID(added.getShortID()), mood);
        // After the rename, the field is found under its new name.
        added.setName(LanguageManagerLanguage.ID, "Feeling");
        assertEquals(mood, definitions.getFieldDefinition("Feeling").getFieldUID());
        // The four-argument form with null as its last argument is rejected.
        assertThrows(CumulusException.class, () -> definitions.addFieldDefinition(new GUID(), 0, "x", null));

        // Creating a string enum list also adds a field named Seasons, which is how its UID is
        // found further down.
        StringEnumList seasons = layout.createStringEnumList("Seasons");
        int summer = seasons.addString("Summer"), winter = seasons.addString("Winter");
        assertEquals(2, seasons.countStrings());
        // Removing Summer leaves only Winter, so a value can no longer be set to Summer's ID.
        seasons.removeStringByID(summer, 1);
        GUID seasonsUID = definitions.getFieldDefinition("Seasons").getFieldUID();
        StringEnumFieldValue season = new StringEnumFieldValue(layout.getFieldDefinition(seasonsUID));
        season.setFromDisplayString("Winter");
        assertEquals(winter, season.getID());
        assertThrows(InvalidArgumentException.class, () -> season.setID(summer));

        // Removing the list also removes its field, and once Mood's definition is removed, even a
        // record created afterwards does not know the field.
        layout.removeStringEnumList("Seasons");
        definitions.removeFieldDefinitionByID(mood);
        assertFalse(layout.hasFieldDefinition(mood));
        assertFalse(layout.hasFieldDefinition(seasonsUID));
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        assertThrows(FieldNotFoundException.class, () -> record.getStringValue(mood));
    }

    /** The language that the field definitions helpers use for names: the one of the default locale. */
    private static final class LanguageManagerLanguage {
        /**
         * Computed once, when this holder class is first used, from the default locale at that
         * moment.
         */
        static final int ID = com.norridex.cumulus.utils.LanguageManager.getCumulusLanguageId(Locale.getDefault());
    }
}
