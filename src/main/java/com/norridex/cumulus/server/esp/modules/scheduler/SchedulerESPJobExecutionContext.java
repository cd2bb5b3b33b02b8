/*
 * Gives a running scheduled job its name, server objects, extra data and catalog selection, either
 * all catalogs or the listed names.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

import java.util.Collection;
import java.util.Map;

public interface SchedulerESPJobExecutionContext
{
	String KEY_QUARTZ_CONTEXT = "KEY_QUARTZ_CONTEXT";

	Map getAdditionalData();

	Object getServer();

	Map getServerMap();

	boolean useAllCatalogs();

	Collection<String> getCatalogNames();

	String getJobName();
}
