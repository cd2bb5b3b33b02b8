/*
 * Holds the settings of a field-based condition: whether any field or one specific field applies,
 * that field's GUID and persisted short ID, and an optional nested condition pack with a flag
 * saying whether to wait for it. The loading constructor and getConditionData pick the same layout
 * for the binding's source type: AssetRecords for record sources and Categories for category
 * sources. They use it to translate between the short ID stored in the JPack and the GUID held in
 * memory. getDisplayString builds a localized label, searching the open application's catalogs for
 * the field name. createConfigurator and the package-private setters read and change the same
 * fields.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.List;

public class FieldValueChangedCondition extends Condition implements FieldValueChangedConditionKeys
{
	/**
	 * Localized strings come from the "cjc" bundle, loaded through this class's class loader.
	 */
	private final static BundleCache bundleCache =
		BundleCache.getCacheInstance(FieldValueChangedCondition.class.getClassLoader(), "cjc");
	/**
	 * Both the loading constructor and getConditionData throw InvalidStateException for any source
	 * type outside these four.
	 */
	private static final int[] SUPPORTED_SOURCE_TYPES =
		new int[] { Conditions.SOURCE_TYPE_RECORD, Conditions.SOURCE_TYPE_RECORDS, Conditions.SOURCE_TYPE_CATEGORY, Conditions.SOURCE_TYPE_CATEGORIES };

	/**
	 * True means no field restriction; the public constructor sets it exactly when it is given a
	 * null GUID.
	 */
	private boolean doNotUseSpecificField = false;
	private GUID fieldUID = null;
	/**
	 * Serialized only while waitForFieldCondition is true.
	 */
	private JPack fieldCondition = null;
	private boolean waitForFieldCondition = false;
	/**
	 * -1 means no short ID was read. A value read from the pack is kept even when no GUID can be
	 * resolved, so it can still be written back.
	 */
	private int fieldShortID = -1;

	public FieldValueChangedCondition(GUID fieldUID)
	{
		super(CONDITION_TYPE_FIELD_VALUE_CHANGED);
		this.fieldUID = fieldUID;
		this.doNotUseSpecificField = fieldUID == null;
	}

	FieldValueChangedCondition(JPack conditionData, Binding binding) throws InvalidStateException, DeadTriggerException
	{
		super(CONDITION_TYPE_FIELD_VALUE_CHANGED, binding);
		Layout layout;

		switch(binding.getSourceType())
		{
			case Conditions.SOURCE_TYPE_RECORD :
			case Conditions.SOURCE_TYPE_RECORDS :
				layout = binding.getCatalog().getLayout("AssetRecords");
				break;
			case Conditions.SOURCE_TYPE_CATEGORY :
			case Conditions.SOURCE_TYPE_CATEGORIES :
				layout = binding.getCatalog().getLayout("Categories");
				break;
			default :
				throw new InvalidStateException();
		}

		try
		{
			// An absent key counts as false.
			this.doNotUseSpecificField = conditionData.hasItem(KEY_DO_NOT_USE_SPECIFIC_FIELD) &&
				conditionData.getBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD);
			if(conditionData.hasItem(KEY_FIELD_SHORT_ID))
			{
				fieldShortID = conditionData.getInt(KEY_FIELD_SHORT_ID);
				try {
					fieldUID = layout.findFieldUID(fieldShortID);
				} catch(Exception e) {
					// Keep only the short ID if the field cannot be resolved
				}
			}

			// Both nested-condition keys are optional; when they are absent the defaults stay
			// false and null.
			if(conditionData.hasItem(KEY_WAIT_FOR_SPECIFIC_CONDITION))
				waitForFieldCondition = conditionData.getBoolean(KEY_WAIT_FOR_SPECIFIC_CONDITION);
			if(conditionData.hasItem(KEY_SPECIFIC_CONDITION))
				fieldCondition = conditionData.getPackage(KEY_SPECIFIC_CONDITION);
		}
		catch(JPack.NoSuchElementException e)
		{
			// Any missing element during these reads is reported as an InvalidParameterException.
			throw new InvalidParameterException("Invalid condition data. field short ID is missing");
		}
	}

	public int[] getSupportedSourceTypes()
	{
		return SUPPORTED_SOURCE_TYPES;
	}

	protected JPack getConditionData() throws InvalidStateException, CumulusException
	{
		Layout layout;

		switch(binding.getSourceType())
		{
			case Conditions.SOURCE_TYPE_RECORD :
			case Conditions.SOURCE_TYPE_RECORDS :
				layout = binding.getCatalog().getLayout("AssetRecords");
				break;
			case Conditions.SOURCE_TYPE_CATEGORY :
			case Conditions.SOURCE_TYPE_CATEGORIES :
				layout = binding.getCatalog().getLayout("Categories");
				break;
			default :
				throw new InvalidStateException();
		}

		// The layout chosen above is needed only to turn fieldUID back into a short ID.
		JPack conditionData = JPack.newRecordPack();
		conditionData.putBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD, doNotUseSpecificField);

		// The GUID wins over the stored short ID, so a field set through setFieldUID is written
		// with the current layout's short ID. For example, if short ID 12 was loaded but could not
		// be resolved, 12 is written back unchanged. If there is neither a GUID nor a short ID, no
		// field key is written.
		if(fieldUID != null)
			conditionData.putInt(KEY_FIELD_SHORT_ID, layout.getFieldDefinition(fieldUID).getShortID());
		else if(fieldShortID != -1)
			conditionData.putInt(KEY_FIELD_SHORT_ID, fieldShortID);

		conditionData.putBoolean(KEY_WAIT_FOR_SPECIFIC_CONDITION, waitForFieldCondition);
		// The nested pack is written only when waiting is switched on; otherwise its key is
		// removed, so a nested condition that is no longer used does not end up in the data.
		if(waitForFieldCondition && fieldCondition != null)
			conditionData.putPackage(KEY_SPECIFIC_CONDITION, fieldCondition);
		else
			conditionData.deleteItem(KEY_SPECIFIC_CONDITION);

		return conditionData;
	}

	public static String getDisplayString(boolean doNotUseSpecificField, GUID uid)
	{
		// Either flag leads to the generic "without field" text, so the field is never looked up
		// in that case.
		if(doNotUseSpecificField || uid == null)
			return bundleCache.getStringFromBundle(
				"conditions.fieldvaluechanged.ui.displaystring.without.field");
		else
		{
			String fieldName = null;

			try
			{
				Application application = Application.getInstance();

				if(application != null)
				{
					// Only catalogs in the current collection window are searched; if there is no
					// Application instance, the name stays null.
					MultiItemCollection multiItemCollection =
						application.getCurrentCollectionWindow().getMainRecordPane().getMultiItemCollection();
					List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
					for(Integer catalogID : catalogIDs)
					{
						// The search stops at the first catalog that names the field. Within each
						// catalog, the record layout is checked before the category layout.
						if(!Str.isEmpty(fieldName))
							break;
						Catalog catalog = multiItemCollection.getItemCollection(catalogID.intValue()).getCatalog();
						Layout layout = catalog.getLayout("AssetRecords");
						if(layout.hasFieldDefinition(uid))
							fieldName = layout.getFieldDefinition(uid).getName();
						else
						{
							layout = catalog.getLayout("Categories");
							if(layout.hasFieldDefinition(uid))
							{
								fieldName = layout.getFieldDefinition(uid).getName();
							}
						}
					}

					// Record fields from the module registry are checked first, then category
					// fields, each returning the first entry with a matching GUID.
					if(Str.isEmpty(fieldName))
					{
						// Fall back to the lists of all available record and category fields
						List<FieldListEntry> allFields = ModuleRegistry.getInstance()
							.getAvailableRecordFieldsAsList(multiItemCollection.getCumulusSession());
						for(FieldListEntry fieldListEntry : allFields)
						{	
							if(fieldListEntry.getFieldUID().equals(uid))
							{
								fieldName = fieldListEntry.getName();
								break;
							}
						}
						if(Str.isEmpty(fieldName))
						{
							allFields = ModuleRegistry.getInstance()
									.getAvailableCategoryFieldsAsList(multiItemCollection.getCumulusSession());
								
							for(FieldListEntry fieldListEntry : allFields)
							{	
								if(fieldListEntry.getFieldUID().equals(uid))
								{
									fieldName = fieldListEntry.getName();
									break;
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				// Ignore exception and use the GUID to represent the field
			}

			// If no lookup produced a name, or an exception cut the search short, the GUID's text
			// is shown in its place.
			if(fieldName == null)
				fieldName = uid.toString();

			return bundleCache.getStringFromBundle(
				"conditions.fieldvaluechanged.ui.displaystring.with.field", new Object[] { fieldName });
		}
	}

	/**
	 * Compares the two flags, the nested pack and the field GUID, which are the same fields
	 * hashCode mixes. fieldShortID is not compared.
	 */
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		FieldValueChangedCondition that = (FieldValueChangedCondition) o;

		if(doNotUseSpecificField != that.doNotUseSpecificField) return false;
		if(waitForFieldCondition != that.waitForFieldCondition) return false;
		if(fieldCondition != null ? !fieldCondition.equals(that.fieldCondition) : that.fieldCondition != null)
			return false;
		return fieldUID != null ? fieldUID.equals(that.fieldUID) : that.fieldUID == null;
	}

	public int hashCode()
	{
		// Each field is folded in with multiplier 29, in the order: flag, GUID, nested pack, wait
		// flag.
		int result = (doNotUseSpecificField ? 1 : 0);
		result = 29 * result + (fieldUID != null ? fieldUID.hashCode() : 0);
		result = 29 * result + (fieldCondition != null ? fieldCondition.hashCode() : 0);
		result = 29 * result + (waitForFieldCondition ? 1 : 0);
		return result;
	}

	protected ConditionConfigurator createConfigurator()
	{
		// The configurator receives this condition together with its current settings and binding.
		return new FieldValueChangedConditionConfigurator(this, fieldUID, doNotUseSpecificField, waitForFieldCondition,
			fieldCondition, binding);
	}

	void setDoNotUseSpecificField(boolean doNotUseSpecificField)
	{
		this.doNotUseSpecificField = doNotUseSpecificField;
	}

	void setFieldUID(GUID fieldUID)
	{
		this.fieldUID = fieldUID;
	}

	void setFieldCondition(JPack fieldCondition)
	{
		this.fieldCondition = fieldCondition;
	}

	void setWaitForFieldCondition(boolean waitForFieldCondition)
	{
		this.waitForFieldCondition = waitForFieldCondition;
	}

}
