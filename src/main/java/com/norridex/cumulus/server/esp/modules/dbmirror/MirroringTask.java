/*
 * Holds one mirroring task, meaning its task type, table type, record name, record ID and an
 * optional record pack, and writes it to or reads it from an object stream. writeExternal and
 * readExternal must keep the same field order: task type, table type, record name, record ID, then
 * a length-prefixed block of pack bytes. A length of zero is written when there is no pack.
 */
package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MirroringTask implements Externalizable
{
	private static final long serialVersionUID = -2038552611362048653L;
	
	public static final int TASK_TYPE_ADD_ENTRY = 0;
	public static final int TASK_TYPE_UPDATE_ENTRY = 1;
	public static final int TASK_TYPE_DELETE_ENTRY = 2;
	public static final int TASK_TYPE_PREPARE_DB = 3;
	public static final int TASK_TYPE_PREPARE_DB_FINISHED = 4;

	public static final int TABLE_TYPE_MASTER_TABLE = 0;
	public static final int TABLE_TYPE_MISC_TABLE = 1;
	public static final int TABLE_TYPE_CUE_TABLE = 2;

	private int taskType;
	private String recordName;
	private int recordID;
	private int tableType;
	private JPack data;
	
	/**
	 * Needed by {@link java.io.Externalizable}
	 * @see Externalizable#readExternal(ObjectInput)
	 */
	public MirroringTask() {
		// do nothing
	}
	
	MirroringTask(int taskType, int tableType, String recordName, int recordID, JPack pack)
	{
		this.taskType = taskType;
		this.tableType = tableType;
		this.data = pack;
		this.recordID = recordID;
		this.recordName = recordName;
	}
	
	public int getTaskType()
	{
		return taskType;
	}
	
	public JPack getData()
	{
		return data;
	}

	public int getRecordID()
	{
		return recordID;
	}

	public String getRecordName()
	{
		return recordName;
	}
	
	public int getTableType()
	{
		return tableType;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		this.taskType = in.readInt();
		this.tableType = in.readInt();
		this.recordName = in.readUTF();
		this.recordID = in.readInt();
		// A negative length is rejected before any buffer is sized from it; a zero length skips
		// the loop and leaves data unset.
		int dataBufLength = in.readInt();
		if (dataBufLength < 0)
		{
			throw new IOException("Invalid data length: " + dataBufLength);
		}
		byte[] buffer = new byte[32768];
		ByteArrayOutputStream collected = new ByteArrayOutputStream(Math.min(dataBufLength, buffer.length));
		int read;
		// in.read may return fewer bytes than asked, so this loops in chunks of at most 32768; a
		// length of 40000 takes at least two reads, 32768 then 7232, and an early end of stream
		// raises EOFException.
		while (dataBufLength > 0)
		{
			read = in.read(buffer, 0, Math.min(buffer.length, dataBufLength));
			if (read == -1)
			{
				throw new EOFException("Unexpected end of data");
			}
			collected.write(buffer, 0, read);
			dataBufLength -= read;
		}
		byte[] coreData = collected.toByteArray();
		if (coreData.length > 0) 
		{
			this.data = new JPack(coreData);
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(this.taskType);
		out.writeInt(this.tableType);
		// writeUTF needs a non-null recordName here.
		out.writeUTF(this.recordName);
		out.writeInt(this.recordID);
		if (this.data != null)
		{
			byte[] data = this.data.getData();
			out.writeInt(data.length);
			out.write(data);
		}
		else
		{
			out.writeInt(0);
		}
	}
	
	/**
	 * Built on the first toString call and reused on every later call.
	 */
	private String display = null;
	@Override
	public String toString()
	{
		if (this.display == null)
			this.display = "MirroringTask[taskType=" 
						   + this.taskType 
						   + ", recordName=" + this.recordName 
						   + ", recordID=" + this.recordID
						   + ", dataSize=" + (this.data != null ? this.data.getDataSize() : 0)
						   + "]";
		return this.display;
	}
}
