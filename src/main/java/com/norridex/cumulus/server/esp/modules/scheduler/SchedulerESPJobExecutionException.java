/*
 * Checked exception a scheduled job's execute method may throw; its four constructors pass an
 * optional message and cause straight to Exception.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

public class SchedulerESPJobExecutionException extends Exception
{
	public SchedulerESPJobExecutionException()
	{
		super();
	}

	public SchedulerESPJobExecutionException(Throwable cause)
	{
		super(cause);
	}

	public SchedulerESPJobExecutionException(String message)
	{
		super(message);
	}

	public SchedulerESPJobExecutionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
