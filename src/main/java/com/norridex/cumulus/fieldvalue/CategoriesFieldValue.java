package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The categories field contains the categories set for an item.
 */
public class CategoriesFieldValue implements FieldValue {
    private long m_native;

    // Since the creation of the object is done from within JNI, the only way of constructing it
    // is the private constructor.
    private CategoriesFieldValue(long nativeHandle) {
        // Only native code creates instances; there is no public constructor.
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
        // A null locale throws NullPointerException before reaching native code.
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

    private native int[] getIDs1();

    /**
     * Gets all of the category IDs contained in this field value as an unordered Set.
     *
     * @return A Set of all category IDs for this field value.
     */
    public Set<Integer> getIDs() {
        // Native ids are turned into a Set, so their order is not kept; use getSortedIDs when
        // order matters.
        return CollectionUtilities.toSet(getIDs1());
    }

    private native int[] getSortedIDs1();

    /**
     * Gets all of the category IDs contained in this field value as a sorted List.
     *
     * @return A List of all category IDs for this field value.
     */
    public List<Integer> getSortedIDs() {
        // Sorting is done by the native call; this method only converts the array.
        return CollectionUtilities.toList(getSortedIDs1());
    }

    private native void setIDs1(int[] ids);

    /**
     * Sets the contents of this field value to contain the categories from the given Set.
     *
     * @param categoryIDs A Set of category IDs to set.
     */
    public void setIDs(Set<Integer> categoryIDs) throws InvalidArgumentException {
        // Replaces the whole content, unlike addIDs; being a Set, no id is passed twice.
        setIDs1(CollectionUtilities.toIntArray(categoryIDs));
    }

    private native void addIDs1(int[] ids);

    /**
     * Adds a set of category IDs to this field value.
     *
     * @param categoryIDs A set of category integer ids, that need to be added.
     */
    public void addIDs(Set<Integer> categoryIDs) throws InvalidArgumentException {
        // Adds to the current content; the set's iteration order decides the array order handed to
        // native code.
        addIDs1(CollectionUtilities.toIntArray(categoryIDs));
    }

    private native void addID1(int categoryId);

    /**
     * Adds a specified category ID to this field value.
     *
     * @param categoryID A category integer ID that needs to be added.
     */
    public void addID(int categoryID) throws InvalidArgumentException {
        addID1(categoryID);
    }

    private native void removeID1(int categoryId);

    /**
     * Removes a specified category ID from this field value.
     *
     * @param categoryID A category integer ID that needs to be removed.
     */
    public void removeID(int categoryID) throws InvalidArgumentException {
        removeID1(categoryID);
    }

    private native void removeIDs1(int[] ids);

    /**
     * Removes a set of category IDs from this field value.
     *
     * @param categoryIDs A set of category integer ids, that need to be removed.
     */
    public void removeIDs(Set<Integer> categoryIDs) throws InvalidArgumentException {
        // Removes several ids with one native call rather than one removeID call per id.
        removeIDs1(CollectionUtilities.toIntArray(categoryIDs));
    }

    public String toString() {
        // toString() uses the locale-less display string.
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
