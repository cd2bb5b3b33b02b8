package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Wrapper for {@link com.norridex.cumulus.fieldvalue.AssetReference}.
 */
public class AssetReference {
    /**
     * Record keys the put...AssetRefPart methods use to find and build a part by class UID and
     * level.
     */
    static int
            KEY_CLID = JPack.buildKey("ClID"),
            KEY_LEVEL = JPack.buildKey("Levl"),
            KEY_DATA = JPack.buildKey("Data");

    private com.norridex.cumulus.fieldvalue.AssetReference
            coreReference;


    /**
     * Constructor, which creates an AssetReference for the given Asset.
     *
     * @param asset an Asset from which this AssetReference should be created
     */
    public AssetReference(CumulusSession inCumulusSession, Asset asset) {
        // The Asset is turned into its path or XML reference string, and a new core reference is
        // built from that string.
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                        inCumulusSession,asset.getAsPathOrXMLAssetReference(),"");
    }

    /**
     * Constructor, which creates an AssetReference for the given Asset.
     *
     * @param asset an Asset from which this AssetReference should be created
     * @param AHS the Cumulus AssetHandlingSet
     */
    public AssetReference(CumulusSession inCumulusSession, Asset asset, String AHS) {
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                        inCumulusSession,asset.getAsPathOrXMLAssetReference(),AHS);
    }

    /**
     * Creates a new asset reference for a file or folder.
     *
     * @param fileOrFolder a file or folder on your system
     * @throws FileNotFoundException when the file or folder does not exist
     */
    public AssetReference(CumulusSession inCumulusSession,File fileOrFolder) throws FileNotFoundException {
        // sanity check
        if (!fileOrFolder.exists())
            throw new FileNotFoundException();

        // construct a path-name part
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,fileOrFolder.getAbsolutePath(),"");
    }

    /**
     * Creates a new asset reference for a file or folder.
     *
     * @param fileOrFolder a file or folder on your system
     * @param AHS the Cumulus AssetHandlingSet
     * @throws FileNotFoundException when the file or folder does not exist
     */
    public AssetReference(CumulusSession inCumulusSession,File fileOrFolder, String AHS) throws FileNotFoundException {
        // sanity check
        if (!fileOrFolder.exists())
            throw new FileNotFoundException();

        // construct a path-name part
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,fileOrFolder.getAbsolutePath(),AHS);
    }

    /**
     * Creates a new asset reference.
     * @param sXML an XML representation of the asset the returned asset reference will reference.
     */
    public AssetReference(CumulusSession inCumulusSession,String sXML) {
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,sXML,"");
    }
    /**
     * Creates a new asset reference.
     * @param sXML an XML representation of the asset the returned asset reference will reference.
     * @param AHS the Cumulus AssetHandlingSet
     */
    public AssetReference(CumulusSession inCumulusSession,String sXML, String AHS) {
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,sXML,AHS);
    }

    /**
     * Constructor to re-create an AssetReference from a Cumulus Data packet.
     *
     * @param dataPack Data packet
     */
    public AssetReference(CumulusSession inCumulusSession,Pack dataPack) {
        // The pack is handed over through toString(), so the core reference receives Pack's text
        // form.
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,dataPack.toString(),"");
    }
    /**
     * Constructor to re-create an AssetReference from a Cumulus Data packet.
     *
     * @param dataPack Data packet
     * @param AHS the Cumulus AssetHandlingSet
     */
    public AssetReference(CumulusSession inCumulusSession,Pack dataPack,String AHS) {
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,dataPack.toString(),AHS);
    }

    /**
     * Constructor to re-create an AssetReference from a byte array.
     *
     * @param dataPart Data packet as bytes
     */
    public AssetReference(CumulusSession inCumulusSession,byte[] dataPart) {
        // Pairs with getData(), which builds these bytes from the XML form in the same way.
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,new Pack(dataPart).toString(),"");
    }
    /**
     * Constructor to re-create an AssetReference from a byte array.
     *
     * @param dataPart Data packet as bytes
     * @param AHS the Cumulus AssetHandlingSet
     */
    public AssetReference(CumulusSession inCumulusSession,byte[] dataPart,String AHS){
        coreReference = new com.norridex.cumulus.fieldvalue.AssetReference(
                inCumulusSession,new Pack(dataPart).toString(),AHS);
    }

    /**
     * Wrap an already existing core structure
     */
    public AssetReference(com.norridex.cumulus.fieldvalue.AssetReference reference) {
        coreReference = reference;
    }

    
    /**
     * equals and hashCode both delegate to the core reference, so they stay consistent. Comparing
     * getClass() means a subclass instance never equals a base instance.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (o.getClass() != this.getClass()))
            return false;
        // object must be AssetReference at this point
        AssetReference testAR = (AssetReference)o;

        return coreReference.equals(testAR.coreReference);
    }
    
    public int hashCode() {
        return coreReference.hashCode();
    }

    public Object getParent() {
        return coreReference.getCumulusSession();
    }

    public CumulusSession getCumulusSession() {
        return coreReference.getCumulusSession();
    }

    /**
     * Returns the number of parts in the asset reference.
     *
     * @return the count of {@link AssetReferencePart}s in this AssetReference
     */
    public int countParts() {
        return coreReference.countParts();
    }

    /**
     * Retrieve the part at the given index.
     *
     * @param index index of the part
     * @return the <code>index</code><sup>th</sup> part
     */
    public AssetReferencePart getPart(int index) {
        return new AssetReferencePart(coreReference.getPart(index));
    }
    
    /**
     * Return an AssetReferencePart object corresponding to the
     * given type. Valid types are (case insensitive):
     * <ul>
     *  <li>Windows</li>
     *  <li>Mac OS</li>
     *  <li>Unix</li>
     *  <li>URL</li>
     *  <li>Vault</li>
     *  <li>ZIP</li>
     * </ul>
     * Any other type is looked up with a new {@link GUID}.
     * @param type the type of asset reference part to retrieve
     * @return the requested AssetReferencePart
     */
    public AssetReferencePart getPart (String type) throws CumulusException {
        // Matching ignores case, so "mac os" and "MAC OS" both select the Mac part. Any other
        // string, including null, maps to a new GUID().
        GUID classUID;
        if ("Windows".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_WIN_FILE;
        else if ("Mac OS".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_MAC_FILE;
        else if ("Unix".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_UNIX_FILE;
        else if ("URL".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_URL;
        else if ("Vault".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_VAULT;
        else if ("ZIP".equalsIgnoreCase(type))
            classUID = GUID.UID_AS_ZIP;
        else
            classUID = new GUID();

        return new AssetReferencePart(coreReference.getPart(classUID));
    }

    public AssetReferencePart getPart (GUID AssetStorageUID) throws CumulusException {
        return new AssetReferencePart(coreReference.getPart(AssetStorageUID));
    }
    

    /**
     * Get an {@link Asset} for an AssetReference.
     *
     * @param bAllowProxyAsset whether a proxy asset may be returned
     * @return requested asset
     */
    public Asset getAsset (boolean bAllowProxyAsset) {
        // The checked UnresolvableAssetReferenceException is rethrown as CumulusException carrying
        // only its message, without the cause.
        try {
            return coreReference.getAsset(bAllowProxyAsset);
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    /**
     * Get an {@link Asset} for an AssetReference.
     *
     * @param bAllowProxyAsset whether a proxy asset may be returned
     * @param hostingCatalog the hosting catalog; currently not used
     * @return requested asset
     */
    public Asset getAsset (boolean bAllowProxyAsset, Catalog hostingCatalog) {
        try {
            return coreReference.getAsset(bAllowProxyAsset); // the catalog is currently ignored
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    /**
     * Get an {@link Asset} for an AssetReference, without allowing a proxy asset.
     */
    public Asset getAsset () {
        // Passes a null catalog, which the two-argument form ignores.
        return getAsset(false, null);
    }

    /**
     * Generates an XML representation of an AssetReference.
     *
     * @return XML representation of {@link AssetReference}
     */
    public String getAsXML() {
        return coreReference.getAsXML();
    }


    /**
     * Get Cumulus Data for AssetReference.
     *
     * <p>
     * To re-create an AssetReference from these Data, use {@link #AssetReference(CumulusSession, byte[])}
     * </p>
     *
     * @return Data corresponding to the AssetReference
     */
    public byte[] getData() {
        // Built from the XML form, so the bytes carry only what getAsXML() includes.
        return new Pack(coreReference.getAsXML()).getData();
    }
    
    
    
    /**
     * Returns the whole reference as new bytes, with the vault part at 'level' replaced or added.
     * coreReference itself is not changed. All four strings must be non-null.
     */
    public byte[] putVaultAssetRefPart(int level, String serverName, String userName, 
            String altServerName, String assetName) {
        JPack ref = JPack.newRecordPack();
        
        // A working copy of this reference's data; only this copy is edited.
        JPack oldRef = new JPack(getData());
        JPack vaultRef = null;
        
        if (serverName == null || userName == null || altServerName == null || assetName == null)
            throw new InvalidParameterException();
        
        ref.putString(VaultAssetRefPart.KEY_SERVER_NAME, serverName);
        ref.putString(VaultAssetRefPart.KEY_USER_NAME, userName);
        ref.putString(VaultAssetRefPart.KEY_ALT_SERVER_NAME, altServerName);
        ref.putString(VaultAssetRefPart.KEY_ASSET_NAME, assetName);

        // remove an existing vault part of the same level
        for (int i=0;i<oldRef.countItems(); i++) {
            // An item that raises JPack.NoSuchElementException while being read is skipped.
            try { 
                vaultRef = oldRef.getPackageAt(i); 
                if ((vaultRef.getGUID(KEY_CLID).equals(GUID.UID_AS_VAULT)) &&
                        (vaultRef.getInt(KEY_LEVEL)==level)) {
                    // Only the first match is removed. vaultRef keeps pointing at it, so the else
                    // branch below reuses that record along with any other keys it holds.
                    oldRef.deleteItemAt(i);
                    break;
                }
                // Reset on every miss, so a null vaultRef after the loop means no part matched.
                vaultRef = null;
            } catch (JPack.NoSuchElementException e) { vaultRef = null; }
        }
        
        // 1115255909 is the four-char tag 'Byte'
        if (vaultRef == null) {
            vaultRef = JPack.newRecordPack();
            vaultRef.putGUID(KEY_CLID, GUID.UID_AS_VAULT);
            vaultRef.putInt(KEY_LEVEL, level);
            vaultRef.putItemData(KEY_DATA, 1115255909, ref.getData());
        } else
            vaultRef.putItemData(KEY_DATA, 1115255909, ref.getData());

        oldRef.putPackageAt(vaultRef);
        
        return oldRef.getData();
    }
    
    /**
     * Same scheme as putVaultAssetRefPart, applied to a URL part; url must be non-null.
     */
    public byte[] putURLAssetRefPart(int level, String url) {
        JPack ref = JPack.newRecordPack();
        
        JPack oldRef = new JPack(getData());
        JPack urlRef = null;
        
        if (url == null)
            throw new InvalidParameterException();
        
        ref.putString(305419896, url);
        
        // remove an existing URL part of the same level
        for (int i=0;i<oldRef.countItems(); i++) {
            try { 
                urlRef = oldRef.getPackageAt(i); 
                if ((urlRef.getGUID(KEY_CLID).equals(GUID.UID_AS_URL)) &&
                        (urlRef.getInt(KEY_LEVEL)==level)) {
                    oldRef.deleteItemAt(i);
                    break;
                }
                urlRef = null;
            } catch (JPack.NoSuchElementException e) { urlRef = null; }
        }
        
        if (urlRef == null) {
            urlRef = JPack.newRecordPack();
            urlRef.putGUID(KEY_CLID, GUID.UID_AS_URL);
            urlRef.putInt(KEY_LEVEL, level);
            urlRef.putItemData(KEY_DATA, 1115255909, ref.getData());
        } else
            urlRef.putItemData(KEY_DATA, 1115255909, ref.getData());

        oldRef.putPackageAt(urlRef);
        
        return oldRef.getData();
    }

    /**
     * Package-private access to the wrapped core reference.
     */
    com.norridex.cumulus.fieldvalue.AssetReference
        getCoreReference() { return coreReference; }
}
