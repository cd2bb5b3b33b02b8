package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the interface SelectionListener will receive events when
 * the current selection is changed.
 * 
 *
 */
public interface SelectionListener extends EventListener {

	/**
	 * Called when a new selection is created.
	 */
	public void selectionChanged( SelectionEvent event );
}
