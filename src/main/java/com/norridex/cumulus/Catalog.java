package com.norridex.cumulus;

import com.norridex.cumulus.constants.CentralAssetLocationMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.QueryParserException;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.EnumSet;
import java.util.Locale;

/**
 * Java handle to a native catalog. Identity, equality and release all go through m_native, while
 * catalogID is only used for calls to the server.
 */
public final class Catalog {
    private long m_native;
    private int catalogID;

    /**
     * Private; no Java code outside this class can construct a Catalog.
     */
    private Catalog(long ptr, int catalogID) {
        m_native = ptr;
        this.catalogID = catalogID;
    }

    /**
     * Volatile so another thread never reads a half-published session through the unlocked first
     * check.
     */
    private volatile CumulusSession cumulusSession = null;
    
    public CumulusSession getCumulusSession(){
        if (cumulusSession == null) {
            // Double-checked: the native call runs at most once per catalog unless it returns
            // null, in which case the next call tries again.
            synchronized (this) {
                if (cumulusSession == null) {
                    cumulusSession = getCumulusSession1();
                }
                
            }
        }
        return cumulusSession;
    }
    private native CumulusSession getCumulusSession1();

    public boolean getIsRemoteCatalog() {
        return isRemoteCatalog1();
    }

    private native boolean isRemoteCatalog1();

    public Server getServer() {
        return getServer1();
    }

    private native Server getServer1();

    /**
     * Get the catalog's ID at the server.
     *
     * @return int
     */
    public int getID() {
        return catalogID;
    }

    /**
     * Returns the name of this catalog.
     *
     * @return the name of the catalog (as seen by its owner).
     */
    public String getName() {
        return getName1();
    }

    private native String getName1();

    /**
     * Returns the "display name" for this catalog.
     *
     * @return the display (UI) name for this catalog in the current Cumulus language.
     */
    public String getDisplayName() {
        return getDisplayName(LanguageManager.getInstance().getCumulusLanguageID());
    }

    /**
     * Returns the "display name" for this catalog in a given language.
     *
     * @param languageId the language identifier
     * @return the display (UI) name for this catalog (in the specified language), or the catalog name if none.
     */
    public String getDisplayName(int languageId) {
        // An empty or null display name falls back to the plain catalog name, so this never
        // returns empty while getName does not.
        String displayName = getDisplayName1(languageId);
        if (Str.isEmpty(displayName)) {
            displayName = getName();
        }
        return displayName;
    }

    private native String getDisplayName1(int languageId);

    /**
     * Returns the description supplied for this catalog in the current Cumulus language.
     *
     * @return the description of the catalog.
     */
    public String getDescription() {
        // Unlike the display name, there is no fallback here; an empty description comes back as
        // is.
        return getDescription1(LanguageManager.getInstance().getCumulusLanguageID());
    }

    /**
     * Returns the description supplied for this catalog in the specified language.
     *
     * @param languageId a valid language identifier
     * @return the description of the catalog.
     */
    public String getDescription(int languageId) {
        return getDescription1(languageId);
    }

    private native String getDescription1(int languageId);

    /**
     * Retrieves the location and file name of this catalog.
     *
     * @return the location and file name of the catalog (as seen by its owner).
     */
    public String getLocation() {
        return getLocation1();
    }

    private native String getLocation1();


    /**
     * Obtains a pack containing a catalog "reference" for this catalog.
     *
     * @return the catalog reference pack.
     */
    public JPack getCatalogReference() {
        return getCatalogReference1();
    }

    private native JPack getCatalogReference1();

    /**
     * Creates a new itemCollection for the given table of this catalog.
     *
     * @param  tableName the name of the table that holds the item(s)
     * @param findAllItems <code>true</code> if all items of the table should be found.
     * @return a new <code>itemCollection</code>.
     * @exception CumulusException
     */
    public ItemCollection newItemCollection(String tableName, boolean findAllItems) throws CumulusException {
        return newItemCollection1(tableName, findAllItems);
    }

    private native ItemCollection newItemCollection1(String tableName, boolean findAllItems);

