package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Class to capture when thumbnails are activated.
 * 
 *
 */
public class RecordCollectionEvent extends EventObject {

	/**
	 * The index of the thumbnail that was activated.
	 */
	private int m_index = -1;

	/**
	 * Constructor. Takes the following arguments:
	 *
	 * @param source Source object which is the originator of this event.
	 * @param index  The index of the thumbnail that was activated.
	 */
	public RecordCollectionEvent( Object source, int index ) {
		super( source );
		// index is stored as given. The -1 default is always overwritten, and no range check is
		// made.
		m_index = index;
	}

	/**
	 * Return the index of the thumbnail that was activated.
	 */
	public int getThumbnailIndex() {
		return m_index;
	}
}
