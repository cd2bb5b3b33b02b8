package com.norridex.cumulus;

import com.norridex.cumulus.constants.CatalogingFlag;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.MetadataExchange;
import com.norridex.cumulus.utils.Str;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thin wrapper that pairs a record collection with a category collection from the same catalog.
 * Most calls delegate to one of the two, and parent, session, catalog and close all go through the
 * record collection.
 */
public class CatalogCollection {

	/**
	 * Bit values meant for the searchDirection argument of findMatchingRecords. Each is shifted up
	 * one bit onto its FindFlag, as in MultiCatalogCollection.findMatchingRecords: ABOVE (1) becomes
	 * FindFlag.SEARCH_CATEGORIES_ABOVE (2).
	 */
	public static final int SEARCH_FLAG_CATEGORIES_EXACT                = 0;
	public static final int SEARCH_FLAG_CATEGORIES_ABOVE                = 1;
	public static final int SEARCH_FLAG_CATEGORIES_BELOW                = 2;
	public static final int SEARCH_FLAG_CATEGORIES_RESOLVE_RELATED      = 4;
	public static final int SEARCH_FLAG_CATEGORIES_MATCH_ONE            = 8;

	private RecordItemCollection recordItemCollection;
	private CategoryItemCollection categoryItemCollection;

	/**
	 * Created on first registration and guarded by this object's monitor. The cataloging callbacks
	 * lock the same monitor while they iterate, so the list cannot change during a dispatch.
	 */
	private List<CatalogingEventListener>             listeners;

    /**
     *  Constructor for CatalogCollection.
     */
    public CatalogCollection(RecordItemCollection rc, CategoryItemCollection cc) {
        this.recordItemCollection = rc;
        this.categoryItemCollection = cc;
    }

    public RecordItemCollection getRecordItemCollection() {
        return this.recordItemCollection;
    }

    public CategoryItemCollection getCategoryItemCollection() {
        return this.categoryItemCollection;
    }

    public Object getParent() {
        return this.recordItemCollection.getCatalog().getParent();
    }

    public CumulusSession getCumulusSession() {
        return this.recordItemCollection.getCumulusSession();
    }

    public void close() {
        this.recordItemCollection.close();
    }

	/**
	 * Add a CatalogingEventListener to the CatalogCollection. All registered listeners will be informed about cataloging progress (for example the
     * information passed to <code>assetAdded()</code>, <code>assetFailed()</code> or <code>assetUpdated()</code>). Note: The listeners are
     * called synchronously, thus the cataloging waits until each event has been processed by the listeners.
	 */
	public synchronized void addCatalogingEventListener(CatalogingEventListener acl) {
	    // Lazy creation keeps collections that never register a listener from allocating a list.
	    if ( this.listeners == null ) {
	        this.listeners = new ArrayList<CatalogingEventListener>();
		}
		this.listeners.add(acl);
	}

	/**
  	 * Remove a previously added CatalogingEventListener.
	 */
	public synchronized void removeCatalogingEventListener(CatalogingEventListener acl) {
        // Removing before any listener was added does nothing.
        if ( this.listeners != null ) {
            this.listeners.remove(acl);
        }
	}

    /**
     *   Check if a record is in this collection.
     */
    public boolean containsRecordByID(int id) {
        return this.recordItemCollection.hasItem(id);
    }

    /**
     *   Add a record to the CatalogCollection.
     */
    public void addRecord(Record record) throws CumulusException {
        this.recordItemCollection.addItemByID(record.getID());
    }

    /**
     *   Add a record to the CatalogCollection by its ID.
     */
    public void addRecordByID(int id) throws CumulusException {
        this.recordItemCollection.addItemByID(id);
    }

    /**
     *   Add a set of records to the CatalogCollection by their IDs.
     */
    public int addRecordsByID(int[] ids) throws CumulusException {
		List<Integer> idList = CollectionUtilities.toList(ids);
        return this.recordItemCollection.addItemsByID(idList);
    }

