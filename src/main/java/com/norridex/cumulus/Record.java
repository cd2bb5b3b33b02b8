/*
 * Record wraps a RecordItem together with the CatalogCollection that supplies the session and the
 * Records object returned as its parent. Most methods hand their work straight to the RecordItem.
 * The File overloads of checkOut, convertAsset, copyAssetTo and moveAssetTo first require the
 * folder to exist, wrap it in an Asset bound to the session, call the matching Asset overload and
 * return the resulting Asset as a File. Thumbnail edits read the binary thumbnail value into a
 * Pixmap, change it, write it back and save the item. Exports send this record's single ID through
 * MetadataExchange.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

public class Record
{
    /**
     * Format flag accepted by exportRecord(OutputStream, int); it is the only value that makes
     * that method write anything.
     */
    public static final int METADATA_FORMAT_XMP         = 0x00000001;


    /**
     * Supplies the session for getCumulusSession and the record item collection used by both
     * exportRecord variants.
     */
    private CatalogCollection catalogCollection;
    private Records records;

    private RecordItem recordItem;

    /**
     * The three references are stored as given, without null checks, so a missing
     * catalogCollection only fails later, when a session or an export is needed.
     */
    public Record(CatalogCollection catalogCollection, Records records, RecordItem recordItem)
    {
        this.catalogCollection  = catalogCollection;
        this.records            = records;

        this.recordItem         = recordItem;
    }

    public Object getParent() { return records; }

    public CatalogCollection getCatalogCollection() { return catalogCollection; }

    public CumulusSession getCumulusSession() { return catalogCollection.getCumulusSession(); }

    /**
     * A new AssetReference is built from the record's asset-reference field on every call.
     */
    public AssetReference getAssetReference()
    {
        return new AssetReference(this.recordItem.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE));
    }

    public void setAssetReference(AssetReference assetReference)
    {
        this.recordItem.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, assetReference.getCoreReference());
    }

    /**
     * Only an existing file is accepted: a missing path throws before the reference field is
     * touched. The new reference is created in this record's session.
     */
    public void setAssetReference(java.io.File assetFile)
        throws java.io.FileNotFoundException
    {
        if (assetFile.exists())
        {
            setAssetReference(new AssetReference(getCumulusSession(), assetFile));
        }
        else
        {
            throw new java.io.FileNotFoundException();
        }
    }

    public Categories getCategories() { return new Categories(this, this.recordItem); }

    public void checkIn(String user, String note) throws CumulusException
    {
        checkIn(user, note, "");
    }

    public void checkIn(String user, String note, String handlingSetName) throws CumulusException
    {
        checkIn(user, note, handlingSetName, false);
    }

    /**
     * Both shorter overloads end here, using an empty handling set name and keepCheckedOut set to
     * false.
     */
    public void checkIn(String user, String note, String handlingSetName, boolean keepCheckedOut)
        throws CumulusException
    {
        this.recordItem.checkin(handlingSetName, note, keepCheckedOut, keepCheckedOut, true);
    }

    public Asset checkOut(Asset container) throws CumulusException
    {
        return this.recordItem.checkout(container);
    }

    /**
     * The folder must already exist. The checked-out asset comes back as a File.
     */
    public File checkOut(File folder) throws CumulusException, FileNotFoundException
    {
        if (!folder.exists())
        {
            throw new FileNotFoundException();
        }
        Asset assetContainer = new Asset(getCumulusSession(), folder);

        return checkOut(assetContainer).getAsFile();
    }


    /**
     * The position is looked up by this record's ID in the record item's own collection, not
     * through catalogCollection.
     */
    public int getCollectionIndex()
    {
        RecordItemCollection recordItemCollection = this.recordItem.getRecordItemCollection();
        return recordItemCollection.getItemPosition(this.recordItem.getID());
    }


    /**
     * The order of the last two arguments changes here: RecordItem.convertAsset takes the category
     * filter before the handling set name.
     */
    public Asset convertAsset(Asset newAsset, String handlingSetName, GUID categoryFilter)
        throws CumulusException
    {
        return this.recordItem.convertAsset(newAsset, categoryFilter, handlingSetName);
    }


    public File convertAsset(File folder, String handlingSetName, GUID categoryFilter)
        throws CumulusException, FileNotFoundException
    {
        if (!folder.exists())
        {
            throw new FileNotFoundException();
        }
        Asset assetContainer = new Asset(getCumulusSession(), folder);

        return (convertAsset(assetContainer, handlingSetName, categoryFilter)).getAsFile();
    }


    /**
     * Only the first element of the list returned by copyAsset is returned, and moveAssetTo does
     * the same. An empty list would make get(0) throw IndexOutOfBoundsException.
     */
    public Asset copyAssetTo(Asset container) throws CumulusException
    {
        return this.recordItem.copyAsset(container).get(0);
    }


    public File copyAssetTo(File folder) throws CumulusException, FileNotFoundException
    {
        if (!folder.exists())
        {
            throw new FileNotFoundException();
        }
        Asset assetContainer = new Asset(getCumulusSession(), folder);

        return copyAssetTo(assetContainer).getAsFile();
    }

    public void deleteRecord() { deleteRecord(false); }

    public void deleteRecord(boolean deleteAsset)
    {
        try
        {
            // Failures reach the caller; an unresolvable asset reference comes as a
            // CumulusException, so deleteRecord signals that nothing was deleted.
            this.recordItem.deleteItem(deleteAsset);
        }
        catch (UnresolvableAssetReferenceException uare) { throw new CumulusException(uare); }
    }

    /**
     * Exports only this record's ID, taken from the catalog collection's record item collection.
     * On any failure the partly written file is deleted, and the error reaches the caller as a
     * CumulusException; an existing CumulusException is passed on unchanged.
     */
    public void exportRecord(File exportFile, boolean useUTF8)
        throws CumulusException
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(exportFile);
            try
            {
                // useUTF8 chooses between the two Cumulus 5 formats. The one-argument overload
                // passes false and so uses the local encoding.
                MetadataExchange.Format format = useUTF8
                    ? MetadataExchange.Format.CUMULUS_5_UTF8
                    : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
                MetadataExchange.exportItems(
                    this.catalogCollection.getRecordItemCollection(),
                    Collections.singletonList(getID()),
                    fos, format, null, null);
            }
            finally
            {
                // Closing in finally releases the stream before the catch block tries to delete
                // the file.
                fos.close();
            }
        }
        catch (Exception e)
        {
            exportFile.delete();
            throw e instanceof CumulusException ? (CumulusException)e : new CumulusException(e.getMessage());
        }
    }

    public void exportRecord(File exportFile) throws CumulusException
    {
        exportRecord(exportFile, false);
    }

    /**
     * The lock only covers creating the wrapper. Each call returns a new Fields over the same
     * record item.
     */
    public synchronized Fields getFields()
    {
        return new Fields(this, this.recordItem);
    }

    public int getID() { return this.recordItem.getID(); }

    /**
     * The catalog check comes first, so the permission lookup runs only for catalogs that are not
     * read-only.
     */
    public boolean getIsReadOnly()
    {
        // To determine whether a record of a catalog is read only or
        // not we have to check the catalog type and the access
        // rights of the current user.
        if (this.recordItem.getItemCollection().getCatalog().getCatalogInfo().isReadOnly()) return true;
        if (!this.getCumulusSession().getUserContext().hasPermission("$ModifyItem", getRecordItem())) return true;
        return false;
    }


    public Asset moveAssetTo(Asset container) throws CumulusException
    {
        return this.recordItem.moveAsset(container).get(0);
    }


    public File moveAssetTo(File folder) throws CumulusException, FileNotFoundException
    {
        if (!folder.exists())
        {
            throw new FileNotFoundException();
        }
        Asset assetContainer = new Asset(getCumulusSession(), folder);

        return moveAssetTo(assetContainer).getAsFile();
    }


    public void optimizeThumbnail()
    {
        // The thumbnail is read, optimized in memory, written back and saved; a save failure
        // reaches the caller.
        Pixmap pixmap = new Pixmap(this.recordItem.getBinaryValue(GUID.UID_REC_THUMBNAIL));
        // optimize only changes JPEG-compressed thumbnails and ignores its own CumulusExceptions,
        // so any other thumbnail is written back unchanged.
        pixmap.optimize();
        this.recordItem.setBinaryValue(GUID.UID_REC_THUMBNAIL, pixmap.getPack().getData());
        this.recordItem.save();
    }

    public void rotateThumbnail(int degrees)
    {
        Pixmap pixmap = new Pixmap(this.recordItem.getBinaryValue(GUID.UID_REC_THUMBNAIL));
        // Integer division turns degrees into quarter turns: 90 gives 1, 270 gives 3 and 45 gives
        // 0. Pixmap.rotate re-encodes the thumbnail as a JPEG at its current longer side and marks
        // it High quality.
        pixmap.rotate(degrees / 90);
        this.recordItem.setBinaryValue(GUID.UID_REC_THUMBNAIL, pixmap.getPack().getData());
        this.recordItem.save();
    }

    public void save() throws CumulusException { this.recordItem.save(); }

    public void showLocation() throws CumulusException
    {
        try
        {
            // getAsset(false) resolves the stored reference. If the reference cannot be resolved,
            // the error is rethrown as a CumulusException that carries only the message.
            this.recordItem.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(false).showInContainer();
        }
        catch (UnresolvableAssetReferenceException uare)
        {
            throw new CumulusException(uare.getMessage());
        }
    }


    public void undoCheckOut()
    {
        this.recordItem.undoCheckout1(false);
    }

    public void update(boolean regenerateThumbnail, String handlingSetName) throws CumulusException
    {
        update(regenerateThumbnail, false, false, handlingSetName);
    }

    /**
     * The RecordItem result is turned into an int array. The three shorter overloads drop it, use
     * false for both subasset flags, and update() and update(boolean) also pass a null handling
     * set name.
     */
    public int[] update(boolean regenerateThumbnail, boolean includeAllSubassets, boolean updateSubAssetsAndRemoveInvalidOnes, String handlingSetName) throws CumulusException
    {
        return CollectionUtilities.toIntArray(this.recordItem.update(handlingSetName, "", regenerateThumbnail, includeAllSubassets, updateSubAssetsAndRemoveInvalidOnes, null));
    }

    public void update(boolean regenerateThumbnail) throws CumulusException
    {
        update(regenerateThumbnail, null);
    }

    public void update() throws CumulusException
    {
        update(false, null);
    }


    public void updateAssetReference() throws CumulusException { this.recordItem.updateAssetReference(); }


    /**
     * Returns the record-name field value, or null if the lookup or the String cast fails for any
     * reason.
     */
    public String toString()
    {
        try
        {
            return (String)getFields().getFieldByID(GUID.UID_REC_RECORD_NAME).getValue();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public AssetEnumeration doAction(String assetActionName) throws CumulusException
    {
        // The cast selects the Asset overload rather than the File overload, so a null result
        // container is passed to doAssetAction.
        return doAction(assetActionName, (Asset)null);
    }
    public AssetEnumeration doAction(String assetActionName, Asset resultContainer) throws CumulusException
    {
        return new AssetEnumeration(this.recordItem.doAssetAction(resultContainer, assetActionName));
    }
    /**
     * The folder is wrapped as an Asset in this record's session and used as the result container.
     */
    public AssetEnumeration doAction(String assetActionName, File folder) throws CumulusException, FileNotFoundException
    {
        return doAction(assetActionName, new Asset(getCumulusSession(), folder));
    }


    public void rollback(int version) throws CumulusException { this.recordItem.rollback(version); }

    public void renameAsset(String newName) throws CumulusException
    {
        renameAsset(newName, false);
    }

    public void renameAsset(String newName, boolean addIndex) throws CumulusException
    {
        this.recordItem.renameAsset(newName, addIndex);
    }

    /**
     * Any format other than METADATA_FORMAT_XMP returns without writing. The destination stream is
     * not closed here, so the caller still owns it.
     */
    public void exportRecord(OutputStream destination, int metaDataFormat)
        throws CumulusException
    {
        if (metaDataFormat == METADATA_FORMAT_XMP)
        {
            try
            {
                MetadataExchange.exportItems(
                    this.catalogCollection.getRecordItemCollection(),
                    Collections.singletonList(this.getID()),
                    destination, MetadataExchange.Format.XMP, null, null);
            }
            catch (Exception e)
            {
                // Convert any exceptions thrown by exportItems to CumulusExceptions.
                throw new CumulusException(e.getMessage());
            }
        }
    }

    /**
     * Gets the underlying item of this Record
     * @return the <code>RecordItem</code>
     * */
    public RecordItem getRecordItem()
    {
        return this.recordItem;
    }
}
