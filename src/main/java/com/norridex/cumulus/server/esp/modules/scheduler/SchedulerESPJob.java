/*
 * One scheduled unit of work, run with an execution context and able to fail with a checked
 * exception.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

public interface SchedulerESPJob
{
	void execute(SchedulerESPJobExecutionContext context) throws SchedulerESPJobExecutionException;
}
