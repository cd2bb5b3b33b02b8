package com.norridex.cumulus.server.esp.modules.trigger.recordcategorydeleted;

import com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.utils.JPack;

/**
 * A trigger action executor executes a specific trigger action. An executor class
 * is bound to exactly one trigger module implementation. An action executor is
 * a descendant of {@link com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor}.
 *
 */
@SuppressWarnings("unused")
public interface RecordCategoryDeletedActionExecutor extends ActionExecutor {

  /**
   * Performs the trigger actions by issuing the appropriate TriggerExecutorCallback methods.
   * This method is called when a trigger condition has been fulfilled.
   * @param executorData information about the currently running trigger (e.g.: trigger name)
   * @param actionData contains the trigger's action settings
   * @param runtimeData contains information useful for the current trigger event
   */
  void performAction(TriggerData executorData, JPack actionData, RecordCategoryDeletedConditionRuntimeData runtimeData);


} // RecordCategoryDeletedActionExecutor
