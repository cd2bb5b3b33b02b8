package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

/**
 * Representation of a Cumulus asset.
 */
public class Asset {
    /**
     * Holds the native handle. The private constructor sets it directly; the public constructors
     * never assign it in Java and only call initNativeFromString1.
     */
    private long m_native = 0;
    /**
     * Cached by getCumulusSession. It must stay volatile for the double-checked lock there, or
     * another thread could see the reference before the object is fully published.
     */
    private volatile CumulusSession cumulusSession = null;


    /**
     * Wraps an existing native handle without resolving any path or XML.
     */
    private Asset(long native_handle) { this.m_native = native_handle; }

    /**
     * Creates a new {@link Asset}
     * @param inCumulusSession the session to use to connect to the asset
     * @param sXML a string representation of the asset
     * @throws UnresolvableAssetReferenceException when the asset can't be created
     */
    public Asset(CumulusSession inCumulusSession,
                 String sXML)
                    throws UnresolvableAssetReferenceException {
        initNativeFromString1(inCumulusSession,sXML,"");
    }

    /**
     * Creates a new {@link Asset}
     * @param inCumulusSession the session to use to connect to the asset
     * @param sXML a string representation of the asset
     * @param assetHandlingSet the Cumulus Asset Handling Set
     * @throws UnresolvableAssetReferenceException when the asset can't be created
     * @throws InvalidArgumentException when the input reference or the 'assetHandlingSet' is invalid
     */
    public Asset(CumulusSession inCumulusSession,
                 String sXML,
                 String assetHandlingSet)
                    throws UnresolvableAssetReferenceException,
                    InvalidArgumentException {
        initNativeFromString1(inCumulusSession,sXML,assetHandlingSet);
    }


    /**
     * Creates a new asset.
     * @param inCumulusSession the session to use to connect to the asset
     * @param fileOrFolder a file or folder on your system
     * @throws FileNotFoundException when the file or folder does not exist
     */
    public Asset(CumulusSession inCumulusSession,
                 File fileOrFolder)
                    throws FileNotFoundException {
        // Checked before any native call, so a missing path fails with FileNotFoundException. A
        // null File throws NullPointerException here.
        if (!fileOrFolder.exists())
            throw new FileNotFoundException();
        // The absolute path is passed, so a relative File resolves against the JVM's working
        // directory.
        initNativeFromString1(inCumulusSession,fileOrFolder.getAbsolutePath(),"");
    }

    /**
     * Creates a new asset.
     * @param inCumulusSession the session to use to connect to the asset
     * @param fileOrFolder a file or folder on your system
     * @param assetHandlingSet the Cumulus Asset Handling Set
     * @throws FileNotFoundException when the file or folder does not exist
     * @throws InvalidArgumentException when the 'assetHandlingSet' is invalid
     */
    public Asset(CumulusSession inCumulusSession,
                 File fileOrFolder,
                 String assetHandlingSet)
                    throws FileNotFoundException,
                    InvalidArgumentException {
        if (!fileOrFolder.exists())
            throw new FileNotFoundException();
        initNativeFromString1(inCumulusSession,fileOrFolder.getAbsolutePath(),assetHandlingSet);
    }

    /**
     * All four public constructors go through this native initialiser.
     */
    private native void initNativeFromString1(CumulusSession inCumulusSession,String sXML, String assetHandlingSet);


    /**
     * Get current session for the given asset
     * @return the current session for the asset
     */
    public CumulusSession getCumulusSession() {
        // Double-checked locking. The outer check skips the lock once a session is cached, and the
        // inner one stops two threads from both running the native lookup. A null result is not
        // cached, so the lookup repeats on every call.
        if (cumulusSession == null)
            synchronized (this) {
                if (cumulusSession == null)
                    cumulusSession = getCumulusSession1();
            }
        return cumulusSession;
    }
    private native CumulusSession getCumulusSession1();



