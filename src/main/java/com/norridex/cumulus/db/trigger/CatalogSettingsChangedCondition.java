/*
 * A trigger condition with no settings of its own, which can be bound only to a catalog source.
 * Building it from condition data rejects any binding whose source type is not catalog.
 * getConditionData returns null, so the inherited getData writes only the condition type. Every
 * instance compares equal to every other and shares one hash code. The configurator supplies only
 * the bundle's display text and offers no panel.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

public class CatalogSettingsChangedCondition extends Condition {
  private static final BundleCache bundleCache = BundleCache.getCacheInstance(
      CatalogSettingsChangedCondition.class.getClassLoader(), "cjc");

  private static final int[] SUPPORTED_SOURCE_TYPES = {
      Conditions.SOURCE_TYPE_CATALOG
  };

  public CatalogSettingsChangedCondition() {
    super(CONDITION_TYPE_CATALOG_SETTINGS_CHANGED);
  }

  /**
   * Create a CatalogSettingsChangedCondition object from condition data.
   *
   * @param conditionData   the condition data
   * @param binding         the binding; its source type must be a catalog
   * @throws InvalidStateException if the binding is not for a catalog
   */
  CatalogSettingsChangedCondition(JPack conditionData, Binding binding)
      throws InvalidStateException, DeadTriggerException {
    super(CONDITION_TYPE_CATALOG_SETTINGS_CHANGED, binding);
    // conditionData is not read. Only the binding's source type is checked, and any value other
    // than SOURCE_TYPE_CATALOG throws.
    switch (binding.getSourceType()) {
    case Conditions.SOURCE_TYPE_CATALOG:
      break;
    default:
      throw new InvalidStateException();
    }
  }

  /**
   * Obtain information about source types that the condition type supports.
   */
  public int[] getSupportedSourceTypes() {
    return SUPPORTED_SOURCE_TYPES;
  }

  protected JPack getConditionData()
      throws InvalidStateException, CumulusException {
    // Returning null makes Condition.getData leave out the condition-data entry, so the package
    // holds only the type key.
    return null;
  }

  public static String getDisplayString() {
    // Static, so Conditions can build its descriptor label at class load without an instance.
    return bundleCache.getStringFromBundle("conditions.catalogsettingschanged.ui.displaystring");
  }

  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    // The class check alone decides, because there is no per-instance state to compare.
    return true;
  }

  public int hashCode() {
    // A constant hash stays consistent with equals, which treats all instances of this class as
    // equal.
    return 47;
  }

  protected ConditionConfigurator createConfigurator() {
    return new MyConditionConfigurator();
  }

  private static class MyConditionConfigurator implements ConditionConfigurator {
    public MyConditionConfigurator() {
    }
    public String getDisplayString() {
      return CatalogSettingsChangedCondition.getDisplayString();
    }
    public boolean hasConfigurationPanel() {
      return false;
    }
    public JPanel getConfigurationPanel() {
      return null;
    }
    public void finishConfiguration(boolean keepChanges) {
      // There is nothing to commit, because hasConfigurationPanel is false and no panel exists.
      return;
    }
    public boolean configurationIsValid() {
      return true;
    }
  }
}
