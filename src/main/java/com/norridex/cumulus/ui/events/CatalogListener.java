package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * This interface can be implemented by other classes to listen for
 * catalog events.
 */
public interface CatalogListener<_Source>
  extends BaseEventListener<_Source> {

  /**
   * Called when a catalog is opened in a collection window.
   */
  void catalogOpened(CatalogEventObject<_Source> eventObject);

  /**
   * Called when a catalog is closing.
   */
  void catalogClosing(CatalogEventObject<_Source> eventObject);

}
