package com.norridex.cumulus.event;

import java.util.EventObject;

/**
 * Notifies changes in a collection.
 */
public class CollectionEvent extends EventObject {
	
	/** the catalog index */
	private int m_catalogID = -1;
	
	/** the record index */
	private int m_recordID = -1;
	
	/**
	 * Constructs a CollectionEvent.
	 *
	 * @param	source	the source of the event.
	 * @param	catalogID the catalog index of this event
	 * @param	recordID the record index of this event, if any
	 */
	public CollectionEvent(Object source, int catalogID, int recordID) {
		super(source);
		m_catalogID = catalogID;
		m_recordID = recordID;
	}
	
	/**
	 * Returns the database index for this event.
	 */
	public int getCatalogID() {
		return m_catalogID;
	}
	
	/**
	 * Returns the record index for this event, if any.
	 */
	public int getRecordID() {
		return m_recordID;
	}

}
