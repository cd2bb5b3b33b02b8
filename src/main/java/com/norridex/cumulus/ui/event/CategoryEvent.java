package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Class to capture when categories are changed.
 * 
 *
 */
public class CategoryEvent extends EventObject {

	/** Catalog ID of the catalog affected. */
	private int m_catalogID  = -1;
	/** Category ID of the category affected. */
	private int m_categoryID = -1;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source     Source object which is the originator of this event.
	 * @param catalogID  Catalog ID of the catalog affected.
	 * @param categoryID Category ID of the category affected.
	 */
	public CategoryEvent( Object source, int catalogID, int categoryID ) {
		// Both IDs are stored as given. The -1 defaults are always replaced by the constructor,
		// and no check is made on the values.
		super( source );
		m_catalogID  = catalogID;
		m_categoryID = categoryID;
	}

	/**
	 * Return the catalog ID of the catalog that owns the category affected.
	 */
	public int getCatalogID() {
		return m_catalogID;
	}

	/**
	 * Return the category ID of the category affected.
	 */
	public int getCategoryID() {
		return m_categoryID;
	}
}
