package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.db.RecordData;
import com.norridex.cumulus.db.statistics.BooleanFieldData;
import com.norridex.cumulus.db.statistics.CategoriesFieldData;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.db.statistics.LabelFieldData;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.db.statistics.LongFieldData;
import com.norridex.cumulus.db.statistics.RatingFieldData;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.db.statistics.StringEnumFieldData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.prefs.QueryConditionBase;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A MultiItemCollection describes a set of items.
 * <p/>
 * Two MultiItemCollections are equal if they point to the same native collection.
 */
public class MultiItemCollection implements Iterable<Item>
{
    private static int GLOBAL_EVENT_SOURCE_CONSTANT = 1;
    private static EventManager<MultiItemCollection, CollectionListener<MultiItemCollection>, CollectionEventObject<MultiItemCollection>> collectionEventManager =
        new EventManager<MultiItemCollection, CollectionListener<MultiItemCollection>, CollectionEventObject<MultiItemCollection>>();

    protected long m_native;
    private String tableName;

    /** The Cumulus server session of this item collection */
    private volatile CumulusSession cumulusSession = null;

    /* Instantiate a new multi-item collection from a native data item. */
    MultiItemCollection(long ptr, String tableName)
    {
        m_native = ptr;
        this.tableName = tableName;
    }

    /**
     * Gets the multi-item collection for the specified native data item.
     */
    private static native MultiItemCollection getInstance1(long source);

