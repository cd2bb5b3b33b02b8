/*
 * Holds one parsed path segment as a list of keys and a list of values. It counts as a record
 * while values is empty and as a list otherwise; PathParser fills it and checks the list sizes.
 */
package com.norridex.cumulus.prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation class
 */
class PathEntry {

    protected List<String> keys = new ArrayList<String>();
    protected List<String> values = new ArrayList<String>();

    protected PathEntry() {
    }

    protected boolean isRecord() {
        return values.isEmpty();
    }

    protected boolean isList() {
        return !values.isEmpty();
    }

    /**
     * Throws IndexOutOfBoundsException if no key was added.
     */
    protected String getRecordKey() {
        return keys.get(0);
    }

    protected List getKeys() {
        return keys;
    }

    protected List getValues() {
        return values;
    }

    protected void addKey(String key) {
        keys.add(key);
    }

    protected void addValue(String value) {
        values.add(value);
    }

    public String toString() {
        return "PathEntry [" + isRecord() + ", " + keys + ", " + values + "]";
    }
}
