/*
 * Read-only FieldList view over an entry list and session supplied at construction. Counting and
 * indexed lookup go to that list. The add methods return null, and move, remove and
 * addAllMatchingModuleFields do nothing, so this class never changes the contents.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;

import java.util.List;

class ModuleFieldListImpl
	extends FieldList
{
	private CumulusSession session;
	private List<FieldListEntry> fieldList;
	
	ModuleFieldListImpl(CumulusSession session, List<FieldListEntry> fieldList)
	{
		this.session = session;
		this.fieldList = fieldList;
	}
	
	@Override
	public CumulusSession getCumulusSession()
	{
		return session;
	}
	
	@Override
	public FieldListEntry addFieldListEntry(GUID fid, GUID moduleID, int columnIndex)
	{
		return null;
	}
	
	@Override
	public FieldListEntry addFieldListEntry(GUID fid, GUID moduleID)
	{
		return null;
	}
	
	@Override
	public void addAllMatchingModuleFields()
	{
		// nothing
	}
	
	@Override
	public int countFieldListEntries()
	{
		return fieldList.size();
	}
	
	@Override
	public FieldListEntry getFieldListEntry(int index)
	{
		// Indexes the held list directly, so an index outside 0 to size minus one throws the
		// list's IndexOutOfBoundsException.
		return fieldList.get(index);
	}
	
	@Override
	public void moveFieldListEntry(int fromIndex, int toIndex)
	{
		// nothing
	}
	
	@Override
	public void removeFieldListEntry(int index)
	{
		// nothing
	}
}
