package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.esp.modules.trigger.ActionConfigurator;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.JPack;

/**
 * Wrap an ActionESP to a Trigger for use in an Action list.  Implements equals
 * and hashing.
 */
public class ActionWrapper extends Action {
  protected ActionESP actionESP;
  protected JPack actionData;

  /**
   * This path leaves actionData null, so action data always comes from the ESP.
   */
  public ActionWrapper(ActionESP actionESP) {
    super(actionESP.getID());
    this.actionESP = actionESP;
  }

  /**
   * Bind an action to a trigger while it is being created from an actionspec
   */
  ActionWrapper(GUID actionID, ActionESP actionESP, JPack data) {
    super(actionID);
    this.actionESP = actionESP;
    this.actionData = data;
    // With an ESP, the data is pushed into it, and getActionData later reads from the ESP rather
    // than from the stored field.
    if (this.actionESP != null)
      this.actionESP.setData(data);
  }

  /**
   * Obtain data specific to a certain action type. <code>null</code> is
   * a valid return value, in which case no action data is sent.
   */
  protected JPack getActionData() {
    return this.actionESP != null ? this.actionESP.getData() : actionData;
  }

  public String getDisplayString() {
    // Without an ESP only the UID is known, so its text serves as the display string.
    return actionESP != null
	? actionESP.createConfigurator().getDisplayString()
	: actionUID.toString();
  }

  // Make sure hashcode and equals are consistently implemented in subclasses

  public int hashCode() {
    return getActionUID().hashCode();
  }

  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj instanceof ActionWrapper) {
      ActionWrapper that = (ActionWrapper)obj;
      // Equality is by action UID and current action data. Two null data packages count as equal.
      JPack data = getActionData();
      JPack thatData = that.getActionData();
      return that.getActionUID().equals(getActionUID())
	  && (data != null
	      ? data.equals(thatData)
	      : thatData == null);
    }
    return false;
  }

  public ActionConfigurator createConfigurator() {
    return this.actionESP != null ? this.actionESP.createConfigurator() : null;
  }
}
