package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;

import java.util.Locale;

/**
 * A reference to an asset, backed by a native object accessed through JNI.
 */
public class AssetReference {
    // Pointer to the native peer object.
    private long m_native = 0l;
    /**
     * volatile makes the unlocked first read in getCumulusSession see a fully published session;
     * without it another thread could see a stale value.
     */
    private volatile CumulusSession cumulusSession = null;

    // Used by the native code to wrap an existing native object.
    private AssetReference(long nativeHandle) {
        // The handle is kept as given; equals and hashCode depend only on it.
        m_native = nativeHandle;
    }

    /**
     * Creates a new AssetReference object from the given string. The string can be either a
     * path name or of XML format.
     *
     * @param session The CumulusSession with which the AssetReference object will be associated.
     * @param pathNameOrXML The string representing the AssetReference.
     * @param assetHandlingSet The asset handling set name.
     */
    public AssetReference(CumulusSession session, String pathNameOrXML, String assetHandlingSet) {
        initNativeFromString1(session, pathNameOrXML, assetHandlingSet);
    }

    private native void initNativeFromString1(CumulusSession session,
                                              String pathNameOrXML, String assetHandlingSet);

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
        // A null locale throws NullPointerException here; the native side receives only the
        // locale's string form.
        return getDisplayString2(locale.toString());
    }

    private native String getDisplayString2(String localeName);

    public void setFromDisplayString(String value) throws
            InvalidArgumentException {
        setFromDisplayString1(value);
    }

    private native void setFromDisplayString1(String displayString);

    public void setFromDisplayString(Locale locale, String value)
            throws InvalidArgumentException {
        setFromDisplayString2(locale.toString(), value);
    }

    private native void setFromDisplayString2(String localeName, String displayString);

    // Double-checked locking, so that only the first access has to synchronize.
    public CumulusSession getCumulusSession() {
        // First check if the session has already been set.
        if (cumulusSession == null) {
            // If the session hasn't been set yet we call the native code in a synchronized
            // block to allow only a single thread to execute the code (in the rare cases
            // where multiple threads try to access the reference simultaneously).
            synchronized (this) {
                // We then check again thanks to double-checked locking.
                if (cumulusSession == null) {
                    // Once non-null, the session is cached for the object's lifetime; a null
                    // result is not cached and the native lookup runs again next call.
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    public boolean supportsVersioning() {
        return supportsVersioning1();
    }

    private native boolean supportsVersioning1();

    public int countLevels() {
        return countLevels1();
    }

    private native int countLevels1();

    public int countParts() {
        return countParts1();
    }

    private native int countParts1();

    public AssetReferencePart getPart(int index) {
        return getPart1(index);
    }

    private native AssetReferencePart getPart1(int index);

    public AssetReferencePart getPart(GUID classID) {
        return getPart2(classID);
    }

    private native AssetReferencePart getPart2(GUID classID);

    public String getAsXML() {
        return getAsXML1();
    }

    private native String getAsXML1();

    public Asset getAsset(boolean allowProxyAsset)
            throws UnresolvableAssetReferenceException,
            CumulusException {
        return getAsset1(allowProxyAsset);
    }

    private native Asset getAsset1(boolean allowProxyAsset);

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AssetReference that = (AssetReference) obj;

        // Two wrappers are equal only when they share the same native handle, not when their
        // contents match.
        return m_native == that.m_native;
    }

    public int hashCode() {
        // Folds the 64-bit handle into 32 bits, consistent with equals; e.g. handle 0x100000002
        // gives 1 ^ 2 = 3.
        return (int) m_native ^ (int) (m_native >> 32);
    }

    // Releases the native peer object.
    protected void finalize() {
        // The native peer is released first; if that throws, super.finalize() is skipped. Anything
        // super.finalize() throws is swallowed.
        finalizeNative1();
        try {
            super.finalize();
        } catch (java.lang.Throwable t) {}
    }

    private native void finalizeNative1();
}
