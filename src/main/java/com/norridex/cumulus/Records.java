package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Provides access to the <code>Record</code>s (assets) inside a catalog.
 */
public class Records {
    private CatalogCollection catalogCollection;
    private RecordItemCollection recordItemCollection;

    public Records(CatalogCollection catalogCollection, RecordItemCollection recordItemCollection) {
        this.catalogCollection = catalogCollection;
        this.recordItemCollection = recordItemCollection;
    }

    public Object getParent() {
        return catalogCollection;
    }

    public CumulusSession getCumulusSession() {
        return catalogCollection.getCumulusSession();
    }

    public int countRecords() {
        return recordItemCollection.getItemCount();
    }

    /**
     * The ID is added to this collection and then looked up again, so the returned Record wraps
     * this collection's own item rather than the argument.
     */
    public Record addRecord(Record record) throws CumulusException {
        recordItemCollection.addItemByID(record.getID());
        return getRecordByID(record.getID());
    }

    /**
     * Copies every known asset to the given asset container.
     *
     * @param dstContainer
     *         the destination asset container
     *
     * @see #copyAssetsTo(java.io.File)
     */
    public void copyAssetsTo(Asset dstContainer) throws CumulusException {
        // The first item that fails throws and ends the loop; assets copied before it stay copied.
        for (Item item : recordItemCollection) {
            item.copyAsset(dstContainer);
        }
    }

    /**
     * Copies every known asset to the given directory.
     *
     * @param dstFolder
     *         the destination directory
     *
     * @see #copyAssetsTo(Asset)
     */
    public void copyAssetsTo(File dstFolder) throws CumulusException, FileNotFoundException {
        // Only existence is checked, and the exception carries no message. The folder is then
        // wrapped as an Asset container for the overload above.
        if (!dstFolder.exists()) {
            throw new FileNotFoundException();
        }

        copyAssetsTo(new Asset(getCumulusSession(), dstFolder));
    }

    /**
     * Exports the metadata of all Records of this collection into the given file.
     * If the export fails, the file is deleted.
     *
     * @param toFile
     *         the destination file
     * @param utf8
     *         <tt>true</tt> for UTF-8 encoding, <tt>false</tt> for the local encoding setting
     *
     * @see com.norridex.cumulus.utils.MetadataExchange
     */
    public void exportRecords(File toFile, boolean utf8) throws CumulusException {
        try {
            FileOutputStream outStream = new FileOutputStream(toFile);
            try {
                MetadataExchange.Format format = utf8
                        ? MetadataExchange.Format.CUMULUS_5_UTF8 : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
                MetadataExchange.exportItems(recordItemCollection, null, outStream, format, null, null);
            } finally {
                // Closing here runs before the catch below, so the stream no longer holds the file
                // when it is deleted.
                outStream.close();
            }
        } catch (Exception e) {
            // Any failure removes the file, including one from opening or closing the stream.
            // Exceptions other than CumulusException are rethrown as a CumulusException that
            // carries only their message.
            toFile.delete();
            throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
        }
    }

    public Record getRecord(int index) {
        // The index is a position in the collection; a one-element ID window starting there gives
        // the item ID.
        return new Record(catalogCollection, this,
                recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(index, 1).get(0)));
    }

    public Record getRecord(String name) throws CumulusException {
        int count = recordItemCollection.getItemCount();
        // Linear scan with one ID lookup per position. The match is exact and case-sensitive, and
        // the first of several records with the same name wins. A null name never matches, so it
        // ends in the exception below.
        for (int i = 0; i < count; i++) {
            RecordItem recordItem =
                    recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(i, 1).get(0));
            if (recordItem.getStringValue(GUID.UID_REC_RECORD_NAME).equals(name)) {
                return new Record(catalogCollection, this, recordItem);
            }
        }

        throw new CumulusException("No Record could be found for name '" + name + "'");
    }

    public Record getRecordByID(int id) throws CumulusException {
        return new Record(catalogCollection, this, recordItemCollection.getRecordItemByID(id));
    }

    public Record newRecord() {
        RecordItem recordItem = recordItemCollection.createRecordItem();
        recordItem.save1();
        return new Record(catalogCollection, this, recordItem);
    }

    public void removeRecord(int index) {
        removeRecord(index, false);
    }

    public void removeRecord(int index, boolean deleteAsset) {
        // Unlike the name and ID variants, this path catches no
        // UnresolvableAssetReferenceException.
        recordItemCollection.getRecordItemByID1(recordItemCollection.getItemIDs(index, 1).get(0))
                .deleteItem1(deleteAsset);
    }

    public void removeRecord(String name) throws CumulusException {
        removeRecord(name, false);
    }

    public void removeRecord(String name, boolean deleteAsset) throws CumulusException {
        int count = recordItemCollection.getItemCount();
        for (int i = 0; i < count; i++) {
            RecordItem recordItem =
                    recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(i, 1).get(0));
            // Only the first record with a matching name is removed. An
            // UnresolvableAssetReferenceException comes as a CumulusException.
            if (recordItem.getStringValue(GUID.UID_REC_RECORD_NAME).equals(name)) {
                try {
                    recordItem.deleteItem(deleteAsset);
                } catch (UnresolvableAssetReferenceException e) {
                    throw new CumulusException(e);
                }

                return;
            }
        }

        throw new CumulusException("No Record could be found for name '" + name + "'");
    }

    public void removeRecordByID(int id) throws CumulusException {
        removeRecordByID(id, false);
    }


    public void removeRecordByID(int id, boolean deleteAsset) throws CumulusException {
        RecordItem recordItem = recordItemCollection.getRecordItemByID(id);
        try {
            // An UnresolvableAssetReferenceException from the delete comes as a CumulusException.
            recordItem.deleteItem(deleteAsset);
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e);
        }
    }

    /**
     * Moves every known asset to the given asset container.
     *
     * @param dstContainer
     *         the destination asset container
     *
     * @see #copyAssetsTo(Asset)
     * @see #moveAssetsTo(java.io.File)
     */
    public void moveAssetsTo(Asset dstContainer) throws CumulusException {
        int numRecords = recordItemCollection.getItemCount();
        // All IDs are fetched in one request before any asset moves, unlike copyAssetsTo, which
        // iterates the collection. If one move fails, the loop stops and the earlier assets stay
        // moved.
        List<Integer> recordIDs = recordItemCollection.getItemIDs(0, numRecords);
        for (int id : recordIDs) {
            RecordItem recordItem = recordItemCollection.getRecordItemByID(id);
            recordItem.moveAsset(dstContainer);
        }
    }

    /**
     * Moves every known asset to the given directory.
     *
     * @param dstFolder
     *         the destination directory
     *
     * @see #copyAssetsTo(java.io.File)
     * @see #moveAssetsTo(Asset)
     */
    public void moveAssetsTo(File dstFolder) throws CumulusException, FileNotFoundException {
        if (!dstFolder.exists()) {
            throw new FileNotFoundException();
        }

        moveAssetsTo(new Asset(getCumulusSession(), dstFolder));
    }
}
