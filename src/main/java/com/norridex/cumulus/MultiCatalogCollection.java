package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.db.RecordIdentifier;
import com.norridex.cumulus.event.CatalogEvent;
import com.norridex.cumulus.event.CatalogListener;
import com.norridex.cumulus.event.CollectionEvent;
import com.norridex.cumulus.event.CollectionListener;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A MultiCatalogCollection combines multiple {@link CatalogCollection}s
 * into a single collection.
 *
 */
public class MultiCatalogCollection
{

    /**
     * The parent.
     */
    private Object parent;
    /**
     * The multi-collection.
     */
    private MultiRecordItemCollection multiRecordItemCollection;
    /**
     * Caches the catalog collection per catalog ID.
     */
    private Map<Integer, CatalogCollection> catalogCollectionCache = new HashMap<>();

    /**
     * Creates a new MultiCatalogCollection object.
     *
     * @param parent                    The parent object
     * @param multiRecordItemCollection The record collection
     */
    public MultiCatalogCollection(Object parent,
                                  MultiRecordItemCollection multiRecordItemCollection)
    {
        this.parent = parent;
        this.multiRecordItemCollection = multiRecordItemCollection;
        // load all collections
        int[] catalogIDs = CollectionUtilities.toIntArray(multiRecordItemCollection.getCatalogIDs());
        // Catalog IDs are sorted here and in every index-based accessor, so catalog index i always
        // means the i-th smallest catalog ID. Any new index-based method must sort the same way,
        // or indexes will point at different catalogs. For example, IDs {7, 2, 5} give index 0 →
        // 2, index 1 → 5 and index 2 → 7.
        Arrays.sort(catalogIDs);
        for (int catalogID : catalogIDs)
        {
            final RecordItemCollection recordItemCollection = multiRecordItemCollection.getRecordItemCollection(catalogID);
            // The cache holds one CatalogCollection per catalog ID, each with its own new category
            // item collection. Records and events look catalogs up here by ID, not by index.
            catalogCollectionCache.put(catalogID, new CatalogCollection(
                    recordItemCollection, recordItemCollection.getCatalog().newCategoryItemCollection()));
        }
    }

    public MultiRecordItemCollection getMultiRecordItemCollection()
    {
        return multiRecordItemCollection;
    }

    public Object getParent()
    {
        return parent;
    }

    public Server getServer()
    {
        return multiRecordItemCollection.getServer();
    }

    public CumulusSession getCumulusSession()
    {
        return multiRecordItemCollection.getCumulusSession();
    }

    /**
     * Gets the number catalogs in this collection.
     */
    public int countCatalogs()
    {
        // The count comes from the underlying collection, not the cache.
        return multiRecordItemCollection.getCatalogIDs().size();
    }

    /**
     * Returns the catalog at the given index.
     *
     * @param index The index
     */
    public Catalog getCatalog(int index)
    {
        int[] catalogIDs = CollectionUtilities.toIntArray(multiRecordItemCollection.getCatalogIDs());
        Arrays.sort(catalogIDs);
        // An index outside 0 to countCatalogs() - 1 throws ArrayIndexOutOfBoundsException.
        return multiRecordItemCollection.getRecordItemCollection(catalogIDs[index]).getCatalog();
    }

    /**
     * Gets the number of records in the combined collections
     *
     * @return Number of records
     */
    public int countRecords()
    {
        return multiRecordItemCollection.getItemCount();
    }

    /**
     * Count the number or records
     *
     * @return Record count
     */
    public int getRecordCount()
    {
        // This is the same count as countRecords().
        return countRecords();
    }

    /**
     * Gets the record total count.
     *
     * @return Record total count
     */
    public int getRecordTotalCount()
    {
        return multiRecordItemCollection.getItemTotalCount();
    }

    /**
     * Returns the ith record of this collection.
     *
     * @param recordIndex The record index
     * @return The record item
     */
    public Record getRecord(int recordIndex)
    {
        // Fetches one identifier starting at recordIndex. If none is returned, get(0) throws
        // IndexOutOfBoundsException.
        List<ItemIdentifier> identifiers = multiRecordItemCollection.getItemIDs(recordIndex, 1);
        ItemIdentifier identifier = identifiers.get(0);
        final RecordItem recordItem = multiRecordItemCollection.getRecordItemByID(identifier.getCatalogID(), identifier.getItemID());
        RecordItemCollection recordItemCollection = recordItem.getRecordItemCollection();
        CatalogCollection catalogCollection = getCatalogCollectionByCatalogID(identifier.getCatalogID());
        // A new Records wrapper is built on every call. Only the CatalogCollection comes from the
        // cache.
        return new Record(catalogCollection, new Records(catalogCollection, recordItemCollection), recordItem);
    }

