/*
 * Carries a catalog-opened or catalog-closing notice with its collection window ID and catalog ID,
 * and delivers it to catalog listeners. The event type is fixed at construction, and fire uses it
 * to pick the listener callback.
 */
package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventObject;

import java.util.List;

/**
 * Represents a catalog event.
 */
public class CatalogEventObject<_Source>
  extends BaseEventObject<_Source, CatalogListener<_Source>> {

  public enum EventType { catalogOpened, catalogClosing }

  private EventType     eventType;
  private int           collectionWindowID, catalogID;

  public CatalogEventObject(EventType eventType, int collectionWindowID, int catalogID) {
    this.eventType = eventType;
    this.collectionWindowID = collectionWindowID;
    this.catalogID = catalogID;
  }

  /** Returns the ID of the collection window for this event. */
  public int getCollectionWindowID() {
    return collectionWindowID;
  }

  /** Returns the ID of the catalog that caused this event. */
  public int getCatalogID() {
    return catalogID;
  }

  @Override
  protected void fire(List<CatalogListener<_Source>> catalogListeners) {
    // Every listener in the list gets the same callback, in list order. Only the two enum values
    // are handled, and any type other than these two calls no listener.
    switch (eventType) {
      case catalogOpened:  for (CatalogListener<_Source> catalogListener: catalogListeners) catalogListener.catalogOpened(this); break;
      case catalogClosing: for (CatalogListener<_Source> catalogListener: catalogListeners) catalogListener.catalogClosing(this); break;
    }
  }

  @Override
  public String toString() {
    // Includes the inherited source, then the type and both IDs.
    return getClass().getName() + "[source=" + source + ", type=" + eventType + ", " + "collectionWindowID=" + collectionWindowID + ", catalogID=" + catalogID + "]";
  }

}
