package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
   Item of a named and described item set (ItemSet), which can be accessed via the ItemManager
   of the ItemSet.
 */
public interface Item {
        /**
           returns true, if this item represents the default item
         */
        boolean isDefault();

        /**
           returns the unique ID of this item, which allows accessing it via the item manager of
           the item set, which it belongs to
         */
        String getID();

	/**
	 * Descriptions and display names are stored per language; the int argument chooses which
	 * language's text is read or written.
	 */
	public String getDescription(int tableLanguage);

	public void setDescription(int tableLanguage, String description);

	public String getDisplayName(int languageID, boolean changeLangIDtoAvailable);

	public void setDisplayName(int languageID, String description);

	/** Returns a JPack with the same content like the internal data pack
	 *  of the item as a copy.
	 */
	JPack exportSet();
}
