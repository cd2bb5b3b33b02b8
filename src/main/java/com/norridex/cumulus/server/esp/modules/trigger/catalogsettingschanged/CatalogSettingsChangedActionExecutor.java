package com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged;

import com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.utils.JPack;

public interface CatalogSettingsChangedActionExecutor extends ActionExecutor
{
	/**
	 * Unlike the field-value executor, this one gets the condition data as a raw JPack rather than
	 * a wrapper.
	 */
	void performAction(TriggerData triggerData, JPack triggerConditionData, CatalogSettingsChangedConditionRuntimeData runtimeData);
}