	/**
     * Get the Catalog
	 */
    public synchronized Catalog getCatalog() {
        return this.recordItemCollection.getCatalog();
    }

    /**
     * Catalog an asset with an empty asset handling set name and default flags.
     */
    public void catalogAsset(Asset asset) throws CumulusException {
        // The asset handling set name is the empty string here, not null.
        catalogAsset1(asset, "", null, CATALOGING_FLAGS_DEFAULT);
    }

    /**
     * Catalog assets using the given asset handling set.
     */
    public void catalogAssets(Collection assets, String assetHandlingSet) throws CumulusException {
        catalogAssets(assets, assetHandlingSet, null);
    }

    public void catalogAssets(Collection assets, String assetHandlingSet, String namedValuesTemplate) throws CumulusException {
        catalogAssets(assets, assetHandlingSet, namedValuesTemplate, CATALOGING_FLAGS_DEFAULT);
    }

    /**
     * Bit flags combined with OR and expanded by CatalogingFlag.findAll. For example, 0x3 skips
     * both filters and sub-assets.
     */
    public static final int CATALOGING_FLAGS_DEFAULT = 0;
    public static final int CATALOGING_FLAG_SKIP_FILTERS 				= 0x00000001;
    public static final int CATALOGING_FLAG_SKIP_SUBASSETS 			= 0x00000002;

    public void catalogAssets(Collection assets, String assetHandlingSet, String namedValuesTemplate, int flags) throws CumulusException {
        // A null or empty collection returns without cataloging anything and without throwing.
        if (assets != null && assets.size() > 0) {
            Asset[] assetArray = new Asset[assets.size()];
            int i = 0;
            for (Iterator iter = assets.iterator(); iter.hasNext();) {
                Object asset = iter.next();
                if (asset instanceof Asset) {
                    assetArray[i++] = (Asset) asset;
                }
                else {
                    // Every element is checked before cataloging starts, so one non-Asset element
                    // means nothing from the collection is cataloged.
                    throw new InvalidParameterException(
                        "Given parameter is not an instanceof of com.norridex.cumulus.Asset: " + asset);
                }
            }
            catalogAssets1(assetArray, assetHandlingSet, namedValuesTemplate, flags);
        }
    }

    private void catalogAssets1(Asset[] assets, String assetHandlingSet, String namedValuesTemplate, int flags) throws CumulusException {
        // A fresh listener per call keeps one call's failure message from leaking into the next
        // call.
        MyCatalogingListener listener = new MyCatalogingListener(this);
        this.recordItemCollection.catalogAssets(
                AssetCollection.create(assets),
                assetHandlingSet,
                namedValuesTemplate,
                CatalogingFlag.findAll(flags),
                listener
        );
        // Runs only after the whole batch returns. Assets after a failed one are still cataloged,
        // and only the first recorded error message is reported.
        listener.throwIfFailed();
    }

    /**
     * Catalog an asset using the given asset handling set and template
     */
    public void catalogAsset(Asset asset, String assetHandlingSet, String namedValuesTemplate) throws CumulusException {
		catalogAsset1(asset, assetHandlingSet, namedValuesTemplate, CATALOGING_FLAGS_DEFAULT);
    }

    /**
     * Catalog an asset using the given asset handling set, template and cataloging flags
     */
    public void catalogAsset(Asset asset, String assetHandlingSet, String namedValuesTemplate, int flags) throws CumulusException {
		catalogAsset1(asset, assetHandlingSet, namedValuesTemplate, flags);
    }

    private void catalogAsset1(
    		Asset asset,
    		String assetHandlingSet,
            String namedValuesTemplate,
            int flags)
      throws CumulusException
    {
        // Same pattern as the batch path: collect the failure during cataloging, then throw once
        // the call returns.
        MyCatalogingListener listener = new MyCatalogingListener(this);
        this.recordItemCollection.catalogAsset(
        		asset, 
        		assetHandlingSet, 
        		namedValuesTemplate, 
        		CatalogingFlag.findAll(flags), 
        		listener);
        listener.throwIfFailed();
    }

