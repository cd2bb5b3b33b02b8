package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * Actions specify what happens when the trigger fires.
 * <p/>
 * Different types of actions may be bound to Server, Catalog, Record/Category or
 * Records/Categories objects.
 */
public abstract class Action {
  /**
   * Null until bound, either through the constructor or bind; getData refuses to build data while
   * it is null.
   */
  protected Binding binding;
  protected GUID actionUID;

  /**
   * Provided for use by subclasses.
   */
  protected Action(GUID actionUID) {
    this.actionUID = actionUID;
  }

  /**
   * Create an Action instance and give it a composite object to bind to.
   */
  protected Action(GUID actionUID, Binding binding) {
    this.actionUID = actionUID;
    this.binding = binding;
  }

  public GUID getActionUID() {
    return actionUID;
  }

  /**
   * Package-private, so only trigger code can rebind. It replaces any earlier binding.
   */
  final void bind(Binding binding) {
    this.binding = binding;
  }

  /**
   * Obtain data specific to a certain action type. <code>null</code> is
   * a valid return value, in which case no action data is sent.
   */
  protected abstract JPack getActionData() throws InvalidStateException,
      CumulusException;

  /**
   * Returns data in the format needed by the trigger module.
   */
  final JPack getData() throws InvalidStateException, CumulusException {
    // Checked before any data is built, so an unbound action never yields a partial package.
    if (binding == null) {
      throw new InvalidStateException("Action not bound!");
    }

    JPack data = JPack.newRecordPack();
    // The action UID is always sent; the action data package only when the subclass returns
    // non-null.
    data.putGUID(Trigger.KEY_TRIGGER_ACTION_UID, actionUID);
    JPack actionData = getActionData();
    if (actionData != null) {
      data.putPackage(Trigger.KEY_TRIGGER_ACTION_DATA, actionData);
    }
    return data;
  }

  // A human-readable string describing the action
  public abstract String getDisplayString();

  // Make sure hashcode and equals are consistently implemented in subclasses

  public abstract int hashCode();

  public abstract boolean equals(Object o);

}
