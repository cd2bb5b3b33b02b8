/*
 * Represents a condition on a record or category being deleted. It supports both singular and
 * plural source types and reduces them to a single record-or-category flag taken from the binding.
 * It stores no condition data of its own. Equality and hash code depend only on that flag, and its
 * configurator offers no panel, is always valid, and gives the matching localized label.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

public class RecordCategoryDeletedCondition extends Condition
{
	private final static BundleCache bundleCache =
		BundleCache.getCacheInstance(RecordCategoryDeletedCondition.class.getClassLoader(), "cjc");
	/**
	 * The loading constructor accepts exactly these four types, throwing InvalidStateException for
	 * any other source type.
	 */
	private static final int[] SUPPORTED_SOURCE_TYPES = new int[] 
    	{
			Conditions.SOURCE_TYPE_RECORD, 
			Conditions.SOURCE_TYPE_RECORDS, 
			Conditions.SOURCE_TYPE_CATEGORY, 
			Conditions.SOURCE_TYPE_CATEGORIES
    	};

	private boolean forRecord = true;

	public RecordCategoryDeletedCondition()
	{
		super(CONDITION_TYPE_RECORD_CATEGORY_DELETED);
	}

	/**
	 * conditionData is ignored. RECORD and RECORDS both give forRecord true, while CATEGORY and
	 * CATEGORIES give false.
	 */
	RecordCategoryDeletedCondition(JPack conditionData, Binding binding) throws InvalidStateException, DeadTriggerException
	{
		super(CONDITION_TYPE_RECORD_CATEGORY_DELETED, binding);
		switch(binding.getSourceType())
		{
			case Conditions.SOURCE_TYPE_RECORD :
			case Conditions.SOURCE_TYPE_RECORDS :
				forRecord = true;
				break;
			case Conditions.SOURCE_TYPE_CATEGORY :
			case Conditions.SOURCE_TYPE_CATEGORIES :
				forRecord = false;
				break;
			default :
				throw new InvalidStateException();
		}
	}

	public int[] getSupportedSourceTypes()
	{
		return SUPPORTED_SOURCE_TYPES;
	}

	protected JPack getConditionData() throws InvalidStateException, CumulusException
	{
		// Returns null, since the only state can be rebuilt from the binding's source type when
		// the condition is loaded.
		return null;
	}

	public static String getDisplayString()
	{
		// The label keys here use the "itemdeleted" prefix rather than the class name.
		return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.displaystring");
	}

	public static String getDisplayString(boolean forRecord)
	{
		if(forRecord)
			return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.recorddeleted.displaystring");
		else
			return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.categorydeleted.displaystring");
	}

	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		RecordCategoryDeletedCondition that = (RecordCategoryDeletedCondition) o;

		if(forRecord != that.forRecord) return false;

		return true;
	}

	public int hashCode()
	{
		// Returns 1 for records and 0 for categories, consistent with equals.
		return (forRecord ? 1 : 0);
	}

	protected ConditionConfigurator createConfigurator()
	{
		return new MyConditionConfigurator(forRecord);
	}

	/**
	 * Keeps the flag captured at creation; with no panel, finishConfiguration has nothing to apply
	 * and configurationIsValid is always true.
	 */
	private static class MyConditionConfigurator implements ConditionConfigurator
	{
		boolean forRecord = true;

		public MyConditionConfigurator(boolean forRecord)
		{
			this.forRecord = forRecord;
		}

		public String getDisplayString()
		{
			return RecordCategoryDeletedCondition.getDisplayString(forRecord);
		}

		public boolean hasConfigurationPanel()
		{
			return false;
		}

		public JPanel getConfigurationPanel()
		{
			return null;
		}

		public void finishConfiguration(boolean keepChanges)
		{
		}

		public boolean configurationIsValid()
		{
			return true;
		}
	}
}
