/*
 * Tests record and category collections over catalogs that the catalog helper fills with named,
 * rated and dated records. They cover collections made empty, full or by query, finds in the query
 * grammar, editing and paging by ID, sorting, and live filters. They also cover collections across
 * catalogs, named collections saved on the server, bulk field reads, field statistics for faceted
 * finds, collection events, and opening or copying catalogs. names() reads record names in
 * collection order, so most assertions compare ordered name lists. Query texts are built from the
 * NAME, RATING and CREATED constants.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.db.RecordData;
import com.norridex.cumulus.db.statistics.CategoriesFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.exceptions.QueryParserException;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs C1-C11, B2 (empty copies) and B4 (opening a catalog): collections on the stand-in. */
class CollectionsTest extends CumulusStarted {

    /**
     * Each constant quotes a field as "uid:Display Name", the form used in query text. Some tests
     * also use the bare display name, as in "Record Name".
     */
    private static final String NAME = '"' + GUID.UID_REC_RECORD_NAME.toString() + ":Record Name\"",
            RATING = '"' + GUID.UID_REC_RATING.toString() + ":Rating\"", CREATED = "\"" + GUID.UID_REC_ASSET_CREATION_DATE + ":Asset Creation Date\"";
    private static final Date JANUARY = new Date(1704110400000L); // 2024-01-01 12:00 UTC

