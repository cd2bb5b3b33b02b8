package com.norridex.cumulus.db;

/**
 * Represents an unambiguous identifier of a single record in a cumulus database.
 *
 */
public interface RecordIdentifier {
   /**
    * Returns the internal cumulus identifier of this record. The value of the
    * id is unique for the catalog.
    *
    * @return record id
    */
   public int getRecordID();

   /**
    * Returns the catalog id this record belongs to.
    *
    * @return catalog id
    */
   public int getCatalogID();
}
