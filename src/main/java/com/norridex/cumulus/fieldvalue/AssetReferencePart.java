package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;

/**
 * Implements a level in an AssetReference. As an AssetReference is a recursive
 * aggregate, one has also to provide access to the aggregated levels.
 */
public class AssetReferencePart {
    // Pointer to the native peer object.
    private long m_native = 0l;
    /**
     * volatile is required for the double-checked locking in getCumulusSession to publish the
     * session across threads.
     */
    private volatile CumulusSession cumulusSession = null;

    // Used by the native code to wrap an existing native object.
    private AssetReferencePart(long nativeHandle) {
        // Only native code builds instances, so every part wraps an existing native handle.
        m_native = nativeHandle;
    }

    /**
     * Double-checked locking: only the first successful lookup synchronizes; a null result from
     * the native call is not cached and is retried.
     */
    public CumulusSession getCumulusSession() {
        // First check if the session has already been set.
        if (cumulusSession == null) {
            // If the session hasn't been set yet we call the native code in a synchronized
            // block to allow only a single thread to execute the code (in the rare cases
            // where multiple threads try to access the reference simultaneously).
            synchronized (this) {
                // We then check again thanks to double-checked locking.
                if (cumulusSession == null) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    /**
     * Returns the storage UID of this part of the AssetReference.
     *
     * @return The asset storage GUID of this part.
     */
    public GUID getAssetStorageUID() {
        return getAssetStorageUID1();
    }

    private native GUID getAssetStorageUID1();

    /**
     * Returns the part as binary data.
     *
     * @return The binary data array representing this part.
     */
    public byte[] getBinaryData() {
        return getBinaryData1();
    }

    private native byte[] getBinaryData1();

    /**
     * Set this part from a binary data array.
     *
     * @param data The data to be set for this part.
     */
    public void setBinaryData(byte[] data) {
        // The array is handed straight to native code with no checks here.
        setBinaryData1(data);
    }

    private native void setBinaryData1(byte[] binaryData);

    /**
     * Gets the level of this part.
     *
     * @return The level of this part.
     */
    public int getLevel() {
        return getLevel1();
    }

    private native int getLevel1();

    /**
     * Get the name of this part.
     *
     * @return The name of this asset reference part.
     */
    public String getName() {
        return getName1();
    }

    private native String getName1();

    /**
     * Get the display string for this part.
     *
     * @return The display string to be displayed.
     */
    public String getDisplayString() {
        return getDisplayString1();
    }

    private native String getDisplayString1();

    // Releases the native peer object.
    protected void finalize() {
        // Releases the native peer before super.finalize(); any Throwable from super.finalize() is
        // ignored.
        finalizeNative1();
        try {
            super.finalize();
        } catch (java.lang.Throwable t) {}
    }

    private native void finalizeNative1();
}
