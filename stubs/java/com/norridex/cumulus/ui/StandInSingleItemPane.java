/*
 * Stand-in for the desktop client host: the natives of ui.SingleItemPane, on the panes of the
 * client host's collection windows that show one item: the category information shows the first
 * selected category of the tab in front, the others the first selected record of the record pane
 * that had the focus last.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.stubs.Handles;

import java.util.Arrays;

final class StandInSingleItemPane {

    /** The catalog ID and item ID of the item shown; null when none is. */
    static int[] getItemIdentifier1(SingleItemPane self) {
        PaneState pane = Handles.of(self);
        WindowState window = pane.window;
        PaneState categories = window.categoriesPane();
        int[] selection = pane.id.equals(CollectionWindow.PANE_ID_CATEGORY_ITEM_INFO)
                ? categories.categorySelection(categories.selectedTab())
                : window.pane(window.lastFocusedRecordPane).selection;
        return selection.length < 2 ? null : Arrays.copyOf(selection, 2);
    }

    private StandInSingleItemPane() {
    }
}
