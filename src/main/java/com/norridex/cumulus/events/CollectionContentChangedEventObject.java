/*
 * Reports a change in a collection's content, carrying a count with the catalog ID; fire passes it
 * to collectionContentChanged on each listener in order.
 */
package com.norridex.cumulus.events;

import java.util.List;

public class CollectionContentChangedEventObject<_Source> extends CollectionEventObject<_Source> {
	private int count;

	public CollectionContentChangedEventObject(int catalogID, int count) {
		super(catalogID);
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		for (CollectionListener<_Source> collectionListener : collectionListeners) {
			collectionListener.collectionContentChanged(this);
		}
	}
}