    /**
     * Gets a record in the given catalog and with the given id.
     *
     * @param catalogID The catalog ID
     * @param recordID  The record ID
     */
    public Record getRecord(int catalogID, int recordID)
    {
        // Record and Records are built anew each time. The CatalogCollection is null if the
        // catalog is not cached.
        return new Record(getCatalogCollectionByCatalogID(catalogID), getRecordsByCatalogID(catalogID),
                multiRecordItemCollection.getRecordItemByID(catalogID, recordID));
    }

    /**
     * Checks if the record is part of this collection.
     *
     * @param catalogID The catalog ID
     * @param recordID  The record ID
     * @return {@code true} when the record is part of this collection
     */
    public boolean containsRecordByID(int catalogID, int recordID)
    {
        // The underlying collection reports -1 for a missing record, so any position from 0 up
        // means present.
        return multiRecordItemCollection.getItemPosition(catalogID, recordID) > -1;
    }

    public int indexOf(Record record)
    {
        final RecordItem recordItem = record.getRecordItem();
        return multiRecordItemCollection.getItemPosition(recordItem.getCatalogID(), recordItem.getID());
    }

    /**
     * Adds a record to the list.
     *
     * @param catalogID The catalog ID
     * @param recordID  The record ID
     */
    public void addRecord(int catalogID, int recordID)
    {
        multiRecordItemCollection.addItem(catalogID, recordID);
    }

    /**
     * Removes a record from the list.
     *
     * @param catalogID The catalog ID
     * @param recordID  The record ID
     */
    public void removeRecord(int catalogID, int recordID)
    {
        multiRecordItemCollection.removeItem(catalogID, recordID);
    }

    /**
     * Returns the Catalog ID for the record at the given index.
     *
     * @param recordIndex The record index
     */
    public int getRecordCatalogID(int recordIndex)
    {
        return multiRecordItemCollection.getItemIDs(recordIndex, 1).get(0).getCatalogID();
    }

    /**
     * Returns the record ID for the record at the given index.
     *
     * @param recordIndex The record index
     */
    public int getRecordID(int recordIndex)
    {
        return multiRecordItemCollection.getItemIDs(recordIndex, 1).get(0).getItemID();
    }

    /**
     * Returns the CatalogCollection at the given index.
     *
     * @param index The catalog index
     */
    public CatalogCollection getCatalogCollection(int index)
    {
        int[] catalogIDs = getCatalogIDs();
        Arrays.sort(catalogIDs);
        return getCatalogCollectionByCatalogID(catalogIDs[index]);
    }

    /**
     * Returns the CatalogCollection in the given catalog.
     *
     * @param catalogID The catalog ID
     * @return The catalog collection
     */
    public CatalogCollection getCatalogCollectionByCatalogID(int catalogID)
    {
        // Returns null for a catalog ID not in the cache, including after close(). Callers that
        // dereference the result, such as the import methods and getCategoryStatistics, then throw
        // NullPointerException.
        return catalogCollectionCache.get(catalogID);
    }

    /**
     * Gets the Records object for the catalog collection with the given catalog id.
     *
     * @param catalogID The catalog ID
     */
    public Records getRecordsByCatalogID(int catalogID)
    {
        return new Records(getCatalogCollectionByCatalogID(catalogID), multiRecordItemCollection.getRecordItemCollection(catalogID));
    }

    /**
     * Gets the Records object for the catalog collection at the given index.
     *
     * @param catalogIndex The catalog index
     */
    public Records getRecords(int catalogIndex)
    {
        int[] catalogIDs = getCatalogIDs();
        Arrays.sort(catalogIDs);
        return new Records(getCatalogCollectionByCatalogID(catalogIDs[catalogIndex]),
                multiRecordItemCollection.getRecordItemCollection(catalogIDs[catalogIndex]));
    }

    /**
     * Returns the catalog names.
     *
     * @return The catalog names
     */
    public String[] getCatalogNames()
    {
        int[] catalogIDs = CollectionUtilities.toIntArray(multiRecordItemCollection.getCatalogIDs());
        Arrays.sort(catalogIDs);
        String[] result = new String[catalogIDs.length];
        for (int i = 0; i < catalogIDs.length; i++)
        {
            result[i] = multiRecordItemCollection.getItemCollection(catalogIDs[i]).getCatalog().getName();
        }
        return result;
    }

    /**
     * Gets the catalog IDs.
     *
     * @return The sorted catalog IDs
     */
    public int[] getCatalogIDs()
    {
        final int[] catalogIDs = CollectionUtilities.toIntArray(multiRecordItemCollection.getCatalogIDs());
        Arrays.sort(catalogIDs);
        return catalogIDs;
    }

    /**
     * Adds a catalog collection.
     *
     * @param collection The collection
     */
    public void addCatalogCollection(CatalogCollection collection)
    {
        multiRecordItemCollection.addItemCollection(collection.getRecordItemCollection());
        // The cache key is the catalog's own ID. It must match the ID the underlying collection
        // uses, because lookups by catalog ID go through both.
        catalogCollectionCache.put(collection.getCatalog().getID(), collection);
    }

