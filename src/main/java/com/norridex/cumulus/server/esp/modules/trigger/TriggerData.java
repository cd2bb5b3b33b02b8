/*
 * Wraps a trigger's core JPack through RecordPackWrapper, reads the owner and initiating user UID
 * under TriggerKeys keys with null as the default, and carries the server object given at
 * construction, untyped.
 */
package com.norridex.cumulus.server.esp.modules.trigger;

import com.norridex.cumulus.db.trigger.TriggerKeys;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class TriggerData extends RecordPackWrapper implements TriggerKeys
{
	private Object _server;

	public TriggerData(JPack coreData, Object server)
	{
		super(coreData);
		_server = server;
	}

	public String getOwner()
	{
		return getOption(KEY_TRIGGER_OWNER, (String)null);
	}

	public String getInitiatingUserUID()
	{
		return getOption(KEY_TRIGGER_INITIATING_USER, (String) null);
	}

	public Object getServer()
	{
		return _server;
	}
}
