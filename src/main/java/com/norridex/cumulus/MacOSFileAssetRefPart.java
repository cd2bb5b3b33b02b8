package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.security.InvalidParameterException;

/**
 * This class provides access to the data of a asset/MacOSFile reference part 
 * (e.g. file reference to video/image/...file).
 * <br>All necessary informations are saved by a packed data, 
 * see the {@linkplain Pack} class.
 * <pre>
 AssetReferencePart assetRefPart = // get by asset.getAssetReferencePart();
 MacOSFileAssetRefPart macOSFileRefPart = new MacOSFileAssetRefPart(assetRefPart);
 
 System.out.println("AliasData: " + macOSFileRefPart.getAlias());
 System.out.println("Server name: " + macOSFileRefPart.getServerName());
 System.out.println("Zone name: " + macOSFileRefPart.getZoneName());
 System.out.println("Volume mounting info: " + macOSFileRefPart.getVolMountInfo());
 System.out.println("Volume creation date: " + macOSFileRefPart.getVolCreationDate());
 System.out.println("Volume name: " + macOSFileRefPart.getVolumeName());
 System.out.println("File ID: " + macOSFileRefPart.getFileID());
 System.out.println("File creation date: " + macOSFileRefPart.getFileCreationDate());
 System.out.println("ParentDir ID: " + macOSFileRefPart.getParentDirID());
 System.out.println("Filename: " + macOSFileRefPart.getName());
 System.out.println("File type: " + macOSFileRefPart.getFileType());
 System.out.println("File creator: " + macOSFileRefPart.getFileCreator());
 * </pre>
 */
public class MacOSFileAssetRefPart
{
  /**
   * Every setter and clear method writes the whole packed data back to this part, so the part
   * always reflects m_pack after a successful change.
   */
  private AssetReferencePart m_part = null;
  /**
   * Parsed once in the constructor. Changes made to the part by other code afterwards are not seen
   * here.
   */
  private Pack m_pack = null;
  
  /**
   * Each key is built from a four-character code with JPack.buildKey and must match the key under
   * which the data is stored.
   */
  private static final int KEY_ALIAS = JPack.buildKey("ALIS");
  private static final int KEY_SERVER = JPack.buildKey("SERV");
  private static final int KEY_ZONE = JPack.buildKey("ZONE");
  private static final int KEY_USER = JPack.buildKey("USER");
  private static final int KEY_EJECTABLE = JPack.buildKey("EJCT");
  private static final int KEY_DRIVER_NAME = JPack.buildKey("DRVR");
  private static final int KEY_VOL_MOUNT_INFO = JPack.buildKey("VMNT");
  private static final int KEY_VOL_CREATION_DATE = JPack.buildKey("VCRD");
  private static final int KEY_VOL_NAME = JPack.buildKey("VNAM");
  /**
   * The two trailing spaces keep the code at four characters; trimming them would give a different
   * key.
   */
  private static final int KEY_FILE_ID = JPack.buildKey("ID  ");
  private static final int KEY_FILE_CREATION_DATE = JPack.buildKey("FCRD");
  private static final int KEY_PARENT_DIR_ID = JPack.buildKey("PDID");
  private static final int KEY_FILE_NAME = JPack.buildKey("FNAM");
  private static final int KEY_FOLDER_PATH = JPack.buildKey("FOLD");
  private static final int KEY_FILE_TYPE = JPack.buildKey("TYPE");
  private static final int KEY_FILE_CREATOR = JPack.buildKey("CRAT");

  /**
   * Unpacks an int into four bytes, highest first; for example 0x41424344 gives "ABCD".
   * getFileTypeAsString and getFileCreatorAsString read back with this what the setters packed
   * with JPack.buildKey, so both must use the same byte order. Bytes are decoded with the platform
   * default charset.
   */
  public static String buildString(int fourCC)
  {
    byte[] bdata = new byte[4];
    
    bdata[0] = (byte)(fourCC >> 24);
    bdata[1] = (byte)(fourCC >> 16);
    bdata[2] = (byte)(fourCC >> 8);
    bdata[3] = (byte)fourCC;
    
    return new String(bdata);
  }

  public MacOSFileAssetRefPart(AssetReferencePart p) throws InvalidParameterException {
    // Only parts whose storage UID equals GUID.UID_AS_MAC_FILE are accepted; any other part is
    // rejected before any field is set. A null part throws NullPointerException.
    if (!p.getAssetStorageUID().equals(GUID.UID_AS_MAC_FILE))
      throw new InvalidParameterException();
    
    m_part = p;
    
    m_pack = new Pack(p.getData());
  }

