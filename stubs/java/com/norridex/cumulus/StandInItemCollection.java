/*
 * Stand-in for the native client library: the natives of ItemCollection, working on the
 * collection's handle (stubs.CollectionState). Counts, positions and IDs are of what the
 * collection shows (its content that passes its filters); the total count is of its content.
 * Cataloging into the collection and updating its records is stubs.CatalogingRun's work.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.stubs.CatalogingRun;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemHandle;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.Query;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class StandInItemCollection {

    static CollectionState state(ItemCollection collection) {
        return Handles.of(collection);
    }

    /** The items of the collection's table that the query text finds. */
    static Predicate<ItemState> query(CollectionState collection, String query, int flags, String locale) {
        return Query.parse(query, collection.open.catalog, collection.table, flags, LanguageManager.createLocale(locale));
    }

    static ItemCollection getInstance1(long n) {
        return Handles.<CollectionState>get(n).wrapper();
    }

    static CumulusSession getCumulusSession1(ItemCollection self) {
        return state(self).open.session.cumulusSession();
    }

    static Layout getLayout1(ItemCollection self) {
        CollectionState collection = state(self);
        return StandInLayout.make(collection.open, collection.table);
    }

    static void close1(ItemCollection self) {
        state(self).close();
    }

    static ItemCollection clone1(ItemCollection self) {
        return state(self).copy().wrapper();
    }

    static void findAll1(ItemCollection self) {
        state(self).findAll();
    }

    static void find1(ItemCollection self, String query, int flags, int combine, String locale) {
        CollectionState collection = state(self);
        collection.find(query(collection, query, flags, locale), CombineMode.find(combine));
    }

    /** The records whose asset reference refers to the asset. */
    static void find2(ItemCollection self, Asset asset) {
        CollectionState collection = state(self);
        collection.find(record -> {
            if (!collection.table.equals(Schema.RECORDS) || !record.values.containsKey(GUID.UID_REC_ASSET_REFERENCE))
                return false;
            Item item = collection.item(record.id).wrapper();
            try {
                return item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(false).isSameAsset(asset);
            } catch (UnresolvableAssetReferenceException e) {
                return false; // refers to no asset there is
            }
        }, CombineMode.FIND_NEW);
    }

    static void addFilter1(ItemCollection self, String filterID, String query, String locale) {
        CollectionState collection = state(self);
        collection.addFilter(filterID, query(collection, query, 0, locale));
    }

    static void removeFilter1(ItemCollection self, String filterID) {
        state(self).removeFilter(filterID);
    }

    static int getItemCount1(ItemCollection self) {
        return state(self).view().size();
    }

    static int getItemTotalCount1(ItemCollection self) {
        return state(self).ids().size();
    }

    static boolean hasItem1(ItemCollection self, int itemID) {
        return state(self).view().contains(itemID);
    }

    /** The part of a list from the start index on, at most count long; empty past its end. */
    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
    }

    static int[] getItemIDs1(ItemCollection self, int startIndex, int numIDs) {
        return page(state(self).view(), startIndex, numIDs).stream().mapToInt(Integer::intValue).toArray();
    }

    static Item createItem1(ItemCollection self, String permissionTemplate) {
        return state(self).create(permissionTemplate).wrapper();
    }

    static Item getItemByID1(ItemCollection self, int itemID) {
        return state(self).item(itemID).wrapper();
    }

    static void addItemByID1(ItemCollection self, int itemID) {
        addItemsByID1(self, new int[] { itemID });
    }

    /** The number of items added; an ID of no item is an ItemNotFoundException. */
    static int addItemsByID1(ItemCollection self, int[] itemIDs) {
        CollectionState collection = state(self);
        int added = 0;
        for (int id : itemIDs) {
            collection.item(id);
            if (collection.add(id))
                added++;
        }
        return added;
    }

    static int removeItemsByID1(ItemCollection self, int[] itemIDs) {
        return state(self).remove(itemIDs);
    }

    static void moveItem1(ItemCollection self, int fromPosition, int toPosition) {
        state(self).move(fromPosition, toPosition);
    }

    static void moveItem2(ItemCollection self, int itemID, int toPosition) {
        state(self).move(getItemPosition1(self, itemID), toPosition);
    }

    static int getItemPosition1(ItemCollection self, int itemID) {
        int position = state(self).view().indexOf(itemID);
        if (position < 0)
            throw new ItemNotFoundException("item " + itemID + " is not in the collection", 0, 0, null, 0, null, null, null);
        return position;
    }

    static void setSorting1(ItemCollection self, GUID fieldUID) {
        CollectionState collection = state(self);
        collection.setSorting(List.of(fieldUID), List.of(collection.sorting().direction()));
    }

    static void setMultiSorting1(ItemCollection self, GUID[] sortFieldUIDs, int[] sortDirections) {
        state(self).setSorting(Arrays.asList(sortFieldUIDs), Arrays.stream(sortDirections).boxed().collect(Collectors.toList()));
    }

    static GUID[] getMultiSortFieldUIDs1(ItemCollection self) {
        return state(self).sorting().fields().toArray(new GUID[0]);
    }

    static int[] getMultiSortDirections1(ItemCollection self) {
        return state(self).sorting().directions().stream().mapToInt(Integer::intValue).toArray();
    }

    static void setSortDirection1(ItemCollection self, int direction) {
        state(self).setDirection(direction);
    }

    /** The first sort field; null when free sorted. */
    static GUID getSorting1(ItemCollection self) {
        List<GUID> fields = state(self).sorting().fields();
        return fields.isEmpty() ? null : fields.get(0);
    }

    static int getSortDirection1(ItemCollection self) {
        return state(self).sorting().direction();
    }

    static void setFreesorted1(ItemCollection self) {
        state(self).setSorting(List.of(), List.of());
    }

    static void updateWantedFields1(ItemCollection self, GUID[] wantedFields) {
        CollectionState collection = state(self);
        synchronized (collection) {
            collection.wantedFields.clear();
            collection.wantedFields.addAll(Arrays.asList(wantedFields));
        }
    }

    static void catalogAsset1(ItemCollection self, GUID processID, Asset asset, String assetHandlingSet, String permissionTemplate,
            int catalogingFlags, int[] assignCategoryIDs) {
        CatalogingRun.catalog(state(self), processID, Collections.singletonList(StandInAsset.state(asset)), assetHandlingSet,
                permissionTemplate, catalogingFlags, assignCategoryIDs);
    }

    static void catalogAssets1(ItemCollection self, GUID processID, AssetCollection assetCollection, String assetHandlingSet,
            String permissionTemplate, int catalogingFlags, int[] assignCategoryIDs) {
        CatalogingRun.catalog(state(self), processID, StandInAssetCollection.assets(assetCollection), assetHandlingSet,
                permissionTemplate, catalogingFlags, assignCategoryIDs);
    }

    /** A file has no sub-assets: the sub-asset options change nothing. */
    static int[] updateItems1(ItemCollection self, GUID processID, int[] itemIDs, String assetHandlingSet, String permissionTemplate,
            boolean always, boolean includingSubAssets, boolean removeDeletedSubAssetItems, GUID[] fieldsToUpdate) {
        CollectionState collection = state(self);
        List<ItemHandle> items = Arrays.stream(itemIDs).mapToObj(collection::item).collect(Collectors.toList());
        return CatalogingRun.update(collection, processID, CatalogingRun.UPDATE, items, assetHandlingSet, always, fieldsToUpdate);
    }

    private StandInItemCollection() {
    }
}
