/*
 * Event with no payload that signals a change in connections; fire calls connectionsChanged on
 * each listener in the given list, in list order.
 */
package com.norridex.cumulus.activitymonitor.event;

import com.norridex.cumulus.events.BaseEventObject;

import java.util.List;

public class ConnectionsEvent<_Source> extends BaseEventObject<_Source, ConnectionsListener<_Source>> {
	@Override
	protected void fire(List<ConnectionsListener<_Source>> connectionsListeners) {
		for (ConnectionsListener<_Source> connectionsListener : connectionsListeners) {
			connectionsListener.connectionsChanged(this);
		}
	}
}
