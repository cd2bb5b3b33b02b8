/*
 * Exposes a Cumulus categories pane to Java by having each public method delegate to a private
 * native counterpart bound to the pane pointer passed to the superclass. Category identifiers
 * cross the native boundary as flat int arrays of catalog ID and item ID pairs, packed on the way
 * in and unpacked on the way out. The two iterators build on getSelectedCategoryCount,
 * getSelection and getMultiCategoryItemCollection to walk the selected categories of one Master
 * Category tab, one at a time.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  This class represents a categories pane in Cumulus.
 */
public class CategoriesPane extends Pane implements Iterable<CategoryItem> {
	CategoriesPane(long ptr, GUID paneID) {
		super(ptr, paneID);
	}

	// /////////////////////////////////////////////////////////////////////////
	// MASTER CATEGORY TABS
	// /////////////////////////////////////////////////////////////////////////

	public Set<String> getAllMasterCategoryTabs() {
		return CollectionUtilities.toSet(getAllMasterCategoryTabs1());
	}
	private native String[] getAllMasterCategoryTabs1();

	public String getSelectedMasterCategoryTab() {
		return getSelectedMasterCategoryTab1();
	}
	private native String getSelectedMasterCategoryTab1();

	public void setSelectedMasterCategoryTab(String masterCategory) {
		setSelectedMasterCategoryTab1(masterCategory);
	}
	private native void setSelectedMasterCategoryTab1(String masterCategory);

	// /////////////////////////////////////////////////////////////////////////
	// MULTI-CATEGORY ITEM COLLECTION
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the multi-category item collection for a given Master Category tab.
	 * 
	 * @param masterCategory The value of the Master Category.
	 * @return The multi-category item collection.
	 */
	public MultiCategoryItemCollection getMultiCategoryItemCollection(String masterCategory) {
		return getMultiCategoryItemCollection1(masterCategory);
	}
	private native MultiCategoryItemCollection getMultiCategoryItemCollection1(String masterCategory);

	public int getSelectedCategoryCount(String masterCategory) {
		return getSelectedCategoryCount1(masterCategory);
	}
	private native int getSelectedCategoryCount1(String masterCategory);

	public List<ItemIdentifier> getSelection(String masterCategory, int startIdx,
			int numIDs)			
	{
		// The native result is a flat array of pairs, so ints {3, 10, 3, 11} becomes the
		// identifiers (3, 10) and (3, 11); the loop relies on an even length, since it reads
		// ints[i + 1].
		int[] ints = getSelection1(masterCategory, startIdx, numIDs);
		List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(ints.length / 2);
		for (int i = 0; i < ints.length; i += 2) {
			ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i + 1]);
			result.add(identifier);
		}
		return result;
	}
	private native int[] getSelection1(String masterCategory,
			int numItemsToSkip, int numItemsToFetch);
			
	public void setSelection(String masterCategory, Collection<ItemIdentifier> selection) {
		// Each identifier takes two slots, catalog ID then item ID, in the collection's iteration
		// order; an empty collection sends an empty array.
		int[] ints = new int[2 * selection.size()];
		int index = 0;
		for (ItemIdentifier identifier : selection) {
			ints[index++] = identifier.getCatalogID();
			ints[index++] = identifier.getItemID();
		}
		setSelection1(masterCategory, ints);
	}
	private native void setSelection1(String masterCategory, int[] ints);

	public Set<ItemIdentifier> getExpandedCategories(String masterCategory) {
		int[] ints = getExpandedCategories1(masterCategory);
		// Unpacks the same catalog ID and item ID pair layout as getSelection, but collects the
		// identifiers into a set instead of an ordered list.
		Set<ItemIdentifier> result = new HashSet<ItemIdentifier>(ints.length / 2);
		for (int i = 0; i < ints.length; i += 2) {
			ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i + 1]);
			result.add(identifier);
		}
		return result;
	}
	private native int[] getExpandedCategories1(String masterCategory);

	public void setExpandedCategories(String masterCategory, Collection<ItemIdentifier> expandedCategories) {
		// Packs the identifiers into the same two-ints-per-identifier layout that setSelection
		// uses.
		int[] ints = new int[2 * expandedCategories.size()];
		int index = 0;
		for (ItemIdentifier identifier : expandedCategories) {
			ints[index++] = identifier.getCatalogID();
			ints[index++] = identifier.getItemID();
		}
		setExpandedCategories1(masterCategory, ints);
	}
	private native void setExpandedCategories1(String masterCategory, int[] ints);

	public void showCategories(String masterCategory, Collection<ItemIdentifier> categoriesToShow) {
		// Uses the same pair packing as setSelection, so three categories produce an array of six
		// ints.
		int[] ints = new int[2 * categoriesToShow.size()];
		int index = 0;
		for (ItemIdentifier identifier : categoriesToShow) {
			ints[index++] = identifier.getCatalogID(); 
			ints[index++] = identifier.getItemID(); 
		}
		showCategories1(masterCategory, ints);
	}
	private native void showCategories1(String masterCategory, int[] ints);

	// /////////////////////////////////////////////////////////////////////////
	// CONTEXT MENU
	// /////////////////////////////////////////////////////////////////////////

	public Menu getContextMenu(String masterCategory, boolean selectionMenu) {
		return getContextMenu1(masterCategory, selectionMenu);
	}
	private native Menu getContextMenu1
		(String masterCategory, boolean selectionMenu);

	// /////////////////////////////////////////////////////////////////////////
	// ITERATION API
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns an {@link Iterator} over the selected {@link CategoryItem} objects
	 * in the given Master Category.
	 */
	public Iterator<CategoryItem> iterator(final String masterCategoryTab) {
		// The item collection is fetched once, when the iterator is created, while hasNext asks
		// the native side for the selection count on every call. Each next fetches exactly one
		// identifier at startIdx and then advances, so selection changes made during iteration
		// shift what later calls return.
		return new Iterator<CategoryItem>() {
			private MultiCategoryItemCollection multiCategoryItemCollection =
				getMultiCategoryItemCollection(masterCategoryTab);
			private int startIdx = 0;
			private ItemIdentifier lastItemIdentifier = null;

			public boolean hasNext() {
				return startIdx < getSelectedCategoryCount(masterCategoryTab);
			}

			public CategoryItem next() {
				// If the native call returns no pair, get(0) on the empty list throws
				// IndexOutOfBoundsException, so callers should check hasNext first.
				lastItemIdentifier = getSelection(masterCategoryTab, startIdx, 1).get(0);
				++startIdx;
				return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
			}
			
			// The iterator only reads the selection, so removal is rejected.
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns an {@link Iterator} over the selected {@link CategoryItem} objects
	 * in the active Master Category.
	 */
	public Iterator<CategoryItem> iterator() {
		return new Iterator<CategoryItem>() {
			// The tab is captured once, when the iterator is created, so selecting a different tab
			// afterwards does not redirect an iterator that is already in use.
			private String categoryTab = getSelectedMasterCategoryTab(); 
			private MultiCategoryItemCollection multiCategoryItemCollection =
				getMultiCategoryItemCollection(categoryTab);
			private int startIdx = 0;
			private ItemIdentifier lastItemIdentifier = null;

			public boolean hasNext() {
				return startIdx < getSelectedCategoryCount(categoryTab);
			}

			public CategoryItem next() {
				// This is the same one-at-a-time paging as the tab-specific iterator, but it runs
				// against the tab that was captured at creation.
				lastItemIdentifier = getSelection(categoryTab, startIdx, 1).get(0);
				++startIdx;
				return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
			}
			
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
