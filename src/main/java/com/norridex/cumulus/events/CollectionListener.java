/*
 * Callbacks for collection changes. Each CollectionEventObject subclass's fire calls one of these,
 * and the catalog event's Type chooses between the added and removed methods.
 */
package com.norridex.cumulus.events;

public interface CollectionListener<_Source> extends BaseEventListener<_Source> {
	void collectionItemAdded(CollectionItemAddedEventObject<_Source> eventObject);
	void collectionItemUpdated(CollectionItemUpdatedEventObject<_Source> eventObject);
	void collectionItemDeleted(CollectionItemDeletedEventObject<_Source> eventObject);

	void collectionContentChanged(CollectionContentChangedEventObject<_Source> eventObject);

	void collectionSortingChanged(CollectionSortingChangedEventObject<_Source> eventObject);

	void collectionCatalogAdded(CollectionCatalogEventObject<_Source> eventObject);
	void collectionCatalogRemoved(CollectionCatalogEventObject<_Source> eventObject);
}
