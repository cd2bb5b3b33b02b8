/*
 * Stand-in for the catalog server, which cannot be had: one table of a catalog, with its items.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TableState {

    public final String name;
    /** Items by ID, in ID order. */
    public final Map<Integer, ItemState> items = new TreeMap<>();
    private int nextID = 1;

    TableState(String name) {
        this.name = name;
    }

    public synchronized ItemState newItem() {
        ItemState item = new ItemState(nextID++);
        items.put(item.id, item);
        return item;
    }

    /** A new item under a given ID (when items are copied or read back). */
    synchronized ItemState put(int id) {
        ItemState item = new ItemState(id);
        items.put(id, item);
        nextID = Math.max(nextID, id + 1);
        return item;
    }

    public synchronized ItemState item(int id) {
        ItemState item = items.get(id);
        if (item == null)
            throw new CumulusException("item " + id + " not found in " + name);
        return item;
    }

    public synchronized List<ItemState> itemList() {
        return new ArrayList<>(items.values());
    }

    public synchronized void remove(int id) {
        item(id);
        items.remove(id);
    }
}