    /**
     * Catalog an asset like in the method catalogAsset(Asset), using the given asset handling set
     */
    public void catalogAsset(Asset asset, String assetHandlingSet) throws CumulusException {
        catalogAsset1(asset, assetHandlingSet, null, CATALOGING_FLAGS_DEFAULT);
    }

	/**
	 * Catalog a file or folder with an empty asset handling set name
	 */
	public void catalogAsset(File asset) throws CumulusException, FileNotFoundException {
		// The file or folder must exist locally before an Asset is built from it. The exception
		// carries no message.
		if (asset.exists()) {
			catalogAsset1(new Asset(getCumulusSession(), asset), "", null, CATALOGING_FLAGS_DEFAULT);
		}
        else {
			throw new FileNotFoundException();
		}
	}

    /**
     * Catalog a file or folder, using the given asset handling set
     */
    public void catalogAsset(File asset, String assetHandlingSet) throws CumulusException, FileNotFoundException {
        if (asset.exists()) {
            catalogAsset1(new Asset(getCumulusSession(), asset), assetHandlingSet, null, CATALOGING_FLAGS_DEFAULT);
        }
        else {
            throw new FileNotFoundException();
        }
    }

    /**
     * Return all categories in the catalog.
     */
    public Categories getCategories() {
        // A null root category yields every category in the category collection.
        return new Categories(this, null, this.categoryItemCollection);
    }

    /**
     * Return the category tree below the catalog root category.
     */
	public Categories getCategoryTree() {
        // Rooted at the catalog root category, so only the tree below it is returned.
        return new Categories(this, this.categoryItemCollection.getCategoryTreeCatalogRootCategory(), this.categoryItemCollection);
	}

	public Category getCatalogRootCategory() {
		return new Category(this, null, this.categoryItemCollection.getCategoryTreeCatalogRootCategory());
	}

	/**
	 * @return the retrieved record count
	 */
	public int find(String query, int type) throws CumulusException {
        // The whole type value is expanded into find flags.
        EnumSet<FindFlag> findFlags = FindFlag.findAll(type);
        // the two lowest bits select the combine mode
        CombineMode combine = CombineMode.find(type & 3);
		this.recordItemCollection.find( query, findFlags, combine, null /*sso*/ );
		// Returns the count after the find, which depends on the combine mode rather than counting
		// only new matches.
		return this.recordItemCollection.getItemCount();
	}

	public void findAll() {
		this.recordItemCollection.findAll();
	}

	public void findAsset(Asset asset) {
		this.recordItemCollection.find(asset);
	}

	public void findAllCategories() {
		this.categoryItemCollection.findAll();
	}

    /**
     * Retrieve all categories matching the given query.
     *
     * @return the retrieved category count
     */
    public int findCategories(String query, int type) throws CumulusException {
		// The type is split by masks: only the listed missing-field and missing-list-value bits
		// become find flags, and only the new, narrow and broaden bits choose the combine mode.
		// All other bits are dropped.
		this.categoryItemCollection.find(
		    query,
		    FindFlag.findAll(
		            type & (
		                    FindFlag.FIND_MISSING_FIELDS_ARE_ERROR.getID()
		                    | FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING.getID()
		                    | FindFlag.FIND_MISSING_FIELDS_REPLACE.getID()
		                    | FindFlag.FIND_MISSING_STRING_LIST_VALUES_ARE_ERROR.getID()
		                    | FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE.getID()
		                    )
		            ),
		    CombineMode.find(type & (CombineMode.FIND_NEW.getID() | CombineMode.FIND_NARROW.getID() | CombineMode.FIND_BROADEN.getID())),
		    null /*sso*/
		);
		// Count of the category collection after the find.
		return this.categoryItemCollection.getItemCount();
	}

