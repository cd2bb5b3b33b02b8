package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.security.InvalidParameterException;

/**
 * A class allowing you to retrieve and change the properties of an asset stored on a Cumulus server from a <code>AssetReferencePart</code> object.
 * <P>
 * To construct a <code>VaultAssetRefPart</code> object, you start with 
 * an <code>AssetReferencePart</code> object, and pass that object to the constructor
 * of this class.
 * 
 *
 */

public class VaultAssetRefPart {
	
	/**
	 * The AssetReferencePart object we're wrapping
	 */
	private AssetReferencePart m_part = null;
	
	/**
	 * A Pack object used to access the AssetReferencePart's data
	 */
	private Pack m_pack = null;

	
	/**
	 * Constructor for VaultAssetRefPart
	 * 
	 * @param part The <code>AssetReferencePart</code> object we're wrapping
	 */
	
	public VaultAssetRefPart(AssetReferencePart part) {
		
		// Only parts whose storage UID is the vault UID are accepted, and any other storage type
		// throws InvalidParameterException. A null part fails with NullPointerException before any
		// field is set.
		if (!part.getAssetStorageUID().equals(GUID.UID_AS_VAULT))
			throw new InvalidParameterException();
		
		m_part = part;
		// Every setter changes this pack and then writes the pack's whole data back into the
		// wrapped part.
		m_pack = new Pack(part.getData());
	}
	

	//--------------------------------------------------
	// Keys for accessing the item in the AssetReferencePart data Pack object
	//--------------------------------------------------
	
	static final int KEY_SERVER_NAME = JPack.buildKey("Srvr"); 
	/**
	 * Items in the part's data are found by these four-character codes. Changing a code means
	 * items already stored under the old code are no longer found.
	 */
	static final int KEY_USER_NAME = JPack.buildKey("User");
	static final int KEY_FOLDER_NAME = JPack.buildKey("Fold");
	static final int KEY_ASSET_NAME = JPack.buildKey("Asst");
	static final int KEY_EXCLUSIVE_FOLDER_NAME = JPack.buildKey("EFld");
	static final int KEY_ALT_SERVER_NAME = JPack.buildKey("ASvr");
	
	
	//--------------------------------------------------
	// Property accessors / mutators
	//--------------------------------------------------
	/**
	 * Returns the server address of the server where the asset resides
	 * @return The server address of the server where the asset resides
	 */
	
	public String getServerAddress() {
		String result = null;
		try {
			// If the pack throws CumulusException, null is returned instead. Callers cannot tell a
			// failed read from a missing item.
			result = m_pack.getString(KEY_SERVER_NAME);
		}
		catch (CumulusException e) {
		}
		return result;
	}
	
	
	/**
	 * Sets the server address of the server where the asset resides
	 * @param server The server address of the server where the asset resides.
	 * The server address may include the port used by the Cumulus server, e.g., "cumulusserver.example:4444", or "203.0.113.3:9876"
	 */
	public void setServerAddress(String server) {
		m_pack.putString(KEY_SERVER_NAME, server);
		// The data is written back after every put so that the part holds the change at once.
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Returns whether this part specifies a secondary server address
	 * @return True if this part specifies a secondary server address
	 */
	public boolean hasSecondaryServerAddress() {
		return m_pack.hasItem(KEY_ALT_SERVER_NAME);
	}
	
	
	/**
	 * Returns the secondary server address of this part
	 * @return The secondary server address of this part
	 */
	public String getSecondaryServerAddress() {
		String result = null;
		try {
			result = m_pack.getString(KEY_ALT_SERVER_NAME);
		}
		catch (CumulusException e) {
		}
		return result;
	}
	
	
	/**
	 * Sets the secondary server address of this part
	 * @param server The secondary server address of this part
	 */
	public void setSecondaryServerAddress(String server) {
		m_pack.putString(KEY_ALT_SERVER_NAME, server);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Removes the secondary server address from this part
	 */
	public void clearSecondaryServerAddess() {
		try {
			// If the delete throws, the write-back below is skipped and the part's data is left
			// unchanged.
			m_pack.deleteItem(KEY_ALT_SERVER_NAME);
			m_part.setData(m_pack.getData());
		}
		catch (CumulusException e) {
		}
	}
	
	
	/**
	 * Returns the name of the user that imported the asset
	 * @return The name of the user that imported the asset
	 */
	public String getUserName() {
		String result = null;
		try {
			result = m_pack.getString(KEY_USER_NAME);
		}
		catch (CumulusException e) {
		}
		return result;
	}
	
	
	/**
	 * Sets the name of the user that imported the asset
	 * @param userName The name of the user that imported the asset
	 */
	public void setUserName(String userName) {
		m_pack.putString(KEY_USER_NAME, userName);
		m_part.setData(m_pack.getData());
	}
	
	
	/**
	 * Returns the name of the asset at this reference
	 * @return The name of the asset at this reference
	 */
	public String getAssetName() {
		String result = null;
		try {
			result = m_pack.getString(KEY_ASSET_NAME);
		}
		catch (CumulusException e) {
		}
		return result;
	}
	
	
	/**
	 * Sets the name of the asset at this reference
	 * @param assetName The name of the asset at this reference
	 */
	public void setAssetName(String assetName) {
		m_pack.putString(KEY_ASSET_NAME, assetName);
		m_part.setData(m_pack.getData());
	}

}
