package com.norridex.cumulus.event;

import java.util.EventListener;

/**
 * Interface for handling <code>CatalogEvent</code>s.
 */
public interface CatalogListener extends EventListener {

	/**
	 * This method is called when a database gets closed.
	 *
	 * @param	event	the event with the following information:<br>
	 *			<li>database index
	 */
	public void catalogClosed(CatalogEvent event);
	
}