    /** 
     * Find all category IDs matching the given query.
     * The returned array contains all found matching category IDs.
     */
    public int[] findCategoryIDs(String query, int findFlags) throws CumulusException {
        // Searches all categories of the catalog, not just those in this collection, and leaves
        // this collection unchanged.
        AllCategoriesItemCollection allCategoryItemCollection = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
        // findFlags must map to a single FindFlag, because exactly one flag is wrapped in the set.
        List<Integer> foundIDs = allCategoryItemCollection.getCategoryItemIDs(query, EnumSet.of(FindFlag.find(findFlags)));
        return CollectionUtilities.toIntArray(foundIDs);
	}

	public void findMatchingRecords(int[] ids) throws CumulusException
	{
		// Type 0 is passed as the combine mode, and the record count is discarded.
		findMatchingRecords( ids, 0 );
	}

	public int findMatchingRecords(int[] ids, int type) throws CumulusException
	{
		// Without an explicit direction, category search follows the user settings.
		return this.recordItemCollection.find(CollectionUtilities.toSet(ids),
		        EnumSet.of(FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS), CombineMode.find(type));
	}

	public int findMatchingRecords(int[] ids, int type, int searchDirection /* may be CatalogCollection.SEARCH_FLAG_CATEGORIES_EXACT, .._ABOVE, .._BELOW, .._RESOLVE_RELATED*/) throws CumulusException
	{
	    // Duplicate category IDs collapse into one entry.
	    Set<Integer> categoryItemIDs = CollectionUtilities.toSet(ids);
	    EnumSet<FindFlag> findFlags = FindFlag.findAll(searchDirection << 1);
		return this.recordItemCollection.find(categoryItemIDs, findFlags, CombineMode.find(type));
	}

	/**
	 * @return An ID to identify the catalog collection object
	 */
	public int getID() {
        // Derived from the record collection's hash code. Two instances sharing one record
        // collection report the same ID.
        return this.recordItemCollection.hashCode();
	}

    public void importCategories(String separatedFilePath)
        throws CumulusException
    {
        BufferedInputStream inputStream;
        File inputFile = new File(separatedFilePath);

        try
        {
            // detect format
            MetadataExchange.Format format = MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
            // First pass reads only the header to pick the encoding. The file is then reopened so
            // the import sees it from the start.
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));
            try
            {
            String line = lnr.readLine();
            // The first line must contain the keyword export banner, otherwise the import is
            // refused.
            if ( line.indexOf("Canto(r) Cumulus(r) Keyword Export") == -1 )
            {
                throw new Exception("Wrong format");
            }

            // Scans header lines until a UTF-8 marker, the data marker, or end of file. Without
            // the UTF-8 marker the local encoding is assumed.
            while( true )
            {
                line = lnr.readLine();
                if (line != null && line.equals("%UTF-8"))
                {
                    format = MetadataExchange.Format.CUMULUS_5_UTF8;
                    break;
                }
                else if (line == null || line.equals("%Data"))
                {
                    break;
                }
            }
            }
            finally
            {
                lnr.close();
            }

            FileInputStream fileInputStream = new FileInputStream(inputFile);
            inputStream = new BufferedInputStream(fileInputStream);
            try
            {
            // The bytes available on the freshly opened stream are passed as the size of the data
            // to import.
            int streamSize = fileInputStream.available();
            MetadataExchange.importItems(
                inputStream,
                streamSize,
                (String) null,
                this.categoryItemCollection,
                format,
                null/*listener*/,
                null/*progress monitor*/
            );
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (Exception ex)
        {
            // Any other failure, including an unexpected header, becomes a CumulusException
            // carrying its message.
            throw (
                (ex instanceof CumulusException) ?  (CumulusException) ex
                : new CumulusException(ex.getMessage()) );
        }
    }

	public void importRecords(String separatedFilePath) throws CumulusException
	{
		// Imports without a named values template.
		importRecords(separatedFilePath, null);
	}
	
