/*
 * Callback interface that ConnectionsEvent.fire calls once per listener, passing the event itself.
 */
package com.norridex.cumulus.activitymonitor.event;

import com.norridex.cumulus.events.BaseEventListener;

public interface ConnectionsListener<_Source> extends BaseEventListener<_Source> {
	void connectionsChanged(ConnectionsEvent<_Source> connectionsEvent);
}
