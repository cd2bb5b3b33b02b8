/*
 * Keeps an ordered list of filter module entries inside a list pack, each identified by its UID.
 * Managers for the entries are created lazily and cached through register. getModuleEntry checks
 * that cache first and, on a miss, scans the pack and registers every item not yet registered.
 * createModuleEntry builds on getModuleEntry: it adds a new record only when no entry with that
 * UID exists, filling it from the module's type and name. getUIDs reads the UIDs straight from the
 * packs without creating or registering any manager.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unifies listTemp array for simpler initialisization of AdvancedSearch.
 *
 * @exclude
 */
public class AssetFiltersList extends ListPackManager {


    /**
     * Registry with a single entry that ties the "List" path element to FilterListModuleEntry.
     */
    protected static final RegistryEntry[] registry = {
             new RegistryEntry("List",FilterListModuleEntry.class,"Filter Module",true),};


    protected AssetFiltersList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }


    /**
     * Returns the existing entry when one is found for uid, so calling this twice with the same
     * uid appends only one record; otherwise it builds, fills and appends a new one.
     */
    public FilterListModuleEntry createModuleEntry(String uid, Module module) {
        final FilterListModuleEntry moduleEntry = getModuleEntry(uid);
        if (moduleEntry == null) {
            final JPack pack = JPack.newRecordPack();
            final FilterListModuleEntry advModuleEntry =
                    new FilterListModuleEntry(pack, saver,
                            buildPath(path, FilterListModuleEntry.getPKKeys(), FilterListModuleEntry.getPKValues(uid)),
                            preferences, changeManager);
            // Initialise the new entry.
            advModuleEntry.setUID(uid);
            advModuleEntry.setType(module.getType());
            advModuleEntry.setName(module.getName(0));
            // append returns the new item's index, and register stores it under the uid so later
            // getModuleEntry calls hit the cache instead of scanning.
            final int pos = append(pack);
            // Register entry to avoid finding it again on server.
            register(uid, pos, advModuleEntry);
            return advModuleEntry;
        } else {
            return moduleEntry;
        }
    }

    /**
     * Reads the UID of each package in index order, so the result matches the pack order and has
     * countItems elements.
     */
    public Collection<String> getUIDs() {
        int maxSize = coreData.countItems();

        final ArrayList<String> result = new ArrayList<String>(maxSize);
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                // Can never happen
            }
            result.add(FilterListModuleEntry.readUID(core));
        }

        return result;
    }

    /**
     * A cache hit returns at once. On a miss the whole pack is scanned: every unregistered item is
     * wrapped and registered at its index, and the first one whose UID equals uid is returned, or
     * null if none matches.
     */
    public FilterListModuleEntry getModuleEntry(String uid) {
        FilterListModuleEntry moduleEntry = (FilterListModuleEntry)getBaseManager(uid);
        if (moduleEntry == null) {
            final int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Never happens.
                }
                String foundKey = FilterListModuleEntry.readUID(core);
                if (!isRegistered(foundKey)) {
                    FilterListModuleEntry tempModuleEntry =
                            new FilterListModuleEntry(core, saver,
                                    buildPath(path, FilterListModuleEntry.getPKKeys(), FilterListModuleEntry.getPKValues(core)),
                                    preferences, changeManager);

                    // Always register all available entries so we don't search
                    // the given pack twice.
                    register(foundKey, i, tempModuleEntry);
                    // However, if we have not yet found our entry, and this is
                    // ours, set it as found.
                    if (moduleEntry == null && foundKey.equals(uid)) {
                        moduleEntry = tempModuleEntry;
                    }
                }
            }
        }
        return moduleEntry;
    }


    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);
        return FilterListModuleEntry.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
