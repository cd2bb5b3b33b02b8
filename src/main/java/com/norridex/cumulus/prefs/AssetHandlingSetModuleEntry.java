package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A module entry of an asset handling set, holding the module's UID, type,
 * name and activity state.
 */
public class AssetHandlingSetModuleEntry extends BaseManager {
    //
    // The primary key of a module entry is the UID of the module.

    protected static final RegistryEntry[] registry =
        {
          new RegistryEntry("UID ", String.class, "UID", false),
          new RegistryEntry("MTyp", int.class, "Type", false),
          new RegistryEntry("MNam", String.class, "Name", false),
          new RegistryEntry("APMA", int.class, "Module Is Active", false)
        };
    
     /**
     * Defines field keys — Used to store/retrieve data from the JPack.
     */

    private static final int UID = 0;
    /**
     * These indices must match the registry positions, because dataKeys is filled in registry
     * order.
     */
    private static final int TYPE = 1;
    private static final int NAME = 2;
    private static final int MODULE_IS_ACTIVE = 3;

    //
    // SPECIFIC DATA — Used to store/retrieve data from the JPack.
    //

    protected static final int[] dataKeys = new int[registry.length];

    /**
     * No registry entry is a child class, so this map stays empty.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    private static String[] keys;

    //
    // !!! Handy recipe to process keys fast:
    //

    static {
        // Process every registry entry to feed the keys map.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            // Keys are built once at class load, so accessors only index into the array.
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }

        // The primary key is the single UID field, so each entry's path is keyed by its UID.
        keys = new String[1];
        keys[0] = registry[UID].key;

    } // End of static initializer –––––––––––––––––––––––––––––––––––––––––––––

    //
    // CONSTRUCTORS ------------------------------------------------------------

    protected AssetHandlingSetModuleEntry(final JPack coreData,
                                          final Saver saver,
                                          final String path,
                                          final PreferencesImpl preferences,
                                          final BaseManager.ChangeManager changeManager) {

        super(coreData, saver, path, preferences, changeManager);

    }

    //
    // ACCESSORS ---------------------------------------------------------------

    /**
     * Get the module name.
     *
     * @return The module name.
     */
    public String getName() {
    
        return getOption(AssetHandlingSetModuleEntry.dataKeys[NAME], (String)null);
        
    }
    
    /**
     * Set the module name.
     *
     * @param name The new name.
     */
    void setName(String name) {
    
        setOption(AssetHandlingSetModuleEntry.dataKeys[NAME], name);
        
    }
    
    /**
     * Get the UID.
     *
     * @return The UID in lower case, or null if not set.
     */
    public String getUID() {
    
        // Lower-cased on read only. setUID stores the value as given, so "AbC" is stored as is but
        // returned as "abc".
        final String option = getOption(AssetHandlingSetModuleEntry.dataKeys[UID], (String)null);
        
        if (option != null) {
            return option.toLowerCase();
        }
        
        return option;
        
    }
    
    /**
     * Set the UID.
     *
     * @param uid The new UID.
     */
    void setUID(String uid) {
    
        setOption(AssetHandlingSetModuleEntry.dataKeys[UID], uid);
        
    }

     /**
     * Get the module type.
     *
     * @return The module type, or -1 if not set.
     */
    public int getType() {
    
        // Returns -1 when no type is stored.
        return getOption(AssetHandlingSetModuleEntry.dataKeys[TYPE], -1);
        
    }
    
    /**
     * Set the module type.
     *
     * @param value — Type value
     */
    void setType(int value) {
    
        setOption(AssetHandlingSetModuleEntry.dataKeys[TYPE], value);
        
    }
    
    /**
     * Get whether the module is active.
     *
     * @return Boolean.
     */
    public boolean isActive() {
    
        // Returns false when no activity state is stored, so a new entry counts as inactive.
        return getOption(AssetHandlingSetModuleEntry.dataKeys[MODULE_IS_ACTIVE], false);
        
    }
    
    /**
     * Set whether the module is active.
     *
     * @param active If true, module is active, otherwise not.
     */
    public void setActive(boolean active) {
    
        setOption(AssetHandlingSetModuleEntry.dataKeys[MODULE_IS_ACTIVE], active);
        
    }
    
    //
    // Parsing data from JPack.

    
    /**
     * Read the module's UID.
     *
     * @param core The JPack.
     *
     * @return The uid, or null if read failed.
     */
    static String readUID(final JPack core) {

        // Stays null when the pack has no UID item.
        String uid = null;

        try {

            if (core.hasItem(AssetHandlingSetModuleEntry.dataKeys[UID])) {

                uid = core.getString(AssetHandlingSetModuleEntry.dataKeys[UID]);

            }

        } catch (final JPack.NoSuchElementException e) {
            // Not expected after the hasItem check.
        }

        return uid;

    }

    //
    // OTHER
    //

    /**
     * The primary key definition (Values are to match the indices of the
     * registry array).
     *
     * @return The array of primary key defining fields.
     */
    protected static String[] getPKKeys() {

        return keys;

    }

    /**
     * The primary key values.
     *
     * @param uid The module UID.
     * @return The primary key values.
     */
    protected static String[] getPKValues(String uid) {

        return new String[]{uid};

    }

    /**
     * Get the primary keys from a JPack.
     *
     * @param core The JPack.
     *
     * @return The primary keys values.
     */
    protected static String[] getPKValues(final JPack core) {

        // Holds a single null when the pack has no UID.
        return new String[]{readUID(core)};

    }

    protected static boolean hasChildClasses() {

        // A module entry has no child managers.
        return false;

    }

}
