/*
 * Stand-in for the native client library: the natives of Pack. Each Pack's handle holds a
 * utils.JPack, so a Pack and a JPack of the same content have the same byte form.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class StandInPack {

    private static final int RECORD = Pack.PACK_TYPE_RECORD, LIST = Pack.PACK_TYPE_LIST, STRING = Pack.PACK_TYPE_STRING;
    private static final int KEY = Pack.buildKey("item");

    private interface Read<T> {
        T read() throws InvalidTypeException;
    }

    /** Turns the JPack's errors into the CumulusException that Pack's getters declare. */
    private static <T> T read(Read<T> r) {
        try {
            return r.read();
        } catch (JPack.NoSuchElementException | InvalidTypeException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    private static JPack jpack(Pack self) {
        return Handles.of(self);
    }

    private static Pack pack(JPack jpack) {
        return Handles.make(Pack.class, jpack);
    }

    /** The item bytes of a value, as JPack writes them for its type. */
    private static byte[] encode(int type, java.util.function.Consumer<JPack> put) {
        JPack record = JPack.newRecordPack();
        put.accept(record);
        return read(() -> record.getItemData(KEY, type));
    }

    /** A value read back from item bytes by JPack's own getter. */
    private static <T> T decode(int type, byte[] data, java.util.function.Function<JPack, T> get) {
        JPack record = JPack.newRecordPack();
        record.putItemData(KEY, type, data);
        return read(() -> get.apply(record));
    }

    static void initNativeFromData(Pack self, byte[] data) {
        Handles.attach(self, new JPack(data));
    }

    static void initNativeFromString(Pack self, String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Handles.attach(self, fromXML(root));
    }

    /** Reads the XML form that JPack.getXML writes. */
    private static JPack fromXML(Element pack) throws Exception {
        boolean record = "reco".equals(pack.getAttribute("type"));
        JPack result = record ? JPack.newRecordPack() : JPack.newListPack();
        for (Node n = pack.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element item = (Element) n;
            int key = record ? Pack.buildKey(item.getAttribute("key")) : 0;
            int type = Pack.buildKey(item.getAttribute("type"));
            Element nested = first(item);
            if (nested != null) {
                if (record)
                    result.putPackage(key, fromXML(nested));
                else
                    result.putPackageAt(fromXML(nested));
                continue;
            }
            byte[] data;
            if (type == STRING) {
                data = encode(STRING, p -> p.putString(KEY, item.getTextContent()));
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Hex.decode(item.getTextContent(), bytes);
                data = bytes.toByteArray();
            }
            if (record)
                result.putItemData(key, type, data);
            else
                result.putItemDataAt(type, data, -1);
        }
        return result;
    }

    private static Element first(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    static void initializeFromData(Pack self, byte[] data) {
        jpack(self).initializeFromData(data);
    }

    static void initializeAsRecord(Pack self) {
        Handles.attach(self, JPack.newRecordPack());
    }

    static void initializeAsList(Pack self) {
        Handles.attach(self, JPack.newListPack());
    }

    static int getDataSize(Pack self) {
        return jpack(self).getDataSize();
    }

    /** The byte form; the stand-in's packs exist in network byte order only. */
    static byte[] getData(Pack self, int byteOrder) {
        if (byteOrder != Pack.NETWORK_BYTE_ORDER)
            throw new CumulusException("stand-in packs are in network byte order only");
        return jpack(self).getData();
    }

    static int getType(Pack self) {
        byte[] data = jpack(self).getData();
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    static int getSize(Pack self) {
        return jpack(self).getDataSize();
    }

    static int countItems(Pack self) {
        return jpack(self).countItems();
    }

    static int getItemTypeAt(Pack self, int index) {
        return read(() -> jpack(self).getItemTypeAt(index));
    }

    static int getItemSizeAt(Pack self, int index) {
        return getItemDataAt(self, index, getItemTypeAt(self, index)).length;
    }

    static byte[] getItemDataAt(Pack self, int index, int type) {
        JPack jpack = jpack(self);
        return read(() -> jpack.getItemTypeAt(index) == LIST || jpack.getItemTypeAt(index) == RECORD
                ? jpack.getPackageAt(index).getData() : jpack.getItemDataAt(index, type));
    }

    static Pack getPackageAt(Pack self, int index) {
        return pack(read(() -> jpack(self).getPackageAt(index)));
    }

    static boolean getBooleanAt(Pack self, int index) {
        return decode(Pack.PACK_TYPE_BOOL, getItemDataAt(self, index, Pack.PACK_TYPE_BOOL), p -> p.getBoolean(KEY));
    }

    static byte getByteAt(Pack self, int index) {
        return getItemDataAt(self, index, Pack.PACK_TYPE_BYTE)[0];
    }

    static short getShortAt(Pack self, int index) {
        byte[] data = getItemDataAt(self, index, Pack.PACK_TYPE_SHORT);
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    static int getIntAt(Pack self, int index) {
        return decode(Pack.PACK_TYPE_INT, getItemDataAt(self, index, Pack.PACK_TYPE_INT), p -> p.getInt(KEY));
    }

    static long getLongAt(Pack self, int index) {
        return decode(Pack.PACK_TYPE_LONG, getItemDataAt(self, index, Pack.PACK_TYPE_LONG), p -> p.getLong(KEY));
    }

    static GUID getGuidAt(Pack self, int index) {
        return read(() -> jpack(self).getGuidAt(index));
    }

    static double getDoubleAt(Pack self, int index) {
        return decode(Pack.PACK_TYPE_DOUBLE, getItemDataAt(self, index, Pack.PACK_TYPE_DOUBLE), p -> p.getDouble(KEY));
    }

    static String getStringAt(Pack self, int index) {
        return read(() -> jpack(self).getStringAt(index));
    }

    static void deleteItemAt(Pack self, int index) {
        read(() -> {
            jpack(self).deleteItemAt(index);
            return null;
        });
    }

    static void putItemDataAt(Pack self, int type, byte[] data, int at) {
        if (type == RECORD || type == LIST)
            jpack(self).putPackageAt(new JPack(data), at);
        else
            jpack(self).putItemDataAt(type, data, at);
    }

    static void putPackageAt(Pack self, Pack pack, int at) {
        jpack(self).putPackageAt(jpack(pack), at);
    }

    static void putBooleanAt(Pack self, boolean value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_BOOL, encode(Pack.PACK_TYPE_BOOL, p -> p.putBoolean(KEY, value)), at);
    }

    static void putByteAt(Pack self, byte value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_BYTE, new byte[] { value }, at);
    }

    static void putShortAt(Pack self, short value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_SHORT, new byte[] { (byte) (value >> 8), (byte) value }, at);
    }

    static void putIntAt(Pack self, int value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_INT, encode(Pack.PACK_TYPE_INT, p -> p.putInt(KEY, value)), at);
    }

    static void putLongAt(Pack self, long value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_LONG, encode(Pack.PACK_TYPE_LONG, p -> p.putLong(KEY, value)), at);
    }

    static void putGUIDAt(Pack self, GUID value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_GUID, value.getData(), at);
    }

    static void putDoubleAt(Pack self, double value, int at) {
        putItemDataAt(self, Pack.PACK_TYPE_DOUBLE, encode(Pack.PACK_TYPE_DOUBLE, p -> p.putDouble(KEY, value)), at);
    }

    static void putStringAt(Pack self, String value, int at) {
        putItemDataAt(self, STRING, encode(STRING, p -> p.putString(KEY, value)), at);
    }

    static int getIndKey(Pack self, int index) {
        return read(() -> jpack(self).getIndKey(index));
    }

    static boolean hasItem(Pack self, int key) {
        return jpack(self).hasItem(key);
    }

    static int getItemType(Pack self, int key) {
        return read(() -> jpack(self).getItemType(key));
    }

    static int getItemSize(Pack self, int key) {
        return read(() -> jpack(self).getItemSize(key));
    }

    static byte[] getItemData(Pack self, int key, int type) {
        return read(() -> jpack(self).getItemData(key, type));
    }

    static Pack getPackage(Pack self, int key) {
        return pack(read(() -> jpack(self).getPackage(key)));
    }

    static boolean getBoolean(Pack self, int key) {
        return read(() -> jpack(self).getBoolean(key));
    }

    static byte getByte(Pack self, int key) {
        return getItemData(self, key, Pack.PACK_TYPE_BYTE)[0];
    }

    static short getShort(Pack self, int key) {
        byte[] data = getItemData(self, key, Pack.PACK_TYPE_SHORT);
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    static int getInt(Pack self, int key) {
        return read(() -> jpack(self).getInt(key));
    }

    static int[] getIntArray(Pack self, int key) {
        return read(() -> jpack(self).getIntArray(key));
    }

    static long getLong(Pack self, int key) {
        return read(() -> jpack(self).getLong(key));
    }

    static GUID getGUID(Pack self, int key) {
        return read(() -> jpack(self).getGUID(key));
    }

    static double getDouble(Pack self, int key) {
        return read(() -> jpack(self).getDouble(key));
    }

    static String getString(Pack self, int key) {
        return read(() -> jpack(self).getString(key));
    }

    static void deleteItem(Pack self, int key) {
        jpack(self).deleteItem(key);
    }

    static void putItemData(Pack self, int key, int type, byte[] data) {
        if (type == RECORD || type == LIST)
            jpack(self).putPackage(key, new JPack(data));
        else
            jpack(self).putItemData(key, type, data);
    }

    static void putPackage(Pack self, int key, Pack pack) {
        jpack(self).putPackage(key, jpack(pack));
    }

    static void putBoolean(Pack self, int key, boolean value) {
        jpack(self).putBoolean(key, value);
    }

    static void putByte(Pack self, int key, byte value) {
        jpack(self).putItemData(key, Pack.PACK_TYPE_BYTE, new byte[] { value });
    }

    static void putShort(Pack self, int key, short value) {
        jpack(self).putItemData(key, Pack.PACK_TYPE_SHORT, new byte[] { (byte) (value >> 8), (byte) value });
    }

    static void putInt(Pack self, int key, int value) {
        jpack(self).putInt(key, value);
    }

    static void putIntArray(Pack self, int key, int[] value) {
        jpack(self).putIntArray(key, value);
    }

    static void putLong(Pack self, int key, long value) {
        jpack(self).putLong(key, value);
    }

    static void putGUID(Pack self, int key, GUID value) {
        jpack(self).putGUID(key, value);
    }

    static void putDouble(Pack self, int key, double value) {
        jpack(self).putDouble(key, value);
    }

    static void putString(Pack self, int key, String value) {
        jpack(self).putString(key, value);
    }

    /** The stand-in's packs hold values, not byte-ordered memory: there is nothing to swap. */
    static void swap(Pack self, boolean nativeByteOrder) {
    }

    static String toString(Pack self) {
        return jpack(self).getXML();
    }

    private StandInPack() {
    }
}
