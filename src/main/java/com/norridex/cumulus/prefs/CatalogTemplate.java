/*
 * Wraps one catalog template record: its name, which serves as both the ID and the primary key, a
 * default flag, a lazily built layout sub-manager, and per-language descriptions and display
 * names. Each per-language text is kept in a nested record pack keyed by language ID; the setters
 * read that pack, add or remove one language and write the whole pack back. The static initializer
 * converts the registry keys into numeric dataKeys once. readName pulls the name from a raw pack,
 * so getPKValues can build the key without a wrapper. The setters for the name and the default
 * flag are package-private.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * A catalog template.
 */
public class CatalogTemplate extends BaseManager implements Item {
    
    //
    // Registry
    //
    protected static final int NAME = 0;
    /**
     * These constants index both registry and dataKeys, so they must match the order of the
     * registry entries.
     */
    protected static final int DEFAULT = 1;
    protected static final int LAYOUT = 2;
    protected static final int DESCRIPTION = 3;
    protected static final int DISPLAY_NAME = 4;
    
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("SNam", String.class, "Template Name", false),
        new BaseManager.RegistryEntry("IDEF", int.class, "Default Template", false),
        new BaseManager.RegistryEntry("Layo", CatalogTemplateLayout.class, "Catalog Layout", true),
        new BaseManager.RegistryEntry("Desc", String.class, "Description", true),
        new BaseManager.RegistryEntry("DNam", String.class, "Display Name", false)
    };
    
    
    /**
     * dataKeys[i] is the numeric pack key built from registry[i].key; only entries flagged true go
     * into pathEntryToClass.
     */
    protected static final int[] dataKeys = new int[CatalogTemplate.registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = CatalogTemplate.registry.length;
        for(int i=0; i<dataSize; i++) {
            CatalogTemplate.dataKeys[i] = JPack.buildKey(CatalogTemplate.registry[i].key);
            if(CatalogTemplate.registry[i].childClass) {
                CatalogTemplate.pathEntryToClass.put(CatalogTemplate.registry[i].key, CatalogTemplate.registry[i].clazz);
            }
        }
    }
    /**
     * The primary key consists of the template name alone.
     */
    private static String[] keys = {CatalogTemplate.registry[CatalogTemplate.NAME].key};
    
    protected CatalogTemplate(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public String getName() {
        return this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.NAME], (String)null);
    }
    
    void setName(String newName) {
        this.setOption(CatalogTemplate.dataKeys[CatalogTemplate.NAME], newName);
    }
    
    public boolean getIsDefault() {
        // Returns false when no default flag is stored.
        return this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.DEFAULT], false);
    }
    
    /**
     * The layout is built once and then served from the register, so every call returns the same
     * CatalogTemplateLayout.
     */
    public CatalogTemplateLayout getLayout(){
        CatalogTemplateLayout LO = (CatalogTemplateLayout)this.getBaseManager(CatalogTemplate.dataKeys[CatalogTemplate.LAYOUT]);
        if(LO == null) {
            JPack core;
            try {
                core = coreData.getPackage(CatalogTemplate.dataKeys[CatalogTemplate.LAYOUT]);
            } catch(JPack.NoSuchElementException e) {
                // With no stored layout, a new empty record pack is wrapped, so callers always
                // receive a layout object.
                core = JPack.newRecordPack();
            }
            LO = new CatalogTemplateLayout(core, this.saver, this.buildPath(CatalogTemplate.registry[CatalogTemplate.LAYOUT].key), this.preferences, this.changeManager);
            // Registered under the same numeric key used for the lookup above.
            this.register(CatalogTemplate.dataKeys[CatalogTemplate.LAYOUT], LO);
        }
        return LO;
    }
    
    /**
     * The template's ID is its name, so renaming a template also changes its ID.
     */
    public String getID(){
        return this.getName();
    }
    public boolean isDefault() {
        return this.getIsDefault();
    }
    
    /**
     * Returns the description for the given language, or "" if there is none.
     * @param languageID
     * @return
     */
    public String getDescription(int languageID){
        // When no description map is stored, getOption returns the new empty record pack, so every
        // language yields "".
        JPack pack = this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.DESCRIPTION], JPack.newRecordPack());
        if(pack.hasItem(languageID)) {
            try {
                return pack.getString(languageID);
            } catch(JPack.NoSuchElementException e) {
                return "";
            }
        }
        return "";
    }
    
    /**
     * Sets the description for the given language; an empty description removes it.
     * @param languageID
     * @param description
     */
    public void setDescription(int languageID, String description){
        JPack pack = this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.DESCRIPTION], JPack.newRecordPack());
        // A null or empty description removes that language's entry instead of storing an empty
        // string.
        if (!Str.isEmpty(description)) pack.putString(languageID, description);
        else pack.deleteItem(languageID);
        // The whole pack is written back, which also stores the map the first time a description
        // is set.
        this.setOption(CatalogTemplate.dataKeys[CatalogTemplate.DESCRIPTION], pack);
    }   
    
    /**
     * getDisplayName:
     * Pass in TRUE to fall back to the template name when no display name is set.
     *
     * @param languageID
     * @param fallbackToDefaultName
     * 
     * @return 
     */
    public String getDisplayName(int languageID, boolean fallbackToDefaultName){
        // Uses the same per-language map layout as the descriptions, stored under the display name
        // key.
        JPack pack = this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.DISPLAY_NAME], JPack.newRecordPack());
        String result = null;
        if(pack.hasItem(languageID)) {
            try {
                result = pack.getString(languageID);
            } catch(JPack.NoSuchElementException e) {
                // OK
            }
        }
        // With no entry for the language, fallback true returns getName() and fallback false
        // returns null.
        if(Str.isEmpty(result) && (fallbackToDefaultName == true)) {
            result = this.getName();
        }
        return result;
    }
    
    public void setDisplayName(int languageID, String displayName){
        JPack pack = this.getOption(CatalogTemplate.dataKeys[CatalogTemplate.DISPLAY_NAME], JPack.newRecordPack());
        // As with descriptions, a null or empty display name deletes that language's entry; only
        // non-empty names are stored by this setter.
        if (!Str.isEmpty(displayName)) pack.putString(languageID, displayName);
        else pack.deleteItem(languageID);
        this.setOption(CatalogTemplate.dataKeys[CatalogTemplate.DISPLAY_NAME], pack);
    }
    void clearDisplayNames() {
        // Deletes the whole display name map, clearing every language at once.
        this.deleteOption(CatalogTemplate.dataKeys[CatalogTemplate.DISPLAY_NAME]);
    }
    void clearDescriptions() {
        this.deleteOption(CatalogTemplate.dataKeys[CatalogTemplate.DESCRIPTION]);
    }
    
    
    
    /**
     * The flag is written under the DEFAULT key, which getIsDefault and isDefault read.
     */
    void setIsDefault(boolean value) {
        this.setOption(CatalogTemplate.dataKeys[CatalogTemplate.DEFAULT], value);
    }
    
    /*  
        Returns the pack which this object wraps
    */
    public JPack exportSet() {
        // Hands out the wrapped pack obtained from getPack.
        return this.getPack();
    }
    
    //
    // JPack access methods
    //
    
    static String readName(JPack core) {
        // Returns null when the pack has no name or the read fails.
        try {
            // Check existence first, it will save the exception
            if(!core.hasItem(CatalogTemplate.dataKeys[CatalogTemplate.NAME])) return null;
            return core.getString(CatalogTemplate.dataKeys[CatalogTemplate.NAME]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
    
    /////////////////////
    //
    // BaseManager hookups
    //
    /////////////////////

    protected static boolean hasChildClasses() {
        // The template has child classes, such as the layout entry.
        return true;
    }

    protected static String[] getPKKeys() {
        return CatalogTemplate.keys;
    }

    /**
     * Returns a single value that matches the single key from getPKKeys.
     */
    protected static String[] getPKValues(String name) {
        return new String[] {name};
    }

    protected static String[] getPKValues(JPack core) {
        // The value is read from the raw pack and can be null if core has no name.
        return new String[] {readName(core)};
    }

}
