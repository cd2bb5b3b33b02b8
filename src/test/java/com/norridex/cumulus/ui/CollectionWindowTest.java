/*
 * Tests drive the plug-in UI API against a client host that is started anew for each test, with a
 * stub server holding the catalogs. Each test opens catalogs through a helper that adds two
 * records and a three-level category chain. It then works on windows, panes, selections,
 * listeners, context menus, the legacy record and category views and print requests through the
 * Application instance, and checks the state reported back and the events heard. The host acts as
 * the user would in the client, while the application gives the plug-in's view of the same
 * windows. Listeners are removed in finally blocks because the application comes from getInstance
 * and may outlive a single test.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.ui.MultiItemPane.ViewMode;
import com.norridex.cumulus.ui.event.ContextMenuEvent;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.events.CatalogEventObject;
import com.norridex.cumulus.ui.events.CatalogListener;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static com.norridex.cumulus.ui.CollectionWindow.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs N4-N9: collection windows and their panes, selections, client events, context menus, the legacy views, printing. */
class CollectionWindowTest extends CumulusStarted {

    /**
     * Set before each test by startClient; the tests use host for user-side actions such as
     * opening, closing, bringing to front and showing menus.
     */
    private ClientHost host;
    /**
     * Stub server state; the openCatalog helpers add catalogs, records and categories to it
     * directly.
     */
    private ServerState server;
    /**
     * Session logged in as admin, used to open catalogs by ID and to look catalog IDs up by name.
     */
    private Server connection;
    private Application application;

    @BeforeEach
    void startClient() {
        host = ClientHost.start(Application.APP_TYPE_CLIENT);
        application = Application.getInstance();
        server = newServer();
        connection = login(server, "admin");
    }

    /** A catalog with two records and the categories Keywords > Travel > Italy, opened in a new window. */
    private int openCatalog(String name) {
        return openCatalog(name, "Keywords");
    }

    /** A catalog with two records and the categories master > Travel > Italy, opened in a new window. */
    private int openCatalog(String name, String master) {
        // Catalogs are numbered in the order they are added, so the first catalog opened in a test
        // is catalog 1, which later assertions rely on.
        CatalogState catalog = server.addCatalog(name, "/catalogs/" + name);
        catalog.table("AssetRecords").newItem().values.put(GUID.UID_REC_RECORD_NAME, "one.jpg");
        catalog.table("AssetRecords").newItem().values.put(GUID.UID_REC_RECORD_NAME, "two.jpg");
        // A parent of 0 marks the master category, so it gets no parent ID; each later category
        // takes the ID of the one made before it. With IDs 1, 2, 3 this gives Travel the parent 1
        // and Italy the parent 2.
        int parent = 0;
        for (String category : new String[] { master, "Travel", "Italy" }) {
            ItemState item = catalog.table("Categories").newItem();
            item.values.put(GUID.UID_CAT_NAME, category);
            if (parent != 0)
                item.values.put(GUID.UID_CAT_PARENT_ID, parent);
            parent = item.id;
        }
        // The server-side catalog is opened on the connection first, then the host shows it in a
        // new window and returns that window's ID.
        return host.openCatalog(connection.openCatalog(catalog.id));
    }

    @Test
    void collectionWindowsShowTheirPanesAsThePluginSetsThem() {
        int windowID = openCatalog("Pictures");
        CollectionWindow window = application.getCurrentCollectionWindow();
        assertEquals(Set.of(windowID), application.getCollectionWindowIDs());
        assertEquals(windowID, window.getID());

        MultiItemPane records = window.getMainRecordPane();
        records.setViewMode(ViewMode.DETAILS_VIEW);
        records.setViewSet("Compact");
        assertEquals(ViewMode.DETAILS_VIEW, records.getViewMode());
        assertEquals("Compact", window.getPane(PANE_ID_MAIN_RECORD_VIEW).getViewSet());
        FilteredMultiItemPane filtered = window.createFilteredMultiItemPane();
        filtered.setFilter("Rating >= 3");
        // The hierarchy lists the main record pane first, followed by the filtered pane created
        // from it.
        assertEquals(List.of(PANE_ID_MAIN_RECORD_VIEW, filtered.getID()), window.getMainRecordPaneHierarchy());
        assertEquals(PANE_ID_MAIN_RECORD_VIEW, filtered.getParentPaneID());
        assertEquals("Rating >= 3", ((FilteredMultiItemPane) window.getPane(filtered.getID())).getFilter());
        // Focusing the filtered pane makes it the last-focused record pane, not the main one.
        filtered.grabFocus();
        assertTrue(filtered.isFocusOwner());
        assertEquals(filtered.getID(), window.getLastFocusedRecordItemPaneID());

        CalendarPane calendar = (CalendarPane) window.getPane(PANE_ID_CALENDAR);
        calendar.setMode(CalendarPane.Mode.YEAR);
        calendar.setVisible(false);
        assertEquals(CalendarPane.Mode.YEAR, calendar.getMode());
        // Hiding the calendar removes only its ID from the visible panes; the categories pane
        // stays listed.
        assertFalse(window.getVisiblePaneIDs().contains(PANE_ID_CALENDAR));
        assertTrue(window.getVisiblePaneIDs().contains(PANE_ID_CATEGORIES));

        // The clone becomes the current window, and closing it makes the original window current
        // again.
        CollectionWindow copy = window.clone();
        assertEquals(copy, application.getCurrentCollectionWindow());
        assertEquals(2, application.getCollectionWindowIDs().size());
        copy.close();
        assertEquals(window, application.getCurrentCollectionWindow());
    }