    /**
     * Creates a new recordItemCollection holding the records found by the given query.
     * If <code>locale</code> is <code>null</code>, the default locale is used.
     *
     * @return a new <code>recordItemCollection</code>.
     */
    public RecordItemCollection newRecordItemCollection(String queryStrg, Locale locale) throws QueryParserException, InvalidArgumentException, CumulusException {
        // A null locale becomes the default locale's string, such as "en_US", before the query is
        // parsed.
        return newRecordItemCollection1(queryStrg, locale == null ? Locale.getDefault().toString() : locale.toString());
    }

    private native RecordItemCollection newRecordItemCollection1(String queryStrg, String localeString);

    /**
     * Creates a new recordItemCollection.
     *
     * @param findOnCreate use <code>true</code> in order to find all records when the collection is created.
     */
    public RecordItemCollection newRecordItemCollection(boolean findOnCreate) {
        return newRecordItemCollection2(findOnCreate);
    }

    private native RecordItemCollection newRecordItemCollection2(boolean findOnCreate);

    /**
     * Creates a new categoryItemCollection.
     *
     * @return a new categoryItemCollection.
     */
    public CategoryItemCollection newCategoryItemCollection() {
        return newCategoryItemCollection1();
    }

    private native CategoryItemCollection newCategoryItemCollection1();

    /**
     * Creates a new categoryItemCollection for the specified master category.
     *
     * @param masterCategory the master category
     */
    public CategoryItemCollection newCategoryItemCollection(String masterCategory) throws InvalidArgumentException, CumulusException {
        return newCategoryItemCollection2(masterCategory);
    }

    private native CategoryItemCollection newCategoryItemCollection2(String masterCategory);

    /**
     * Provides access to catalog settings, including
     * <ul>
     * <li>the central asset location</li>
     * <li>whether category names are kept unique</li>
     * <li>the catalog name</li>
     * </ul>
     *
     * @return a non-<code>null</code> settings root object, representing the catalog's settings pack
     */
    public CatalogSettingsRoot getProperties() {
        // Each call fetches a fresh settings pack. Edits stay local until save(), which writes the
        // whole pack back through SaverImpl.
        return new CatalogSettingsRoot(getPropertiesPack1(), new SaverImpl(), null, null, null);
    }

    private native JPack getPropertiesPack1();

    private native void setPropertiesPack1(JPack pack);

    // inner class for accessing a private method
    class SaverImpl implements Saver {
        private SaverImpl() {
        }

        /**
         * accessPath is ignored; the entire pack replaces the catalog's settings.
         */
        public void save(String accessPath, JPack pack) {
            setPropertiesPack1(pack);
        }
    }

    /**
     * Retrieves the parent of this catalog.
     */
    public Object getParent() {
        return getParent1();
    }

    private native Object getParent1();

    /**
     * Indicates whether the catalog is opened in read only mode.
     *
     * @return read only
     */
    public boolean getIsReadOnly() {
        return getIsReadOnly1();
    }

    private native boolean getIsReadOnly1();

    public boolean getKeepCategoryNamesUnique() {
        return getKeepCategoryNamesUnique1();
    }

    private native boolean getKeepCategoryNamesUnique1();

    /**
     * <p>Obtains a <i>reference</i> pointing to the current central asset location.</p>
     *
     * @return the asset reference of the central asset location.
     */
    public com.norridex.cumulus.fieldvalue.AssetReference getCentralAssetLocationReference() {
        return getCentralAssetLocationReference1();
    }

    private native com.norridex.cumulus.fieldvalue.AssetReference getCentralAssetLocationReference1();

    public AssetReference getCentralAssetLocation() throws CumulusException {
        return new AssetReference(getCentralAssetLocationReference());
    }

    public String getCentralAssetLocationXML() throws CumulusException {
        return getCentralAssetLocation().getAsXML();
    }

    /**
     * Provides information about how the central asset location is used for this catalog.
     *
     * @return An <code>int</code> value providing this information.
     */
    public int getCentralAssetLocationUsage() {
        return getCentralAssetLocationUsage1();
    }

    private native int getCentralAssetLocationUsage1();

    public CentralAssetLocationMode getCentralAssetLocationMode() {
        return CentralAssetLocationMode.find(getCentralAssetLocationUsage1());
    }

