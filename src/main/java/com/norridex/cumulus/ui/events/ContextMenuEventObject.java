package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.events.BaseEventObject;
import com.norridex.cumulus.ui.Menu;

import java.util.List;

/**
 * Represents a menu event.
 */
public class ContextMenuEventObject<_Source>
  extends BaseEventObject<_Source, ContextMenuListener<_Source>> {

  /**
   * Selects which ContextMenuListener method fire() calls. A new constant needs its own case in
   * fire().
   */
  public enum EventType { menuCreated, menuDeleted }

  private EventType     eventType;
  private int           collectionWindowID;
  private GUID          paneID;
  private Menu          menu;
  private boolean       selectionMenu;

  /**
   * All arguments are stored as given, without null checks, so getMenu() and getPaneID() return
   * exactly what the creator passed.
   */
  public ContextMenuEventObject(EventType eventType, int collectionWindowID, GUID paneID, Menu menu, boolean selectionMenu) {
    this.eventType = eventType;
    this.collectionWindowID = collectionWindowID;
    this.paneID = paneID;
    this.menu = menu;
    this.selectionMenu = selectionMenu;
  }

  /** Returns the ID of the collection window that caused this event. */
  public int getCollectionWindowID() {
    return collectionWindowID;
  }

  /**
   * Returns the menu that caused this event.
   */
  public Menu getMenu() {
    return menu;
  }

  /** Returns the ID of the pane that caused this event. */
  public GUID getPaneID() {
    return paneID;
  }

  /**
   * Returns whether this event was set off by a selection menu.
   */
  public boolean isSelectionMenu() {
    return selectionMenu;
  }

  @Override
  protected void fire(List<ContextMenuListener<_Source>> contextMenuListeners) {
    // Each listener receives only the callback that matches eventType, in list order. A null
    // eventType, which the constructor accepts, makes this switch throw NullPointerException.
    switch (eventType) {
      case menuCreated: for (ContextMenuListener<_Source> contextMenuListener: contextMenuListeners) contextMenuListener.contextMenuCreated(this); break;
      case menuDeleted: for (ContextMenuListener<_Source> contextMenuListener: contextMenuListeners) contextMenuListener.contextMenuDeleted(this); break;
    }
  }

  @Override
  public String toString() {
    // The menu itself is not part of this string.
    return getClass().getName() + "[source=" + source + ", type=" + eventType + ", " + "collectionWindowID=" + collectionWindowID + ", paneID=" + paneID + ", selectionMenu=" + selectionMenu + "]";
  }

}