    /** Returns a new {@link com.norridex.cumulus.fieldvalue.AssetReference} object for the given Asset,
     * associated with the given Asset Handling Set.
     *
     * @param assetHandlingSet a Cumulus Asset HandlingSet
     * @return an {@link com.norridex.cumulus.fieldvalue.AssetReference}
     * @throws InvalidArgumentException when the 'assetHandlingSet' is invalid
     */
    public com.norridex.cumulus.fieldvalue.AssetReference newAssetReference(String assetHandlingSet)
            throws InvalidArgumentException {
        return newAssetReference1(assetHandlingSet);
    }
    private native com.norridex.cumulus.fieldvalue.AssetReference newAssetReference1(String assetHandlingSet);

    /**
     * Get the Asset path or Asset reference for the given asset.
     * @return the Asset path or Asset reference for the given asset
     */
    public String getAsPathOrXMLAssetReference() {
        return getAsPathOrXMLAssetReference1();
    }
    private native String getAsPathOrXMLAssetReference1();


    /**
     * Copy the content of one asset to another asset.
     * <p>
     * This will copy all data from the source asset to the target asset.
     * @param srcAsset source asset
     * @throws CumulusException when the asset can't be copied
     */
    public void copyFrom(Asset srcAsset)
            throws CumulusException {
        copyFrom1(srcAsset);
    }
    private native void copyFrom1(Asset srcAsset);


    /**
     * Converts the Asset into the given destination container.
     * @param destinationContainer the destination container
     * @param parameters conversion parameters
     * @param fileFormatUID file format type
     * @return created asset when successful
     * @throws CumulusException when the asset can't be converted
     */
    public Asset convert(Asset destinationContainer,
                         String parameters,
                         GUID fileFormatUID)
                                throws CumulusException {
        // The public order (parameters, fileFormatUID) differs from the native order
        // (fileFormatUID, parameters). Keep the swap if either signature changes.
        return convert1(destinationContainer,fileFormatUID,parameters);
    }

    private native Asset convert1(Asset destinationContainer, GUID fileFormatUIID, String parameters)
            throws CumulusException;


    /**
     * Redirects the asset to a new Asset.
     * 
     * @param sImageDataXML redirect parameters
     * @param fileFormatUID file format type
     * @return created asset when successful
     */
    public Asset redirect (String sImageDataXML,
                           GUID fileFormatUID)
                                throws CumulusException {
        return redirect1(sImageDataXML, fileFormatUID);
    }

    private native Asset redirect1(String sImageDataXML, GUID fileFormatUID);

    /**
     * Renames the asset to the given name.
     * @param inName New name
     * @throws CumulusException when the asset can't be renamed
     */
    public void rename(String inName)
            throws
            InvalidArgumentException,
            CumulusException {
        // Same as rename(inName, false).
        rename1(inName,false);
    }

    /**
     * Renames the asset to the given name, optionally adding a number if the name already exists.
     * @param inName New name
     * @throws CumulusException when the asset can't be renamed
     */
    public void rename(String inName, boolean addNumberIfExists)
            throws
            InvalidArgumentException,
            CumulusException {
        rename1(inName,addNumberIfExists);
    }

    private native void rename1(String inName, boolean addNumberIfExists);
            
    

    /**
     * Delete the asset.
     */
    public void deleteAsset()
            throws PermissionDeniedException,
            CumulusException {
        deleteAsset1();
    }
    private native void deleteAsset1();

    /**
     * Creates a subasset of the asset using a given asset.
     * @param inTemplateAsset the template asset to create the subasset from
     * @return a new subasset
     * @throws CumulusException when the subasset can't be created
     */
    public Asset createSubAsset(Asset inTemplateAsset)
            throws PermissionDeniedException,
            CumulusException {
        return createSubAsset1(inTemplateAsset);
    }
    private native Asset createSubAsset1(Asset inTemplateAsset);

