/*
 * Keeps a condition whose type has no local implementation intact. The type and raw data pack are
 * stored, getConditionData returns the pack unchanged, every source type is accepted, no
 * configurator is offered, and equality and hashing look only at the data pack.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * Used whenever a condition type can not be resolved to a locally
 * known condition. Its data pack is kept and returned unchanged.
 */
public class UnknownCondition extends Condition
{

	private static final BundleCache bundleCache = BundleCache.getCacheInstance(UnknownCondition.class.getClassLoader(), "cjc");

	/**
	 * Lists all six TriggerManager source types, so a condition of unknown type is allowed on any
	 * binding.
	 */
	private static final int[] SUPPORTED_SOURCE_TYPES = { TriggerManager.SOURCE_TYPE_RECORD,
		TriggerManager.SOURCE_TYPE_RECORDS, TriggerManager.SOURCE_TYPE_CATEGORY,
		TriggerManager.SOURCE_TYPE_CATEGORIES, TriggerManager.SOURCE_TYPE_CATALOG,
		TriggerManager.SOURCE_TYPE_SERVER
	};

	// stores the data to be given back unchanged
	private JPack conditionData;

	UnknownCondition(int conditionType, JPack conditionData)
	{
		super(conditionType);
		this.conditionData = conditionData;
	}

	public int[] getSupportedSourceTypes()
	{
		return SUPPORTED_SOURCE_TYPES;
	}

    protected JPack getConditionData() throws InvalidStateException, CumulusException
    {
        return conditionData;
    }

	public String getDisplayString()
	{
		return bundleCache.getStringFromBundle("conditions.unkowncondition.ui.displaystring", new Object[]{String.valueOf(type)});
	}

	public ConditionConfigurator createConfigurator()
	{
		// Callers get null here and must treat the condition as not configurable.
		return null;
	}

	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}

		if (!(o instanceof UnknownCondition)) {
			return false;
		}

		UnknownCondition unknownCondition = (UnknownCondition) o;

		// The type is not compared: two unknown conditions with different types but equal data
		// packs are equal, which matches hashCode.
		if (conditionData != null ? !conditionData.equals(unknownCondition.conditionData) : unknownCondition.conditionData != null) {
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		return conditionData != null ? conditionData.hashCode() : 0;
	}
}
