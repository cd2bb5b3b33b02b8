/*
 * ServerSettings hands out one list manager for each kind of server setting, building each one on
 * first request from a sub-package of coreData. The static registry pairs every index constant
 * with a four-character key, a list class and a display name. A static initializer turns each key
 * into the int form JPack uses and fills a key-to-class map used when resolving path entries. Each
 * getter looks for a manager already registered under its packed key. On a miss it wraps the
 * stored sub-package, or a fresh empty list package if none exists, in the matching list class,
 * passing the shared saver, preferences, change manager and a path built from the key, then
 * registers it under the key that same lookup uses.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class ServerSettings extends BaseManager {

    // static constants indexing the registry and dataKeys arrays
    protected static final int ASSET_HANDLING_SETS = 0;
    /**
     * Each constant is a position in both registry and dataKeys, so its value must equal the
     * position of its entry in registry; for example MODULE_SETTINGS = 3 selects the fourth entry,
     * "MoPr".
     */
    protected static final int RECORD_VIEW_SETS = 1;
    protected static final int CATEGORY_VIEW_SETS = 2;
    protected static final int MODULE_SETTINGS = 3;
    protected static final int ASSET_ACTIONS = 4;
    protected static final int METADATA_TEMPLATES = 5;
    protected static final int PERMISSION_TEMPLATES = 6;
    protected static final int RECORD_QUERIES = 7;
    protected static final int CATEGORY_QUERIES = 8;
    protected static final int PRINT_SETS = 9;
    protected static final int COLLECTION_SETS = 10;
    protected static final int RECORD_FILTERS = 11;
    protected static final int SCHEDULER_JOBS = 12;
    protected static final int WORKSPACES = 13;
    protected static final int CATALOG_TEMPLATES = 14;
    protected static final int BACKUP_JOBS = 15;
    protected static final int REPORT_SETS = 16;

    
    /**
     * Entry order is significant because the constants above index into this array. All 17 entries
     * pass true as the last argument, so every key is also placed in pathEntryToClass.
     */
    protected static final RegistryEntry[] registry = {
            // String key (OSType)        class                         name of list
        new RegistryEntry("AHST", AssetHandlingSetList.class, "Asset Handling Sets", true),
        new RegistryEntry("RCVW", RecordViewSetList.class, "Record View Sets", true),
        new RegistryEntry("CTVW", CategoryViewSetList.class, "Category View Sets", true),
        new RegistryEntry("MoPr", ModulePreferencesList.class, "Module Preferences", true),
        new RegistryEntry("AASt", AssetActionsList.class, "Asset Actions", true),
        new RegistryEntry("MDTL", MetadataTemplatesList.class, "Metadata Templates", true),
        new RegistryEntry("PeTL", PermissionTemplatesList.class, "Permission Templates", true),
        new RegistryEntry("RQry", RecordQueriesList.class, "Record Queries", true),
        new RegistryEntry("CQry", CategoryQueriesList.class, "Category Queries", true),
        new RegistryEntry("PrtS", PrintSetsList.class, "Print Sets", true),
        new RegistryEntry("Cols", CollectionSetList.class, "Collections", true),
        new RegistryEntry("RecF", RecordFilterList.class, "Record Filters", true),
        new RegistryEntry("Schd", SchedulerJobList.class, "Scheduler Jobs", true),
        new RegistryEntry("WrkS", WorkspaceList.class, "Workspaces", true),
        new RegistryEntry("CaTp", CatalogTemplateList.class, "Catalog Templates", true),
        new RegistryEntry("BacJ", BackupJobList.class, "Backup Jobs", true),
        new RegistryEntry("Repo", ReportSetList.class, "Report Sets", true)
    };

    /**
     * Parallel to registry: dataKeys[i] holds the packed form of registry[i].key, filled once by
     * the static block below.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Maps the raw string key, not the packed int, to its list class, because getChildClass looks
     * classes up by the string record key of a path entry.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        // Static initializers run in textual order, so registry is already built when this block
        // sizes its loop and when dataKeys takes its length.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; ++i) {
            // Packs the key once at class load, so the getters do not recompute it on each call.
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Only entries flagged true become resolvable through getChildClass; with every flag
            // set here, all 17 keys are mapped.
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);           
        }
    }

    /** Protected constructor. */
    protected ServerSettings(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        // coreData, saver, preferences and changeManager are not declared in this class; the
        // getters below use these names unqualified, so they must come from BaseManager.
        super(coreData, saver, path, preferences, changeManager);
    }

    // routines for getting access to child managers
    
    /** Gets the list of user's module preferences. */
    public ModulePreferencesList getUserModulePreferencesList() {
        // The cast assumes nothing but a ModulePreferencesList is ever registered under this key;
        // anything else registered there would throw ClassCastException.
        ModulePreferencesList userModulePreferencesList = (ModulePreferencesList) getBaseManager(dataKeys[MODULE_SETTINGS]);
        if (userModulePreferencesList == null) {
            JPack core;
            // A missing sub-package is not an error: the manager starts from an empty list package
            // instead. That new package is not put into coreData here.
            try { core = coreData.getPackage(dataKeys[MODULE_SETTINGS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            // The child path is derived from the registry key ("MoPr"), not from the display name,
            // so renaming a display string leaves stored paths unchanged.
            userModulePreferencesList = new ModulePreferencesList(core, saver, buildPath(registry[MODULE_SETTINGS].key), preferences, changeManager);
            // Registration uses the same packed key as the lookup at the top of this method, which
            // is how a later call can find this instance.
            register(dataKeys[MODULE_SETTINGS], userModulePreferencesList);
        }
        return userModulePreferencesList;
    }

    /** Gets the list of asset handling sets. */
    public AssetHandlingSetList getAssetHandlingSetList() {
        // Same lookup-or-build pattern with ASSET_HANDLING_SETS (index 0, key "AHST"); the
        // constant must match in the lookup, getPackage, buildPath and register calls, or the
        // manager would be cached under one key but read from another.
        AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getBaseManager(dataKeys[ASSET_HANDLING_SETS]);
        if (assetHandlingSetList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[ASSET_HANDLING_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            assetHandlingSetList = new AssetHandlingSetList(core, saver, buildPath(registry[ASSET_HANDLING_SETS].key), preferences, changeManager);
            register(dataKeys[ASSET_HANDLING_SETS], assetHandlingSetList);
        }        
        return assetHandlingSetList;
    }

    /** Gets the list of record view sets. */
    public RecordViewSetList getRecordViewSetList() {
        // Same pattern for RECORD_VIEW_SETS (index 1, key "RCVW").
        RecordViewSetList recordViewSetList = (RecordViewSetList) getBaseManager(dataKeys[RECORD_VIEW_SETS]);
        if (recordViewSetList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[RECORD_VIEW_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            recordViewSetList = new RecordViewSetList(core, saver, buildPath(registry[RECORD_VIEW_SETS].key), preferences, changeManager);
            register(dataKeys[RECORD_VIEW_SETS], recordViewSetList);
        }        
        return recordViewSetList;
    }

    /** Gets the list of category view sets. */
    public CategoryViewSetList getCategoryViewSetList() {
        // Same pattern for CATEGORY_VIEW_SETS (index 2, key "CTVW").
        CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getBaseManager(dataKeys[CATEGORY_VIEW_SETS]);
        if (categoryViewSetList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[CATEGORY_VIEW_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            categoryViewSetList = new CategoryViewSetList(core, saver, buildPath(registry[CATEGORY_VIEW_SETS].key), preferences, changeManager);
            register(dataKeys[CATEGORY_VIEW_SETS], categoryViewSetList);
        }        
        return categoryViewSetList;
    }

    /** Gets the list of asset actions. */
    public AssetActionsList getAssetActionsList() {
        // Same pattern for ASSET_ACTIONS (index 4, key "AASt").
        AssetActionsList assetActionsList = (AssetActionsList) getBaseManager(dataKeys[ASSET_ACTIONS]);
        if (assetActionsList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[ASSET_ACTIONS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            assetActionsList = new AssetActionsList(core, saver, buildPath(registry[ASSET_ACTIONS].key), preferences, changeManager);
            register(dataKeys[ASSET_ACTIONS], assetActionsList);
        }
        return assetActionsList;
    }
    
    /** Gets the list of metadata templates. */
    public MetadataTemplatesList getMetadataTemplatesList() {
        // Same pattern for METADATA_TEMPLATES (index 5, key "MDTL").
        MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getBaseManager(dataKeys[METADATA_TEMPLATES]);
        if (metadataTemplatesList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[METADATA_TEMPLATES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            metadataTemplatesList = new MetadataTemplatesList(core, saver, buildPath(registry[METADATA_TEMPLATES].key), preferences, changeManager);
            register(dataKeys[METADATA_TEMPLATES], metadataTemplatesList);
        }
        return metadataTemplatesList;
    }
    
    /** Gets the list of permission templates. */
    public PermissionTemplatesList getPermissionTemplatesList() {
        // Same pattern for PERMISSION_TEMPLATES (index 6, key "PeTL").
        PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getBaseManager(dataKeys[PERMISSION_TEMPLATES]);
        if (permissionTemplatesList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[PERMISSION_TEMPLATES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            permissionTemplatesList = new PermissionTemplatesList(core, saver, buildPath(registry[PERMISSION_TEMPLATES].key), preferences, changeManager);
            register(dataKeys[PERMISSION_TEMPLATES], permissionTemplatesList);
        }
        return permissionTemplatesList;
    }

    /** Gets the list of record queries. */
    public RecordQueriesList getRecordQueriesList() {
        // Same pattern for RECORD_QUERIES (index 7, key "RQry").
        RecordQueriesList recordQueriesList = (RecordQueriesList) getBaseManager(dataKeys[RECORD_QUERIES]);
        if (recordQueriesList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[RECORD_QUERIES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            recordQueriesList = new RecordQueriesList(core, saver, buildPath(registry[RECORD_QUERIES].key), preferences, changeManager);
            register(dataKeys[RECORD_QUERIES], recordQueriesList);
        }
        return recordQueriesList;
    }

    /** Gets the list of category queries. */
    public CategoryQueriesList getCategoryQueriesList() {
        // Same pattern for CATEGORY_QUERIES (index 8, key "CQry").
        CategoryQueriesList categoryQueriesList = (CategoryQueriesList) getBaseManager(dataKeys[CATEGORY_QUERIES]);
        if (categoryQueriesList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[CATEGORY_QUERIES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            categoryQueriesList = new CategoryQueriesList(core, saver, buildPath(registry[CATEGORY_QUERIES].key), preferences, changeManager);
            register(dataKeys[CATEGORY_QUERIES], categoryQueriesList);
        }
        return categoryQueriesList;
    }

    /** Gets the list of print sets. */
    public PrintSetsList getPrintSetsList() {
        // Same pattern for PRINT_SETS (index 9, key "PrtS").
        PrintSetsList printSetsList = (PrintSetsList) getBaseManager(dataKeys[PRINT_SETS]);
        if (printSetsList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[PRINT_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            printSetsList = new PrintSetsList(core, saver, buildPath(registry[PRINT_SETS].key), preferences, changeManager);
            register(dataKeys[PRINT_SETS], printSetsList);
        }
        return printSetsList;
    }

    /** Gets the list of record filters. */
    public RecordFilterList getRecordFiltersList() {
        // Same pattern for RECORD_FILTERS (index 11, key "RecF"), building a RecordFilterList.
        RecordFilterList recordFilterList = (RecordFilterList) getBaseManager(dataKeys[RECORD_FILTERS]);
        if (recordFilterList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[RECORD_FILTERS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            recordFilterList = new RecordFilterList(core, saver, buildPath(registry[RECORD_FILTERS].key), preferences, changeManager);
            register(dataKeys[RECORD_FILTERS], recordFilterList);
        }
        return recordFilterList;
    }

    /** Gets the list of scheduler jobs. */
    public SchedulerJobList getSchedulerJobList() {
        // Same pattern for SCHEDULER_JOBS (index 12, key "Schd").
        SchedulerJobList schedulerJobList = (SchedulerJobList) getBaseManager(dataKeys[SCHEDULER_JOBS]);
        if (schedulerJobList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[SCHEDULER_JOBS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            schedulerJobList = new SchedulerJobList(core, saver, buildPath(registry[SCHEDULER_JOBS].key), preferences, changeManager);
            register(dataKeys[SCHEDULER_JOBS], schedulerJobList);
        }
        return schedulerJobList;
    }
    
    /** Gets the list of backup jobs. */
    public BackupJobList getBackupJobList() {
        // Same pattern for BACKUP_JOBS (index 15, key "BacJ").
        BackupJobList backupJobList = (BackupJobList) getBaseManager(dataKeys[BACKUP_JOBS]);
        if (backupJobList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[BACKUP_JOBS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            backupJobList = new BackupJobList(core, saver, buildPath(registry[BACKUP_JOBS].key), preferences, changeManager);
            register(dataKeys[BACKUP_JOBS], backupJobList);
        }
        return backupJobList;
    }

    /** Gets the list of report sets. */
    public ReportSetList getReportSetList() {
        // Same pattern for REPORT_SETS (index 16, key "Repo").
        ReportSetList reportSetList = (ReportSetList) getBaseManager(dataKeys[REPORT_SETS]);
        if (reportSetList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[REPORT_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            reportSetList = new ReportSetList(core, saver, buildPath(registry[REPORT_SETS].key), preferences, changeManager);
            register(dataKeys[REPORT_SETS], reportSetList);
        }
        return reportSetList;
    }

    /** Gets the list of collections. */
    public CollectionSetList getCollectionsList() {
        // Same pattern for COLLECTION_SETS (index 10, key "Cols"), building a CollectionSetList.
        CollectionSetList collectionSetList = (CollectionSetList) getBaseManager(dataKeys[COLLECTION_SETS]);
        if (collectionSetList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[COLLECTION_SETS]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            collectionSetList = new CollectionSetList(core, saver, buildPath(registry[COLLECTION_SETS].key), preferences, changeManager);
            register(dataKeys[COLLECTION_SETS], collectionSetList);
        }
        return collectionSetList;
    }

    /** Gets the list of workspaces. */
    public WorkspaceList getWorkspaces() {
        // Same pattern for WORKSPACES (index 13, key "WrkS").
        WorkspaceList workspaceList = (WorkspaceList) getBaseManager(dataKeys[WORKSPACES]);
        if (workspaceList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[WORKSPACES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            workspaceList = new WorkspaceList(core, saver, buildPath(registry[WORKSPACES].key), preferences, changeManager);
            register(dataKeys[WORKSPACES], workspaceList);
        }
        return workspaceList;
    }

    /** Gets the list of catalog templates. */
    public CatalogTemplateList getCatalogTemplates() {
        // Same pattern for CATALOG_TEMPLATES (index 14, key "CaTp").
        CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getBaseManager(dataKeys[CATALOG_TEMPLATES]);
        if (catalogTemplateList == null) {
            JPack core;
            try { core = coreData.getPackage(dataKeys[CATALOG_TEMPLATES]); } catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
            catalogTemplateList = new CatalogTemplateList(core, saver, buildPath(registry[CATALOG_TEMPLATES].key), preferences, changeManager);
            register(dataKeys[CATALOG_TEMPLATES], catalogTemplateList);
        }
        return catalogTemplateList;
    }

    /**
     * Resolves a path entry to the list class for its record key; because this is a HashMap
     * lookup, a key absent from pathEntryToClass yields null rather than an exception.
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        // checkType runs before the map lookup, so any exception or effect it has comes before a
        // class is returned.
        checkType(pathEntry);
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * Static, so this hides rather than overrides any same-named method in BaseManager; which
     * version runs depends on the class named at the call site.
     */
    protected static boolean hasChildClasses() { return true; }
}
