/*
 * Stand-in for the desktop client, the host program that runs ui plug-ins and cannot be had. It
 * does the host's part only: it starts the plug-in API with the private Application.initialize and
 * the application type asked for, keeps the menu bar, toolbar and collection windows in memory,
 * serves the ui natives (the StandIn* classes of this package), and calls the API's private
 * up-calls (fire*, hasMenuItemHandler) when the user - a test or the example - clicks, selects,
 * opens or closes something. The dialogs of modules and of cataloging show as plain Swing dialogs;
 * printing and help are taken as requests, as the client's renderer and help are not rebuilt.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.UpCalls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class ClientHost {

    /** A print or preview request: the print set and the items to print. */
    public static final class PrintRequest {
        public final String printSet;
        public final boolean preview;
        public final List<ItemIdentifier> items;

        PrintRequest(String printSet, boolean preview, List<ItemIdentifier> items) {
            this.printSet = printSet;
            this.preview = preview;
            this.items = items;
        }
    }

    private static volatile ClientHost current;
    /**
     * The IDs of the menus, items and buttons that the host makes for plug-ins, above the client's
     * own (Application.MENUITEM_ID_*); never reused in a process, as the API keeps its handlers by
     * command across starts.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

    final List<MenuState> menuBar = new CopyOnWriteArrayList<>();
    final List<ButtonState> toolbar = new CopyOnWriteArrayList<>();
    /** The catalogs open in the client, by ID. */
    final Map<Integer, Catalog> catalogs = new ConcurrentHashMap<>();
    final ConcurrentSkipListMap<Integer, WindowState> windows = new ConcurrentSkipListMap<>();
    volatile WindowState front;
    private final AtomicInteger nextWindowID = new AtomicInteger(1);
    /** Set while a plug-in keeps the client modal: the user's clicks reach no menu item or button. */
    public volatile boolean modal;
    public volatile boolean quit;
    /** The client's own commands that ran: clicks no plug-in handler claimed, and default handlers called. */
    public final List<Integer> clientCommands = new CopyOnWriteArrayList<>();
    /** The help shown, as "help system: topic". */
    public final List<String> helpShown = new CopyOnWriteArrayList<>();
    public final List<PrintRequest> printRequests = new CopyOnWriteArrayList<>();

    private ClientHost() {
    }

    /** Starts the client with an application type (Application.APP_TYPE_*): the plug-in API's Application is made. */
    public static ClientHost start(int applicationType) {
        ClientHost host = new ClientHost();
        current = host;
        UpCalls.call(Application.class, "initialize", applicationType);
        return host;
    }

    static ClientHost current() {
        ClientHost host = current;
        if (host == null)
            throw new IllegalStateException("stand-in: the client host is not started");
        return host;
    }

    static int newID() {
        return NEXT_ID.getAndIncrement();
    }

    // ------------------------------------------------------------------ what the user does

    /**
     * Clicks a menu item of the menu bar or of an open context menu. A plug-in's handler runs (on
     * the event thread, before this returns), or else the client's own command; returns whether a
     * handler took the click. Nothing runs for an item the user cannot click or while the client is
     * modal.
     */
    public boolean clickMenuItem(int command, int modifiers) {
        MenuItemState item = findMenuItem(menu -> menu.find(command));
        if (item == null)
            throw new IllegalArgumentException("stand-in: the client shows no menu item " + command);
        if (modal || !item.clickable())
            return false;
        return handOver(item.hasHandler && (Boolean) UpCalls.call(Application.class, "hasMenuItemHandler", command), "fireMenuItemClicked",
                command, modifiers);
    }

    /** Presses a menu item's keyboard shortcut (MenuItem.MODIFIER_* flags); false when no item shown has it. */
    public boolean pressShortcut(char key, int modifiers) {
        MenuItemState item = findMenuItem(menu -> menu.find(i -> i.shortcut == key && i.shortcutModifier == modifiers));
        return item != null && clickMenuItem(item.command, modifiers);
    }

    /** Clicks a toolbar button, as clickMenuItem does a menu item. */
    public boolean clickToolbarButton(int command, int modifiers) {
        ButtonState button = toolbar.stream().filter(b -> b.command == command).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("stand-in: the toolbar has no button " + command));
        if (modal || !button.enabled || button.separator)
            return false;
        return handOver(true, "fireToolbarButtonClicked", command, modifiers);
    }

    private boolean handOver(boolean toPlugin, String upCall, int command, int modifiers) {
        boolean claimed = toPlugin && (Boolean) UpCalls.call(Application.class, upCall, command, modifiers);
        if (claimed)
            onEventThread(() -> { }); // the API posted the handler to the event thread: let it run
        else
            clientCommands.add(command);
        return claimed;
    }

    private MenuItemState findMenuItem(Function<MenuState, MenuItemState> search) {
        List<MenuState> shown = new ArrayList<>(menuBar);
        for (WindowState window : windows.values())
            for (PaneState pane : window.paneList())
                if (pane.contextMenu != null)
                    shown.add(pane.contextMenu);
        for (MenuState menu : shown) {
            MenuItemState item = search.apply(menu);
            if (item != null)
                return item;
        }
        return null;
    }

    /** Opens a catalog in a new collection window, which comes to the front; returns the window's ID. */
    public int openCatalog(Catalog catalog) {
        return newWindow(catalog.getCumulusSession(), null, Collections.singletonList(catalog)).id;
    }

    WindowState newWindow(CumulusSession session, MultiRecordItemCollection records, Collection<Catalog> shown) {
        WindowState window = new WindowState(nextWindowID.getAndIncrement(), session, records);
        for (Catalog catalog : shown) {
            catalogs.put(catalog.getID(), catalog);
            window.catalogs.put(catalog.getID(), catalog);
        }
        windows.put(window.id, window);
        fire("fireCollectionWindowOpened", window.id);
        for (int catalogID : window.catalogs.keySet())
            fire("fireCatalogOpened", window.id, catalogID);
        bringToFront(window.id);
        return window;
    }

    public void bringToFront(int windowID) {
        front = window(windowID);
        fire("fireFrontCollectionWindowChanged", windowID);
    }

    /** Closes a collection window: its catalogs close in it, and the last window opened of the others comes to the front. */
    public void closeWindow(int windowID) {
        WindowState window = window(windowID);
        for (int catalogID : window.catalogs.keySet())
            fire("fireCatalogClosing", windowID, catalogID);
        fire("fireCollectionWindowClosing", windowID);
        windows.remove(windowID);
        catalogs.keySet().removeIf(catalogID -> windows.values().stream().noneMatch(w -> w.catalogs.containsKey(catalogID)));
        if (front == window) {
            Entry<Integer, WindowState> last = windows.lastEntry();
            front = null;
            if (last != null)
                bringToFront(last.getKey());
        }
    }

    void addCatalog(WindowState window, int catalogID) {
        Catalog catalog = catalogs.get(catalogID);
        if (catalog == null)
            throw new CumulusException("catalog " + catalogID + " is not open in the client");
        window.addCatalog(catalog);
        fire("fireCatalogOpened", window.id, catalogID);
    }

    void removeCatalog(WindowState window, int catalogID) {
        fire("fireCatalogClosing", window.id, catalogID);
        window.removeCatalog(catalogID);
    }

    void select(PaneState pane, int[] selection) {
        pane.selection = selection.clone();
        fire("fireSelectionChanged", pane.window.id, pane.id, null);
    }

    void selectCategories(PaneState pane, String masterCategory, int[] selection) {
        pane.categorySelection.put(masterCategory, selection.clone());
        fire("fireSelectionChanged", pane.window.id, pane.id, masterCategory);
    }

    /**
     * Opens a pane's context menu, as a right click does (in the categories pane, for the tab in
     * front); context menu listeners may extend it. Returns the menu.
     */
    public Menu showContextMenu(int windowID, GUID paneID, boolean selectionMenu) {
        PaneState pane = window(windowID).pane(paneID);
        MenuState menu = new MenuState(newID(), "");
        pane.contextMenuForSelection = selectionMenu;
        pane.contextMenuTab = pane.selectedTab();
        pane.contextMenu = menu;
        Menu shown = menu(menu);
        fire("fireContextMenuCreated", windowID, paneID, shown, selectionMenu);
        return shown;
    }

    /** Closes the context menu open on a pane: the client deletes it with its items. */
    public void closeContextMenu(int windowID, GUID paneID) {
        PaneState pane = window(windowID).pane(paneID);
        MenuState menu = pane.contextMenu;
        pane.contextMenu = null;
        menu.delete();
        fire("fireContextMenuDeleted", windowID, paneID, menu(menu), pane.contextMenuForSelection);
    }

    /** Closes the active window (a plug-in's), as the client's close command does. */
    public void closeActiveWindow() {
        fire("fireCloseWindow");
    }

    // ------------------------------------------------------------------ what plug-ins ask of the client

    void quit() {
        for (int windowID : windows.keySet())
            closeWindow(windowID);
        quit = true;
    }

    void print(String printSet, boolean preview, boolean selectionOnly) {
        WindowState window = front;
        List<ItemIdentifier> items = new ArrayList<>();
        if (window != null && selectionOnly)
            items.addAll(identifiers(window.pane(CollectionWindow.PANE_ID_MAIN_RECORD_VIEW).selection));
        else if (window != null)
            items.addAll(window.records().getItemIDs(0, window.records().getItemCount()));
        printRequests.add(new PrintRequest(printSet, preview, items));
    }

    /**
     * Starts cataloging files into a catalog, with the cataloging progress dialog of the asset
     * handling set; the run catalogs them one by one (Cataloging.catalogNext).
     */
    public Cataloging startCataloging(CumulusSession session, String assetHandlingSetName, Catalog catalog, List<File> files) {
        return new Cataloging(session, assetHandlingSetName, catalog, files);
    }

    /**
     * Shows a module's dialog (its about box, preferences, browse for an asset, parameters) as the
     * client does: a plain modal dialog with the module's text and the buttons OK and Cancel.
     * Returns when the user closes it: true for OK.
     */
    public static boolean showModuleDialog(String title, String text) {
        String[] buttons = { "OK", "Cancel" };
        int[] choice = { -1 };
        onEventThread(() -> choice[0] = JOptionPane.showOptionDialog(null, text, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]));
        return choice[0] == 0;
    }

    /** Presses, as the user does, the button with this text in a window the client shows; waits up to 10 s for one to show. */
    public static void pressButton(String text) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        AbstractButton[] pressed = { null };
        while (pressed[0] == null) {
            onEventThread(() -> {
                for (Window window : Window.getWindows())
                    if (pressed[0] == null && window.isShowing())
                        pressed[0] = button(window, text);
                if (pressed[0] != null)
                    pressed[0].doClick();
            });
            if (pressed[0] == null && System.nanoTime() > deadline)
                throw new IllegalStateException("stand-in: no window shows a button " + text);
            sleep();
        }
    }

    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && component.isEnabled() && text.equals(((AbstractButton) component).getText()))
                return (AbstractButton) component;
            AbstractButton found = component instanceof Container ? button((Container) component, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers of the ui natives

    WindowState window(int windowID) {
        WindowState window = windows.get(windowID);
        if (window == null)
            throw new IllegalArgumentException("stand-in: no collection window " + windowID);
        return window;
    }

    static CollectionWindow window(WindowState window) {
        return window == null ? null : Handles.make(CollectionWindow.class, window, window.id);
    }

    static Menu menu(MenuState menu) {
        return menu == null ? null : Handles.make(Menu.class, menu);
    }

    static MenuItem item(MenuItemState item) {
        return item == null ? null : Handles.make(MenuItem.class, item, item.actionCommand);
    }

    static List<ItemIdentifier> identifiers(int[] pairs) {
        List<ItemIdentifier> identifiers = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            identifiers.add(new ItemIdentifier(pairs[i], pairs[i + 1]));
        return identifiers;
    }

    static int[] pairs(Collection<ItemIdentifier> identifiers) {
        int[] pairs = new int[2 * identifiers.size()];
        int i = 0;
        for (ItemIdentifier identifier : identifiers) {
            pairs[i++] = identifier.getCatalogID();
            pairs[i++] = identifier.getItemID();
        }
        return pairs;
    }

    private static void fire(String upCall, Object... args) {
        UpCalls.call(Application.class, upCall, args);
    }

    /** Runs on the event thread and waits for it. */
    static void onEventThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        }
    }

    private static RuntimeException unchecked(Throwable cause) {
        if (cause instanceof Error)
            throw (Error) cause;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }
}