    /**
     * Removes a catalog.
     *
     * @param collection The catalog collection
     */
    public void removeCatalogCollection(CatalogCollection collection)
    {
        removeCatalogCollectionByCatalogID(collection.getCatalog().getID());
    }

    /**
     * Removes a collection by catalog ID.
     *
     * @param catalogID The catalog ID
     */
    public void removeCatalogCollectionByCatalogID(int catalogID)
    {
        multiRecordItemCollection.removeItemCollection(catalogID);
        // The underlying collection and the cache are updated together so they list the same
        // catalogs.
        catalogCollectionCache.remove(catalogID);
    }

    /**
     * Returns the sort ID of the current sorting.
     *
     * @return Current sort ID
     */
    public GUID getSorting()
    {
        return multiRecordItemCollection.getSorting();
    }

    /**
     * Sets the sorting.
     *
     * @param guid The field id to sort by
     */
    public void setSorting(GUID guid)
    {
        // Null switches the collection to free sorting. Afterwards isSortedByField() is true only
        // if getSorting() returns non-null.
        if (guid == null)
            multiRecordItemCollection.setFreesorted();
        else
            multiRecordItemCollection.setSorting(guid);
    }

    /**
     * Sets the preferred sorting.
     *
     * @param guid The preferred sorting
     */
    public void setPreferredSorting(GUID guid)
    {
        // There is no separate preferred sorting; this behaves exactly like setSorting.
        setSorting(guid);
    }

    /**
     * Returns the current sort direction.
     *
     * @return Sort direction
     */
    public int getSortDirection()
    {
        return multiRecordItemCollection.getSortDirection().getID();
    }

    /**
     * Sets the current sort direction.
     *
     * @param direction New sort direction
     */
    public void setSortDirection(int direction)
    {
        // The integer is mapped to the SortDirection with that ID. getSortDirection returns the
        // same ID.
        multiRecordItemCollection.setSortDirection(SortDirection.find(direction));
    }

    /**
     * Sets the preferred sort direction.
     *
     * @param direction The preferred sort direction
     */
    public void setPreferredSortDirection(int direction)
    {
        // There is no separate preferred direction; this behaves exactly like setSortDirection.
        setSortDirection(direction);
    }

    /**
     * Searches records using the given query.
     *
     * @param theQuery The query
     * @param flags    Search flags
     * @return The number of found records
     */
    public int find(String theQuery, int flags) throws CumulusException
    {
        EnumSet<FindFlag> findFlags = FindFlag.findAll(flags);
        // This flag is always added, whatever bits the caller passed.
        findFlags.add(FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS);
        // The low two bits of the same flags value select the combine mode, while the full value
        // also goes to FindFlag.findAll. For example, flags 6 gives combine value 2, and flags 5
        // gives combine value 1.
        CombineMode combineMode = CombineMode.find(flags & 3);
        multiRecordItemCollection.find(theQuery, findFlags, combineMode, null);
        return multiRecordItemCollection.getItemCount();
    }

    /**
     * Finds all records.
     */
    public void findAll()
    {
        multiRecordItemCollection.findAll();
    }

    /**
     * Finds all categories.
     */
    public void findAllCategories()
    {
        // The cache is a HashMap, so catalogs are visited in no fixed order.
        for (CatalogCollection catalogCollection : catalogCollectionCache.values())
            catalogCollection.findAllCategories();
    }

    /**
     * Searches for categories in all given catalogs.
     *
     * @param theQuery The query
     * @param type     The category types
     * @return The number of found categories
     */
    public int findCategories(String theQuery, int type) throws CumulusException
    {
        int result = 0;
        // The result is the sum of the per-catalog category counts. Iteration order does not
        // affect the sum.
        for (CatalogCollection catalogCollection : catalogCollectionCache.values())
            result += catalogCollection.findCategories(theQuery, type);
        return result;
    }

    /**
     * Searches for all records that relate to the given IDs.
     *
     * @param categoryIDs A map containing arrays of category IDs mapped to catalog IDs
     * @param type        The combine mode
     * @return Item count
     */
    public int findMatchingRecords(Map categoryIDs, int type) throws CumulusException, InvalidTypeException
    {
        Map<Integer, Set<Integer>> ids = new HashMap<>();
        for (Object objID : categoryIDs.keySet())
        {
            // Keys must be Integer catalog IDs and values int[] category IDs, or a
            // ClassCastException is thrown.
            int id = (Integer) objID;
            ids.put(id, CollectionUtilities.toSet((int[]) categoryIDs.get(id)));
        }
        EnumSet<FindFlag> flags = EnumSet.of(FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS);
        CombineMode combine = CombineMode.find(type);
        multiRecordItemCollection.find(ids, flags, combine);
        return multiRecordItemCollection.getItemCount();
    }

