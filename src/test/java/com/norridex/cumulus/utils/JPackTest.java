/*
 * Tests JPack, a container of typed items addressed by four-character keys in record packs or by
 * index in list packs. A record holding every item type and a nested list is turned into bytes and
 * rebuilt, and the copy must equal the source item for item. Other tests check that keys agree
 * with Pack, that inserting and deleting shift list items, and that getPackage returns a copy.
 * They also check which exception each misuse raises and that initializeFromData refills a pack in
 * place, calling its listeners before and after.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JPackTest {

  /**
   * Shared key; four characters, the last a space.
   */
  private static final int KEY = JPack.buildKey("Key ");

  @Test
  void nestedPackWithEveryItemTypeSurvivesItsByteForm() throws Exception {
    // A list pack nested in the record checks that nesting survives the byte form.
    JPack list = JPack.newListPack();
    list.putStringAt("one");
    list.putGUIDAt(GUID.UID_CAT_NAME);
    JPack record = JPack.newRecordPack();
    // A non-ASCII string checks that the text encoding survives the round trip.
    record.putString(JPack.buildKey("Str "), "Grüße");
    record.putInt(JPack.buildKey("Int "), -7);
    record.putIntArray(JPack.buildKey("Ints"), new int[] { 1, 2, 3 });
    // Long.MIN_VALUE and negative values check that neither sign nor width is lost.
    record.putLong(JPack.buildKey("Lo64"), Long.MIN_VALUE);
    record.putLongArray(JPack.buildKey("Lons"), new long[] { 258, -1 });
    record.putDouble(JPack.buildKey("Dble"), 1.5);
    record.putDoubleArray(JPack.buildKey("Dbls"), new double[] { -0.25 });
    record.putBoolean(JPack.buildKey("Bool"), true);
    record.putGUID(JPack.buildKey("gUid"), GUID.UID_REC_RECORD_NAME);
    // Raw data is stored under a key together with its own type key, and is read back with that
    // same type key.
    record.putItemData(JPack.buildKey("Raw "), JPack.buildKey("Byte"), new byte[] { 0, -1 });
    record.putPackage(JPack.buildKey("List"), list);

    // Rebuilds a pack from the serialised bytes; equals and hashCode then compare the whole
    // content.
    JPack copy = new JPack(record.getData());

    assertEquals(record, copy);
    assertEquals(record.hashCode(), copy.hashCode());
    assertEquals("Grüße", copy.getString(JPack.buildKey("Str ")));
    assertEquals(-7, copy.getInt(JPack.buildKey("Int ")));
    assertArrayEquals(new int[] { 1, 2, 3 }, copy.getIntArray(JPack.buildKey("Ints")));
    assertEquals(Long.MIN_VALUE, copy.getLong(JPack.buildKey("Lo64")));
    assertArrayEquals(new long[] { 258, -1 }, copy.getLongArray(JPack.buildKey("Lons")));
    assertEquals(1.5, copy.getDouble(JPack.buildKey("Dble")));
    assertArrayEquals(new double[] { -0.25 }, copy.getDoubleArray(JPack.buildKey("Dbls")));
    assertTrue(copy.getBoolean(JPack.buildKey("Bool")));
    assertEquals(GUID.UID_REC_RECORD_NAME, copy.getGUID(JPack.buildKey("gUid")));
    assertArrayEquals(new byte[] { 0, -1 }, copy.getItemData(JPack.buildKey("Raw "), JPack.buildKey("Byte")));
    JPack innerList = copy.getPackage(JPack.buildKey("List"));
    assertEquals("one", innerList.getStringAt(0));
    assertEquals(GUID.UID_CAT_NAME, innerList.getGuidAt(1));
    // The XML form keeps the string's non-ASCII characters.
    assertTrue(copy.getXML().contains("Gr\u00fc\u00dfe"));
  }

  @Test
  void keysMatchPackAndReadBack() {
    // Both classes build the same int from a four-character key, and keyToString turns it back
    // into the text.
    assertEquals(com.norridex.cumulus.Pack.buildKey("ID  "), JPack.buildKey("ID  "));
    assertEquals("UID ", JPack.keyToString(JPack.buildKey("UID ")));
  }

  @Test
  void insertAndDeleteShiftListItems() {
    JPack list = JPack.newListPack();
    for (String s : new String[] { "a", "c" }) {
      JPack p = JPack.newRecordPack();
      p.putString(KEY, s);
      list.putPackageAt(p);
    }
    JPack b = JPack.newRecordPack();
    b.putString(KEY, "b");
    // Inserting at index 1 moves c to index 2; deleting index 0 then moves b to index 0.
    list.putPackageAt(b, 1);
    assertEquals("b", list.getPackageAt(1).getString(KEY));
    assertEquals("c", list.getPackageAt(2).getString(KEY));
    list.deleteItemAt(0);
    assertEquals(2, list.countItems());
    assertEquals("b", list.getPackageAt(0).getString(KEY));
  }

  @Test
  void getPackageHandsOutADetachedCopy() {
    JPack outer = JPack.newRecordPack();
    outer.putPackage(KEY, JPack.newRecordPack());
    // Writing to the returned pack leaves the one stored in outer unchanged, because each
    // getPackage gives a separate copy.
    outer.getPackage(KEY).putInt(KEY, 1);
    assertFalse(outer.getPackage(KEY).hasItem(KEY));
  }

  @Test
  void missingKeyBadIndexAndWrongTypeRaiseTheirErrors() {
    JPack record = JPack.newRecordPack();
    record.putInt(KEY, 1);
    // A missing key and a key holding an int both raise NoSuchElementException for getString, so a
    // wrong type reads as absent. Asking for raw data with the wrong type key raises
    // InvalidTypeException instead.
    assertThrows(JPack.NoSuchElementException.class, () -> record.getString(JPack.buildKey("none")));
    assertThrows(JPack.NoSuchElementException.class, () -> record.getString(KEY));
    assertThrows(InvalidTypeException.class, () -> record.getItemData(KEY, JPack.buildKey("Byte")));
    // Deleting a key that is not there raises nothing.
    record.deleteItem(JPack.buildKey("none"));
    JPack list = JPack.newListPack();
    // On an empty list, index 0 is out of range for reads and deletes alike.
    assertThrows(JPack.NoSuchElementException.class, () -> list.getPackageAt(0));
    assertThrows(JPack.NoSuchElementException.class, () -> list.deleteItemAt(0));
    // Two bytes do not form a valid pack, so the constructor rejects them.
    assertThrows(IllegalArgumentException.class, () -> new JPack(new byte[] { 1, 2 }));
  }

  @Test
  void putBooleanReplacesAnItemOfAnotherType() {
    JPack record = JPack.newRecordPack();
    record.putInt(KEY, 1);
    // A put of another type under the same key replaces the item instead of failing.
    record.putBoolean(KEY, false);
    assertFalse(record.getBoolean(KEY));
  }

  @Test
  void initializeFromDataKeepsIdentityAndTellsListeners() {
    JPack pack = JPack.newListPack();
    StringBuilder calls = new StringBuilder();
    pack.addInitializationListener(new JPack.InitializationListener() {
      // pre records the count before loading (0) and post the count after (1), on the same pack
      // object the listener was added to.
      public void preInitializationFromPack() { calls.append("pre ").append(pack.countItems()); }
      public void postInitializationFromPack() { calls.append(" post ").append(pack.countItems()); }
    });
    JPack source = JPack.newListPack();
    source.putStringAt("x");
    pack.initializeFromData(source.getData());
    assertEquals("pre 0 post 1", calls.toString());
  }
}
