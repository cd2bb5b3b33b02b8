/*
 * Manages the list pack of file sharing entries in the server preferences, wrapping entries as
 * FileSharingInfoEntry and registering each under its GUID string. getEntry returns registered
 * wrappers first; on a miss it wraps and registers every unregistered entry that has a GUID.
 * createEntry appends a new record and registers it at once, and deleteEntry removes by the same
 * key. Changes are persisted by save, which hands the whole list back to the owning
 * ServerPreferences.
 */
package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of FileSharingInfo, used in the server preferences
 */
public class FileSharingInfoData extends ListPackWrapper {

    /**
     * Owner that save writes this list back into; set by the package-private constructor.
     */
    private ServerPreferences serverPreferences;

    /** Constructor
     *  Constructor for the server preferences only
     */
    FileSharingInfoData(JPack coreData, ServerPreferences serverPreferences) {

        super(coreData);
        this.serverPreferences = serverPreferences;
    }

    // ----------------------------------------------------------------
    // Public Accessors
    // ----------------------------------------------------------------

    public FileSharingInfoEntry getEntry(GUID guid) throws JPack.NoSuchElementException {

        String key = guid.toString();
        FileSharingInfoEntry entry = (FileSharingInfoEntry) getPackWrapper(key);

        // A miss scans all slots, so later lookups hit the cache; entries with no GUID are never
        // registered and so can't be returned, and a null guid fails at toString above with
        // NullPointerException.
        if (entry == null) {
            int maxSize = countOptions();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                    GUID foundUID = FileSharingInfoEntry.readGUID(core);
                    if (foundUID != null) {
                        String foundKey = foundUID.toString();
                        if (!isRegistered(foundKey)) {
                            FileSharingInfoEntry entryTemp = new FileSharingInfoEntry(core);
                            register(foundKey, i, entryTemp);
                            if (entry == null && foundUID.equals(guid)) {
                                entry = entryTemp;
                            }
                        }
                    }
                } catch (JPack.NoSuchElementException ex) {
                }
            }
        }
        return entry;
    }

    /**
     * Lister les GUID
     */
    public Collection getGUIDs() {

        int size = countOptions();
        List result = new ArrayList(size);

        for (int i = 0; i < size; i++) {
            try {
                // Each readable slot adds one element, which is null when that entry has no GUID,
                // so the collection can hold nulls.
                result.add(FileSharingInfoEntry.readGUID(coreData.getPackageAt(i)));
            } catch (JPack.NoSuchElementException ex) {
            }
        }
        return result;
    }

    /**
     * Save
     */
    public void save() throws IOException, CumulusException {

        serverPreferences.setFileSharingInfo(this);
    }

    // ----------------------------------------------------------------
    // Admin package private interface
    // ----------------------------------------------------------------

    JPack getPackData() {

        return super.getPack();
    }

    // ----------------------------------------------------------------
    // Accessors
    // ----------------------------------------------------------------

    // ---- Create, Delete

    /**
     * Create an entry
     */
    public FileSharingInfoEntry createEntry(boolean forMacintosh) {

        FileSharingInfoEntry newEntry = new FileSharingInfoEntry(JPack.newRecordPack());
        newEntry.setGUID(new GUID());
        // The defaults match the fallback in FileSharingInfoEntry.getEncoding: forMacintosh true
        // gives ENC_UTF8 (20100 + 0 = 20100), false gives ENC_WIN_LATIN1 (10000 + 1252 = 11252).
        newEntry.setEncoding(forMacintosh ? FileSharingInfoEntry.ENC_UTF8 : FileSharingInfoEntry.ENC_WIN_LATIN1);
        newEntry.setForMacintosh(forMacintosh);
        newEntry.setType(FileSharingInfoEntry.kFileShareInfo);

        int pos = append(newEntry.getData());
        // Registering under the new GUID string at the appended position lets getEntry return this
        // wrapper without a scan.
        register(newEntry.getGUID().toString(), pos, newEntry);
        return newEntry;
    }

    /**
     * Delete an entry
     */
    public void deleteEntry(FileSharingInfoEntry entry) {

        // Uses the same GUID-string key as registration; an entry whose GUID is null fails here
        // with NullPointerException.
        super.remove(entry.getGUID().toString());
    }


}
