/*
 * Reports an item removed from a collection, keeping its ID and the index it held before removal;
 * fire passes it to collectionItemDeleted on each listener in list order.
 */
package com.norridex.cumulus.events;

import java.util.List;

public class CollectionItemDeletedEventObject<_Source> extends CollectionEventObject<_Source> {
	private int deletedItemID;
	private int oldIndex;

	public CollectionItemDeletedEventObject(int catalogID, int deletedItemID, int oldIndex) {
		super(catalogID);
		this.deletedItemID = deletedItemID;
		this.oldIndex = oldIndex;
	}

	public int getDeletedItemID() {
		return deletedItemID;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		for (CollectionListener<_Source> collectionListener : collectionListeners) {
			collectionListener.collectionItemDeleted(this);
		}
	}
}
