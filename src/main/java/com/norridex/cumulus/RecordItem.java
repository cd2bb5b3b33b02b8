/*
 * RecordItem is an Item whose collection is the record item collection. That collection is fetched
 * natively once, cached, and returned by getItemCollection as well. Categories values are read and
 * written through native calls. toString falls back from the record name to the asset name and
 * then to the ID.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;

public class RecordItem extends Item
{
    /**
     * Marked volatile so that a collection set inside the synchronized block is seen by threads
     * that read the field without locking.
     */
    private volatile RecordItemCollection recordItemCollection = null;


    RecordItem(long catalogPeer, int collectionID, int itemID)
    {
        super(catalogPeer, collectionID, itemID);
    }

    @Override
    public ItemCollection getItemCollection() {
    	return getRecordItemCollection();
    }

    public RecordItemCollection getRecordItemCollection()
    {
        // lazily fetched once, double-checked on the volatile field
        if (this.recordItemCollection == null)
        {
            synchronized(this)
            {
                if (this.recordItemCollection == null)
                {
                    this.recordItemCollection = getRecordItemCollection1();
                }
            }
        }
        return this.recordItemCollection;
    }
    private native RecordItemCollection getRecordItemCollection1();


    public CategoriesFieldValue getCategoriesValue() throws CumulusException
    {
        return getCategoriesValue1();
    }
    private native CategoriesFieldValue getCategoriesValue1();

    public void setCategoriesValue(CategoriesFieldValue newCategoriesFieldValue)
        throws CumulusException
    {
        setCategoriesValue1(newCategoriesFieldValue);
    }
    private native void setCategoriesValue1(CategoriesFieldValue newCategoriesFieldValue);


    public String toString()
    {
        // Example: a record with no record name but the asset name a.jpg prints a.jpg; with
        // neither value, item 7 prints RecordItem (7).
        return hasValue(GUID.UID_REC_RECORD_NAME)
            ? getStringValue(GUID.UID_REC_RECORD_NAME)
            : hasValue(GUID.UID_REC_ASSET_NAME)
                ? getStringValue(GUID.UID_REC_ASSET_NAME)
                : "RecordItem (" + getID() + ')';
    }

}
