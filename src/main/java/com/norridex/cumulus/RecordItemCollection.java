/*
 * RecordItemCollection is the ItemCollection for records: it creates and looks up record items and
 * runs category searches, each through a private or package-private native call. getItemByID and
 * getRecordItemByID use the same native lookup, and createRecordItem() passes null permissions.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.EnumSet;
import java.util.Set;

public class RecordItemCollection extends ItemCollection
{
    private RecordItemCollection(long coreCatalogCollectionPeer,
        Catalog catalog, String name)
    {
        super(coreCatalogCollectionPeer, catalog, name);
    }


    public RecordItemCollection clone() {
        return (RecordItemCollection)super.clone();
    }


    /**
     * The no-argument form calls the native create with null permissions, while createItem(String)
     * defers to the superclass.
     */
    public Item createItem()
        throws PermissionDeniedException, CumulusException
    {
        return createItem1(null);
    }
    public Item createItem(String permissions)
        throws PermissionDeniedException, CumulusException
    {
        return super.createItem(permissions);
    }
    private native Item createItem1(String permissions);


    public RecordItem createRecordItem()
        throws PermissionDeniedException, CumulusException
    {
        return createRecordItem1(null);
    }
    public RecordItem createRecordItem(String permissions)
        throws PermissionDeniedException, CumulusException
    {
        return createRecordItem1(permissions);
    }
    private native RecordItem createRecordItem1(String permissions);


    public Item getItemByID(int recordID)
        throws ItemNotFoundException, CumulusException
    {
        return getRecordItemByID1(recordID);
    }


    public RecordItem getRecordItemByID(int recordID)
        throws ItemNotFoundException, CumulusException
    {
        return getRecordItemByID1(recordID);
    }
    native RecordItem getRecordItemByID1(int recordID);


    public int find(Set<Integer> categoryIDs, EnumSet<FindFlag> flags, CombineMode combineMode)
        throws CumulusException
    {
        // When flags is null, the user's category search settings are used; otherwise the set is
        // combined by FindFlag.getAll. A null combine mode defaults to FIND_NEW. The int result is
        // returned exactly as the native search gives it.
        int flagsVal = flags != null ? FindFlag.getAll(flags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
        int combineVal = combineMode != null ? combineMode.getID() : CombineMode.FIND_NEW.getID();
        return find1(CollectionUtilities.toIntArray(categoryIDs), flagsVal, combineVal);
    }
    private native int find1(int[] categoryIDs, int flags, int combineMode);
}
