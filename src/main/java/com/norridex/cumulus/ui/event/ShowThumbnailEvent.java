package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.Pixmap;

import java.util.EventObject;

/**
 * This event is called when a thumbnail is displayed.
 *
 */
public class ShowThumbnailEvent extends EventObject
{
	private int m_recordID = -1;
	private Pixmap m_pixmap = null;
	
	public ShowThumbnailEvent( Object source, int recordID, Pixmap pixmap )
	{
		super( source );
		m_recordID = recordID;
		// pixmap is stored as given; null is not rejected, so getPixmap may return null.
		m_pixmap   = pixmap;
	}
	
	/**
	 * Return the thumbnail Pixmap.
	 */
	public Pixmap getPixmap()
	{
		return m_pixmap;
	}
	
	/**
	 * Return the record ID of the thumbnail to be displayed.
	 */
	public int getRecordID()
	{
		return m_recordID;
	}
}
