/*
 * Callbacks for cataloging progress, one per CatalogingEventObject.EventType value;
 * CatalogingEventObject.fire calls the method that matches the event's type on each listener.
 */
package com.norridex.cumulus.events;

public interface CatalogingListener<_Source> extends BaseEventListener<_Source> {
	void catalogingStarted(CatalogingEventObject<_Source> eventObject);
	void catalogingFinished(CatalogingEventObject<_Source> eventObject);

	void countingAssets(CatalogingEventObject<_Source> eventObject);

	void assetAdded(CatalogingEventObject<_Source> eventObject);
	void assetUpdated(CatalogingEventObject<_Source> eventObject);
	void assetIgnored(CatalogingEventObject<_Source> eventObject);
	void assetFailed(CatalogingEventObject<_Source> eventObject);
}
