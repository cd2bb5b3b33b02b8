package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the CatalogListener interface will receive events when
 * catalogs are opened or closed.
 * 
 *
 */
public interface CatalogListener extends EventListener {

	/**
	 * A catalog has been opened.
	 */
	public void catalogOpened( CatalogEvent event );

	/**
	 * A catalog has been closed.
	 */
	public void catalogClosed( CatalogEvent event );
}
