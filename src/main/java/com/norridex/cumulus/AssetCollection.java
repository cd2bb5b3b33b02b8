/*
 * Wraps a native collection of assets held through the m_native handle. Collections are made
 * natively from an Asset array, and the List overload converts first. Iteration uses a nested
 * Iterator that wraps its own native iterator handle. The session is fetched lazily and cached,
 * and both the collection and each iterator free their native side in finalize.
 */
package com.norridex.cumulus;

import java.util.List;

public class AssetCollection implements Iterable<Asset> {
    public void close() {
        close1();
    }
    private native void close1();
    
    /**
     * Copies the list into an array sized to the list before handing it to native code; a null
     * list throws NullPointerException here.
     */
    public static AssetCollection create(List<Asset> l) {
        return create1(l.toArray(new Asset[l.size()]));
    }
    
    public static AssetCollection create(Asset... assets) {
        return create1(assets);
    }
    private static native AssetCollection create1(Asset[] assets); 
    
    private long m_native = 0;
    private AssetCollection(long native_handle) { this.m_native = native_handle; }

    /**
     * Double-checked locking: the volatile field makes a session set by one thread visible to the
     * others. If the native call returns null, the lookup is repeated on the next call.
     */
    public CumulusSession getCumulusSession() {
        if (cumulusSession == null)
            synchronized (this) {
                if (cumulusSession == null)
                    cumulusSession = getCumulusSession1();
            }
        return cumulusSession;
    }
    private volatile CumulusSession cumulusSession = null;

    private native CumulusSession getCumulusSession1();

    private static class Iterator
            implements java.util.Iterator<Asset>
    {
        private long m_native = 0;
        private Iterator(long native_handle) {
            this.m_native = native_handle;
        }
        /**
         * Each iterator frees its own native iterator when it is collected, apart from the
         * collection's handle.
         */
        protected void finalize() {
            finalizeNative1();
            try { super.finalize(); } catch (Throwable t) {}
        }
        private native void finalizeNative1();

        public boolean hasNext() {
            return hasNext1();
        }
        private native boolean hasNext1();

        public Asset next() {
            return next1();
        }
        private native Asset next1();

        /**
         * Removal is not supported, so iteration never changes the collection.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Returns a new (Java) iterator, that is coupling a natively allocated iterator working on the given collection
     * @return Iterator for collection
     */
    public java.util.Iterator<Asset> iterator() {
        return iterator1();
    }

    private native Iterator iterator1();


    /**
     * Releases the native collection, and ignores any Throwable from the superclass finalizer so
     * that cleanup never throws.
     */
    protected void finalize() {
        finalizeNative1();
        try { super.finalize(); } catch (Throwable t) {}
    }
    private native void finalizeNative1();
}
