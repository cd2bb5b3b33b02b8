package com.norridex.cumulus.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hex text form of binary data: two digits per byte.
 */
public final class Hex {

  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  private Hex() {
  }

  public static String encode(byte[] data) {
    char[] out = new char[2 * data.length];
    for (int i = 0; i < data.length; i++) {
      out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
      out[2 * i + 1] = DIGITS[data[i] & 0xF];
    }
    return new String(out);
  }

  /**
   * Writes the bytes that the hex text stands for; white space is skipped. A character that is not
   * a hex digit, or an odd number of digits, throws IOException.
   */
  public static void decode(String hex, OutputStream out) throws IOException {
    int high = -1;
    for (int i = 0; i < hex.length(); i++) {
      char c = hex.charAt(i);
      if (Character.isWhitespace(c))
        continue;
      int digit = Character.digit(c, 16);
      if (digit < 0)
        throw new IOException("not a hex digit at " + i + ": '" + c + "'");
      if (high < 0) {
        high = digit;
      } else {
        out.write((high << 4) | digit);
        high = -1;
      }
    }
    if (high >= 0)
      throw new IOException("odd number of hex digits");
  }
}
