package com.norridex.cumulus.server.esp.modules.trigger;

/**
 * This interface declares that the task to execute is asynchronous.
 */
public interface AsyncCJCActionExecutor
{
	// Marker interface
}
