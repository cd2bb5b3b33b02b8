/*
 * Describes one file change: its watch ID, its kind, the affected file and the previous file. It
 * delivers itself to listeners by calling the callback that matches its kind.
 */
package com.norridex.cumulus.utils.filesystemwatchmanager.events;

import com.norridex.cumulus.events.BaseEventObject;

import java.io.File;
import java.util.List;

public class WatchEventObject<_Source> extends BaseEventObject<_Source, WatchListener<_Source>>
{
	public enum EventType
	{
		created(1),
		modified(2),
		deleted(3),
		renamed(4);

		private int id;

		EventType( int id ) {   this.id = id;   }

		/**
		 * Linear search over the four constants by numeric code; any other code, such as 0 or 5,
		 * throws EnumConstantNotPresentException instead of returning null.
		 */
		public static EventType find( int a_id )
		{
			for( EventType eventType : values() )
			{
				if( eventType.id == a_id )
					return eventType;
			}

			throw new EnumConstantNotPresentException( EventType.class, "Unknown ID " + a_id );
		}
	}

	private int watchID;
	private EventType eventType;
	private File file;
	private File oldFile;

	public WatchEventObject( int a_watchID, EventType a_eventType, File a_file, File a_oldFile )
	{
		watchID = a_watchID;
		eventType = a_eventType;
		file = a_file;
		oldFile = a_oldFile;
	}

	public File getFile() { return file; }

	public File getOldFile() { return oldFile; }

	public int getWatchID() { return watchID; }

	/**
	 * Each event type calls a different listener method on every listener in list order, and an
	 * empty list does nothing.
	 */
	@Override
    protected void fire(List<WatchListener<_Source>> a_listeners)
	{
	    switch( eventType )
	    {
	        case created :
	            for( WatchListener<_Source> watchListener : a_listeners )
	            {
	                watchListener.fileCreated(this);
	            }
	            break;

	        case modified :
	            for( WatchListener<_Source> watchListener : a_listeners )
	            {
	                watchListener.fileModified(this);
	            }
	            break;

	        case deleted :
	            for( WatchListener<_Source> watchListener : a_listeners )
	            {
	                watchListener.fileDeleted(this);
	            }
	            break;

	        case renamed :
	            for( WatchListener<_Source> watchListener : a_listeners )
	            {
	                watchListener.fileRenamed(this);
	            }
	            break;
	    }
	}

    @Override
    public String toString()
    {
        // The watch ID is not part of this text, and source comes from the base event class.
        return getClass().getName() + "[source=" + source + ", type=" + eventType + ", file=" + file + ", oldFile=" + oldFile + "]";
    }
}
