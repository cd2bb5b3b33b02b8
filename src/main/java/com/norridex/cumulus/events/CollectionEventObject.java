/*
 * Common base for collection events; it holds the catalog ID that every collection event reports.
 */
package com.norridex.cumulus.events;

public abstract class CollectionEventObject<_Source> extends BaseEventObject<_Source, CollectionListener<_Source>> {
	private int catalogID;

	public CollectionEventObject(int catalogID) {
		this.catalogID = catalogID;
	}

	public int getCatalogID() {
		return catalogID;
	}
}