	public void importRecords(String separatedFilePath, String namedValuesTemplate)
	        throws CumulusException
    {

        BufferedInputStream inputStream;
        File inputFile = new File(separatedFilePath);

        try
        {
            // detect format
            MetadataExchange.Format format = MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));
            try
            {
            String line = lnr.readLine();
            // Same detection as the category import, but the banner must name a record export.
            if (line.indexOf("Canto(r) Cumulus(r) Record Export") == -1)
            {
                throw new Exception("Wrong format");
            }

            // Stops at the UTF-8 marker, the data marker, or end of file, whichever comes first.
            while (true)
            {
                line = lnr.readLine();
                if (line != null && line.equals("%UTF-8"))
                {
                    format = MetadataExchange.Format.CUMULUS_5_UTF8;
                    break;
                }
                else if (line == null || line.equals("%Data"))
                {
                    break;
                }
            }
            }
            finally
            {
                lnr.close();
            }

            FileInputStream fileInputStream = new FileInputStream(inputFile);
            inputStream = new BufferedInputStream(fileInputStream);
            try
            {
            int streamSize = fileInputStream.available();
            MetadataExchange.importItems(inputStream, streamSize, namedValuesTemplate, this.recordItemCollection,
                    format, null /* listener */, null /* progress monitor */);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (Exception ex)
        {
            throw ((ex instanceof CumulusException) ? (CumulusException) ex : new CumulusException(ex.getMessage()));
        }
    }

	/**
	 * Moves an item in this list to the given position
	 *
	 * @param index - the position of the item which will be moved
	 * @param as - the position where the item will be added
	 */
	public void moveRecord(int index, int as)
	{
	    this.recordItemCollection.moveItem(index, as );
	}

	/**
	 * Move a record in catalog ordering
	 *
	 * @param name - the name of the record
	 * @param as - new index of the record
	 */
	public void moveRecord(String name, int as) throws CumulusException
	{
	    // Single quotes are escaped so the name stays inside the quoted query string.
	    name = name.replace("'","\\'");
	    RecordItemCollection rc = this.recordItemCollection.getCatalog().newRecordItemCollection(GUID.UID_REC_RECORD_NAME + " == '" + name + "'", null);
		if ( rc.getItemCount() > 0 ) {
		    List<Integer> ids = rc.getItemIDs(0, rc.getItemCount());
		    for(Integer id : ids) {
                // Every record with this name is moved, to consecutive positions. Example: three
                // matches moved to 5 land at 5, 6 and 7.
                this.recordItemCollection.moveItemByID(id.intValue(), as++);
            }
		}
		// The temporary query collection is closed once the matches have been moved.
		rc.close();
	}

	/**
	 * Move a record in catalog ordering
	 *
	 * @param recordID - The record ID
	 * @param as - new index of the record
	 */
	public void moveRecordByID(int recordID, int as) throws CumulusException
	{
		this.recordItemCollection.moveItemByID(recordID, as);
	}

	/**
	 * Create a clone
	 */
	public CatalogCollection cloneCatalogCollection()
	{
		// Both inner collections are cloned, so the copy does not share them with this instance.
		return new CatalogCollection(
			this.recordItemCollection.clone(),
			this.categoryItemCollection.clone());
	}

	/**
	 * Create a new catalog collection based on this catalog
	 */
	public CatalogCollection newCatalogCollection() throws CumulusException {
        // The true argument here and false in newEmptyCatalogCollection is the only difference
        // between the two factories. Both get a fresh category collection.
        return new CatalogCollection(
            this.recordItemCollection.getCatalog().newRecordItemCollection(true),
            this.recordItemCollection.getCatalog().newCategoryItemCollection());
    }
    /**
     * Create a new empty catalog collection based on this catalog
     */
    public CatalogCollection newEmptyCatalogCollection() throws CumulusException {
        return new CatalogCollection(
                this.recordItemCollection.getCatalog().newRecordItemCollection(false),
                this.recordItemCollection.getCatalog().newCategoryItemCollection());
    }

