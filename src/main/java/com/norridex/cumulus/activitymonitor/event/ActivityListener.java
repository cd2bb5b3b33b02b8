/*
 * Callback interface through which ActivityEvent.fire hands each activity change to a listener.
 */
package com.norridex.cumulus.activitymonitor.event;

import com.norridex.cumulus.events.BaseEventListener;

public interface ActivityListener<_Source> extends BaseEventListener<_Source> {
	void activityChanged(ActivityEvent<_Source> activityEvent);
}
