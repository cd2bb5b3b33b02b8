/*
 * Maps each source type to the condition kinds offered for it. Each descriptor pairs a condition
 * type constant with its display string. The descriptors are built once at class load by calling
 * the condition classes' static getDisplayString methods, and the same objects are shared across
 * the rows of the table. getConditionDescriptors picks a row by using the numeric source type
 * directly as the array index.
 */
package com.norridex.cumulus.db.trigger;

public class Conditions implements ConditionTypes {
  // Common Condition descriptors
  private static ConditionDescriptor conditionDescriptorFieldValueChanged =
      new ConditionDescriptor(CONDITION_TYPE_FIELD_VALUE_CHANGED,
          FieldValueChangedCondition.getDisplayString(false, null));

  private static ConditionDescriptor conditionDescriptorsRecordCategoryDeleted =
      new ConditionDescriptor(CONDITION_TYPE_RECORD_CATEGORY_DELETED,
          RecordCategoryDeletedCondition.getDisplayString());

  private static ConditionDescriptor conditionDescriptorsRecordCategoryAdded =
      new ConditionDescriptor(CONDITION_TYPE_RECORD_CATEGORY_ADDED,
          RecordCategoryAddedCondition.getDisplayString());

  private static ConditionDescriptor conditionDescriptorsCatalogSettingsChanged =
      new ConditionDescriptor(CONDITION_TYPE_CATALOG_SETTINGS_CHANGED,
          CatalogSettingsChangedCondition.getDisplayString());

  /**
   * These values double as row indexes into conditionsForTypes, so the table rows must stay in the
   * same order as these constants.
   */
  public static final int SOURCE_TYPE_SERVER = 1;
  public static final int SOURCE_TYPE_CATALOG = 2;
  public static final int SOURCE_TYPE_RECORD = 3;
  public static final int SOURCE_TYPE_RECORDS = 4;
  public static final int SOURCE_TYPE_CATEGORY = 5;
  public static final int SOURCE_TYPE_CATEGORIES = 6;

  // Condition descriptors available per source type, indexed by source type
  static ConditionDescriptor[][] conditionsForTypes = {
    new ConditionDescriptor[0],  // 0
    new ConditionDescriptor[0],  // 1: Server
    new ConditionDescriptor[] {  // 2: Catalog
      conditionDescriptorsCatalogSettingsChanged
    },
    new ConditionDescriptor[] {  // 3: Record
      conditionDescriptorFieldValueChanged,
      conditionDescriptorsRecordCategoryDeleted
    },
    new ConditionDescriptor[] {  // 4: Records
      conditionDescriptorFieldValueChanged,
      conditionDescriptorsRecordCategoryDeleted,
      conditionDescriptorsRecordCategoryAdded
    },
    new ConditionDescriptor[] {  // 5: Category
      conditionDescriptorFieldValueChanged,
      conditionDescriptorsRecordCategoryDeleted
    },
    new ConditionDescriptor[] {  // 6: Categories
      conditionDescriptorFieldValueChanged,
      conditionDescriptorsRecordCategoryDeleted,
      conditionDescriptorsRecordCategoryAdded
    }
  };

  public static ConditionDescriptor[] getConditionDescriptors(int sourceType) {
    // Row 0 is a placeholder and is rejected along with negatives and values past the end. For
    // example, 2 returns the single catalog-settings descriptor, 1 (server) returns an empty
    // array, and 7 throws.
    if (sourceType > 0 && sourceType < conditionsForTypes.length) {
      // The shared static array itself is returned, so a caller that writes into it changes what
      // later lookups see.
      return conditionsForTypes[sourceType];
    }
    throw new IllegalArgumentException("Unknown Source Type");
  }

  /**
   * Holds a condition type and its label. toString returns the label so that a descriptor prints
   * as its display text.
   */
  public static class ConditionDescriptor {
    String label;
    int condition;

    ConditionDescriptor(int condition, String label) {
      this.label = label;
      this.condition = condition;
    }

    public String getDisplayString() {
      return label;
    }

    public int getCondition() {
      return condition;
    }

    public String toString() {
      return getDisplayString();
    }

  }
}
