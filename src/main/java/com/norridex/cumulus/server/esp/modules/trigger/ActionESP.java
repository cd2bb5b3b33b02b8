package com.norridex.cumulus.server.esp.modules.trigger;

import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.utils.JPack;

public interface ActionESP extends BaseESP
{
	/**
	 * @param language The language of the name, or -1 if it should be able to be persisted and
	 * constant over versions.
	 */
	String getName(int language);


	/**
	 * Returns an array with all conditions supported by this action.
	 */
	int[] getSupportedConditions();

	/**
	 * Returns the executor for one of the values from getSupportedConditions. The caller casts it
	 * to the ActionExecutor subinterface that declares the matching performAction.
	 */
	ActionExecutor getActionExecutor(int condition);

	void setData(JPack data);

	JPack getData();

	/**
	 * Returns the configurator for this action, if desired. The configurator provides e.g. a GUI for
	 * the use to specify the action.
	 *
	 * @return reference to a configurator, or null.
	 */
	ActionConfigurator createConfigurator();
}
