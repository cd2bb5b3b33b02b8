package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the interface RecordCollectionListener will receive
 * events when thumbnails of a record collection are clicked.
 *
 */
public interface RecordCollectionListener extends EventListener {

	/**
	 * This method is triggered when a thumbnail was clicked.
	 */
	public void thumbnailClicked( RecordCollectionEvent event );

}
