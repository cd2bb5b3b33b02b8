/*
 * Event object carrying a float activity value; fire delivers it by calling activityChanged on
 * each listener in the given list, in list order.
 */
package com.norridex.cumulus.activitymonitor.event;

import com.norridex.cumulus.events.BaseEventObject;

import java.util.List;

public class ActivityEvent<_Source> extends BaseEventObject<_Source, ActivityListener<_Source>> {
	private float activity;

	public ActivityEvent(float activity) {
		this.activity = activity;
	}
	
	public float getActivity() {
		return activity;
	}
	
	/**
	 * Text form is the runtime class name followed by the value in brackets, for example
	 * ActivityEvent[0.5] with the package prefix.
	 */
	public String toString() {
		return this.getClass().getName() + "[" + activity + "]"; 
	}

	@Override
	protected void fire(List<ActivityListener<_Source>> activityListeners) {
		for (ActivityListener<_Source> activityListener : activityListeners) {
			activityListener.activityChanged(this);
		}
	}
}
