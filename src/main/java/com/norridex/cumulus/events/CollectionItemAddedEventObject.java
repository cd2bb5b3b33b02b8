/*
 * Reports an item added to a collection, with its item ID and the index it now holds; fire passes
 * it to collectionItemAdded on each listener in order.
 */
package com.norridex.cumulus.events;

import java.util.List;

public class CollectionItemAddedEventObject<_Source> extends CollectionEventObject<_Source> {
	private int itemID;
	private int newIndex;

	public CollectionItemAddedEventObject(int catalogID, int itemID, int newIndex) {
		super(catalogID);

		this.itemID = itemID;
		this.newIndex = newIndex;
	}

	public int getItemID() {
		return itemID;
	}

	public int getNewIndex() {
		return newIndex;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		for (CollectionListener<_Source> collectionListener : collectionListeners) {
			collectionListener.collectionItemAdded(this);
		}
	}
}
