/*
 * Exposes a read-only view of a catalog statistics record: the database engine GUID, the format
 * version as a string and as a number, and the current and maximum catalog sizes. A static
 * initializer turns each four-character registry key into a numeric pack key once, with
 * JPack.buildKey, and keeps the results in dataKeys in registry order. Each getter indexes
 * dataKeys with a STAT_ constant and falls back to null or 0 when the item is absent.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class CatalogInfo extends BaseManager {
    
    //
    // Registry
    //
    private static final int STAT_DB_ENGINE = 0;
    /**
     * Each STAT_ value is an index into both registry and dataKeys, so it must match the position
     * of its entry in registry.
     */
    private static final int STAT_DB_FORMAT_VERSION = 1;
    private static final int STAT_DB_CURRENT_SIZE = 2;
    private static final int STAT_DB_MAX_SIZE = 3;
    private static final int STAT_DB_FORMAT_VERSION_NUMBER = 4;

    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("Engn", GUID.class, "Database Engine", false),
        new BaseManager.RegistryEntry("FVer", String.class, "Database Format Version", false),
        new BaseManager.RegistryEntry("CSiz", long.class, "Current Catalog Size", false),
        new BaseManager.RegistryEntry("MSiz", long.class, "Maximum Catalog Size", false),
        new BaseManager.RegistryEntry("FVe#", int.class, "Database Format Version Number", false)
    };

    /**
     * dataKeys runs parallel to registry: dataKeys[i] is the numeric form of registry[i].key.
     */
    protected static final int[] dataKeys = new int[CatalogInfo.registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = CatalogInfo.registry.length;
        // Runs once when the class loads, before any getter can read dataKeys.
        for(int i=0; i<dataSize; i++) {
            CatalogInfo.dataKeys[i] = JPack.buildKey(CatalogInfo.registry[i].key);
            // Every entry here passes false, so pathEntryToClass stays empty for this class.
            if(CatalogInfo.registry[i].childClass) {
                CatalogInfo.pathEntryToClass.put(CatalogInfo.registry[i].key, CatalogInfo.registry[i].clazz);
            }
        }
    }

    protected CatalogInfo(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public GUID getDatabaseEngine(){
        // Returns null when no engine GUID is stored.
        return this.getOption(CatalogInfo.dataKeys[CatalogInfo.STAT_DB_ENGINE], (GUID)null);
    }
    
    public String getDatabaseFormatVersion(){
        return this.getOption(CatalogInfo.dataKeys[CatalogInfo.STAT_DB_FORMAT_VERSION], (String)null);
    }
    
    public long getCurrentDatabaseSize(){
        // Returns 0 when the size is not stored; for example, a stats object built over the new
        // empty record pack in CatalogSettingsRoot.getInfo reports 0 for both sizes.
        return this.getOption(CatalogInfo.dataKeys[CatalogInfo.STAT_DB_CURRENT_SIZE], 0l);
    }
    
    public long getMaxDatabaseSize(){
        return this.getOption(CatalogInfo.dataKeys[CatalogInfo.STAT_DB_MAX_SIZE], 0l);
    }
    
    public int getDatabaseFormatVersionNumber(){
        return this.getOption(CatalogInfo.dataKeys[CatalogInfo.STAT_DB_FORMAT_VERSION_NUMBER], 0);
    }
}
