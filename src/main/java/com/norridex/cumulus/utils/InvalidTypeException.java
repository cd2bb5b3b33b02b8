/*
 * Checked exception thrown by JPack's raw item getters when the stored type differs.
 */
package com.norridex.cumulus.utils;

public class InvalidTypeException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidTypeException() {
  }

  public InvalidTypeException(String message) {
    super(message);
  }
}