    /**
     * Returns the layout of a table
     *
     * @param table the name of the table
     * @return the requested layout
     * @throws CumulusException in case of an error.
     */
    public Layout getLayout(String table) throws CumulusException {
        return getLayout1(table);
    }

    private native Layout getLayout1(String tableName);

    /**
     * Returns a boolean indication of whether the catalog has some specified table.
     *
     * @param tableName the name of the table
     * @return returns whether the catalog contains the specified table.
     */

    public boolean hasTable(String tableName) {
        return hasTable1(tableName);
    }

    private native boolean hasTable1(String tableName);

    /**
     * Sends a synchronous message to a server module for this catalog, with empty parameters.
     *
     * @param mmModuleAlias the server module alias
     * @param mmMessageName the message name
     * @exception CumulusException
     */
    public String sendMessage(String mmModuleAlias, String mmMessageName) throws CumulusException {
        return sendMessage(mmModuleAlias, mmMessageName, "");
    }

    /**
     * Sends a synchronous message to a server module for this catalog.
     *
     * @param mmModuleAlias the server module alias
     * @param mmMessageName the message name
     * @param inData        the message parameters
     * @exception CumulusException
     */
    public String sendMessage(String mmModuleAlias, String mmMessageName, String inData) throws CumulusException {
        return sendServerModuleMessage1(mmModuleAlias, mmMessageName, inData);
    }

    private native String sendServerModuleMessage1(String mmModuleAlias, String mmMessageName, String inData) throws CumulusException;

    /**
     * Sends a synchronous message with binary data to a server module for this catalog.
     *
     * @param mmModuleAlias the server module alias
     * @param inData        the binary input data
     * @return the binary data returned by the server module
     * @exception CumulusException
     */
    public byte[] sendMessage(String mmModuleAlias, byte[] inData) throws CumulusException {
        return sendServerModuleMessage2(mmModuleAlias, inData);
    }

    private native byte[] sendServerModuleMessage2(String mmModuleAlias, byte[] inData) throws CumulusException;

    /**
     * Retrieves some catalog status info.
     */
    public CatalogInfo getCatalogInfo() {
        return new CatalogInfo(getCatalogInfo1());
    }

    private native JPack getCatalogInfo1();

    public static final class CatalogInfo extends RecordPackWrapper {
        private static final int KEY_CATALOG_INFO_IS_READ_ONLY = JPack.buildKey("ReOn");
        private static final int KEY_CATALOG_INFO_IS_ACCESSIBLE = JPack.buildKey("Accs");
        private static final int KEY_CATALOG_INFO_IS_DAMAGED = JPack.buildKey("Damg");
        private static final int KEY_CATALOG_INFO_CAN_REBUILD = JPack.buildKey("CReb");
        private static final int KEY_CATALOG_INFO_CAN_COMPRESS = JPack.buildKey("CCom");
        private static final int KEY_CATALOG_INFO_CAN_MIGRATE = JPack.buildKey("CMig");

        private CatalogInfo(JPack coreData) {
            super(coreData);
        }

        public boolean isReadOnly() {
            return getOption(KEY_CATALOG_INFO_IS_READ_ONLY, false);
        }

        public boolean isAccessible() {
            return getOption(KEY_CATALOG_INFO_IS_ACCESSIBLE, false);
        }

        public boolean isDamaged() {
            return getOption(KEY_CATALOG_INFO_IS_DAMAGED, false);
        }

        public boolean canRebuild() {
            return getOption(KEY_CATALOG_INFO_CAN_REBUILD, false);
        }

        public boolean canCompress() {
            return getOption(KEY_CATALOG_INFO_CAN_COMPRESS, false);
        }

        public boolean canMigrate() {
            return getOption(KEY_CATALOG_INFO_CAN_MIGRATE, false);
        }
    };

    /**
     * Rebuilds the catalog, using the mirroring configuration.
     *
     * @see #rebuild(boolean)
     */
    public void rebuild() throws CumulusException {
        // The no-argument form always uses the mirroring configuration.
        rebuild(true);
    }

    /**
     * Rebuilds the catalog.
     *
     * @param useMirroringObject boolean
     *                           Set  <code>true</code> to use the mirroring configuration.
     */
    public void rebuild(boolean useMirroringObject) throws CumulusException {
        rebuild1(useMirroringObject);
    }

