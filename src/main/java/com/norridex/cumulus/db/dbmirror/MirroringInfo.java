package com.norridex.cumulus.db.dbmirror;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Information about the mirroring process.
 *
 */
public class MirroringInfo extends RecordPackWrapper {

   /**
    * Every getter below returns -1, or null for the error, when the server reply lacks the item.
    */
   private static final int KEY_AVG_ITEM_PROCESSING_TIME = JPack.buildKey("AVGt");
   private static final int KEY_LAST_ITEM_PROCESSED_TIMESTAMP = JPack.buildKey("LstP");
   private static final int KEY_QUEUE_SIZE = JPack.buildKey("QuSz");
   private static final int KEY_ERROR = JPack.buildKey("Erro");


   /**
    * Package-private; DBMirrorManager creates instances from the server reply.
    */
   MirroringInfo(JPack data) {
      super(data);
   }

   /**
    * Returns the average processing time of a single item added to the mirroring database,
    * or -1 if not available.
    *
    * @return average processing time
    */
   public long getAverageItemProcessingTime() {
      return getOption(KEY_AVG_ITEM_PROCESSING_TIME, -1L);
   }


   /**
    * Returns the timestamp for the last processed record, or -1 if not available.
    *
    * @return timestamp for the record that was processed last.
    */
   public long getTimestampForLastProcessedItem() {
      return getOption(KEY_LAST_ITEM_PROCESSED_TIMESTAMP, -1L);
   }

   /**
    * Returns the size of the queue containing all records that need to be processed,
    * or -1 if not available.
    *
    * @return number of records that need to be imported to the mirroring database.
    */
   public long getQueueSize() {
      return getOption(KEY_QUEUE_SIZE, -1L);
   }

   /**
    * Returns the last error that occured while processing a record.
    * If no error was reported, this method returns <code>null</code>.
    *
    * @return error message or <code>null</code>
    */
   public String getError() {
      return getOption(KEY_ERROR, (String) null);
   }
}
