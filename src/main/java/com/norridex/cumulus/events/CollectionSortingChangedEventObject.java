/*
 * Reports a new sort order for a collection as a read-only list of field and direction pairs, plus
 * a free sort direction that is reported when the collection is not sorted.
 */
package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.SortFieldDescriptor;
import com.norridex.cumulus.constants.SortDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionSortingChangedEventObject<_Source> extends CollectionEventObject<_Source> {
	private boolean sorted;

	private List<SortFieldDescriptor> sortFieldDescriptors;

	private int freeSortDirection;

	public CollectionSortingChangedEventObject(int catalogID, boolean isSorted, int freeSortDirection, GUID[] sortedFields, int[] sortDirections) {
		super(catalogID);

		this.sorted = isSorted;
		this.freeSortDirection = freeSortDirection;

		// The arrays are paired by index, so sortDirections must be at least as long as
		// sortedFields. Each int is turned into a SortDirection by SortDirection.find.
		List<SortFieldDescriptor> sortFieldDescriptors = new ArrayList<>(sortedFields.length);

		for (int i = 0; i < sortedFields.length; i++) {
			sortFieldDescriptors.add(new SortFieldDescriptor(sortedFields[i], SortDirection.find(sortDirections[i])));
		}

		this.sortFieldDescriptors = Collections.unmodifiableList(sortFieldDescriptors);
	}

	/**
	 * When sorted, returns the first descriptor's direction ID; otherwise returns
	 * freeSortDirection. A sorted event must carry at least one field, because get(0) is read.
	 */
	public int getDirection() {
		return sorted ? sortFieldDescriptors.get(0).getSortDirection().getID() : freeSortDirection;
	}

	/**
	 * The primary sort field when sorted, otherwise null.
	 */
	public GUID getFieldUID() {
		return sorted ? sortFieldDescriptors.get(0).getFieldUID() : null;
	}

	public boolean isSorted() {
		return sorted;
	}

	public List<SortFieldDescriptor> getSortFieldDescriptors() {
		return sortFieldDescriptors;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		for (CollectionListener<_Source> collectionListener : collectionListeners) {
			collectionListener.collectionSortingChanged(this);
		}
	}
}