    private native void rebuild1(boolean useMirroringObject) throws CumulusException;

    public void compress() throws CumulusException {
        compress1();
    }

    private native void compress1() ;

    /**
     * Backup this catalog to the path (file) indicated by <code>pathname</code>.
     */

    public void backup(String pathname) throws CumulusException {
        backup1(pathname);
    }

    private native void backup1(String pathname) throws CumulusException;

    public String toString() {
        return getName();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match; no subclass can exist since the class is final.
        if (o == null || getClass() != o.getClass()) return false;

        Catalog catalog = (Catalog) o;

        // Two wrappers are equal when they share the native pointer, even if created separately;
        // catalogID is not compared.
        return m_native == catalog.m_native;
    }

    public int hashCode() {
        // Folds the 64-bit pointer into 32 bits. For example, 0x0000000100000002 gives 1 ^ 2 = 3.
        // This agrees with equals because both use only m_native.
        return (int) m_native ^ (int) (m_native >> 32);
    }

    /**
     * Releases the native catalog first; any Throwable from the superclass finalizer is discarded.
     */
    protected void finalize() {
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }

    private native void finalizeNative1();

    public AllCategoriesItemCollection getAllCategoriesItemCollection() {
        return getAllCategoriesItemCollection1();
    }

    private native AllCategoriesItemCollection getAllCategoriesItemCollection1();

    public ItemCollection newItemCollection(String tableName, String queryStrg, EnumSet<FindFlag> searchOptions, Locale locale) throws QueryParserException, CumulusException {
        // A null option set means the user's category search settings; a null locale means the
        // default locale.
        return newItemCollection2(tableName, queryStrg, searchOptions != null ? FindFlag.getAll(searchOptions) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID(), locale == null ? Locale.getDefault().toString() : locale.toString());
    }

    private native ItemCollection newItemCollection2(String tableName, String queryStrg, int searchOptions, String localeString);

    public boolean getAllowSharing() {
        return getServer().getCatalogInfo(catalogID).isShared();
    }

    /**
     * setSharing takes both flags, so the current publish flag is read and passed back to leave it
     * unchanged.
     */
    public void setAllowSharing(boolean allow) {
        Server server = getServer();
        final Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        server.setSharing(catalogID, allow, catalogInfo.isPublishedToInternet());
    }

    public boolean getPublishToWWW() {
        return getServer().getCatalogInfo(catalogID).isPublishedToInternet();
    }

    /**
     * Same as setAllowSharing: the current sharing flag is passed back so only publishing changes.
     */
    public void setPublishToWWW(boolean publish) {
        Server server = getServer();
        final Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        server.setSharing(catalogID, catalogInfo.isShared(), publish);
    }

    public boolean getCanDeleteRecords() {
        // Permissions are looked up by table name for the current session's user, checked against
        // this catalog.
        return getCumulusSession().getUserContext().hasPermission(AuthenticationManager.buildTablePermission("AssetRecords", false, "$DeleteItem"), this);
    }

    public boolean getCanModifyCategories() {
        return getCumulusSession().getUserContext().hasPermission(AuthenticationManager.buildTablePermission("Categories", false, "$ModifyItem"), this);
    }

    public boolean getCanModifyRecords() {
        return getCumulusSession().getUserContext().hasPermission(AuthenticationManager.buildTablePermission("AssetRecords", false, "$ModifyItem"), this);
    }

    public boolean getCanTransferAssets() {
        return getCumulusSession().getUserContext().hasPermission("$TransferAssets", this);
    }

    public String getCatalogServer() {
        return getServer().getServerAddress();
    }

    /**
     * Locks the same monitor used when the session is first created.
     */
    public synchronized Layout getCategoryLayout() {
        return getLayout("Categories");
    }

    /**
     * Fetches the settings, changes one value and saves immediately. Every settings setter below
     * follows this pattern, so each call is a full write.
     */
    public void setCentralAssetLocation(AssetReference centralAssetLocation) {
        CatalogSettingsRoot catPrefs = this.getProperties();
        catPrefs.setCentralAssetLocation(centralAssetLocation.getData());
        catPrefs.save();
    }

