/*
 * Checks that the value types format and parse back: byte sizes as int and as long, a resolution,
 * dates with and without a day or month, times of day, and runs of item IDs.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import org.junit.jupiter.api.Test;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** Formatting and parsing of the value types, with the size units from the cjc bundle. */
class ValueFormatsTest {

  @Test
  void valuesFormatAndParseBack() throws Exception {
    assertEquals("10 KB", DataSize.format(10 * 1024));
    assertEquals("20 MB", new DataSize(20 << 20).toString());
    // Parsing ignores the case of the unit: 20 mb is 20 × 2^20 = 20971520 bytes.
    assertEquals(20 << 20, DataSize.parse("20 mb").getValue());
    // 10 GB is 10 × 2^30 = 10737418240 bytes, which is beyond the range of an int, hence
    // DataSizeLong.
    assertEquals(10L << 30, DataSizeLong.parse("10 GB").getValue());
    assertEquals("10 GB", DataSizeLong.format(10L << 30));
    assertEquals(512, DataSize.parse("512 B").getValue());

    ResolutionFieldValue resolution = new ResolutionFieldValue();
    // The value goes out and comes back through the German format, whose decimal sign is a comma,
    // and must still be 72.5.
    resolution.setFromDisplayString(Locale.GERMANY, new ResolutionFieldValue(72.5).getDisplayString(Locale.GERMANY));
    assertEquals(72.5, resolution.getCoreValue());

    DateOnly monthOnly = DateOnly.parse("3/2020", Locale.US);
    assertEquals(2020, monthOnly.getYear());
    assertEquals(3, monthOnly.getMonth());
    assertEquals("3/2020", DateOnly.format(monthOnly, Locale.US));
    // The two-digit year reads as 2020 here and is formatted back with four digits.
    DateOnly full = DateOnly.parse("3/15/20", Locale.US);
    assertEquals(15, full.getDay());
    assertEquals("3/15/2020", DateOnly.format(full, Locale.US));
    // Formatting with four digits keeps 1920 from being read back as 2020.
    assertEquals(1920, DateOnly.parse(DateOnly.format(new DateOnly(1920, 3, 15), Locale.US), Locale.US).getYear());

    // 12:30 is 12 × 3600000 + 30 × 60000 = 45000000 milliseconds.
    assertEquals(45000000, TimeOnly.parse("12:30").getValue());
    assertEquals("01:02:03.004", TimeOnly.format(new TimeOnly(1, 2, 3, 4)));
    assertEquals("01:02:03", TimeOnly.format(new TimeOnly(1, 2, 3, 0)));

    // The set {1, 2, 5, 6, 7, 8, 22} splits into ascending runs 1–2, 5–8 and 22–22, whatever order
    // the input is in.
    assertEquals(Arrays.asList(new ItemIdentifier(1, 2), new ItemIdentifier(5, 8), new ItemIdentifier(22, 22)),
        CollectionUtilities.getIDBlocks(CollectionUtilities.toSet(new int[] { 22, 7, 8, 1, 6, 2, 5 })));
  }

  @Test
  void edgeValuesKeepTheirMeaning() throws Exception {
    // an int size is unsigned
    assertEquals(NumberFormat.getInstance().format(2048) + " MB", DataSize.format(Integer.MIN_VALUE));
    // A year alone before Christ reads as year -44 with month 0 and formats back unchanged.
    DateOnly beforeChrist = DateOnly.parse("44 B.C.");
    assertEquals(-44, beforeChrist.getYear());
    assertEquals(0, beforeChrist.getMonth());
    assertEquals("44 B.C.", DateOnly.format(beforeChrist));
    assertThrows(java.text.ParseException.class, () -> DateOnly.parse("16/2020", Locale.US));
    assertThrows(java.text.ParseException.class, () -> DataSize.parse("many"));
    assertTrue(CollectionUtilities.getIDBlocks(null).isEmpty());
  }
}
