/*
 * Wraps one linked-field record that ties a module, identified by a GUID and a name, to a field,
 * identified by a GUID and a name, together with a categories target and an active flag. The
 * static initializer converts the registry keys into numeric dataKeys once, and each accessor
 * reads or writes through the matching KEY_ index. The record's primary key combines the module
 * GUID and the field GUID: getPKKeys returns their two registry keys, and the getPKValues
 * overloads supply values in that same order, either from given strings or read straight from a
 * raw pack. The static readers fetch those GUIDs from a JPack without building a wrapper,
 * returning null when an item is missing. Setters for the GUIDs and names are package-private,
 * while the categories target and active flag can be set from outside the package.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class CatalogLinkedField extends BaseManager {
    //
    // Registry
    //
    private static final int KEY_MODULE_NAME = 0;
    private static final int KEY_MODULE_GUID = 1;
    private static final int KEY_FIELD_NAME = 2;
    private static final int KEY_FIELD_GUID = 3;
    private static final int KEY_CATEGORIES_TARGET = 4;
    private static final int KEY_ACTIVE = 5;
    
        
    protected static final BaseManager.RegistryEntry[] registry = {
        // Important: the entries should correspond to the key values above
        new BaseManager.RegistryEntry("MNam", String.class, "Module Name", false),
        new BaseManager.RegistryEntry("fCls", GUID.class, "Module GUID", false),
        new BaseManager.RegistryEntry("FNam", String.class, "Field Name", false),
        new BaseManager.RegistryEntry("fFid", GUID.class, "Field GUID", false),
        new BaseManager.RegistryEntry("fCtT", String.class, "Categories Target", false),
        new BaseManager.RegistryEntry("fAct", int.class, "Is Active", false)
    };

    /**
     * dataKeys[i] is the numeric pack key built from registry[i].key; pathEntryToClass stays empty
     * because no entry here is a child class.
     */
    protected static final int[] dataKeys = new int[CatalogLinkedField.registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = CatalogLinkedField.registry.length;
        for(int i=0; i<dataSize; i++) {
            CatalogLinkedField.dataKeys[i] = JPack.buildKey(CatalogLinkedField.registry[i].key);
            if(CatalogLinkedField.registry[i].childClass) {
                CatalogLinkedField.pathEntryToClass.put(CatalogLinkedField.registry[i].key, CatalogLinkedField.registry[i].clazz);
            }
        }
    }   //static initializer
    /**
     * The primary key is the module GUID key followed by the field GUID key; getPKValues must
     * return its values in that order.
     */
    private static String[] keys = {
        CatalogLinkedField.registry[CatalogLinkedField.KEY_MODULE_GUID].key, 
        CatalogLinkedField.registry[CatalogLinkedField.KEY_FIELD_GUID].key
    };
    

    protected CatalogLinkedField(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public GUID getModuleGUID() {
        // Returns null when the record has no module GUID.
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_GUID], (GUID)null);
    }
    
    void setModuleGUID(GUID guid) {
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_GUID], guid);
    }
    
    public GUID getFieldGUID() {
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_GUID], (GUID)null);
    }
    
    void setFieldGUID(GUID guid) {
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_GUID], guid);
    }
    
    public String getModuleName(){
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_NAME], (String)null);
    }
    
    void setModuleName(String value) {
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_NAME], value);
    }
    
    public String getFieldName(){
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_NAME], (String)null);
    }
    
    void setFieldName(String value) {
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_NAME], value);
    }
    
    public String getCategoriesTarget(){
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_CATEGORIES_TARGET], (String)null);
    }
    
    public void setCategoriesTarget(String value){
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_CATEGORIES_TARGET], value);
    }
    
    /**
     * When no active item is stored, the record counts as active.
     */
    public boolean isActive(){
        return this.getOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_ACTIVE], true);
    }
    
    /**
     * The boolean is written through setOption under the same key that isActive reads.
     */
    public void setActive(boolean value){
        this.setOption(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_ACTIVE], value);
    }
    
    
    //
    // JPack access methods
    //
    
    static GUID readModuleUID(JPack core) {
        // The hasItem test turns a missing item into null without going through the exception; the
        // catch still maps a failed read to null.
        try {
            // Check existence first, it will save the exception
            if(!core.hasItem(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_GUID])) return null;
            return core.getGUID(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_MODULE_GUID]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
    
    static GUID readFieldUID(JPack core) {
        try {
            // Check existence first, it will save the exception
            if(!core.hasItem(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_GUID])) return null;
            return core.getGUID(CatalogLinkedField.dataKeys[CatalogLinkedField.KEY_FIELD_GUID]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
    
    /**
     * Joins the two GUID strings with a colon, e.g. "M" and "F" give "M:F".
     */
    static String createKey(String moduleGuid, String fieldGuid) {
        return moduleGuid + ":" + fieldGuid;
    }

    
    /////////////////////
    //
    // BaseManager hookups
    //
    /////////////////////
    
    protected static String[] getPKKeys() {
        return CatalogLinkedField.keys;
    }

    /**
     * Values are returned as module GUID, then field GUID, in the same order as getPKKeys.
     */
    protected static String[] getPKValues(String moduleUid, String fieldUid) {
        return new String[] {moduleUid, fieldUid};
    }

    protected static String[] getPKValues(JPack core) {
        // Both GUIDs must be present in core, because each reader's result is converted with
        // toString.
        return new String[] {readModuleUID(core).toString(),  readFieldUID(core).toString()};
    }

}
