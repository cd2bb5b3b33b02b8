/*
 * Wraps the runtime pack that a record-category-added trigger condition receives and exposes its
 * catalog, table, record and category values through typed getters. Each getter reads one key with
 * getOption and falls back to -1 for IDs, or to null for names and the record pack, when the key
 * is absent. The stored table name decides whether the event counts as record related or category
 * related.
 */
package com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * A trigger condition with this runtime data is sent to a trigger.  
 *
 */
public class RecordCategoryAddedConditionRuntimeData extends RecordPackWrapper {

  /**
   * Each key is built from a four-character tag; the pack that carries the runtime data must use
   * the same tags, or the getters return their defaults.
   */
  private static final int KEY_TRIGGER_RUNTIME_CATALOG_NAME = JPack.buildKey("Ctlg");
  private static final int KEY_TRIGGER_RUNTIME_CATALOG_ID = JPack.buildKey("CtgI");
  private static final int KEY_TRIGGER_RUNTIME_TABLE_NAME = JPack.buildKey("Tabl");
  private static final int KEY_TRIGGER_RUNTIME_RECORD = JPack.buildKey("nRec");
  private static final int KEY_TRIGGER_RUNTIME_RECORD_ID = JPack.buildKey("rcID");
  private static final int KEY_TRIGGER_RUNTIME_RECORD_NAME = JPack.buildKey("RNam");
  private static final int KEY_TRIGGER_RUNTIME_CATEGORY_ID = JPack.buildKey("ctID");
  private static final int KEY_TRIGGER_RUNTIME_CATEGORY_NAME = JPack.buildKey("CNam");

  private static final String CATEGORIES_TABLE_NAME = "Categories";


  /**
   * Constructor.
   * @param runtimeData the JPack object containing the trigger condition runtime data
   */
  public RecordCategoryAddedConditionRuntimeData(JPack runtimeData) {
    super(runtimeData);
  } // constructor

  public String getCatalogName() {
    return getOption(KEY_TRIGGER_RUNTIME_CATALOG_NAME, (String) null);
  }

  public int getCatalogID() {
    return getOption(KEY_TRIGGER_RUNTIME_CATALOG_ID, -1);
  }

  /**
   * Only read by the two classification methods below; null when the pack holds no table name.
   */
  private String getTableName() {
    return getOption(KEY_TRIGGER_RUNTIME_TABLE_NAME, (String) null);
  }

  public JPack getRecordData() {
    return getOption(KEY_TRIGGER_RUNTIME_RECORD, (JPack) null);
  }

  // Check if this is a record related condition
  public boolean isRecordRelated() {
    // The constant is on the left, so a missing table name (null) counts as record related: with
    // no table key, isRecordRelated is true and isCategoryRelated is false. For any pack, exactly
    // one of the two methods returns true.
    return !CATEGORIES_TABLE_NAME.equals(getTableName());
  }

  // Check if this is a category related condition
  public boolean isCategoryRelated(){
    return CATEGORIES_TABLE_NAME.equals(getTableName());
  }

  /**
   * IDs default to -1 when absent, so callers can test for a negative value.
   */
  public int getRecordID() {
    return getOption(KEY_TRIGGER_RUNTIME_RECORD_ID, -1);
  }

  public String getRecordName() {
    return getOption(KEY_TRIGGER_RUNTIME_RECORD_NAME, (String) null);
  }

  public int getCategoryID() {
    return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_ID, -1);
  }

  public String getCategoryName() {
    return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_NAME, (String) null);
  }


} // RecordCategoryAddedConditionRuntimeData
