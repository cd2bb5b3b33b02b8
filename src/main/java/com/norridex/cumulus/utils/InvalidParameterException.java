/*
 * Unchecked exception for a rejected argument; callers need not declare or catch it.
 */
package com.norridex.cumulus.utils;

public class InvalidParameterException extends IllegalArgumentException {
  private static final long serialVersionUID = 1L;

  public InvalidParameterException() {
  }

  public InvalidParameterException(String message) {
    super(message);
  }
}
