/*
 * Stand-in for the native client library: an open collection that the stand-in server tells of
 * items saved and deleted, so that it can tell its listeners through the library's private fire*
 * methods, as the native side does.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;

public interface Listening {

    void saved(CatalogState catalog, String table, int id, GUID[] changedFields);

    /** Told before the item goes. */
    void deleted(CatalogState catalog, String table, int id);

    static void itemSaved(CatalogState catalog, String table, int id, GUID[] changedFields) {
        CollectionState.OPEN.forEach(collection -> collection.saved(catalog, table, id, changedFields));
    }

    static void itemDeleted(CatalogState catalog, String table, int id) {
        CollectionState.OPEN.forEach(collection -> collection.deleted(catalog, table, id));
    }
}
