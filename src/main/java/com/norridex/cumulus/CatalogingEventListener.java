package com.norridex.cumulus;

/**
 * Callbacks run synchronously during cataloging while the CatalogCollection is locked. After
 * assetFailed, the cataloging call throws a CumulusException carrying the first non-empty error
 * message.
 */
public interface CatalogingEventListener {
	
	/**
	 * This event informs about a successful addition of an asset to a catalog.
     * Both (asset and record) may be identified
     * by the information passed to <code>assetAdded()</code>
	 */
	void assetAdded(String name, int itemID);

	/**
	 * This event informs about a successful update of an asset in the catalog.
     * Both (asset and record) may be identified
     * by the information passed to <code>assetUpdated()</code>
	 */
	void assetUpdated(String name, int itemID);

	/**
	 * This event informs about an ignored asset during an addition or update of an asset in the catalog.
     * Only the asset
     * may be identified by the information passed to <code>assetIgnored()</code>.
	 */
	void assetIgnored(String name);

	/**
	 * This event informs about a failed addition / update of an asset 
     * to the catalog.
     * Only the asset may be identified by the information 
     * passed to <code>assetFailed()</code>.
	 */
	void assetFailed(String name, String errorMessage);

}
