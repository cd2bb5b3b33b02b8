/*
 * Reports a catalog added to or removed from a collection. The Type given at construction selects
 * which of the two listener callbacks fire calls.
 */
package com.norridex.cumulus.events;

import java.util.List;

public class CollectionCatalogEventObject<_Source> extends CollectionEventObject<_Source> {
	public enum Type {
		ADDED,
		REMOVED
	}

	private Type type;

	public CollectionCatalogEventObject(int catalogID, Type type) {
		super(catalogID);

		this.type = type;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		// The REMOVED branch needs no break because it is the last case.
		switch (type) {
		case ADDED:
			for (CollectionListener<_Source> collectionListener : collectionListeners) {
				collectionListener.collectionCatalogAdded(this);
			}

			break;

		case REMOVED:
			for (CollectionListener<_Source> collectionListener : collectionListeners) {
				collectionListener.collectionCatalogRemoved(this);
			}
		}
	}
}
