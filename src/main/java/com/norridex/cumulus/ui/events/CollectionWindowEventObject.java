/*
 * Carries a collection window opened, closing or front-window-changed notice, together with the
 * window ID, and delivers it to collection window listeners. The event type set in the constructor
 * decides which of the three listener callbacks fire calls.
 */
package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventObject;

import java.util.List;

/**
 * Represents a collection window event.
 */
public class CollectionWindowEventObject<_Source>
  extends BaseEventObject<_Source, CollectionWindowListener<_Source>> {

  public enum EventType        { collectionWindowOpened, collectionWindowClosing, frontCollectionWindowChanged }

  private EventType     eventType;
  private int           collectionWindowID;

  public CollectionWindowEventObject(EventType eventType, int collectionWindowID) {
    this.eventType = eventType;
    this.collectionWindowID = collectionWindowID;
  }

  /** Returns the ID of the collection window for this event. */
  public int getCollectionWindowID() {
    return collectionWindowID;
  }

  @Override
  protected void fire(List<CollectionWindowListener<_Source>> collectionWindowListeners) {
    // Each enum value maps to the listener method of the same name. The chosen method is called on
    // every listener in the list's order with this same object, so listeners share one event
    // instance.
    switch (eventType) {
      case collectionWindowOpened:       for (CollectionWindowListener<_Source> collectionWindowListener: collectionWindowListeners) collectionWindowListener.collectionWindowOpened(this); break;
      case collectionWindowClosing:      for (CollectionWindowListener<_Source> collectionWindowListener: collectionWindowListeners) collectionWindowListener.collectionWindowClosing(this); break;
      case frontCollectionWindowChanged: for (CollectionWindowListener<_Source> collectionWindowListener: collectionWindowListeners) collectionWindowListener.frontCollectionWindowChanged(this); break;
    }
  }

  @Override
  public String toString() {
    // Shows the inherited source, the event type and the window ID.
    return getClass().getName() + "[source=" + source + ", type=" + eventType + ", collectionWindowID=" + collectionWindowID + "]";
  }

}
