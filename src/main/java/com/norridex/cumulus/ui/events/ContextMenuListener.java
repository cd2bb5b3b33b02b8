package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * This interface can be implemented by other classes to listen for
 * menu events.
 */
public interface ContextMenuListener<_Source>
  extends BaseEventListener<_Source> {

  /**
   * Called whenever a menu is created.
   */
  void contextMenuCreated(ContextMenuEventObject<_Source> eventObject);

  /**
   * Called whenever a menu is deleted.
   */
  void contextMenuDeleted(ContextMenuEventObject<_Source> eventObject);

}
