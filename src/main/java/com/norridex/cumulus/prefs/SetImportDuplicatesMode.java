/*
 * Enum listing three modes for handling duplicates during settings import.
 */
package com.norridex.cumulus.prefs;

public enum SetImportDuplicatesMode {
    SKIP,
    REPLACE,
    ADD_NUMBER
}
