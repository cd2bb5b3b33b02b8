/*
 * Checked exception with only a message; LogManager's save joins per-catalog failures into one.
 */
package com.norridex.cumulus.logmanager;

public class CumulusLogManagerException extends Exception {
    public CumulusLogManagerException(String message) {
        super(message);
    }
}
