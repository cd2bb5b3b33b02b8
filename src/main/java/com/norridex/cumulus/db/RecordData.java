package com.norridex.cumulus.db;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.Date;
import java.util.Iterator;

/**
 * Wrapper for the data of a Cumulus record: its record id, its catalog id and the values of its fields.
 *
 */
public class RecordData extends RecordPackWrapper implements RecordIdentifier {

   /**
    * The record id, catalog id and field value list are stored under these keys in the record
    * package.
    */
   private static final int RECORD_ID = JPack.buildKey("RcID");
   private static final int CATALOG_ID = JPack.buildKey("CaID");
   private static final int FIELD_VALUES = JPack.buildKey("List");


   public RecordData(JPack coreData) {
      super(coreData);
   }


   public int getRecordID() {
      // Returns -1 when the package holds no record id. getCatalogID below does the same for the
      // catalog id.
      return getOption(RECORD_ID, -1);
   }


   public int getCatalogID() {
      return getOption(CATALOG_ID, -1);
   }


   /**
    * Retrieves the value of the field specified. If no value was found, this
    * method returns <code>null</code>.
    *
    * @param field field from which the value should be read.
    * @return value found or <code>null</code>
    */
   public Object getFieldValue(GUID field) {
      RecordData.FieldValues fieldValues = getFieldValues();
      return fieldValues.getValue(field);
   }


   /**
    * Returns the wrapper for the field values, creating and registering it on first access.
    *
    * @return wrapper for the sub package that contains all values.
    */
   protected FieldValues getFieldValues() {
      // The wrapper is registered under FIELD_VALUES, so the value cache is built once per
      // RecordData and reused by later lookups.
      FieldValues fieldValues = (FieldValues) getPackWrapper(FIELD_VALUES);

      // lazy creation
      if (fieldValues == null) {
         // A record with no field list gets the fallback list pack instead, so a wrapper is still
         // created and registered.
         JPack core = getOption(FIELD_VALUES, FallbackProvider.getListPackFallback());
         fieldValues = new FieldValues (core);
         this.register(FIELD_VALUES, fieldValues);
      }

      return fieldValues;
   }


   /**
    * Wrapper for all values of a record in a cumulus database.
    *
    */
   protected static class FieldValues extends ListPackWrapper {

      /**
       * Creates a wrapper for a list package containing all fields.
       *
       * @param coreData package containing all field values
       */
      public FieldValues(JPack coreData) {
         super(coreData);
         initValueCache();
      }


      /**
       * Retrieves the value for the given field or <code>null</code> if no value with that id is found.
       * Note, that matching is done based on the String.value of the GUID.
       *
       * @param field id of the field to get the value for
       * @return value or <code>null</code>
       */
      public Object getValue(GUID field) {
         // The key must be the same GUID string form that initValueCache registers values under.
         String key = field.toString();

         Object value;
         FieldValue val = (FieldValue) getPackWrapper(key);
         if (val != null) {
            value = val.getValue();
         }
         else {
            value = null;
         }

         return value;
      }



      /**
       * Initializes a cache for all field values. Only the first value found for a field GUID is registered.
       *
       */
      private void initValueCache() {
         int i = 0;
         // i counts every sub package, including skipped ones, so the index registered with a
         // value is its position in the list.
         for (Iterator iterator = getSubPackagesIterator(); iterator.hasNext(); i++) {
            JPack pack = (JPack) iterator.next();

            GUID guid = FieldValue.readGUID(pack);

            // Packages without a readable GUID are never registered and can't be found by
            // getValue.
            if (guid != null) {
               String guidString = guid.toString();
               // If a GUID appears more than once, the first entry wins and later ones are
               // ignored.
               if (!isRegistered(guidString)) {
                  FieldValue fieldValue = new FieldValue(pack);
                  register(guidString, i, fieldValue);
               }
            }
         }
      }


      /**
       * Wrapper for a single field value. Access to the value package is done lazy.
       *
       */
      protected static class FieldValue extends RecordPackWrapper {
         /**
          * Marks a value that was read and found missing. A null field means the value hasn't been
          * read yet.
          */
         private static final Object NO_VALUE = new Object();
         private static final int[] EMPTY_INT_ARRAY = new int[]{};

