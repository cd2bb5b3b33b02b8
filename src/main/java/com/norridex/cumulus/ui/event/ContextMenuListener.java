package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A class implementing the ContextMenuListener interface will receive events when
 * contextMenus are on their way to be created/deleted on multiple selections.
 * 
 *
 */
public interface ContextMenuListener extends EventListener
{	
	/**
	 * A contextMenu has been created for multiple selections.
	 */
	public void contextMenuCreated( ContextMenuEvent event );
	
	/**
	 * A contextMenu is just being deleted for multiple selections.
	 */
	public void contextMenuDeleted( ContextMenuEvent event );
}
