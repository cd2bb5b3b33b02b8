/*
 * Holds a pack as a list of Item entries (key, four-character type, raw bytes) and converts it to
 * and from its byte form. Typed put methods encode values as big-endian numbers or UTF-16BE text
 * and store them through put, for record packs, or putAt, for list packs. Typed getters find an
 * item by key or index, check its type and minimum length in typed, and decode it. read builds a
 * new item list and installs it only when all of the data has parsed, so bad input leaves the
 * current contents unchanged.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A keyed (record) or indexed (list) container of typed values in pure Java: the counterpart of
 * the native-backed <code>Pack</code>, with the same four-character item types.
 * <p>
 * The byte form that <code>getData</code> writes and <code>JPack(byte[])</code> reads is: the
 * pack type ('reco' or 'list'), the item count, then per item the key (records only), the item
 * type, the data length and the data; all integers are 4 bytes, big-endian. A nested pack is
 * stored as its own byte form, so <code>getPackage</code> and <code>getPackageAt</code> hand out
 * detached copies. Record items are kept sorted by key, which makes the byte form of equal
 * content identical.
 */
public class JPack {

  /** Thrown for a missing key, an index past the end, or an item of another type. */
  public static class NoSuchElementException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoSuchElementException(String message) {
      super(message);
    }
  }

  /** Told before and after <code>initializeFromData</code> replaces the contents. */
  public interface InitializationListener {
    void preInitializationFromPack();

    void postInitializationFromPack();
  }

  /**
   * Pack and item type numbers built the same way as Pack.buildKey. A 'Long' item holds 4-byte
   * ints, and a 'Lo64' item holds 8-byte longs, as the put methods below encode them.
   */
  private static final int TYPE_LIST = buildKey("list");
  private static final int TYPE_RECORD = buildKey("reco");
  private static final int TYPE_STRING = buildKey("UChr");
  private static final int TYPE_INT = buildKey("Long");
  private static final int TYPE_LONG = buildKey("Lo64");
  private static final int TYPE_BYTE = buildKey("Byte");
  private static final int TYPE_BOOL = buildKey("Bool");
  private static final int TYPE_GUID = buildKey("gUid");
  private static final int TYPE_DOUBLE = buildKey("Dble");

  /**
   * A list item has key 0. putItemData and getItemData clone the array, so the caller's array and
   * the stored bytes stay separate.
   */
  private static final class Item {
    final int key;
    final int type;
    final byte[] data;

    Item(int key, int type, byte[] data) {
      this.key = key;
      this.type = type;
      this.data = data;
    }
  }

  /**
   * Either TYPE_RECORD or TYPE_LIST. read can change it. put accepts only record packs, and putAt
   * accepts only list packs.
   */
  private int packType;
  /**
   * In a record pack the items stay sorted by unsigned key, which indexOfKey's binary search
   * depends on. A list pack keeps the items in insertion order.
   */
  private List<Item> items = new ArrayList<Item>();
  private final List<InitializationListener> initializationListeners = new ArrayList<InitializationListener>(1);

  private JPack(int packType) {
    this.packType = packType;
  }

  /**
   * Throws IllegalArgumentException when the bytes do not start with 'reco' or 'list', or when
   * they end early.
   */
  public JPack(byte[] data) {
    read(data);
  }

  /** Same value as <code>Pack.buildKey</code>: four characters, the first in the top byte. */
  public static int buildKey(String key) {
    return Pack.buildKey(key);
  }

  /** Inverse of <code>buildKey</code>. */
  public static String keyToString(int key) {
    // Keeps the low 8 bits of each byte as a char, so 0x7265636F gives "reco".
    return new String(new char[] { (char) ((key >>> 24) & 0xFF), (char) ((key >>> 16) & 0xFF),
        (char) ((key >>> 8) & 0xFF), (char) (key & 0xFF) });
  }

  public static JPack newRecordPack() {
    return new JPack(TYPE_RECORD);
  }

  public static JPack newListPack() {
    return new JPack(TYPE_LIST);
  }

  /************************************ WHOLE PACK ************************************/

  public byte[] getData() {
    // Builds the byte form fresh on every call. An empty record pack gives 8 bytes: 'reco', then
    // count 0.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(packType);
      out.writeInt(items.size());
      for (Item item : items) {
        // List items are written without a key, and read reads a key only for 'reco' data.
        if (packType == TYPE_RECORD)
          out.writeInt(item.key);
        out.writeInt(item.type);
        out.writeInt(item.data.length);
        out.write(item.data);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e); // a byte array stream does not fail
    }
    return bytes.toByteArray();
  }

  public int getDataSize() {
    // Serializes the whole pack just to measure it.
    return getData().length;
  }

  /** Replaces the contents in place; the object keeps its identity. */
  public void initializeFromData(byte[] data) {
    // Listeners run in the order they were added. If read throws, the pre-listeners have already
    // run and the post-listeners are not called.
    for (InitializationListener listener : initializationListeners)
      listener.preInitializationFromPack();
    read(data);
    for (InitializationListener listener : initializationListeners)
      listener.postInitializationFromPack();
  }

  private void read(byte[] data) {
    try {
      DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
      // Checked before anything else, so a foreign type fails at once with its four characters in
      // the message.
      int type = in.readInt();
      if (type != TYPE_RECORD && type != TYPE_LIST)
        throw new IllegalArgumentException("not a pack: " + keyToString(type));
      int count = in.readInt();
      // Every item takes at least 8 bytes (type and length). Capping the capacity by data.length /
      // 8 keeps a bogus count from allocating a large list before the loop detects the short data.
      List<Item> read = new ArrayList<Item>(Math.min(count, data.length / 8));
      for (int i = 0; i < count; i++) {
        // Record data must already hold its items sorted by key, because read keeps the order it
        // is given.
        int key = (type == TYPE_RECORD) ? in.readInt() : 0;
        int itemType = in.readInt();
        int length = in.readInt();
        // For a byte-array stream, available is the number of bytes left. A negative or overlong
        // length is therefore rejected before the array is allocated.
        if (length < 0 || length > in.available())
          throw new IllegalArgumentException("truncated pack data");
        byte[] itemData = new byte[length];
        in.readFully(itemData);
        read.add(new Item(key, itemType, itemData));
      }
      // Both fields are assigned only after every item has parsed.
      packType = type;
      items = read;
    } catch (IOException e) {
      // readInt throws EOFException when the data ends inside a header; that is reported here the
      // same way as a bad length.
      throw new IllegalArgumentException("truncated pack data", e);
    }
  }

  public void addInitializationListener(InitializationListener listener) {
    initializationListeners.add(listener);
  }

  public int countItems() {
    return items.size();
  }

  /**
   * Parses every item into a detached JPack right away. Any item that is not 'reco' or 'list'
   * makes getPackageAt throw NoSuchElementException.
   */
  public Iterator<JPack> getListItemsIterator() {
    List<JPack> packs = new ArrayList<JPack>(items.size());
    for (int i = 0; i < items.size(); i++)
      packs.add(getPackageAt(i));
    return packs.iterator();
  }

  @Override
  public boolean equals(Object obj) {
    // Compares the byte forms, so pack type, order, keys, types and bytes must all match. Sorted
    // record items make insertion order irrelevant for record packs.
    return obj instanceof JPack && Arrays.equals(getData(), ((JPack) obj).getData());
  }

  @Override
  public int hashCode() {
    // Hashes the same byte form that equals compares, so the two stay consistent.
    return Arrays.hashCode(getData());
  }

  @Override
  public String toString() {
    return getXML();
  }

  public String getXML() {
    StringBuilder sb = new StringBuilder();
    appendXML(sb);
    return sb.toString();
  }

  /**
   * Nested packs are parsed again and written inline, strings are decoded and escaped, and every
   * other type is written as hex; an int 42 appears as 0000002A.
   */
  private void appendXML(StringBuilder sb) {
    sb.append("<pack type=\"").append(keyToString(packType)).append("\">");
    for (Item item : items) {
      sb.append("<item");
      if (packType == TYPE_RECORD)
        sb.append(" key=\"").append(Str.escapeForXML11(keyToString(item.key))).append('"');
      sb.append(" type=\"").append(Str.escapeForXML11(keyToString(item.type))).append("\">");
      if (item.type == TYPE_RECORD || item.type == TYPE_LIST)
        new JPack(item.data).appendXML(sb);
      else if (item.type == TYPE_STRING)
        sb.append(Str.escapeForXML11(decodeString(item.data)));
      else
        sb.append(Hex.encode(item.data));
      sb.append("</item>");
    }
    sb.append("</pack>");
  }

  /************************************ ITEM ACCESS ************************************/

  private int indexOfKey(int key) {
    // Works like Arrays.binarySearch. For keys [A, C], searching B ends with low at 1 and returns
    // -2, and put then inserts at index 1.
    int low = 0, high = items.size() - 1;
    while (low <= high) {
      // An unsigned shift, so the midpoint cannot overflow into a negative index.
      int mid = (low + high) >>> 1;
      // Unsigned comparison, so a key whose first character is 0x80 or above sorts after the
      // others instead of first.
      int cmp = Integer.compareUnsigned(items.get(mid).key, key);
      if (cmp == 0)
        return mid;
      if (cmp < 0)
        low = mid + 1;
      else
        high = mid - 1;
    }
    return -(low + 1);
  }

  private Item item(int key) {
    // In a list pack every keyed lookup fails with NoSuchElementException.
    int index = (packType == TYPE_RECORD) ? indexOfKey(key) : -1;
    if (index < 0)
      throw new NoSuchElementException("no item '" + keyToString(key) + "'");
    return items.get(index);
  }

  private Item itemAt(int index) {
    if (index < 0 || index >= items.size())
      throw new NoSuchElementException("no item at index " + index + " of " + items.size());
    return items.get(index);
  }

  /**
   * minLength makes getInt on an empty 'Long' item throw NoSuchElementException instead of
   * ArrayIndexOutOfBoundsException.
   */
  private static byte[] typed(Item item, int type, int minLength) {
    if (item.type != type || item.data.length < minLength)
      throw new NoSuchElementException("item is of type '" + keyToString(item.type) + "', not '"
          + keyToString(type) + "'");
    return item.data;
  }

  /**
   * When a pack is asked for, 'reco' and 'list' items are both accepted; every other type must
   * match exactly.
   */
  private static byte[] typed(Item item, int type) {
    if (item.type == TYPE_RECORD || item.type == TYPE_LIST) {
      if (type == TYPE_RECORD || type == TYPE_LIST)
        return item.data;
    }
    return typed(item, type, 0);
  }

  private void put(int key, int type, byte[] data) {
    if (packType != TYPE_RECORD)
      throw new NoSuchElementException("keyed put on a list pack");
    int index = indexOfKey(key);
    Item item = new Item(key, type, data);
    // An existing key is replaced in place, and a new key goes to the insertion point, which keeps
    // the order sorted.
    if (index >= 0)
      items.set(index, item);
    else
      items.add(-(index + 1), item);
  }

  private void putAt(int type, byte[] data, int at) {
    if (packType != TYPE_LIST)
      throw new NoSuchElementException("indexed put on a record pack");
    // A negative or too-large position becomes an append, so -1 means "at the end".
    if (at < 0 || at > items.size())
      at = items.size();
    items.add(at, new Item(0, type, data));
  }

  /************************************ INDEXED ************************************/

  public int getItemTypeAt(int index) {
    return itemAt(index).type;
  }

  /**
   * A bad index throws NoSuchElementException, and a wrong type throws the checked
   * InvalidTypeException.
   */
  public byte[] getItemDataAt(int index, int type) throws InvalidTypeException {
    Item item = itemAt(index);
    if (item.type != type)
      throw new InvalidTypeException("item is of type '" + keyToString(item.type) + "'");
    return item.data.clone();
  }

  public JPack getPackageAt(int index) {
    return new JPack(typed(itemAt(index), TYPE_RECORD));
  }

  public GUID getGuidAt(int index) {
    // The item must have at least 16 bytes.
    return new GUID(typed(itemAt(index), TYPE_GUID, 16));
  }

  public String getStringAt(int index) {
    return decodeString(typed(itemAt(index), TYPE_STRING));
  }

  public void deleteItemAt(int index) {
    // Bounds check first, so a bad index throws NoSuchElementException rather than
    // IndexOutOfBoundsException.
    itemAt(index);
    items.remove(index);
  }

  public void putPackageAt(JPack pack) {
    putPackageAt(pack, -1);
  }

  /** Inserts at <code>at</code>, shifting later items up; -1 or a position past the end appends. */
  public void putPackageAt(JPack pack, int at) {
    // Stores the pack's byte form at this moment; later changes to pack do not reach this copy.
    putAt(pack.packType, pack.getData(), at);
  }

  /** Inserts a raw item of the given type, as <code>putPackageAt</code> inserts a pack. */
  public void putItemDataAt(int type, byte[] data, int at) {
    putAt(type, data.clone(), at);
  }

  public void putGUIDAt(GUID value) {
    putAt(TYPE_GUID, value.getData(), -1);
  }

  public void putStringAt(String value) {
    putAt(TYPE_STRING, encodeString(value), -1);
  }

  /************************************ KEYED ************************************/

  /** Key of the item at <code>index</code>. */
  public int getIndKey(int index) {
    // Any index is accepted; list items return 0.
    return itemAt(index).key;
  }

  public boolean hasItem(int key) {
    // Returns false for a list pack rather than throwing.
    return packType == TYPE_RECORD && indexOfKey(key) >= 0;
  }

  public int getItemType(int key) {
    return item(key).type;
  }

  public int getItemSize(int key) {
    return item(key).data.length;
  }

  public byte[] getItemData(int key, int type) throws InvalidTypeException {
    Item item = item(key);
    if (item.type != type)
      throw new InvalidTypeException("item '" + keyToString(key) + "' is of type '" + keyToString(item.type) + "'");
    return item.data.clone();
  }

  public JPack getPackage(int key) {
    return new JPack(typed(item(key), TYPE_RECORD));
  }

  public boolean getBoolean(int key) {
    // Only the first byte counts; any non-zero value is true.
    return typed(item(key), TYPE_BOOL, 1)[0] != 0;
  }

  public int getInt(int key) {
    return getIntArray(key, 1)[0];
  }

  public int[] getIntArray(int key) {
    return getIntArray(key, 0);
  }

  private int[] getIntArray(int key, int minCount) {
    // minCount 1 lets getInt reject an empty item. data.length / 4 drops trailing bytes, so 9
    // bytes give 2 ints.
    byte[] data = typed(item(key), TYPE_INT, 4 * minCount);
    int[] values = new int[data.length / 4];
    for (int i = 0; i < values.length; i++)
      values[i] = (int) bigEndian(data, 4 * i, 4);
    return values;
  }

  public long getLong(int key) {
    return getLongArray(key, 1)[0];
  }

  public long[] getLongArray(int key) {
    return getLongArray(key, 0);
  }

  private long[] getLongArray(int key, int minCount) {
    return toLongs(typed(item(key), TYPE_LONG, 8 * minCount));
  }

  public double getDouble(int key) {
    return getDoubleArray(key, 1)[0];
  }

  public double[] getDoubleArray(int key) {
    return getDoubleArray(key, 0);
  }

  private double[] getDoubleArray(int key, int minCount) {
    long[] bits = toLongs(typed(item(key), TYPE_DOUBLE, 8 * minCount));
    double[] values = new double[bits.length];
    for (int i = 0; i < bits.length; i++)
      values[i] = Double.longBitsToDouble(bits[i]);
    return values;
  }

  public GUID getGUID(int key) {
    // Only the first 16 bytes are used, even if the item is longer.
    return new GUID(Arrays.copyOf(typed(item(key), TYPE_GUID, 16), 16));
  }

  public String getString(int key) {
    return decodeString(typed(item(key), TYPE_STRING));
  }

  /** Removes the item; a missing key is ignored. */
  public void deleteItem(int key) {
    // A missing key, or any call on a list pack, does nothing.
    int index = (packType == TYPE_RECORD) ? indexOfKey(key) : -1;
    if (index >= 0)
      items.remove(index);
  }

  public void putItemData(int key, int type, byte[] data) {
    // Cloned so that later changes to the caller's array do not change the stored item.
    put(key, type, data.clone());
  }

  public void putPackage(int key, JPack pack) {
    // The item takes the nested pack's own type, 'reco' or 'list'.
    put(key, pack.packType, pack.getData());
  }

  public void putBoolean(int key, boolean value) {
    put(key, TYPE_BOOL, new byte[] { (byte) (value ? 1 : 0) });
  }

  public void putInt(int key, int value) {
    putIntArray(key, new int[] { value });
  }

  public void putIntArray(int key, int[] values) {
    byte[] data = new byte[4 * values.length];
    for (int i = 0; i < values.length; i++)
      putBigEndian(data, 4 * i, 4, values[i]);
    put(key, TYPE_INT, data);
  }

  public void putLong(int key, long value) {
    putLongArray(key, new long[] { value });
  }

  public void putLongArray(int key, long[] values) {
    put(key, TYPE_LONG, fromLongs(values));
  }

  public void putDouble(int key, double value) {
    putDoubleArray(key, new double[] { value });
  }

  public void putDoubleArray(int key, double[] values) {
    long[] bits = new long[values.length];
    for (int i = 0; i < values.length; i++)
      bits[i] = Double.doubleToLongBits(values[i]);
    put(key, TYPE_DOUBLE, fromLongs(bits));
  }

  public void putGUID(int key, GUID value) {
    put(key, TYPE_GUID, value.getData());
  }

  public void putString(int key, String value) {
    put(key, TYPE_STRING, encodeString(value));
  }

  /************************************ ENCODING ************************************/

  private static byte[] encodeString(String value) {
    // Two bytes per UTF-16 unit with no byte-order mark, so "ab" becomes 00 61 00 62.
    return value.getBytes(StandardCharsets.UTF_16BE);
  }

  private static String decodeString(byte[] data) {
    return new String(data, StandardCharsets.UTF_16BE);
  }

  private static long bigEndian(byte[] data, int offset, int length) {
    long value = 0;
    for (int i = 0; i < length; i++)
      value = (value << 8) | (data[offset + i] & 0xFF);
    return value;
  }

  private static void putBigEndian(byte[] data, int offset, int length, long value) {
    // Fills from the last byte backward, shifting value right by 8 each time; only the low length
    // bytes are stored.
    for (int i = length - 1; i >= 0; i--, value >>= 8)
      data[offset + i] = (byte) value;
  }

  private static long[] toLongs(byte[] data) {
    // A trailing group of fewer than 8 bytes is dropped.
    long[] values = new long[data.length / 8];
    for (int i = 0; i < values.length; i++)
      values[i] = bigEndian(data, 8 * i, 8);
    return values;
  }

  private static byte[] fromLongs(long[] values) {
    byte[] data = new byte[8 * values.length];
    for (int i = 0; i < values.length; i++)
      putBigEndian(data, 8 * i, 8, values[i]);
    return data;
  }
}