    /**
     * Search for records matching the given categories.
     *
     * @param categories A map of catalog IDs to arrays of category IDs
     * @param type       Combine operator
     * @param flags      Search flags
     */
    public int findMatchingRecords(Map categories, int type, int flags) throws CumulusException, InvalidTypeException
    {
        Map<Integer, Set<Integer>> ids = new HashMap<>();
        for (Object objID : categories.keySet())
        {
            // Keys must be Integer catalog IDs and values int[] category IDs, or a
            // ClassCastException is thrown.
            int id = (Integer) objID;
            ids.put(id, CollectionUtilities.toSet((int[]) categories.get(id)));
        }

        // The caller's flag bits are shifted up by one before mapping, so caller bit 0 becomes
        // FindFlag bit 1. For example, flags 1 becomes 2 and flags 3 becomes 6. Unlike the other
        // overload and find(String, int), this one does not force
        // SEARCH_CATEGORIES_USE_USER_SETTINGS.
        EnumSet<FindFlag> findFlags = FindFlag.findAll(flags << 1);
        final CombineMode combine = CombineMode.find(type);
        multiRecordItemCollection.find(ids, findFlags, combine);
        return multiRecordItemCollection.getItemCount();
    }

    private long getID()
    {
        // The native handle of the underlying collection tags every wrapper created here.
        // getCollectionListeners and getCatalogListeners filter the shared static maps by this
        // value.
        return multiRecordItemCollection.m_native;
    }

    /**
     * Add a CollectionListener to the list.
     *
     * @param theCollectionListener The listener to be added
     */
    public void addCollectionListener(CollectionListener theCollectionListener)
    {
        // The wrapper is keyed by the caller's listener in a static map shared by all instances.
        // Adding the same listener again, on this or another collection, replaces the map entry;
        // the replaced wrapper is found again once the latest is removed.
        multiRecordItemCollection.addCollectionListener(new CompatibilityCollectionListener(getID(), theCollectionListener));
    }

    /**
     * Removes a Listener from this collection.
     *
     * @param theCollectionListener The listener to be removed
     */
    public void removeCollectionListener(CollectionListener theCollectionListener)
    {
        // A listener that was never added, or was already removed, gives null, and the call then
        // does nothing.
        CompatibilityCollectionListener removeThis = CompatibilityCollectionListener.findCompatibilityCollectionListener(theCollectionListener);
        if (removeThis != null)
        {
            // The wrapper leaves the static map first and is then detached from the underlying
            // collection. Both steps are needed, or the wrapper is still listed or still notified.
            removeThis.release();
            multiRecordItemCollection.removeCollectionListener(removeThis);
        }
    }

    /**
     * Returns the collection listeners that have been added to this collection.
     *
     * @return All listeners which were added
     */
    public CollectionListener[] getCollectionListeners()
    {
        return CompatibilityCollectionListener.getListeners(getID());
    }

    /**
     * Deletes <b>all</b> records from the collection.
     */
    public void removeAllRecords()
    {
        multiRecordItemCollection.removeAllItems();
    }

    /**
     * Closes the collection.
     */
    public void close()
    {
        multiRecordItemCollection.close();
        // The cache is emptied after closing, so later lookups by catalog ID return null.
        catalogCollectionCache.clear();
    }

    /**
     * Adds a catalog listener to the list.
     *
     * @param catalogListener The listener to be added
     */
    public void addCatalogListener(CatalogListener catalogListener)
    {
        multiRecordItemCollection.addCollectionListener(new CompatibilityCatalogListener(getID(), catalogListener));
    }

    /**
     * Removes a catalog listener from this collection.
     *
     * @param catalogListener The listener to be removed
     */
    public void removeCatalogListener(CatalogListener catalogListener)
    {
        CompatibilityCatalogListener removeThis = CompatibilityCatalogListener.findCompatibilityCatalogListener(catalogListener);
        if (removeThis != null)
        {
            removeThis.release();
            multiRecordItemCollection.removeCollectionListener(removeThis);
        }
    }

    /**
     * Returns the catalog listeners that have been added to this collection.
     *
     * @return All listeners which were added
     */
    public CatalogListener[] getCatalogListeners()
    {
        return CompatibilityCatalogListener.getListeners(getID());
    }

    /**
     * Returns an iterator for all catalogs.
     *
     * @return {@link java.util.Iterator}
     */
    public Iterator getCatalogIterator()
    {
        return new Iterator()
        {
            // The catalog count is taken once, when the iterator is created. Catalogs added or
            // removed afterwards are not reflected in the count, but each next() still resolves
            // the index against the current sorted IDs.
            final int counter = countCatalogs();
            // Starting at -1 lets next() increment before reading, so the first call returns index
            // 0.
            int i = -1;

            public void remove()
            {
                throw new UnsupportedOperationException("remove not supported");
            }

            public boolean hasNext()
            {
                return i + 1 < counter;
            }

            public Object next()
            {
                i++;
                if (i >= counter)
                {
                    throw new NoSuchElementException("no more elements");
                }
                return getCatalogCollection(i).getCatalog();
            }
        };
    }