    /**
     * Creates a subasset of the asset.
     * @param sName name of the subasset
     * @param sFileNameExtension file name extension
     * @return a new subasset
     * @throws CumulusException when the subasset can't be created
     */
    public Asset createSubAsset(String sName,
                                String sFileNameExtension,
                                String sMacFileType, String sMacFileCreator,
                                Date inCreationDate, Date inModificationDate,
                                InputStream inDataFork, InputStream inRsrcFork)
            throws PermissionDeniedException,
            CumulusException {
        // Both streams go to native code as they are; this wrapper neither reads nor closes them.
        return createSubAsset2(sName,sFileNameExtension,
                sMacFileType,sMacFileCreator,
                inCreationDate,inModificationDate,
                inDataFork,inRsrcFork);
    }
    private native Asset createSubAsset2(String sName,
                                         String sFileNameExtension,
                                         String sMacFileType, String sMacFileCreator,
                                         Date inCreationDate, Date inModificationDate,
                                         InputStream inDataFork, InputStream inRsrcFork);


    /**
     * Creates a sub container of an asset.
     * @param sName name of the subcontainer
     * @return a new subasset
     * @throws CumulusException when the subcontainer can't be created
     */
    public Asset createSubContainerAsset(String sName,
                                         Date inCreationDate, Date inModificationDate)
            throws PermissionDeniedException,
            CumulusException {
        return createSubContainerAsset1(sName,inCreationDate,inModificationDate);
    }
    private native Asset createSubContainerAsset1(String sName,
                                                  Date inCreationDate, Date inModificationDate);


    /**
     * Tells if the asset with given '<code>anotherAsset</code>' is the same as 'this'.
     *
     * @param anotherAsset an asset we want to compare the current one to
     * @return true if '<code>anotherAsset</code>' is pointing to the same
     * cumulus asset, or false if not.
     */
    public boolean isSameAsset(Asset anotherAsset) {
        return isSameAsset1(anotherAsset);
    }
    private native boolean isSameAsset1(Asset anotherAsset);


    /**
     * Return the file path for the given asset.
     *
     * @return file path for the given asset
     * @throws CumulusException when the asset can't be found
     */
    public String getFilePath() throws CumulusException {
        return getFilePath1();
    }
    /**
     * Returns the asset as a file, or <code>null</code> if its path can't be determined.
     */
    public File getAsFile() throws CumulusException {
        // Callers must check for null. Any exception, including CumulusException, is caught and
        // becomes a null result.
        try {
            // A null path also lands in the catch, because new File(null) throws
            // NullPointerException.
            return new File(getFilePath());
        } catch (Exception e) {
            return null;
        }
    }
    private native String getFilePath1() ;



    /**
     * Retrieves the asset name in container.
     * @return asset name in container
     */
    public String getNameInContainer() {
        return getNameInContainer1();
    }
    private native String getNameInContainer1();


    /**
     * Retrieves the original name of the asset.
     * @return the original name of the asset
     */
    public String getOriginalName() {
        return getOriginalName1();
    }
    private native String getOriginalName1();


    /**
     * Retrieves the asset file name extension in container.
     *
     * @return asset file name extension in container
     */
    public String getFileNameExtension() {
        return getFileNameExtension1();
    }
    private native String getFileNameExtension1();


    /**
     * Gets the container (parent) asset of this asset.
     *
     * @return parent asset
     * @throws CumulusException when parent can't be get
     */
    public Asset getContainer()
            throws CumulusException {
        return getContainer1();
    }
    private native Asset getContainer1();


    /**
     * Returns if the asset supports versions.
     *
     * @return true if the asset supports versions or false otherwise
     */
    public boolean supportsVersioning() {
        return supportsVersioning1();
    }
    private native boolean supportsVersioning1();


    /**
     * Get all version numbers of the asset as an array of ints.
     *
     * @return a list of all version numbers
     */
    public int[] getVersionNumbers() {
        return getVersionNumbers1();
    }
    private native int[] getVersionNumbers1();


    /**
     * Switch to a different version of the asset.
     *
     * @param nVersionNumber version number of the asset
     */
    public int useVersion(int nVersionNumber) {
        return useVersion1(nVersionNumber);
    }
    private native int useVersion1(int nVersionNumber);


