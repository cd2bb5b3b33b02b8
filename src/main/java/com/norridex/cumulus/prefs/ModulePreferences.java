package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 *     represents module preferences
 */
public class ModulePreferences extends BaseManager {

    private static final int UID = 0;
    private static final int TYPE = 1;
    private static final int MODULE_PREFS_GENERAL = 2;
    private static final int MODULE_PREFS_DISPLAY = 3;
    private static final int MODULE_PREFS_SEARCH = 4;
    protected static final RegistryEntry[] registry = {
            new RegistryEntry(
                    "UID ",
                    String.class,
                    "UID",
                    false),
            new RegistryEntry(
                    "MTyp",
                    int.class,
                    "Type",
                    false),
            new RegistryEntry(
                    "SOpG",
                    JPack.class,
                    "General Preferences",
                    false),
            new RegistryEntry(
                    "SDis",
                    JPack.class,
                    "Display Preferences (Cumulus Client only)",
                    false),
            new RegistryEntry(
                    "SSea",
                    JPack.class,
                    "Search Preferences (Cumulus Client only)",
                    false)
    };
    protected static final int dataKeys[] = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    private static String[] keys;

    static {
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
        keys = new String[1];
        keys[0] = registry[UID].key;
    }

    protected ModulePreferences(JPack coreData, Saver saver, String path,
                           PreferencesImpl preferences,
                           ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    /**
     * Returns the UID in lower case
     *
     * @return the UID or <code>null</code> if not set
     */
    public String getUID() {
        String option = getOption(dataKeys[UID], (String) null);
        if (option != null) {
            return option.toLowerCase();
        } else {
            return option;
        }
    }
    /**
     * Sets the UID
     *
     * @param uid the UID
     */
    void setUID(String uid) {
        setOption(dataKeys[UID], uid);

    }


    /**
     * Returns the type
     *
     * @return the type, or -1 if not set
     */
    public int getType() {
        return ((Integer) getOption(dataKeys[TYPE], -1)).intValue();
    }
    /**
     * Sets the type
     *
     * @param type the type
     */
    void setType(int type) {
        setOption(dataKeys[TYPE], type);

    }

    /**
     * Returns the General Prefs
     *
     * @param listener the listener to be notified when the pack is saved
     * @return the general prefs package
     */
    public JPack getGeneralPrefs(PackListener listener) {
        addPackListener(listener);
        return (getPrefs(dataKeys[MODULE_PREFS_GENERAL]));
    }


    /**
     * Sets the General Prefs
     *
     * @param listener the listener to be removed
     * @param pack  general pack
     */
    public void setGeneralPrefs(PackListener listener, JPack pack) {
        removePackListener(listener);
        setPrefs(dataKeys[MODULE_PREFS_GENERAL], pack);
    }

    /**
     * Returns the Display Prefs
     *
     * @param listener the listener to be notified when the pack is saved
     * @return the display prefs package
     */
    public JPack getDisplayPrefs(PackListener listener) {
        addPackListener(listener);
        return (getPrefs(dataKeys[MODULE_PREFS_DISPLAY]));
    }

    /**
     * Sets the Display Prefs
     *
     * @param listener the listener to be removed
     * @param pack  DisplayPrefs
     */
    public void setDisplayPrefs(PackListener listener, JPack pack) {
        removePackListener(listener);
        setPrefs(dataKeys[MODULE_PREFS_DISPLAY], pack);
    }

    /**
     * Returns the Search Prefs
     *
     * @param listener the listener to be notified when the pack is saved
     * @return the search prefs package
     */

    public JPack getSearchPrefs(PackListener listener) {
        addPackListener(listener);
        return (getPrefs(dataKeys[MODULE_PREFS_SEARCH]));
    }

    /**
     * Sets the Search Prefs
     *
     * @param pack  SearchPrefs
     * @param listener the listener to be removed
     */
    public void setSearchPrefs(PackListener listener, JPack pack) {
        removePackListener(listener);
        setPrefs(dataKeys[MODULE_PREFS_SEARCH], pack);
    }
    private void setPrefs(int key, JPack pack) {
        setOption(key, pack);
        deregister(key);
    }
    private JPack getPrefs(int key) {

        JPack returnPack = getPack(key);
        if (returnPack == null) {
            try {
                returnPack = coreData.getPackage(key);
            } catch (JPack.NoSuchElementException e) {
                returnPack = JPack.newRecordPack();
            }
            register(key, returnPack);
        }
        return returnPack;
    }
    static String readUID(JPack core) {
        try {
            if (!core.hasItem(dataKeys[UID])) {
                return null;
            }
            return core.getString(dataKeys[UID]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
    protected static String[] getPKKeys() {
        return keys;
    }

    protected static String[] getPKValues(String uid) {
        return new String[]{uid};
    }
    protected static String[] getPKValues(JPack core) {
        return new String[]{readUID(core)};
    }

    protected static boolean hasChildClasses() {
        return false;
    }
}
