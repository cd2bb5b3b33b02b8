package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.Pixmap;

import java.util.EventListener;

/**
 * A special thumbnail handler that is delegated the painting of the thumbnails.
 *
 */
public interface ShowThumbnailHandler extends EventListener
{
	/**
	 * This method is triggered when a thumbnail should be displayed by a plug-in showThumbnailHandler.
	 */
	public Pixmap showThumbnail(ShowThumbnailEvent event);
}
