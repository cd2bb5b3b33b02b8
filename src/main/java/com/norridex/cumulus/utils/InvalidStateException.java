/*
 * Checked exception, with optional message and cause, that callers must catch or declare.
 */
package com.norridex.cumulus.utils;

public class InvalidStateException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidStateException() {
  }

  public InvalidStateException(String message) {
    super(message);
  }

  public InvalidStateException(String message, Throwable cause) {
    super(message, cause);
  }
}
