package com.norridex.cumulus.ui.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Our own little package for storing and retrieving listener/class information.
 *
 */

public class EventListenerHashMap {
	/**
	 * Our ArrayList of listeners.
	 */
	private HashMap m_listeners = new HashMap();
	/**
	 * Our ArrayList of corresponding classes.
	 */
	private HashMap m_classes   = new HashMap();

	/**
	 * Return a vector of all the listeners we know.
	 */
	public synchronized Object[] getListenerList(Object key) {
		ArrayList l;
		
		l = (ArrayList) m_listeners.get(key);
		if (l != null)
			return l.toArray();
		return new Object[0];
	}
	
	/**
	 * Return a vector of all the classes that belong to
	 * listeners we know.
	 */
	public synchronized Object[] getClassesList(Object key) {
		ArrayList c;
		
		c = (ArrayList) m_classes.get(key);
		if (c != null)
			return c.toArray();
		return new Object[0];
	}
	
	/**
	 * Get the listeners of the given type.
	 */
	public synchronized Object[] getListeners(Object key, Class myClass) {
		Object[] allListeners = getListenerList(key);
		Object[] allClasses   = getClassesList(key);
		int      count        = countListeners(key, myClass);
		Object[] theListeners = (Object[]) Array.newInstance(myClass, count);
		// Walks backwards, so the newest listener comes first. For example, adding A, B, C of one
		// type returns [C, B, A]. The array has runtime type myClass[], so it can be cast to that
		// type.
		for (int la = allListeners.length - 1, i = 0; la >= 0; la--)
			if (myClass == (Class) allClasses[la])
				theListeners[i++] = allListeners[la];
		return theListeners;
	}
	
	/**
	 * Return a vector of all the classes that belong to
	 * listeners of the given type.
	 */
	public synchronized Class[] getClasses(Object key, Class myClass) {
		Object[] allClasses   = getClassesList(key);
		int      count        = countListeners(key, myClass);
		Class[]  theClasses   = new Class[count];
		for (int la = allClasses.length - 1, i = 0; la >= 0; la--)
			if (myClass == (Class) allClasses[la])
				theClasses[i++] = (Class) allClasses[la];
		return theClasses;
	}
	
	/**
	 * Return the number of listeners alltogether.
	 */
	public int countListeners(Object key) {
		// Counts every listener under key, whatever its type.
		return getListenerList(key).length;
	}
	
	/**
	 * Return the number of listeners of the given type.
	 */
	public synchronized int countListeners(Object key, Class myClass) {
		int      count        = 0;
		Object[] allListeners = getListenerList(key);
		Object[] allClasses   = getClassesList(key);
		// Classes are compared by identity. A listener registered under a subclass is not counted
		// for its superclass.
		for (int la = 0; la < allListeners.length; la++)
			if ((Class) allClasses[la] == myClass)
				count++;
		return count;
	}
	
	/**
	 * Add a listener to our list.
	 */
	public synchronized void add(Object key, Class myClass, Object listener) {
		// A null listener or null key is silently ignored, and a listener that is not a myClass
		// instance throws IllegalArgumentException.
		if (listener == null)
			return;
		if (key == null)
			return;
		if (!myClass.isInstance(listener))
			throw new IllegalArgumentException("Listener " + listener + " is not of type " + myClass);
		
		// For each key, both lists have the same length, and index i pairs a listener with its
		// class.
		ArrayList l = (ArrayList) m_listeners.get(key);
		ArrayList c = (ArrayList) m_classes.get(key);
		if (l == null) {
			l = new ArrayList();
			m_listeners.put(key, l);
		}
		if (c == null) {
			c = new ArrayList();
			m_classes.put(key, c);
		}
		// The same listener may be added more than once. Each copy needs its own remove.
		l.add(listener);
		c.add(myClass);
	}
	
	/**
	 * Remove a listener and class pair from our list.
	 */
	public synchronized void remove(Object key, Class myClass, Object listener) {
		if (listener == null)
			return;
		if (!myClass.isInstance(listener))
			throw new IllegalArgumentException("Listener " + listener + " is not of type " + myClass);
		ArrayList l = (ArrayList)m_listeners.get(key);
		ArrayList c = (ArrayList)m_classes.get(key);
		if (l == null)
			return;
		// Only the first matching pair is removed. When the list empties, both map entries go, so
		// getListenerList returns an empty array.
		for (int i = 0; i < l.size();) {
			if (listener.equals(l.get(i)) &&
			    myClass.equals(c.get(i))) {
				l.remove(i);
				c.remove(i);
				if (l.isEmpty()) {
					m_listeners.remove(key);
					m_classes.remove(key);
				}
				break;
			}
			else
				i++;
		}
	}
	
	/**
	 * Remove all listeners of a particular type.
	 */
	public synchronized void remove(Object key, Class myClass) {
		// Copies are taken first, so the removes below do not change the arrays being walked.
		Object[] l = getListeners(key, myClass);
		Class[]  c = getClasses(key, myClass);
		for (int i = l.length - 1; i >= 0; i--)
			if (c[i] == myClass)
				remove(key, myClass, l[i]);
	}
	
	public synchronized String toString() {
		// Map values are per-key lists, so the count shown is the number of keys, not of
		// listeners.
		Object[] listeners = m_listeners.values().toArray();
		Object[] classes   = m_classes.values().toArray();
		String   s         = "EventListenerList: ";
		s += listeners.length + " listeners: ";
		for (int i = 0; i < listeners.length; i++) {
			s += " type " + classes[i];
			s += " listener " + listeners[i];
		}
		return s;
	}
}
