/*
 * JPack keys, built from four-character tags, under which FieldValueChangedCondition stores its
 * settings.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.utils.JPack;

public interface FieldValueChangedConditionKeys
{
	int KEY_DO_NOT_USE_SPECIFIC_FIELD = JPack.buildKey("DNUF");
	int KEY_FIELD_SHORT_ID = JPack.buildKey("Fild");
	int KEY_WAIT_FOR_SPECIFIC_CONDITION = JPack.buildKey("Wait");
	int KEY_SPECIFIC_CONDITION = JPack.buildKey("Cond");
}
