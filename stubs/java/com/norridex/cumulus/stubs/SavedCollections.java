/*
 * Stand-in for the catalog server, which cannot be had: the record collections saved on a server
 * by name (MultiRecordItemCollection.save), which its users open again by name: the shared ones
 * and their own, until they expire. They are the collection sets (Cols) of the server's settings
 * tree, a shared one in the server's list and another in its user's, in the shape that
 * prefs.CollectionSet reads (the collection type as its flags), with their records.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class SavedCollections {

    private static final int COLLECTION_SETS = JPack.buildKey("Cols"), FLAGS = JPack.buildKey("Flgs"), EXPIRES = JPack.buildKey("Expi"),
            ITEMS = JPack.buildKey("Itms"), CATALOG_ID = JPack.buildKey("CaID"), RECORD_ID = JPack.buildKey("RcID");

    /** Saves the records of a collection under a name, new in its list; the saved collection set. */
    public static JPack save(MultiCollectionState collection, String name, boolean shared, int type, Date expiration) {
        Connection connection = collection.session.connection;
        if (connection == null)
            throw new CumulusException("a local session has no server to save collections on");
        JPack saved = JPack.newRecordPack();
        saved.putInt(FLAGS, type);
        if (expiration != null)
            saved.putLong(EXPIRES, expiration.getTime());
        JPack items = JPack.newListPack();
        for (MultiCollectionState.Key key : collection.keys()) {
            JPack item = JPack.newRecordPack();
            item.putInt(CATALOG_ID, key.catalogID);
            item.putInt(RECORD_ID, key.itemID);
            items.putPackageAt(item);
        }
        saved.putPackage(ITEMS, items);
        return SettingsTree.of(connection.server).createNamedSet(connection.user, COLLECTION_SETS, name, shared, saved);
    }

    /** The saved collections the user may open: shared or the user's own, not expired. */
    private static Map<String, JPack> visible(Connection connection) {
        Map<String, JPack> visible = new java.util.TreeMap<>();
        SettingsTree.of(connection.server).namedSets(connection.user, COLLECTION_SETS).forEach((name, saved) -> {
            boolean expired = saved.hasItem(EXPIRES) && saved.getLong(EXPIRES) < System.currentTimeMillis();
            if (!expired)
                visible.put(name, saved);
        });
        return visible;
    }

    public static String[] names(Connection connection) {
        return visible(connection).keySet().toArray(new String[0]);
    }

    /** A new record collection of the session with the items saved under the name. */
    public static MultiCollectionState open(Connection connection, String name) {
        JPack saved = visible(connection).get(name);
        if (saved == null)
            throw new CumulusException("no collection " + name);
        JPack items = saved.hasItem(ITEMS) ? saved.getPackage(ITEMS) : JPack.newListPack();
        List<MultiCollectionState.Key> keys = new ArrayList<>();
        for (int i = 0; i < items.countItems(); i++)
            keys.add(new MultiCollectionState.Key(items.getPackageAt(i).getInt(CATALOG_ID), items.getPackageAt(i).getInt(RECORD_ID)));
        MultiCollectionState collection = new MultiCollectionState(connection.session, Schema.RECORDS);
        collection.replace(keys);
        return collection;
    }

    private SavedCollections() {
    }
}
