package com.norridex.cumulus.utils;

import java.util.Locale;

/**
 * Tells the operating system the library runs on.
 */
public final class OSTools {

  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

  private OSTools() {
  }

  public static boolean isMac() {
    return OS_NAME.startsWith("mac");
  }

  public static boolean isWin() {
    return OS_NAME.startsWith("windows");
  }
}