    /**
     * Gets the CumulusSession of this item collection.
     *
     * @return the CumulusSession of this item collection
     */
    public CumulusSession getCumulusSession()
    {
        if (cumulusSession == null) {
            synchronized (this) {
                if (cumulusSession == null) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    /**
     * Returns the unique table name for this multi-item collection.
     *
     * @return the unique table name for this MultiItemCollection
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Closes this multi-item collection.
     */
    public void close()
    {
        close1();
    }

    private native void close1();

    /**
     * Clones this multi-item collection.
     *
     * @param createEmptyClone specifies if the clone will be empty or contain the same catalogs.
     */
    public MultiItemCollection clone(boolean createEmptyClone)
    {
        return clone1(createEmptyClone);
    }

    private native MultiItemCollection clone1(boolean createEmptyClone);

    /**
     * Returns the catalog IDs of this multi-item collection.
     *
     * @return a list with the catalog IDs of this MultiItemCollection
     */
    public List<Integer> getCatalogIDs()
    {
        return CollectionUtilities.toList(getCatalogIDs1());
    }

    protected native int[] getCatalogIDs1();

    protected native int[] getCatalogIDsInOrder1();

    /**
     * Gets the item collection for specified catalog ID.
     *
     * @param catalogID the index of the catalog of the item collection
     * @return the item collection
     */
    public ItemCollection getItemCollection(int catalogID)
    {
        return getItemCollection1(catalogID);
    }

    private native ItemCollection getItemCollection1(int catalogID);

    /**
     * Adds an item collection.
     *
     * @param itemCollection the item collection to add
     */
    public void addItemCollection(ItemCollection itemCollection)
    {
        addItemCollection1(itemCollection);
    }

    private native void addItemCollection1(ItemCollection itemCollection);

    /**
     * Removes an item collection.
     *
     * @param catalogID the index of the catalog of the item collection
     */
    public void removeItemCollection(int catalogID) throws InvalidArgumentException
    {
        removeItemCollection1(catalogID);
    }

    private native void removeItemCollection1(int catalogID);

    /**
     * Returns the number of items in this multi-item collection.
     */
    public int getItemCount()
    {
        return getItemCount1();
    }

    private native int getItemCount1();

    /**
     * Returns true if this multi-item collection has the item with the specified catalog ID and item ID.
     */
    public boolean hasItem(int catalogID, int itemID)
    {
        return hasItem1(catalogID, itemID);
    }

    private native boolean hasItem1(int catalogID, int itemID);

    /**
     * Returns the total number of items in this multi-item collection.
     */
    public int getItemTotalCount()
    {
        return getItemTotalCount1();
    }

    private native int getItemTotalCount1();

    /**
     * Returns the IDs of up to {@code numIDs} items starting at {@code startIndex}.
     */
    public List<ItemIdentifier> getItemIDs(int startIndex, int numIDs)
    {
        int[] catalogIDitemIDs = getItemIDs1(startIndex, numIDs);
        List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(catalogIDitemIDs.length / 2);
        for (int i = 0; i < catalogIDitemIDs.length; i += 2) {
            result.add(new ItemIdentifier(catalogIDitemIDs[i], catalogIDitemIDs[i + 1]));
        }
        return result;
    }

    private native int[] getItemIDs1(int startIndex, int numIDs);

    /**
     * Returns the position of specified item in this multi-item collection.
     *
     * @param itemIdentifier the item identifier of the item
     * @return the position of the item in this multi-item collection, or -1 if the item is not in this collection
     */
    public int getItemPosition(ItemIdentifier itemIdentifier)
    {
        return getItemPosition(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());

    }

    /**
     * Returns the position of specified item in this multi-item collection.
     *
     * @param catalogID the ID of the catalog of the item
     * @param itemID    the id of the item
     * @return the position of the item in this multi-item collection, or -1 if the item is not in this collection
     */
    public int getItemPosition(int catalogID, int itemID)
    {
        return getItemPosition1(catalogID, itemID);
    }

    private native int getItemPosition1(int catalogID, int itemID);

    /**
     * Returns the item with the given catalog and item ID.
     *
     * @param catalogID the index of the catalog
     * @param itemID    the item ID within the catalog
     * @return the item with the given catalog and item ID
     */
    public Item getItemByID(int catalogID, int itemID)
        throws ItemNotFoundException, CumulusException
    {
        return getItemByID1(catalogID, itemID);
    }

    /**
     * Returns the item with the given ItemIdentifier.
     *
     * @param itemIdentifier the item's identifier
     * @return the item with the given item identifier.
     */
    public Item getItemByID(ItemIdentifier itemIdentifier)
        throws ItemNotFoundException, CumulusException
    {
        return getItemByID1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());
    }

    private native Item getItemByID1(int catalogID, int itemID);

    /**
     * Moves an item to a different position in this multi-item collection.
     *
     * @param fromPosition position of the item that needs to be moved
     * @param toPosition   position to which the item needs to be moved
     */
    public void moveItem(int fromPosition, int toPosition)
    {
        moveItem1(fromPosition, toPosition);
    }

    private native void moveItem1(int fromPosition, int toPosition);

    /**
     * Adds an item to this multi-item collection.
     *
     * @param itemIdentifier the identifier of the item to be added
     * @return the position at which the item has been added, or -1
     */
    public int addItem(ItemIdentifier itemIdentifier)
    {
        return addItem1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());
    }

    /**
     * Adds an item to this multi-item collection.
     *
     * @param catalogID the identifier of the catalog
     * @param itemID    the identifier of the item to add
     * @return the position at which the item has been added, or -1
     */
    public int addItem(int catalogID, int itemID)
    {
        return addItem1(catalogID, itemID);
    }

    private native int addItem1(int catalogID, int itemID);

    /**
     * Adds items to this multi-item collection.
     */
    public void addItems(List<ItemIdentifier> itemIDs)
    {
        int[] catalogIDitemIDs = new int[itemIDs.size() * 2];
        int i = 0;
        for (ItemIdentifier itemID : itemIDs) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        addItems1(catalogIDitemIDs);
    }

    private native void addItems1(int[] catalogIDitemIDs);

    /**
     * Removes an item from this multi-item collection.
     * <p/>
     * This requires the item to be in this collection.
     *
     * @param catalogID  catalog ID of the item
     * @param itemID     item ID of the item
     * @return the position at which the item has been removed, or -1.
     */
    public int removeItem(int catalogID, int itemID)
    {
        return removeItem1(catalogID, itemID);
    }

    /**
     * Removes an item from this multi-item collection.
     * <p/>
     * This requires the item to be in this collection.
     *
     * @param itemIdentifier the identifier of the item to be removed
     * @return the position at which the item has been removed, or -1.
     */
    public int removeItem(ItemIdentifier itemIdentifier)
    {
        return removeItem1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());
    }