    /**
     * Returns an iterator for all catalog collections.
     *
     * @return {@link java.util.Iterator}
     */
    public Iterator getCatalogCollectionIterator()
    {
        return new Iterator()
        {
            final int counter = countCatalogs();
            int i = -1;

            public void remove()
            {
                throw new UnsupportedOperationException("remove not supported");
            }

            public boolean hasNext()
            {
                return i + 1 < counter;
            }

            public Object next()
            {
                i++;
                if (i >= counter)
                {
                    throw new NoSuchElementException("no more elements");
                }
                return getCatalogCollection(i);
            }
        };
    }

    /**
     * Returns an iterator for all records.
     *
     * @return {@link java.util.Iterator}
     */
    public Iterator getRecordIterator()
    {
        return new Iterator()
        {
            // The record count is fixed when the iterator is created. Each next() fetches the
            // record at the current position of the underlying collection.
            final int counter = countRecords();
            int i = -1;

            public void remove()
            {
                throw new UnsupportedOperationException("remove not supported");
            }

            public boolean hasNext()
            {
                return i + 1 < counter;
            }

            public Object next()
            {
                i++;
                if (i >= counter)
                {
                    throw new NoSuchElementException("no more elements");
                }
                return getRecord(i);
            }
        };
    }

    /**
     * Exports the record data of the collections to a file. On errors, the
     * destination file will be deleted.
     *
     * @param toFile The destination file
     * @param utf8   {@code true} for UTF-8 encoding, {@code false} for local 8-bit encoding
     */
    public void exportRecords(File toFile, boolean utf8) throws CumulusException
    {
        try
        {
            // If the stream cannot be opened, the catch block below still runs and deletes the
            // target file.
            FileOutputStream outStream = new FileOutputStream(toFile);
            try
            {
                MetadataExchange.Format format = utf8
                        ? MetadataExchange.Format.CUMULUS_5_UTF8
                        : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
                MetadataExchange.exportItems(multiRecordItemCollection, null, outStream, format, null, null);
            }
            finally
            {
                // The stream is closed on success and failure alike, before the catch block
                // deletes the file.
                outStream.close();
            }
        }
        catch (Exception e)
        {
            // Any failure leaves no partial file behind.
            toFile.delete();
            // Non-Cumulus exceptions are rewrapped with their message only, and the original
            // exception is not attached.
            throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
        }
    }

    /**
     * Imports records to the catalog specified using the catalog ID from the file given.
     *
     * @param catalogID The catalog ID for identifying the catalog
     * @param fromFile  File from which records will be imported
     */
    public void importRecords(int catalogID, File fromFile) throws CumulusException
    {
        getCatalogCollectionByCatalogID(catalogID).importRecords(fromFile.getAbsolutePath());
    }

    /**
     * Imports records to the catalog specified using the catalog ID from the file given.
     *
     * @param catalogID          The catalog ID for identifying the catalog
     * @param fromFile           File from which records will be imported
     * @param permissionTemplate The permissions template
     */
    public void importRecords(int catalogID, File fromFile, String permissionTemplate) throws CumulusException
    {
        getCatalogCollectionByCatalogID(catalogID).importRecords(fromFile.getAbsolutePath(), permissionTemplate);
    }

    /**
     * Exports the categories of the catalogs to a file. On errors, the
     * destination file will be deleted.
     *
     * @param toFile The destination file
     * @param utf8   {@code true} for UTF-8 encoding, {@code false} for local 8-bit encoding
     */
    public void exportCategories(File toFile, boolean utf8) throws CumulusException
    {
        // A temporary multi-collection gathers the category collections of all catalogs so they
        // can be exported in one call.
        MultiCategoryItemCollection categoryCollection = getServer().newMultiCategoryItemCollection();
        // This list is not sorted, so export order follows the underlying catalog ID order rather
        // than the sorted index order.
        List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
        for (int catalogID : catalogIDs)
            categoryCollection.addItemCollection(multiRecordItemCollection.getItemCollection(catalogID).getCatalog().getAllCategoriesItemCollection());
        try
        {
            FileOutputStream outStream = new FileOutputStream(toFile);
            try
            {
                MetadataExchange.Format format = utf8
                        ? MetadataExchange.Format.CUMULUS_5_UTF8
                        : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
                MetadataExchange.exportItems(categoryCollection, null, outStream, format, null, null);
            }
            finally
            {
                outStream.close();
            }
        }
        catch (Exception e)
        {
            // A failed export deletes the destination file before the exception is rethrown.
            toFile.delete();
            throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
        }
        finally
        {
            // The catalogs are detached again and the temporary collection is closed, whether the
            // export succeeded or failed.
            for (int catalogID : catalogIDs)
                categoryCollection.removeItemCollection(catalogID);
            categoryCollection.close();
        }
    }

    /**
     * Imports categories to the catalog specified using the catalog ID from the file given.
     *
     * @param catalogID The catalog ID for identifying the catalog
     * @param fromFile  File from which categories will be imported
     */
    public void importCategories(int catalogID, File fromFile) throws CumulusException
    {
        getCatalogCollectionByCatalogID(catalogID).importCategories(fromFile.getAbsolutePath());
    }

