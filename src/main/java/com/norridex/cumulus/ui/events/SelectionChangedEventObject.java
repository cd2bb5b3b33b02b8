package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.events.BaseEventObject;

import java.util.List;

/**
 * Represents a selection change in a collection window pane or the
 * master category pane.
 */
public class SelectionChangedEventObject<_Source> extends BaseEventObject<_Source, SelectionListener<_Source>> {

  private int     collectionWindowID;
  private GUID    paneID;
  private final String masterCategoryName;

  /**
   * Values are stored unchecked. None of the fields is reassigned after construction, although
   * only masterCategoryName is declared final.
   */
  public SelectionChangedEventObject(int collectionWindowID, GUID paneID, String masterCategoryName) {
    this.collectionWindowID = collectionWindowID;
    this.paneID = paneID;
    this.masterCategoryName = masterCategoryName;
  }

  /** Returns the ID of the collection window for this event. */
  public int getCollectionWindowID() {
    return collectionWindowID;
  }

  /** Returns the ID of the pane that caused this event. */
  public GUID getPaneID() {
    return paneID;
  }

  /**
   * Gets the name of the master category this event refers to.
   */
  public String getMasterCategoryName() {
    return masterCategoryName;
  }

  @Override
  protected void fire(List<SelectionListener<_Source>> selectionListeners) {
    // This event has no type, so every registered listener always gets selectionChanged, in list
    // order.
    for (SelectionListener<_Source> selectionListener: selectionListeners) {
      selectionListener.selectionChanged(this);
    }
  }

}
