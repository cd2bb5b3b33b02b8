/*
 * Stand-in for the native client library: the natives of modules.ModuleRegistry. It hands out the
 * modules installed on this machine (stubs.ModuleState) and the asset format lists of asset
 * handling sets: one entry (prefs.FormatListModuleEntry) per file format of each filter module,
 * its status telling that the format is there and whether it has settings. The module licence
 * seats are a licence check: the stand-in grants none, so it refuses every seat asked for and
 * every seat given back.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ModuleState;
import com.norridex.cumulus.utils.JPack;

import java.util.HashSet;
import java.util.Set;

final class StandInModuleRegistry {

    // keys of a format entry (prefs.FormatListModuleEntry)
    private static final int UID = JPack.buildKey("UID "), ACTIVE = JPack.buildKey("FAct"), NAME = JPack.buildKey("FFFN"),
            EXTENSION = JPack.buildKey("FFFE"), INDEX = JPack.buildKey("FIDX"), STATUS = JPack.buildKey("FSta"),
            IDENTIFIER = JPack.buildKey("FFID");
    // status bits of a format entry
    private static final int FORMAT_IS_AVAILABLE = 1, SETUP_IS_AVAILABLE = 2;

    static GUID[] getNativeModuleUIDs1(ModuleRegistry self) {
        return ModuleState.installed().stream().map(module -> module.uid).toArray(GUID[]::new);
    }

    static NativeModule getNativeModule1(ModuleRegistry self, GUID moduleUID) {
        return Handles.make(NativeModule.class, ModuleState.find(moduleUID));
    }

    /** The entry of an installed format, with its current status. */
    private static JPack entry(ModuleState module, ModuleState.Format format) {
        JPack entry = JPack.newRecordPack();
        entry.putString(UID, module.uid.toString());
        entry.putString(NAME, format.name);
        entry.putInt(ACTIVE, 1);
        return refreshed(entry, format);
    }

    private static JPack refreshed(JPack entry, ModuleState.Format format) {
        entry.putString(EXTENSION, format.extension);
        entry.putString(IDENTIFIER, format.identifier);
        entry.putInt(INDEX, format.index);
        entry.putInt(STATUS, FORMAT_IS_AVAILABLE | (format.hasSettings() ? SETUP_IS_AVAILABLE : 0));
        return entry;
    }

    /** Every format of the filter modules, active. */
    static JPack getAvailableAssetFormats1(ModuleRegistry self, JPack mplPack) {
        return updateAssetFormatsList1(self, JPack.newListPack(), true, mplPack);
    }

    /**
     * The list with the status of each entry brought up to date (a format that no filter reads
     * any more keeps its entry, with status 0) and, if asked, the formats it lacks added, active.
     */
    static JPack updateAssetFormatsList1(ModuleRegistry self, JPack aflPack, boolean addNewFormatsAutomatically, JPack mplPack) {
        Set<ModuleState.Format> listed = new HashSet<>();
        JPack updated = JPack.newListPack();
        for (int i = 0; i < aflPack.countItems(); i++) {
            JPack entry = aflPack.getPackageAt(i);
            ModuleState.Format format = format(entry);
            if (format == null) {
                entry.putInt(STATUS, 0);
            } else {
                listed.add(format);
                refreshed(entry, format);
            }
            updated.putPackageAt(entry);
        }
        for (ModuleState module : ModuleState.installed())
            if (addNewFormatsAutomatically && module.is(Module.MODULE_FILTER))
                for (ModuleState.Format format : module.formats)
                    if (!listed.contains(format))
                        updated.putPackageAt(entry(module, format));
        return updated;
    }

    /** The format of a filter module that an entry names by the module's UID and the format's name, or null. */
    private static ModuleState.Format format(JPack entry) {
        for (ModuleState module : ModuleState.installed())
            if (module.is(Module.MODULE_FILTER) && entry.hasItem(UID) && module.uid.toString().equalsIgnoreCase(entry.getString(UID)))
                for (ModuleState.Format format : module.formats)
                    if (entry.hasItem(NAME) && format.name.equals(entry.getString(NAME)))
                        return format;
        return null;
    }

    static boolean allocateModuleLicense1(ModuleRegistry self, CumulusSession session, int productID) {
        return false;
    }

    static void releaseModuleLicense1(ModuleRegistry self, CumulusSession session, int productID) {
        throw new CumulusException("no licence seat of product " + productID + " is taken");
    }

    private StandInModuleRegistry() {
    }
}