    /** A catalog whose records are named so, rated by position (1, 2, ...) and created a day apart from January 1st on. */
    private static Catalog catalog(Server server, String... names) {
        Catalog catalog = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, "collections.cat"));
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        for (int i = 0; i < names.length; i++) {
            RecordItem record = records.createRecordItem();
            record.setStringValue(GUID.UID_REC_RECORD_NAME, names[i]);
            RatingFieldValue rating = record.getRatingValue(GUID.UID_REC_RATING);
            // Record i gets 1 + i % 5: the first five get 1 to 5, and the sixth wraps back to 1.
            rating.setRating(1 + i % 5);
            record.setRatingValue(GUID.UID_REC_RATING, rating);
            // The long literal makes i * 86400000L a long product. As int arithmetic it would
            // overflow from i = 25 on.
            record.setDateValue(GUID.UID_REC_ASSET_CREATION_DATE, new Date(JANUARY.getTime() + i * 86400000L));
            record.save();
        }
        return catalog;
    }

    private static List<String> names(ItemCollection collection) {
        List<String> names = new ArrayList<>();
        // The collection's iterator sets the order, so the list reflects any sorting, moving or
        // filtering.
        for (Item item : collection)
            names.add(item.getStringValue(GUID.UID_REC_RECORD_NAME));
        return names;
    }

    @Test
    void collectionsAreMadeEmptyFoundOrByQuery() {
        Catalog catalog = catalog(login(newServer(), "admin"), "Sunset", "Sunrise", "Forest");
        // false gives an empty collection, and true gives all three records.
        assertEquals(0, catalog.newRecordItemCollection(false).getItemCount());
        assertEquals(3, catalog.newRecordItemCollection(true).getItemCount());
        // Both names starting with "Sun" match the lowercase "sun"; Forest does not.
        assertEquals(List.of("Sunset", "Sunrise"), names(catalog.newRecordItemCollection(NAME + " ^ \"sun\"", Locale.ENGLISH)));
        ItemCollection categories = catalog.newItemCollection("Categories", true);
        assertTrue(categories instanceof CategoryItemCollection);
        // Before any category is created, the category collection counts zero.
        assertEquals(0, categories.getItemCount());
        catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItem("Nature");
        assertEquals(1, catalog.getAllCategoriesItemCollection().getItemCount());
        assertEquals(1, catalog.newCategoryItemCollection("Nature").getItemCount());
        assertEquals(1, catalog.newItemCollection("Categories", '"' + GUID.UID_CAT_NAME.toString() + ":Category Name\" == \"nature\"",
                null, null).getItemCount());
    }

    @Test
    void queriesInTheFormsTheLibraryWritesAreFound() {
        // Ratings are Red apple 1, Green apple 2, Red car 3 and Blue sky 4; creation dates are
        // days 0 to 3 after the base.
        Catalog catalog = catalog(login(newServer(), "admin"), "Red apple", "Green apple", "Red car", "Blue sky");
        CategoryItem fruit = catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItems("Food:Fruit");
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        // ID 1 is the first record saved, Red apple.
        RecordItem apple = records.getRecordItemByID(1);
        CategoriesFieldValue categories = apple.getCategoriesValue();
        categories.addID(fruit.getID());
        apple.setCategoriesValue(categories);
        apple.save();

        // Both contains-tests must hold, which leaves Red apple.
        records.find("(" + NAME + " ? \"red\" && " + NAME + " ? \"apple\")", null, null, Locale.ENGLISH);
        assertEquals(List.of("Red apple"), names(records));
        // FIND_BROADEN adds ratings 2 and 4 to the previous result, and the list stays in record
        // order.
        records.find("(" + RATING + " == 2 || " + RATING + " == 4)", null, CombineMode.FIND_BROADEN, Locale.ENGLISH);
        assertEquals(List.of("Red apple", "Green apple", "Blue sky"), names(records));
        // The bounds cover days 1 and 2, Green apple and Red car. FIND_NARROW keeps only what the
        // last result held, which leaves Green apple.
        records.find("(" + CREATED + " >= 2024-01-02 && " + CREATED + " <= 2024-01-03)", null, CombineMode.FIND_NARROW, Locale.ENGLISH);
        assertEquals(List.of("Green apple"), names(records));
        // FIND_NEW ignores the earlier result. It finds names without "apple" whose creation date
        // is set.
        records.find("(" + NAME + " !? \"apple\") && (" + CREATED + " *)", null, CombineMode.FIND_NEW, Locale.ENGLISH);
        assertEquals(List.of("Red car", "Blue sky"), names(records));
        // A null mode also gives a fresh result. The lowercase "blue sky" matches Blue sky, and
        // rating 1 adds Red apple.
        records.find("\"Record Name\" == \"blue sky\" || \"Rating\" == 1", null, null, Locale.ENGLISH);
        assertEquals(List.of("Red apple", "Blue sky"), names(records));
        // The value names the catalog and Food's ID. SEARCH_CATEGORIES_BELOW also takes in Fruit,
        // Red apple's category.
        records.find("(\"" + GUID.UID_REC_CATEGORIES + ":Categories\" == \":U C" + catalog.getID() + " " + fruit.getParentCategoryItem().getID() + ":\")",
                EnumSet.of(FindFlag.SEARCH_CATEGORIES_BELOW), null, null);
        assertEquals(List.of("Red apple"), names(records));
        // The window is around the current day, so the fixed creation dates fall outside it and
        // nothing is found.
        records.find("(" + CREATED + " >= 'startofday() - days(1)' && " + CREATED + " < 'startofday() + days(1)')", null, null, null);
        assertEquals(0, records.getItemCount());
        records.findAll();
        assertEquals(4, records.getItemCount());
        records.removeAllItems();
        assertEquals(0, records.getItemCount());

        // the code's own lookups by query text
        CatalogCollection all = new CatalogCollection(catalog.newRecordItemCollection(true), catalog.newCategoryItemCollection());
        // The wrapper looks the record up by its name and removes it, leaving 3.
        all.removeRecord("Red car");
        assertEquals(3, all.getRecords().countRecords());
        fruit.createURLDirectoryCategoryItem("http://host/photos/", "Web");
        assertEquals("Web", all.getCategories().findURLDirectoryCategory("http://host/photos/").getName());
        // The prefix lookup finds the one URL category under that host.
        assertEquals(1, all.getCategories().findURLSubCategoryIDs("http://host").length);

        // text that cannot be parsed, and fields the catalog lacks
        for (String query : new String[] { NAME + " ==", "(" + NAME + " == \"x\"", NAME + " ~ \"x\"", "\"Record Name\" == \"x\" &&", "\"unclosed" })
            assertThrows(QueryParserException.class, () -> records.find(query, null, null, null), query);
        assertThrows(QueryParserException.class, () -> records.find("\"No Such Field\" == 1", null, null, null));
        // With FIND_MISSING_FIELDS_FIND_NOTHING, an unknown field gives an empty result instead of
        // an exception.
        records.find("\"No Such Field\" == 1", EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING), null, null);
        assertEquals(0, records.getItemCount());
    }

    @Test
    void contentIsEditedByIDAndPagedThrough() {
        Catalog catalog = catalog(login(newServer(), "admin"), "a", "b", "c", "d");
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        records.addItemByID(3);
        // The count returned includes only new IDs: 3 is already present, so 2 of the 3 are added.
        assertEquals(2, records.addItemsByID(List.of(1, 2, 3)));
        assertEquals(List.of(3, 1, 2), records.getItemIDs(0, 10));
        assertEquals(List.of(1), records.getItemIDs(1, 1));
        // [3, 1, 2] becomes [1, 2, 3] by moving position 0 to position 2. Moving ID 2 to the front
        // then gives [2, 1, 3], which is b, a, c.
        records.moveItem(0, 2);
        records.moveItemByID(2, 0);
        assertEquals(List.of("b", "a", "c"), names(records));
        assertEquals(2, records.getItemPosition(3));
        // ID 4 is not in the collection, so only one removal counts.
        assertEquals(1, records.removeItemsByID(List.of(1, 4)));
        assertFalse(records.hasItem(1));
        assertEquals("c", records.getItemByID(3).getStringValue(GUID.UID_REC_RECORD_NAME));
        // The clone is independent: adding 4 to it leaves the original at 2.
        RecordItemCollection copy = records.clone();
        copy.addItemByID(4);
        assertEquals(2, records.getItemCount());
        assertEquals(3, copy.getItemTotalCount());
        // Removing through the iterator after each next() empties the copy.
        for (java.util.Iterator<Item> it = copy.iterator(); it.hasNext(); it.remove())
            it.next();
        assertEquals(0, copy.getItemCount());
        // Deleting the record from the catalog also removes it from this separate collection.
        catalog.newRecordItemCollection(true).getItemByID(2).deleteItem();
        assertEquals(List.of(3), records.getItemIDs(0, 10));
        assertThrows(com.norridex.cumulus.exceptions.ItemNotFoundException.class, () -> records.addItemByID(99));
    }

    @Test
    void collectionsAreSortedByFieldsAndFree() {
        Catalog catalog = catalog(login(newServer(), "admin"), "b", "a", "d", "c", "e", "f");
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        records.setSorting(GUID.UID_REC_RECORD_NAME);
        assertEquals(List.of("a", "b", "c", "d", "e", "f"), names(records));
        records.setSortDirection(SortDirection.DESCENDING);
        assertEquals(List.of("f", "e", "d", "c", "b", "a"), names(records));

        // two fields with equal first keys: ratings 1 2 3 4 5 1 for b a d c e f
        List<SortFieldDescriptor> sorting = List.of(new SortFieldDescriptor(GUID.UID_REC_RATING, SortDirection.ASCENDING),
                new SortFieldDescriptor(GUID.UID_REC_RECORD_NAME, SortDirection.DESCENDING));
        // Ratings go up, and names go down within equal ratings. Rating 1 holds b and f, so f
        // comes before b, then a, d, c, e.
        records.setMultiSorting(sorting);
        assertEquals(List.of("f", "b", "a", "d", "c", "e"), names(records));
        // getSorting reports the first sort field.
        assertEquals(GUID.UID_REC_RATING, records.getSorting());
        assertEquals(SortDirection.DESCENDING, records.getMultiSorting().get(1).getSortDirection());
        RecordItem newest = records.createRecordItem();
        newest.setStringValue(GUID.UID_REC_RECORD_NAME, "z");
        newest.save();
        // The new record "z" has no rating set and is expected first in ascending rating order.
        assertEquals(0, records.getItemPosition(newest.getID()));

        // The order z f b a d c e is kept when switching to free sorting. A descending direction
        // then reverses it.
        records.setFreesorted();
        assertNull(records.getSorting());
        records.setSortDirection(SortDirection.DESCENDING);
        assertEquals(List.of("e", "c", "d", "a", "b", "f", "z"), names(records));
        // Record collections cannot sort by a category field.
        assertThrows(com.norridex.cumulus.exceptions.FieldNotFoundException.class, () -> records.setSorting(GUID.UID_CAT_NAME));
    }

    @Test
    void liveFiltersNarrowWhatACollectionShows() {
        Server server = login(newServer(), "admin");
        Catalog catalog = catalog(server, "Sunset", "Sunrise", "Forest");
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        records.addFilter("sun", NAME + " ^ \"sun\"", null);
        assertEquals(List.of("Sunset", "Sunrise"), names(records));
        // A filter limits what is shown, but the total still counts all three.
        assertEquals(3, records.getItemTotalCount());
        // Filters stack: no name starting with "sun" has rating 5 (the ratings are 1 to 3), so
        // none remain.
        records.addFilter("nothing", RATING + " == 5", null);
        assertEquals(0, records.getItemCount());
        records.removeFilter("nothing");
        records.removeFilter("sun");
        assertEquals(3, records.getItemCount());

        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addItemCollection(catalog.newRecordItemCollection(true));
        List<FieldData> sunset = List.of(new StringFieldData(GUID.UID_REC_RECORD_NAME, "Sunset", "Sunset"));
        // A facet built from the Sunset value leaves the one record.
        multi.addFilter("facet", sunset);
        assertEquals(1, multi.getItemCount());
        // Added again under the same name with the flag set, the facet is expected to leave the
        // other two records.
        multi.addFilter("facet", sunset, true);
        assertEquals(2, multi.getItemCount());
        multi.removeFilter("facet");
        // Ratings 2 and 3 are Sunrise and Forest.
        multi.addFilter("query", "(" + RATING + " == 2 || " + RATING + " == 3)", Locale.ENGLISH);
        assertEquals(2, multi.getItemCount());

        multi.removeFilter("query");
        MultiCatalogCollection legacy = new MultiCatalogCollection(server, multi);
        List<?> all = legacy.getRecordFieldValues(new GUID[] { GUID.UID_REC_RECORD_NAME });
        legacy.applyRecordFilter(legacy, all, NAME + " ^ \"sun\"");
        assertEquals(2, legacy.countRecords());
        // Forest has no "sun" in its name, so this filter replaces the previous one and does not
        // narrow it.
        legacy.applyRecordFilter(legacy, all, RATING + " == 3");
        assertEquals("Forest", legacy.getRecord(0).toString());
    }

    @Test
    void crossCatalogCollectionsHoldItemsOfSeveralCatalogs() {
        ServerState state = newServer();
        Server server = login(state, "admin");
        Catalog first = catalog(server, "one", "two"), second = catalog(server, "three");
        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addItemCollection(first.newRecordItemCollection(true));
        assertEquals(2, multi.addItem(second.getID(), 1));
        assertEquals(List.of(first.getID(), second.getID()), multi.getCatalogIDs());
        assertEquals(3, multi.getItemCount());
        assertEquals("three", multi.getRecordItemByID(second.getID(), 1).getStringValue(GUID.UID_REC_RECORD_NAME));
        assertEquals(2, multi.getRecordItemCollection(first.getID()).getItemCount());
        multi.setSorting(GUID.UID_REC_RECORD_NAME);
        // Sorted by name as one, three, two: position 1 is the second catalog's record 1.
        assertEquals(new ItemIdentifier(second.getID(), 1), multi.getItemIDs(1, 1).get(0));
        assertEquals(-1, multi.addItem(second.getID(), 1));
        assertEquals(1, multi.removeItem(second.getID(), 1));
        MultiRecordItemCollection copy = multi.clone(false), empty = multi.clone(true);
        multi.removeItemCollection(first.getID());
        assertEquals(0, multi.getItemCount());
        assertEquals(2, copy.getItemCount());
        assertEquals(List.of(first.getID(), second.getID()), empty.getCatalogIDs());
        assertEquals(0, empty.getItemCount());
        // The find searches every catalog the collection still has, here only the second one, and
        // so it finds "three".
        multi.find("\"Record Name\" ? \"t\"", null, null, null);
        assertEquals(1, multi.getItemCount());
        copy.addItem(second.getID(), 1);
        copy.find("\"Record Name\" ? \"t\"", null, null, null);
        // The copy has both catalogs: "two" and "three" contain "t", and "one" does not.
        assertEquals(2, copy.getItemCount());
        for (java.util.Iterator<Item> it = copy.iterator(); it.hasNext(); it.remove())
            it.next();
        assertEquals(0, copy.getItemCount());

        CumulusSession session = server.getCumulusSession();
        MultiCategoryItemCollection categories = session.newMultiCategoryItemCollection();
        first.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItems("X:Y");
        categories.addItemCollection(first.newCategoryItemCollection());
        List<String> walked = new ArrayList<>();
        for (Item category : categories)
            walked.add(category.getDisplayString());
        // Iteration goes from parent to child: X before Y.
        assertEquals(List.of("X", "Y"), walked);
        java.util.Iterator<Item> twice = categories.iterator();
        // Calling hasNext twice does not advance the iterator; next still returns X.
        assertTrue(twice.hasNext() && twice.hasNext());
        assertEquals("X", twice.next().getDisplayString());
        assertTrue(Cumulus.newSession().newMultiRecordItemCollection().getCatalogIDs().isEmpty());
    }

    @Test
    void namedCollectionsAreSavedOnTheServerAndOpenedAgain() {
        ServerState state = newServer();
        state.users.put("jo", new UserState("jo", "", false));
        Server server = login(state, "admin");
        Catalog catalog = catalog(server, "kept", "left");
        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addItem(catalog.getID(), 1);
        multi.save("Mine", false, CollectionType.NORMAL_COLLECTION);
        multi.save("Ours", CollectionType.COLLECTION_BASKET, null);
        // Saved with a date one millisecond after the epoch, "Old" does not appear in the names
        // listed afterwards.
        multi.save("Old", CollectionType.COLLECTION_BASKET, new Date(1));
        assertThrows(CumulusException.class, () -> multi.save("", false, CollectionType.NORMAL_COLLECTION));

        assertEquals(Set.of("Mine", "Ours"), server.getCollectionNames());
        assertEquals(Set.of("Ours"), login(state, "jo").getCollectionNames());
        MultiRecordItemCollection opened = server.openMultiRecordItemCollection("Mine");
        assertEquals(List.of(new ItemIdentifier(catalog.getID(), 1)), opened.getItemIDs(0, 10));
        assertEquals("kept", opened.getItemByID(catalog.getID(), 1).getStringValue(GUID.UID_REC_RECORD_NAME));
        assertThrows(CumulusException.class, () -> login(state, "jo").openMultiRecordItemCollection("Mine"));
    }

    @Test
    void bulkReadsReturnTheWantedFieldValues() {
        Server server = login(newServer(), "admin");
        Catalog catalog = catalog(server, "a", "b");
        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addItemCollection(catalog.newRecordItemCollection(true));
        // A null ID list means every item. Results come in record order, so index 1 is "b", with
        // rating 2.
        List<RecordData> data = multi.getItemFieldValues(null, Set.of(GUID.UID_REC_RECORD_NAME, GUID.UID_REC_RATING, GUID.UID_REC_ASSET_CREATION_DATE));
        assertEquals(2, data.size());
        assertEquals("b", data.get(1).getFieldValue(GUID.UID_REC_RECORD_NAME));
        assertEquals(2, data.get(1).getFieldValue(GUID.UID_REC_RATING));
        // Dividing by 1000 and multiplying back drops the milliseconds, so the date is expected at
        // whole-second precision.
        assertEquals(new Date(JANUARY.getTime() / 1000 * 1000), data.get(0).getFieldValue(GUID.UID_REC_ASSET_CREATION_DATE));
        assertEquals(catalog.getID(), data.get(0).getCatalogID());

        // Once only the rating is wanted, the name comes back null though it was asked for.
        multi.updateWantedFields(GUID.UID_REC_RATING);
        RecordData wanted = multi.getItemFieldValues(List.of(new ItemIdentifier(catalog.getID(), 1)), Set.of(GUID.UID_REC_RECORD_NAME, GUID.UID_REC_RATING)).get(0);
        assertNull(wanted.getFieldValue(GUID.UID_REC_RECORD_NAME));
        assertEquals(1, wanted.getFieldValue(GUID.UID_REC_RATING));
        // Setting wanted fields on the inner catalog collection limits it to the name, so the
        // rating reads null.
        multi.getRecordItemCollection(catalog.getID()).updateWantedFields(GUID.UID_REC_RECORD_NAME);
        assertNull(multi.getItemFieldValues(null, Set.of(GUID.UID_REC_RATING)).get(0).getFieldValue(GUID.UID_REC_RATING));
    }

    @Test
    void fieldStatisticsDriveFacetedFinds() {
        Server server = login(newServer(), "admin");
        Catalog catalog = catalog(server, "x", "y", "x", "z");
        CategoryItem root = catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory();
        CategoryItem animals = root.createCategoryItem("Animals"), cats = animals.createCategoryItem("Cats");
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        for (int id : new int[] { 1, 2 }) {
            RecordItem record = records.getRecordItemByID(id);
            CategoriesFieldValue categories = record.getCategoriesValue();
            // Record 1 gets Cats and record 2 gets Animals.
            categories.addID(id == 1 ? cats.getID() : animals.getID());
            record.setCategoriesValue(categories);
            record.save();
        }
        assertEquals(Map.of(animals.getID(), 1, cats.getID(), 1), catalog.newCategoryItemCollection().getNumberOfAssignedRecords(Set.of(animals.getID(), cats.getID()), null));
        assertEquals(2, animals.getNumberOfAssignedRecords(EnumSet.of(FindFlag.SEARCH_CATEGORIES_BELOW)));
        assertEquals(2, records.find(Set.of(animals.getID()), EnumSet.of(FindFlag.SEARCH_CATEGORIES_BELOW), null));

        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addItemCollection(catalog.newRecordItemCollection(true));
        Map<GUID, FieldDefinitionData> fields = new java.util.HashMap<>();
        for (FieldDefinitionData field : multi.getItemFieldsWithStatistics(Set.of(GUID.UID_REC_RECORD_NAME, GUID.UID_REC_CATEGORIES), Locale.ENGLISH))
            fields.put(field.getFieldUID(), field);
        assertEquals("Record Name", fields.get(GUID.UID_REC_RECORD_NAME).getDisplayString());
        // All four records have a name, so the field's item count is 4.
        assertEquals(4, fields.get(GUID.UID_REC_RECORD_NAME).getItemCount());
        assertTrue(multi.getItemFieldsWithStatistics(Locale.ENGLISH).size() > 3);
        List<FieldData> names = multi.getItemFieldStatistics(fields.get(GUID.UID_REC_RECORD_NAME));
        // The distinct values come sorted, x, y and z; x occurs twice.
        assertEquals(List.of("x", "y", "z"), names.stream().map(FieldData::getDisplayString).collect(java.util.stream.Collectors.toList()));
        assertEquals(2, names.get(0).getItemCount());
        List<FieldData> masters = multi.getItemFieldStatistics(fields.get(GUID.UID_REC_CATEGORIES));
        assertEquals(2, masters.get(0).getItemCount());
        // The top Categories value is Animals, used by both records. It can be expanded, and its
        // first child is Cats.
        assertTrue(masters.get(0).getIsExpandable());
        FieldData catsData = multi.getItemFieldStatistics(masters.get(0)).get(0);
        assertEquals(new ItemIdentifier(catalog.getID(), cats.getID()), ((CategoriesFieldData) catsData).getItemIdentifier());

        // Values x or z match records 1, 3 and 4.
        multi.find(List.of(names.get(0), names.get(2)), null);
        assertEquals(3, multi.getItemCount());
        // Narrowing by Animals keeps only record 1; record 2, also in Animals, was not in the
        // previous result.
        multi.find(List.of(masters.get(0)), CombineMode.FIND_NARROW);
        assertEquals(List.of(new ItemIdentifier(catalog.getID(), 1)), multi.getItemIDs(0, 10));
        multi.findAll();
        // The five days start the day before the base: that day has no records, then one record
        // for each of the next four days.
        assertArrayEquals(new int[] { 0, 1, 1, 1, 1 }, multi.getDailyStatistics(GUID.UID_REC_ASSET_CREATION_DATE, new Date(JANUARY.getTime() - 86400000L), 5));
    }

    @Test
    void listenersHearOfItemsAddedUpdatedDeletedAndResorted() throws InterruptedException {
        Server server = login(newServer(), "admin");
        Catalog catalog = catalog(server, "a", "b");
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        // Both listeners write to one queue, so the events from both collections are checked in
        // the order they arrive. poll returns null after 5 seconds, which fails the cast or the
        // check.
        BlockingQueue<CollectionEventObject<?>> heard = new LinkedBlockingQueue<>();
        records.addCollectionListener(new Recorder<>(heard));
        MultiRecordItemCollection multi = server.newMultiRecordItemCollection();
        multi.addCollectionListener(new Recorder<>(heard));

        RecordItem added = records.createRecordItem();
        assertEquals(added.getID(), ((CollectionItemAddedEventObject<?>) heard.poll(5, TimeUnit.SECONDS)).getItemID());
        RecordItem b = records.getRecordItemByID(2);
        b.setStringValue(GUID.UID_REC_NOTES, "seen");
        b.save();
        CollectionItemUpdatedEventObject<?> updated = (CollectionItemUpdatedEventObject<?>) heard.poll(5, TimeUnit.SECONDS);
        assertEquals(Set.of(GUID.UID_REC_NOTES), updated.getChangedFieldUIDs());
        records.setSorting(GUID.UID_REC_RECORD_NAME);
        assertTrue(((CollectionSortingChangedEventObject<?>) heard.poll(5, TimeUnit.SECONDS)).getCatalogID() == catalog.getID());
        multi.addItemCollection(catalog.newRecordItemCollection(false));
        // Adding a catalog's collection to the multi-catalog collection is reported as a catalog
        // event.
        assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof CollectionCatalogEventObject);
        multi.addItem(catalog.getID(), 1);
        assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof CollectionItemAddedEventObject);
        records.getItemByID(1).deleteItem();
        // Record 1 is in both collections, so its deletion is heard twice.
        assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof CollectionItemDeletedEventObject);
        assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof CollectionItemDeletedEventObject);
        records.findAll();
        assertEquals(2, ((CollectionContentChangedEventObject<?>) heard.poll(5, TimeUnit.SECONDS)).getCount());
    }

    /** A listener that puts every event in a queue. */
    private static final class Recorder<S> implements CollectionListener<S> {
        private final BlockingQueue<CollectionEventObject<?>> heard;

        Recorder(BlockingQueue<CollectionEventObject<?>> heard) {
            this.heard = heard;
        }

        public void collectionItemAdded(CollectionItemAddedEventObject<S> event) { heard.add(event); }
        public void collectionItemUpdated(CollectionItemUpdatedEventObject<S> event) { heard.add(event); }
        public void collectionItemDeleted(CollectionItemDeletedEventObject<S> event) { heard.add(event); }
        public void collectionContentChanged(CollectionContentChangedEventObject<S> event) { heard.add(event); }
        public void collectionSortingChanged(CollectionSortingChangedEventObject<S> event) { heard.add(event); }
        public void collectionCatalogAdded(CollectionCatalogEventObject<S> event) { heard.add(event); }
        public void collectionCatalogRemoved(CollectionCatalogEventObject<S> event) { heard.add(event); }
    }

    @Test
    void catalogsAreOpenedAndCopiedEmpty(@TempDir File dir) {
        Server server = login(newServer(), "admin");
        Catalog catalog = catalog(server, "a", "b");
        catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItems("P:Q");
        GUID extra = new GUID();
        // An added field definition lets the test check that the empty copy keeps the layout.
        catalog.getRecordLayout().getFieldDefinitions().addFieldDefinition(extra, 0, "Extra");

        // Opening through the server's catalog list returns the CatalogCollection wrapper over the
        // same records.
        CatalogCollection opened = server.getServerCatalogs().getServerCatalogByID(catalog.getID()).open();
        assertEquals(2, opened.getRecords().countRecords());
        assertEquals("a", opened.getRecords().getRecord(0).getRecordItem().getDisplayString());

        // The empty copy has no records or categories, keeps the extra field, and leaves the
        // source's two records in place.
        CatalogCollection copy = catalog.newEmptyCopy(new File(dir, "copy.cat").getPath());
        assertEquals(0, copy.getRecords().countRecords());
        assertEquals(0, copy.getCategories().countCategories());
        Catalog copied = copy.getRecordItemCollection().getCatalog();
        assertTrue(copied.getRecordLayout().hasFieldDefinition(extra));
        assertEquals(0, copied.newRecordItemCollection(true).getItemCount());
        assertEquals(2, catalog.newRecordItemCollection(true).getItemCount());
    }
}
