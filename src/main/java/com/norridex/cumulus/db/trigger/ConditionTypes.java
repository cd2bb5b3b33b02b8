package com.norridex.cumulus.db.trigger;

/**
 * Condition.getData writes these codes under Trigger.KEY_TRIGGER_CONDITION_TYPE, so each must stay
 * distinct.
 */
public interface ConditionTypes {

  /**
   * Condition that is true when field values change
   */
  public static final int CONDITION_TYPE_FIELD_VALUE_CHANGED = 1180066156;  // "FVal"

  public static final int CONDITION_TYPE_RECORD_CATEGORY_DELETED = 1380140140;  // "RCDl"

  public static final int CONDITION_TYPE_RECORD_CATEGORY_ADDED = 1380139364;  // "RCAd"

  public static final int CONDITION_TYPE_CATALOG_SETTINGS_CHANGED = 1129530216;  // "CSCh"

}
