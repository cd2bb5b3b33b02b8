package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * This interface can be implemented by other classes to listen for
 * selection changes.
 */
public interface SelectionListener<_Source>
  extends BaseEventListener<_Source> {

  /**
   * Called whenever the selection changes.
   */
  void selectionChanged(SelectionChangedEventObject<_Source> eventObject);

}
