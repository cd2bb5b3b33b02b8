package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MultiItemPane extends Pane implements Iterable<Item> {
	/**
	 * Each mode maps to a label string, which is what the native view-mode calls exchange.
	 */
	public enum ViewMode {
		THUMBNAIL_VIEW("com.norridex.recordviewsets.views.ThumbnailView"),
		DETAILS_VIEW("com.norridex.recordviewsets.views.DetailsView"),
		INFO_VIEW("com.norridex.recordviewsets.views.InfoView"),
		PREVIEW_VIEW("com.norridex.recordviewsets.views.PreviewView"),
		REPORT_VIEW("com.norridex.recordviewsets.views.ReportView");
		
		private String viewModeLabel;
		
		private ViewMode(String viewModeLabel) {
			this.viewModeLabel = viewModeLabel;
		}
		
		public String getViewModeLabel() {
			return viewModeLabel;
		}
		
		/**
		 * Returns null for an unknown or null label, because equals(null) is false.
		 */
		public static ViewMode getViewMode(String label){
			for (ViewMode viewMode : ViewMode.values()) {
				if (viewMode.viewModeLabel.equals(label)){
					return viewMode;
				}
			}
			return null;
		}
		

	}
	
	MultiItemPane(long ptr, GUID paneID) {
		super(ptr, paneID);
	}

	/**
	 * Retrieves the current MultiItemPane view mode.
	 * 
	 * @return the current view mode.
	 */
	public ViewMode getViewMode() {
		// Can return null when the native label matches no ViewMode.
		return ViewMode.getViewMode(getViewMode1());
	}

	private native String getViewMode1();

	/**
	 * Sets the MultiItemPane view mode. This method will force a change if the
	 * new view mode is different than the current the one.
	 * 
	 * @param viewMode
	 *            the view mode to change to.
	 */
	public void setViewMode(ViewMode viewMode) {
		// A null viewMode throws NullPointerException here.
		setViewMode1(viewMode.getViewModeLabel());
	}

	private native void setViewMode1(String viewMode);


	/**
	 * Retrieves the full item collection as a MultiItemCollection of the
	 * MultiItemPane already taking into account the current search constraints.
	 * 
	 * @return all the items in the pane as a MultiItemCollection.
	 */
	public MultiItemCollection getMultiItemCollection() {
		return getMultiItemCollection1();
	}

	private native MultiItemCollection getMultiItemCollection1();

	/**
	 * The number of selected items in the MultiItemPane.
	 * 
	 * @return the number selected.
	 */
	public int getSelectedItemCount() {
		return getSelectedItemCount1();
	}

	private native int getSelectedItemCount1();

	/**
	 * Get the selection within this MultiItemPane.
	 * 
	 * @param startIdx the index of the first selected item to retrieve.
	 * @param numIDs the number of item identifiers to retrieve.
	 * @return A List of the ItemIdentifiers for the current selection.
	 */
	public List<ItemIdentifier> getSelection(int startIdx, int numIDs) {
		// Native returns identifiers as a flat int array, two ints per identifier. For example, 3
		// selected items give 6 ints and a list of 3. The loop assumes an even length.
		int[] ints = getSelection1(startIdx, numIDs);
		List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(ints.length/2);
		for (int i=0;i<ints.length;i+=2){
			ItemIdentifier identifier = new ItemIdentifier(ints[i],ints[i+1]);
			result.add(identifier);
		}
		return result;
	}

	private native int[] getSelection1(int startIdx, int numIDs);

	/**
	 * Set the selection within this MultiItemPane. Clearing the selection
	 * can be done by passing a empty list.
	 * 
	 * @param selection A Collection of the ItemIdentifiers for the new selection.
	 */
	public void setSelection (Collection<ItemIdentifier> selection) {
		// Two ints per identifier: catalog id first, then item id. For example, 2 identifiers give
		// {c0, i0, c1, i1}. An empty collection sends an empty array, which clears the selection.
		int[] ints = new int[selection.size()*2];
		int i =0;
		for (ItemIdentifier itemIdentifier : selection) {
			ints[i++] = itemIdentifier.getCatalogID();
			ints[i++] = itemIdentifier.getItemID();
		}
		setSelection1(ints);
	}

	private native void setSelection1(int[] selection);
	
	/**
	 * @return the Context Menu for this Pane
	 */
	public Menu getContextMenu() {
		return getContextMenu1();
	}
	
	private native Menu getContextMenu1();
	
	/**
	 * Iterates the selection, not the whole collection. Each next() fetches one identifier from
	 * native. hasNext re-reads the selected count, so selection changes during iteration show up.
	 */
	public Iterator<Item> iterator(){
		return new Iterator<Item>(){
			// Captured once, when the iterator is created.
			MultiItemCollection multiItemCollection = getMultiItemCollection();
			int startIdx = 0;
			ItemIdentifier lastItemIdentifier = null;

			public boolean hasNext() {
				return startIdx < getSelectedItemCount();
			}

			public Item next() {
				lastItemIdentifier = getSelection(startIdx, 1).get(0);
				startIdx++;
				return multiItemCollection.getItemByID(lastItemIdentifier); 
			}

			public void remove() {
				// Removal through the iterator is not supported.
				throw new UnsupportedOperationException();
			}
		};
	}
	
}