    private native int removeItem1(int catalogID, int itemID);

    /**
     * Removes items from this multi-item collection.
     * <p/>
     * All items identified need to be in this collection or they will be ignored.
     *
     * @param itemIDs the identifiers of the items who are to be removed
     */
    public void removeItems(Collection<ItemIdentifier> itemIDs)
    {
        int[] catalogIDitemIDs = new int[itemIDs.size() * 2];
        int i = 0;
        for (ItemIdentifier itemID : itemIDs) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        removeItems1(catalogIDitemIDs);
    }

    private native void removeItems1(int[] catalogIDitemIDs);

    /**
     * Removes all items from this multi-item collection.
     *
     * @see #find(java.lang.String, java.util.EnumSet, CombineMode,java.util.Locale)
     */
    public void removeAllItems()
    {
        this.find("", null, CombineMode.FIND_NEW, null);
    }

    /**
     * Find items in an existing collection.
     * {@link #find(java.lang.String, java.util.EnumSet, CombineMode,java.util.Locale)} for details
     * on the filter syntax.
     */
    public void find(String sourceTableName, List<ItemIdentifier> sourceItemIDs, String filterName)
        throws IllegalArgumentException, CumulusException
    {
        int[] catalogIDitemIDs = new int[sourceItemIDs.size() * 2];
        int i = 0;
        for (ItemIdentifier itemID : sourceItemIDs) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        find2(sourceTableName, catalogIDitemIDs, filterName);
    }

    private native void find2(String sourceTableName, int[] catalogIDitemIDs, String filterName);

    /**
     * Sorts this multi-item collection by the specified field.
     *
     * @param fieldUID UID of the field by which is sorted
     * @throws CumulusException when an error occurs while setting the sort order
     */
    public void setSorting(GUID fieldUID) throws CumulusException
    {
        setSorting1(fieldUID);
    }

    private native void setSorting1(GUID fieldUID);

    /**
     * Sorts this multi-item collection by the specified fields, in list order.
     *
     * @param sortFields list of sorting fields definition.
     *
     * @throws CumulusException when an error occurs while setting the sort order
     */
    public void setMultiSorting(List<SortFieldDescriptor> sortFields) throws CumulusException
    {
        int size = sortFields.size();
        GUID[] sortFieldUIDs = new GUID[size];
        int[] sortDirections = new int[size];
        int index = 0;
        for (SortFieldDescriptor sortField : sortFields) {
            sortFieldUIDs[index] = sortField.getFieldUID();
            sortDirections[index] = sortField.getSortDirection().getID();
            ++index;
        }
        setMultiSorting1(sortFieldUIDs, sortDirections);
    }

    private native void setMultiSorting1(GUID[] sortFieldUIDs, int[] sortDirections);

    /**
     * Returns list of multi-sorting fields definition.
     *
     * @see #setMultiSorting(java.util.List)
     */
    public List<SortFieldDescriptor> getMultiSorting()
    {
        List<SortFieldDescriptor> result = new ArrayList<SortFieldDescriptor>();

        GUID[] fieldUIDS = getMultiSortFieldUIDs1();
        int[] sortDirections = getMultiSortDirections1();

        if (fieldUIDS == null || sortDirections == null || fieldUIDS.length != sortDirections.length)
            return result;

        for (int i = 0; i < fieldUIDS.length; i++) {
            result.add(new SortFieldDescriptor(fieldUIDS[i], SortDirection.find(sortDirections[i])));
        }

        return result;
    }

    private native GUID[] getMultiSortFieldUIDs1();

    private native int[] getMultiSortDirections1();

    /**
     * Sets the free sorting direction of this multi-item collection.
     *
     * @param direction the sort direction
     */
    public void setSortDirection(SortDirection direction)
    {
        setSortDirection1(direction.getID());
    }

