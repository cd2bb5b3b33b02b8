package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A field value holding cross references to other items.
 * <p/>
 * Internally a cross reference is represented by a relation id, and an item id.
 */
public class AssetXRefFieldValue implements FieldValue {
    /**
     * Handle of the native peer; in Java only the private constructor assigns it.
     */
    private long m_native;

    public AssetXRefFieldValue(byte[] coreValue) {
        // Builds the native peer from a raw core value; the bytes are passed as is.
        initNative1(coreValue);
    }

    private native void initNative1(byte[] coreValue);

    // This JNI enabled class will be constructed from within the JNI and therefore
    // we have a private constructor for the native creation.
    private AssetXRefFieldValue(long nativeHandle) {
        m_native = nativeHandle;
    }

    public boolean hasValue() {
        return hasValue1();
    }

    private native boolean hasValue1();

    public void clearValue() {
        clearValue1();
    }

    private native void clearValue1();

    public String getDisplayString() {
        return getDisplayString1();
    }

    private native String getDisplayString1();

    public String getDisplayString(Locale locale) {
        // A null locale throws NullPointerException before the native call.
        return getDisplayString2(locale.toString());
    }

    private native String getDisplayString2(String localeName);

    public void setFromDisplayString(String value) throws InvalidArgumentException {
        setFromDisplayString1(value);
    }

    private native void setFromDisplayString1(String displayString);

    public void setFromDisplayString(Locale locale, String value) throws
            InvalidArgumentException {
        setFromDisplayString2(locale.toString(), value);
    }

    private native void setFromDisplayString2(String localeName, String displayString);

    private native GUID[] getRelations1();

    /**
     * Returns a set of the relation ids currently stored in this field value.
     *
     * @return Set of GUIDs containing all relation ids.
     */
    public Set<GUID> getRelations() {
        Set<GUID> result = new HashSet<GUID>();
        GUID[] relationGUIDs = getRelations1();
        // Duplicates in the returned array collapse into one set entry, and their order is lost.
        result.addAll(Arrays.asList(relationGUIDs));
        return result;
    }

    private native int[] getReferences1(GUID relationID);

    /**
     * Returns a set of all referenced item ids for the given relation id (if any, otherwise empty set).
     *
     * @param relationID Relation id for the references.
     * @return Set of Integers representing all referenced item ids.
     */
    public Set<Integer> getReferences(GUID relationID) {
        Set<Integer> result = new HashSet<Integer>();
        int[] references = getReferences1(relationID);
        // Each id is boxed into an Integer; repeated ids appear once, and an empty array gives an
        // empty set.
        for (int id : references) {
            result.add(id);
        }
        return result;
    }

    private native boolean containsReference1(GUID relationID, int itemId);

    /**
     * Returns true if the specified relation contains a reference to the specified item id.
     *
     * @param relationID Relation id for the references.
     * @param itemID Item id for checking for reference.
     * @return True if there is a reference for the given item id False otherwise.
     */
    public boolean containsReference(GUID relationID, int itemID) {
        return containsReference1(relationID, itemID);
    }

    /**
     * Returns a map of all referenced names for the given item ids.
     *
     * @param itemIDs Set of Integers containing item ids.
     * @return Map of item id and item name pairs, for all valid references.
     */
    public Map<Integer, String> getReferencedItemNames(Set<Integer> itemIDs) {
        Map<Integer, String> result = new HashMap<Integer, String>();
        // The set's iteration order decides the array order sent to native code; the result map is
        // keyed by id, so that order does not matter.
        int[] ids = CollectionUtilities.toIntArray(itemIDs);
        JPack itemNames = getReferencedItemNames1(ids);
        // Only entries the native side returned are visited, so the map can hold fewer entries
        // than itemIDs.
        int foundItems = itemNames.countItems();
        // If the item couldn't be found inside the JPack, we skip it and go to the next one.
        for (int j = 0; j < foundItems; ++j) {
            try {
                // Keys come from the JPack rather than from itemIDs; an entry whose key or name
                // lookup throws NoSuchElementException is left out instead of failing the whole
                // call.
                int key = itemNames.getIndKey(j);
                String name = itemNames.getString(key);
                result.put(key, name);
            } catch (JPack.NoSuchElementException e) {
                // ignore
            }
        }
        return result;
    }

    private native JPack getReferencedItemNames1(int[] itemIDs);

    private native void addReference1(GUID relationID, int itemId, String itemName);

    /**
     * Adds a single reference for a given relation id, and item id.
     *
     * @param relationID Relation id for the reference.
     * @param itemID Item id associated with the reference.
     * @param itemName Name of the item associated with the reference.
     */
    public void addReference(GUID relationID, int itemID, String itemName) {
        // The item name travels with the reference to the native side; no checks are made here.
        addReference1(relationID, itemID, itemName);
    }

    private native void removeReference1(GUID relationID, int itemId);

    /**
     * Removes the reference for a given relation id, and item id from the field value.
     *
     * @param relationID Relation id for the reference.
     * @param itemID Item id associated with the reference.
     */
    public void removeReference(GUID relationID, int itemID) {
        removeReference1(relationID, itemID);
    }

    private native void removeAllReferences1(GUID relationID);

    /**
     * Removes all references for a given relation id from the field value.
     *
     * @param relationID Relation id for the references.
     */
    public void removeAllReferences(GUID relationID) {
        // Affects only the given relation; references under other relation ids stay.
        removeAllReferences1(relationID);
    }


    public String toString() {
        // toString() is the locale-less display string from native code.
        return getDisplayString();
    }

    // Releases the native peer object.
    protected void finalize() {
        finalizeNative1();
        try {
            super.finalize();
        } catch (java.lang.Throwable t) {}
    }

    private native void finalizeNative1();
}
