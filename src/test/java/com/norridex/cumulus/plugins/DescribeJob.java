/*
 * Runs scheduled jobs that write a catalog description. createJob captures the config pack, and
 * the job opens every catalog on the context's server. Each catalog that is selected, either
 * because the job uses all catalogs or because its name is in the job's catalog list, gets the US
 * English description "<Text> by <job name>", which is then saved. For example, Text "Tagged" in a
 * job named "Nightly" gives "Tagged by Nightly". Any CumulusException ends the job as a
 * SchedulerESPJobExecutionException.
 */
package com.norridex.cumulus.plugins;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerConfigurator;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESP;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESPJob;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESPJobExecutionException;
import com.norridex.cumulus.utils.JPack;

/** A scheduler plug-in whose job writes its text and its name into the description of the catalogs it runs for. */
public class DescribeJob implements SchedulerESP {

    /**
     * Key of the text to write, read from the pack given to createJob.
     */
    private static final int TEXT = JPack.buildKey("Text");

    public GUID getID() {
        return new GUID("{5F0D3B92-E7A4-4C61-B8D9-26A1C4E07F35}");
    }

    public String getName(int language) {
        return "Describe";
    }

    public SchedulerConfigurator createConfigurator() {
        return null;
    }

    public SchedulerESPJob createJob(JPack data) {
        return context -> {
            Server server = (Server) context.getServer();
            try {
                for (int id : server.getCatalogIDs(false, false)) {
                    // Every catalog is opened before the selection check, including the ones that
                    // are then skipped.
                    Catalog catalog = server.openCatalog(id);
                    if (context.useAllCatalogs() || context.getCatalogNames().contains(catalog.getName())) {
                        CatalogSettingsRoot settings = catalog.getProperties();
                        settings.setDescription(Cumulus.USEnglish, data.getString(TEXT) + " by " + context.getJobName());
                        // Without save the new description is not kept. The catch sits outside the
                        // loop, so a failure on one catalog skips all the catalogs after it.
                        settings.save();
                    }
                }
            } catch (CumulusException e) {
                throw new SchedulerESPJobExecutionException(e);
            }
        };
    }
}
