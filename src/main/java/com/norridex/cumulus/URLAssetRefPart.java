package com.norridex.cumulus;

import java.security.InvalidParameterException;

/**
 * URLAssetRefPart is a utility class to deal with URL-asset references. It parses the reference pack
 * to retrieve/store values and stores them in the pack again when new data is put in via its set-methods.
 */
public class URLAssetRefPart {
	private AssetReferencePart m_part = null;
	private Pack m_pack = null;
	
	// Define key-codes
	static final int KEY_URL 		= 0x12345678;
	static final int KEY_ENCODING 	= 0x1234567A;
	
	/**
	 * Only parts with storage UID GUID.UID_AS_URL are accepted, others get
	 * InvalidParameterException. The pack is built from the part's data.
	 */
	public URLAssetRefPart(AssetReferencePart part) {
		if (!part.getAssetStorageUID().equals(GUID.UID_AS_URL))
			throw new InvalidParameterException();

		m_part = part;
		m_pack = new Pack(part.getData());
	}
	
	
	public boolean hasURL() {
		return m_pack.hasItem(KEY_URL);
	}
	
	/**
	 * Returns null instead of throwing when getString fails.
	 */
	public String getURL() {
		try {
			return m_pack.getString(KEY_URL);
		}
		catch(CumulusException e) { return null; }
	}
	
	/**
	 * Each change is written back to the part at once, so the part's data matches the pack.
	 */
	public void setURL(String url) {
		m_pack.putString(KEY_URL, url);
		m_part.setData(m_pack.getData());
	}
	
	/**
	 * If deleteItem throws, the error is dropped and the part's data stays unchanged.
	 */
	public void clearURL() {
		try {
			m_pack.deleteItem(KEY_URL);
			m_part.setData(m_pack.getData());
		}
		catch (CumulusException e) {}
	}
}