    /**
     * Clones the MultiCatalogCollection.
     *
     * @return The cloned instance
     */
    public MultiCatalogCollection cloneMultiCatalogCollection()
    {
        // The clone wraps a copy of the underlying collection and gets this object as its parent.
        // Its cache is rebuilt by the constructor.
        return new MultiCatalogCollection(this, multiRecordItemCollection.clone(false));
    }

    public void save(File collectionFile) throws CumulusException
    {
        throw new CumulusException("Unsupported method");
    }

    public void moveRecord(int srcIndex, int dstIndex)
    {
        multiRecordItemCollection.moveItem(srcIndex, dstIndex);
    }

    public void moveRecord(Record srcRecord, int dstIndex)
    {
        final RecordItem recordItem = srcRecord.getRecordItem();
        int srcIndex = multiRecordItemCollection.getItemPosition(recordItem.getCatalogID(), recordItem.getID());
        multiRecordItemCollection.moveItem(srcIndex, dstIndex);
    }

    public List getRecordFieldValues(GUID[] fieldIDs)
    {
        return multiRecordItemCollection.getItemFieldValues(null, CollectionUtilities.toSet(fieldIDs));
    }

    public void removeRecords(Collection collOfRecordIdentifiers)
    {
        for (Object o : collOfRecordIdentifiers)
        {
            // Elements that are not RecordIdentifiers are skipped without error.
            if (o instanceof RecordIdentifier)
            {
                RecordIdentifier recordIdentifier = (RecordIdentifier) o;
                multiRecordItemCollection.removeItem(recordIdentifier.getCatalogID(), recordIdentifier.getRecordID());
            }
        }
    }

    /**
     * Checks if the records in the MultiCatalogCollection is sorted by a field.
     *
     * @return {@code true} if the records are sorted by a field
     */
    public boolean isSortedByField()
    {
        return multiRecordItemCollection.getSorting() != null;
    }

    /**
     * A fixed filter ID marks the single live filter owned by this object. Each replacement
     * removes the previous filter by the same ID.
     */
    private static final String recordLiveFilterID = "{9e7d4790-7f6a-44f8-ab32-e1171f29a702}";
    /**
     * This field is read and written only inside synchronized (this) in setRecordLiveFilter.
     */
    private String recordLiveFilterQuery = null; // synchronized!

    /**
     * Performs an asset action on the records of this collection.
     *
     * @param actionName The action name
     * @param param      The asset to act on (or null for no asset)
     * @return Asset enumeration object
     */
    public AssetEnumeration doAction(String actionName, Asset param) throws CumulusException
    {
        return new AssetEnumeration(multiRecordItemCollection.doAssetAction(actionName, param));
    }

    /**
     * Applies a record filter (using query).
     *
     * @param collection The collection
     * @param assets     A collection with {@link RecordIdentifier}
     * @param query      The query
     */
    public void applyRecordFilter(MultiCatalogCollection collection, Collection assets, String query) throws CumulusException
    {
        final List<ItemIdentifier> ids = new ArrayList<>();
        for (Object o : assets)
        {
            // Only RecordIdentifier elements become search IDs; any other element is ignored.
            if (o instanceof RecordIdentifier)
            {
                RecordIdentifier assetIdentifier = (RecordIdentifier) o;
                ids.add(new ItemIdentifier(assetIdentifier.getCatalogID(), assetIdentifier.getRecordID()));
            }
        }
        multiRecordItemCollection.find("AssetRecords", ids, query);
    }

    /**
     * Gets daily statistics for this collection.
     *
     * @param statisticID The statistic ID
     * @param startDate   The date when counting will begin
     * @param totalDays   Number of days to count
     * @return Array with daily statistic values
     */
    public int[] getDailyStatistics(GUID statisticID, Date startDate,
                                    int totalDays) throws CumulusException
    {
        return multiRecordItemCollection.getDailyStatistics(statisticID, startDate, totalDays);
    }

    /**
     * Sets a live filter for the records. This is a convenience method to
     * create custom field-based filters.
     *
     * @param theQuery The query or {@code null} for no filtering
     * @return Old filter
     * @see #recordLiveFilterID
     */
    public String setRecordLiveFilter(String theQuery)
    {
        String oldFilter;
        synchronized (this)
        {
            // An empty query is treated like null, so it clears the filter instead of installing
            // an empty one.
            if (theQuery != null && theQuery.length() == 0)
                theQuery = null;
            // remove old filter
            if (recordLiveFilterQuery != null)
                multiRecordItemCollection.removeFilter(recordLiveFilterID);
            // add new filter
            if (theQuery != null)
                multiRecordItemCollection.addFilter(recordLiveFilterID, theQuery, null);
            // Returns the previous query, or null when no live filter was set.
            oldFilter = recordLiveFilterQuery;
            recordLiveFilterQuery = theQuery;
        }
        return oldFilter;
    }

