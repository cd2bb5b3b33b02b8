package com.norridex.cumulus.utils;

import java.awt.Font;
import java.util.Locale;

/**
 * Platform defaults for formatting and display.
 */
public final class PlatformUtils {

  private PlatformUtils() {
  }

  /** The locale used to format and parse values for display. */
  public static Locale getFormatLocale() {
    return Locale.getDefault(Locale.Category.FORMAT);
  }

  /** The platform's default dialog font. */
  public static Font getDefaultSystemFont() {
    return new Font(Font.DIALOG, Font.PLAIN, 12);
  }
}
