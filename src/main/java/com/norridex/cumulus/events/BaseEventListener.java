/*
 * Marker type tying each listener interface to the source type it observes.
 */
package com.norridex.cumulus.events;

import java.util.EventListener;

public interface BaseEventListener<_Source> extends EventListener {

}
