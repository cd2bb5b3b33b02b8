/*
 * Stand-in for the desktop client host: the natives of ui.MultiItemPane, on the record panes of the
 * client host's collection windows.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.stubs.Handles;

final class StandInMultiItemPane {

    private static PaneState state(MultiItemPane pane) {
        return Handles.of(pane);
    }

    static String getViewMode1(MultiItemPane self) {
        return state(self).viewMode;
    }

    static void setViewMode1(MultiItemPane self, String viewMode) {
        state(self).viewMode = viewMode;
    }

    static MultiItemCollection getMultiItemCollection1(MultiItemPane self) {
        PaneState pane = state(self);
        return pane.window.collection(pane);
    }

    static int getSelectedItemCount1(MultiItemPane self) {
        return state(self).selection.length / 2;
    }

    static int[] getSelection1(MultiItemPane self, int startIdx, int numIDs) {
        return PaneState.range(state(self).selection, startIdx, numIDs);
    }

    static void setSelection1(MultiItemPane self, int[] selection) {
        ClientHost.current().select(state(self), selection);
    }

    static Menu getContextMenu1(MultiItemPane self) {
        return ClientHost.menu(state(self).contextMenu);
    }

    private StandInMultiItemPane() {
    }
}
