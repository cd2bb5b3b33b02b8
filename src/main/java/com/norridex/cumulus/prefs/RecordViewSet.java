package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Handles a record view set. Record view sets consist of a set of table record view settings (see
 * <code>RecordViewSetTable</code>).
 * </p>
 */
public class RecordViewSet extends RecordViewSetTable implements Item {

    /**
     * Index in data of name.
     */
    private static final int NAME = 0;

    /**
     * Index in data of isDefault.
     */
    private static final int DEFAULT_SET = 1;

    /**
     * Index in data of table record view settings.
     */
    private static final int SUB_TABLES_LIST = 2;

    /**
     * Index in data of descriptions.
     */
    private static final int DESCRIPTION = 3;

    /**
     * Index in data of display names.
     */
    private static final int DISPLAY_NAME = 4;

    /**
     * The registry used for performance optimization.
     */
    protected static final RegistryEntry[] registry = new RegistryEntry[] {
            new RegistryEntry("SNam", String.class, "Name", false), // NORES
            new RegistryEntry("IDEF", int.class, "Is Default Set", false), // NORES
            new RegistryEntry("SubT", RecordViewSetTableList.class,
                    "List of Sub Table Configurations", true), //NORES
            new RegistryEntry("Desc", String.class, "Description", false), // NORES
            new RegistryEntry("DNam", String.class, "Display Name", false)}; // NORES

    /**
     * @see BaseManager#dataKeys
     */
    protected static final int[] dataKeys = new int[registry.length];

    /**
     * @see BaseManager#pathEntryToClass
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static {
        // Each registry key is turned into the numeric key used for lookups in the package.
        // dataKeys keeps the registry's order, so the index constants above address both arrays.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);

            // Only entries flagged as child classes are mapped, which here is only the sub table
            // list. getChildClass therefore returns null for plain values such as the name.
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    /**
     * Creates a new <code>RecordViewSet</code>. Has to have the same signature as
     * <code>RecordViewSetTable</code>.
     * 
     * @param data Package holding the data of the set.
     * @param saver Saver used to store changes.
     * @param path Path of the item in the preferences tree.
     * @param preferences Owning preferences.
     * @param changeManager Change manager.
     */
    protected RecordViewSet(
            JPack data,
            Saver saver,
            String path,
            PreferencesImpl preferences,
            ChangeManager changeManager)
    {
        super(data, saver, path, preferences, changeManager);
    }

    /**
     * Getter for record view set name
     * 
     * @return <code>String</code> containing the record view set name
     */
    public String getName()
    {
        // Returns null when the set has no name stored.
        return getOption(dataKeys[NAME], (String) null);
    }

    /**
     * Setter for record view set name
     * 
     * @param value <code>String</code> containing the record view set name
     */
    void setName(String value)
    {
        setOption(dataKeys[NAME], value);
    }

    /**
     * Getter for default set flag.
     * 
     * @return <code>true</code> if this set's default otherwise <code>false</code>.
     */
    public boolean getIsDefault()
    {
        // The registry lists this value as int. It is read here as a boolean and defaults to false
        // when absent.
        return getOption(dataKeys[DEFAULT_SET], false);
    }

    /**
     * Setter for default set flag.
     * 
     * @param value <code>true</code> if this set's default otherwise <code>false</code>.
     */
    void setIsDefault(boolean value)
    {
        setOption(dataKeys[DEFAULT_SET], value);
    }

    /**
     * Access to list of table record view settings.
     * 
     * @return <code>RecordViewSetTableList</code>.
     */
    public RecordViewSetTableList getRecordViewSetTableList()
    {
        // The sub table list is created lazily and cached by register. Later calls return the same
        // manager, so all changes go to one package.
        RecordViewSetTableList recordViewSetTableList = (RecordViewSetTableList) getBaseManager(dataKeys[SUB_TABLES_LIST]);
        if (recordViewSetTableList == null) {
            JPack data;
            try {
                // XXX check if List or Dict?
                data =  coreData.getPackage(dataKeys[SUB_TABLES_LIST]);
            } catch (JPack.NoSuchElementException e) {
                // A set without stored sub tables gets an empty list package, so callers always
                // receive a list, never null.
                data = JPack.newListPack();
            }

            recordViewSetTableList = new RecordViewSetTableList(
                    data,
                    saver,
                    buildPath(registry[SUB_TABLES_LIST].key),
                    preferences,
                    changeManager
                );
            register(dataKeys[SUB_TABLES_LIST], recordViewSetTableList);
        }
        return recordViewSetTableList;
    }