    private native void setSortDirection1(int sortDirection);

    /**
     * Returns the UID of the sorting field for this multi-item collection.
     *
     * @return UID of the sorting field
     */
    public GUID getSorting()
    {
        return getSorting1();
    }

    private native GUID getSorting1();

    /**
     * Returns the sorting direction of this multi-item collection.
     */
    public SortDirection getSortDirection()
    {
        return SortDirection.find(getSortDirection1());
    }

    private native int getSortDirection1();

    /**
     * Sets this multi-item collection to be free sorted.
     */
    public void setFreesorted()
    {
        setFreesorted1();
    }

    private native void setFreesorted1();

    /**
     * Executes a <b>findall</b>, i.e. include all items of each item collection in this multi-item collection.
     */
    public void findAll()
    {
        findAll1();
    }

    private native void findAll1();

    /**
     * @param query the query string
     * @param flags a bit list determining how to find the data
     * @param combine the mode to combine the collection
     * @param locale the locale for which find the data
     */
    public void find(String query, EnumSet<FindFlag> flags, CombineMode combine,
                     Locale locale)
    {
        int internalFlags = (flags != null)
            ? FindFlag.getAll(flags)
            : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
        int internalCombine = (combine != null)
            ? combine.getID()
            : CombineMode.FIND_NEW.getID();
        find1(query, internalFlags, internalCombine,
            (locale == null) ? Locale.getDefault().toString() : locale.toString());
    }

    private native void find1(String query, int internalFlags, int internalCombine,
                              String localeName);

    /**
     * Returns the field values of the items in this multi-item collection.
     *
     * @param itemsIDs   list of IDs of the items we want to retrieve the field values of
     * @param fieldGUIDs list of field GUIDs for the values we want to retrieve
     * @return a list of record data, one per returned item
     */
    public List<RecordData> getItemFieldValues(Collection<ItemIdentifier> itemsIDs, Set<GUID> fieldGUIDs)
    {
        List<RecordData> result = null;
        int[] catalogIDitemIDs = null;
        if (itemsIDs != null) {
            catalogIDitemIDs = new int[itemsIDs.size() * 2];
            int index = 0;
            for (ItemIdentifier id : itemsIDs) {
                catalogIDitemIDs[index++] = id.getCatalogID();
                catalogIDitemIDs[index++] = id.getItemID();
            }
        }
        GUID[] fieldGUIDArray = fieldGUIDs.toArray(new GUID[fieldGUIDs.size()]);
        JPack cresult = getItemFieldValues1(catalogIDitemIDs, fieldGUIDArray);
        if (cresult != null) {
            if (cresult.hasItem(JPack.buildKey("List"))) {
                try {
                    JPack resultList = cresult.getPackage(JPack.buildKey("List"));
                    result = new ArrayList<RecordData>(resultList.countItems());
                    @SuppressWarnings("unchecked")
                    Iterator<JPack> iterator = resultList.getListItemsIterator();
                    while (iterator.hasNext()) {
                        result.add(new RecordData(iterator.next()));
                    }
                } catch (JPack.NoSuchElementException e) {
                    // do nothing
                }
            }
        }

        if (result == null) {
            result = Collections.emptyList();
        }

        return result;
    }

    private native JPack getItemFieldValues1(int[] catalogIDitemIDs, GUID[] fieldGUIDArray);

    /**
     * Returns daily statistics of the specified field for this collection.
     *
     * @param fieldUID the UID of the field
     * @param startDate the date on which the statistics starts.
     * @param numberOfDays the number of days - starting with the start date - for which the statistic must be returned.
     * @exception CumulusException
     */
    public int[] getDailyStatistics(GUID fieldUID, Date startDate, int numberOfDays) throws CumulusException
    {
        return getDailyStatistics1(fieldUID, startDate, numberOfDays);
    }

    private native int[] getDailyStatistics1(GUID fieldUID, Date startDate,
                                             int numberOfDays)
        throws CumulusException;

