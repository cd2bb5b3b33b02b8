/*
 * Stand-in for the catalog server, which cannot be had: one item (record or category) of a
 * table: its ID and its field values by field UID.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ItemState {

    private static final int ID = JPack.buildKey("ID  "), VALUES = JPack.buildKey("Vals"), FIELD = JPack.buildKey("FUID"),
            TYPE = JPack.buildKey("Type"), VALUE = JPack.buildKey("Valu"), BYTES = JPack.buildKey("Byte");

    public final int id;
    /** Values by field UID: String, Integer, Long, Double, Boolean, Date, GUID, byte[], int[] or JPack. */
    public final Map<GUID, Object> values = new ConcurrentHashMap<>();
    /** The permission template the item was created with; null for the default permissions. */
    public volatile String permissionTemplate;

    ItemState(int id) {
        this.id = id;
    }

    /** The item as a pack, for catalog files and copies. */
    JPack toPack() {
        JPack pack = JPack.newRecordPack();
        pack.putInt(ID, id);
        JPack list = JPack.newListPack();
        for (Map.Entry<GUID, Object> entry : values.entrySet()) {
            JPack value = JPack.newRecordPack();
            value.putGUID(FIELD, entry.getKey());
            Object v = entry.getValue();
            value.putString(TYPE, v.getClass().getSimpleName());
            if (v instanceof String)
                value.putString(VALUE, (String) v);
            else if (v instanceof Integer)
                value.putInt(VALUE, (Integer) v);
            else if (v instanceof Long)
                value.putLong(VALUE, (Long) v);
            else if (v instanceof Double)
                value.putDouble(VALUE, (Double) v);
            else if (v instanceof Boolean)
                value.putBoolean(VALUE, (Boolean) v);
            else if (v instanceof Date)
                value.putLong(VALUE, ((Date) v).getTime());
            else if (v instanceof GUID)
                value.putGUID(VALUE, (GUID) v);
            else if (v instanceof byte[])
                value.putItemData(VALUE, BYTES, (byte[]) v);
            else if (v instanceof int[])
                value.putIntArray(VALUE, (int[]) v);
            else if (v instanceof JPack)
                value.putPackage(VALUE, (JPack) v);
            else
                throw new IllegalStateException("stand-in: cannot store a " + v.getClass().getName());
            list.putPackageAt(value);
        }
        pack.putPackage(VALUES, list);
        return pack;
    }

    /** Reads the values of an item pack written by toPack. */
    void readValues(JPack pack) throws InvalidTypeException {
        JPack list = pack.getPackage(VALUES);
        for (int i = 0; i < list.countItems(); i++) {
            JPack value = list.getPackageAt(i);
            Object v;
            switch (value.getString(TYPE)) {
            case "String": v = value.getString(VALUE); break;
            case "Integer": v = value.getInt(VALUE); break;
            case "Long": v = value.getLong(VALUE); break;
            case "Double": v = value.getDouble(VALUE); break;
            case "Boolean": v = value.getBoolean(VALUE); break;
            case "Date": v = new Date(value.getLong(VALUE)); break;
            case "GUID": v = value.getGUID(VALUE); break;
            case "byte[]": v = value.getItemData(VALUE, BYTES); break;
            case "int[]": v = value.getIntArray(VALUE); break;
            default: v = value.getPackage(VALUE);
            }
            values.put(value.getGUID(FIELD), v);
        }
    }

    static int idOf(JPack pack) {
        return pack.getInt(ID);
    }
}
