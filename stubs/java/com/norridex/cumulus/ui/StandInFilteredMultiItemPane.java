/*
 * Stand-in for the desktop client host: the natives of ui.FilteredMultiItemPane, on the filtered
 * panes of the client host's collection windows.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.stubs.Handles;

final class StandInFilteredMultiItemPane {

    private static PaneState state(FilteredMultiItemPane pane) {
        return Handles.of(pane);
    }

    static GUID getParentPaneID1(FilteredMultiItemPane self) {
        return state(self).parent;
    }

    static String getFilter1(FilteredMultiItemPane self) {
        return state(self).filter;
    }

    static void setFilter1(FilteredMultiItemPane self, String filter) {
        PaneState pane = state(self);
        pane.window.setFilter(pane, filter);
    }

    private StandInFilteredMultiItemPane() {
    }
}
