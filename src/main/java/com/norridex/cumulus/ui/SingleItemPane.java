/*
 * Pane for a single item; it builds an ItemIdentifier from a two-int native result, catalog ID
 * first and item ID second, or returns null when the native call returns null.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;

public class SingleItemPane extends Pane {
   private SingleItemPane(long nativePtr, GUID paneID) {
      super(nativePtr, paneID);
   }

   public ItemIdentifier getItemIdentifier() {
      int[] itemIdentifier = getItemIdentifier1();
      if (itemIdentifier != null) {
         return new ItemIdentifier(itemIdentifier[0], itemIdentifier[1]);
      }
      else {
         return null;
      }
   }
   
   private native int[] getItemIdentifier1();
}
