/*
 * Callbacks for the four kinds of file change, each receiving the event that describes it.
 */
package com.norridex.cumulus.utils.filesystemwatchmanager.events;

import com.norridex.cumulus.events.BaseEventListener;

public interface WatchListener<_Source> extends BaseEventListener<_Source>
{
	void fileCreated( WatchEventObject<_Source> a_watchEventObject );
	void fileDeleted( WatchEventObject<_Source> a_watchEventObject );
	void fileModified( WatchEventObject<_Source> a_watchEventObject );
	void fileRenamed( WatchEventObject<_Source> a_watchEventObject );
}
