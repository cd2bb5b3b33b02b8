package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Class to capture when cataolgs are opened/closed.
 * 
 *
 */
public class CatalogEvent extends EventObject {

	/**
	 * The -1 and null defaults are always overwritten by the constructor, so the getters return
	 * exactly what the caller passed.
	 */
	private int        m_catalogID   = -1;
	private RecordCollection m_collection  = null;
	private boolean    m_bLastInApplication = false;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source     Source object which is the originator of this event.
	 * @param catalogID  Catalog ID of the catalog affected.
	 * @param collection The RecordCollection belonging to the catalog affected.
	 * @param bLastInApplication TRUE if the catalog is the last one in this Cumulus application.
	 */
	public CatalogEvent( Object source, int catalogID, RecordCollection collection, boolean bLastInApplication ) {
		// collection is stored without a null check, so getRecordCollection may return null.
		super( source );
		m_catalogID   = catalogID;
		m_collection  = collection;
		m_bLastInApplication = bLastInApplication;
	}

	/**
	 * Return the catalog ID of the catalog whose state has changed.
	 */
	public int getCatalogID() {
		return m_catalogID;
	}
	
	/**
	 * Return the RecordCollection for the catalog whose state has changed.
	 */
	public RecordCollection getRecordCollection() {
		return m_collection;
	}

	/**
	 * Check if the relevant catalog is the last in the application.
	 */
	public boolean isLastCatalog() {
		return m_bLastInApplication;
	}
}