	/**
	 * Create a new catalog collection based on this catalog and query
	 */
	public CatalogCollection newCatalogCollection(String query) throws CumulusException {
        return new CatalogCollection(
		    this.recordItemCollection.getCatalog().newRecordItemCollection(query, null /*sort*/ ),
		    this.recordItemCollection.getCatalog().newCategoryItemCollection());
    }

	/**
	 * Remove the item at the given index
	 */
	public void removeRecord(int index) {
		// Removes the one record ID found at the given position.
		this.recordItemCollection.removeItemsByID( this.recordItemCollection.getItemIDs(index, 1));
	}

	/**
	 * Remove the items with the given record name
	 */
	public void removeRecord(String key) throws CumulusException {
		// Escaped as in moveRecord, and every record with that name is removed from this
		// collection.
		key = key.replace("'","\\'");
		RecordItemCollection rc = this.recordItemCollection.getCatalog().newRecordItemCollection(GUID.UID_REC_RECORD_NAME + " == '" + key + "'", null);
		if ( rc.getItemCount() > 0 ) {
			this.recordItemCollection.removeItemsByID( rc.getItemIDs(0,rc.getItemCount()) );
		}
		rc.close();
	}

	/**
	 * Remove the item with the given key (ID)
	 */
	public void removeRecordByID(int key) throws CumulusException {
		Set<Integer> itemIDs = Collections.singleton(Integer.valueOf(key));
		this.recordItemCollection.removeItemsByID(itemIDs);
	}

	/**
	 * Remove the category at the given index
	 */
	public void removeCategory(int index) {
		this.categoryItemCollection.removeItemsByID( this.categoryItemCollection.getItemIDs(index, 1));
	}

	/**
	 * Remove all categories with the given name
	 */
	public void removeCategory(String key) throws CumulusException {
		AllCategoriesItemCollection aic = this.categoryItemCollection.getCatalog().getAllCategoriesItemCollection();
		// Matches by name across all categories of the catalog.
		Set<Integer> ids = aic.findCategoryIDs(key);
		// Any exception ends the loop and is passed to the caller, and categories after that
		// point stay in the collection.
		try{
			for ( Integer id : ids) {
				removeCategoryByID(id.intValue());
			}
		} catch(Exception e){
			throw (e instanceof CumulusException) ? (CumulusException) e : new CumulusException(e.getMessage());
		}
	}

	/**
	 * Remove the category with the given key (ID)
	 */
	public void removeCategoryByID(int key) throws CumulusException {
		Set<Integer> itemIDs = Collections.singleton(Integer.valueOf(key));
		this.categoryItemCollection.removeItemsByID(itemIDs);
	}

	public int getSortDirection() {
        return this.recordItemCollection.getSortDirection().getID();
	}

	public void setSortDirection(int sortDirection) {
        this.recordItemCollection.setSortDirection(SortDirection.find(sortDirection));
	}

	public String getSorting() {
	    GUID suid = this.recordItemCollection.getSorting();
		// Null when no sort field is set.
		return suid == null? null: this.recordItemCollection.getLayout().getFieldDefinition(suid).getName();
	}

	public void setSorting(String name) throws CumulusException {
		Layout l = this.recordItemCollection.getLayout();
		FieldDefinitions fd = new FieldDefinitions(l);
		GUID uid = fd.getFieldUIDByName(name);
		// An unknown field name leaves the current sorting unchanged.
		if (uid != null) {
			this.recordItemCollection.setSorting(uid);
		}
	}

	public void setSorting(int index) {
	    // The index counts positions in the iteration order of the layout's field UID set. An
	    // index outside that set throws ArrayIndexOutOfBoundsException.
	    Set<GUID> uids = this.recordItemCollection.getLayout().getFieldUIDs();
	    GUID[] array = uids.toArray(new GUID[uids.size()]);
		this.recordItemCollection.setSorting(array[index]);
	}

	public GUID getSortingByID() {
		return this.recordItemCollection.getSorting();
	}

