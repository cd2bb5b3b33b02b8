package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the CategoryListener interface will receive events when
 * Categories are added, modified or deleted.
 * 
 *
 */
public interface CategoryListener extends EventListener {

	/**
	 * A Category has been deleted.
	 */
	public void categoryDeleted( CategoryEvent event );

	/**
	 * A Category has been modified.
	 */
	public void categoryModified( CategoryEvent event );

	/**
	 * A Category has been added to a catalog.
	 */
	public void categoryAdded( CategoryEvent event );
}