    /**
     * Gets the default list of item fields with statistics for this multi-item collection.
     *
     * @param locale the locale of the fields to filter
     * @return the list of item field for this multi-item collection
     */
    public List<FieldDefinitionData> getItemFieldsWithStatistics(Locale locale)
    {
        return getItemFieldsWithStatistics(null, locale);
    }

    /**
     * Gets the list of item fields with statistics for this multi-item collection.
     * <p/>
     * The result of this function is a number of {@link FieldDefinitionData}.
     *
     * @param requestedFields the list of requested fields identifier or <code>null</code> for default list.
     * @param locale the locale of the fields to filter
     * @return the list of item field for this multi-item collection
     */
    public List<FieldDefinitionData> getItemFieldsWithStatistics(Set<GUID> requestedFields, Locale locale)
    {
        GUID[] requestedFieldsArray = (requestedFields != null)
            ? requestedFields.toArray(new GUID[requestedFields.size()])
            : new GUID[0];
        JPack statisticsPack = getItemFieldsWithStatistics1(requestedFieldsArray,
            (locale == null) ? Locale.getDefault().toString() : locale.toString());

        List<FieldDefinitionData> result = null;
        if (statisticsPack != null) {
            result = new ArrayList<FieldDefinitionData>(statisticsPack.countItems());
            @SuppressWarnings("unchecked")
            Iterator<JPack> iterator = statisticsPack.getListItemsIterator();
            while (iterator.hasNext()) {
                result.add(new FieldDefinitionData(iterator.next()));
            }
        }

        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    private native JPack getItemFieldsWithStatistics1(GUID[] requestedFieldsArray,
                                                      java.lang.String localeName);

    /**
     * Returns the value range for the field UID of the specified field range and the current collection.
     * <p/>
     * If the collection is filtered, returned value range is a list of values for the field filtered
     * by the current collection.
     *
     * @param fieldRangeData the {@link FieldData} for which the value range is requested
     * @return the field value list for this field depending on the field type
     *
     * @see #find(java.util.List, CombineMode)
     */
    @SuppressWarnings("unchecked")
    public <T extends FieldData> List<FieldData> getItemFieldStatistics(T fieldRangeData)
    {
        GUID fieldUID = fieldRangeData.getFieldUID();
        int fieldType = fieldRangeData.getFieldType();
        int valueInterpretation = fieldRangeData.getFieldValueInterpretation();
        JPack statisticsPack = getItemFieldStatistics1(fieldRangeData.getPack());
        List<FieldData> result = null;
        if (statisticsPack != null) {
            result = new ArrayList<FieldData>(statisticsPack.countItems());
            Iterator<JPack> iterator = statisticsPack.getListItemsIterator();
            while (iterator.hasNext()) {
                JPack rangePack = iterator.next();
                FieldData rangePackWrapper = null;
                // wrap the range pack according to the field type and value interpretation codes
                switch (fieldType) {
                    case Cumulus.FieldTypeString: // string
                        if (GUID.UID_REC_CATEGORIES.equals(fieldUID))
                            rangePackWrapper = new CategoriesFieldData(rangePack);
                        else
                            rangePackWrapper = new StringFieldData(rangePack);
                        break;
                    case Cumulus.FieldTypeBool: // boolean
                        rangePackWrapper = new BooleanFieldData(rangePack);
                        break;
                    case Cumulus.FieldTypeInteger: // integer
                        switch (valueInterpretation) {
                            case 4:
                                rangePackWrapper = new DataSizeFieldData(rangePack);
                                break;
                            case 5:
                                rangePackWrapper = new DateOnlyFieldData(rangePack);
                                break;
                            case 6:
                                rangePackWrapper = new TimeOnlyFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new IntFieldData(rangePack);
                                break;
                        }
                        break;
                    case Cumulus.FieldTypeDouble: // double
                        switch (valueInterpretation) {
                            case 2:
                                rangePackWrapper = new ResolutionFieldData(rangePack);
                                break;
                            case 3:
                                rangePackWrapper = new LengthInInchFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new DoubleFieldData(rangePack);
                                break;
                        }
                        break;
                    case Cumulus.FieldTypeDate: // date
                        rangePackWrapper = new DateFieldData(rangePack);
                        break;
                    case Cumulus.FieldTypeEnum: // enumerated
                        switch (valueInterpretation) {
                            case 8:
                                rangePackWrapper = new LabelFieldData(rangePack);
                                break;
                            case 9:
                                rangePackWrapper = new RatingFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new StringEnumFieldData(rangePack);
                                break;
                        }
                        break;
                    case Cumulus.FieldTypeLong: // long
                        switch (valueInterpretation) {
                            case 4:
                                rangePackWrapper = new DataSizeFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new LongFieldData(rangePack);
                                break;
                        }
                        break;
                }
                if (rangePackWrapper != null) {
                    result.add(rangePackWrapper);
                }
            }
        }
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    private native JPack getItemFieldStatistics1(JPack fieldRangePack);

    /**
     * Does a filtering find on this collection with the specified list of {@link FieldData}s.
     * <p/>
     * The {@link com.norridex.cumulus.db.statistics.FieldData} specified should be one of those got with
     * {@code #getItemFieldStatistics} on the same collection object.
     *
     * @param dataList   the list of {@link FieldData}s we want to search the collection with.
     * @param combine defines how the dataList is combined with the current collection items
     *
     * @see #getItemFieldsWithStatistics
     * @see #getItemFieldStatistics
     */
    public void find(List<FieldData> dataList, CombineMode combine)
    {
        JPack listPack = JPack.newListPack();
        for (FieldData fieldData : dataList) {
            listPack.putPackageAt(fieldData.getPack());
        }
        find3(listPack, (combine != null) ? combine.getID() : CombineMode.FIND_NEW.getID());
    }

    private native void find3(JPack listPack, int combineMode);

    /**
     * Adds a filter to be evaluated along with this collection content.
     * <p/>
     * Calling this again with an existing {@code filterID} updates that filter.
     *
     * @param filterID the filter identifier
     * @param query the filter content as a query string
     * @param locale the locale for which apply the filter
     *
     * @see #addFilter(String, java.util.List)
     * @see #removeFilter
     */
    public void addFilter(String filterID, java.lang.String query, Locale locale)
        throws CumulusException
    {
        addFilter1(filterID, query,
            (locale == null) ? Locale.getDefault().toString() : locale.toString());
    }

    private native void addFilter1(String filterID, java.lang.String query, String localeName);

    /**
     * Adds a filter to be evaluated along with this collection content.
     * <p/>
     * Calling this again with an existing {@code filterID} updates that filter.
     *
     * @param filterID the filter identifier
     * @param dataList the filter content as a list of field data.
     *
     * @see #addFilter(String, String, java.util.Locale)
     * @see #removeFilter
     */
    public void addFilter(String filterID, List<? extends FieldData> dataList)
        throws CumulusException
    {
        addFilter(filterID, dataList, false);
    }

    /**
     * Adds a filter to be evaluated along with this collection content.
     * <p/>
     * Calling this again with an existing {@code filterID} updates that filter.
     *
     * @param filterID the filter identifier
     * @param dataList the filter content as a list of field data.
     * @param excludeMode for the filter
     *
     * @see #addFilter(String, String, java.util.Locale)
     * @see #removeFilter
     */
    public void addFilter(String filterID, List<? extends FieldData> dataList,
                          boolean excludeMode)
         throws CumulusException
    {
        JPack listPack = JPack.newListPack();
        for (FieldData fieldData : dataList) {
            listPack.putPackageAt(fieldData.getPack());
        }
        addFilter2(filterID, listPack, excludeMode);
    }

    private native void addFilter2(String filterID, JPack listPack, boolean excludeMode);

    /**
     * Adds a filter using a query condition to a collection.
     *
     * @param filterID name for the filter
     * @param queryConditionBase query condition
     * @param locale the locale for which apply the filter
     * @param fieldDefinition field definition of the filter
     *
     * @see #addFilter(java.lang.String, java.lang.String, java.util.Locale)
     * @see #addFilter(java.lang.String, java.util.List)
     * @see com.norridex.cumulus.prefs.QueryConditionBase#getFieldData
     */
    public void addFilter(String filterID, QueryConditionBase queryConditionBase,
                          Locale locale, FieldDefinition fieldDefinition)
         throws CumulusException
    {
        if (queryConditionBase.isFieldDataMode()) {
            addFilter(filterID, queryConditionBase.getFieldData(),
                      queryConditionBase.isDoesNotMatchMode());
        }
        else {
            addFilter(filterID,
                      queryConditionBase.toQueryString(locale, fieldDefinition),
                      locale);
        }
    }

    /**
     * Removes an existing filter.
     *
     * @param filterID the filter identifier
     * @see #addFilter(String, String, java.util.Locale)
     */
    public void removeFilter(String filterID)
    {
        removeFilter1(filterID);
    }

    private native void removeFilter1(String filterID);

    /**
     * Applies the named asset action to the assets in this multi-item collection.
     *
     * @param actionName name of the action that must be applied
     * @param destination the destination where the actions must apply
     * @throws CumulusException on communication/rights error
     */
    public AssetCollection doAssetAction(String actionName, Asset destination)
        throws CumulusException
    {
        return doAssetAction1(actionName, destination);
    }

    private native AssetCollection doAssetAction1(String actionName, Asset destination);

    /**
     * Get the Server object which belongs to this collection.
     *
     * @return Server from where the data comes
     */
    public Server getServer()
    {
        return getServer1();
    }

    private native Server getServer1();

    /**
     * Updates the wanted fields for this multi-item collection.
     * <p/>
     * Does nothing if no field UID is provided.
     *
     * @param wantedFields the list of the wanted fields UIDs.
     */
    public void updateWantedFields(GUID... wantedFields)
    {
        if (wantedFields != null && wantedFields.length > 0) {
            updateWantedFields1(wantedFields);
        }
    }

    /**
     * Updates the wanted fields for this multi-item collection.
     * <p/>
     * Does nothing if the set is empty.
     *
     * @param wantedFields set of the wanted fields UIDs.
     */
    public void updateWantedFields(Set<GUID> wantedFields)
    {
        if (!wantedFields.isEmpty()) {
            updateWantedFields1(wantedFields.toArray(new GUID[wantedFields.size()]));
        }
    }

    private native void updateWantedFields1(GUID[] wantedFields);

    //------------------------------------------ Iterable interface ----------------------------------------------------
    public Iterator<Item> iterator()
    {
        return new Iterator<Item>()
        {
            int index = 0;
            ItemIdentifier lastItemIdentifier = null;

            public boolean hasNext()
            {
                return index < getItemCount();
            }

            public Item next()
            {
                lastItemIdentifier = getItemIDs(index, 1).get(0);
                Item result = getItemByID(lastItemIdentifier);
                ++index;
                return result;
            }

            public void remove()
            {
                if (lastItemIdentifier != null) {
                    if (removeItem(lastItemIdentifier) >= 0) {
                        --index;
                    }
                }
            }
        };
    }

    //--------------------------------------------- Events, etc. -------------------------------------------------------

    /**
     * Adds a listener listening to events on this collection.
     *
     * @param listener the collection listener to add
     */
    public void addCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        collectionEventManager.addListener(m_native, this, listener);
    }

    /**
     * Removes a listener listening to events on this collection.
     *
     * @param listener the collection listener to remove
     * @see #addCollectionListener(com.norridex.cumulus.events.CollectionListener)
     */
    public void removeCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        collectionEventManager.removeListener(m_native, listener);
    }

