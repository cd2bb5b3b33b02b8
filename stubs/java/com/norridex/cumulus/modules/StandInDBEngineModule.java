/*
 * Stand-in for the native client library: the natives of modules.DBEngineModule. The stand-in
 * server keeps its catalogs itself (stubs.CatalogState), in an engine that has no settings of its
 * own, so no catalog has engine preferences to show.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;

final class StandInDBEngineModule {

    static boolean hasPreferencesDialog(Catalog forDB) {
        return false;
    }

    static void showPreferencesDialog(Catalog forDB) {
        throw new CumulusException("the catalog engine of " + forDB.getName() + " has no preferences");
    }

    private StandInDBEngineModule() {
    }
}
