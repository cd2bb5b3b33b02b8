package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.CategoryCollection;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Class to capture when a contextMenu is created/deleted on multiple selections.
 *
 */
public class ContextMenuEvent extends EventObject
{
	/* The worthy subject of the contextMenu. */
	private RecordCollection	m_recordCollection	= null;
	/**
	 * Either collection may be null. The constructor stores all arguments without checks.
	 */
	private CategoryCollection	m_categoryCollection= null;
	private Menu				m_contextMenu		= null;
	private boolean				m_bSelection		= false;
	
	/**
	 * bSelection true marks a menu for a multiple selection. contextMenu is also stored as given
	 * and may be null.
	 */
	public ContextMenuEvent( Object source, RecordCollection recordCollection, CategoryCollection categoryCollection, Menu contextMenu, boolean bSelection )
	{
		super( source );
		m_recordCollection	= recordCollection;
		m_categoryCollection= categoryCollection;
		m_contextMenu		= contextMenu;
		m_bSelection		= bSelection;
	}
	
	/**
	 * Return the Record collection that just needed the context menu.
	 */
	public RecordCollection getRecordCollection()
	{
		return m_recordCollection;
	}
	
	/**
	 * Return the Category collection that just needed the context menu.
	 */
	public CategoryCollection getCategoryCollection()
	{
		return m_categoryCollection;
	}
	
	/**
	 * Return the context Menu that is about to be or has just been deleted.
	 */
	public Menu getContextMenu()
	{
		return m_contextMenu;
	}
	
	/**
	 * Return if this is a multiple selection contextMenu.
	 */
	public boolean isSelectionMenu()
	{
		return m_bSelection;
	}
}
