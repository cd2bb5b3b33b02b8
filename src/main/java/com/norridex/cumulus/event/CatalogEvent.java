package com.norridex.cumulus.event;

import java.util.EventObject;

/**
 * Notifies database closings.
 */
public class CatalogEvent extends EventObject {
	
	/** the catalog index */
	private int m_catalogID = -1;
	
	/**
	 * Constructs a CatalogEvent.
	 *
	 * @param	source	the source of the event.
	 * @param	catalogID the catalog index of this event
	 */
	public CatalogEvent(Object source, int catalogID) {
		super(source);
		m_catalogID = catalogID;
	}
	
	/**
	 * Returns the database index for this event.
	 */
	public int getCatalogID() {
		return m_catalogID;
	}

}
