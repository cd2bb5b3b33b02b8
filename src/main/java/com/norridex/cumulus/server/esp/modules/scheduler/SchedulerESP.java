package com.norridex.cumulus.server.esp.modules.scheduler;

import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.utils.JPack;

public interface SchedulerESP extends BaseESP
{
	/**
	 * Builds a job from the data in the JPack. The job runs later through SchedulerESPJob.execute.
	 */
	SchedulerESPJob createJob(JPack data);

	/**
	 * @param language The language of the name, or -1 if it should be able to be persisted and
	 * constant over versions.
	 */
	String getName(int language);

	SchedulerConfigurator createConfigurator();
}
