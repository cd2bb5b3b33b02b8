/*
 * Carries one asset outcome from a cataloging process: either a Record, or an asset name with an
 * ID and an optional error text.
 */
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.Record;

import java.util.EventObject;

/**
 * An event fired by a cataloging process about an asset it has processed.
 *
 */
public class CatalogingProcessEvent extends EventObject
{	
	private String m_name = null;
	private int	m_id = -1;
	private String m_error = null;
	private Record m_record = null;
	
	public CatalogingProcessEvent( Object source, String name, int id, String error )
	{
		super( source );
		m_name = name;
		m_id = id;
		m_error = error;
	}
	
	/**
	 * Leaves name and error null and the ID at -1, so readers can tell which form they got.
	 */
	public CatalogingProcessEvent( Object source, Record record )
	{
		super( source );
		m_record = record;
	}

	public String getAssetName( )
	{
		return m_name;
	}
	
	public int getAssetID( )
	{
		return m_id;
	}
	
	public String getError( )
	{
		return m_error;
	}
	
	public Record getRecord( )
	{
		return m_record;
	}
}
