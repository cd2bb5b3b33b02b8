/*
 * Tracks a running cataloging process, registers it under a numeric ID in a shared static map, and
 * forwards each asset outcome to its listeners. The constructor builds the CatalogCollection and
 * then registers the process. The fire methods send record-based events for added and updated
 * assets, and path-based events for ignored and failed ones.
 */
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.RecordItemCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Access to a running cataloging process.
 *
 */
public class CatalogingProcess
{	
	/**
	 * Guarded by the class lock; an entry stays here until removeProcessByID is called with its
	 * ID.
	 */
	private static final HashMap<Integer, CatalogingProcess> m_processes = new HashMap<Integer, CatalogingProcess>( );
	/**
	 * Next ID to hand out: the first process gets 1, the second 2, and so on.
	 */
	private static int nextShortID = 1;
	
	private CatalogCollection catalogCollection = null;
	private int shortID = -1;
	private final Set<CatalogingProcessListener> listeners;
	private boolean isOver = false;
	
	public static synchronized CatalogingProcess getProcessByID( int processID )
	{
		return m_processes.get( processID );
	}
	
	public static synchronized void removeProcessByID( int processID )
	{
		m_processes.remove( processID );
	}
	
	public CatalogCollection getCatalogCollection( )
	{
		return catalogCollection;
	}
	
	public int getID( )
	{
		return shortID;
	}
	
	public CatalogingProcess( final RecordItemCollection collection )
	{
		catalogCollection = new CatalogCollection( collection, collection.getCatalog( ).getAllCategoriesItemCollection( ) );
		listeners = new HashSet<CatalogingProcessListener>( );
		// Reading and incrementing the counter under the class lock, the same lock the static
		// methods use, keeps two processes built at once from sharing an ID.
		synchronized( CatalogingProcess.class )
		{
			shortID = nextShortID++;
			m_processes.put( shortID, this );
		}
	}
	
	public synchronized void addCatalogingProcessListener( CatalogingProcessListener l )
	{
		// A null listener is dropped; since listeners is a set, adding the same one twice keeps
		// one entry.
		if ( l != null )
		{
			listeners.add( l );
		}
	}
	
	public synchronized void removeCatalogingProcessListener( CatalogingProcessListener l )
	{
		listeners.remove( l );
	}
	
	public synchronized CatalogingProcessListener[] getCatalogingProcessListeners( )
	{
		return listeners.toArray( new CatalogingProcessListener[listeners.size( )] );
	}
	
	public synchronized void fireAssetAdded( int recordID )
	{
		try
		{
			// If this lookup throws, the outer catch ends the call and no listener is told.
			final Record record = catalogCollection.getRecords( ).getRecordByID( recordID );
			final CatalogingProcessEvent event = new CatalogingProcessEvent( this, record );
			// Loops over a copied array, so a listener that adds or removes listeners during its
			// callback cannot disturb this loop.
			for ( final CatalogingProcessListener l : getCatalogingProcessListeners( ) )
			{
				// A listener that throws does not stop the remaining ones from being called.
				try { l.assetAdded( event ); }
				catch ( final Exception e ) { /* Tobe ignored! */ }
			}
		}
		catch ( final Exception e ) { /* Tobe ignored! */ }
	}
	
	public synchronized void fireAssetUpdated( int recordID )
	{
		try
		{
			final Record record = catalogCollection.getRecords( ).getRecordByID( recordID );
			final CatalogingProcessEvent event = new CatalogingProcessEvent( this, record );
			for ( final CatalogingProcessListener l : getCatalogingProcessListeners( ) )
			{
				try { l.assetUpdated( event ); }
				catch ( final Exception e ) { /* Tobe ignored! */ }
			}
		}
		catch ( final Exception e ) { /* Tobe ignored! */ }
	}
	
	public synchronized void fireAssetIgnored( String assetPath )
	{
		try
		{
			// Ignored assets have no record, so the event carries the path, ID -1 and no error.
			final CatalogingProcessEvent event = new CatalogingProcessEvent( this, assetPath, -1, null );
			for ( final CatalogingProcessListener l : getCatalogingProcessListeners( ) )
			{
				try { l.assetIgnored( event ); }
				catch ( final Exception e ) { /* Tobe ignored! */ }
			}
		}
		catch ( final Exception e ) { /* Tobe ignored! */ }
	}
	
	public synchronized void fireAssetFailed( String assetPath, String error )
	{
		try
		{
			final CatalogingProcessEvent event = new CatalogingProcessEvent( this, assetPath, -1, error );
			for ( final CatalogingProcessListener l : getCatalogingProcessListeners( ) )
			{
				try { l.assetFailed( event ); }
				catch ( final Exception e ) { /* Tobe ignored! */ }
			}
		}
		catch ( final Exception e ) { /* Tobe ignored! */ }
	}
	
	public synchronized boolean isOver( )
	{
		return isOver;
	}
	
	public synchronized void setIsOver( boolean isOver )
	{
		this.isOver = isOver;
	}
}
