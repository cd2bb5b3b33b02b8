/*
 * Stand-in for the desktop client host: the natives of ui.CategoriesPane, on the categories panes
 * of the client host's collection windows: one tab per master category, each with its selected and
 * expanded categories.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.stubs.Handles;

import java.util.LinkedHashSet;
import java.util.Set;

final class StandInCategoriesPane {

    private static PaneState state(CategoriesPane pane) {
        return Handles.of(pane);
    }

    static String[] getAllMasterCategoryTabs1(CategoriesPane self) {
        return state(self).window.masterCategories().toArray(new String[0]);
    }

    static String getSelectedMasterCategoryTab1(CategoriesPane self) {
        return state(self).selectedTab();
    }

    static void setSelectedMasterCategoryTab1(CategoriesPane self, String masterCategory) {
        state(self).chosenTab = masterCategory;
    }

    static MultiCategoryItemCollection getMultiCategoryItemCollection1(CategoriesPane self, String masterCategory) {
        return state(self).window.categories(masterCategory);
    }

    static int getSelectedCategoryCount1(CategoriesPane self, String masterCategory) {
        return state(self).categorySelection(masterCategory).length / 2;
    }

    static int[] getSelection1(CategoriesPane self, String masterCategory, int numItemsToSkip, int numItemsToFetch) {
        return PaneState.range(state(self).categorySelection(masterCategory), numItemsToSkip, numItemsToFetch);
    }

    static void setSelection1(CategoriesPane self, String masterCategory, int[] ints) {
        ClientHost.current().selectCategories(state(self), masterCategory, ints);
    }

    static int[] getExpandedCategories1(CategoriesPane self, String masterCategory) {
        return state(self).expandedCategories.getOrDefault(masterCategory, new int[0]);
    }

    static void setExpandedCategories1(CategoriesPane self, String masterCategory, int[] ints) {
        state(self).expandedCategories.put(masterCategory, ints.clone());
    }

    /** Brings the tab to the front and expands the categories above the ones to show. */
    static void showCategories1(CategoriesPane self, String masterCategory, int[] ints) {
        PaneState pane = state(self);
        Set<ItemIdentifier> expanded = new LinkedHashSet<>(ClientHost.identifiers(getExpandedCategories1(self, masterCategory)));
        for (ItemIdentifier shown : ClientHost.identifiers(ints)) {
            int catalogID = shown.getCatalogID();
            for (int parent = pane.window.parentOf(catalogID, shown.getItemID()); parent != 0; parent = pane.window.parentOf(catalogID, parent))
                expanded.add(new ItemIdentifier(catalogID, parent));
        }
        pane.expandedCategories.put(masterCategory, ClientHost.pairs(expanded));
        pane.chosenTab = masterCategory;
    }

    /** The context menu open on the pane, if it was opened for this tab and this kind (selection or not). */
    static Menu getContextMenu1(CategoriesPane self, String masterCategory, boolean selectionMenu) {
        PaneState pane = state(self);
        boolean matches = masterCategory.equals(pane.contextMenuTab) && selectionMenu == pane.contextMenuForSelection;
        return matches ? ClientHost.menu(pane.contextMenu) : null;
    }

    private StandInCategoriesPane() {
    }
}
