package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

/**
 * Java view of a native pane, holding its native pointer and GUID.
 */
public class Pane {
	private long m_native;
	/**
	 * Null until setCollectionWindow is called, so getCollectionWindow may return null.
	 */
	private CollectionWindow collectionWindow = null;
	private GUID paneID;
	
	Pane(long ptr, GUID paneID) {
		m_native = ptr;
		this.paneID = paneID;
	}

	void setCollectionWindow(CollectionWindow collectionWindow) {
		this.collectionWindow = collectionWindow;
	}

	public GUID getID() {
		return paneID;
	}
	
	public boolean isVisible() {
		return isVisible1();
	}
	private native boolean isVisible1();

	public void setVisible(boolean visible) {
		setVisible1(visible);
	}
	private native void setVisible1(boolean visible);

	public boolean isFocusOwner() {
		return isFocusOwner1();
	}
	private native boolean isFocusOwner1();

	public void grabFocus() {
		grabFocus1();
	}
	private native void grabFocus1();

	/**
	 * Checks if the Pane supports View Sets.
	 * @return true if this Pane supports View Sets or false otherwise.
	 */
	public boolean supportsViewSets() {
		// Always true at this level.
		return true;
	}

	/**
	 * Retrieves the string representation of the current view set.
	 * @return the string representation of the current view set.
	 */
	public String getViewSet() {
		return getViewSet1();
	}
	private native String getViewSet1();

	/**
	 * Sets the current view set given the string representation.
	 * @param viewSet the string representation of the view set to set.
	 */
	public void setViewSet(String viewSet) {
		setViewSet1(viewSet);
	}
	private native void setViewSet1(String viewSet);

	/**
	 * Retrieves the CollectionWindow this pane belongs to.
	 * @return A CollectionWindow object or null.
	 */
	public CollectionWindow getCollectionWindow() {
		return collectionWindow;
	}

	/**
	 * Test 2 panes for equality
	 * @return true if both panes are of the same class and belong to equal
	 * CollectionWindows, false otherwise.
	 */
	@Override
	public boolean equals (Object obj) { 
		if (this == obj){
			return true;
		}
		if (obj==null || (!obj.getClass().equals(this.getClass()))){
			return false;
		}
		Pane other = (Pane)obj;
		// Equality compares only the collection windows, not paneID or the native pointer. Two
		// panes whose collectionWindow is unset are equal.
		return collectionWindow == null ? other.collectionWindow == null : collectionWindow.equals(other.collectionWindow);
	}

	@Override
	public int hashCode() {
		return collectionWindow == null ? 0 : collectionWindow.hashCode();
	}
	
	/**
	 * Destructor for internal use. 
	 */
	@Override
	protected void finalize() {
		// Releases native state first, then ignores any Throwable from the superclass finalizer.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
	
	private native void finalizeNative1();
}
