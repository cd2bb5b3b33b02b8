/*
 * Stand-in for the catalog server's scheduler, which cannot be had: the runner that executes a
 * scheduled job as the server's Java host does. It loads the scheduler plug-in from the server
 * through SchedulerManager, creates the job from its stored data and executes it with the job's
 * context: the job name, its server and the catalogs it was configured for (all when none).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.scheduler.SchedulerManager;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESPJobExecutionContext;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESPJobExecutionException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class SchedulerRunner implements SchedulerESPJobExecutionContext {

    private final String jobName;
    private final Server server;
    private final List<String> catalogNames;

    private SchedulerRunner(String jobName, Server server, List<String> catalogNames) {
        this.jobName = jobName;
        this.server = server;
        this.catalogNames = catalogNames;
    }

    public static void run(Server server, GUID schedulerUID, String jobName, JPack jobData, List<String> catalogNames)
            throws ClassNotFoundException, InvalidStateException, SchedulerESPJobExecutionException {
        SchedulerManager.getInstance(server).getSchedulerESP(schedulerUID).createJob(jobData)
                .execute(new SchedulerRunner(jobName, server, catalogNames));
    }

    /** The runner has no scheduling library whose context it could pass. */
    public Map getAdditionalData() {
        return Map.of();
    }

    public Object getServer() {
        return server;
    }

    /** The servers the runner is connected to, by address. */
    public Map getServerMap() {
        return Map.of(server.getServerAddress(), server);
    }

    public boolean useAllCatalogs() {
        return catalogNames.isEmpty();
    }

    public Collection<String> getCatalogNames() {
        return catalogNames;
    }

    public String getJobName() {
        return jobName;
    }
}
