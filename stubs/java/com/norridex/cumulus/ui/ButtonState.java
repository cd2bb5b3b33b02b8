/*
 * Stand-in for the desktop client host: one toolbar button the client keeps (what a
 * ui.ToolbarButton's handle stands for): its command, its pictures by state, tooltip and state.
 */
package com.norridex.cumulus.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ButtonState {

    final int command;
    final boolean separator;
    /** The pixmap packs' data by picture mode (ToolbarButton.PICTURE_MODE_*). */
    final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();
    volatile String actionCommand;
    volatile String tooltip;
    volatile boolean enabled = true;

    ButtonState(int command, boolean separator) {
        this.command = command;
        this.separator = separator;
    }
}
