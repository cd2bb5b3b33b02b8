package com.norridex.cumulus.server.esp.modules.trigger;

/**
 * Has no methods, so callers must cast to a subinterface such as FieldValueChangedActionExecutor
 * to run an action.
 */
public interface ActionExecutor
{
	// Marker interface
	// Just derive additional interfaces from ActionExecutor and define corresponding performAction
	// methods.
}
