/*
 * Reports a change to one item in a collection: its old and new index, a movedOnly flag, and the
 * set of changed field GUIDs. fire passes it to collectionItemUpdated on each listener in order.
 */
package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CollectionItemUpdatedEventObject<_Source> extends CollectionEventObject<_Source> {
	private int updatedItemID;

	private int oldIndex;
	private int newIndex;
	private boolean movedOnly;

	private Set<GUID> changedFieldUIDs;

	public CollectionItemUpdatedEventObject(int catalogID, int updatedItemID, int oldIndex, int newIndex, boolean movedOnly, Set<GUID> changedFieldUIDs) {
		super(catalogID);
		this.updatedItemID = updatedItemID;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
		this.movedOnly = movedOnly;

		// Wrapped read-only so that listeners cannot change the set. The wrapper is a view, so
		// changes the caller makes to its set later still show through. A null set throws here.
		this.changedFieldUIDs = Collections.unmodifiableSet(changedFieldUIDs);
	}

	public Set<GUID> getChangedFieldUIDs() {
		return changedFieldUIDs;
	}

	public boolean isMovedOnly() {
		return movedOnly;
	}

	public int getNewIndex() {
		return newIndex;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public int getUpdatedItemID() {
		return updatedItemID;
	}

	@Override
	protected void fire(List<CollectionListener<_Source>> collectionListeners) {
		for (CollectionListener<_Source> collectionListener : collectionListeners) {
			collectionListener.collectionItemUpdated(this);
		}
	}
}
