/*
 * Manages an ordered list of format module entries, each identified by the key
 * FormatListModuleEntry.createKey builds from its UID and file format name. Managers are created
 * lazily: getModuleEntry looks in the registry under that key and, on a miss, scans the pack and
 * registers every item it wraps. append, delete and the move methods address entries through the
 * same combined key. A listener on the pack calls clear() after the pack is reinitialized from
 * data. getEntryDescriptors reads raw UID and format pairs, and getEntries turns them into
 * managers.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Unifies listTemp array for simpler initialisization of Asset Format Filter.
 *
 * @exclude
 */
public class AssetFormatsList extends ListPackManager {

    protected static final RegistryEntry[] registry = {
        new RegistryEntry("List", FormatListModuleEntry.class, "Asset Format", true), };

    protected AssetFormatsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);

        // Registered here so that every reinitialization of coreData from a pack triggers
        // clearRegistriesAfterReinit; nothing is done before it.
        coreData.addInitializationListener(new JPack.InitializationListener() {
            @Override
            public void preInitializationFromPack() {
            }

            @Override
            public void postInitializationFromPack() {
                clearRegistriesAfterReinit();
            }
        });
    }

    public List<Entry> getEntryDescriptors() {
        final int maxSize = coreData.countItems();
        final ArrayList<Entry> result = new ArrayList<Entry>(maxSize);

        JPack core;
        // An index that raises NoSuchElementException is skipped, so the result can be shorter
        // than countItems.
        for (int i = 0; i < maxSize; i++) {
            core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                continue;
            }
            result.add(new Entry(FormatListModuleEntry.readUID(core), FormatListModuleEntry
                    .readFileFormatName(core)));
        }
        return result;
    }

    /**
     * Resolves each descriptor through getModuleEntry, so the first call registers managers for
     * all unregistered items; the result follows pack order.
     */
    public List<FormatListModuleEntry> getEntries() {
        List<Entry> entryDescs = getEntryDescriptors();
        List<FormatListModuleEntry> result = new ArrayList<FormatListModuleEntry>(entryDescs.size());
        for(Entry entry : entryDescs) {
            result.add(getModuleEntry(entry.getUID(), entry.getFilterFileFormatName()));
        }
        return result;
    }

    /**
     * Creates and appends an entry and returns true if the entry does not
     * already exist, otherwise nothing happens and false is returned.
     */
    public boolean append(FormatListModuleEntry moduleEntry) {
        final String uid = moduleEntry.getUID();
        final String ffn = moduleEntry.getFileFormatName();
        // Checks for duplicates by the combined key: a second entry with the same UID and file
        // format name returns false and leaves the pack unchanged.
        if (getModuleEntry(uid, ffn) == null) {
            final int pos = super.append(moduleEntry.getPack());
            // Register entry to avoid finding it again on server.
            register(FormatListModuleEntry.createKey(uid, ffn), pos, moduleEntry);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both values go into createKey, and the cache lookup, the scan comparison and register all
     * use that combined key. A scan registers each unregistered item at its index and returns the
     * first match, or null when none matches.
     */
    public FormatListModuleEntry getModuleEntry(String uid, String fileFormatName) {
        final String wantedKey = FormatListModuleEntry.createKey(uid, fileFormatName);
        FormatListModuleEntry moduleEntry = (FormatListModuleEntry) getBaseManager(wantedKey);
        if (moduleEntry == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    continue;
                }
                String uidFound = FormatListModuleEntry.readUID(core);
                String ffnFound = FormatListModuleEntry.readFileFormatName(core);
                String foundKey = FormatListModuleEntry.createKey(uidFound, ffnFound);
                if (!isRegistered(foundKey)) {
                    FormatListModuleEntry tempModuleEntry = new FormatListModuleEntry(core, saver, buildPath(path,
                                    FormatListModuleEntry.getPKKeys(),
                                    FormatListModuleEntry.getPKValues(uidFound, ffnFound)),
                                    preferences, changeManager);

                    // Always register all available entries so we don't search
                    // the given pack twice.
                    register(foundKey, i, tempModuleEntry);
                    // However, if we have not yet found our entry, and this is
                    // ours, set it as found.
                    if (moduleEntry == null && wantedKey.equals(foundKey)) {
                        moduleEntry = tempModuleEntry;
                    }
                }
            }
        }
        return moduleEntry;
    }

    /**
     * Removes the given entry from the list.
     */
    public void delete(FormatListModuleEntry moduleEntry) {
        // Removes by the same combined key that was used at registration.
        super.remove(FormatListModuleEntry.createKey(moduleEntry.getUID(), moduleEntry.getFileFormatName()));
    }

    /**
     * The position is looked up by the hash code of the combined key, then handed to the inherited
     * move; the other three move methods do the same.
     */
    public void moveUp(FormatListModuleEntry entry) throws JPack.NoSuchElementException {
        super.moveUp(getPos(FormatListModuleEntry.createKey(entry.getUID(), entry.getFileFormatName()).hashCode()));
    }

    public void moveUpToTop(FormatListModuleEntry entry) throws JPack.NoSuchElementException {
        super.moveUpToTop(getPos(FormatListModuleEntry.createKey(entry.getUID(), entry.getFileFormatName()).hashCode()));
    }

    public void moveDown(FormatListModuleEntry entry) throws JPack.NoSuchElementException {
        super.moveDown(getPos(FormatListModuleEntry.createKey(entry.getUID(), entry.getFileFormatName()).hashCode()));
    }

    public void moveDownToEnd(FormatListModuleEntry entry) throws JPack.NoSuchElementException {
        super.moveDownToEnd(getPos(FormatListModuleEntry.createKey(entry.getUID(), entry.getFileFormatName()).hashCode()));
    }

    /**
     * Returns a new list managed by a new pack, which is a copy of the pack
     * managed by this list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets a new JPack built from this pack's getData() but shares saver, path,
        // preferences and changeManager with this list.
        return new AssetFormatsList(new JPack(getPack().getData()), saver, path, preferences, changeManager);
    }

    protected void clearRegistriesAfterReinit() {
        clear();
    }

    /**
     * A plain pair of UID and file format name read from a package, with no manager attached.
     */
    public class Entry {
        private String UID;
        private String filterFileFormatName;

        Entry(String UID, String filterFileFormatName) {
            this.UID = UID;
            this.filterFileFormatName = filterFileFormatName;
        }

        public String getUID() {
            return UID;
        }

        public String getFilterFileFormatName() {
            return filterFileFormatName;
        }
    }

    /**
     * checkType validates pathEntry first; any entry it accepts maps to FormatListModuleEntry.
     */
    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);
        return FormatListModuleEntry.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
