package com.norridex.cumulus;

/**
 * Wrapper, relating to the Core-Layer {@link com.norridex.cumulus.fieldvalue.AssetReferencePart}.
 */
public class AssetReferencePart {
    /**
     * Every accessor delegates to this core part; the wrapper keeps no state of its own.
     */
    private com.norridex.cumulus.fieldvalue.AssetReferencePart
            corePart;

    /**
     * Package-private; AssetReference.getPart wraps core parts with it.
     */
    AssetReferencePart(com.norridex.cumulus.fieldvalue.AssetReferencePart
                               corePart) {
        super();
        this.corePart = corePart;
    }


    public CumulusSession getCumulusSession() {
        return corePart.getCumulusSession();
    }

    /**
     * Get a part's Storage UID.
     * @return UID representing the part's type
     */

    public GUID getAssetStorageUID() {
        return corePart.getAssetStorageUID();
    }


    /**
     * Get the part's binary data.
     * @return bytes contributing the part
     */
    public byte[] getBinaryData() {
       return corePart.getBinaryData();
    }
    /**
     * getData and setData are aliases for the binary-data accessors.
     */
    public byte[] getData() {
        return getBinaryData();
    }

    /**
     * Sets the part's binary data.
     * @param data bytes contributing the part
     */
    public void setBinaryData(byte[] data) {
        corePart.setBinaryData(data);
    }
    
    public void setData(byte[] data) {
        setBinaryData(data);
    }

    
    public int getLevel() {
        return corePart.getLevel();
    }
    
    public String getName() {
        return corePart.getName();
    }

    /**
     * Returns the same as {@link #getName()}, which itself calls {@link com.norridex.cumulus.fieldvalue.AssetReferencePart#getName()} of the
     * linked  {@link com.norridex.cumulus.fieldvalue.AssetReferencePart}.
     *
     * @see #getDisplayString()
     */
    public String toString() {
        return getName();
    }

    /**
     * Returns the display string of the linked {@link com.norridex.cumulus.fieldvalue.AssetReferencePart}.
     */
    public String getDisplayString() {
        return corePart.getDisplayString();
    }

}
