/*
 * Keeps a registration object and its listeners under each numeric source key, and sends events to
 * them. fire looks up the key, stamps the event with a registration and queues delivery on one
 * daemon thread. Events for all keys therefore reach listeners in submission order, off the
 * caller's thread. fireImmediately delivers on the calling thread instead. All public methods
 * synchronize on the manager. Each delivery gets its own copy of the listener list, so listeners
 * added or removed later do not affect an event already queued.
 */
package com.norridex.cumulus.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EventManager<_Source, _Listener extends BaseEventListener<_Source>, _EventObject extends BaseEventObject<_Source, _Listener>> {
	private Map<Long, EventRegistration<_Source, _Listener>> listeners = new HashMap<>();
	/**
	 * A single worker thread. It is a daemon, so it does not keep the JVM alive, and queued events
	 * may go undelivered at exit.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		final AtomicInteger threadNumber = new AtomicInteger(1);
		final String namePrefix = "eventManagerThread-";

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
			t.setDaemon(true);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	});

	public EventManager() {
	}

	/**
	 * The registration object is stored only the first time a key is seen; later calls keep that
	 * first one. A listener added twice is kept twice and is called twice.
	 */
	public synchronized void addListener(long source, _Source registration, _Listener listener) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);
		if (eventRegistration == null) {
			eventRegistration = new EventRegistration<>(registration);
			listeners.put(source, eventRegistration);
		}

		eventRegistration.addListener(listener);
	}

	/**
	 * Removes one occurrence of the listener. Once none remain, the key is dropped, so a later
	 * addListener stores a fresh registration.
	 */
	public synchronized void removeListener(long source, _Listener listener) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);
		if (eventRegistration != null) {
			eventRegistration.removeListener(listener);
			if (!eventRegistration.hasListeners()) {
				listeners.remove(source);
			}
		}
	}

	public synchronized boolean hasListener(long source) {
		return listeners.get(source) != null;
	}

	/**
	 * Does nothing when the key has no listeners. Otherwise it sets the event's source before
	 * queuing, so getSource is set inside the callbacks.
	 */
	public synchronized void fire(long source, _EventObject eventObject) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);
		if (eventRegistration != null) {
			eventObject.setRegistration(eventRegistration.getRegistration());
			executorService.submit(new EventInstance(eventObject, eventRegistration.getListeners()));
		}
	}

	/**
	 * Like fire, but stamps the caller's registration instead of the stored one.
	 */
	public synchronized void fire(long source, _EventObject eventObject, _Source registration) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);
		if (eventRegistration != null) {
			eventObject.setRegistration(registration);
			executorService.submit(new EventInstance(eventObject, eventRegistration.getListeners()));
		}
	}

	public synchronized void fireImmediately(long source, _EventObject eventObject) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);
		if (eventRegistration != null) {
			eventObject.setRegistration(eventRegistration.getRegistration());
			try {
				// Listener exceptions are printed and swallowed. The listeners after a failing one
				// miss this event, but the caller does not see the error.
				eventObject.fire(eventRegistration.getListeners());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static class EventInstance<_Source, _Listener extends BaseEventListener<_Source>, _EventObject extends BaseEventObject<_Source, _Listener>> implements Callable<Object> {
		private _EventObject eventObject;
		private List<_Listener> listeners;
		private EventInstance(_EventObject eventObject, List<_Listener> listeners) {
			this.eventObject = eventObject;
			this.listeners = listeners;
		}

		@Override
		public Object call() throws Exception {
			try {
				// Exceptions are printed here because the Future from submit is discarded and
				// would hide them; the listeners after the failing one are skipped.
				eventObject.fire(listeners);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}
	}

	private static class EventRegistration<_Source, _Listener extends BaseEventListener<_Source>> {
		private _Source registration;
		private List<_Listener> listeners = new ArrayList<>();

		private EventRegistration(_Source registration) {
			this.registration = registration;
		}

		public void addListener(_Listener listener) {
			listeners.add(listener);
		}

		public void removeListener(_Listener listener) {
			listeners.remove(listener);
		}

		public boolean hasListeners() {
			return !listeners.isEmpty();
		}

		public _Source getRegistration() {
			return registration;
		}

		public List<_Listener> getListeners() {
			return new ArrayList<>(listeners);
		}
	}
}
