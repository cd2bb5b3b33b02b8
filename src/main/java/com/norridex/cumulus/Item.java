/*
 * Wraps one native catalog record, identified by the handle m_native, and offers typed reads and
 * writes of its field values by field GUID. Most public methods forward directly to a private
 * native method with the same name plus a 1 suffix. The date-only, time-only, resolution and
 * picture types are built in Java on top of the int, double and binary accessors: hasValue picks
 * between a filled and an empty value object, and clearValue writes an empty one. The owning
 * ItemCollection, the session and the record ID are fetched lazily from native code and cached
 * under this object's monitor. update registers a listener for its own cataloging process and
 * blocks until that process finishes, while validate combines mandatory-field checks with
 * validators available in remote sessions.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.db.validator.ValidatorManager;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Item
{

	/**
	 * Shared by every Item; validate reads its localized mandatory-field message from it, with the
	 * record's field name filled in.
	 */
	private static final BundleCache bundleHelper = BundleCache.getCacheInstance(Item.class.getClassLoader(),
			"cjc");
	
   /**
    * Handle of the native record. equals and hashCode look only at this value, so two wrappers
    * with the same handle are equal even if their catalogID or itemID differ.
    */
   protected  long m_native;
   /**
    * Fixed at construction; getCatalogID returns it without a native call.
    */
   protected  int catalogID;
   /**
    * -1 means the ID is not yet known; getID then asks native code once and caches the answer. It
    * is volatile so a value written under the lock is seen by threads that read it outside the
    * lock.
    */
   private volatile int itemID;
   
   /**
    * Null until getItemCollection first runs; volatile for the same double-checked read as itemID.
    */
   private volatile ItemCollection itemCollection = null;
   /**
    * Null until getCumulusSession first runs, then cached for the life of this object.
    */
   private volatile CumulusSession cumulusSession = null;
   
   /**
    * Package-private, so Items are created by other classes of this package. Passing -1 as idIn
    * defers the ID lookup to getID.
    */
   Item(long nativeIn, int catalogIDIn, int idIn)
   {
      m_native = nativeIn;
      catalogID = catalogIDIn;
      itemID = idIn;
   }
   
   /**
    * Double-checked lazy load: the unlocked null test avoids taking the lock once the value is
    * cached, and the second test inside the lock stops two threads from both calling native code.
    * If native code returns null, nothing is cached and the next call tries again. The lock is
    * this object, shared with getCumulusSession and getID.
    */
   public ItemCollection getItemCollection()
   {
      if (itemCollection == null)
      {
         synchronized(this)
         {
            if (itemCollection == null)
            {
               itemCollection = getItemCollection1();
            }
         }
      }
      return itemCollection;
   }

   private native ItemCollection getItemCollection1();
   
   /**
    * Same double-checked pattern as getItemCollection, with the same retry when native code
    * returns null.
    */
   public CumulusSession getCumulusSession()
   {
      if (cumulusSession == null)
      {
         synchronized(this)
         {
            if (cumulusSession == null)
            {
               cumulusSession = getCumulusSession1();
            }
         }
      }
      return cumulusSession;
   }

   private native CumulusSession getCumulusSession1();

   /**
    * Resolves the ID only while it is still -1. If getID1 itself returns -1, every later call asks
    * native code again.
    */
   public int getID()
   {
      if (itemID == -1)
      {
         synchronized(this)
         {
            if (itemID == -1)
            {
               itemID = getID1();
            }
         }
      }
      return itemID;
   }
   private native int getID1();

   public int getCatalogID()
   {
      return catalogID;
   }

   public void save() throws PermissionDeniedException, CumulusException
   {
      save1();
   }

   native void save1();

   /**
    * Same as deleteItem(false): the record is removed and deleteAsset is left false.
    */
   public void deleteItem() throws PermissionDeniedException, CumulusException
   {
      deleteItem1(false);
   }

   public void deleteItem(boolean deleteAsset)
         throws PermissionDeniedException, CumulusException, UnresolvableAssetReferenceException
   {
      deleteItem1(deleteAsset);
   }

   native void deleteItem1(boolean deleteAsset);

   public boolean hasValue(GUID fieldUID)
   {
     return hasValue1(fieldUID);
   }

   private native boolean hasValue1(GUID fieldUID);

   public void clearValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      clearValue1(fieldUID);
   }

   private native void clearValue1(GUID fieldUID);

   public boolean getBooleanValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getBooleanValue1(fieldUID);
   }

   private native boolean getBooleanValue1(GUID fieldUID);

   public Date getDateValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getDateValue1(fieldUID);
   }

   private native Date getDateValue1(GUID fieldUID);

   public int getIntValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getIntValue1(fieldUID);
   }

   private native int getIntValue1(GUID fieldUID);

   public long getLongValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getLongValue1(fieldUID);
   }

   private native long getLongValue1(GUID fieldUID);

   public double getDoubleValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getDoubleValue1(fieldUID);
   }

   private native double getDoubleValue1(GUID fieldUID);

   public String getStringValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getStringValue1(fieldUID);
   }

   private native String getStringValue1(GUID fieldUID);
  
   public byte[] getBinaryValue(GUID fieldUID) throws  FieldNotFoundException, CumulusException
   {
     return getBinaryValue1(fieldUID);
   }

   private native byte[] getBinaryValue1(GUID fieldUID);

   /**
    * Returns the {@code StringEnumFieldValue} object for the given field UID.
    *
    * @param fieldUID the field UID
    * @return the {@code StringEnumFieldValue} object
    * @throws FieldNotFoundException if the field for that UID does not exists
    * @throws CumulusException
    */
   public StringEnumFieldValue getStringEnumValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getStringEnumValue1(fieldUID);
   }
   private native StringEnumFieldValue getStringEnumValue1(GUID fieldUID);

   /**
    * Returns the {@code LabelFieldValue} object for the given field UID.
    *
    * @param fieldUID the field UID
    * @return the {@code LabelFieldValue} object
    * @throws FieldNotFoundException if the field for that UID does not exists
    * @throws CumulusException
    */
   public LabelFieldValue getLabelValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getLabelValue1(fieldUID);
   }
   private native LabelFieldValue getLabelValue1(GUID fieldUID);

   public RatingFieldValue getRatingValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getRatingValue1(fieldUID);
   }
   private native RatingFieldValue getRatingValue1(GUID fieldUID);
   
   /**
    * Returns the {@code DataSizeFieldValue} object for the given field UID.
    *
    * @param fieldUID the field UID
    * @return the {@code DataSizeFieldValue} object
    * @throws FieldNotFoundException if the field for that UID does not exists
    * @throws CumulusException
    */
   public DataSizeFieldValue getDataSizeValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getDataSizeValue1(fieldUID);
   }
   private native DataSizeFieldValue getDataSizeValue1(GUID fieldUID);

   /**
    * Calls getIntValue only after hasValue confirms a stored value. Otherwise it returns the
    * no-argument DateOnlyFieldValue, so an empty field never reaches the int read. A stored 0 and
    * an absent value therefore give different objects.
    */
   public DateOnlyFieldValue getDateOnlyValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
	   boolean hasvalue = hasValue(fieldUID);
	   int core = hasvalue?getIntValue(fieldUID):0;
	   return hasvalue?new DateOnlyFieldValue(core):new DateOnlyFieldValue();
   }

   /**
    * Same two-step read as getDateOnlyValue, with the time held as an int.
    */
   public TimeOnlyFieldValue getTimeOnlyValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
	   boolean hasvalue = hasValue(fieldUID);
	   int core = hasvalue?getIntValue(fieldUID):0;
	   return hasvalue?new TimeOnlyFieldValue(core):new TimeOnlyFieldValue();
   }

   /**
    * Like getDateOnlyValue, but the core value is read with getDoubleValue. An absent field gives
    * the empty ResolutionFieldValue, not one holding 0.0.
    */
   public ResolutionFieldValue getResolutionValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
	   boolean hasvalue = hasValue(fieldUID);
	   double core = hasvalue?getDoubleValue(fieldUID):0;
	   return hasvalue?new ResolutionFieldValue(core):new ResolutionFieldValue();
   }

   /**
    * Returns the {@code LengthInInchFieldValue} object for the given field UID.
    *
    * @param fieldUID the field UID
    * @return the {@code LengthInInchFieldValue} object
    * @throws FieldNotFoundException if the field for that UID does not exists
    * @throws CumulusException
    */
   public LengthInInchFieldValue getLengthInInchValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getLengthInInchValue1(fieldUID);
   }
   private native LengthInInchFieldValue getLengthInInchValue1(GUID fieldUID);

   public com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue(GUID fieldUID)
         throws FieldNotFoundException, CumulusException
   {
      return getAssetReferenceValue1(fieldUID);
   }
   private native com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue1(GUID fieldUID);

   /**
    * Returns the ItemCollection of the given table field.
    * 
    * @param fieldUID the field UID
    * @return the ItemCollection
    * @throws InvalidArgumentException
    * @throws FieldNotFoundException if the field for that UID does not exists
    * @throws CumulusException
    */
   public ItemCollection getTableValue(GUID fieldUID)
	   throws InvalidArgumentException, FieldNotFoundException, CumulusException
   {
	   return getTableValue1(fieldUID);
   }
   private native ItemCollection getTableValue1(GUID fieldUID);

   public AssetXRefFieldValue getAssetXRefValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getAssetXRefValue1(fieldUID);
   }

   private native AssetXRefFieldValue getAssetXRefValue1(GUID fieldUID);
   
   public UserUIDFieldValue getUserUIDValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
   {
      return getUserUIDValue1(fieldUID);
   }
   private native UserUIDFieldValue getUserUIDValue1(GUID fieldUID);

   public void setBooleanValue(GUID fieldUID, boolean value) throws FieldNotFoundException, CumulusException
   {
      setBooleanValue1(fieldUID, value);
   }
   private native void setBooleanValue1(GUID fieldUID, boolean value);

   public void setDateValue(GUID fieldUID, Date date) throws FieldNotFoundException, CumulusException
   {
      setDateValue1(fieldUID, date);
   }
   private native void setDateValue1(GUID fieldUID, Date date);

   public void setIntValue(GUID fieldUID, int value) throws FieldNotFoundException, CumulusException
   {
      setIntValue1(fieldUID, value);
   }
   private native void setIntValue1(GUID fieldUID, int value);
	   
   public void setLongValue(GUID fieldUID, long value) throws FieldNotFoundException, CumulusException
	{
	   setLongValue1(fieldUID, value);
	}

   private native void setLongValue1(GUID fieldUID, long value);

   public void setDoubleValue(GUID fieldUID, double value) throws FieldNotFoundException, CumulusException
   {
      setDoubleValue1(fieldUID, value);
   }
   private native void setDoubleValue1(GUID fieldUID, double value);

   public void setStringValue(GUID fieldUID, String value) throws FieldNotFoundException, CumulusException
   {
      setStringValue1(fieldUID, value);
   }
   private native void setStringValue1(GUID fieldUID, String value);

   public void setBinaryValue(GUID fieldUID, byte[] value) throws FieldNotFoundException, CumulusException
   {
      setBinaryValue1(fieldUID, value);
   }
   private native void setBinaryValue1(GUID fieldUID, byte[] value);

   public void setStringEnumValue(GUID fieldUID, StringEnumFieldValue stringEnumFieldValue) throws FieldNotFoundException, CumulusException
   {
      setStringEnumValue1(fieldUID, stringEnumFieldValue);
   }
   private native void setStringEnumValue1(GUID fieldUID, StringEnumFieldValue stringEnumFieldValue);

   public void setLabelValue(GUID fieldUID, LabelFieldValue labelFieldValue) throws FieldNotFoundException, CumulusException
   {
      setLabelValue1(fieldUID, labelFieldValue);
   }
   private native void setLabelValue1(GUID fieldUID, LabelFieldValue labelFieldValue);

   public void setRatingValue(GUID fieldUID, RatingFieldValue ratingFieldValue) throws FieldNotFoundException, CumulusException
   {
      setRatingValue1(fieldUID, ratingFieldValue);
   }
   private native void setRatingValue1(GUID fieldUID, RatingFieldValue ratingFieldValue);

  public void setDataSizeValue(GUID fieldUID, DataSizeFieldValue dataSizeFieldValue) throws FieldNotFoundException, CumulusException
   {
      setDataSizeValue1(fieldUID, dataSizeFieldValue);
   }
  private native void setDataSizeValue1(GUID fieldUID, DataSizeFieldValue dataSizeFieldValue);

	/**
	 * If DateOnlyFieldValue contains a null value, the field will be cleared.
	 *
	 * @param fieldUID
	 * @param dateOnlyFieldValue
	 * @throws FieldNotFoundException
	 * @throws CumulusException
	 */
	public void setDateOnlyValue(GUID fieldUID, DateOnlyFieldValue dateOnlyFieldValue) throws FieldNotFoundException, CumulusException
	{
		// Stores the int core value through setIntValue, the same accessor getDateOnlyValue reads,
		// so a written value reads back unchanged. The value object itself must not be null, or
		// hasValue throws NullPointerException.
		if (dateOnlyFieldValue.hasValue()) this.setIntValue(fieldUID, dateOnlyFieldValue.getCoreValue());
		else this.clearValue(fieldUID);
	}

    /**
	 * If TimeOnlyFieldValue contains a null value, the field will be cleared.
	 *
	 * @param fieldUID
	 * @param timeOnlyFieldValue
	 * @throws FieldNotFoundException
	 * @throws CumulusException
	 */
	public void setTimeOnlyValue(GUID fieldUID, TimeOnlyFieldValue timeOnlyFieldValue) throws FieldNotFoundException, CumulusException
	{
		// Mirrors setDateOnlyValue: an int core value is written, or the field is cleared when the
		// object holds none.
		if (timeOnlyFieldValue.hasValue()) this.setIntValue(fieldUID, timeOnlyFieldValue.getCoreValue());
		else this.clearValue(fieldUID);
	}

	/**
	 * If ResolutionFieldValue contains a null value, the field will be cleared.
	 *
	 * @param fieldUID
	 * @param resolutionFieldValue
	 * @throws FieldNotFoundException
	 * @throws CumulusException
	 */
	public void setResolutionValue(GUID fieldUID, ResolutionFieldValue resolutionFieldValue) throws FieldNotFoundException, CumulusException
	{
		// The double counterpart of setDateOnlyValue, matching getResolutionValue's read through
		// getDoubleValue.
		if (resolutionFieldValue.hasValue()) this.setDoubleValue(fieldUID, resolutionFieldValue.getCoreValue());
		else this.clearValue(fieldUID);
	}
  
  public void setLengthInInchValue(GUID fieldUID, LengthInInchFieldValue lengthInInchFieldValue) throws FieldNotFoundException, CumulusException
  {
     setLengthInInchValue1(fieldUID, lengthInInchFieldValue);
  }
  private native void setLengthInInchValue1(GUID fieldUID, LengthInInchFieldValue lengthInInchFieldValue);

  public Pixmap getPictureValue(GUID fieldUID) throws FieldNotFoundException, CumulusException
  {
     // Reads the raw bytes straight from getBinaryValue1 and wraps them in a Pixmap. An absent
     // field gives an empty Pixmap rather than one built from an empty array.
     return (hasValue(fieldUID))?(new Pixmap(getBinaryValue1(fieldUID))):(new Pixmap());
   }

   public void setPictureValue(GUID fieldUID, Pixmap pixmapValue) throws FieldNotFoundException, CumulusException
   {
      // A Pixmap with a value is stored as the data of its pack through the binary setter; one
      // without a value clears the field, so getPictureValue then returns an empty Pixmap.
      if (pixmapValue.hasValue())
      {
         setBinaryValue1(fieldUID, pixmapValue.getPack().getData());
      }
      else
      {
         clearValue(fieldUID);
      }
   }

   public void setAssetXRefValue(GUID fieldUID, AssetXRefFieldValue assetXRefValue) throws FieldNotFoundException, CumulusException
   {
      setAssetXRefValue1(fieldUID, assetXRefValue);
   }
   private native void setAssetXRefValue1(GUID fieldUID, AssetXRefFieldValue assetXRefValue);

   public void setAssetReferenceValue(GUID fieldUID, com.norridex.cumulus.fieldvalue.AssetReference assetReference)
         throws FieldNotFoundException, CumulusException
   {
      setAssetReferenceValue1(fieldUID, assetReference);
   }
   private native void setAssetReferenceValue1(GUID fieldUID, com.norridex.cumulus.fieldvalue.AssetReference assetReference);

   public Asset convertAsset(Asset destinationContainer, GUID converterModuleUID, String converterParams)
         throws CumulusException
   {
      return convertAsset1(destinationContainer, converterModuleUID, converterParams);
   }
   private native Asset convertAsset1(Asset destinationContainer, GUID converterModuleUID, String converterParams);

   public AssetCollection doAssetAction(Asset destinationContainer, String assetAction) throws CumulusException
   {
      return doAssetAction1(destinationContainer, assetAction);
   }
   private native AssetCollection doAssetAction1(Asset destinationContainer, String assetAction);

   public void logUsage(AssetUsage usage, String additionalInformation)
   {
      // Only the numeric usage ID crosses to native code; a null usage throws NullPointerException
      // before anything is logged.
      logUsage1(usage.getUsageID(), additionalInformation);
   }
   private native void logUsage1(int usageID, String additionalInformation);

   public Set<Integer> update(String assetHandlingSet, String permissionTemplate, boolean always,
                              boolean includingSubAssets, boolean removeDeletedSubAssetItems,
                              CatalogingListener<ItemCollection> catalogingListener)
      throws InvalidArgumentException, CumulusException
   {
      // Delegates with fieldsToUpdate set to null, which the full overload passes on as a null
      // field array.
      return update(assetHandlingSet, permissionTemplate, always, includingSubAssets, removeDeletedSubAssetItems, null, catalogingListener);
   }

   /**
    * Updates the metadata of this item's asset and waits until the cataloging process has finished.
    *
    * @param assetHandlingSet
    * @param permissionTemplate
    * @param always
    * @param includingSubAssets
    * @param removeDeletedSubAssetItems
    * @param fieldsToUpdate
    * @param catalogingListener
    * @return
    * @throws InvalidArgumentException
    * @throws CumulusException
    */
   public Set<Integer> update(String assetHandlingSet, String permissionTemplate, boolean always,
                              boolean includingSubAssets, boolean removeDeletedSubAssetItems, Set<GUID> fieldsToUpdate,
                              CatalogingListener<ItemCollection> catalogingListener)
      throws InvalidArgumentException, CumulusException
   {
     // This initial empty set is replaced by update1's result. If update1 or the wait throws, the
     // exception propagates instead.
     Set<Integer> result = Collections.emptySet();
     // A fresh GUID identifies this one cataloging run. The process listener filters events by it
     // and update1 receives it, so concurrent updates on the same collection stay apart.
     GUID processID = new GUID();
     ItemCollection itemCollection = getItemCollection();
     ItemCollection.CatalogingListenerForSingleCatalogingProcess processListener =
		new ItemCollection.CatalogingListenerForSingleCatalogingProcess(processID, catalogingListener);
     // Registered before update1 starts so that events of this process raised during the native
     // call are already received.
     itemCollection.addCatalogingListener(processListener);
     try
     {
       // A null fieldsToUpdate is passed as a null array, otherwise as an array of the same GUIDs.
       // The returned int array is turned into a set, so duplicate numbers collapse.
       result = CollectionUtilities.toSet(update1(processID, assetHandlingSet, permissionTemplate, always,
            includingSubAssets, removeDeletedSubAssetItems,
            fieldsToUpdate != null ?
            fieldsToUpdate.toArray(new GUID[fieldsToUpdate.size()]) :
            null));
       // Blocks the caller until the listener reports the end of this process, so the method
       // returns only after cataloging has finished.
       processListener.waitForFinished();
     }
     finally
     {
       // Runs on every exit path, so a failing update1 or an interrupted wait does not leave the
       // listener attached to the shared item collection.
       itemCollection.removeCatalogingListener(processListener);
     }
     return result;
   }
   private native int[] update1(GUID processID, String assetHandlingSet, String permissionTemplate, boolean always,
                                        boolean includingSubAssets, boolean removeDeletedSubAssetItems,
                                        GUID[] fieldUIDs);
   /**
    * Updates the asset reference with an empty asset handling set.
    *
    * @throws CumulusException
    */
   public void updateAssetReference() throws CumulusException
   {
	   // Passes an empty asset handling set name to the one-argument overload.
	   updateAssetReference("");
   }

   public void updateAssetReference(String assetHandlingSet) throws CumulusException
   {
	   updateAssetReference1(assetHandlingSet);
   }
   private native void updateAssetReference1(final String assetHandlingSet);

   public void updateAsset(final String assetHandlingSet, final Set<GUID> fieldUIDs)
			throws InvalidArgumentException, CumulusException
   {
	   // Converts the set to an array for the native call; null stays null and is not turned into
	   // an empty array.
	   updateAsset1(assetHandlingSet, fieldUIDs != null ? fieldUIDs.toArray(new GUID[fieldUIDs.size()]) : null);
   }

   private native void updateAsset1(final String assetHandlingSet, final GUID[] fieldUIDs)
   	   throws InvalidArgumentException, CumulusException;


	public String renameAsset(final String newName, final boolean addNumberIfFileExists)
		throws InvalidArgumentException, CumulusException
	{
		return renameAsset1(newName, addNumberIfFileExists);
	}
   private native String renameAsset1(final String newName, final boolean addNumberIfFileExists);

	public List<Asset> copyAsset(final Asset destinationContainer) throws CumulusException
	{
		// Arrays.asList returns a fixed-size list backed by the native array, so callers cannot
		// add or remove elements, only replace them.
		return Arrays.asList(copyAsset1(destinationContainer));
	}
	private native Asset[] copyAsset1(final Asset destinationContainer);

	public List<Asset> moveAsset(final Asset destinationContainer) throws CumulusException
	{
		// Same fixed-size list wrapping as copyAsset.
		return Arrays.asList(moveAsset1(destinationContainer));
	}
   private native Asset[] moveAsset1(final Asset destinationContainer);

   public Asset checkout(Asset checkoutLocation) throws CumulusException
   {
      return checkout1(checkoutLocation);
   }
   private native Asset checkout1(Asset checkoutLocation);   
	
   public void undoCheckout(boolean keepLocalAsset) throws CumulusException
   {
      undoCheckout1(keepLocalAsset);
   }
   native void undoCheckout1(boolean keepLocalAsset);   

   public Set<Integer> checkin(String assetHandlingSet, String sComment,
                               boolean bKeepCheckedOut, boolean keepLocalAsset, boolean removeDeletedSubAssetItems)
      throws InvalidArgumentException, CumulusException
   {
      // Same as the six-argument overload with assetLocal set to null. The returned int array
      // becomes a set.
      return CollectionUtilities.toSet(checkin1(assetHandlingSet, null, sComment, bKeepCheckedOut, keepLocalAsset, removeDeletedSubAssetItems));
   }

   public Set<Integer> checkin(String assetHandlingSet, Asset assetLocal, String sComment,
                               boolean bKeepCheckedOut, boolean keepLocalAsset, boolean removeDeletedSubAssetItems)
      throws InvalidArgumentException, CumulusException
   {
      return CollectionUtilities.toSet(checkin1(assetHandlingSet, assetLocal, sComment, bKeepCheckedOut, keepLocalAsset, removeDeletedSubAssetItems));
   }
   private native int[] checkin1(String assetHandlingSet, Asset assetLocal, String sComment,
                                boolean bKeepCheckedOut, boolean keepLocalAsset, boolean removeDeletedSubAssetItems);   

   public boolean isCheckedOut()
   {
     return isCheckedOut1();
   }
   
   private native boolean isCheckedOut1();

   /**
    * Rolls the item back to the given version.
    *
    * @param auditTrailVersion the version to roll back to
    * @throws CumulusException
    */
   public void rollback(int auditTrailVersion) throws CumulusException
   {
      rollback1(auditTrailVersion);
   }

   private native void rollback1(final int auditTrailVersion);

	/**
	 * Returns a map from field UID to one error message; an empty map means no problem was found.
	 * This method declares no checked exceptions. Failures leave it only as the unchecked
	 * CumulusException thrown below. A null modifiedFieldUIDs means every mandatory field and every
	 * field with validators is checked.
	 */
	public Map<GUID, String> validate(final Set<GUID> modifiedFieldUIDs, Locale locale)
	{
		// Holds at most one message per field GUID; a later message for the same field replaces an
		// earlier one.
		Map<GUID, String> retval = new HashMap<GUID, String>();

		try
		{
			Layout layout = getItemCollection().getLayout();
			Set<FieldDefinition> fieldDefinitions = new HashSet<FieldDefinition>();

			// Example of the filter below: layout fields {A, B, C} and modified {B, D} leave only
			// B. An empty modified set leaves nothing, so an empty map is returned.
			Set<GUID> fieldUIDs = layout.getFieldUIDs(true);

			// set of modified fields is an additional filter
			// if no set is provided all fields are validated
			if (modifiedFieldUIDs != null) fieldUIDs.retainAll(modifiedFieldUIDs);

			// only check mandatory fields AND fields that provides validators
			for (GUID fieldUID : fieldUIDs)
			{
				FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
				// Every field of the layout is looked at. A field is kept when it has validators or
				// is mandatory.
				if (fieldDefinition.hasValidators() || fieldDefinition.isMandatory()) fieldDefinitions.add(fieldDefinition);
			}

			// With no mandatory or validated field left, neither the validator manager nor the
			// locale is looked up.
			if (!fieldDefinitions.isEmpty())
			{
				// Null in a local session, which skips the validator loop below; mandatory checks
				// still run.
				ValidatorManager vm =
					layout.getCumulusSession().isRemoteSession() ? ValidatorManager.getInstance(getItemCollection().getCatalog().getServer()) : null;
				// A null locale falls back to the JVM default. The language ID derived from it
				// selects the field name inserted into the messages.
				locale = locale != null ? locale : Locale.getDefault();
				int languageID = LanguageManager.getCumulusLanguageId(locale);

				for (FieldDefinition fd : fieldDefinitions)
				{
					Map<GUID, JPack> validatorMap = fd.getValidatorConfigurations();
					GUID fieldUID = fd.getFieldUID();
					if (fd.isMandatory())
					{
						// A field with no stored value fails the mandatory check whatever its
						// type.
						if (!hasValue(fieldUID))
							retval.put(fieldUID, bundleHelper.getStringFromBundle(locale,
								"validation.error.mandatoryfield.without.value", false,
								fd.getName(languageID)));
						// field type 0: an empty string counts as no value
						else if (fd.getFieldType() == Cumulus.FieldTypeString)
						{
							if (Str.isEmpty(getStringValue(fieldUID)))
								retval.put(fieldUID, bundleHelper.getStringFromBundle(locale,
									"validation.error.mandatoryfield.without.value", false,
									fd.getName(languageID)));
						}
					}

					// validators are only available in a remote session
					if (vm != null)
					{
						// Each configured validator gets the field definition and its own
						// configuration pack. A non-empty result overwrites any message already
						// stored for the field. Example: a mandatory message followed by a
						// validator returning "bad" leaves "bad".
						for (Map.Entry<GUID, JPack> validator : validatorMap.entrySet())
						{
							ValidatorESP validatorESP = vm.getValidator(validator.getKey());
							String str = validatorESP.validate(locale, this, fd, validator.getValue());
							if (!Str.isEmpty(str)) retval.put(fieldUID, str);
						}
					}
				}
			}
		}
		catch (InvalidArgumentException e)
		{
			// Only the message is carried over into the new CumulusException; the original
			// exception is not attached as its cause.
			throw new CumulusException(e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			throw new CumulusException(e.getMessage());
		}
		catch (InvalidStateException e)
		{
			throw new CumulusException(e.getMessage());
		}

		return retval;
	}

	private String[] validate(final GUID[] fieldUIDs)
	{
		// A null array is passed on as null, so every mandatory or validated field is checked; the
		// JVM default locale is always used.
		Map<GUID, String> validateResult = validate(fieldUIDs != null ? CollectionUtilities.toSet(fieldUIDs) : null,
			Locale.getDefault());
		String[] inidividualList = new String[validateResult.size()];
		int i = 0;
		for (Map.Entry<GUID, String> validateProblem : validateResult.entrySet())
		{
			// Key and message are joined with no separator, for example a GUID string followed
			// directly by the message text. Entry order follows HashMap iteration, so it is not
			// fixed.
			inidividualList[i] = validateProblem.getKey().toString() + validateProblem.getValue();
			i++;
		}

		return inidividualList;
	}

   public void updateFormulaFields(final Set<GUID> fieldUIDs, final boolean updateRecordModificationDate)
   {
	   // A null set is passed on as a null array; otherwise the same GUIDs are passed as an array.
	   updateFormulaFields1(fieldUIDs == null ? null : fieldUIDs.toArray(new GUID[fieldUIDs.size()]),
		   updateRecordModificationDate);
   }
   private native void updateFormulaFields1(final GUID[] fieldUIDs, final boolean updateRecordModificationDate);

   @Override
   public String toString()
   {
      // The first field that has a value is returned even if it holds an empty string. Example: no
      // record name, asset name "a.jpg" gives "a.jpg"; neither gives "Item (42)" for ID 42.
      return (hasValue(GUID.UID_REC_RECORD_NAME))?getStringValue(GUID.UID_REC_RECORD_NAME):
      	(hasValue(GUID.UID_REC_ASSET_NAME))?getStringValue(GUID.UID_REC_ASSET_NAME):("Item (" + getID() + ")");
   }

   public String getDisplayString()
   {
      return getDisplayString(null);
   }

   /**
    * Tries four fields in order: the language-specific record name, the plain record name, the
    * language-specific asset name, then the plain asset name. Unlike toString it moves on when a
    * value is present but empty. The last fallback is "Item (" plus the ID plus ")".
    */
   public String getDisplayString(Locale locale)
   {
      String name = null;
	   int languageID = LanguageManager.getCumulusLanguageId(locale != null ? locale : Locale.getDefault());

	   // The language-specific GUIDs are derived from the base GUIDs and the language ID of the
	   // given or default locale.
	   GUID recordNameFieldMapped = GUID.UID_REC_RECORD_NAME.createLanguageFieldGUID(languageID);
	   GUID assetNameFieldMapped = GUID.UID_REC_ASSET_NAME.createLanguageFieldGUID(languageID);
     if (hasValue(recordNameFieldMapped)) name = getStringValue(recordNameFieldMapped);
     if (Str.isEmpty(name) && hasValue(GUID.UID_REC_RECORD_NAME)) name = getStringValue(GUID.UID_REC_RECORD_NAME);
     if (Str.isEmpty(name) && hasValue(assetNameFieldMapped)) name = getStringValue(assetNameFieldMapped);
     if (Str.isEmpty(name) && hasValue(GUID.UID_REC_ASSET_NAME)) name = getStringValue(GUID.UID_REC_ASSET_NAME);
     if (Str.isEmpty(name)) name = "Item (" + getID() + ")";

	   return name;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      // getClass rather than instanceof, so an instance of a subclass never equals a plain Item
      // with the same handle.
      if (o == null || getClass() != o.getClass()) return false;

      Item item = (Item)o;

      return m_native == item.m_native;
   }

   @Override
   public int hashCode()
   {
      // Folds the 64-bit handle into 32 bits by XOR of its low and high halves. Example: handle
      // 0x100000002 gives 2 ^ 1 = 3.
      return (int)m_native ^ (int)(m_native >> 32);
   }

   @Override
   protected void finalize()
   {
	   // The native side is released first; super.finalize runs afterwards, and any Throwable from
	   // it is discarded.
	   finalizeNative1();
	   try
	   {
		   super.finalize();
	   }
	   catch (Throwable t) {}
   }

   private native void finalizeNative1();
}
