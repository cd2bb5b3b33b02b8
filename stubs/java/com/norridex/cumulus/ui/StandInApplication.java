/*
 * Stand-in for the desktop client host: the natives of ui.Application, served by the client host
 * (ClientHost).
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.stubs.Handles;

import java.util.ArrayList;
import java.util.List;

final class StandInApplication {

    static void quit1(Application self) {
        ClientHost.current().quit();
    }

    static Toolbar getToolbar1(Application self) {
        return Handles.make(Toolbar.class, ClientHost.current().toolbar);
    }

    static int[] getCollectionWindowIDs1(Application self) {
        return ClientHost.current().windows.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    static CollectionWindow getCurrentCollectionWindow1(Application self) {
        return ClientHost.window(ClientHost.current().front);
    }

    /** 0 while no window is open. */
    static int getCurrentCollectionWindowID1(Application self) {
        WindowState front = ClientHost.current().front;
        return front == null ? 0 : front.id;
    }

    static CollectionWindow getCollectionWindow1(Application self, int windowID) {
        return ClientHost.window(ClientHost.current().windows.get(windowID));
    }

    /** A new window showing the collection; it comes to the front. */
    static CollectionWindow newCollectionWindow1(Application self, MultiRecordItemCollection collection) {
        List<Catalog> catalogs = new ArrayList<>();
        for (int catalogID : collection.getCatalogIDs())
            catalogs.add(collection.getItemCollection(catalogID).getCatalog());
        return ClientHost.window(ClientHost.current().newWindow(collection.getCumulusSession(), collection, catalogs));
    }

    static void showHelp1(Application self, String helpSystem, String topic) {
        ClientHost.current().helpShown.add(helpSystem + ": " + topic);
    }

    static void setModal1(Application self, boolean modal) {
        ClientHost.current().modal = modal;
    }

    /** The front window's selected records, or all its records, are taken with the print set. */
    static void printOrPreviewPrintSet1(Application self, String printSet, boolean preview, boolean selectionOnly) {
        ClientHost.current().print(printSet, preview, selectionOnly);
    }

    private StandInApplication() {
    }
}
