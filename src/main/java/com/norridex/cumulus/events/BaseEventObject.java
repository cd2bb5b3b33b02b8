/*
 * Base for events that deliver themselves: fire passes the event to a listener list, and the
 * source is attached later through setRegistration.
 */
package com.norridex.cumulus.events;

import java.util.EventObject;
import java.util.List;

public abstract class BaseEventObject<_Source, _Listener extends BaseEventListener<_Source>> extends EventObject {
	private static final Object DUMMY_EVENT_SOURCE = new Object();

	protected _Source registration;

	public BaseEventObject() {
		// EventObject rejects a null source, so a shared placeholder is passed, and getSource
		// returns the registration instead.
		super(DUMMY_EVENT_SOURCE);
	}

	protected abstract void fire(List<_Listener> listeners);

	void setRegistration(_Source registration) {
		this.registration = registration;
	}

	@Override
	public _Source getSource() {
		return registration;
	}
}
