/*
 * Stand-in for the native client library: what an ItemCollection's handle stands for: the IDs of
 * items of one table of an open catalog, in the collection's order (sorted by fields, or free),
 * with live filters that narrow what it shows and the fields its bulk reads return. Deleted items
 * drop out of it. A collection of all categories always holds every category; the catalog root
 * category is in no collection's content. The rows of a table field are a collection whose
 * content is the owner item's value. The stand-in tells the collection's listeners (through the
 * private fire* methods of ItemCollection) of items added, deleted, updated and of new content
 * and sorting.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.constants.CombineMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class CollectionState implements Listening {

    /** The open collections, told of saved and deleted items. */
    static final List<Listening> OPEN = new CopyOnWriteArrayList<>();

    public final OpenCatalog open;
    public final String table;
    /** The library's catalog object the collection was made from. */
    public final Catalog catalog;
    private final Class<? extends ItemCollection> type;
    private final List<Integer> ids = new ArrayList<>();
    /** The item and table field whose rows this collection holds; null for other collections. */
    private final ItemHandle owner;
    private final GUID ownerField;
    private final Sorting sorting = new Sorting();
    private final Map<String, Predicate<ItemState>> filters = new LinkedHashMap<>();
    /** The fields that bulk reads return; empty for all. */
    public final Set<GUID> wantedFields = new LinkedHashSet<>();

    private CollectionState(OpenCatalog open, String table, Catalog catalog, Class<? extends ItemCollection> type,
                            ItemHandle owner, GUID ownerField) {
        this.open = open;
        this.table = table;
        this.catalog = catalog;
        this.type = type;
        this.owner = owner;
        this.ownerField = ownerField;
        OPEN.add(this);
    }

    /** A new collection of a table, empty or with all its items. */
    public static CollectionState of(OpenCatalog open, String table, Catalog catalog, boolean findAll) {
        Class<? extends ItemCollection> type = table.equals(Schema.RECORDS) ? RecordItemCollection.class
                : table.equals(Schema.CATEGORIES) ? CategoryItemCollection.class : ItemCollection.class;
        CollectionState collection = new CollectionState(open, table, catalog, type, null, null);
        if (findAll)
            collection.ids.addAll(collection.allIDs());
        return collection;
    }

    public static CollectionState allCategories(OpenCatalog open, Catalog catalog) {
        return new CollectionState(open, Schema.CATEGORIES, catalog, AllCategoriesItemCollection.class, null, null);
    }

    /** The rows of a table field of an item. */
    public static CollectionState rows(ItemHandle owner, Field field) {
        owner.catalog().tables.computeIfAbsent(field.valueTable(), TableState::new);
        return new CollectionState(owner.collection.open, field.valueTable(), owner.collection.catalog, ItemCollection.class, owner, field.uid());
    }

    /** A copy with the same content, sorting, filters and wanted fields. */
    public synchronized CollectionState copy() {
        CollectionState copy = new CollectionState(open, table, catalog, type, owner, ownerField);
        copy.ids.addAll(ids());
        copy.sorting.copyFrom(sorting);
        copy.filters.putAll(filters);
        copy.wantedFields.addAll(wantedFields);
        return copy;
    }

    public void close() {
        OPEN.remove(this);
    }

    public ItemCollection wrapper() {
        return Handles.make(type, this, catalog, table);
    }

    public TableState tableState() {
        return open.catalog.table(table);
    }

    /** The content without the filters, deleted items left out. */
    public synchronized List<Integer> ids() {
        if (type == AllCategoriesItemCollection.class)
            return allIDs();
        prune();
        return new ArrayList<>(ids);
    }

    /** Takes the rows of a table field from the owner item, and drops deleted items. */
    private void prune() {
        TableState items = tableState();
        if (owner != null) {
            Object rows = owner.value(ownerField);
            ids.clear();
            if (rows instanceof int[])
                for (int row : (int[]) rows)
                    ids.add(row);
        }
        synchronized (items) {
            ids.removeIf(id -> !items.items.containsKey(id));
        }
    }

    /** What the collection shows: its content that passes every filter. */
    public synchronized List<Integer> view() {
        List<Integer> view = ids();
        if (!filters.isEmpty()) {
            TableState items = tableState();
            view.removeIf(id -> filters.values().stream().anyMatch(filter -> !filter.test(items.items.get(id))));
        }
        return view;
    }

    private List<Integer> allIDs() {
        List<Integer> all = new ArrayList<>();
        for (ItemState item : tableState().itemList())
            if (isContent(item))
                all.add(item.id);
        return all;
    }

    /** Any item of the table but the catalog root category. */
    private boolean isContent(ItemState item) {
        return !(table.equals(Schema.CATEGORIES) && item.id == Schema.ROOT_CATEGORY);
    }

    /** The items of the table that a predicate finds, combined with the content as the mode says. */
    public void find(Predicate<ItemState> found, CombineMode combine) {
        synchronized (this) {
            List<Integer> matches = new ArrayList<>();
            for (ItemState item : tableState().itemList())
                if (isContent(item) && found.test(item))
                    matches.add(item.id);
            List<Integer> content = ids();
            ids.clear();
            switch (combine) {
            case FIND_NARROW:
                content.retainAll(matches);
                ids.addAll(content);
                break;
            case FIND_BROADEN:
                ids.addAll(content);
                matches.stream().filter(id -> !content.contains(id)).forEach(ids::add);
                break;
            default:
                ids.addAll(matches);
            }
            sort();
        }
        contentChanged();
    }

    public void findAll() {
        find(item -> true, CombineMode.FIND_NEW);
    }

    /** Adds an item at the end (sorted in, if sorted); false if it is in the collection already. */
    public boolean add(int id) {
        synchronized (this) {
            if (ids().contains(id))
                return false;
            ids.add(id);
            if (owner != null)
                owner.set(ownerField, ids.stream().mapToInt(Integer::intValue).toArray());
            sort();
        }
        int index = view().indexOf(id);
        if (index >= 0)
            fire("fireCollectionItemAdded", id, index);
        return true;
    }

    /** Removes items from the collection (not from the catalog); the number removed. */
    public int remove(int[] removed) {
        int count = 0;
        for (int id : removed) {
            int index = view().indexOf(id);
            boolean gone;
            synchronized (this) {
                gone = ids.remove(Integer.valueOf(id));
            }
            if (gone) {
                count++;
                if (index >= 0)
                    fire("fireCollectionItemDeleted", id, index);
            }
        }
        return count;
    }

    /** Moves the item at one shown position to another; the collection becomes free sorted. */
    public void move(int from, int to) {
        List<Integer> view = view();
        int id;
        synchronized (this) {
            id = sorting.move(view, from, to, ids);
        }
        fire("fireCollectionItemUpdated", id, from, view().indexOf(id), true, new GUID[0]);
    }

    /** A new item of the collection's table, added to the collection. */
    public ItemHandle create(String permissionTemplate) {
        ItemHandle item = ItemHandle.create(this, permissionTemplate);
        add(item.id);
        return item;
    }

    /** The item with this ID, as a new handle (ItemNotFoundException if there is none). */
    public ItemHandle item(int id) {
        return new ItemHandle(this, id);
    }

    /** Sorts by fields in directions (SortDirection IDs); none: free sorted. */
    public void setSorting(List<GUID> fields, List<Integer> directions) {
        fields.forEach(uid -> Schema.require(open.catalog, table, uid));
        synchronized (this) {
            sorting.set(fields, directions);
            sort();
        }
        sortingChanged();
    }

    /** The direction of the first sort field, or of the free sorting (which reverses the order). */
    public void setDirection(int direction) {
        synchronized (this) {
            prune();
            sorting.setDirection(direction, ids);
            sort();
        }
        sortingChanged();
    }

    /** How the collection is sorted now. */
    public synchronized Sorting sorting() {
        return sorting.copy();
    }

    private synchronized void sort() {
        TableState items = tableState();
        prune();
        sorting.sort(ids, (id, uid) -> value(items.items.get(id), uid));
    }

    private Object value(ItemState item, GUID uid) {
        return Values.of(open.catalog, item, uid);
    }

    public void addFilter(String filterID, Predicate<ItemState> filter) {
        synchronized (this) {
            filters.put(filterID, filter);
        }
        contentChanged();
    }

    public void removeFilter(String filterID) {
        synchronized (this) {
            filters.remove(filterID);
        }
        contentChanged();
    }

    /** A filter: the named one, or null. */
    public synchronized Predicate<ItemState> filter(String filterID) {
        return filters.get(filterID);
    }

    @Override
    public void saved(CatalogState savedIn, String savedTable, int id, GUID[] changedFields) {
        if (savedIn != open.catalog || !savedTable.equals(table) || !ids().contains(id))
            return;
        int oldIndex = view().indexOf(id);
        sort();
        int newIndex = view().indexOf(id);
        if (oldIndex >= 0 || newIndex >= 0)
            fire("fireCollectionItemUpdated", id, oldIndex, newIndex, false, changedFields);
    }

    @Override
    public void deleted(CatalogState deletedIn, String deletedTable, int id) {
        if (deletedIn == open.catalog && deletedTable.equals(table) && ids().contains(id))
            remove(new int[] { id });
    }

    private void contentChanged() {
        fire("fireCollectionContentChanged", view().size());
    }

    private void sortingChanged() {
        Object[] arguments;
        synchronized (this) {
            arguments = sorting.eventArguments();
        }
        fire("fireCollectionSortingChanged", arguments);
    }

    /** Calls a private static fire method of ItemCollection with the collection's handle and catalog ID first. */
    private void fire(String method, Object... arguments) {
        Object[] all = new Object[arguments.length + 2];
        all[0] = Handles.put(this);
        all[1] = open.catalog.id;
        System.arraycopy(arguments, 0, all, 2, arguments.length);
        UpCalls.call(ItemCollection.class, method, all);
    }
}
