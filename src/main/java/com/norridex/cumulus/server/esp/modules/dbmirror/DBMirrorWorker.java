package com.norridex.cumulus.server.esp.modules.dbmirror;

/**
 * ESP worker implementations should implement this interface in order
 * to do the actual "mirroring".
 */
public interface DBMirrorWorker
{
	/**
	 * Called by the ESP to start the mirroring.
	 */
	public void startMirroring(boolean ignore);

	/**
	 * Sent by the ESP if it becomes necessary to rebuild the whole database
	 * in the 3rd party sytem. May only be called after {@link #prepareMirroring()}
	 * has been called.
	 * 
	 * @param details the rebuild details, never <code>null</code>
	 * 
	 * @throws MirroringException if there was an error while retrieving and/or processing the rebuild data.
	 * @see DBRebuild
	 * @see #prepareMirroring()
	 */
	public void rebuild(DBRebuild details) throws MirroringException;

	/**
	 * Sent by the ESP if it becomes necessary to "start" a mirroring session.  
	 * This will usually correspond to "opening a connection to a remote system" 
	 * and similar imlementation details.
	 *  
	 * @throws MirroringException if preparations failed to complete sucessfully.
	 */
	public void prepareMirroring() throws MirroringException;

	/**
	 * Sent by the ESP after all data has been rebuilt (if neccessary) and the mirroring process
	 * is about to begin. The prepared task entry is supplied so that the implementation may clean up 
	 * entries after a full process as necessary (i.e. tables in the 3rd party system which may have 
	 * orphaned entries - if this can not be detected at any other time).
	 * 
	 * @param task the first task in the mirroring queue.
	 * 
	 * @throws MirroringException if the task can not be processed (i.e. connection to 3rd party system is lost)
	 */
	public void prepareMirroringFinished(MirroringTask task) throws MirroringException;

	/**
	 * @param task the mirroring task, never <code>null</code>
	 * 
	 * @throws MirroringException if the task can not be processed (i.e. connection to 3rd party system is lost)
	 */
	public void addTableEntry(MirroringTask task) throws MirroringException;

	/**
	 * @param task the mirroring task, never <code>null</code>
	 * 
	 * @throws MirroringException if the task can not be processed (i.e. connection to 3rd party system is lost)
	 */
	public void updateTableEntry(MirroringTask task) throws MirroringException;

	/**
	 * @param task the mirroring task, never <code>null</code>
	 * 
	 * @throws MirroringException if the task can not be processed (i.e. connection to 3rd party system is lost)
	 */
	public void deleteTableEntry(MirroringTask task) throws MirroringException;
	
	/**
	 * Stops all tasks that may already be enqueued for repetition. May be called
	 * after any number of task have been issued. As the {@link #prepareMirroring()} implicates
	 * a symetric call to this method, this "may" be called in response to an error when processing 
	 * a task. The idea is to cancel any resources that do wait for errors (HTTP connection for instance).
	 */
	public void stopMirroring();
}
