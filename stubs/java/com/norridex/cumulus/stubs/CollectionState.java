/*
 * Stand-in for the native client library: what an ItemCollection's handle stands for: the IDs of
 * items of one table of an open catalog. Deleted items drop out of it. A collection of all
 * categories always holds every category; the catalog root category is in no collection's
 * content. The rows of a table field are a collection whose content is the owner item's value.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.RecordItemCollection;

import java.util.ArrayList;
import java.util.List;

public final class CollectionState {

    public final OpenCatalog open;
    public final String table;
    /** The library's catalog object the collection was made from. */
    public final Catalog catalog;
    private final Class<? extends ItemCollection> type;
    private final List<Integer> ids = new ArrayList<>();
    /** The item and table field whose rows this collection holds; null for other collections. */
    private final ItemHandle owner;
    private final GUID ownerField;

    private CollectionState(OpenCatalog open, String table, Catalog catalog, Class<? extends ItemCollection> type,
                            ItemHandle owner, GUID ownerField) {
        this.open = open;
        this.table = table;
        this.catalog = catalog;
        this.type = type;
        this.owner = owner;
        this.ownerField = ownerField;
    }

    /** A new collection of a table, empty or with all its items. */
    public static CollectionState of(OpenCatalog open, String table, Catalog catalog, boolean findAll) {
        Class<? extends ItemCollection> type = table.equals(Schema.RECORDS) ? RecordItemCollection.class
                : table.equals(Schema.CATEGORIES) ? CategoryItemCollection.class : ItemCollection.class;
        CollectionState collection = new CollectionState(open, table, catalog, type, null, null);
        if (findAll)
            collection.findAll();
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

    public ItemCollection wrapper() {
        return Handles.make(type, this, catalog, table);
    }

    public TableState tableState() {
        return open.catalog.table(table);
    }

    /** The content, deleted items left out. */
    public synchronized List<Integer> ids() {
        TableState items = tableState();
        if (type == AllCategoriesItemCollection.class)
            return allIDs();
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
        return new ArrayList<>(ids);
    }

    private List<Integer> allIDs() {
        List<Integer> all = new ArrayList<>();
        for (ItemState item : tableState().itemList())
            if (!(table.equals(Schema.CATEGORIES) && item.id == Schema.ROOT_CATEGORY))
                all.add(item.id);
        return all;
    }

    public synchronized void findAll() {
        ids.clear();
        ids.addAll(allIDs());
    }

    /** Adds an item at the end; false if it is in the collection already. */
    public synchronized boolean add(int id) {
        if (ids().contains(id))
            return false;
        ids.add(id);
        if (owner != null)
            owner.set(ownerField, ids.stream().mapToInt(Integer::intValue).toArray());
        return true;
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
}
