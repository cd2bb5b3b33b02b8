/*
 * Wraps a stored preference record as a metadata template that has a name, a default flag,
 * per-language descriptions and display names, and a child list of entries. Each accessor goes
 * through the inherited getOption, setOption or deleteOption, using an integer key that the static
 * block builds from the registry at the same index. The entry list wrapper is created on first
 * access from the "Enty" package, or from a new empty list pack, and is then registered so later
 * calls reuse it. Iteration takes the entry UIDs from that list and resolves each one back through
 * the list. Static helpers read the name straight from a raw pack and supply it as the single
 * primary key for path building.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetadataTemplate extends BaseManager implements Item, Iterable<MetadataTemplateEntry>{

    /**
     * Indexes into registry and dataKeys; each must equal the position of its RegistryEntry, or an
     * accessor would read or write another record key.
     */
    private static final int NAME = 0;
    private static final int IS_DEFAULT = 1;
    private static final int ENTRY_LIST = 2;
    private static final int DESCRIPTION = 3;
    private static final int DISPLAY_NAME = 4;
    
    /**
     * Each row pairs a four-character record key with its value class and a label; only the entry
     * list row has the child flag set.
     */
    protected static final RegistryEntry[] registry = {
            new RegistryEntry("SNam", String.class, "Name", false),
            new RegistryEntry("IDEF", int.class, "Default Set", false),
            new RegistryEntry("Enty", MetadataTemplateEntryList.class, "Entry List", true),
            new RegistryEntry("Desc", String.class, "Description", false),
            new RegistryEntry("DNam", String.class, "Display Name", false),
    };
    
    /**
     * dataKeys[i] holds the JPack key built from registry[i].key, so the accessors index this
     * array rather than working with the strings.
     */
    protected static final int[] dataKeys = new int[MetadataTemplate.registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    
    static {
        int dataSize = registry.length;
        for(int i = 0; i < dataSize; i++){
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Only "Enty" is marked as a child entry, so only that key resolves through
            // getChildClass.
            if(registry[i].childClass){
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }
    
    /**
     * The primary key has a single column, the template name, and it is filled once from the NAME
     * registry row.
     */
    private static String keys[];
    static {
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }
    
    protected MetadataTemplate(JPack coreData, Saver saver, String path,
            PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public String getName(){
        // Returns null when no name has been stored.
        return getOption(dataKeys[NAME], (String) null);
    }
    
    public boolean getIsDefault(){
        return getOption(dataKeys[IS_DEFAULT], false);
    }
    
    void setName(String value){
        setOption(dataKeys[NAME], value);
    }

    @Override
    public String getID() {
        return getName();
    }

    @Override
    public boolean isDefault() {
        return getIsDefault();
    }
    
    void setIsDefault(boolean value){
        setOption(dataKeys[IS_DEFAULT], value);
    }
    
    public String getDescription(int languageID){
        // Descriptions live in one record pack keyed by language ID; when none is stored, a fresh
        // empty pack is used, so a missing language yields "".
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if(pack.hasItem(languageID)){
            try {
                return pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                return "";
            }
        }
        return "";
    }
    
    public void setDescription(int languageID, String description){
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        // Read-modify-write: the whole per-language pack is fetched, changed and then stored back
        // through setOption; an empty description deletes that language's item instead of storing
        // "".
        if(!Str.isEmpty(description)){
            pack.putString(languageID, description);
        } else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DESCRIPTION], pack);
    }
    
    public String getDisplayName(int languageID, boolean fallbackToDefaultName){
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        // result stays null when the language has no item or the item cannot be read as a string.
        String result = null;
        if(pack.hasItem(languageID)){
            try {
                result = pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
            }
        }
        // Example: with fallback true and no display name for the language, the template name is
        // returned; with fallback false the result can stay null.
        if(Str.isEmpty(result) && fallbackToDefaultName){
            result = getName();
        }
        return result;
    }
    
    public void setDisplayName(int languageID, String displayName){
        // Same read-modify-write pattern as setDescription, on the display-name pack.
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        if(!Str.isEmpty(displayName)){
            pack.putString(languageID, displayName);
        } else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DISPLAY_NAME], pack);
    }

    void clearDisplayNames() {
        // Drops the whole pack, which removes the display names for every language at once.
        deleteOption(dataKeys[DISPLAY_NAME]);
    }

    void clearDescriptions() {
        deleteOption(dataKeys[DESCRIPTION]);
    }
    
    public MetadataTemplateEntryList getMetadataTemplateEntryList() {
        // Reuses the wrapper already registered under the ENTRY_LIST key, so every caller shares
        // one list and the entry wrappers cached in it.
        MetadataTemplateEntryList metadataTemplateEntryList = (MetadataTemplateEntryList) getBaseManager(dataKeys[ENTRY_LIST]);
        if (null == metadataTemplateEntryList) {
            JPack core;
            try {
                // A template with no stored entry package starts from a new empty list pack.
                core = coreData.getPackage(dataKeys[ENTRY_LIST]);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }

            metadataTemplateEntryList = new MetadataTemplateEntryList(core, saver, buildPath(registry[ENTRY_LIST].key), preferences,
                    changeManager);
            // Registering caches the wrapper; without this step each call would build a new
            // wrapper over the same pack.
            register(dataKeys[ENTRY_LIST], metadataTemplateEntryList);
        }

        return metadataTemplateEntryList;
    }
    
    /*
     * This method provides access to the set as it is stored in the preference var.
     */
    public JPack exportSet(){
        return getPack();
    }

    @Override
    public Iterator<MetadataTemplateEntry> iterator() {
        // The UID list is captured when the iterator is created, so entries added afterwards are
        // not visited; each next() resolves its UID through the same list wrapper.
        return new Iterator<MetadataTemplateEntry>() {
            MetadataTemplateEntryList metadataTemplateEntryList = getMetadataTemplateEntryList();  
            List<String> uids = metadataTemplateEntryList.getEntryUIDs();
            Iterator<String> internalIt = uids.iterator();
         
            @Override
            public boolean hasNext() {
                return internalIt.hasNext();
            }
         
            @Override
            public MetadataTemplateEntry next() {
                return metadataTemplateEntryList.getEntry(internalIt.next());
            }
         
            @Override
            public void remove() {
                // Entries cannot be removed through the iterator.
                throw new UnsupportedOperationException();
            }            
        };
    }
    
    @Override
    public String toString() {
        // Shows the display name for the current language, falling back to the template name.
        return getDisplayName(LanguageManager.getInstance().getCumulusLanguageID(), true);
    }
    
    /**
     * Reads the name from a raw pack without building a wrapper, and returns null when it is
     * absent or unreadable.
     */
    static String readName(JPack core) {
        try {
            if (!core.hasItem(dataKeys[NAME])) {
                return null;
            }
            return core.getString(dataKeys[NAME]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
    
    
    protected static Class getChildClass(PathEntry pathEntry) {
        // After checkType, only the "Enty" record key maps to a class; any other key yields null.
        checkType(pathEntry);

        return pathEntryToClass.get(pathEntry.getRecordKey());
    }
    
    protected static boolean hasChildClasses() {
        return true;
    }
    
    protected static String[] getPKKeys() {
        return keys;
    }
    
    /**
     * One value, matching the single key returned by getPKKeys.
     */
    protected static String[] getPKValues(String name) {
        return new String[] { name};
    }

    protected static String[] getPKValues(JPack core) {
        return new String[] { readName(core) };
    }
}
