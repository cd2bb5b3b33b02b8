/*
 * Wraps a native item-collection handle (m_native) for one catalog table and forwards searching,
 * filtering, membership, ordering, sorting and cataloging to private native methods, turning Java
 * collections, enums and locales into int arrays, int codes and strings. Two static event
 * managers, shared by all instances, hold listeners under a long key: a collection's m_native for
 * per-collection listeners, or GLOBAL_EVENT_SOURCE_CONSTANT for global ones. The static fire
 * methods notify both groups. Cataloging and update calls register a per-process listener keyed by
 * a fresh GUID, start the native work, block until that process reports finished, and then
 * unregister the listener in a finally block.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CatalogingFlag;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.QueryParserException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ItemCollection implements Iterable<Item>
{
	/**
	 * Key used for global listeners in both event managers; each fire method checks this key as
	 * well as the per-collection key it receives as source.
	 */
	private static int GLOBAL_EVENT_SOURCE_CONSTANT = 1;

	private Catalog catalog;
	private String tableName;
	/**
	 * Volatile so the double-checked locking in getCumulusSession makes the assigned reference
	 * visible to other threads; null means it has not been fetched yet.
	 */
	private volatile CumulusSession cumulusSession = null;
	private volatile Layout layout = null;

	/**
	 * Static, so one registry serves every instance; listeners are partitioned by the long key
	 * they were added under.
	 */
	private static EventManager<ItemCollection, CollectionListener<ItemCollection>, CollectionEventObject<ItemCollection>> collectionEventManager = new EventManager<ItemCollection, CollectionListener<ItemCollection>, CollectionEventObject<ItemCollection>>();
	private static EventManager<ItemCollection, CatalogingListener<ItemCollection>, CatalogingEventObject<ItemCollection>> catalogingEventManager = new EventManager<ItemCollection, CatalogingListener<ItemCollection>, CatalogingEventObject<ItemCollection>>();

	protected ItemCollection(long ptr, Catalog catalog, String tableName)
	{
		m_native = ptr;
		this.catalog = catalog;
		this.tableName = tableName;
	}

	/**
	 * Turns a source key back into an ItemCollection; the fire methods call it only when a global
	 * listener exists, because global listeners were registered with a null source object.
	 */
	private static native ItemCollection getInstance1(long n);

	/**
	 * Identity of this wrapper: native methods act on it, per-collection listeners are keyed by
	 * it, and equals/hashCode compare only this value.
	 */
	protected long m_native;

	/**
	 * Double-checked locking means the native lookup runs at most once while it returns non-null;
	 * if it returns null, the field stays null and a later call tries again.
	 */
	public CumulusSession getCumulusSession()
	{
		if (cumulusSession == null) {
			synchronized (this) {
				if (cumulusSession == null) {
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}
	private native CumulusSession getCumulusSession1();

	public Catalog getCatalog()
	{
		return catalog;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void close()
	{
		close1();
	}

	private native void close1();

	public void findAll()
	{
		findAll1();
	}

	private native void findAll1();

	/**
	 * Null arguments fall back to defaults: null flags sends only
	 * SEARCH_CATEGORIES_USE_USER_SETTINGS, null combine sends FIND_NEW, and null locale sends the
	 * JVM default locale's toString form, for example "en_US". So find(q, null, null, null) runs a
	 * fresh search with user-setting categories in the default locale.
	 */
	public void find(String query, EnumSet<FindFlag> flags,
			CombineMode combine, Locale locale) throws QueryParserException,
			CumulusException
	{
		int internalFlags = flags != null
				? FindFlag.getAll(flags)
				: FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
		int internalCombine = combine != null
				? combine.getID()
				: CombineMode.FIND_NEW.getID();
		find1(query, internalFlags, internalCombine, locale == null
				? Locale.getDefault().toString()
				: locale.toString());
	}

	private native void find1(String query, int flags, int combine,
			String locale);

	public void find(Asset asset)
	{
		find2(asset);
	}

	private native void find2(Asset asset);

	/**
	 * Same locale rule as find: null becomes the default locale's string; filterID and query are
	 * passed to the native call unchanged.
	 */
	public void addFilter(String filterID, String query, Locale locale)
			throws QueryParserException, CumulusException
	{
		addFilter1(filterID, query, locale == null
				? Locale.getDefault().toString()
				: locale.toString());
	}

	private native void addFilter1(String filterID, String query, String locale);

	public void removeFilter(String filterID)
	{
		removeFilter1(filterID);
	}

	private native void removeFilter1(String filterID);

	public int getItemCount()
	{
		return getItemCount1();
	}

	private native int getItemCount1();

	public int getItemTotalCount()
	{
		return getItemTotalCount1();
	}

	private native int getItemTotalCount1();

	public boolean hasItem(int itemID)
	{
		return hasItem1(itemID);
	}

	private native boolean hasItem1(int itemID);

	/**
	 * Fetches numIDs IDs starting at startIndex and converts the native int[] into a List; the
	 * iterator calls it with a count of 1 for each element.
	 */
	public List<Integer> getItemIDs(int startIndex, int numIDs)
	{
		return CollectionUtilities.toList(getItemIDs1(startIndex, numIDs));
	}

	private native int[] getItemIDs1(int startIndex, int numIDs);

	/**
	 * Delegates with a null permission template, the only difference from the one-argument
	 * overload.
	 */
	public Item createItem() throws PermissionDeniedException, CumulusException
	{
		return createItem1(null);
	}

	public Item createItem(String permissionTemplate)
			throws PermissionDeniedException, CumulusException
	{
		return createItem1(permissionTemplate);
	}

	private native Item createItem1(String permissionTemplate);

	public Item getItemByID(int itemID) throws ItemNotFoundException,
			CumulusException
	{
		return getItemByID1(itemID);
	}

	private native Item getItemByID1(int itemID);

	public void addItemByID(int itemID)
	{
		addItemByID1(itemID);
	}

	private native void addItemByID1(int itemID);

	/**
	 * The list is flattened to an int[] for the native call, and the native int result is returned
	 * unchanged.
	 */
	public int addItemsByID(List<Integer> itemIDs)
	{
		return addItemsByID1(CollectionUtilities.toIntArray(itemIDs));
	}

	private native int addItemsByID1(int[] itemIDs);

	public int removeItemsByID(Collection<Integer> itemIDs)
	{
		return removeItemsByID1(CollectionUtilities.toIntArray(itemIDs));
	}

	private native int removeItemsByID1(int[] itemIDs);

	/**
	 * Implemented as find with an empty query, FIND_NEW, default flags and default locale; any
	 * CumulusException is caught and discarded, so this method returns normally even if the search
	 * fails.
	 */
	public void removeAllItems()
	{
		try {
			find("", null, CombineMode.FIND_NEW, null);
		}
		catch (CumulusException e) {
		}
	}

	public void moveItem(int fromPosition, int toPosition)
	{
		moveItem1(fromPosition, toPosition);
	}

	private native void moveItem1(int fromPosition, int toPosition);

	/**
	 * Takes an item ID rather than a source position; the target is a position, as in moveItem.
	 */
	public void moveItemByID(int itemID, int toPosition)
	{
		moveItem2(itemID, toPosition);
	}

	private native void moveItem2(int itemID, int toPosition);

	public int getItemPosition(int itemID) throws CumulusException
	{
		return getItemPosition1(itemID);
	}

	private native int getItemPosition1(int itemID);

	public void setSorting(GUID fieldUID) throws CumulusException
	{
		setSorting1(fieldUID);
	}

	private native void setSorting1(GUID fieldUID);

	/**
	 * Splits the descriptors into two parallel arrays in list order, so index i pairs a field UID
	 * with its direction ID. For example, [A ascending, B descending] becomes UIDs [A, B] and the
	 * two direction IDs in the same order. sortFields and each descriptor's direction must be
	 * non-null.
	 */
	public void setMultiSorting(List<SortFieldDescriptor> sortFields)
			throws CumulusException
	{
		GUID[] sortFieldUIDs = new GUID[sortFields.size()];
		int[] sortDirections = new int[sortFields.size()];
		int index = 0;
		for (SortFieldDescriptor sortField : sortFields) {
			sortFieldUIDs[index] = sortField.getFieldUID();
			sortDirections[index] = sortField.getSortDirection().getID();
			index++;
		}
		setMultiSorting1(sortFieldUIDs, sortDirections);
	}

	private native void setMultiSorting1(GUID[] sortFieldUIDs,
			int[] sortDirections);

	/**
	 * Rebuilds descriptors from two separate native arrays; if either is null or their lengths
	 * differ (say 3 UIDs and 2 directions), it returns an empty list rather than a partial
	 * pairing.
	 */
	public List<SortFieldDescriptor> getMultiSorting()
	{
		List<SortFieldDescriptor> result;
		result = new ArrayList<SortFieldDescriptor>();
		GUID[] fieldUIDS = getMultiSortFieldUIDs1();
		int[] sortDirections = getMultiSortDirections1();
		if (fieldUIDS != null && sortDirections != null && fieldUIDS.length == sortDirections.length) {
			for (int i = 0; i < fieldUIDS.length; i++) {
				result.add(new SortFieldDescriptor(fieldUIDS[i], SortDirection.find(sortDirections[i])));
			}
		}
		return result;
	}

	private native GUID[] getMultiSortFieldUIDs1();

	private native int[] getMultiSortDirections1();

	/**
	 * direction must be non-null because its ID is read before the native call.
	 */
	public void setSortDirection(SortDirection direction)
	{
		setSortDirection1(direction.getID());
	}

	private native void setSortDirection1(int direction);

	public GUID getSorting()
	{
		return getSorting1();
	}

	private native GUID getSorting1();

	/**
	 * The native int code is mapped back through SortDirection.find.
	 */
	public SortDirection getSortDirection()
	{
		return SortDirection.find(getSortDirection1());
	}

	private native int getSortDirection1();

	public void setFreesorted()
	{
		setFreesorted1();
	}

	private native void setFreesorted1();

	/**
	 * A null or zero-length argument skips the native call, so updateWantedFields() with no
	 * arguments changes nothing.
	 */
	public void updateWantedFields(GUID... wantedFields)
	{
		if (wantedFields != null && wantedFields.length > 0) {
			updateWantedFields1(wantedFields);
		}
	}

	/**
	 * An empty set skips the native call; the set itself must not be null because isEmpty is
	 * called on it.
	 */
	public void updateWantedFields(Set<GUID> wantedFields)
	{
		if (!wantedFields.isEmpty()) {
			updateWantedFields1(wantedFields
					.toArray(new GUID[wantedFields.size()]));
		}
	}

	private native void updateWantedFields1(GUID[] wantedFields);

	/**
	 * Delegates with an empty category-ID set, so no categories are assigned.
	 */
	public void catalogAsset(Asset asset, String assetHandlingSet,
			String permissionTemplate, EnumSet<CatalogingFlag> catalogingFlags,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		catalogAsset(asset, assetHandlingSet, permissionTemplate,
				catalogingFlags, Collections.<Integer> emptySet(),
				catalogingListener);
	}

	/**
	 * The listener is registered before the native call so that events for this process, including
	 * its finished event, reach it; without that, waitForFinished could wait forever. If
	 * catalogAsset1 throws, the wait is skipped but the finally still unregisters. A null
	 * catalogingListener is allowed: the wrapper then only tracks completion.
	 */
	public void catalogAsset(Asset asset, String assetHandlingSet,
			String permissionTemplate, EnumSet<CatalogingFlag> catalogingFlags,
			Set<Integer> assignCategoryIDs,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		// A fresh GUID per call lets the wrapper ignore events of other cataloging processes that
		// arrive under the same collection key.
		GUID processID = new GUID();
		CatalogingListenerForSingleCatalogingProcess processListener = new CatalogingListenerForSingleCatalogingProcess(
				processID, catalogingListener);
		addCatalogingListener(processListener);
		try {
			catalogAsset1(processID, asset, assetHandlingSet,
					permissionTemplate,
					CatalogingFlag.getAll(catalogingFlags),
					CollectionUtilities.toIntArray(assignCategoryIDs));
			// Blocks the calling thread until the finished event for processID arrives; there is
			// no overall timeout.
			processListener.waitForFinished();
		}
		finally {
			removeCatalogingListener(processListener);
		}
	}

	private native void catalogAsset1(GUID processID, Asset asset,
			String assetHandlingSet, String permissionTemplate,
			int catalogingFlags, int[] assignCategoryIDs);

	public void catalogAssets(AssetCollection assetCollection,
			String assetHandlingSet, String permissionTemplate,
			EnumSet<CatalogingFlag> catalogingFlags,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		catalogAssets(assetCollection, assetHandlingSet, permissionTemplate,
				catalogingFlags, Collections.<Integer> emptySet(),
				catalogingListener);
	}

	/**
	 * Same register, run, wait and unregister sequence as catalogAsset, but applied to every asset
	 * in the collection.
	 */
	public void catalogAssets(AssetCollection assetCollection,
			String assetHandlingSet, String permissionTemplate,
			EnumSet<CatalogingFlag> catalogingFlags,
			Set<Integer> assignCategoryIDs,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		GUID processID = new GUID();
		CatalogingListenerForSingleCatalogingProcess processListener = new CatalogingListenerForSingleCatalogingProcess(
				processID, catalogingListener);
		addCatalogingListener(processListener);
		try {
			catalogAssets1(processID, assetCollection, assetHandlingSet,
					permissionTemplate,
					CatalogingFlag.getAll(catalogingFlags),
					CollectionUtilities.toIntArray(assignCategoryIDs));
			processListener.waitForFinished();
		}
		finally {
			removeCatalogingListener(processListener);
		}
	}

	private native void catalogAssets1(GUID processID,
			AssetCollection assetCollection, String assetHandlingSet,
			String permissionTemplate, int catalogingFlags,
			int[] assignCategoryIDs);

	/**
	 * Delegates with null fieldsToUpdate, which reaches the native call as a null array.
	 */
	public Set<Integer> updateItems(Set<Integer> itemIDs,
			String assetHandlingSet, String permissionTemplate, boolean always,
			boolean includingSubAssets, boolean removeDeletedSubAssetItems,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		return updateItems(itemIDs, assetHandlingSet, permissionTemplate,
				always, includingSubAssets, removeDeletedSubAssetItems, null,
				catalogingListener);
	}

	/**
	 * Follows the same per-process listener pattern as catalogAsset. The returned set is built
	 * from the int[] the native call returns, before waiting for the finished event; the empty-set
	 * default is returned only if nothing overwrites it. A non-null fieldsToUpdate is copied into
	 * an array, and a null one stays null.
	 */
	public Set<Integer> updateItems(Set<Integer> itemIDs,
			String assetHandlingSet, String permissionTemplate, boolean always,
			boolean includingSubAssets, boolean removeDeletedSubAssetItems,
			Set<GUID> fieldsToUpdate,
			CatalogingListener<ItemCollection> catalogingListener)
			throws InvalidArgumentException, CumulusException
	{
		Set<Integer> result = Collections.emptySet();
		GUID processID = new GUID();
		CatalogingListenerForSingleCatalogingProcess processListener = new CatalogingListenerForSingleCatalogingProcess(
				processID, catalogingListener);
		addCatalogingListener(processListener);
		try {
			result = CollectionUtilities.toSet(updateItems1(processID,
					CollectionUtilities.toIntArray(itemIDs), assetHandlingSet,
					permissionTemplate, always, includingSubAssets,
					removeDeletedSubAssetItems,
					fieldsToUpdate != null
							? fieldsToUpdate.toArray(new GUID[fieldsToUpdate
									.size()])
							: null));
			processListener.waitForFinished();
		}
		finally {
			removeCatalogingListener(processListener);
		}
		return result;
	}

	private native int[] updateItems1(GUID processID, int[] itemIDs,
			String assetHandlingSet, String permissionTemplate, boolean always,
			boolean includingSubAssets, boolean removeDeletedSubAssetItems,
			GUID[] fieldsToUpdate);

	/**
	 * Same double-checked lazy fetch as getCumulusSession, backed by the volatile layout field.
	 */
	public Layout getLayout()
	{
		if (layout == null) {
			synchronized (this) {
				if (layout == null) {
					layout = getLayout1();
				}
			}
		}
		return layout;
	}

	private native Layout getLayout1();

	/**
	 * Returns whatever clone1 creates; equals on the result is true only if it carries the same
	 * native handle.
	 */
	@Override
	public ItemCollection clone()
	{
		return clone1();
	}

	private native ItemCollection clone1();

	/**
	 * Registered under this collection's m_native with this as the source object, so only events
	 * fired for that key reach the listener.
	 */
	public void addCollectionListener(CollectionListener<ItemCollection> listener)
	{
		collectionEventManager.addListener(m_native, this, listener);
	}

	public void removeCollectionListener(CollectionListener<ItemCollection> listener)
	{
		collectionEventManager.removeListener(m_native, listener);
	}

	/**
	 * Registered under the global key with a null source; when an event fires, the source
	 * collection is supplied through getInstance1.
	 */
	public static void addGlobalCollectionListener(CollectionListener<ItemCollection> listener)
	{
		collectionEventManager.addListener(GLOBAL_EVENT_SOURCE_CONSTANT, null,
				listener);
	}

	public static void removeGlobalCollectionListener(CollectionListener<ItemCollection> listener)
	{
		collectionEventManager.removeListener(GLOBAL_EVENT_SOURCE_CONSTANT,
				listener);
	}

	/**
	 * Builds a separate event object for each audience. Per-collection listeners receive no
	 * instance argument because registration already supplied the collection, while global
	 * listeners get getInstance1(source), resolved only when one exists.
	 */
	private static void fireCollectionItemAdded(long source, int catalogID,
			int itemID, int newIndex)
	{
		if (collectionEventManager.hasListener(source)) {
			collectionEventManager.fire(source,
					new CollectionItemAddedEventObject(catalogID, itemID,
							newIndex));
		}
		if (collectionEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CollectionItemAddedEventObject(catalogID, itemID,
							newIndex),
					getInstance1(source));
		}
	}

	/**
	 * The changed-UID array is turned into a HashSet at most once and shared by both events;
	 * duplicates collapse, so [A, A, B] becomes {A, B}. No set is built if neither audience has
	 * listeners.
	 */
	private static void fireCollectionItemUpdated(long source, int catalogID,
			int updatedItemID, int oldIndex, int newIndex, boolean movedOnly,
			GUID[] changedFieldUIDs)
	{
		Set<GUID> changedFieldUIDsSet = null;
		if (collectionEventManager.hasListener(source)) {
			changedFieldUIDsSet = new HashSet<GUID>(
					Arrays.asList(changedFieldUIDs));
			collectionEventManager.fire(source,
					new CollectionItemUpdatedEventObject(catalogID,
							updatedItemID, oldIndex, newIndex, movedOnly,
							changedFieldUIDsSet));
		}
		if (collectionEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			// Reuses the set built for per-collection listeners, if one was built.
			if (changedFieldUIDsSet == null) {
				changedFieldUIDsSet = new HashSet<GUID>(
						Arrays.asList(changedFieldUIDs));
			}
			collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CollectionItemUpdatedEventObject(catalogID,
							updatedItemID, oldIndex, newIndex, movedOnly,
							changedFieldUIDsSet),
					getInstance1(source));
		}
	}

	private static void fireCollectionItemDeleted(long source, int catalogID,
			int deletedItemID, int oldIndex)
	{
		if (collectionEventManager.hasListener(source)) {
			collectionEventManager.fire(source,
					new CollectionItemDeletedEventObject(catalogID,
							deletedItemID, oldIndex));
		}
		if (collectionEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CollectionItemDeletedEventObject(catalogID,
							deletedItemID, oldIndex),
					getInstance1(source));
		}
	}

	/**
	 * Carries the new item count reported for the collection together with the catalog ID.
	 */
	private static void fireCollectionContentChanged(long source, int catalogID,
			int count)
	{
		if (collectionEventManager.hasListener(source)) {
			collectionEventManager.fire(source,
					new CollectionContentChangedEventObject(catalogID, count));
		}
		if (collectionEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CollectionContentChangedEventObject(catalogID, count),
					getInstance1(source));
		}
	}

	/**
	 * Unlike the other fire methods, one event object is built up front and shared by both
	 * audiences, even when no listener is registered.
	 */
	private static void fireCollectionSortingChanged(long source, int catalogID,
			boolean isSortedByField, int freeSortDirection, GUID[] sortedFields,
			int[] sortDirections)
	{
		CollectionSortingChangedEventObject<ItemCollection> event = new CollectionSortingChangedEventObject<ItemCollection>(
				catalogID, isSortedByField, freeSortDirection, sortedFields,
				sortDirections);
		if (collectionEventManager.hasListener(source)) {
			collectionEventManager.fire(source, event);
		}
		if (collectionEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, event,
					getInstance1(source));
		}
	}

	public static void addGlobalCatalogingListener(CatalogingListener<ItemCollection> catalogingListener)
	{
		catalogingEventManager.addListener(GLOBAL_EVENT_SOURCE_CONSTANT, null,
				catalogingListener);
	}

	public static void removeGlobalCatalogingListener(CatalogingListener<ItemCollection> catalogingListener)
	{
		catalogingEventManager.removeListener(GLOBAL_EVENT_SOURCE_CONSTANT,
				catalogingListener);
	}

	/**
	 * catalogAsset, catalogAssets and updateItems use this to attach their per-process wrapper
	 * under m_native.
	 */
	public void addCatalogingListener(CatalogingListener<ItemCollection> catalogingListener)
	{
		catalogingEventManager.addListener(m_native, this, catalogingListener);
	}

	public void removeCatalogingListener(CatalogingListener<ItemCollection> catalogingListener)
	{
		catalogingEventManager.removeListener(m_native, catalogingListener);
	}

	/**
	 * The int purpose code is translated with findPurpose once for each audience that has
	 * listeners.
	 */
	private static void fireCatalogingStarted(long source, GUID processID,
			int catalogingPurpose)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(source,
					new CatalogingEventObject(
							processID,
							CatalogingEventObject.CatalogingPurpose.findPurpose(catalogingPurpose)));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(
					GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(
							processID,
							CatalogingEventObject.CatalogingPurpose.findPurpose(catalogingPurpose)),
					getInstance1(source));
		}
	}

	/**
	 * Carries isCanceled; a wrapper whose process ID matches uses this event to release
	 * waitForFinished.
	 */
	private static void fireCatalogingFinished(long source, GUID processID,
			boolean isCanceled)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(source,
					new CatalogingEventObject(processID, isCanceled));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(processID, isCanceled),
					getInstance1(source));
		}
	}

	/**
	 * Reports the total asset count for the process.
	 */
	private static void fireCountingAssets(long source, GUID processID,
			int totalAssetCount)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(source, new CatalogingEventObject(
					processID, totalAssetCount));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(processID, totalAssetCount),
					getInstance1(source));
		}
	}

	/**
	 * Uses the assetAdded event type with the asset's index, name and resulting item ID.
	 */
	private static void fireAssetAdded(long source, GUID processID,
			int currentAssetIndex, String assetName, int itemID)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(
					source,
					new CatalogingEventObject(
							CatalogingEventObject.EventType.assetAdded,
							processID, currentAssetIndex, assetName, itemID));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(
					GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(
							CatalogingEventObject.EventType.assetAdded,
							processID, currentAssetIndex, assetName, itemID),
					getInstance1(source));
		}
	}

	/**
	 * Same fields as fireAssetAdded, but tagged assetUpdated.
	 */
	private static void fireAssetUpdated(long source, GUID processID,
			int currentAssetIndex, String assetName, int itemID)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(
					source,
					new CatalogingEventObject(
							CatalogingEventObject.EventType.assetUpdated,
							processID, currentAssetIndex, assetName, itemID));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(
					GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(
							CatalogingEventObject.EventType.assetUpdated,
							processID, currentAssetIndex, assetName, itemID),
					getInstance1(source));
		}
	}

	/**
	 * Passes -1 as the item ID.
	 */
	private static void fireAssetIgnored(long source, GUID processID,
			int currentAssetIndex, String assetName)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(source, new CatalogingEventObject(
					CatalogingEventObject.EventType.assetIgnored, processID,
					currentAssetIndex, assetName, -1));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(
							CatalogingEventObject.EventType.assetIgnored,
							processID, currentAssetIndex, assetName, -1),
					getInstance1(source));
		}
	}

	/**
	 * Uses the constructor that takes an error message instead of an item ID.
	 */
	private static void fireAssetFailed(long source, GUID processID,
			int currentAssetIndex, String assetName, String errorMessage)
	{
		if (catalogingEventManager.hasListener(source)) {
			catalogingEventManager.fire(source, new CatalogingEventObject(
					processID, currentAssetIndex, assetName, errorMessage));
		}
		if (catalogingEventManager
				.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT)) {
			catalogingEventManager.fire(
					GLOBAL_EVENT_SOURCE_CONSTANT,
					new CatalogingEventObject(processID, currentAssetIndex,
							assetName, errorMessage),
					getInstance1(source));
		}
	}

	/**
	 * The iterator reads the collection live: hasNext rereads getItemCount each time, and next
	 * fetches the single ID at position index and then loads that item. A CumulusException is
	 * rethrown as IllegalStateException, and index is not advanced in that case.
	 */
	@Override
	public Iterator<Item> iterator()
	{
		final ItemCollection collection = this;
		return new Iterator<Item>() {
			int index = 0;
			// Integer.MIN_VALUE marks that there is no element to remove; it is the initial value
			// and is restored after each remove, so a second remove without next does nothing.
			int lastID = Integer.MIN_VALUE;

			public boolean hasNext()
			{
				return index < collection.getItemCount();
			}
			public Item next()
			{
				lastID = collection.getItemIDs(index, 1).get(0);
				Item result = null;
				try {
					result = collection.getItemByID(lastID);
				}
				catch (CumulusException e) {
					throw new IllegalStateException(e);
				}
				index++;
				return result;
			}
			public void remove()
			{
				if (lastID != Integer.MIN_VALUE) {
					// Removes by the last returned ID through the native call. Index then steps
					// back by one, so after next returns the item at position 2 (index 3), index
					// becomes 2 and the next call reads position 2 again.
					removeItemsByID1(new int[] { lastID });
					index--;
					lastID = Integer.MIN_VALUE;
				}
			}
		};
	}

	/**
	 * Two wrappers are equal when they have the same runtime class and the same native handle.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ItemCollection that = (ItemCollection)o;

		return m_native == that.m_native;
	}

	/**
	 * Folds the 64-bit handle into 32 bits: for 0x0000000100000002 this gives 2 ^ 1 = 3. Equal
	 * handles give equal hashes, as equals requires.
	 */
	@Override
	public int hashCode()
	{
		return (int)m_native ^ (int)(m_native >> 32);
	}

	/**
	 * Frees the native side first, then runs super.finalize, swallowing any Throwable it throws.
	 */
	@Override
	protected void finalize()
	{
		finalizeNative1();

		try {
			super.finalize();
		}
		catch (Throwable t) {
		}
	}

	private native void finalizeNative1();

	// Forwards only the events of one cataloging process and lets the caller
	// block until that process has finished.
	static class CatalogingListenerForSingleCatalogingProcess implements
			CatalogingListener<ItemCollection>
	{
		/**
		 * Monitor guarding receivedFinished, used for the wait and notifyAll handshake.
		 */
		private final Object waitObject = new Object();

		private final GUID processID;
		/**
		 * May be null; events are then dropped and only the finished flag is maintained.
		 */
		private CatalogingListener<ItemCollection> catalogingListener;

		/**
		 * Only ever changes from false to true, so each wrapper serves one process and one wait.
		 */
		private volatile boolean receivedFinished = false;

		public CatalogingListenerForSingleCatalogingProcess(GUID processID,
				CatalogingListener<ItemCollection> catalogingListener)
		{
			this.processID = processID;
			this.catalogingListener = catalogingListener;
		}

		/**
		 * Forwards only when a delegate exists and the event's process ID matches; started events
		 * from other processes on the same collection are dropped.
		 */
		@Override
		public void catalogingStarted(
				CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.catalogingStarted(event);
			}
		}
		@Override
		public void catalogingFinished(
				CatalogingEventObject<ItemCollection> event)
		{
			// Unlike the other callbacks, a null delegate does not skip this branch: the flag must
			// still be set, or waitForFinished would never return.
			if (event.getProcessID().equals(processID)) {

				try {
					if (catalogingListener != null) {
						catalogingListener.catalogingFinished(event);
					}
				}
				finally {
					// The flag is set after the delegate has returned or thrown, so waitForFinished
					// resumes only after the caller's own catalogingFinished handler has completed.
					synchronized (waitObject) {
						receivedFinished = true;
						waitObject.notifyAll();
					}
				}
			}
		}
		@Override
		public void countingAssets(
				CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.countingAssets(event);
			}
		}
		@Override
		public void assetAdded(CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.assetAdded(event);
			}
		}
		@Override
		public void assetUpdated(CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.assetUpdated(event);
			}
		}
		@Override
		public void assetIgnored(CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.assetIgnored(event);
			}
		}
		@Override
		public void assetFailed(CatalogingEventObject<ItemCollection> event)
		{
			if (catalogingListener != null
					&& event.getProcessID().equals(processID)) {
				catalogingListener.assetFailed(event);
			}
		}

		/**
		 * Returns at once if the finished event arrived during the native call. Interrupts do not
		 * end the wait; they are recorded and the thread's interrupt status is restored after the
		 * loop, so the caller can still see it.
		 */
		public void waitForFinished()
		{
			boolean interrupted = false;
			synchronized (waitObject) {
				while (!receivedFinished) {
					try {
						// The one-second timed wait makes the loop recheck the flag even without a
						// notify, and the loop condition also covers spurious wakeups.
						waitObject.wait(1000);
					}
					catch (InterruptedException e) {
						interrupted = true;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
