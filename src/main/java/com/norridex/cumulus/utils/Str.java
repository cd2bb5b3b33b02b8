package com.norridex.cumulus.utils;

/**
 * Static string helpers.
 */
public final class Str {

  private Str() {
  }

  /** True for <code>null</code> and for the empty string. */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Escapes one item of a settings path for <code>prefs.PathParser</code>: the escape character
   * '\' and the path syntax characters '/', '[', ']' and ':' get a '\' before them.
   */
  public static String escapePathItem(String item) {
    StringBuilder sb = new StringBuilder(item.length() + 8);
    for (int i = 0; i < item.length(); i++) {
      char c = item.charAt(i);
      if ("\\/[]:".indexOf(c) >= 0)
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Escapes text for XML 1.1 content and attribute values: markup characters become entities,
   * the control characters that XML 1.1 allows only as references become character references,
   * and NUL, which XML cannot carry, is dropped.
   */
  public static String escapeForXML11(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&apos;"); break;
      case 0: break;
      default:
        if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || (c >= 0x7F && c <= 0x9F))
          sb.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
        else
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Turns a colour given as a number (decimal, or hex after "0x" or "#"), as stored for label
   * colours, into the CSS form "#RRGGBB". A string that is not a number throws
   * NumberFormatException.
   */
  public static String convertColorStringToHex(String color) {
    return String.format("#%06X", Integer.decode(color.trim()) & 0xFFFFFF);
  }
}
