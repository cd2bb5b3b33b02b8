package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * <p>Conditions specify when an action is to be triggered.
 *
 */
public abstract class Condition implements ConditionTypes {

  protected int type;
  /**
   * May be null until bind is called. getData throws while it is null.
   */
  protected Binding binding;

  protected Condition(int type) {
    this(type, null);
  }

  /**
   * Create a condition instance and give it a composite object to bind to.
   */
  protected Condition(int type, Binding binding) {
    this.type = type;
    this.binding = binding;
  }

  /**
   * Bind the condition.
   */
  public final void bind(Binding binding) {
    this.binding = binding;
  }

  public int getType() {
    return type;
  }

  /**
   * Obtain data specific to a certain condition type. <code>null</code> is
   * a valid return value, in which case no condition data is sent.
   *
   * @see ConditionTypes
   */
  protected abstract JPack getConditionData()
      throws InvalidStateException, CumulusException;

  /**
   * Returns data in the format needed by the trigger module.
   *
   * @see ConditionTypes
   */
  protected final JPack getData() throws InvalidStateException,
      CumulusException {
    // Checked first, so an unbound condition fails before getConditionData runs.
    if (binding == null) {
      throw new InvalidStateException("Condition not bound!");
    }
    JPack data = JPack.newRecordPack();
    // The type code is always sent; the data package only when the subclass returns non-null.
    data.putInt(Trigger.KEY_TRIGGER_CONDITION_TYPE, type);
    JPack conditionData = getConditionData();
    if (conditionData != null) {
      data.putPackage(Trigger.KEY_TRIGGER_CONDITION_DATA, conditionData);
    }

    return data;
  }

  // Make sure hashcode and equals are consistently implemented in subclasses

  public abstract boolean equals(Object o);
  public abstract int hashCode();

  protected abstract ConditionConfigurator createConfigurator();

  /**
   * Obtain information about source types (server, catalog, record, ...)
   * that the condition type supports.
   *
   * @return Array of Conditions.SOURCE_TYPE_XXX constants
   */
  public abstract int[] getSupportedSourceTypes();

  /**
   * Check if the condition type supports a source type.
   *
   * @param sourceType the source type to check
   */
  public boolean supportsSourceTypes(int sourceType) {
    // Linear scan. An empty supported list means every source type is rejected.
    int[] supportedSourceTypes = getSupportedSourceTypes();
    for (int i = 0; i < supportedSourceTypes.length; i++) {
      if (supportedSourceTypes[i] == sourceType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Obtain configurator for use in external UI
   *
   * @return the configurator
   */
  public ConditionConfigurator getConfigurator() {
    // Public entry point to the protected factory that each subclass implements.
    return createConfigurator();
  }
}
