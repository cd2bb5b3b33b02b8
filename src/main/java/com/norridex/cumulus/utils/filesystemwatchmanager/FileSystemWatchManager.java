/*
 * Watches folders for file changes through native code and passes each change to caller listeners.
 * addWatch validates the folder and gets a watch ID from native code. It then wraps the listener
 * in a ListenerWrapper bound to that ID and registers the wrapper in one static EventManager,
 * keyed by this manager's native handle. fireWatchEvent builds a WatchEventObject for a handle and
 * fires it to the wrappers under that handle, and each wrapper passes on only events for its own
 * watch ID. removeWatch undoes both registrations, and finalize releases the native side.
 */
package com.norridex.cumulus.utils.filesystemwatchmanager;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchEventObject;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FileSystemWatchManager
{
	/**
	 * One event manager is shared by all instances, and listeners are grouped by each instance's
	 * native handle, so a fired event stays with the manager that owns the handle. The raw
	 * constructor call is why unchecked warnings are suppressed.
	 */
	@SuppressWarnings("unchecked")
	private static EventManager< FileSystemWatchManager, WatchListener<FileSystemWatchManager>, WatchEventObject<FileSystemWatchManager> > watchEventManager = new EventManager();

	/**
	 * Keyed by the caller's listener, so each listener maps to its latest wrapper. Adding the same
	 * listener again links the earlier wrapper behind the new one.
	 */
	private Map< WatchListener<FileSystemWatchManager>, ListenerWrapper> wrappedListeners = new HashMap<WatchListener<FileSystemWatchManager>, ListenerWrapper>();

	public FileSystemWatchManager()
	{
		// Native state is set up here, before any watch can be added.
		initNative1();
	}
	private native void initNative1();
	/**
	 * Handle used as the key in the shared event manager; no Java code in this class assigns it.
	 */
	private long m_native;

	public int addWatch( File a_folder, boolean a_watchRecursive, WatchListener<FileSystemWatchManager> a_watchListener )
	{
		// Null, missing and non-directory paths are rejected before any native call, so a failed
		// check leaves no watch or listener behind.
		if( a_folder == null
		||  !a_folder.exists()
		||  !a_folder.isDirectory()
		)
		{
			throw new InvalidArgumentException("Invalid folder reference: " + a_folder);
		}

		// The native side gets the absolute path, so a relative folder resolves against the
		// working directory at call time.
		int watchID = addWatch1( a_folder.getAbsolutePath(), a_watchRecursive );

		// The wrapper carries the watch ID, so when one listener is added for several folders,
		// each wrapper forwards only its own folder's events.
		ListenerWrapper listenerWrapper = new ListenerWrapper( watchID, a_watchListener );

		// Add the wrapper to the map, so we have a handle on it
		listenerWrapper.next = wrappedListeners.put( a_watchListener, listenerWrapper );

		// Add the wrapper to the event manager
		watchEventManager.addListener( m_native, this, listenerWrapper );

		return watchID;
	}
	private native int addWatch1( String a_folderName, boolean a_watchRecursive );

	///////////////////////////////////////////////////////////////////////////
	// removeWatch()
	public void removeWatch( int a_watchID, WatchListener<FileSystemWatchManager> a_watchListener )
	{
		// The listener's whole chain is taken out of the map, and then the wrapper with the given
		// watch ID is unlinked. Example: adding listener L for watch 5 and then watch 7 leaves the
		// chain 7 then 5; removeWatch(5, L) steps past 7, sets 7's next to null and puts 7 back
		// under L.
		ListenerWrapper head = wrappedListeners.remove(a_watchListener);
		ListenerWrapper listenerWrapper = head, prev = null;
		while( listenerWrapper != null && listenerWrapper.watchID != a_watchID ) { prev = listenerWrapper; listenerWrapper = listenerWrapper.next; }
		if( listenerWrapper != null ) { if( prev == null ) head = listenerWrapper.next; else prev.next = listenerWrapper.next; }
		// The chain goes back into the map only if wrappers remain, so a listener with no watches
		// left has no map entry.
		if( head != null ) wrappedListeners.put( a_watchListener, head );

		watchEventManager.removeListener( m_native, listenerWrapper );

		removeWatch1( a_watchID );
	}
	private native void removeWatch1( int a_watchID );

	///////////////////////////////////////////////////////////////////////////
	// fireWatchEvent()
	private static void fireWatchEvent( long a_m_native, int a_watchID, final int a_eventType, final String a_fileName, final String a_oldFileName )
	{
		// Events for a handle with no registered listeners are dropped without building an event
		// object. EventType.find throws for a type code other than 1 to 4.
		if( watchEventManager.hasListener( a_m_native ) )
		{
			watchEventManager.fire( a_m_native, new WatchEventObject<FileSystemWatchManager>( a_watchID, WatchEventObject.EventType.find(a_eventType), new File(a_fileName), new File(a_oldFileName) ) );
		}
	}

	////////////////////////////////////////////////////////
	// finalizer()
	@Override
	protected void finalize()
	{
		// Native resources are released first, and any Throwable from the superclass finalizer is
		// ignored.
		finalizeNative1();

		try { super.finalize(); } catch( Throwable t ) { }
	}
	private native void finalizeNative1();

	////////////////////////////////////////////////////////
	// ListenerWrapper
	private static final class ListenerWrapper implements WatchListener<FileSystemWatchManager>
	{
		/**
		 * The adapter forwards to the caller's listener only the events whose watch ID equals
		 * watchID. next links the wrappers that share one caller listener, newest first.
		 */
		private int watchID = 0;
		private WatchListener<FileSystemWatchManager> watchListener;
		private ListenerWrapper next;

		private ListenerWrapper( int a_watchID, WatchListener<FileSystemWatchManager> a_watchListener )
		{
			watchID = a_watchID;
			watchListener = a_watchListener;
		}

		@Override
		public void fileCreated( WatchEventObject<FileSystemWatchManager> watchEventObject )
		{
			// Any wrapper under the same handle can receive an event, so this check keeps other
			// watches' events away from the caller.
			if( watchEventObject.getWatchID() == watchID )
				watchListener.fileCreated( watchEventObject );
		}

		@Override
		public void fileDeleted( WatchEventObject<FileSystemWatchManager> watchEventObject )
		{
			if( watchEventObject.getWatchID() == watchID )
				watchListener.fileDeleted( watchEventObject );
		}

		@Override
		public void fileModified( WatchEventObject<FileSystemWatchManager> watchEventObject )
		{
			if( watchEventObject.getWatchID() == watchID )
				watchListener.fileModified( watchEventObject );
		}

		@Override
		public void fileRenamed( WatchEventObject<FileSystemWatchManager> watchEventObject )
		{
			if( watchEventObject.getWatchID() == watchID )
				watchListener.fileRenamed( watchEventObject );
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// test main()
	public static void main( String[] a_args )
	{
		// Manual test: starts the framework, watches /tmp recursively for a minute while printing
		// numbered events by type, and removes the watch. It then drops the manager and forces
		// garbage collection and finalization to prompt finalize to run.
		try
		{
			Cumulus.CumulusStart();

			Thread.sleep(1 * 1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		FileSystemWatchManager fileSystemWatchManager = new FileSystemWatchManager();

		WatchListener<FileSystemWatchManager> watchListener = new WatchListener<FileSystemWatchManager>()
		{
			AtomicLong createdCount = new AtomicLong();
			AtomicLong deletedCount = new AtomicLong();
			AtomicLong modifiedCount = new AtomicLong();
			AtomicLong renamedCount = new AtomicLong();

			public void fileCreated(WatchEventObject<FileSystemWatchManager> a_watchEventObject)
			{
				System.out.println(createdCount.incrementAndGet() + " fileCreated = " + a_watchEventObject);
			}

			public void fileDeleted(WatchEventObject<FileSystemWatchManager> a_watchEventObject)
			{
				System.out.println(deletedCount.incrementAndGet() + " fileDeleted = " + a_watchEventObject);
			}

			public void fileModified(WatchEventObject<FileSystemWatchManager> a_watchEventObject)
			{
				System.out.println(modifiedCount.incrementAndGet() + " fileModified = " + a_watchEventObject);
			}

			public void fileRenamed(WatchEventObject<FileSystemWatchManager> a_watchEventObject)
			{
				System.out.println(renamedCount.incrementAndGet() + " fileRenamed = " + a_watchEventObject);
			}
		};

		int watchID = fileSystemWatchManager.addWatch( new File("/tmp"), true, watchListener );

		System.out.println("      got watchID = " + watchID);

		// Sleep for a while
		try
		{
			Thread.sleep(60 * 1 * 1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		fileSystemWatchManager.removeWatch( watchID, watchListener );

		// Clearing the only reference makes the manager eligible for collection, so the loop below
		// can lead to its finalize running.
		fileSystemWatchManager = null;

		try
		{
			for( int i = 0; i < 100; i++ )
			{
				System.gc();
				System.runFinalization();
			}

			Thread.sleep(0 * 1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		Cumulus.CumulusStop();
	}
}
