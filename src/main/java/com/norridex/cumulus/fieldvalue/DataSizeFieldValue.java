package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.PlatformUtils;

import java.util.Locale;

/**
 * The data size field value holds a data size in bytes.
 */
public class DataSizeFieldValue implements FieldValue {
    private long m_native;

    // Constructed from within JNI; the extra parameter only gives this constructor a
    // signature distinct from the public one taking a long.
    private DataSizeFieldValue(long nativeHandle, boolean forJNI) {
        m_native = nativeHandle;
    }

    /**
     * Default constructor to allow simple construction without additional data.
     */
    public DataSizeFieldValue() {
        initNative1();
    }

    /**
     * A constructor that allows the initialization with the size already set.
     *
     * @param core The initial data size.
     */
    public DataSizeFieldValue(long core) {
        // The native peer must exist before setCoreValue can store the size, so this order is
        // required.
        initNative1();
        setCoreValue(core);
    }

    private native void initNative1();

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
        // Delegates with useAllUnits false, which gives the short form; a null locale is accepted
        // here too.
        return getDisplayString(locale, false);
    }

    /**
     * Returns a display string with the size value, and unit.
     *
     * @param locale Locale used for the display; if null the platform format locale is used.
     * @param useAllUnits if false a short form is used for the display string.
     * @return The formatted size value.
     */
    public String getDisplayString(Locale locale, boolean useAllUnits) {
        // Unlike the other display-string methods, a null locale is allowed here and falls back to
        // the platform format locale.
        return getDisplayString2(locale != null ? locale.toString() :
                PlatformUtils.getFormatLocale().toString(), useAllUnits);
    }

    private native String getDisplayString2(String localeName, boolean displayAllUnits);

    public void setFromDisplayString(String value) throws InvalidArgumentException {
        setFromDisplayString1(value);
    }

    private native void setFromDisplayString1(String displayString);

    public void setFromDisplayString(Locale locale, String value) throws
            InvalidArgumentException {
        // A null locale here throws NullPointerException, unlike getDisplayString(Locale,
        // boolean).
        setFromDisplayString2(locale.toString(), value);
    }

    private native void setFromDisplayString2(String localeName, String displayString);

    /**
     * Returns the current value of this field value in the core data.
     *
     * @return The data size value in bytes.
     */
    public long getCoreValue() {
        return getCoreValue1();
    }

    private native long getCoreValue1();

    /**
     * Sets the size to the given size value (in bytes).
     *
     * @param value The new data size in bytes.
     */
    public void setCoreValue(long value) {
        setCoreValue1(value);
    }

    private native void setCoreValue1(long value);

    public String toString() {
        return getDisplayString();
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DataSizeFieldValue that = (DataSizeFieldValue) obj;

        boolean thatHasValue = that.hasValue();
        boolean thisHasValue = hasValue();
        // A set value never equals an empty one.
        if (thisHasValue != thatHasValue) return false;
        // -1 is only a placeholder: getCoreValue is read only when a value is present, so two
        // empty values compare equal.
        long thisValue = -1;
        long thatValue = -1;
        if (thisHasValue) {
            thisValue = this.getCoreValue();
        }
        if (thatHasValue) {
            thatValue = that.getCoreValue();
        }
        return thisValue == thatValue;
    }

    public int hashCode() {
        int result = hasValue() ? 1 : 0;
        long number = getCoreValue();
        // Folds the 64-bit size into the hash as Long.hashCode does; e.g. a set value of 5 gives
        // 31 * 1 + 5 = 36.
        result = 31 * result + (int) (number ^ (number >>> 32));
        return result;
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
