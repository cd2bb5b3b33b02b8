package com.norridex.cumulus.utils;

import org.junit.jupiter.api.Test;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

import static org.junit.jupiter.api.Assertions.*;

/** Strings and icons from the cjc bundle, as the library's classes look them up. */
class BundleCacheTest {

  private final BundleCache cache = BundleCache.getCacheInstance(BundleCacheTest.class.getClassLoader(), "cjc");

  @Test
  void stringsAreFormattedOnlyWithArgumentsAndIconsComeFromTheirFileNames() {
    assertEquals("Unknown condition (type 7)", cache.getStringFromBundle("conditions.unkowncondition.ui.displaystring", "7"));
    assertEquals("in the last 2 full weeks",
        cache.getStringFromBundle("querycondition.date.customrange.0.6.label", new Object[] { 2 }));
    // a locale without its own bundle falls back to the base bundle, and the text stays unformatted
    assertEquals("doesn't contain", cache.getStringFromBundle(Locale.JAPANESE, "querycondition.generic.doesntcontains"));

    assertNull(cache.getStringFromBundle("no.such.key", true));
    assertThrows(MissingResourceException.class, () -> cache.getStringFromBundle("no.such.key"));

    ImageIcon star = cache.getImageIconFromBundle("icon.rating.staron");
    assertEquals(16, star.getIconWidth());
    assertEquals(8, cache.getImageIconFromBundle("icon.rating.staroff", 8, 8, java.awt.Image.SCALE_FAST).getIconWidth());
  }
}
