package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * A class that represents an object consisting of product UID and product
 * name.
 */
public class Product extends BaseManager {
	private static final int KEY_NAME = JPack.buildKey("Name");
	/**
	 * The trailing space in "UID " is part of the tag passed to buildKey, so keep the string
	 * exactly as it is.
	 */
	private static final int KEY_UID = JPack.buildKey("UID ");
	
	Product(JPack coreData) {
		super(coreData, null);
	}

	/**
	 * @return the product name
	 */
	public String getName() {
		return getOption(KEY_NAME, "");
	}
	
	void setName(String name) {
		setOption(KEY_NAME, name);
	}

	void setUID(String value) {
		setOption(KEY_UID, value);
	}
	
	/**
	 * @return the product UID
	 */
	public String getUID() {
		return getOption(KEY_UID, "");
	}

	/**
	 * Static helper method to read the product UID from the given pack.
	 *
	 * @param pack the product pack
	 * @return the product UID, or <code>null</code> if it can't be read
	 */
	static String readUID(JPack pack) {
		// hasItem is checked first, so a pack without a UID yields null instead of an exception.
		if (pack.hasItem(KEY_UID)) {
			try {
				return pack.getString(KEY_UID);
			} catch (JPack.NoSuchElementException e) {
				// can't read the UID, return null
			}
		}
		return null;
	}	
}