  /**
   * 
   * @return true if there is a alias data item in the asset reference
   */
  public boolean hasAlias()
  {
    return m_pack.hasItem(KEY_ALIAS);
  }

  /**
   * 
   * @return alias data, or an empty array if there is none
   */
  public byte[] getAlias()
  {
    try {
      // item type 'alis'
      return m_pack.getItemData(KEY_ALIAS, 1634494835);
    } catch (CumulusException e) {
      return new byte[0];
    }
  }

  /**
   * Sets the alias data
   */
  public void setAlias(byte[] data)
  {
    // Uses the same item type value that getAlias reads with; a different type would not be read
    // back.
    m_pack.putItemData(KEY_ALIAS, 1634494835, data);
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the alias data
   */
  public void clearAlias()
  {
    try {
      // setData runs only after a successful delete, so a failed delete leaves the part's data
      // untouched. The failure is ignored.
      m_pack.deleteItem(KEY_ALIAS);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  
  /**
   * @return true if there is a server name in the asset reference
   */
  public boolean hasServerName()
  {
    return m_pack.hasItem(KEY_SERVER);
  }

  /**
   * @return server name value on Mac Mounted Volume
   */
  public String getServerName()
  {
    try {
      // Null when the item is missing or cannot be read as a string; hasServerName tells the two
      // cases apart from an empty value.
      return m_pack.getString(KEY_SERVER);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the server name value on Mac Mounted Volume
   * @param ServerName server name to set
   */
  public void setServerName(String ServerName)
  {
    m_pack.putString(KEY_SERVER, ServerName);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the server name value on Mac Mounted Volume
   */
  public void clearServerName()
  {
    try {
      m_pack.deleteItem(KEY_SERVER);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  /**
   * @return true if there is a zone name in the asset reference
   */
  public boolean hasZoneName()
  {
    return m_pack.hasItem(KEY_ZONE);
  }

  /**
   * @return zone name value on Mac Mounted Volume
   */
  public String getZoneName()
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_ZONE);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the zone name value on Mac Mounted Volume
   * @param ZoneName zone name to set
   */
  public void setZoneName(String ZoneName)
  {
    m_pack.putString(KEY_ZONE, ZoneName);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the zone name value on Mac Mounted Volume
   */
  public void clearZoneName()
  {
    try {
      m_pack.deleteItem(KEY_ZONE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a user name in the asset reference
   */
  public boolean hasUserName()
  {
    return m_pack.hasItem(KEY_USER);
  }

  /**
   * @return user name value on Mac Mounted Volume
   */
  public String getUserName()
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_USER);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the user name value on Mac Mounted Volume
   * @param UserName user name to set
   */
  public void setUserName(String UserName)
  {
    m_pack.putString(KEY_USER, UserName);
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the user name value on Mac Mounted Volume
   */
  public void clearUserName()
  {
    try {
      m_pack.deleteItem(KEY_USER);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  /**
   * @return true if there is a ejectable flag in the asset reference
   */
  public boolean hasEjectable()
  {
    return m_pack.hasItem(KEY_EJECTABLE);
  }

  /**
   * @return ejectable flag value on Mac Mounted Volume
   */
  public boolean getEjectable() 
  {
    try {
      // False both when the flag is stored as false and when it is missing or unreadable; use
      // hasEjectable to tell them apart.
      return m_pack.getBoolean(KEY_EJECTABLE);
    } catch (CumulusException e) {
    }
    return false;
  }

  /**
   * Sets the ejectable flag value on Mac Mounted Volume
   * @param bEjectable ejectable flag to set
   */
  public void setEjectable(boolean bEjectable) 
  {
    m_pack.putBoolean(KEY_EJECTABLE, bEjectable);
    m_part.setData(m_pack.getData());
  }
  /**
   * Clears the ejectable flag value on Mac Mounted Volume
   */
  public void clearEjectable()
  {
    try {
      m_pack.deleteItem(KEY_EJECTABLE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a driver name in the asset reference
   */
  public boolean hasDriverName()
  {
    return m_pack.hasItem(KEY_DRIVER_NAME);
  }

  /**
   * @return driver name value on Mac Mounted Volume
   */
  public String getDriverName()
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_DRIVER_NAME);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the driver name value on Mac Mounted Volume
   * @param DriverName driver name to set
   */
  public void setDriverName(String DriverName) 
  {
    m_pack.putString(KEY_DRIVER_NAME, DriverName);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the driver name value on Mac Mounted Volume
   */
  public void clearDriverName() 
  {
    try {
      m_pack.deleteItem(KEY_DRIVER_NAME);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  /**
   * @return true if there is a volume mount info in the asset reference
   */
  public boolean hasVolMountInfo()
  {
    return m_pack.hasItem(KEY_VOL_MOUNT_INFO);
  }

  /**
   * @return volume mount info value on Mac Mounted Volume
   */
  public byte[] getVolMountInfo() 
  {
    try {
      // item type 'Byte'
      return m_pack.getItemData(KEY_VOL_MOUNT_INFO, 1115255909);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the volume mount info value on Mac Mounted Volume
   * @param VolMountInfo volume mount info to set
   */
  public void setVolMountInfo(byte[] VolMountInfo) 
  {
    // Uses the same item type value that getVolMountInfo reads with.
    m_pack.putItemData(KEY_VOL_MOUNT_INFO, 1115255909, VolMountInfo);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the volume mount info value on Mac Mounted Volume
   */
  public void clearVolMountInfo() 
  {
    try {
      m_pack.deleteItem(KEY_VOL_MOUNT_INFO);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a volume creation date in the asset reference
   */
  public boolean hasVolCreationDate()
  {
    return m_pack.hasItem(KEY_VOL_CREATION_DATE);
  }

  /**
   * @return volume creation date value on Mac Mounted Volume
   */
  public int getVolCreationDate() 
  {
    try {
      // 0 is returned both for a stored 0 and for a missing item; use hasVolCreationDate to tell
      // them apart.
      return m_pack.getInt(KEY_VOL_CREATION_DATE);
    } catch (CumulusException e) {
    }
    return 0;
  }
  /**
   * Sets the volume creation date value on Mac Mounted Volume
   * @param VolCreationDate volume creation date to set
   */
  public void setVolCreationDate(int VolCreationDate) 
  {
    m_pack.putInt(KEY_VOL_CREATION_DATE, VolCreationDate);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the volume creation date value on Mac Mounted Volume
   */
  public void clearVolCreationDate() 
  {
    try {
      m_pack.deleteItem(KEY_VOL_CREATION_DATE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  /**
   * @return true if there is a volume name in the asset reference
   */
  public boolean hasVolumeName()
  {
    return m_pack.hasItem(KEY_VOL_NAME);
  }

  /**
   * @return volume name value on Mac Mounted Volume
   */
  public String getVolumeName()
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_VOL_NAME);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the volume name value on Mac Mounted Volume
   * @param VolumeName volume name to set
   */
  public void setVolumeName(String VolumeName)
  {
    m_pack.putString(KEY_VOL_NAME, VolumeName);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the Mac Mounted Volume name
   */
  public void clearVolumeName()
  {
    try {
      m_pack.deleteItem(KEY_VOL_NAME);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a file ID in the asset reference
   */
  public boolean hasFileID()
  {
    return m_pack.hasItem(KEY_FILE_ID);
  }

  /**
   * @return file id value on Mac Mounted Volume
   */
  public int getFileID() 
  {
    try {
      // 0 is returned both for a stored 0 and for a missing item; use hasFileID to tell them
      // apart.
      return m_pack.getInt(KEY_FILE_ID);
    } catch (CumulusException e) {
    }
    return 0;
  }

  /**
   * Sets the file id value on Mac Mounted Volume
   * @param FileID file id to set
   */
  public void setFileID(int FileID) 
  {
    m_pack.putInt(KEY_FILE_ID, FileID);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the file id value on Mac Mounted Volume
   */
  public void clearFileID() 
  {
    try {
      m_pack.deleteItem(KEY_FILE_ID);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a file creation date in the asset reference
   */
  public boolean hasFileCreationDate()
  {
    return m_pack.hasItem(KEY_FILE_CREATION_DATE);
  }

  /**
   * @return file creation date value on Mac Mounted Volume
   */
  public int getFileCreationDate() 
  {
    try {
      // 0 is returned both for a stored 0 and for a missing item.
      return m_pack.getInt(KEY_FILE_CREATION_DATE);
    } catch (CumulusException e) {
    }
    return 0;
  }

  /**
   * Sets the file creation date value on Mac Mounted Volume
   * @param FileCreationDate file creation date to set
   */
  public void setFileCreationDate(int FileCreationDate) 
  {
    m_pack.putInt(KEY_FILE_CREATION_DATE, FileCreationDate);
    m_part.setData(m_pack.getData());
  }
  
  /**
   * Clears the file creation date value on Mac Mounted Volume
   */
  public void clearFileCreationDate() 
  {
    try {
      m_pack.deleteItem(KEY_FILE_CREATION_DATE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a parent directory ID in the asset reference
   */
  public boolean hasParentDirID()
  {
    return m_pack.hasItem(KEY_PARENT_DIR_ID);
  }

  /**
   * @return parent directory ID on Mac Mounted Volume
   */
  public int getParentDirID() 
  {
    try {
      // 0 is returned both for a stored 0 and for a missing item.
      return m_pack.getInt(KEY_PARENT_DIR_ID);
    } catch (CumulusException e) {
    }
    return 0;
  }

  /**
   * Sets the parent directory ID value on Mac Mounted Volume
   * @param ParentDirID parent directory ID to set
   */
  public void setParentDirID(int ParentDirID) 
  {
    m_pack.putInt(KEY_PARENT_DIR_ID, ParentDirID);
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the parent directory ID value on Mac Mounted Volume
   */
  public void clearParentDirID() 
  {
    try {
      m_pack.deleteItem(KEY_PARENT_DIR_ID);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a name in the asset reference
   */
  public boolean hasName() 
  {
    return m_pack.hasItem(KEY_FILE_NAME);
  }

  /**
   * @return file name on Mac Mounted Volume
   */
  public String getName() 
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_FILE_NAME);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the file name on Mac Mounted Volume
   * @param Name file name to set
   */
  public void setName(String Name) 
  {
    m_pack.putString(KEY_FILE_NAME, Name);
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the file name on Mac Mounted Volume
   */
  public void clearName() 
  {
    try {
      m_pack.deleteItem(KEY_FILE_NAME);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }

  /**
   * @return true if there is a folder path in the asset reference
   */
  public boolean hasFolderPath() 
  {
    return m_pack.hasItem(KEY_FOLDER_PATH);
  }

  /**
   * @return name of a folder path on Mac Mounted Volume
   */
  public String getFolderPath() 
  {
    try {
      // Null when the item is missing or unreadable.
      return m_pack.getString(KEY_FOLDER_PATH);
    } catch (CumulusException e) {
    }
    return null;
  }

  /**
   * Sets the name folder path on Mac Mounted Volume
   * @param Name folder path to set
   */
  public void setFolderPath(String Name) 
  {
    m_pack.putString(KEY_FOLDER_PATH, Name);
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the folder path name on Mac Mounted Volume
   */
  public void clearFolderPath() 
  {
    try {
      m_pack.deleteItem(KEY_FOLDER_PATH);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a file type in the asset reference
   */
  public boolean hasFileType()
  {
    return m_pack.hasItem(KEY_FILE_TYPE);
  }

  /**
   * @return file type on Mac Mounted Volume
   * 
   */
  public int getFileType()
  {
    try {
      // Returns the packed four-character int that setFileType stored; 0 when missing.
      return m_pack.getInt(KEY_FILE_TYPE);
    } catch (CumulusException e) {
    }
    return 0;
  }

  public String getFileTypeAsString()
  {
    try {
      // Null when missing, while getFileType returns 0 in that case.
      return buildString(m_pack.getInt(KEY_FILE_TYPE));
    } catch (CumulusException e) {
    }
    return null;
  }
  
  /**
   * Sets the file type on Mac Mounted Volume
   * @param Type file type to set
   */
  public void setFileType(String Type)
  {
    // The string is packed into an int, so getFileType returns the packed value rather than the
    // string.
    m_pack.putInt(KEY_FILE_TYPE, JPack.buildKey(Type));
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the file type on Mac Mounted Volume
   */
  public void clearFileType()
  {
    try {
      m_pack.deleteItem(KEY_FILE_TYPE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
  
  /**
   * @return true if there is a file creator in the asset reference
   */
  public boolean hasFileCreator()
  {
    return m_pack.hasItem(KEY_FILE_CREATOR);
  }

  /**
   * @return file creator on Mac Mounted Volume
   * @see #getFileCreatorAsString() for a easier method
   */
  public int getFileCreator()
  {
    try {
      return m_pack.getInt(KEY_FILE_CREATOR);
    } catch (CumulusException e) {
    }
    return 0;
  }

  /**
   * @return file creator on Mac Mounted Volume
   */
  public String getFileCreatorAsString()
  {
    try {
      // Null when missing, while getFileCreator returns 0 in that case.
      return buildString(m_pack.getInt(KEY_FILE_CREATOR));
    } catch (CumulusException e) {
    }
    return null;
  }
  
  /**
   * Sets the file creator on Mac Mounted Volume
   * @param Creator file creator to set
   */
  public void setFileCreator(String Creator)
  {
    // Stored as a packed int like the file type, so getFileCreator returns the packed value.
    m_pack.putInt(KEY_FILE_CREATOR, JPack.buildKey(Creator));
    m_part.setData(m_pack.getData());
  }

  /**
   * Clears the file creator on Mac Mounted Volume
   */
  public void clearFileCreator()
  {
    try {
      m_pack.deleteItem(KEY_FILE_CREATOR);
      m_part.setData(m_pack.getData());
    } catch (CumulusException e) {
    }
  }
}