    /**
     * Get the 'version information' of the asset this object is currently looking at.
     * <p>
     * The result wraps the fields 'Date', 'User', 'Comt' and 'Pict'.
     * @return the version information
     */
    public VersionInformation getVersionInformation() {
        return new VersionInformation(getVersionInformation1());
    }
    private native JPack getVersionInformation1();

    

    /**
     * Sets the 'version information' of the asset this object is currently looking at.
     *
     * @param checkinDate The Date to be set on the version.
     * @param checkinUser The (new) user name of the version.
     * @param checkinComment The (new) comment of the version.
     */
    public void setVersionInformation(Date checkinDate, String checkinUser, String checkinComment){
        setVersionInformation1(checkinDate, checkinUser, checkinComment);
    }
    private native void setVersionInformation1(Date checkinDate, String checkinUser, String checkinComment);
   
    
    


    /**
     * Retrieves the asset MAC file type.
     * @return asset MAC file type
     */
    public String getMacFileType() {
        return getMacFileType1();
    }
    private native String getMacFileType1();

    /**
     * Retrieves the asset MAC file creator
     * @return asset MAC file creator
     */
    public String getMacFileCreator() {
        return getMacFileCreator1();
    }
    private native  String getMacFileCreator1();

    /**
     * Retrieves the asset creation date.
     * @return asset creation date
     */
    public Date getCreationDate() {
        return getCreationDate1();
    }
    private native Date getCreationDate1();

    /**
     * Retrieves the asset modification date.
     * @return asset modification date
     */
    public Date getModificationDate() {
        return getModificationDate1();
    }
    private native Date getModificationDate1();


    /**
     * Test if the asset has a Data Stream.
     * @return <code>true</code> if the asset has a data stream
     */
    public boolean hasDataStream() {
        return hasDataStream1();
    }
    private native boolean hasDataStream1();


    /**
     * Open an input data stream for the asset.
     * @return opened input data stream
     */
    public InputDataStream openInputDataStream() {
        return openInputDataStream1();
    }
    private native InputDataStream openInputDataStream1();

    /**
     * Open an input resource stream for the asset.
     * @return opened input resource stream
     */
    public InputDataStream openInputRsrcStream() {
        return openInputRsrcStream1();
    }
    private native InputDataStream openInputRsrcStream1();

    /**
     * Open an output data stream for the asset.
     * @return opened output data stream
     */
    public OutputDataStream openOutputDataStream() {
        return openOutputDataStream1();
    }
    private native OutputDataStream openOutputDataStream1();

    /**
     * Open an output resource stream for the asset.
     * @return opened output resource stream
     */
    public OutputDataStream openOutputRsrcStream() {
        return openOutputRsrcStream1();
    }
    private native OutputDataStream openOutputRsrcStream1();

    /**
     * Get the host asset of this asset.
     *
     * @return the host asset, or <code>null</code> if it can't be retrieved
     */
    public Asset getHostAsset() throws CumulusException {
        // The declared exception never leaves this method. Every exception from getHostAsset1 is
        // caught and returned as null.
        try { return getHostAsset1(); } catch (Exception e) { return null; }
    }
    private native Asset getHostAsset1();

    /**
     * Shows the asset in its container (if possible).
     */
    public void showInContainer() {
        showInContainer1();
    }
    private native void showInContainer1();


    /**
     * Releases the native handle when the object is collected. super.finalize() runs afterwards,
     * and anything it throws is ignored.
     */
    @Override
    protected void finalize() {
        finalizeNative1();
        try { super.finalize(); } catch (Throwable t) {}
    }

    private native void finalizeNative1();

    /**
     * @return The session of this Asset.
     */
    public Object getParent() {
        // The parent is the session, resolved through the same cached lookup as getCumulusSession.
        return getCumulusSession();
    }
    /**
     * An explicit release. It does not stop finalize() from calling finalizeNative1 later.
     */
    public void close() {
        close1();
    }
    private native void close1();


    /**
     * Goes through the native name lookup, so printing or logging an Asset makes a native call.
     */
    public String toString() {
        return getNameInContainer();
    }

