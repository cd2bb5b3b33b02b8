package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the RecordListener interface will receive events when
 * asset are added, modified or deleted.
 * 
 *
 */
public interface RecordListener extends EventListener {

	/**
	 * An asset has been deleted.
	 */
	public void recordDeleted( RecordEvent event );

	/**
	 * An asset has been modified.
	 */
	public void recordModified( RecordEvent event );

	/**
	 * An asset has been added to a catalog.
	 */
	public void recordAdded( RecordEvent event );
}
