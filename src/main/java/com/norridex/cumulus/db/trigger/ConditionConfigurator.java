package com.norridex.cumulus.db.trigger;

import javax.swing.JPanel;

/**
 * UI contract for editing a condition. getConfigurationPanel may return null when
 * hasConfigurationPanel is false, as CatalogSettingsChangedCondition's configurator does.
 */
public interface ConditionConfigurator {
  /**
   * Gives a human readable string for the condition
   */
  public String getDisplayString();

  /**
   * Check whether this condition has a configuration panel
   */
  boolean hasConfigurationPanel();

  /**
   * Gives a panel with configuration information.
   */
  JPanel getConfigurationPanel();

  /**
   * Do whatever is necessary to get changes in the configuration panel fixed
   * in the underlying condition descriptor.
   *
   * If configurationIsValid would return false, this method must not do
   * anything
   *
   * @param changesAccepted indicates whether subsequent changes should be
   * applied or reverted to the most recently committed state
   */
  void finishConfiguration(boolean changesAccepted);

  /**
   * Signals that the configuration panel is in a valid state.
   */
  boolean configurationIsValid();
}
