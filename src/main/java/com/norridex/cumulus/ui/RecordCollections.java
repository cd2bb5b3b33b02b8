/*
 * Exposes the application's collection windows as an indexed list of record collections. The count
 * is the number of collection window IDs. An index is resolved by sorting a copy of those IDs in
 * ascending order and taking the window at that position; e.g., IDs {7, 2, 5} make index 1 the
 * window with ID 5. Each lookup wraps that window's main record pane in a new full, non-selection
 * RecordCollection.
 */
package com.norridex.cumulus.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordCollections {
   // ------------------------------------------------------------------
   // Constructor
   // ------------------------------------------------------------------

   RecordCollections() {
   }

   // ------------------------------------------------------------------
   // Parent
   // ------------------------------------------------------------------

   public Object getParent() {
      return Application.getInstance();
   }

   // ------------------------------------------------------------------
   // Count
   // ------------------------------------------------------------------

   public int countRecordCollections() {
      return Application.getInstance().getCollectionWindowIDs().size();
   }

   // ------------------------------------------------------------------
   // Get record collection
   // ------------------------------------------------------------------

   public RecordCollection getRecordCollection(int collectionIndex) {
      Application application = Application.getInstance();

      List<Integer> collectionWindowIDs = new ArrayList<Integer>(application.getCollectionWindowIDs());
      Collections.sort(collectionWindowIDs);
      MultiItemPane recordPane = application.getCollectionWindow(collectionWindowIDs.get(collectionIndex)).getMainRecordPane();

      return new RecordCollection(recordPane, false);
   }
}
