/*
 * Integer keys, each built by JPack.buildKey from a four-character tag, that name the fields of a
 * stored trigger pack: its info, its owner and initiating user, and the type and data of its
 * condition and its action.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.utils.JPack;

public interface TriggerKeys
{
	static final int KEY_TRIGGER_INFO = JPack.buildKey("Info");
	static final int KEY_TRIGGER_OWNER = JPack.buildKey("Ownr");
	static final int KEY_TRIGGER_INITIATING_USER = JPack.buildKey("InUs");

	static final int KEY_TRIGGER_CONDITION = JPack.buildKey("Cond");
	static final int KEY_TRIGGER_CONDITION_TYPE = JPack.buildKey("Type");
	static final int KEY_TRIGGER_CONDITION_DATA = JPack.buildKey("TypD");

	static final int KEY_TRIGGER_ACTION = JPack.buildKey("Actn");
	static final int KEY_TRIGGER_ACTION_UID = JPack.buildKey("Actn"); // same value as KEY_TRIGGER_ACTION
	static final int KEY_TRIGGER_ACTION_DATA = JPack.buildKey("ActD");
}
