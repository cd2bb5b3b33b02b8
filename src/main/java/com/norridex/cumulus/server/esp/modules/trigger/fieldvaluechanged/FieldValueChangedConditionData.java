/*
 * Wraps a field-value-changed condition's JPack and reads the field short ID stored under
 * KEY_FIELD_SHORT_ID, with -1 as the default.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.db.trigger.FieldValueChangedConditionKeys;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class FieldValueChangedConditionData extends RecordPackWrapper implements FieldValueChangedConditionKeys
{
	public FieldValueChangedConditionData(JPack coreData)
	{
		super(coreData);
	}

	public int getFieldShortID()
	{
		return getOption(KEY_FIELD_SHORT_ID, -1);
	}
}
