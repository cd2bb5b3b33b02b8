/*
 * Stand-in for the desktop client host: the natives of ui.CollectionWindow, on the client host's
 * collection windows.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.stubs.Handles;

import java.util.List;

final class StandInCollectionWindow {

    private static WindowState state(CollectionWindow window) {
        return Handles.of(window);
    }

    static Pane pane(PaneState pane) {
        return Handles.make(pane.type, pane, pane.id);
    }

    /** Null for a pane the window does not have. */
    static Pane getPane1(CollectionWindow self, GUID paneID) {
        PaneState pane = state(self).pane(paneID);
        return pane == null ? null : pane(pane);
    }

    /** A new pane below the lowest pane of the main record pane hierarchy, filtering what that one shows. */
    static FilteredMultiItemPane createFilteredMultiItemPane1(CollectionWindow self) {
        WindowState window = state(self);
        List<GUID> hierarchy = window.recordPanes;
        return (FilteredMultiItemPane) pane(window.addPane(new GUID(), FilteredMultiItemPane.class, hierarchy.get(hierarchy.size() - 1)));
    }

    static GUID[] getVisiblePaneIDs1(CollectionWindow self) {
        return state(self).paneList().stream().filter(pane -> pane.visible).map(pane -> pane.id).toArray(GUID[]::new);
    }

    static GUID[] getMainRecordPaneHierarchy1(CollectionWindow self) {
        return state(self).recordPanes.toArray(new GUID[0]);
    }

    static GUID getFocusedPaneID1(CollectionWindow self) {
        return state(self).focusedPane;
    }

    static GUID getLastFocusedRecordItemPaneID1(CollectionWindow self) {
        return state(self).lastFocusedRecordPane;
    }

    static void addCatalog1(CollectionWindow self, int catalogID) {
        ClientHost.current().addCatalog(state(self), catalogID);
    }

    static void removeCatalog1(CollectionWindow self, int catalogID) {
        ClientHost.current().removeCatalog(state(self), catalogID);
    }

    static void close1(CollectionWindow self) {
        ClientHost.current().closeWindow(state(self).id);
    }

    /** A new window with the same catalogs and records. */
    static CollectionWindow clone1(CollectionWindow self) {
        WindowState window = state(self);
        return ClientHost.window(ClientHost.current().newWindow(window.session, window.recordsCopy(), window.catalogs.values()));
    }

    private StandInCollectionWindow() {
    }
}
