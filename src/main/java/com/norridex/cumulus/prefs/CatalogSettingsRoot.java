/*
 * Exposes catalog-wide settings on top of the inherited layout data: the catalog ID, name and
 * location, the sharing and publishing flags, the central asset location mode and folder, and
 * whether originals are deleted after copying. Four getters build sub-managers lazily (two
 * deleted-field GUID lists, mirroring and statistics), each following one pattern. The getter
 * checks the register under the item's numeric key; otherwise it wraps the stored sub-pack, or a
 * new empty pack when none is stored, builds the path from the registry key and registers the
 * wrapper, so later calls return the same object. The GUID lists get a list pack and the others a
 * record pack. save runs the inherited save and then increments a stored timestamp.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Catalog-wide settings. The dataKeys and registry indexes refer to inherited entries and must
 * stay in step with their order.
 */
public class CatalogSettingsRoot extends CatalogTemplateLayout {
    
    // Possible setting values of the "Central Asset Location" checkbox / mode
    public static final int CENTRAL_ASSET_LOCATION_MODE_NEVER = 0;
    /**
     * These mode values are what setCentralAssetLocationSetting stores and the getter returns; the
     * setter itself accepts any int.
     */
    public static final int CENTRAL_ASSET_LOCATION_MODE_AS_SET_IN_AHS = 1;
    public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS = 2;
    public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS_EXCLUSIVE = 3;
    
    public CatalogSettingsRoot(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int getCatalogID(){
        // Returns -1 when no catalog ID is stored.
        return this.getOption(dataKeys[KEY_CATALOG_ID], -1);
    }
    
    public String getCatalogName(){
        return this.getOption(dataKeys[KEY_CATALOG_NAME], (String)null);
    }

    public void setCatalogName(String value) {
        this.setOption(dataKeys[KEY_CATALOG_NAME], value);
    }

    public String getCatalogLocation(){
        return this.getOption(dataKeys[KEY_CATALOG_LOCATION], (String)null);
    }
    
    /*
        Controls whether or not the catalog is shared
    */
    public boolean getShareCatalog(){
        return this.getOption(dataKeys[KEY_SHARE_CATALOG], false);
    }

    public void setShareCatalog(boolean value) {
        this.setOption(dataKeys[KEY_SHARE_CATALOG], value);
    }

    /*
        Controls whether or not the catalog is published to the internet
    */
    public boolean getPublishToInternet(){
        return this.getOption(dataKeys[KEY_PUBLISH_TO_INTERNET], false);
    }
    
    public void setPublishToInternet(boolean value) {
        this.setOption(dataKeys[KEY_PUBLISH_TO_INTERNET], value);
    }
    
    public int getCentralAssetLocationSetting() {
        // Default to "Never"
        return this.getOption(dataKeys[KEY_CENTRAL_ASSET_LOCATION_SETTING], CatalogSettingsRoot.CENTRAL_ASSET_LOCATION_MODE_NEVER);
    }
    
    /**
     * The value is stored as given, without a check against the CENTRAL_ASSET_LOCATION_MODE_
     * constants.
     */
    public void setCentralAssetLocationSetting(int value) {
        this.setOption(dataKeys[KEY_CENTRAL_ASSET_LOCATION_SETTING], value);
    }

    /*
        Folder specified in the "Central Asset Location" setting
    */
    public byte[] getCentralAssetLocation(){
        // The folder is kept as raw bytes; null means no folder is stored.
        return this.getOption(dataKeys[KEY_CENTRAL_ASSET_LOCATION], (byte[])null);
    }
    
    public void setCentralAssetLocation(byte[] value) {
        this.setOption(dataKeys[KEY_CENTRAL_ASSET_LOCATION], value);
    }
    
    public boolean deleteOriginalAssetAfterCopyToCentralAssetLocation(){
        return this.getOption(dataKeys[KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION], false);
    }
    
    public void setDeleteOriginalAssetAfterCopyToCentralAssetLocation(boolean value) {
        this.setOption(dataKeys[KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION], value);
    }
    
    /*
        List of GUIDs of fields that have already been deleted from this catalog
    */
    public CatalogGUIDList getDeletedCatalogCategoryFieldList(){
        // The register check comes first, so repeated calls return the same CatalogGUIDList rather
        // than building a new one each time.
        CatalogGUIDList L = (CatalogGUIDList)this.getBaseManager(dataKeys[KEY_DELETED_CATEGORY_FIELD_LIST]);
        if(L == null) {
            JPack core;
            try {
                // Reads the stored sub-pack under the numeric key; a missing item throws and leads
                // to the branch below.
                core = coreData.getPackage(dataKeys[KEY_DELETED_CATEGORY_FIELD_LIST]);
            } catch(JPack.NoSuchElementException e) {
                // With nothing stored, a new empty list pack is wrapped, so callers always receive
                // a usable list.
                core = JPack.newListPack();
            }
            L = new CatalogGUIDList(core, this.saver, this.buildPath(registry[KEY_DELETED_CATEGORY_FIELD_LIST].key), this.preferences, this.changeManager);
            // Registered under the numeric data key, the same key used for the lookup at the start
            // of this method.
            this.register(dataKeys[KEY_DELETED_CATEGORY_FIELD_LIST], L);
        }
        return L;
    }
    
    public CatalogGUIDList getDeletedCatalogRecordFieldList(){
        // Same lazy pattern as the category list, but for the deleted record field list.
        CatalogGUIDList L = (CatalogGUIDList)this.getBaseManager(dataKeys[KEY_DELETED_RECORD_FIELD_LIST]);
        if(L == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[KEY_DELETED_RECORD_FIELD_LIST]);
            } catch(JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            L = new CatalogGUIDList(core, this.saver, this.buildPath(registry[KEY_DELETED_RECORD_FIELD_LIST].key), this.preferences, this.changeManager);
            this.register(dataKeys[KEY_DELETED_RECORD_FIELD_LIST], L);
        }
        return L;
    }