    /**
     * Auxiliary function for the creation of constructors of sub classes.
     */
    static String readName(JPack data)
    {
        try {
            // Returns null both when the name is absent and when reading it fails. Callers such as
            // getPKValues must therefore cope with a null key value.
            if (!data.hasItem(dataKeys[NAME])) {
                return null;
            } else {
                return data.getString(dataKeys[NAME]);
            }
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    // Item interface implementation

    /**
     * See <code>Item.getID()</code>
     */
    public String getID()
    {
        // The name doubles as the item ID, so lookups by ID in the owning list go by name.
        return getName();
    }

    /**
     * See <code>Item.isDefault()</code>
     */
    public boolean isDefault()
    {
        return getIsDefault();
    }

    /**
     * See <code>Item.exportSet()</code>
     */
    public JPack exportSet()
    {
        return getPack();
    }

    /**
     * See <code>Item.getDescription(int languageID)</code>
     */
    public String getDescription(int languageID)
    {
        // If no description record is stored, a fresh empty record pack is used, so the lookup
        // below finds nothing.
        JPack descriptions = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

        if (descriptions.hasItem(languageID)) {
            try {
                return descriptions.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                // Can never happen...
            }
        }
        // A missing description yields an empty string, not null.
        return "";
    }

    /**
     * See <code>Item.setDescription(int languageID, String description)</code>
     */
    public void setDescription(
            int languageID,
            String description)
    {
        // Empty or null text removes the entry for that language rather than storing an empty
        // string. The whole record is written back afterwards, so a newly created record pack is
        // stored too.
        JPack descriptions = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if (!Str.isEmpty(description)) {
            descriptions.putString(languageID, description);
        } else {
            descriptions.deleteItem(languageID);
        }
        setOption(dataKeys[DESCRIPTION], descriptions);
    }

    /**
     * See <code>Item.getDisplayName(int languageID, boolean fallbackToDefaultName)</code>
     */
    public String getDisplayName(
            int languageID,
            boolean fallbackToDefaultName)
    {
        JPack displayNames = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());

        String result = null;
        if (displayNames.hasItem(languageID)) {
            try {
                result = displayNames.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
            }
        }

        // An empty display name counts as missing. Without fallback the result may be null. With
        // fallback it is the set name, which may itself be null.
        if (Str.isEmpty(result) && fallbackToDefaultName) {
            result = getName();
        }
        return result;
    }

    /**
     * See <code>Item.setDisplayName(int languageID, String displayName)</code>
     */
    public void setDisplayName(
            int languageID,
            String displayName)
    {
        JPack displayNames = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        if (!Str.isEmpty(displayName)) {
            displayNames.putString(languageID, displayName);
        } else {
            displayNames.deleteItem(languageID);
        }
        setOption(dataKeys[DISPLAY_NAME], displayNames);
    }

    /**
     * Removes the display names.
     */
    void clearDisplayNames()
    {
        // Drops the display names for all languages at once, not per language.
        deleteOption(dataKeys[DISPLAY_NAME]);
    }

    /**
     * Removes the descriptions.
     */
    void clearDescriptions()
    {
        deleteOption(dataKeys[DESCRIPTION]);
    }

    // Implementation of pseudo-abstract methods

    /**
     * @see BaseManager#getChildClass
     */
    protected static Class getChildClass(com.norridex.cumulus.prefs.PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Only "SubT" maps to a class; other record keys give null.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * @see BaseManager#hasChildClasses
     */
    protected static boolean hasChildClasses()
    {
        return true;
    }

    /**
     * Array that contains only the record key for the name data element.
     */
    private static String keys[] = new String[] { registry[NAME].key };

    /**
     * Returns an array that contains only the record key for the name data element.
     * 
     * @return see above
     */
    protected static String[] getPKKeys()
    {
        // Returns the shared static array, so any change to it affects every caller.
        return keys;
    }

    /**
     * Returns an array that contains only the name data value.
     * 
     * @param name see above
     * @return see above
     */
    protected static String[] getPKValues(String name)
    {
        String values[] = { name };
        return values;
    }

    /**
     * Returns an array that contains the name data value according to the given package.
     * 
     * @param data see above
     * @return see above
     */
    protected static String[] getPKValues(JPack data)
    {
        // The single element is null when the package holds no name.
        String values[] = { readName(data) };
        return values;
    }
}