    @Test
    void panesKeepTheSelectionThePluginSets() {
        int windowID = openCatalog("Pictures");
        int catalogID = connection.findCatalogID("Pictures");
        CollectionWindow window = application.getCollectionWindow(windowID);
        MultiItemPane records = window.getMainRecordPane();
        // The selection keeps the order given: record 2 first, then record 1.
        List<ItemIdentifier> chosen = List.of(new ItemIdentifier(catalogID, 2), new ItemIdentifier(catalogID, 1));
        records.setSelection(chosen);
        assertEquals(2, records.getSelectedItemCount());
        // Asking from offset 1 with a bound of 5 returns only the one item left after the offset,
        // record 1.
        assertEquals(chosen.subList(1, 2), records.getSelection(1, 5));
        // The preview pane shows the first selected item, record 2.
        assertEquals(chosen.get(0), ((SingleItemPane) window.getPane(PANE_ID_PREVIEW)).getItemIdentifier());

        CategoriesPane categories = (CategoriesPane) window.getPane(PANE_ID_CATEGORIES);
        assertEquals(Set.of("Keywords"), categories.getAllMasterCategoryTabs());
        assertEquals("Keywords", categories.getSelectedMasterCategoryTab());
        // Category 3 is Italy, the third category created by the helper.
        ItemIdentifier italy = new ItemIdentifier(catalogID, 3);
        categories.setSelection("Keywords", List.of(italy));
        assertEquals(List.of(italy), categories.getSelection("Keywords", 0, 1));
        // There is no Places tab in this catalog, so its selected count is 0 rather than an error.
        assertEquals(0, categories.getSelectedCategoryCount("Places"));
        assertEquals(italy, ((SingleItemPane) window.getPane(PANE_ID_CATEGORY_ITEM_INFO)).getItemIdentifier());
        // Showing Italy expands its ancestors, Keywords (1) and Travel (2), but not Italy itself.
        categories.showCategories("Keywords", List.of(italy));
        assertEquals(Set.of(new ItemIdentifier(catalogID, 1), new ItemIdentifier(catalogID, 2)), categories.getExpandedCategories("Keywords"));
        // An empty selection leaves the record info pane with no item.
        records.setSelection(List.of());
        assertNull(((SingleItemPane) window.getPane(PANE_ID_RECORD_ITEM_INFO)).getItemIdentifier());
    }

