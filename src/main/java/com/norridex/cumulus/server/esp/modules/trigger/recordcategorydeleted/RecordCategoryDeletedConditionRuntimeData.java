/*
 * Extends the added-event runtime data with the deleted category's path, both as names and as IDs.
 * It reads the record pack from its own key instead of the parent's. All other getters are
 * inherited unchanged.
 */
package com.norridex.cumulus.server.esp.modules.trigger.recordcategorydeleted;

import com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded.RecordCategoryAddedConditionRuntimeData;
import com.norridex.cumulus.utils.JPack;

/**
 * A trigger condition with this runtime data is sent to a trigger.
 *
 */
public class RecordCategoryDeletedConditionRuntimeData extends RecordCategoryAddedConditionRuntimeData {

  private static final int KEY_TRIGGER_RUNTIME_CATEGORY_PATH_NAMES = JPack.buildKey("CPth");
  private static final int KEY_TRIGGER_RUNTIME_CATEGORY_PATH_IDS = JPack.buildKey("CPID");
  private static final int KEY_TRIGGER_RUNTIME_RECORD = JPack.buildKey("Reco");


  /**
   * Constructor.
   * @param runtimeData the JPack object containing the trigger condition runtime data
   */
  public RecordCategoryDeletedConditionRuntimeData(JPack runtimeData) {
    super(runtimeData);
  } // constructor

  public String[] getCategoryPathNames() {
    String[] paths = null;
    // Returns null when no path names are stored; otherwise the nested pack's items are copied by
    // index into an array of the same size. If getPackage throws, the result stays null; if a
    // later item lookup throws, the slots from that index on stay null.
    if (coreData.hasItem(KEY_TRIGGER_RUNTIME_CATEGORY_PATH_NAMES)) {
      try {
        JPack pathNames = coreData.getPackage(KEY_TRIGGER_RUNTIME_CATEGORY_PATH_NAMES);
        int size = pathNames.countItems();
        paths = new String[size];
        for (int i = 0; i < size; i++) {
          paths[i] = pathNames.getStringAt(i);
        }
      } catch (JPack.NoSuchElementException ignored) {
      }
    }
    return paths;
  }

  public int[] getCategoryPathIDs() {
    return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_PATH_IDS, (int[]) null);
  }

  /**
   * Reads a different key from the parent's record key, so the parent's record entry is never
   * consulted for delete events; null if absent.
   */
  @Override
  public JPack getRecordData() {
    return getOption(KEY_TRIGGER_RUNTIME_RECORD, (JPack) null);
  }

} // RecordCategoryDeletedConditionRuntimeData
