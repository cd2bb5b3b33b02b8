package com.norridex.cumulus;

import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds record items from several catalogs; lookups and sub-collections are addressed by catalog
 * ID.
 */
public class MultiRecordItemCollection extends MultiItemCollection {
    /**
     * <p>
     * This constructor initializes a Java MultiRecordItemCollection object with a given native object.
     * </p>
     * <p>
     * This constructor is NOT for public consumption.
     * </p>
     *
     * @param nativeObject
     * The native object for this Java object.
     */
    MultiRecordItemCollection(long nativeObject) {
        super(nativeObject, "AssetRecords");
    }
    /**
     * <p>
     * This method makes a copy of this MultiRecordItemCollection object, optionally as an empty clone.
     * </p>
     *
     * @param empty
     * A value indicating if the new collection should be created empty.
     * @return A new MultiRecordItemCollection object instance, encapsulating the newly created native object.
     */
    @Override
    public MultiRecordItemCollection clone(boolean empty) {
        return (MultiRecordItemCollection) super.clone(empty);
    }

    /**
     * Generic lookup; returns the same RecordItem as getRecordItemByID, typed as Item.
     */
    @Override
    public Item getItemByID(int catalogID, int recordID) throws ItemNotFoundException, CumulusException{
        return getRecordItemByID1(catalogID,recordID);
    }
    /**
     * Convenience overload; id must not be null, as its catalog and item IDs are read directly.
     */
    public RecordItem getRecordItemByID(ItemIdentifier id) throws ItemNotFoundException, CumulusException{
        return getRecordItemByID(id.getCatalogID(),id.getItemID());
    }
    public RecordItem getRecordItemByID(int catalogID, int recordID) throws ItemNotFoundException, CumulusException{
        return getRecordItemByID1(catalogID,recordID);
    }

    private native RecordItem getRecordItemByID1(int catalogID, int recordID);

    @Override
    public ItemCollection getItemCollection(int catalogID) throws InvalidArgumentException, CumulusException{
        return getRecordItemCollection(catalogID);
    }
    /**
     * <p>
     * This method retrieves the portion of a multi-record item collection that contains the records from a given catalog.
     * </p>
     *
     * @param catalogID The ID of the catalog whose records are returned.
     *
     * @return A RecordItemCollection object that contains records from the given catalog.
     */
    public RecordItemCollection getRecordItemCollection(int catalogID) throws InvalidArgumentException, CumulusException{
        return getRecordItemCollection1(catalogID);
    }

    private native RecordItemCollection getRecordItemCollection1(int catalogID);

    /**
     * <p>
     * This method finds the records that use the indicated category items.
     * </p>
     * <p>
     * The categoryIDs argument maps each catalog ID to the Set of IDs of the categories in that catalog to be
     * used in the find request.
     * </p>
     *
     * @param categoryIDs Determines the search that will be performed.
     * @param flags
     * Determines search configuration, or <code>null</code> to use
     * FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.
     * @param combine
     * Determines how the found records combine with the records currently in the collection. Use <code>null</code> to
     * use CombineMode.FIND_NEW.
     *
     * @throws com.norridex.cumulus.exceptions.CumulusException An exception will be thrown if the search cannot be performed.
     */
    public void find(Map<Integer, Set<Integer>> categoryIDs, EnumSet<FindFlag> flags, CombineMode combine) throws CumulusException {
        //create the internal version
        Map<Integer,int[]> map = new HashMap<Integer, int[]>(categoryIDs.size());
        // The native side takes int arrays, so each catalog's Set becomes an int[]. For example,
        // {3: {10, 12}} is sent as {3: [10, 12]}, in the Set's iteration order. A null categoryIDs
        // throws NullPointerException before any search runs.
        for(Map.Entry<Integer, Set<Integer>> entry : categoryIDs.entrySet()){
            map.put(entry.getKey(),CollectionUtilities.toIntArray(entry.getValue()));
        }
        // A null flags or a null combine falls back to the defaults documented above. A non-null
        // flag set is folded into one int by FindFlag.getAll.
        int flagid = flags != null ? FindFlag.getAll(flags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
        int combineid = combine != null ? combine.getID() : CombineMode.FIND_NEW.getID();
        find1(map, flagid, combineid);
    }

    private native void find1(Map<Integer, int[]> categoryIDs, int flags, int combine) throws CumulusException;

    /**
     * <p>
     * This method saves a collection of records as a collection set.
     * </p>
     *
     * @param collectionSetName The name of the collection set; must not be empty.
     * @param shared Determines whether or not other users can view this collection set.
     * @param type The type of the collection set.
     *
     * @return A JPack describing the saved collection set.
     */
    public JPack save(String collectionSetName, boolean shared, CollectionType type) throws PermissionDeniedException, CumulusException {
        // The name is checked here so the native save never runs with an empty name. type must not
        // be null, since its ID is read after this check.
        if(Str.isEmpty(collectionSetName))
            throw new CumulusException("Empty name not allowed");
        return save1(collectionSetName, shared, type.getID(), null);// no expiration date
    }
    /**
     * <p>
     * This method saves a collection of records as a shared collection set.
     * </p>
     *
     * @param collectionSetName The name of the collection set; must not be empty.
     * @param type The type of the collection set.
     * @param expirationDate When this collection set should expire
     * @return A JPack describing the saved collection set.
     * @throws PermissionDeniedException if the collection set may not be saved
     * @throws CumulusException if the name is empty or saving fails
     */
    public JPack save(String collectionSetName, CollectionType type, Date expirationDate) throws PermissionDeniedException, CumulusException {
        if(Str.isEmpty(collectionSetName))
            throw new CumulusException("Empty name not allowed");
        // This overload always saves as shared, and the expiration date is handed to the native
        // save as given.
        return save1(collectionSetName, true, type.getID(), expirationDate);
    }

    private native JPack save1(String collectionSetName, boolean shared, int type, Date expirationDate);

}