	public void setSortingByID(int id) throws CumulusException {
	    Layout l = this.recordItemCollection.getLayout();
	    Set<GUID> uids = l.getFieldUIDs();
	    for(Iterator iter = uids.iterator(); iter.hasNext();) {
	        GUID uid = (GUID)iter.next();
	        FieldDefinition fd = l.getFieldDefinition(uid);
	        // Compares the field's short ID. The first match wins, and no match leaves the sorting
	        // unchanged.
	        if (fd.getShortID() == id) {
		        this.recordItemCollection.setSorting(uid);
                break;
            }
        }
	}

	public void setSortingByID(GUID id) {
        this.recordItemCollection.setSorting(id);
	}

	public Records getRecords() {
	    return new Records(this, this.recordItemCollection);
	}        

    /** 
     * This method saves the catalog collection to the file <code>collectionFile</code>.
     * The file is deleted if saving fails.
     */
    public void save(File collectionFile) throws CumulusException {
        try {
            FileOutputStream out = new FileOutputStream(collectionFile);
            try {
                // The fixed header goes first, followed by a single record pack. Readers expect
                // this order.
                out.write("Cumulus Collect. 5.0v2".getBytes());
                JPack cp = JPack.newRecordPack();
                cp.putPackage(JPack.buildKey("DBSP"), this.recordItemCollection.getCatalog().getCatalogReference());

                // Build viewed fields
                JPack list = JPack.newListPack();
                JPack p = JPack.newRecordPack();
                p.putInt(JPack.buildKey("COLW"), 100);
                p.putInt(JPack.buildKey("USFT"), 0);
                p.putGUID(JPack.buildKey("FILD"), GUID.UID_REC_RECORD_NAME);
                p.putInt(JPack.buildKey("ALGN"), 2 /*Alignment.LEFT_ALIGNMENT*/);
                list.putPackageAt(p);
                cp.putPackage(JPack.buildKey("DTVW"), list);

                // Build thumbnail viewed fields
                p.putGUID(JPack.buildKey("FILD"), GUID.UID_REC_THUMBNAIL);
                p.putInt(JPack.buildKey("ALGN"), 1 /*Alignment.CENTERED*/);
                list.putPackageAt(p);
                cp.putPackage(JPack.buildKey("THVW"), list);

                // Add catalog contents
                List<Integer> items = this.recordItemCollection.getItemIDs(0, this.recordItemCollection.getItemCount());
                cp.putIntArray(JPack.buildKey("ATCL"), CollectionUtilities.toIntArray(items));

                // Save catalog collection
                out.write(cp.getData());
            } finally {
                // The stream is closed in the finally block, before the catch deletes the
                // partially written file.
                out.close();
            }
        } catch (Exception ex) {
            // Any failure, whether writing or building the pack, removes the file, so no partial
            // collection file is left.
            collectionFile.delete();
            throw (ex instanceof CumulusException ? (CumulusException) ex : new CumulusException(ex.getMessage()));
        }
    }

	/**
	 * Remove all records out of the collection
	 */
	public void removeAllRecords() {
        try
        {
            this.recordItemCollection.find("",
                                           EnumSet.of(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING),
                                           CombineMode.FIND_NEW,
                                           null/* sso */);
        }
        catch (CumulusException e)
        {
            // A failure is only printed and is not passed to the caller.
            e.printStackTrace();
        }
	}

	public int[] getCategoryStatistics(int[] ids, int categoryStatisticsType) {
	    Integer zero = Integer.valueOf(0);
	    int[] result = new int[ids.length];
	    Set<Integer> itemIDs = CollectionUtilities.toSet(ids);
	    // Counts come back keyed by category ID, and results are mapped back to the positions in
	    // the input array.
	    Map<Integer, Integer> idToCount = this.categoryItemCollection.getNumberOfAssignedRecords(itemIDs, FindFlag.findAll(categoryStatisticsType));
        for (int j = 0; j < ids.length; ++j) {
            Integer count = idToCount.get(Integer.valueOf(ids[j]));
            // IDs without an entry get 0. A duplicate ID gets the same count at each of its
            // positions.
            result[j] = (count != null ? count.intValue() : zero.intValue());
        }
        return result;
    }

