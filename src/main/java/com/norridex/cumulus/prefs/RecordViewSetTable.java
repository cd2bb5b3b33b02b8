package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Access to a table's record view settings.
 * </p>
 */
public class RecordViewSetTable extends BaseManager {

    /**
     * @see #getTableName()
     */
    private static final int TABLE_NAME = 0;

    /**
     * @see #getRecordViewList()
     */
    private static final int VIEW_LIST = 1;

    /**
     * @see #getUseAutoSwitchViewMode()
     */
    private static final int AUTO_SWITCH_VIEW_MODE = 2;

    /**
     * @see #getAutoSwitchViewModeName()
     */
    private static final int AUTO_SWITCH_VIEW_MODE_NAME = 3;

    /**
     * @see #getTableDisplayName()
     */
    private static final int TABLE_DISPLAY_NAME = 4;

    /**
     * The registry used for performance optimization.
     */
    protected static final RegistryEntry[] registry = new RegistryEntry[] {
            new RegistryEntry("TNam", String.class, "Table Name", false), // NORES
            new RegistryEntry("VwLs", com.norridex.cumulus.prefs.RecordViewList.class, "Views", true), // NORES
            new RegistryEntry("Auto", int.class, "Auto Switch View Mode", false), // NORES
            new RegistryEntry("AuVw", String.class, "Auto Switch View Mode Name", false), // NORES
            new RegistryEntry("TDNm", String.class, "Table Display Name", false)}; // NORES

    /**
     * @see BaseManager#dataKeys
     */
    protected static final int[] dataKeys = new int[registry.length];

    /**
     * @see BaseManager#pathEntryToClass
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static {
        // Builds the numeric key for each registry key in registry order. Only "VwLs" is flagged
        // as a child class and mapped.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    /**
     * Creates a new <code>RecordViewSetTable</code>. Has to have the same signature as
     * <code>BaseManager</code> so it can be created via reflection.
     */
    protected RecordViewSetTable(
            JPack data,
            Saver saver,
            String path,
            PreferencesImpl preferences,
            ChangeManager changeManager)
    {
        super(data, saver, path, preferences, changeManager);
    }

    /**
     * Name of table to which the below view list applies.
     */
    public String getTableName()
    {
        // Null when no table name is stored.
        return getOption(dataKeys[TABLE_NAME], (String) null);
    }

    /**
     * Setter for table name.
     * 
     * @param value Table name.
     */
    void setTableName(String value)
    {
        setOption(dataKeys[TABLE_NAME], value);
    }

    /**
     * Display name of table to which the below view list applies. Falls back to the table name.
     */
    public String getTableDisplayName()
    {
        // Falls back to the table name when no display name is stored, so both may be null.
        return getOption(dataKeys[TABLE_DISPLAY_NAME], getTableName());
    }

    /**
     * Setter for table display name.
     * 
     * @param name Table display name.
     */
    void setTableDisplayName(String name)
    {
        setOption(dataKeys[TABLE_DISPLAY_NAME], name);
    }

    /**
     * Indicating whether or not auto switch view mode is used. If so, the view given in the
     * <code>getAutoSwitchViewModeName()</code> attribute is used.
     */
    public boolean getUseAutoSwitchViewMode()
    {
        // The registry lists this value as int. It is read as a boolean that defaults to false.
        return getOption(dataKeys[AUTO_SWITCH_VIEW_MODE], false);
    }

    /**
     * Setter indicating whether or not auto switch view mode is used.
     * 
     * @param value Auto switch view mode.
     */
    public void setUseAutoSwitchViewMode(boolean value)
    {
        setOption(dataKeys[AUTO_SWITCH_VIEW_MODE], value);
    }

    /**
     * Name of view that is shown when the auto switch view mode is active.
     */
    public String getAutoSwitchViewModeName()
    {
        return getOption(dataKeys[AUTO_SWITCH_VIEW_MODE_NAME], (String) null);
    }

    /**
     * Setter for name of view that is used with auto switch view mode.
     * 
     * @param value Auto switch view mode name.
     */
    public void setAutoSwitchViewModeName(String value)
    {
        setOption(dataKeys[AUTO_SWITCH_VIEW_MODE_NAME], value);
    }

    /**
     * Access to record view list, which holds all the view settings.
     * 
     * @return View list.
     */
    public RecordViewList getRecordViewList()
    {
        // Created once and cached through register, so later calls return the same RecordViewList.
        RecordViewList recordViewList = (RecordViewList) getBaseManager(dataKeys[VIEW_LIST]);
        if (recordViewList == null) {
            JPack data;

            try {
                data = coreData.getPackage(dataKeys[VIEW_LIST]);
            } catch (JPack.NoSuchElementException e) {
                // An empty list package is used when the table has no stored views, so a
                // RecordViewList is always returned.
                data = JPack.newListPack();
            }

            recordViewList = new RecordViewList(
                    data,
                    saver,
                    buildPath(registry[VIEW_LIST].key),
                    preferences,
                    changeManager
                );
            register(dataKeys[VIEW_LIST], recordViewList);
        }
        return recordViewList;
    }

    /**
     * Auxiliary function for the creation of constructors of sub classes.
     */
    static String readName(JPack data)
    {
        try {
            // Returns null for a missing name and for a failed read. The table name is the key
            // value getPKValues builds paths from.
            if (!data.hasItem(dataKeys[TABLE_NAME])) {
                return null;
            } else {
                return data.getString(dataKeys[TABLE_NAME]);
            }
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    // Implementation of pseudo-abstract methods

    /**
     * @see BaseManager#getChildClass
     */
    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Only "VwLs" maps to a class; other record keys give null.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * @see BaseManager#hasChildClasses()
     */
    protected static boolean hasChildClasses()
    {
        return true;
    }

    /**
     * Array that contains only the record key for the name data element.
     */
    private static String keys[] = new String[] { registry[TABLE_NAME].key };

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
        String values[] = { readName(data) };
        return values;
    }
}
