package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Catalog-wide settings. The numeric dataKeys and registry indexes refer to inherited entries and
 * must stay in step with their order.
 */
public class CatalogSettingsRoot extends CatalogTemplateLayout {
    
    // Possible setting values of the "Central Asset Location" checkbox / mode
    public static final int CENTRAL_ASSET_LOCATION_MODE_NEVER = 0;
    public static final int CENTRAL_ASSET_LOCATION_MODE_AS_SET_IN_AHS = 1;
    public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS = 2;
    public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS_EXCLUSIVE = 3;
    
    public CatalogSettingsRoot(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int getCatalogID(){
        // Returns -1 when no catalog ID is stored.
        return this.getOption(dataKeys[1], -1);
    }
    
    public String getCatalogName(){
        return this.getOption(dataKeys[2], (String)null);
    }

    public void setCatalogName(String value) {
        this.setOption(dataKeys[2], value);
    }

    public String getCatalogLocation(){
        return this.getOption(dataKeys[3], (String)null);
    }
    
    /*
        Controls whether or not the catalog is shared
    */
    public boolean getShareCatalog(){
        return this.getOption(dataKeys[5], false);
    }

    public void setShareCatalog(boolean value) {
        this.setOption(dataKeys[5], value);
    }

    /*
        Controls whether or not the catalog is published to the internet
    */
    public boolean getPublishToInternet(){
        return this.getOption(dataKeys[6], false);
    }
    
    public void setPublishToInternet(boolean value) {
        this.setOption(dataKeys[6], value);
    }
    
    public int getCentralAssetLocationSetting() {
        // Default to "Never"
        return this.getOption(dataKeys[7], CatalogSettingsRoot.CENTRAL_ASSET_LOCATION_MODE_NEVER);
    }
    
    public void setCentralAssetLocationSetting(int value) {
        this.setOption(dataKeys[7], value);
    }

    /*
        Folder specified in the "Central Asset Location" setting
    */
    public byte[] getCentralAssetLocation(){
        return this.getOption(dataKeys[8], (byte[])null);
    }
    
    public void setCentralAssetLocation(byte[] value) {
        this.setOption(dataKeys[8], value);
    }
    
    public boolean deleteOriginalAssetAfterCopyToCentralAssetLocation(){
        return this.getOption(dataKeys[11], false);
    }
    
    public void setDeleteOriginalAssetAfterCopyToCentralAssetLocation(boolean value) {
        this.setOption(dataKeys[11], value);
    }
    
    /*
        List of GUIDs of fields that have already been deleted from this catalog
    */
    public CatalogGUIDList getDeletedCatalogCategoryFieldList(){
        // Built on first use and registered, so later calls return the same object. If the item is
        // not in the pack, a new empty list pack is used.
        CatalogGUIDList L = (CatalogGUIDList)this.getBaseManager(dataKeys[16]);
        if(L == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[16]);
            } catch(JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            L = new CatalogGUIDList(core, this.saver, this.buildPath(registry[16].key), this.preferences, this.changeManager);
            this.register(dataKeys[16], L);
        }
        return L;
    }
    
    public CatalogGUIDList getDeletedCatalogRecordFieldList(){
        // Same lazy pattern as the category list, but for entry 17.
        CatalogGUIDList L = (CatalogGUIDList)this.getBaseManager(dataKeys[17]);
        if(L == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[17]);
            } catch(JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            L = new CatalogGUIDList(core, this.saver, this.buildPath(registry[17].key), this.preferences, this.changeManager);
            this.register(dataKeys[17], L);
        }
        return L;
    }

    /*
        Returns an object that handles DB Mirroring
    */
    public DBMirroring getDBMirroring(){
        // Same lazy pattern; a missing item gives a new empty record pack.
        DBMirroring m = (DBMirroring)this.getBaseManager(dataKeys[14]);
        if(m == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[14]);
            } catch(JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            m = new DBMirroring(core, this.saver, this.buildPath(registry[14].key), this.preferences, this.changeManager);
            this.register(dataKeys[14], m);
        }
        return m;
    }
    
    
    
    /*
        Returns an object that handles catalog stats info
    */
    public CatalogInfo getInfo(){
        CatalogInfo cinfo = (CatalogInfo)this.getBaseManager(dataKeys[13]);
        if(cinfo == null) {
            JPack statCore;
            try {
                statCore = coreData.getPackage(dataKeys[13]);
            } catch(JPack.NoSuchElementException e) {
                statCore = JPack.newRecordPack();
            }
            cinfo = new CatalogInfo(statCore, this.saver, this.buildPath(registry[13].key), this.preferences, this.changeManager);
            this.register(dataKeys[13], cinfo);
        }
        return cinfo;
    }
    
    
    
    
    @Override
    public void save() {
        // The stamp is raised only after super.save() and only if the item already exists, so a
        // catalog without a stamp never gets one. Example: 41 becomes 42.
        super.save();
        // Increment the timestamp, if there is one
        if(coreData.hasItem(dataKeys[0])) {
            try {
                int oldTimeStamp = coreData.getInt(dataKeys[0]);
                coreData.putInt(dataKeys[0], oldTimeStamp + 1);
            } catch (JPack.NoSuchElementException e) {
                // OK
            }
        }
    }
    
}
