package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Class to capture when records are changed.
 * 
 *
 */
public class RecordEvent extends EventObject {

	/** Catalog ID of the catalog affected. */
	private int m_catalogID = -1;
	/** Asset ID of the asset affected. */
	private int m_recordID  = -1;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source    Source object which is the originator of this event.
	 * @param catalogID Catalog ID of the catalog affected.
	 * @param recordID  Asset ID of the Asset affected.
	 */
	public RecordEvent( Object source, int catalogID, int recordID ) {
		super( source );
		// Both IDs are stored as given. The -1 defaults are always replaced by the constructor
		// arguments, and the values are not checked.
		m_catalogID = catalogID;
		m_recordID  = recordID;
	}

	/**
	 * Return the catalog ID of the catalog where the asset affected now sits.
	 */
	public int getCatalogID() {
		return m_catalogID;
	}

	/**
	 * Return the record ID of the record affected.
	 */
	public int getRecordID() {
		return m_recordID;
	}
}
