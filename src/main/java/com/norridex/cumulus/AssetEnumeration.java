/*
 * Adapts an AssetCollection to a raw Enumeration by taking one iterator at construction. The
 * Enumeration methods delegate to hasMoreAssets and nextAsset, which forward to that iterator, so
 * each instance can be read only once.
 */
package com.norridex.cumulus;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wrapper for {@link AssetCollection}, that holds an iterator and helps providing an 
 * {@code Enumeration}
 */
public class AssetEnumeration
        implements Enumeration {

    private AssetCollection assetCollection;
    private Iterator<Asset> assetCollectionIterator;

    AssetEnumeration(AssetCollection assetCollection) {
        this.assetCollection = assetCollection;
        this.assetCollectionIterator = assetCollection.iterator();
    }
    
    /**
     * Does nothing, and leaves the wrapped collection open.
     */
    public void close() {
    }
    
    public CumulusSession getCumulusSession() {
        return this.assetCollection.getCumulusSession();
    }
    
    public boolean hasMoreElements() {
        return hasMoreAssets();
    }

    public boolean hasMoreAssets() {
        return this.assetCollectionIterator.hasNext();
    }

    public Object nextElement() {
        return nextAsset();
    }

    /**
     * Returns the iterator's next asset; what happens past the end depends on the native iterator.
     */
    public Asset nextAsset() throws NoSuchElementException {
        return assetCollectionIterator.next();
    }
}
