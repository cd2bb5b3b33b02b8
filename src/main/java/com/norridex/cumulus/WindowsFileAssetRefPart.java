package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.security.InvalidParameterException;

/**
 * A class allowing you to retrieve and change the properties of an asset 
 * stored relative to a root folder on a local or network Windows drive 
 * from a <code>AssetReferencePart</code> object.
 * <P>
 * To construct a <code>WindowsFileAssetRefPart</code> object, you start 
 * with an <code>AssetReferencePart</code> object, and pass that object to the constructor
 * of this class.
 * 
 *
 */
public class WindowsFileAssetRefPart {
	
	/**
	 * The AssetReferencePart object we're wrapping
	 */
	private AssetReferencePart m_part = null;
	
	/**
	 * A Pack object used to access the AssetReferencePart's data
	 */
	private Pack m_pack = null;

	
	/**
	 * Constructor for WindowsFileAssetRefPart.
	 * <P>
	 * If the <code>AssetReferencePart</code> passed to this constructor 
	 * isn't using the Windows File asset storage type, this constructor throws 
	 * an <code>InvalidParameterException</code>.
	 * 
	 * @param part The <code>AssetReferencePart</code> object we're wrapping
	 */
	public WindowsFileAssetRefPart(AssetReferencePart part) throws InvalidParameterException {
		
		// Only parts using the Windows file storage UID are accepted. A null part fails with
		// NullPointerException.
		if (!part.getAssetStorageUID().equals(GUID.UID_AS_WIN_FILE))
			throw new InvalidParameterException();
		
		m_part = part;
		// Each setter and clear method changes this pack and then copies its data back into the
		// part.
		m_pack = new Pack(part.getData());
	}
	
	
	/**
	 * Keys for accessing the items in the AssetReferencePart data Pack object
	 */ 
	private static final int KEY_DRIVE_TYPE = JPack.buildKey("DTyp");
	/**
	 * Items are looked up by these four-character codes. Renaming one makes items already stored
	 * under the old code unreachable.
	 */
	private static final int KEY_LOCAL_PATH = JPack.buildKey("LocP");
	private static final int KEY_UNC_PATH = JPack.buildKey("UNCP");
	private static final int KEY_SERVER = JPack.buildKey("WSrv");
	private static final int KEY_VOLUME_LABEL = JPack.buildKey("VlLb");
	private static final int KEY_FILE_ID = JPack.buildKey("WFID");
	
	/**
	 * Constants representing the various drive types
	 */
	
