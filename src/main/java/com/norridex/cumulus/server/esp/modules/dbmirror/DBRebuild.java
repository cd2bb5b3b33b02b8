package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.utils.JPack;

public class DBRebuild
{
	/**
	 * Only created with a native pointer; m_native is read by the native methods.
	 */
	private DBRebuild(long nativePointer)
	{
		m_native = nativePointer;
	}

	// used by native code
	private long m_native;

	private native void finalizeNative();

	@Override
	protected void finalize()
	{
		// Native resources are released before the superclass finalizer runs.
		finalizeNative();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			// no supeclass as it's "Object"
		}
	}
	
	/**
	 * 
	 * @param type	The type of the table which is about to be transferred, valid codes are:
	 * MasterTable = 0,
	 * MiscTable = 1,
	 * CueTable = 2,
	 * 
	 * @param displayName
	 * @param entries the number of entries in the table.
	 */
	public void beginTable(int type, String displayName, int entries)
	{
		// The type codes are the same values as MirroringTask.TABLE_TYPE_MASTER_TABLE,
		// TABLE_TYPE_MISC_TABLE and TABLE_TYPE_CUE_TABLE.
		beginTable1(type, displayName, entries);
	}
	private native void beginTable1(int type, String displayName, int entries);
	
	/**
	 * @param entryName
	 * @param entry a {@link com.norridex.cumulus.utils.JPack record pack} describing the 
	 * individual entry. The contents of this pack will depend on the type of table that 
	 * is being transferred.  
	 */
	public void addTableEntry(String entryName, JPack entry)
	{
		addTableEntry1(entryName, entry);
	}
	private native void addTableEntry1(String entryName, JPack entry);
	
	/**
	 * @param entryID
	 * @param entry a {@link com.norridex.cumulus.utils.JPack record pack} describing the 
	 * individual entry. The contents of this pack will depend on the type of table that 
	 * is being transferred.  
	 */
	public void addTableEntry(int entryID, JPack entry)
	{
		addTableEntry2(entryID, entry);
	}
	private native void addTableEntry2(int entryID, JPack entry);
	
	public void endTable()
	{
		endTable1();
	}
	private native void endTable1();
}
