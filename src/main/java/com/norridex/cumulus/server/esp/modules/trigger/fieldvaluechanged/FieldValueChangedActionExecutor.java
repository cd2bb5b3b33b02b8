/*
 * Action callback for field-value-changed triggers, receiving trigger data, the condition's field
 * data, the raw action JPack and runtime data about the changed record or category.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.utils.JPack;

public interface FieldValueChangedActionExecutor extends ActionExecutor
{
	void performAction(TriggerData triggerData, FieldValueChangedConditionData conditionData, JPack actionData, FieldValueChangedConditionRuntimeData runtimeData);
}