    /**
     * Get subasset for a name
     * @param name name of the subasset we're looking for
     * @return {@link Asset} for a name
     * @throws CumulusException when no subasset with this name is found
     */
    public Asset getSubAsset(String name) throws CumulusException {
        return getSubAsset1(name);
    }
    private native Asset getSubAsset1(String name) throws CumulusException;
    
    /**
     * Get assets subassets
     * @return Enumeration of the assets subassets
     */
    public AssetEnumeration getSubAssets() {
        // Builds a new collection and iterator on every call. The returned enumeration cannot be
        // rewound.
        return new AssetEnumeration(getSubAssetsCollection());
    }
    
    /**
     * Get assets subassets
     * @return collection of the assets subassets
     */
    public AssetCollection getSubAssetsCollection() {
        // Not cached like the session; each call asks native code again.
        return getSubAssets1();
    }
    private native AssetCollection getSubAssets1();

    /**
     * Tells if the asset (if container) has subassets.
     * @return <code>true</code> if the asset has sub assets
     */
    public boolean hasSubAssets() {
        return hasSubAssets1();
    }
    private native boolean hasSubAssets1();

    /**
     * Wraps dstFolder as a container asset in this asset's session and converts into it. Returns
     * the result as a File, or null if its path can't be determined.
     */
    public File convert(File dstFolder, String params, GUID guid)
            throws CumulusException, FileNotFoundException {
        if (!dstFolder.exists()) {
            throw new FileNotFoundException();
        }
        return convert(new Asset(this.getCumulusSession(), dstFolder), params, guid).getAsFile();
    }

    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public Date getCheckinDate() {
        // Each of these shortcuts fetches a fresh VersionInformation, so reading several fields
        // makes several native calls.
        return getVersionInformation().getCheckinDate();
    }
    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public String getCheckinUser() {
        return getVersionInformation().getCheckinUser();
    }
    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public String getCheckinComment() {
        return getVersionInformation().getCheckinComment();
    }
    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public void setCheckinComment(String newcomment) throws CumulusException {
        setVersionInformation(null, null, newcomment);
    }
    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public void setCheckinUser(String newuser) throws CumulusException {
        setVersionInformation(null, newuser, null);
    }
    /**
     * Utility method that shortcuts all the {@link VersionInformation}'s access.
     */
    public byte[] getCheckinThumbnail() throws CumulusException {
        return getVersionInformation().getCheckinThumbnail();
    }

    /**
     * Read-only view of a version record pack, keyed by the tags 'User', 'Date', 'Comt' and
     * 'Pict'.
     */
    public static final class VersionInformation
            extends RecordPackWrapper {
        private static final int
                KEY_CHECKIN_USER = JPack.buildKey("User"),
                KEY_CHECKIN_DATE = JPack.buildKey("Date"),
                KEY_CHECKIN_COMMENT = JPack.buildKey("Comt"),
                KEY_CHECKIN_THUMBNAIL = JPack.buildKey("Pict");

        VersionInformation(JPack data) {
            // A null pack becomes an empty record pack, so every getter returns its default
            // instead of failing.
            super(data == null
                    ? JPack.newRecordPack()
                    : data);
        }


        /**
         * A missing user, comment or thumbnail gives null.
         */
        public String getCheckinUser() {
            return getOption(KEY_CHECKIN_USER, (String) null);
        }

        public String getCheckinComment() {
            return getOption(KEY_CHECKIN_COMMENT, (String) null);
        }

        public Date getCheckinDate() {
            // stored in seconds; -1 means not set
            int date = getOption(KEY_CHECKIN_DATE, -1);
            // The cast to long before multiplying is needed. In int arithmetic, any value above
            // 2,147,483 seconds would overflow; for example, 1000 seconds gives new Date(1000000)
            // milliseconds.
            return (date == -1) ?
                    null : new Date(((long)date) * 1000);
        }

        public byte[] getCheckinThumbnail() {
            return getOption(KEY_CHECKIN_THUMBNAIL, (byte[]) null);
        }
    }
}
