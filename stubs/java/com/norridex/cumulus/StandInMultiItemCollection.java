/*
 * Stand-in for the native client library: the natives of MultiItemCollection, working on the
 * collection's handle (stubs.MultiCollectionState). Item IDs go in and out as pairs of catalog
 * ID and item ID; counts, positions and IDs are of what the collection shows.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.MultiCollectionState;
import com.norridex.cumulus.stubs.Query;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.Statistics;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class StandInMultiItemCollection {

    static MultiCollectionState state(MultiItemCollection collection) {
        return Handles.of(collection);
    }

    private static List<MultiCollectionState.Key> keys(int[] catalogIDitemIDs) {
        List<MultiCollectionState.Key> keys = new ArrayList<>();
        for (int i = 0; i + 1 < catalogIDitemIDs.length; i += 2)
            keys.add(new MultiCollectionState.Key(catalogIDitemIDs[i], catalogIDitemIDs[i + 1]));
        return keys;
    }

    static MultiItemCollection getInstance1(long source) {
        return Handles.<MultiCollectionState>get(source).wrapper();
    }

    static CumulusSession getCumulusSession1(MultiItemCollection self) {
        return state(self).session.cumulusSession();
    }

    /** The server of a remote session's collection; null for a local one. */
    static Server getServer1(MultiItemCollection self) {
        MultiCollectionState collection = state(self);
        return collection.session.connection == null ? null : Handles.make(Server.class, collection.session.connection);
    }

    static void close1(MultiItemCollection self) {
        state(self).close();
    }

    static MultiItemCollection clone1(MultiItemCollection self, boolean createEmptyClone) {
        return state(self).copy(createEmptyClone).wrapper();
    }

    static int[] getCatalogIDs1(MultiItemCollection self) {
        return state(self).catalogIDs().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    static int[] getCatalogIDsInOrder1(MultiItemCollection self) {
        return state(self).catalogIDs().stream().mapToInt(Integer::intValue).toArray();
    }

    static ItemCollection getItemCollection1(MultiItemCollection self, int catalogID) {
        return state(self).part(catalogID).wrapper();
    }

    static void addItemCollection1(MultiItemCollection self, ItemCollection itemCollection) {
        state(self).addPart(StandInItemCollection.state(itemCollection));
    }

    static void removeItemCollection1(MultiItemCollection self, int catalogID) {
        state(self).removePart(catalogID);
    }

    static int getItemCount1(MultiItemCollection self) {
        return state(self).view().size();
    }

    static int getItemTotalCount1(MultiItemCollection self) {
        return state(self).keys().size();
    }

    static boolean hasItem1(MultiItemCollection self, int catalogID, int itemID) {
        return state(self).view().contains(new MultiCollectionState.Key(catalogID, itemID));
    }

    static int[] getItemIDs1(MultiItemCollection self, int startIndex, int numIDs) {
        return StandInItemCollection.page(state(self).view(), startIndex, numIDs).stream()
                .flatMapToInt(key -> java.util.stream.IntStream.of(key.catalogID, key.itemID)).toArray();
    }

    /** -1 for an item not in the collection. */
    static int getItemPosition1(MultiItemCollection self, int catalogID, int itemID) {
        return state(self).view().indexOf(new MultiCollectionState.Key(catalogID, itemID));
    }

    static Item getItemByID1(MultiItemCollection self, int catalogID, int itemID) {
        return state(self).part(catalogID).item(itemID).wrapper();
    }

    static void moveItem1(MultiItemCollection self, int fromPosition, int toPosition) {
        state(self).move(fromPosition, toPosition);
    }

    static int addItem1(MultiItemCollection self, int catalogID, int itemID) {
        return state(self).add(new MultiCollectionState.Key(catalogID, itemID));
    }

    static void addItems1(MultiItemCollection self, int[] catalogIDitemIDs) {
        keys(catalogIDitemIDs).forEach(state(self)::add);
    }

    static int removeItem1(MultiItemCollection self, int catalogID, int itemID) {
        return state(self).remove(new MultiCollectionState.Key(catalogID, itemID));
    }

    static void removeItems1(MultiItemCollection self, int[] catalogIDitemIDs) {
        keys(catalogIDitemIDs).forEach(state(self)::remove);
    }

    /**
     * Makes the content the items of this table that go with the source items: the same items,
     * the categories of source records, or the records of source categories; narrowed by the
     * filter of the collection so named, or else by the filter name read as a query.
     */
    static void find2(MultiItemCollection self, String sourceTableName, int[] catalogIDitemIDs, String filterName) {
        MultiCollectionState collection = state(self);
        Set<MultiCollectionState.Key> found = new HashSet<>();
        for (MultiCollectionState.Key source : keys(catalogIDitemIDs)) {
            CollectionState part = collection.partOrOpen(source.catalogID);
            if (sourceTableName.equals(collection.table)) {
                found.add(source);
            } else if (sourceTableName.equals(Schema.RECORDS) && collection.table.equals(Schema.CATEGORIES)) {
                Object categories = part.open.catalog.table(Schema.RECORDS).item(source.itemID).values.get(GUID.UID_REC_CATEGORIES);
                if (categories instanceof int[])
                    Arrays.stream((int[]) categories).forEach(id -> found.add(new MultiCollectionState.Key(source.catalogID, id)));
            } else if (sourceTableName.equals(Schema.CATEGORIES) && collection.table.equals(Schema.RECORDS)) {
                Predicate<ItemState> assigned = Query.assignedTo(part.open.catalog, new int[] { source.itemID }, 0);
                part.tableState().itemList().stream().filter(assigned).forEach(record -> found.add(new MultiCollectionState.Key(source.catalogID, record.id)));
            } else {
                throw new IllegalArgumentException("no items of " + collection.table + " go with items of " + sourceTableName);
            }
        }
        if (filterName != null) {
            found.removeIf(key -> {
                Predicate<ItemState> filter = collection.part(key.catalogID).filter(filterName);
                if (filter == null)
                    filter = StandInItemCollection.query(collection.part(key.catalogID), filterName, 0, Locale.getDefault().toString());
                return !filter.test(collection.part(key.catalogID).tableState().item(key.itemID));
            });
        }
        collection.replace(found.stream().sorted((a, b) -> a.catalogID != b.catalogID ? a.catalogID - b.catalogID : a.itemID - b.itemID)
                .collect(Collectors.toList()));
    }

    static void setSorting1(MultiItemCollection self, GUID fieldUID) {
        MultiCollectionState collection = state(self);
        collection.setSorting(List.of(fieldUID), List.of(collection.sorting().direction()));
    }

    static void setMultiSorting1(MultiItemCollection self, GUID[] sortFieldUIDs, int[] sortDirections) {
        state(self).setSorting(Arrays.asList(sortFieldUIDs), Arrays.stream(sortDirections).boxed().collect(Collectors.toList()));
    }

    static GUID[] getMultiSortFieldUIDs1(MultiItemCollection self) {
        return state(self).sorting().fields().toArray(new GUID[0]);
    }

    static int[] getMultiSortDirections1(MultiItemCollection self) {
        return state(self).sorting().directions().stream().mapToInt(Integer::intValue).toArray();
    }

    static void setSortDirection1(MultiItemCollection self, int sortDirection) {
        state(self).setDirection(sortDirection);
    }

    static GUID getSorting1(MultiItemCollection self) {
        List<GUID> fields = state(self).sorting().fields();
        return fields.isEmpty() ? null : fields.get(0);
    }

    static int getSortDirection1(MultiItemCollection self) {
        return state(self).sorting().direction();
    }

    static void setFreesorted1(MultiItemCollection self) {
        state(self).setSorting(List.of(), List.of());
    }

    static void findAll1(MultiItemCollection self) {
        state(self).find(part -> item -> true, CombineMode.FIND_NEW);
    }

    static void find1(MultiItemCollection self, String query, int flags, int combine, String locale) {
        state(self).find(part -> StandInItemCollection.query(part, query, flags, locale), CombineMode.find(combine));
    }

    /** The values of fields of the items (all shown ones for null IDs). */
    static JPack getItemFieldValues1(MultiItemCollection self, int[] catalogIDitemIDs, GUID[] fieldGUIDArray) {
        MultiCollectionState collection = state(self);
        List<MultiCollectionState.Key> items = catalogIDitemIDs == null ? collection.view() : keys(catalogIDitemIDs);
        return Statistics.recordData(collection.entries(items), fieldGUIDArray, collection.wantedFields);
    }

    static int[] getDailyStatistics1(MultiItemCollection self, GUID fieldUID, Date startDate, int numberOfDays) {
        MultiCollectionState collection = state(self);
        for (int catalogID : collection.catalogIDs())
            Schema.require(collection.part(catalogID).open.catalog, collection.table, fieldUID).expect(Field.DATE);
        return Statistics.daily(collection.entries(collection.view()), fieldUID, startDate, numberOfDays);
    }

    static JPack getItemFieldsWithStatistics1(MultiItemCollection self, GUID[] requestedFieldsArray, String localeName) {
        MultiCollectionState collection = state(self);
        return Statistics.fieldsWithStatistics(collection.entries(collection.view()), requestedFieldsArray, localeName);
    }

    static JPack getItemFieldStatistics1(MultiItemCollection self, JPack fieldRangePack) {
        MultiCollectionState collection = state(self);
        return Statistics.fieldStatistics(collection.entries(collection.view()), fieldRangePack);
    }

    /** Finds the items of the parts' tables that the field data find. */
    static void find3(MultiItemCollection self, JPack listPack, int combineMode) {
        Predicate<Statistics.Entry> found = Statistics.matches(listPack);
        state(self).find(part -> item -> found.test(new Statistics.Entry(part, item)), CombineMode.find(combineMode));
    }

    static void addFilter1(MultiItemCollection self, String filterID, String query, String localeName) {
        state(self).addFilter(filterID, part -> StandInItemCollection.query(part, query, 0, localeName));
    }

    /** A filter of field data: the items they find, or in exclude mode the others. */
    static void addFilter2(MultiItemCollection self, String filterID, JPack listPack, boolean excludeMode) {
        Predicate<Statistics.Entry> found = Statistics.matches(listPack);
        state(self).addFilter(filterID, part -> item -> found.test(new Statistics.Entry(part, item)) != excludeMode);
    }

    static void removeFilter1(MultiItemCollection self, String filterID) {
        state(self).removeFilter(filterID);
    }

    static void updateWantedFields1(MultiItemCollection self, GUID[] wantedFields) {
        MultiCollectionState collection = state(self);
        synchronized (collection) {
            collection.wantedFields.clear();
            collection.wantedFields.addAll(Arrays.asList(wantedFields));
        }
    }

    /** Runs the named asset action on the asset of each record the collection shows; the assets it makes. */
    static AssetCollection doAssetAction1(MultiItemCollection self, String actionName, Asset destination) {
        MultiCollectionState collection = state(self);
        List<AssetState> made = new ArrayList<>();
        for (MultiCollectionState.Key key : collection.view())
            made.add(StandInAsset.state(StandInItem.doAssetAction(collection.partOrOpen(key.catalogID).item(key.itemID), actionName, destination)));
        return StandInAssetCollection.collection(collection.session, made);
    }

    private StandInMultiItemCollection() {
    }
}
