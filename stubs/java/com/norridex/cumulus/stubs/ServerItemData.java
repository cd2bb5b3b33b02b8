/*
 * Stand-in for the catalog server, which cannot be had: what an item carries for the server
 * rather than in a field of its layout: its own permissions and its triggers, which the XML
 * import of utils.MetadataExchange sets as binary values under their own UIDs. When the item is
 * saved, the server hands them to its item permissions module and its trigger module, bound to
 * the item.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.utils.JPack;

public final class ServerItemData {

    /** The item's permissions: a pack as db.permissions.Permissions keeps it. */
    public static final GUID PERMISSIONS = new GUID("{41511a5b-fdf8-4a9e-a231-9fc670ffed34}");
    /** The item's triggers: their data by trigger ID, as the trigger module lists them. */
    public static final GUID TRIGGERS = new GUID("{39c23ec6-8dbc-4284-8430-4c84017cc094}");

    private static final int DATA = JPack.buildKey("Data"), SOURCE_TYPE = JPack.buildKey("Srce"), TABLE = JPack.buildKey("Tabl"),
            ITEM_ID = JPack.buildKey("ID  "), CATALOG_ID = JPack.buildKey("ctID"), TRIGGER = JPack.buildKey("Trig"),
            SET_PERMISSIONS = JPack.buildKey("SetP"), INSTALL = JPack.buildKey("Inst");

    public static boolean holds(GUID uid) {
        return uid.equals(PERMISSIONS) || uid.equals(TRIGGERS);
    }

    /** Hands a saved value of the item to the server's module; a local catalog has no server to keep it. */
    static void save(ItemHandle item, GUID uid, byte[] value) {
        Connection connection = item.collection.open.connection();
        if (connection == null)
            return;
        JPack data = new JPack(value);
        if (uid.equals(PERMISSIONS)) {
            data.putInt(CATALOG_ID, item.catalog().id);
            data.putInt(ITEM_ID, item.id);
            JPack entries = JPack.newListPack();
            entries.putPackageAt(data);
            JPack parameters = JPack.newRecordPack();
            parameters.putInt(SOURCE_TYPE, ItemPermissionsModule.SOURCE_TYPE_ITEM);
            parameters.putString(TABLE, item.table());
            parameters.putPackage(DATA, entries);
            JPack message = JPack.newRecordPack();
            message.putPackage(DATA, parameters);
            send(connection, item, ItemPermissionsModule.NAME, SET_PERMISSIONS, message);
        } else if (item.table().equals(Schema.RECORDS) || item.table().equals(Schema.CATEGORIES)) {
            for (int i = 0; i < data.countItems(); i++) {
                JPack install = JPack.newRecordPack();
                install.putInt(SOURCE_TYPE, item.table().equals(Schema.RECORDS) ? TriggerManager.SOURCE_TYPE_RECORD : TriggerManager.SOURCE_TYPE_CATEGORY);
                install.putInt(ITEM_ID, item.id);
                install.putPackage(TRIGGER, data.getPackage(data.getIndKey(i)));
                send(connection, item, ServerPlugins.TRIGGER_MODULE, INSTALL, install);
            }
        }
    }

    private static void send(Connection connection, ItemHandle item, String module, int message, JPack contents) {
        contents.putInt(ServerPlugins.MESSAGE, message);
        connection.server.send(connection, item.catalog(), module, contents.getData());
    }

    private ServerItemData() {
    }
}