    /**
     * Adds a global collection listener to be notified on all collections. Global means global for the current process.
     *
     * @param listener the collection listener to be notified on all collection events
     */
    public static void addGlobalCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        collectionEventManager.addListener(GLOBAL_EVENT_SOURCE_CONSTANT, null, listener);
    }

    /**
     * Removes a global collection listener from being notified on all collections.
     * Global means global for the current process.
     *
     * @param listener the collection listener to be notified on all collection events
     * @see #addGlobalCollectionListener(com.norridex.cumulus.events.CollectionListener)
     */
    public static void removeGlobalCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        collectionEventManager.removeListener(GLOBAL_EVENT_SOURCE_CONSTANT, listener);
    }

    private static void fireCollectionItemAdded(long source, int catalogID, int itemID,
                                                int newIndex)
    {
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source,
                new CollectionItemAddedEventObject(catalogID, itemID, newIndex));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionItemAddedEventObject(catalogID, itemID, newIndex),
                getInstance1(source));
        }
    }

    private static void fireCollectionItemUpdated(long source, int catalogID,
                                                  int updatedItemID, int oldIndex, int newIndex,
                                                  boolean movedOnly, GUID[] changedFieldUIDs)
    {
        Set<GUID> changedFieldUIDsSet = null;
        if (collectionEventManager.hasListener(source)) {
            changedFieldUIDsSet = new HashSet<GUID>(Arrays.asList(changedFieldUIDs));
            collectionEventManager.fire(source,
                new CollectionItemUpdatedEventObject(catalogID, updatedItemID, oldIndex,
                    newIndex, movedOnly, changedFieldUIDsSet)
            );
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            if (changedFieldUIDsSet == null) {
                changedFieldUIDsSet = new HashSet<GUID>(Arrays.asList(changedFieldUIDs));
            }
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionItemUpdatedEventObject(catalogID, updatedItemID, oldIndex,
                    newIndex, movedOnly, changedFieldUIDsSet),
                getInstance1(source)
            );
        }
    }

    private static void fireCollectionItemDeleted(long source, int catalogID,
                                                  int deletedItemID, int oldIndex)
    {
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source,
                new CollectionItemDeletedEventObject(catalogID, deletedItemID, oldIndex)
            );
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionItemDeletedEventObject(catalogID, deletedItemID, oldIndex),
                getInstance1(source)
            );
        }
    }

    private static void fireCollectionContentChanged(long source, int catalogID, int count)
    {
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source,
                new CollectionContentChangedEventObject(catalogID, count)
            );
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionContentChangedEventObject(catalogID, count),
                getInstance1(source)
            );
        }
    }

    private static void fireCollectionSortingChanged(long source, int catalogID,
                                                     boolean isSortedByField, int freeSortDirection,
                                                     GUID[] sortedFields, int[] sortDirections)
    {
        CollectionSortingChangedEventObject<MultiItemCollection> event =
                new CollectionSortingChangedEventObject<MultiItemCollection>(catalogID, isSortedByField, freeSortDirection, sortedFields, sortDirections);
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source, event);
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, event, getInstance1(source));
        }
    }

    private static void fireCollectionCatalogAdded(long source, int catalogID)
    {
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source,
                new CollectionCatalogEventObject(catalogID,
                    CollectionCatalogEventObject.Type.ADDED)
            );
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionCatalogEventObject(catalogID,
                    CollectionCatalogEventObject.Type.ADDED),
                getInstance1(source)
            );
        }
    }

    private static void fireCollectionCatalogRemoved(long source, int catalogID)
    {
        if (collectionEventManager.hasListener(source)) {
            collectionEventManager.fire(source,
                new CollectionCatalogEventObject(catalogID,
                    CollectionCatalogEventObject.Type.REMOVED)
            );
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
                new CollectionCatalogEventObject(catalogID,
                    CollectionCatalogEventObject.Type.REMOVED),
                getInstance1(source)
            );
        }
    }

    //---------------------------------------------- Override Object -----------------------------------------------------

    @Override
    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MultiItemCollection that = (MultiItemCollection) o;

        return m_native == that.m_native;
    }

    @Override
    public int hashCode()
    {
        return (int) m_native ^ (int) (m_native >> 32);
    }

    @Override
    protected void finalize()
    {
        finalizeNative1();
        try {
            super.finalize();
        }
        catch (Throwable t) {
            // Do nothing
        }
    }

    private native void finalizeNative1();
}
