package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.CategoryCollection;
import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Class to capture when new selections are created.
 * 
 *
 */
public class SelectionEvent extends EventObject {

	/** The selection record collection */
	private Object m_collection = null;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source     Source object which is the originator of this event.
	 * @param collection The selected collection.
	 */
	public SelectionEvent( Object source, Object collection ) {
		super( source );
		m_collection = collection;
	}

	/**
	 * Return the now updated selection.
	 */
	public RecordCollection getRecordCollection() {
		// Returns null when the stored object is a CategoryCollection, another type or null. At
		// most one of the two typed getters is non-null for one event.
		if ( m_collection instanceof RecordCollection )
			return (RecordCollection) m_collection;
		else return null;
	}

	/**
	 * Return the now updated category selection.
	 */
	public CategoryCollection getCategoryCollection() {
		if ( m_collection instanceof CategoryCollection )
			return (CategoryCollection) m_collection;
		else return null;
	}

	/**
	 * Return the now updated selection.
	 */
	public Object getCollection() {
		return m_collection;
	}
}