    /**
     * Retrieves usage statistics for specified categories.
     *
     * @param theCategoryIDs map of catalog IDs to arrays of category IDs
     * @param flag           statistics flags
     * @return Map of catalog IDs to statistics arrays parallel with the specified category arrays
     */
    public Map getCategoryStatistics(Map theCategoryIDs, int flag)
    {
        Map<Integer, int[]> stats = new HashMap<>();
        for (Object o : theCategoryIDs.entrySet())
        {
            // Each key must be an Integer catalog ID and each value an int[] of category IDs. The
            // statistics array stored for a catalog is parallel to its input array.
            Map.Entry entry = (Map.Entry) o;
            int catalogID = (Integer) entry.getKey();
            int[] catalogCategoryIDs = (int[]) entry.getValue();
            // read statistics for catalog
            int[] result = getCatalogCollectionByCatalogID(catalogID).getCategoryStatistics(catalogCategoryIDs, flag);
            stats.put(catalogID, result);
        }
        return stats;
    }

    private static class CompatibilityCollectionListener implements com.norridex.cumulus.events.CollectionListener<MultiItemCollection>
    {
        /**
         * The {@link MultiItemCollection} ID.
         */
        private final long collectionID;

        /**
         * The listener.
         */
        private CollectionListener listener;

        private final CompatibilityCollectionListener previous;

        /**
         * Stores all compatibility collection listeners.
         */
        private static final Map<CollectionListener, CompatibilityCollectionListener> listeners = new HashMap<>();

        CompatibilityCollectionListener(long collectionID, CollectionListener listener)
        {
            this.collectionID = collectionID;
            this.listener = listener;
            // The map is static and shared across all instances and threads, so every access locks
            // on it.
            synchronized (listeners)
            {
                previous = listeners.put(listener, this);
            }
        }

        /**
         * This method exists to support removing of wrapped listeners.
         *
         * @param listener The listener to find
         * @return The listener or {@code null}
         */
        static CompatibilityCollectionListener findCompatibilityCollectionListener(CollectionListener listener)
        {
            CompatibilityCollectionListener result;
            synchronized (listeners)
            {
                result = listeners.get(listener);
            }
            return result;
        }

        /**
         * Removes this listener from the static listeners list.
         */
        public void release()
        {
            synchronized (listeners)
            {
                // Removal is by the caller's listener key, which drops whichever wrapper is
                // currently mapped to it and maps the one it replaced again.
                if (previous != null)
                {
                    listeners.put(listener, previous);
                }
                else
                {
                    listeners.remove(listener);
                }
            }
        }

        /**
         * Determines the listeners of a given {@code collectionID}.
         *
         * @param collectionID The collection ID
         * @return Array with listeners or an empty array
         */
        public static CollectionListener[] getListeners(long collectionID)
        {
            final ArrayList<CollectionListener> listenersForID = new ArrayList<>();
            synchronized (listeners)
            {
                for (Map.Entry<CollectionListener, CompatibilityCollectionListener> entry : listeners.entrySet())
                {
                    // Only wrappers created with this native handle belong to the collection.
                    // Other collections' listeners in the shared map are skipped.
                    if (entry.getValue().collectionID == collectionID)
                        listenersForID.add(entry.getKey());
                }
            }
            // Returns an empty array when no wrapper matches the handle.
            return listenersForID.toArray(new CollectionListener[listenersForID.size()]);
        }

        private CollectionEvent newCompatibilityEvent(Object source, int catalogID, int recordID)
        {
            final MultiRecordItemCollection multiRecordItemCollection = (MultiRecordItemCollection) source;
            final Server server = multiRecordItemCollection.getServer();
            // Every event builds a new MultiCatalogCollection around the event source, with a
            // freshly built cache. The event's collection is never the same instance the listener
            // was added through. Its parent is the server, or the session when there is no server.
            final MultiCatalogCollection multiCatalogCollection = new MultiCatalogCollection(server != null ? server : multiRecordItemCollection.getCumulusSession(), multiRecordItemCollection);
            return new CollectionEvent(multiCatalogCollection, catalogID, recordID);
        }

