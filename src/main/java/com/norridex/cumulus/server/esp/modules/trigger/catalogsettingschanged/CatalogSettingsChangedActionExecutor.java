package com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged;

import com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.utils.JPack;

public interface CatalogSettingsChangedActionExecutor extends ActionExecutor
{
	/**
	 * Unlike the field-value executor, this one gets no condition data, only the action
	 * configuration as a raw JPack.
	 */
	void performAction(TriggerData triggerData, JPack actionData, CatalogSettingsChangedConditionRuntimeData runtimeData);
}
