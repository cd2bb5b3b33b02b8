package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.security.InvalidParameterException;

/**
 * UnixFileAssetRefPart is a utility class to deal with AssetReferencePart that have GUID.UID_AS_UNIX_FILE
 * as AssetStorageID. It parses the reference pack to retrieve/store values and stores them
 * in the pack again when new data is put in via its set-methods.
 */
public class UnixFileAssetRefPart {
	private AssetReferencePart m_part = null;
	private Pack m_pack = null;
	
	// Define key-codes
	private static final int KEY_SERVER		= JPack.buildKey("Srvr");
	private static final int KEY_LOCAL_PATH = JPack.buildKey("Locl");
	private static final int KEY_UNIX_PATH 	= JPack.buildKey("Unix");
	
	/**
	 * Only parts with storage UID GUID.UID_AS_UNIX_FILE are accepted, others get
	 * InvalidParameterException. All reads and writes go through a pack built from the part's
	 * data.
	 */
	public UnixFileAssetRefPart(AssetReferencePart part) {
		if (!part.getAssetStorageUID().equals(GUID.UID_AS_UNIX_FILE))
			throw new InvalidParameterException();

		m_part = part;
		m_pack = new Pack(part.getData());
	}
	
	
	// ################ Server ################
	public boolean hasServer() {
		return m_pack.hasItem(KEY_SERVER);
	}
	
	/**
	 * Returns null instead of throwing when getString fails.
	 */
	public String getServer() {
		try {
			return m_pack.getString(KEY_SERVER);
		}
		catch(CumulusException e) { return null; }
	}
	
	/**
	 * Each setter writes the whole pack back to the part at once, so the part's data always
	 * reflects the last change.
	 */
	public void setServer(String server) {
		m_pack.putString(KEY_SERVER, server);
		m_part.setData(m_pack.getData());
	}
	
	/**
	 * If deleteItem throws, the error is dropped and the part's data stays unchanged.
	 */
	public void clearServer() {
		try {
			m_pack.deleteItem(KEY_SERVER);
			m_part.setData(m_pack.getData());
		}
		catch (CumulusException e) {}
	}
	
	
	// ################ Local Path ################
	public boolean hasLocalPath() {
		return m_pack.hasItem(KEY_LOCAL_PATH);
	}
	
	public String getLocalPath() {
		try {
			return m_pack.getString(KEY_LOCAL_PATH);
		}
		catch(CumulusException e) { return null; }
	}
	
	public void setLocalPath(String localPath) {
		m_pack.putString(KEY_LOCAL_PATH, localPath);
		m_part.setData(m_pack.getData());
	}
	
	public void clearLocalPath() {
		try {
			m_pack.deleteItem(KEY_LOCAL_PATH);
			m_part.setData(m_pack.getData());
		}
		catch (CumulusException e) {}
	}
	
	
	// ################ Unix Path ################
	public boolean hasUnixPath() {
		return m_pack.hasItem(KEY_UNIX_PATH);
	}
	
	/**
	 * The Unix path is kept as raw bytes rather than a String. The item type must be the same one
	 * used in setUnixPath.
	 */
	public byte[] getUnixPath() {
		try {
			// item type 'text'
			return m_pack.getItemData(KEY_UNIX_PATH, 1952807028);
		}
		catch(CumulusException e) { return null; }
	}
	
	/**
	 * The bytes are stored unchanged, under the item type that getUnixPath reads.
	 */
	public void setUnixPath(byte[] unixPathData) {
		// item type 'text'
		m_pack.putItemData(KEY_UNIX_PATH, 1952807028, unixPathData);
		m_part.setData(m_pack.getData());
	}
	
	public void clearUnixPath() {
		try {
			m_pack.deleteItem(KEY_UNIX_PATH);
			m_part.setData(m_pack.getData());
		}
		catch (CumulusException e) {}
	}
}
