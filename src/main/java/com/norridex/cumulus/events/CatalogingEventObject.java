/*
 * Carries one progress report from a cataloging run, identified by a process GUID. Each
 * constructor fixes the event type and fills only the fields that type uses. The other fields keep
 * their defaults: -1 for index and item ID, null for name and error, and zero for the total. fire
 * then calls, on every listener in the list, the one CatalogingListener method that matches that
 * type.
 */
package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;

import java.util.List;

public class CatalogingEventObject<_Source> extends BaseEventObject<_Source, CatalogingListener<_Source>> {
	/**
	 * Set by the constructor; it decides which listener method fire calls.
	 */
	public enum EventType {
		catalogingStarted,
		catalogingFinished,
		countingAssets,
		assetAdded,
		assetUpdated,
		assetIgnored,
		assetFailed
	}

	/**
	 * Each purpose carries an integer ID, which findPurpose uses to map a numeric code back to a
	 * constant.
	 */
	public enum CatalogingPurpose {
		Catalog(0),
		Update(1),
		Checkin(2),
		Rollback(3);

		private int catalogingPurposeID;

		CatalogingPurpose(int catalogingPurposeID) {
			this.catalogingPurposeID = catalogingPurposeID;
		}

		/**
		 * Linear search over the constants. An unknown ID such as 4 or -1 returns null, so callers
		 * must handle null.
		 */
		public static CatalogingPurpose findPurpose(int catalogingPurposeID) {
			for (CatalogingPurpose catalogingPurpose : values()) {
				if (catalogingPurpose.catalogingPurposeID == catalogingPurposeID) {
					return catalogingPurpose;
				}
			}

			return null;
		}
	}

	private GUID processID;
	private EventType eventType;

	private CatalogingPurpose catalogingPurpose;
	/**
	 * Defaults mark the fields that the chosen constructor leaves unset.
	 */
	private int currentAssetIndex = -1;
	private String assetName = null;
	private int itemID = -1;
	private String errorMessage;
	private int totalAssetCount = 0;
	private boolean isCanceled = false;

	/**
	 * Start event. Only this constructor sets the purpose, so getCatalogingPurpose is null for
	 * every other event type.
	 */
	public CatalogingEventObject(GUID processID, CatalogingPurpose catalogingPurpose) {
		eventType = EventType.catalogingStarted;
		this.processID = processID;
		this.catalogingPurpose = catalogingPurpose;
	}

	/**
	 * Finish event, recording whether the run was canceled.
	 */
	public CatalogingEventObject(GUID processID, boolean isCanceled) {
		eventType = EventType.catalogingFinished;
		this.processID = processID;
		this.isCanceled = isCanceled;
	}

	/**
	 * Counting event carrying the total number of assets.
	 */
	public CatalogingEventObject(GUID processID, int totalAssetCount) {
		eventType = EventType.countingAssets;
		this.processID = processID;
		this.totalAssetCount = totalAssetCount;
	}

	/**
	 * Per-asset event whose type the caller supplies. Unlike the failure constructor, it records
	 * an item ID but no error message.
	 */
	public CatalogingEventObject(EventType eventType, GUID processID, int currentAssetIndex, String assetName, int itemID) {
		this.eventType = eventType;
		this.processID = processID;
		this.currentAssetIndex = currentAssetIndex;
		this.assetName = assetName;
		this.itemID = itemID;
	}

	/**
	 * Failure event for one asset: it sets an error message and leaves the item ID at -1.
	 */
	public CatalogingEventObject(GUID processID, int currentAssetIndex, String assetName, String errorMessage) {
		this.errorMessage = errorMessage;

		eventType = EventType.assetFailed;
		this.processID = processID;
		this.currentAssetIndex = currentAssetIndex;
		this.assetName = assetName;
	}

	public GUID getProcessID() {
		return processID;
	}

	public String getAssetName() {
		return assetName;
	}

	public CatalogingPurpose getCatalogingPurpose() {
		return catalogingPurpose;
	}

	public int getCurrentAssetIndex() {
		return currentAssetIndex;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getItemID() {
		return itemID;
	}

	public int getTotalAssetCount() {
		return totalAssetCount;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	protected void fire(List<CatalogingListener<_Source>> listeners) {
		// Exactly one branch runs per event, and it calls the same listener method on every
		// listener in list order.
		switch (eventType) {
		case catalogingStarted:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.catalogingStarted(this);
			}

			break;

		case catalogingFinished:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.catalogingFinished(this);
			}

			break;

		case countingAssets:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.countingAssets(this);
			}

			break;

		case assetAdded:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.assetAdded(this);
			}

			break;

		case assetUpdated:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.assetUpdated(this);
			}

			break;

		case assetIgnored:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.assetIgnored(this);
			}

			break;

		case assetFailed:
			for (CatalogingListener<_Source> listener : listeners) {
				listener.assetFailed(this);
			}

			break;
		}
	}

	@Override
	public String toString() {
		// Prints every field whatever the event type, so unset fields show their defaults, such as
		// -1 or null.
		return "CatalogingEventObject[" +
				"processID=" + processID +
				", eventType=" + eventType +
				", purpose=" + catalogingPurpose +
				", currentIndex=" + currentAssetIndex +
				", totalCount=" + totalAssetCount +
				", assetName='" + assetName + '\'' +
				", itemID=" + itemID +
				", error='" + errorMessage + '\'' +
				", canceled=" + isCanceled +
				']';
	}
}
