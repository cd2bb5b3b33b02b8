/*
 * Stand-in for the desktop client host: one pane of a collection window (what a ui.Pane's handle
 * stands for) with what the client shows in it: visibility, view set and view mode, selection,
 * filter, calendar mode, master category tabs, and the context menu open on it.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PaneState {

    final WindowState window;
    final GUID id;
    /** The ui class the pane is seen through. */
    final Class<? extends Pane> type;
    /** The pane a filtered pane filters; null for other panes. */
    final GUID parent;
    volatile boolean visible = true;
    volatile String viewSet;
    volatile String viewMode = MultiItemPane.ViewMode.THUMBNAIL_VIEW.getViewModeLabel();
    /** The selected items of a record pane, as catalog ID, item ID pairs. */
    volatile int[] selection = new int[0];
    volatile String filter = "";
    /** What a record pane other than the main one shows, once asked for (WindowState.collection). */
    MultiItemCollection collection;
    volatile boolean yearMode;
    /** The master category tab the categories pane was last switched to; its selected and expanded categories by tab, as pairs. */
    volatile String chosenTab;
    final Map<String, int[]> categorySelection = Collections.synchronizedMap(new HashMap<>());
    final Map<String, int[]> expandedCategories = Collections.synchronizedMap(new HashMap<>());
    /** The context menu open on the pane, and what it was opened for; null while none is open. */
    volatile MenuState contextMenu;
    volatile boolean contextMenuForSelection;
    volatile String contextMenuTab;

    PaneState(WindowState window, GUID id, Class<? extends Pane> type, GUID parent) {
        this.window = window;
        this.id = id;
        this.type = type;
        this.parent = parent;
    }

    /** The master category tab in front: the one switched to last, else the first. */
    String selectedTab() {
        String tab = chosenTab;
        if (tab != null)
            return tab;
        List<String> tabs = window.masterCategories();
        return tabs.isEmpty() ? null : tabs.get(0);
    }

    int[] categorySelection(String masterCategory) {
        return categorySelection.getOrDefault(masterCategory, new int[0]);
    }

    /** The pairs from the start-th pair on, at most count of them. */
    static int[] range(int[] pairs, int start, int count) {
        int from = Math.min(2 * start, pairs.length);
        return Arrays.copyOfRange(pairs, from, Math.min(from + 2 * count, pairs.length));
    }
}
