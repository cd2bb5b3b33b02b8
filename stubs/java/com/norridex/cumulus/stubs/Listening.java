/*
 * Stand-in for the native client library: an open collection that the stand-in server tells of
 * items saved and deleted, so that it can tell its listeners through the library's private fire*
 * methods, as the native side does.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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

    /** Calls a private static method of a library class, as the native side calls up. */
    static void fire(Class<?> owner, String method, Object... arguments) {
        for (Method candidate : owner.getDeclaredMethods()) {
            if (!candidate.getName().equals(method))
                continue;
            try {
                candidate.setAccessible(true);
                candidate.invoke(null, arguments);
                return;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(method + " failed", e.getCause());
            }
        }
        throw new IllegalArgumentException("stand-in: no method " + method + " in " + owner.getName());
    }
}
