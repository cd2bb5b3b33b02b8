package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * An event informing that a cataloging process has started or finished.
 *
 */
public class CatalogingEvent extends EventObject {

	private CatalogingProcess m_process = null;

	/**
	 * Constructor.
	 *
	 * @param source  Source object.
	 * @param process The CatalogingProcess concerned.
	 */
	public CatalogingEvent( Object source, CatalogingProcess process ) {
		super( source );
		// process is stored as given. null is not rejected, so getCatalogingProcess may return
		// null.
		m_process = process;
	}

	/**
	 * Return the CatalogingProcess belonging to the event.
	 */
	public CatalogingProcess getCatalogingProcess() {
		return m_process;
	}
}