	public static final int DRIVE_UNKNOWN = 0;
	/**
	 * setDriveType stores these values in a single byte, so only 0 to 127 read back unchanged.
	 */
	public static final int DRIVE_NO_ROOT_DIR = 1;
	public static final int DRIVE_REMOVABLE = 2;
	public static final int DRIVE_FIXED = 3;
	public static final int DRIVE_REMOTE = 4;
	public static final int DRIVE_CDROM = 5;
	public static final int DRIVE_RAMDISK = 6;
	
	
	/**
	 * Determines whether this part specifies a drive type
	 * @return True if this part specifies a drive type
	 */
	public boolean hasDriveType() {
		return m_pack.hasItem(KEY_DRIVE_TYPE);
	}
	
	
	/**
	 * Returns the drive type of the drive this part applies to
	 * @return The drive type of the drive this part applies to
	 */
	public int getDriveType() {
		// DRIVE_UNKNOWN is returned when the read throws, so a missing item and a stored 0 look
		// the same. Use hasDriveType to tell them apart.
		int driveType = DRIVE_UNKNOWN;
		try {
			driveType = m_pack.getByte(KEY_DRIVE_TYPE);
		}
		catch (CumulusException e) {
		}
		return driveType;
	}
	
	
	/**
	 * Sets the drive type for this part
	 * @param driveType The drive type for this part
	 */
	public void setDriveType(int driveType) {
		// The cast keeps only the low eight bits, and getByte sign-extends. For example, 200 is
		// stored as -56 and reads back as -56, and 300 reads back as 44.
		m_pack.putByte(KEY_DRIVE_TYPE, (byte)driveType);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the drive type for this part
	 */
	public void clearDriveType() {
		try {
			// If the delete throws, setData is skipped and the part keeps its previous data.
			m_pack.deleteItem(KEY_DRIVE_TYPE);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}
	
	
	/**
	 * Determines whether this part has a local file path
	 * @return True if this part has a local file path
	 */
	public boolean hasLocalPath() {
		return m_pack.hasItem(KEY_LOCAL_PATH);
	}
	
	
	/**
	 * Returns the local file path specified by this part
	 * @return The local file path specified by this part
	 */
	public String getLocalPath() {
		String localPath = null;
		try {
			// null is returned on CumulusException. Check hasLocalPath first, following the order
			// described at hasUNCPath.
			localPath = m_pack.getString(KEY_LOCAL_PATH);
		} catch (CumulusException e) {
		}
		return localPath;
	}
	
	
	/**
	 * Sets the local file path for this part.  Local paths include 
	 * the drive letter, like "C:\Annotations".
	 * 
	 * @param localPath The local file path for this part
	 */
	public void setLocalPath(String localPath) {
		m_pack.putString(KEY_LOCAL_PATH, localPath);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the local path for this part
	 *
	 */
	public void clearLocalPath() {
		try {
			m_pack.deleteItem(KEY_LOCAL_PATH);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}
	
	
	/**
	 * Determines whether this part has a UNC path.  Normally, a WindowsFileAssetRefPart
	 * will either have a local path or a UNC path, but under some circumstances, it
	 * might have one or both depending on the circumstances.  Your code should
	 * check first for a local path, and if that's available, use it. If a local
	 * path isn't available, your code should check for a UNC path, and use that.
	 * 
	 * @return True if this part has a UNC path
	 */
	public boolean hasUNCPath() {
		return m_pack.hasItem(KEY_UNC_PATH);
	}
	
	
	/**
	 * Returns the UNC path specified by this part
	 * @return The UNC path specified by this part
	 */
	public String getUNCPath() {
		String UNCPath = null;
		try {
			// null is returned on CumulusException, as for the local path.
			UNCPath = m_pack.getString(KEY_UNC_PATH);
		} catch (CumulusException e) {
		}
		return UNCPath;
	}
	
	
	/**
	 * Sets the UNC path for this part.  The UNC path includes both the 
	 * server name and volume label: "\\SERVER\MYVOLUME\FOLDER\FILENAME.EXT"
	 * 
	 * @param UNCPath The UNC path for this part
	 */
	public void setUNCPath(String UNCPath) {
		m_pack.putString(KEY_UNC_PATH, UNCPath);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the UNC path for this part
	 *
	 */
	public void clearUNCPath() {
		try {
			m_pack.deleteItem(KEY_UNC_PATH);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}
	
	
	/**
	 * Determines whether this part specifies a server name
	 *
	 * @return True if the part has a server name
	 */
	public boolean hasServerName() {
		return m_pack.hasItem(KEY_SERVER);
	}
	
	
	/**
	 * Returns the server name specified by this part
	 * @return The server name specified by this part
	 */
	public String getServerName() {
		String serverName = null;
		try {
			// A failed read yields null rather than an exception.
			serverName = m_pack.getString(KEY_SERVER);
		} catch (CumulusException e) {
		}
		return serverName;
	}
	
	
	/**
	 * Sets the server name for this part.
	 * 
	 * @param serverName The server name for this part
	 */
	public void setServerName(String serverName) {
		m_pack.putString(KEY_SERVER, serverName);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the server name for this part
	 */
	public void clearServerName() {
		try {
			m_pack.deleteItem(KEY_SERVER);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}
	
	
	/**
	 * Determines whether this part specifies a volume label
	 * @return True if this part specifies a volume label
	 */
	public boolean hasVolumeLabel() {
		return m_pack.hasItem(KEY_VOLUME_LABEL);
	}
	
	
	/**
	 * Returns the volume label specified by this part
	 * @return The volume label specified by this part
	 */
	public String getVolumeLabel() {
		String volumeLabel = null;
		try {
			// A failed read yields null rather than an exception.
			volumeLabel = m_pack.getString(KEY_VOLUME_LABEL);
		} catch (CumulusException e) {
		}
		return volumeLabel;
	}
	
	
	/**
	 * Sets the volume label for this part.
	 * 
	 * @param volumeLabel The volume label for this part
	 */
	public void setVolumeLabel(String volumeLabel) {
		m_pack.putString(KEY_VOLUME_LABEL, volumeLabel);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the volume label for this part
	 *
	 */
	public void clearVolumeLabel() {
		try {
			m_pack.deleteItem(KEY_VOLUME_LABEL);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}
	
	
	/**
	 * Determines whether this part specifies a file ID
	 * @return True if this part specifies a file ID
	 */
	public boolean hasFileID() {
		return m_pack.hasItem(KEY_FILE_ID);
	}
	
	
	/**
	 * Returns the file ID specified by this part
	 * @return The file ID specified by this part
	 */
	public long getFileID() {
		// 0 is returned when the read fails, which cannot be told apart from a stored ID of 0. Use
		// hasFileID to tell them apart.
		long fileID = 0;
		try {
			fileID = m_pack.getLong(KEY_FILE_ID);
		} catch (CumulusException e) {
		}
		return fileID;
	}
	
	
	/**
	 * Sets the file ID for this part.
	 * 
	 * @param fileID The file ID for this part
	 */
	public void setFileID(long fileID) {
		// The ID is stored as a 64-bit value, so every long round-trips.
		m_pack.putLong(KEY_FILE_ID, fileID);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Clears the file ID for this part
	 *
	 */
	public void clearFileID() {
		try {
			// The write-back is skipped if the delete throws.
			m_pack.deleteItem(KEY_FILE_ID);
			m_part.setData(m_pack.getData());
		} catch (CumulusException e) {
		}		
	}

}
