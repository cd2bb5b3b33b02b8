package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

/**
 * Provides access to UserModulePreferencess. UserModulePreferences stores information about
 * user module preferencess.
 */
public class ModulePreferencesList extends ListPackManager {
    protected static final RegistryEntry[] registry = {
            new RegistryEntry(
                    "List",
                    ModulePreferences.class,
                    "Module Preferences",
                    true),
    };
    protected ModulePreferencesList(JPack coreData, Saver saver, String path,
                                    PreferencesImpl preferences,
                                    ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * creates a new UserModulePreferences, or returns the existing one with the given uid
     *
     * @param uid the uid for the new UserModulePreferences
     * @param type the type of UserModulePreferences
     * @return the new or existing UserModulePreferences
     */
    public ModulePreferences createModulePreferences(String uid, int type) {
        //check if the prefs already exist
        ModulePreferences userModulePreferences = getModulePreferences(uid);
        if (userModulePreferences == null) {
            JPack pack = JPack.newRecordPack();
            userModulePreferences = new ModulePreferences(
                    pack, saver,
                    buildPath(path,
                            ModulePreferences.getPKKeys(),
                            ModulePreferences.getPKValues(uid)),
                    preferences,
                    changeManager);
            userModulePreferences.setUID(uid);
            userModulePreferences.setType(type);
            int pos = append(pack);
            register(uid, pos, userModulePreferences);
        }
        return userModulePreferences;
    }

    /**
     * Removes a <code>UserModulePreferences</code> .
     *
     * @param uid the uid of the prefs to be deleted
     */
    public void deleteModulePreferences(String uid) {
        remove(uid);
        deregister(uid);
    }

    /**
     * creates a new UserModulePreferences, or returns the existing one with the given uid
     *
     * @param uid the uid for the new UserModulePreferences
     * @param type the type of UserModulePreferences
     * @return the new or existing UserModulePreferences
     */
    public ModulePreferences createUserModulePreferences(String uid, int type) {
        return createModulePreferences(uid, type);
    }
    
    /**
     * Returns the {@link com.norridex.cumulus.prefs.ModulePreferences} with a given uid.
     *
     * @param uid the uid of the UserModulePreferences
     * @return the UserModulePreferences or <code>null</code> if the user UserModulePreferences was not found
     */
    public ModulePreferences getModulePreferences(String uid) {
        ModulePreferences userModulePreferences = (ModulePreferences) getBaseManager(uid);
        if (userModulePreferences == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                try {
                    JPack core = coreData.getPackageAt(i);
                    String foundUID = ModulePreferences.readUID(core);
                    if (!isRegistered(foundUID)) {
                        ModulePreferences userModulePreferencesTemp = new ModulePreferences(
                                core,
                                saver,
                                buildPath(path,
                                        ModulePreferences.getPKKeys(),
                                        ModulePreferences.getPKValues(foundUID)),
                                preferences,
                                changeManager);
                        register(foundUID, i, userModulePreferencesTemp);
                        if (userModulePreferences == null && !Str.isEmpty(foundUID)) {
                            if (foundUID.equalsIgnoreCase(uid)) {
                                userModulePreferences = userModulePreferencesTemp;
                            }
                        }
                    }
                } catch (JPack.NoSuchElementException e) {
                    // entry not readable, skip it
                }
            }
        }
        return userModulePreferences;
    }
    /**
     * Returns the {@link ModulePreferences} with a given uid.
     *
     * @param uid the uid of the UserModulePreferences
     * @return the UserModulePreferences or <code>null</code> if the user UserModulePreferences was not found
     */
    public ModulePreferences getUserModulePreferences(String uid) {
       return getModulePreferences(uid);
    }
    @Override
    protected Object clone()
            throws CloneNotSupportedException {
        return new ModulePreferencesList(new JPack(getPack().getData()), saver, path, preferences, changeManager);
    }
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return ModulePreferences.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }

}
