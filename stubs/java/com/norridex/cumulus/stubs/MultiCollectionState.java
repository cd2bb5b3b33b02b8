/*
 * Stand-in for the native client library: what a MultiItemCollection's handle stands for: items
 * of one table of several catalogs. Each catalog's items are a part (a collection of that
 * catalog, stubs.CollectionState, which finds and filters them); the multi-item collection keeps
 * them in its own order, sorted by fields or free. A catalog that is not a part yet is opened
 * through the session's server when an item of it is added. The stand-in tells the collection's
 * listeners (through the private fire* methods of MultiItemCollection) of items added, deleted
 * and updated, of new content and sorting, and of catalogs added and removed.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public final class MultiCollectionState implements Listening {

    /** No one catalog: what events of the whole collection tell as their catalog ID. */
    private static final int ALL_CATALOGS = 0;

    /** An item of a catalog. */
    public static final class Key {
        public final int catalogID;
        public final int itemID;

        public Key(int catalogID, int itemID) {
            this.catalogID = catalogID;
            this.itemID = itemID;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key && ((Key) other).catalogID == catalogID && ((Key) other).itemID == itemID;
        }

        @Override
        public int hashCode() {
            return Objects.hash(catalogID, itemID);
        }
    }

    public final SessionState session;
    public final String table;
    private final Map<Integer, CollectionState> parts = new LinkedHashMap<>();
    private final List<Key> keys = new ArrayList<>();
    private final Sorting sorting = new Sorting();
    /** Filters by ID: each makes the filter of a catalog's part. */
    private final Map<String, Function<CollectionState, Predicate<ItemState>>> filters = new LinkedHashMap<>();
    /** The fields that bulk reads return; empty for all. */
    public final Set<GUID> wantedFields = new LinkedHashSet<>();

    public MultiCollectionState(SessionState session, String table) {
        this.session = session;
        this.table = table;
        CollectionState.OPEN.add(this);
    }

    public MultiItemCollection wrapper() {
        if (table.equals(Schema.RECORDS))
            return Handles.make(MultiRecordItemCollection.class, this);
        if (table.equals(Schema.CATEGORIES))
            return Handles.make(MultiCategoryItemCollection.class, this);
        return Handles.make(MultiItemCollection.class, this, table);
    }

    /** A copy with the same catalogs, sorting, filters and wanted fields, and (unless empty) items. */
    public MultiCollectionState copy(boolean empty) {
        MultiCollectionState copy = new MultiCollectionState(session, table);
        synchronized (this) {
            copy.sorting.copyFrom(sorting);
            copy.filters.putAll(filters);
            copy.wantedFields.addAll(wantedFields);
            for (CollectionState part : parts.values()) {
                CollectionState partCopy = CollectionState.of(part.open, table, part.catalog, false);
                if (!empty)
                    part.ids().forEach(partCopy::add);
                copy.addPart(partCopy);
            }
        }
        return copy;
    }

    public void close() {
        CollectionState.OPEN.remove(this);
    }

    public synchronized List<Integer> catalogIDs() {
        return new ArrayList<>(parts.keySet());
    }

    public synchronized CollectionState part(int catalogID) {
        CollectionState part = parts.get(catalogID);
        if (part == null)
            throw new InvalidArgumentException("catalog " + catalogID + " is not in the collection");
        return part;
    }

    /** The part of a catalog; a catalog of the session's server not in the collection yet is opened and added. */
    public CollectionState partOrOpen(int catalogID) {
        synchronized (this) {
            if (parts.containsKey(catalogID))
                return parts.get(catalogID);
        }
        if (session.connection == null)
            throw new InvalidArgumentException("catalog " + catalogID + " is not in the collection");
        OpenCatalog open = new OpenCatalog(session.connection.server.catalog(catalogID), session);
        CollectionState part = CollectionState.of(open, table, Handles.make(Catalog.class, open, catalogID), false);
        addPart(part);
        return part;
    }

    public void addPart(CollectionState part) {
        if (!part.table.equals(table))
            throw new InvalidArgumentException("a collection of " + part.table + " in a collection of " + table);
        synchronized (this) {
            parts.put(part.open.catalog.id, part);
            filters.forEach((filterID, filter) -> part.addFilter(filterID, filter.apply(part)));
            keys();
        }
        fire("fireCollectionCatalogAdded", part.open.catalog.id);
    }

    public void removePart(int catalogID) {
        synchronized (this) {
            part(catalogID);
            parts.remove(catalogID);
            keys();
        }
        fire("fireCollectionCatalogRemoved", catalogID);
    }

    /** The content: the items of the parts, in the collection's order (new ones at the end, or sorted in). */
    public synchronized List<Key> keys() {
        Set<Key> current = new LinkedHashSet<>();
        parts.forEach((catalogID, part) -> part.ids().forEach(id -> current.add(new Key(catalogID, id))));
        keys.retainAll(current);
        boolean grown = false;
        for (Key key : current)
            if (!keys.contains(key))
                grown = keys.add(key);
        if (grown)
            sort();
        return new ArrayList<>(keys);
    }

    /** What the collection shows: its content that passes the filters of each part. */
    public synchronized List<Key> view() {
        List<Key> view = keys();
        Map<Integer, List<Integer>> shown = new LinkedHashMap<>();
        parts.forEach((catalogID, part) -> shown.put(catalogID, part.view()));
        view.removeIf(key -> !shown.get(key.catalogID).contains(key.itemID));
        return view;
    }

    /** The items shown, each with its part and saved state. */
    public List<Statistics.Entry> entries(List<Key> items) {
        List<Statistics.Entry> entries = new ArrayList<>();
        for (Key key : items) {
            CollectionState part = part(key.catalogID);
            entries.add(new Statistics.Entry(part, part.tableState().item(key.itemID)));
        }
        return entries;
    }

    /** Adds an item (of a catalog of the session's server); its position, or -1 if it was in the collection. */
    public int add(Key key) {
        CollectionState part = partOrOpen(key.catalogID);
        part.item(key.itemID);
        synchronized (this) {
            if (keys().contains(key))
                return -1;
            keys.add(key);
            part.add(key.itemID);
            sort();
        }
        int position = view().indexOf(key);
        fire("fireCollectionItemAdded", key.catalogID, key.itemID, position);
        return position;
    }

    /** Removes an item; the position it had, or -1 if it was not in the collection. */
    public int remove(Key key) {
        int position = view().indexOf(key);
        synchronized (this) {
            if (!keys.remove(key))
                return -1;
            part(key.catalogID).remove(new int[] { key.itemID });
        }
        fire("fireCollectionItemDeleted", key.catalogID, key.itemID, position);
        return position;
    }

    /** Moves the item at one shown position to another; the collection becomes free sorted. */
    public void move(int from, int to) {
        List<Key> view = view();
        Key key;
        synchronized (this) {
            key = sorting.move(view, from, to, keys);
        }
        fire("fireCollectionItemUpdated", key.catalogID, key.itemID, from, view().indexOf(key), true, new GUID[0]);
    }

    /** Finds in every part with its catalog's predicate, combined with the content as the mode says. */
    public void find(Function<CollectionState, Predicate<ItemState>> found, CombineMode combine) {
        List<CollectionState> all;
        synchronized (this) {
            all = new ArrayList<>(parts.values());
        }
        for (CollectionState part : all)
            part.find(found.apply(part), combine);
        keys();
        fire("fireCollectionContentChanged", ALL_CATALOGS, view().size());
    }

    /** Makes the content these items (each in a part of its catalog). */
    public void replace(List<Key> items) {
        synchronized (this) {
            keys.clear();
            parts.values().forEach(part -> part.remove(part.ids().stream().mapToInt(Integer::intValue).toArray()));
            for (Key key : items) {
                partOrOpen(key.catalogID).add(key.itemID);
                keys.add(key);
            }
            sort();
        }
        fire("fireCollectionContentChanged", ALL_CATALOGS, view().size());
    }

    public void addFilter(String filterID, Function<CollectionState, Predicate<ItemState>> filter) {
        List<CollectionState> all;
        synchronized (this) {
            filters.put(filterID, filter);
            all = new ArrayList<>(parts.values());
        }
        all.forEach(part -> part.addFilter(filterID, filter.apply(part)));
        fire("fireCollectionContentChanged", ALL_CATALOGS, view().size());
    }

    public void removeFilter(String filterID) {
        List<CollectionState> all;
        synchronized (this) {
            filters.remove(filterID);
            all = new ArrayList<>(parts.values());
        }
        all.forEach(part -> part.removeFilter(filterID));
        fire("fireCollectionContentChanged", ALL_CATALOGS, view().size());
    }

    /** Sorts by fields in directions (SortDirection IDs); none: free sorted. */
    public void setSorting(List<GUID> fields, List<Integer> directions) {
        synchronized (this) {
            sorting.set(fields, directions);
            sort();
        }
        sortingChanged();
    }

    public void setDirection(int direction) {
        synchronized (this) {
            keys();
            sorting.setDirection(direction, keys);
            sort();
        }
        sortingChanged();
    }

    /** How the collection is sorted now. */
    public synchronized Sorting sorting() {
        return sorting.copy();
    }

    private synchronized void sort() {
        sorting.sort(keys, (key, uid) -> {
            CollectionState part = parts.get(key.catalogID);
            return Values.of(part.open.catalog, part.tableState().item(key.itemID), uid);
        });
    }

    @Override
    public void saved(CatalogState catalog, String savedTable, int id, GUID[] changedFields) {
        Key key = new Key(catalog.id, id);
        synchronized (this) {
            if (!savedTable.equals(table) || !keys.contains(key) || parts.get(catalog.id).open.catalog != catalog)
                return;
        }
        int oldIndex = view().indexOf(key);
        sort();
        fire("fireCollectionItemUpdated", catalog.id, id, oldIndex, view().indexOf(key), false, changedFields);
    }

    @Override
    public void deleted(CatalogState catalog, String deletedTable, int id) {
        Key key = new Key(catalog.id, id);
        synchronized (this) {
            if (!deletedTable.equals(table) || !keys.contains(key) || parts.get(catalog.id).open.catalog != catalog)
                return;
        }
        remove(key);
    }

    private void sortingChanged() {
        Object[] arguments;
        synchronized (this) {
            arguments = sorting.eventArguments();
        }
        Object[] all = new Object[arguments.length + 1];
        all[0] = ALL_CATALOGS;
        System.arraycopy(arguments, 0, all, 1, arguments.length);
        fire("fireCollectionSortingChanged", all);
    }

    /** Calls a private static fire method of MultiItemCollection with the collection's handle first. */
    private void fire(String method, Object... arguments) {
        Object[] all = new Object[arguments.length + 1];
        all[0] = Handles.put(this);
        System.arraycopy(arguments, 0, all, 1, arguments.length);
        UpCalls.call(MultiItemCollection.class, method, all);
    }
}
