package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * This interface can be implemented by other classes to listen for
 * collection window events.
 */
public interface CollectionWindowListener<_Source>
  extends BaseEventListener<_Source> {

  /**
   * Called when a collection window is opened.
   */
  void collectionWindowOpened(CollectionWindowEventObject<_Source> eventObject);

  /**
   * Called when a collection window is closing.
   */
  void collectionWindowClosing(CollectionWindowEventObject<_Source> eventObject);

  /** Called when the front-most window changes. */
  void frontCollectionWindowChanged(CollectionWindowEventObject<_Source> eventObject);

}
