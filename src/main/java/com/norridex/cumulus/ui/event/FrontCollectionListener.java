package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the interface FrontCollectionListener will receive events when
 * the front collection is changed.
 * 
 *
 */
public interface FrontCollectionListener extends EventListener {

	/**
	 * Called when a new front collection is added.
	 */
	public void frontCollectionChanged( FrontCollectionEvent event );
}
