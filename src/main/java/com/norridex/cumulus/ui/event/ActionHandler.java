package com.norridex.cumulus.ui.event;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * An ActionHandler is a callback class that is triggered when an action is
 * performed by the user, for example when a menu or a toolbar button is
 * pressed.
 *
 */
public interface ActionHandler extends EventListener {
	/**
	 * Called with the event built by the firing object. For toolbar buttons, the event source is
	 * the ToolbarButton.
	 */
	public void handleAction( ActionEvent e );
}
