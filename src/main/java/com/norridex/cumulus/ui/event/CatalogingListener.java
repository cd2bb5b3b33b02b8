package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the CatalogingListener will receive events when
 * cataloging processes are started or finished.
 *
 */
public interface CatalogingListener extends EventListener {
	/**
	 * A cataloging process has been started.
	 */
	public void catalogingProcessStarted( CatalogingEvent event );

	/**
	 * A cataloging process has finished.
	 */
	public void catalogingProcessFinished( CatalogingEvent event );
}