    /**
     * Sets how the central asset location is used for this catalog and saves the catalog settings.
     *
     * @param usage int value providing this information
     */
    public void setCentralAssetLocationUsage(int usage) {
        CatalogSettingsRoot catPrefs = this.getProperties();
        catPrefs.setCentralAssetLocationSetting(usage);
        catPrefs.save();
    }

    public void setCentralAssetLocationXML(String relocationXML) {
        // The XML is turned into a reference using this catalog's session.
        setCentralAssetLocation(new AssetReference(getCumulusSession(), relocationXML));
    }

    public void convertTo(String path, GUID selector) throws CumulusException {
        getServer().copyCatalog(catalogID, selector, path);
    }

    public void convertTo(String path) throws CumulusException {
        // Uses GUID.UID_SELECTOR_CUE as the default format selector.
        convertTo(path, GUID.UID_SELECTOR_CUE);
    }

    public String getFullName() {
        return getLocation();
    }

    public void setKeepCategoryNamesUnique(boolean keepUnique) {
        CatalogSettingsRoot catPrefs = this.getProperties();
        catPrefs.setKeepCategoriesUnique(keepUnique);
        catPrefs.save();
    }
    // Removed in Cumulus 8.0
    public boolean getKeepDeleted() throws CumulusException {
        // Always throws, whatever the state of the catalog.
        throw new CumulusException("This feature has been removed with Cumulus 8.0");
    }
    // Removed in Cumulus 8.0
    public void setKeepDeleted(boolean keepDeleted) throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 8.0");
    }
    /**
     * Sets the name of this catalog and saves the catalog settings.
     * @param newName the new catalog name
     */
    public void setName(String newName) {
        CatalogSettingsRoot catPrefs = this.getProperties();
        catPrefs.setCatalogName(newName);
        catPrefs.save();
    }
    // Removed in Cumulus 6.0
    public int getNativeThumbnailSize() throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 6.0");
    }

    // Removed in Cumulus 6.0
    public void setNativeThumbnailSize(int nativeThumbnailSize) throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 6.0");
    }

    /**
     * Order matters. Copy the catalog file, register it with the server, open it, find all
     * records, then empty it. The copy keeps the structure and settings, but none of the records
     * or categories.
     */
    public CatalogCollection newEmptyCopy(String path, GUID selector) throws CumulusException {
        convertTo(path, selector);
        Server server = getServer();
        // This local catalogID is the new catalog's ID and shadows the field holding this
        // catalog's ID.
        int catalogID = server.addExistingCatalog(selector, path);
        ServerCatalogs catalogs = server.getServerCatalogs();
        ServerCatalog serverCatalog = catalogs.getServerCatalogByID(catalogID);
        CatalogCollection cc = serverCatalog.open();
        // Without findAll the collection would hold no records and the loop below would delete
        // nothing.
        cc.findAll();
        Records records = cc.getRecords();
        // Always removes index 0, so later entries shifting down never cause one to be skipped;
        // the loop stops only when the count reaches 0.
        while (records.countRecords() > 0) {
            records.removeRecord(0, false);
        }
        Categories categories = cc.getCategories();
        // Categories are emptied the same way, from index 0 until none remain.
        while (categories.countCategories() > 0) {
            categories.removeCategory(0);
        }
        return cc;
    }

    public CatalogCollection newEmptyCopy(String path) throws CumulusException {
        return newEmptyCopy(path, GUID.UID_SELECTOR_CUE);
    }

    public synchronized Layout getRecordLayout() {
        return getLayout("AssetRecords");
    }

    // Removed in Cumulus 8.0
    public int getRecordsDeleted() throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 8.0");
    }

    // Removed in Cumulus 8.0
    public void recoverDeletedRecords() throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 8.0");
    }

    public String getUserName() {
        return getCumulusSession().getUserContext().getLoginName();
    }
    // Removed in Cumulus 6.0
    public int getWriteMetadataToAssets() throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 6.0");
    }
    // Removed in Cumulus 6.0
    public void setWriteMetadataToAssets(int writeMetadataToAssets) throws CumulusException {
        throw new CumulusException("This feature has been removed with Cumulus 6.0");
    }
}
