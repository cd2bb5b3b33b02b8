package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;

/**
 * A manager for {@link FieldValue}s.
 * 
 */

public class FieldValues extends ListPackManager
   {

   /**
    * Kept only to be handed to every FieldValue this manager creates.
    */
   private AuthenticationManager authenticationManager;

   FieldValues(JPack coreData, AuthenticationManager authenticationManager)
      {
      super(coreData, null);
      this.authenticationManager = authenticationManager;
      }

   /** Removes all pack listeners. */
   public void removeAllPackListener()
      {
      packListener.clear();
      }

   /******************************************************
    * Create methods
    ******************************************************/

   /**
    * Creates and returns a {@link FieldValue} for
    * &lt;fieldGUID&gt;; if such a field value already exists,
    * returns that field value.
    * 
    * @param fieldGUID
    *           the GUID of the catalog field to create the value for.
    * @return a {@link com.norridex.cumulus.usermanagement.FieldValue}
    *         instance.
    */
   public FieldValue createFieldValue(GUID fieldGUID)
      {
      // The lookup also registers every stored value not yet registered, so an existing value is
      // reused and never appended twice.
      FieldValue result = getFieldValue(fieldGUID);
      if (result == null)
         {
         //create field value
         JPack core = JPack.newRecordPack();
         // The new value owns the fresh record pack, which is appended below so it is stored with
         // the other values.
         result = new FieldValue(core, authenticationManager);
         result.setGUID(fieldGUID);
         //add field value
         int pos = append(core);
         //register field value for use
         register(fieldGUID.toString().toLowerCase(), pos, result);
         }
      return result;
      }

   /******************************************************
    * Getters
    ******************************************************/

   /**
    * Returns the {@link FieldValue} for &lt;fieldGUID&gt;, or &lt;null&gt;
    * if no value was stored for the passed in field.
    * 
    * @param fieldGUID
    *           GUID of the catalog field to find the value for
    * @return a {@link com.norridex.cumulus.usermanagement.FieldValue}
    *         instance.
    */
   public FieldValue getFieldValue(GUID fieldGUID)
      {
      FieldValue fieldValue = null;
      // Registry keys are lower-case GUID strings, so GUIDs differing only in letter case share
      // one entry.
      final String uidWanted = fieldGUID.toString().toLowerCase();
      fieldValue = (FieldValue) getBaseManager(uidWanted);
      // On a registry miss, every stored pack is scanned once and all unregistered ones are
      // registered, so later lookups hit the registry.
      if (fieldValue == null)
         {
         final int maxSize = coreData.countItems();
         for (int i = 0; i < maxSize; i++)
            {
            JPack fieldValuePack = null;
            try
               {
               fieldValuePack = coreData.getPackageAt(i);
               } catch (JPack.NoSuchElementException e)
               {
               } // ignore
            final GUID uidFound = FieldValue.readGUID(fieldValuePack);
            final String uidFoundString = uidFound.toString().toLowerCase();
            // Skipping registered entries keeps the instances already handed out as the only ones
            // for their GUID.
            if (!isRegistered(uidFoundString))
               {
               // create only if not already registered
               final FieldValue fieldValueTemp = new FieldValue(fieldValuePack, authenticationManager);
               register(uidFoundString, i, fieldValueTemp);
               // The first stored pack whose GUID equals the requested one is returned; with no
               // match the result stays null.
               if (fieldValue == null && uidFound.equals(fieldGUID))
                  {
                  fieldValue = fieldValueTemp;
                  }
               }
            }
         }
      return fieldValue;
      }

   /**
    * Returns a <code>String</code> representing the value for
    * &lt;field&gt;, or &lt;fallback&gt;.
    * 
    * @param field
    *           the GUID of the catalog field to get the value for.
    * @param fallback
    *           the value to return if there is no value found for
    *           <code>field</code>.
    * @return a <code>String</code> which is either the value for
    *         <code>field</code> or <code>fallback</code>.
    */
   public String getValue(GUID field, String fallback)
      {
      String result = fallback;
      final FieldValue fieldValue = getFieldValue(field);
      if (fieldValue != null)
         {
         // The stored value is cast to String, so a value of another type throws
         // ClassCastException; without a stored value the fallback is returned unchanged.
         if (fieldValue.fieldHasValue()) result = (String) fieldValue.getValue();
         }
      return result;
      }

   /**
    * Returns a <code>Date</code> representing the value for &lt;field&gt;,
    * or &lt;fallback&gt;.
    * 
    * @param field
    *           the GUID of the catalog field to get the value for.
    * @param fallback
    *           the value to return if there is no value found for
    *           <code>field</code>.
    * @return a <code>Date</code> which is either the value for
    *         <code>field</code> or <code>fallback</code>.
    */
   public Date getValue(GUID field, Date fallback)
      {
      Date result = fallback;
      final FieldValue fieldValue = getFieldValue(field);
      if (fieldValue != null)
         {
         // The stored value is cast to Date; a stored value of another type throws
         // ClassCastException.
         if (fieldValue.fieldHasValue())
            result = (Date) fieldValue.getValue();
         }
      return result;
      }

   /**
    * Returns a <code>Boolean</code> representing the value for
    * &lt;field&gt;, or &lt;fallback&gt;.
    * 
    * @param field
    *           the GUID of the catalog field to get the value for.
    * @param fallback
    *           the value to return if there is no value found for
    *           <code>field</code>.
    * @return a <code>Boolean</code> which is either the value for
    *         <code>field</code> or <code>fallback</code>.
    */
   public Boolean getValue(GUID field, Boolean fallback)
      {
      Boolean result = fallback;
      final FieldValue fieldValue = getFieldValue(field);
      if (fieldValue != null)
         {
         // The stored value is cast to Boolean; a stored value of another type throws
         // ClassCastException.
         if (fieldValue.fieldHasValue())
            result = (Boolean) fieldValue.getValue();
         }
      return result;
      }

   /**
    * Returns true, if the passed in {@link GUID} has a value
    * assigned to it.
    * 
    * @param guid
    *           field to check for a value assignment
    * @return boolean if the field has a value
    */
   public boolean fieldHasValue(GUID guid)
      {
      boolean hasValue;
      final FieldValue fieldValue = getFieldValue(guid);
      // A field with no stored FieldValue counts as having no value.
      if (fieldValue == null)
         {
         hasValue = false;
         } else if (fieldValue.fieldHasValue())
         {
         hasValue = true;
         } else
         {
         hasValue = false;
         }
      return hasValue;
      }
   }