	/**
	 * This method gets the record IDs of the
	 * first <code>nbIDs</code> records starting at record No. <code>fromIndex</code>.
	 */
	public int[] getRecordIDs(int fromIndex, int nbIDs) {
	    // The result has at most nbIDs entries, taken from position fromIndex.
	    List<Integer> result = this.recordItemCollection.getItemIDs(fromIndex, nbIDs);
	    return CollectionUtilities.toIntArray(result);
	}

	/**
	 * Bridges the collection's cataloging events to the registered CatalogingEventListeners, and
	 * records the first failure for throwIfFailed.
	 */
	private static class MyCatalogingListener implements CatalogingListener<ItemCollection>
	{
		private final CatalogCollection catalogCollection;
		private String errorMessage = null;
		
		MyCatalogingListener(CatalogCollection cc)
		{
			this.catalogCollection = cc;
		}

		/**
		 *  The cataloging of assets has started
		 */
		public void catalogingStarted(CatalogingEventObject<ItemCollection> event)
		{
            // nothing to do
		}

		/**
		 *  The cataloging of assets has finished
		 */
	    public void catalogingFinished(CatalogingEventObject<ItemCollection> event)
	    {
            // nothing to do
	    }


		/**
		 *  The assets to catalog are being counted.
		 */
		public void countingAssets(CatalogingEventObject<ItemCollection> event)
		{
            // nothing to do
		}

		/**
		 *  An asset has been added to the catalog using
         *  one of the <code>catalogAsset()</code> methods.
		 */
		public void assetAdded(CatalogingEventObject<ItemCollection> event)
		{
			// Listeners run while this CatalogCollection is locked, so a listener that blocks also
			// blocks add, remove and getCatalog on it.
			synchronized (this.catalogCollection)
			{
				if (this.catalogCollection.listeners != null)
				{
					for(CatalogingEventListener acl : this.catalogCollection.listeners)
					{
						acl.assetAdded(
								event.getAssetName(),
								event.getItemID()
								);
					}
				}
			}
		}


		/**
		 *  An asset has been updated in the catalog using
         *  one of the <code>catalogAsset()</code> methods.
		 */
		public void assetUpdated(CatalogingEventObject<ItemCollection> event)
		{
			synchronized (this.catalogCollection)
			{
				if (this.catalogCollection.listeners != null)
				{
					for(CatalogingEventListener acl : this.catalogCollection.listeners)
					{
						acl.assetUpdated(event.getAssetName(),
						    event.getItemID());
					}
				}
			}
		}


		/**
		 *  An asset has been ignored.
		 */
		public void assetIgnored(CatalogingEventObject<ItemCollection> event)
		{
			synchronized (this.catalogCollection)
			{
				if (this.catalogCollection.listeners != null)
				{
					for(CatalogingEventListener acl : this.catalogCollection.listeners)
					{
						acl.assetIgnored(event.getAssetName());
					}
				}
			}
		}


		/**
		 *  The cataloging of an asset failed.
		 */
		public void assetFailed(CatalogingEventObject<ItemCollection> event)
		{
			synchronized (this.catalogCollection)
			{
			    // Keeps the first non-empty message. A failure reported with an empty message does
			    // not make the call throw.
			    if( Str.isEmpty(this.errorMessage))
			    {
			        // save first error message
			        this.errorMessage = event.getErrorMessage();
			    }
				if (this.catalogCollection.listeners != null)
				{
					for(CatalogingEventListener acl : this.catalogCollection.listeners)
					{
						acl.assetFailed(
								event.getAssetName(),
								event.getErrorMessage()
								);
					}
				}
			}
		}

		public void throwIfFailed() throws CumulusException
		{
		    // Throws at most once per cataloging call, with the first saved message.
		    if( !Str.isEmpty(this.errorMessage) )
		    {
                throw new CumulusException(this.errorMessage);
            }
		}

	}

}