    /*
        Returns an object that handles DB Mirroring
    */
    public DBMirroring getDBMirroring(){
        DBMirroring m = (DBMirroring)this.getBaseManager(dataKeys[KEY_MIRRORING]);
        if(m == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[KEY_MIRRORING]);
            } catch(JPack.NoSuchElementException e) {
                // Mirroring data is a record pack, unlike the GUID lists, which use list packs.
                core = JPack.newRecordPack();
            }
            m = new DBMirroring(core, this.saver, this.buildPath(registry[KEY_MIRRORING].key), this.preferences, this.changeManager);
            this.register(dataKeys[KEY_MIRRORING], m);
        }
        return m;
    }
    
    
    
    /*
        Returns an object that handles catalog stats info
    */
    public CatalogInfo getInfo(){
        CatalogInfo cinfo = (CatalogInfo)this.getBaseManager(dataKeys[KEY_STATISTICS]);
        if(cinfo == null) {
            JPack statCore;
            try {
                statCore = coreData.getPackage(dataKeys[KEY_STATISTICS]);
            } catch(JPack.NoSuchElementException e) {
                // A new empty record pack makes every CatalogInfo getter return its default, null
                // or 0.
                statCore = JPack.newRecordPack();
            }
            cinfo = new CatalogInfo(statCore, this.saver, this.buildPath(registry[KEY_STATISTICS].key), this.preferences, this.changeManager);
            this.register(dataKeys[KEY_STATISTICS], cinfo);
        }
        return cinfo;
    }
    
    
    
    
    @Override
    public void save() {
        // The inherited save runs first, and the timestamp is incremented afterwards.
        super.save();
        // Increment the timestamp, if there is one
        if(coreData.hasItem(dataKeys[KEY_TIMESTAMP])) {
            // The increment only happens when a timestamp item already exists; none is created
            // here.
            try {
                int oldTimeStamp = coreData.getInt(dataKeys[KEY_TIMESTAMP]);
                // Adds one to the stored value, e.g. 41 becomes 42.
                coreData.putInt(dataKeys[KEY_TIMESTAMP], oldTimeStamp + 1);
            } catch (JPack.NoSuchElementException e) {
                // OK
            }
        }
    }
    
}