    @Test
    void listenersHearOfTheClientsEvents() throws InterruptedException {
        // Thread-safe lists and queues are used because callbacks may arrive off the test thread;
        // selection events are waited for with a timeout.
        List<String> heard = new CopyOnWriteArrayList<>();
        BlockingQueue<SelectionChangedEventObject<Application>> selections = new LinkedBlockingQueue<>();
        CollectionWindowListener<Application> windows = new CollectionWindowListener<Application>() {
            public void collectionWindowOpened(CollectionWindowEventObject<Application> event) {
                heard.add("opened " + event.getCollectionWindowID());
            }

            public void collectionWindowClosing(CollectionWindowEventObject<Application> event) {
                heard.add("closing " + event.getCollectionWindowID());
            }

            public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> event) {
                heard.add("front " + event.getCollectionWindowID());
            }
        };
        CatalogListener<Application> catalogs = new CatalogListener<Application>() {
            public void catalogOpened(CatalogEventObject<Application> event) {
                heard.add("catalog " + event.getCatalogID() + " opened in " + event.getCollectionWindowID());
            }

            public void catalogClosing(CatalogEventObject<Application> event) {
                heard.add("catalog " + event.getCatalogID() + " closing in " + event.getCollectionWindowID());
            }
        };
        SelectionListener<Application> selection = selections::add;
        BlockingQueue<SelectionEvent> categorySelections = new LinkedBlockingQueue<>();
        com.norridex.cumulus.ui.event.SelectionListener legacySelection = categorySelections::add;
        List<ContextMenuEvent> categoryMenus = new CopyOnWriteArrayList<>();
        com.norridex.cumulus.ui.event.ContextMenuListener legacyMenus = new com.norridex.cumulus.ui.event.ContextMenuListener() {
            public void contextMenuCreated(ContextMenuEvent event) {
                categoryMenus.add(event);
            }

            public void contextMenuDeleted(ContextMenuEvent event) {
            }
        };
        application.addCollectionWindowListener(windows);
        application.addCatalogListener(catalogs);
        application.addSelectionListener(selection);
        application.addCategorySelectionListener(legacySelection);
        application.addContextMenuListener(legacyMenus);
        try {
            int first = openCatalog("Pictures");
            int second = openCatalog("Sounds");
            // Catalog 1 (Pictures) is also opened in the second window, which fires only a catalog
            // event for that window.
            application.getCollectionWindow(second).addCatalog(1);
            host.bringToFront(first);
            application.getCollectionWindow(second).removeCatalog(1);
            host.closeWindow(first);
            // Each new window fires opened, catalog opened and front in that order. Bringing the
            // first window forward fires only front. Removing catalog 1 from the second window
            // fires its closing. Closing the first window fires its catalog closing, then window
            // closing, and then front moves to the second window.
            assertEquals(List.of("opened " + first, "catalog 1 opened in " + first, "front " + first,
                    "opened " + second, "catalog 2 opened in " + second, "front " + second,
                    "catalog 1 opened in " + second, "front " + first, "catalog 1 closing in " + second,
                    "catalog 1 closing in " + first, "closing " + first, "front " + second), heard);

            // Item (2,1) is record 1 of Sounds, catalog 2 in the second window; its selection
            // event names that window and the main record pane.
            application.getCollectionWindow(second).getMainRecordPane().setSelection(List.of(new ItemIdentifier(2, 1)));
            SelectionChangedEventObject<Application> changed = selections.poll(10, TimeUnit.SECONDS);
            assertEquals(second, changed.getCollectionWindowID());
            assertEquals(PANE_ID_MAIN_RECORD_VIEW, changed.getPaneID());

            // Maps becomes catalog 3 with the master category Places; adding catalog 2 makes the
            // window hold two catalogs.
            int mixed = openCatalog("Maps", "Places");
            application.getCollectionWindow(mixed).addCatalog(2);
            CategoriesPane categories = (CategoriesPane) application.getCollectionWindow(mixed).getPane(PANE_ID_CATEGORIES);
            // Item (3,3) is Italy under Places in Maps; both the new and the legacy selection
            // listener must report Places.
            categories.setSelection("Places", List.of(new ItemIdentifier(3, 3)));
            assertEquals("Places", selections.poll(10, TimeUnit.SECONDS).getMasterCategoryName());
            assertEquals("Places", categorySelections.poll(10, TimeUnit.SECONDS).getCategoryCollection().getMasterCategoryName());
            // Showing the categories pane's menu must reach the legacy context menu listener
            // exactly once.
            host.showContextMenu(mixed, PANE_ID_CATEGORIES, false);
            assertEquals(1, categoryMenus.size());
        } finally {
            application.removeCollectionWindowListener(windows);
            application.removeCatalogListener(catalogs);
            application.removeSelectionListener(selection);
            application.removeCategorySelectionListener(legacySelection);
            application.removeContextMenuListener(legacyMenus);
        }
    }

    @Test
    void theClientsCloseCommandClosesThePluginsActiveWindow() throws Exception {
        // The close command is sent only after the dialog reports activation, so it is the active
        // window at that moment.
        CountDownLatch active = new CountDownLatch(1);
        CountDownLatch closing = new CountDownLatch(1);
        JDialog dialog = new JDialog((Frame) null, "Plug-in");
        dialog.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent event) {
                active.countDown();
            }

            public void windowClosing(WindowEvent event) {
                closing.countDown();
            }
        });
        dialog.setSize(200, 100);
        // The dialog is shown on the event dispatch thread and the test waits until that has run.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        try {
            assertTrue(active.await(10, TimeUnit.SECONDS));
            host.closeActiveWindow();
            assertTrue(closing.await(10, TimeUnit.SECONDS));
        } finally {
            // The dialog is disposed on the event dispatch thread even when an assertion fails.
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void contextMenuListenersExtendTheContextMenus() {
        int windowID = openCatalog("Pictures");
        List<ActionEvent> clicks = new CopyOnWriteArrayList<>();
        List<MenuItem> added = new CopyOnWriteArrayList<>();
        ContextMenuListener<Application> extender = new ContextMenuListener<Application>() {
            // On creation the listener adds one item and keeps it as added[0]; on deletion it
            // records the menu's first item as added[1].
            public void contextMenuCreated(ContextMenuEventObject<Application> event) {
                MenuItem item = new MenuItem("Send to printer");
                event.getMenu().addMenuItem(item);
                item.setActionHandler(clicks::add);
                added.add(item);
            }

            public void contextMenuDeleted(ContextMenuEventObject<Application> event) {
                added.add(event.getMenu().getMenuItem(0));
            }
        };
        application.addContextMenuListener(extender);
        try {
            host.showContextMenu(windowID, PANE_ID_MAIN_RECORD_VIEW, true);
            MultiItemPane records = application.getCollectionWindow(windowID).getMainRecordPane();
            assertEquals("Send to printer", records.getContextMenu().getMenuItem(0).getName());
            // Clicking by the item's command returns true and passes one ActionEvent to its
            // handler.
            assertTrue(host.clickMenuItem(added.get(0).getCommand(), 0));
            assertEquals(1, clicks.size());
            host.closeContextMenu(windowID, PANE_ID_MAIN_RECORD_VIEW);
            // After the menu closes, its item is invalid, the pane has no menu, and clicking the
            // old command throws IllegalArgumentException.
            assertFalse(added.get(1).isValid());
            assertNull(records.getContextMenu());
            assertThrows(IllegalArgumentException.class, () -> host.clickMenuItem(added.get(0).getCommand(), 0));
        } finally {
            application.removeContextMenuListener(extender);
        }
    }

    @Test
    void legacyRecordAndCategoryViewsWorkOnTheWindowsPanes() {
        openCatalog("Pictures");
        RecordCollection records = application.getCurrentRecordCollection();
        assertEquals(2, records.countRecords());
        // Selecting the same record twice still leaves exactly one record selected.
        records.selectRecord(1);
        records.selectRecord(1);
        assertTrue(records.isRecordSelected(1));
        assertFalse(records.isRecordSelected(0));
        assertEquals(1, records.getSelectedRecords().countRecords());
        assertEquals(1, records.getSelectedRecords().countSelectedRecords());
        // The current record collection equals the first entry of the collection list, and its
        // hash code matches as well.
        assertEquals(records, application.getRecordCollections().getRecordCollection(0));
        assertEquals(records.hashCode(), application.getRecordCollections().getRecordCollection(0).hashCode());
        // showCategories hides and shows the window's categories pane.
        records.showCategories(false);
        assertFalse(application.getCurrentCollectionWindow().getVisiblePaneIDs().contains(PANE_ID_CATEGORIES));
        records.showCategories(true);
        assertTrue(application.getCurrentCollectionWindow().getVisiblePaneIDs().contains(PANE_ID_CATEGORIES));
        // Creating a filtered pane gives a sub-collection holding both records, whose parent is
        // the main collection.
        application.getCurrentCollectionWindow().createFilteredMultiItemPane();
        assertEquals(2, records.getSubRecordCollection().countRecords());
        assertEquals(records, records.getSubRecordCollection().getParentRecordCollection());

        CategoryCollection keywords = records.getCurrentCategoryCollection();
        assertEquals("Keywords", keywords.getMasterCategoryName());
        assertEquals(keywords.hashCode(), records.getCategoryCollection("Keywords").hashCode());
        // Index 0 addresses the first category of the Keywords collection; collapseAll undoes the
        // earlier expand.
        keywords.selectCategory(0);
        assertTrue(keywords.isCategorySelected(0));
        keywords.expand(0);
        assertTrue(keywords.isExpanded(0));
        keywords.collapseAll();
        assertTrue(keywords.isCollapsed(0));
    }

    @Test
    void printRequestsReachTheClientWithTheirItems() {
        openCatalog("Pictures");
        List<ItemIdentifier> chosen = List.of(new ItemIdentifier(1, 2));
        application.getCurrentCollectionWindow().getMainRecordPane().setSelection(chosen);
        // A preview request sent while record 2 is selected carries the print set name and exactly
        // that selection.
        application.printOrPreviewPrintSet("Contact sheet", true, true);
        ClientHost.PrintRequest request = host.printRequests.get(0);
        assertEquals("Contact sheet", request.printSet);
        assertTrue(request.preview);
        assertEquals(chosen, request.items);
        // With both flags false, the request is not a preview and carries both records, (1,1) and
        // (1,2), not only the selection.
        application.printOrPreviewPrintSet("Catalog list", false, false);
        assertFalse(host.printRequests.get(1).preview);
        assertEquals(List.of(new ItemIdentifier(1, 1), new ItemIdentifier(1, 2)), host.printRequests.get(1).items);
    }
}
