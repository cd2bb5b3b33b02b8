package com.norridex.cumulus.event;

import java.util.EventListener;

/**
 * Interface for handling <code>CollectionEvent</code>s.
 */
public interface CollectionListener extends EventListener {

	/**
	 * This method is called when a record gets deleted.
	 *
	 * @param	event	the event with the following information:<br>
	 *			<li>database index
	 *			<li>record index
	 */
	public void recordDeleted(CollectionEvent event);
	
	/**
	 * This method is called when a record was modified.
	 *
	 * @param	event	the event with the following information:<br>
	 *			<li>database index
	 *			<li>record index
	 */
	public void recordModified(CollectionEvent event);
	
	/**
	 * This method is called when a record was added.
	 *
	 * @param	event	the event with the following information:<br>
	 *			<li>database index
	 *			<li>record index
	 */
	public void recordAdded(CollectionEvent event);
		
	/**
	 * This method is called when the primary collection of a database changed.
	 *
	 * @param	event	the event with the following information:<br>
	 *			<li>database index
	 *			<li>record index
	 */
	public void collectionChanged(CollectionEvent event);
		
}