        /**
         * Called when an item was added.
         *
         * @param event The event
         */
        public void collectionItemAdded(CollectionItemAddedEventObject<MultiItemCollection> event)
        {
            try
            {
                // Exceptions from the caller's listener are printed and swallowed, so a failing
                // listener never propagates into the dispatching collection.
                listener.recordAdded(newCompatibilityEvent(event.getSource(), event.getCatalogID(), event.getItemID()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Called when an item was updated.
         *
         * @param event The event
         */
        public void collectionItemUpdated(CollectionItemUpdatedEventObject<MultiItemCollection> event)
        {
            try
            {
                listener.recordModified(newCompatibilityEvent(event.getSource(), event.getCatalogID(), event.getUpdatedItemID()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Called when an item was deleted.
         *
         * @param event The event
         */
        public void collectionItemDeleted(CollectionItemDeletedEventObject<MultiItemCollection> event)
        {
            try
            {
                listener.recordDeleted(newCompatibilityEvent(event.getSource(), event.getCatalogID(), event.getDeletedItemID()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Called when the content changed.
         *
         * @param event The event
         */
        public void collectionContentChanged(CollectionContentChangedEventObject<MultiItemCollection> event)
        {
            try
            {
                // Content changes carry no single record, so -1 is passed as the record ID.
                listener.collectionChanged(newCompatibilityEvent(event.getSource(), event.getCatalogID(), -1));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Called when the sorting changed.
         *
         * @param event The event
         */
        public void collectionSortingChanged(CollectionSortingChangedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when a catalog was added.
         *
         * @param event The event
         */
        public void collectionCatalogAdded(CollectionCatalogEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when a catalog was removed.
         *
         * @param event The event
         */
        public void collectionCatalogRemoved(CollectionCatalogEventObject<MultiItemCollection> event)
        {
        }
    }


    /**
     * Wrapper class for converting collection events to catalog events.
     *
     */
    private static class CompatibilityCatalogListener implements com.norridex.cumulus.events.CollectionListener<MultiItemCollection>
    {

        /**
         * The {@link MultiItemCollection} ID.
         */
        private final long collectionID;

        /**
         * The listener.
         */
        private CatalogListener listener;

        private final CompatibilityCatalogListener previous;

        CompatibilityCatalogListener(long collectionID, CatalogListener listener)
        {
            this.collectionID = collectionID;
            this.listener = listener;
            // The static listeners map is declared below the constructor. This still works because
            // static fields are initialised before any instance is created.
            synchronized (listeners)
            {
                previous = listeners.put(listener, this);
            }
        }

        /**
         * This method exists to support removing of wrapped listeners.
         *
         * @param listener The listener to find
         * @return The listener or {@code null}
         */
        static CompatibilityCatalogListener findCompatibilityCatalogListener(CatalogListener listener)
        {
            CompatibilityCatalogListener result;
            synchronized (listeners)
            {
                result = listeners.get(listener);
            }
            return result;
        }

        /**
         * Removes this listener from the static listeners list.
         */
        public void release()
        {
            synchronized (listeners)
            {
                if (previous != null)
                {
                    listeners.put(listener, previous);
                }
                else
                {
                    listeners.remove(listener);
                }
            }
        }

        /**
         * Stores all compatibility catalog listeners.
         */
        private static final Map<CatalogListener, CompatibilityCatalogListener> listeners = new HashMap<>();

        /**
         * Determines the listeners of a given {@code collectionID}.
         *
         * @param collectionID The collection ID
         * @return Array with listeners or an empty array
         */
        public static CatalogListener[] getListeners(long collectionID)
        {
            final ArrayList<CatalogListener> listenersForID = new ArrayList<>();
            synchronized (listeners)
            {
                for (Map.Entry<CatalogListener, CompatibilityCatalogListener> entry : listeners.entrySet())
                {
                    if (entry.getValue().collectionID == collectionID)
                        listenersForID.add(entry.getKey());
                }
            }
            // Returns an empty array when no wrapper matches the handle.
            return listenersForID.toArray(new CatalogListener[listenersForID.size()]);
        }

        private CatalogEvent newCompatibilityEvent(CollectionCatalogEventObject<MultiItemCollection> event)
        {
            final MultiRecordItemCollection multiRecordItemCollection = (MultiRecordItemCollection) event.getSource();
            final Server server = multiRecordItemCollection.getServer();
            final MultiCatalogCollection multiCatalogCollection = new MultiCatalogCollection(server != null ? server : multiRecordItemCollection.getCumulusSession(), multiRecordItemCollection);
            return new CatalogEvent(multiCatalogCollection, event.getCatalogID());
        }

        /**
         * Called when an item was added.
         *
         * @param event The event
         */
        public void collectionItemAdded(CollectionItemAddedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when an item was updated.
         *
         * @param event The event
         */
        public void collectionItemUpdated(CollectionItemUpdatedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when an item was deleted.
         *
         * @param event The event
         */
        public void collectionItemDeleted(CollectionItemDeletedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when the content changed.
         *
         * @param event The event
         */
        public void collectionContentChanged(CollectionContentChangedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when the sorting changed.
         *
         * @param event The event
         */
        public void collectionSortingChanged(CollectionSortingChangedEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when a catalog was added.
         *
         * @param event The event
         */
        public void collectionCatalogAdded(CollectionCatalogEventObject<MultiItemCollection> event)
        {
        }

        /**
         * Called when a catalog was removed.
         *
         * @param event The event
         */
        public void collectionCatalogRemoved(CollectionCatalogEventObject<MultiItemCollection> event)
        {
            try
            {
                // Removing a catalog from the collection is reported to the caller as
                // catalogClosed. Item and sorting events do not reach CatalogListeners at all.
                listener.catalogClosed(newCompatibilityEvent(event));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
