package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Class to capture when the front collection is changed.
 * 
 *
 */
public class FrontCollectionEvent extends EventObject {

	/** The new front collection. */
	private RecordCollection m_collection = null;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source     Source object which is the originator of this event.
	 * @param collection The RecordCollection that's about to be the front collection.
	 */
	public FrontCollectionEvent( Object source, RecordCollection collection ) {
		super( source );
		// collection is stored as given; null is not rejected, so getFrontCollection may return
		// null.
		m_collection = collection;
	}

	/**
	 * Return the new front collection.
	 */
	public RecordCollection getFrontCollection() {
		return m_collection;
	}
}