         private static final int KEY_GUID = JPack.buildKey("GUID");
         private static final int VALUE = JPack.buildKey("Val ");
         private static final int TYPE = JPack.buildKey("Type");

         private Object value = null;


         /**
          * Creates a new wrapper for a cumulus value of a single field.
          *
          * @param coreData jpack containing all value data
          */
         public FieldValue(JPack coreData) {
            super(coreData);
         }


         /**
          * Reads the field GUID an returns it or <code>null</code> if reading of the GUID was not possible
          *
          * @param jpack jpack to read the GUID from
          * @return guid or <code>null</code>
          */
         public static GUID readGUID(JPack jpack) {
            GUID guid;

            // A missing GUID item and a failed read both give null. This method never throws
            // NoSuchElementException.
            if (jpack.hasItem(KEY_GUID)) {
               try {
                  guid = jpack.getGUID(KEY_GUID);
               }
               catch (JPack.NoSuchElementException e) {
                  guid = null;
               }
            }
            else {
               guid = null;
            }

            return guid;
         }


         /**
          * Returns the field guid that owns that value.
          * This method returns <code>null</code> if the wrapper does not contain
          * a guid.
          *
          * @return guid for the field that owns this value.
          */
         public GUID getGUID() {
            return getOption(KEY_GUID, (GUID) null);
         }


         /**
          * Returns the cumulus internal type of the value in this field
          *
          * @return type id
          */
         public int getType() {
            return getOption(TYPE, -1);
         }


         /**
          * Returns the actual value contained in this field or <code>null</code>
          * if the value could not have been read. The value is read once and cached.
          *
          * @return value
          */
         public Object getValue() {
            // Both outcomes are cached: a real value is returned directly, and NO_VALUE maps to
            // null without reading again.
            if (value == NO_VALUE) {
               return null;
            }
            else if (value != null) {
               return value;
            }

            if (!hasOption(VALUE)) {
               value = NO_VALUE;
               return null;
            }

            switch (getType()) {
               case Cumulus.FieldTypeString:
                  String option = getOption(VALUE, (String) null);
                  // A missing string is cached as NO_VALUE, so the lookup isn't repeated.
                  if (option == null) {
                     value = NO_VALUE;
                  }
                  else {
                     value = option;
                  }
                  break;

               case Cumulus.FieldTypeBool:
                  value = getOption(VALUE, true);
                  break;

               case Cumulus.FieldTypeInteger:
                  // The categories field stores an int array under type 2. Every other type 2
                  // field is a single int.
                  if (GUID.UID_REC_CATEGORIES.equals(getGUID())) {
                     value = getOption(VALUE, EMPTY_INT_ARRAY);
                  }
                  else {
                     value = getOption(VALUE, 0);
                  }
                  break;

               case Cumulus.FieldTypeDouble:
                  value = new Double(getOption(VALUE, 0d));
                  break;

               case Cumulus.FieldTypeDate:
                  // The stored value is seconds and Date needs milliseconds. For example, 86400
                  // becomes 86400000 ms, one day after the epoch.
                  value = new java.util.Date(1000L * (long)getOption(VALUE, 0)); // stored in seconds
                  break;

               case Cumulus.FieldTypeBinary:
               case Cumulus.FieldTypePicture:
               case Cumulus.FieldTypeAudio:
                  value = getOption(VALUE, new byte[] {});
                  break;

               case Cumulus.FieldTypeEnum:
                  // If the item size can't be read, value stays null, so a later call tries again
                  // instead of caching NO_VALUE.
                  try {
                     // An item larger than 4 bytes (one int) is read as an int array. Otherwise it
                     // is a single int.
                     if (coreData.getItemSize(VALUE) > 4) {
                        value = getOption(VALUE, EMPTY_INT_ARRAY);
                     }
                     else {
                        value = getOption(VALUE, 0);
                     }
                  }
                  catch (JPack.NoSuchElementException e) {
                     // value stays unset
                  }
                  break;

               case Cumulus.FieldTypeLong:
                  value = getOption(VALUE, 0L);
                  break;

               default:
                  // unknown value types
                  value = NO_VALUE;
            }

            // The sentinel never leaves this method; callers see null instead.
            return value == NO_VALUE ? null : value;
         }
      }
   }
}
