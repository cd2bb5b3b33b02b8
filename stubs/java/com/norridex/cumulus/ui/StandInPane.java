/*
 * Stand-in for the desktop client host: the natives of ui.Pane, on the panes of the client host's
 * collection windows.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.stubs.Handles;

final class StandInPane {

    private static PaneState state(Pane pane) {
        return Handles.of(pane);
    }

    static boolean isVisible1(Pane self) {
        return state(self).visible;
    }

    static void setVisible1(Pane self, boolean visible) {
        state(self).visible = visible;
    }

    static boolean isFocusOwner1(Pane self) {
        PaneState pane = state(self);
        return pane.id.equals(pane.window.focusedPane);
    }

    static void grabFocus1(Pane self) {
        PaneState pane = state(self);
        pane.window.focusedPane = pane.id;
        if (pane.window.recordPanes.contains(pane.id))
            pane.window.lastFocusedRecordPane = pane.id;
    }

    static String getViewSet1(Pane self) {
        return state(self).viewSet;
    }

    static void setViewSet1(Pane self, String viewSet) {
        state(self).viewSet = viewSet;
    }

    private StandInPane() {
    }
}
