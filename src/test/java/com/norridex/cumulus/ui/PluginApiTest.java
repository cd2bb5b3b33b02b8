/*
 * Tests that a plug-in running in a client started by ClientHost reaches that client through
 * Application.getInstance(). It builds menus, menu items and toolbar buttons there. Clicks,
 * shortcut presses and button presses sent through the host then reach the plug-in's handlers.
 * Each test starts a single-user client, builds its UI, drives it through the host and checks the
 * events collected in handled. It also checks the host's recorded help pages, client commands and
 * quit flag.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs N1-N3: a plug-in reaches the client, adds menus, menu items and toolbar buttons, and the client's clicks run their handlers. */
class PluginApiTest extends CumulusStarted {

    /**
     * Set before each test; the assertions read what it records: the help pages shown, the client
     * commands run and whether quit was called.
     */
    private ClientHost host;
    /**
     * Every handler here is handled::add, so its size counts the actions that reached plug-in
     * code. A copy-on-write list accepts adds from a thread other than the test's.
     */
    private final List<ActionEvent> handled = new CopyOnWriteArrayList<>();

    @BeforeEach
    void startClient() {
        // Starts the client as a single-user application, so Application.getInstance() in the
        // tests returns this client.
        host = ClientHost.start(Application.APP_TYPE_SINGLE_USER);
    }

    /**
     * Creates a menu, attaches it to the menu bar and adds one item to it. The item is returned so
     * callers can read its command and reach its menu.
     */
    private MenuItem addItem(String menuName, String itemName) {
        Menu menu = new Menu(menuName);
        Application.getInstance().getMenuBar().addMenu(menu);
        MenuItem item = new MenuItem(itemName);
        menu.addMenuItem(item);
        return item;
    }

    @Test
    void thePluginReachesTheClientThatStartedIt() {
        Application application = Application.getInstance();
        assertEquals(Application.APP_TYPE_SINGLE_USER, application.getApplicationType());
        // With one argument the page is recorded under "Help"; with two, under the given first
        // argument, as the expected list shows.
        application.showHelp("Cataloging");
        application.showHelp("Plug-ins", "Menus");
        assertEquals(List.of("Help: Cataloging", "Plug-ins: Menus"), host.helpShown);

        MenuItem item = addItem("Tools", "Count");
        item.setActionHandler(handled::add);
        // While the application is modal the host refuses the click (false) and no handler runs.
        // Once modality is cleared, the same click reaches the handler, so the count becomes 1.
        application.setModal(true);
        assertFalse(host.clickMenuItem(item.getCommand(), 0));
        application.setModal(false);
        assertTrue(host.clickMenuItem(item.getCommand(), 0));
        assertEquals(1, handled.size());

        // quit() is passed on to the host, which sets its quit flag.
        application.quit();
        assertTrue(host.quit);
    }

    @Test
    void menuItemsRunTheirHandlersWhenClicked() {
        MenuItem item = addItem("Tools", "Count");
        Menu menu = item.getMenu();
        // Ctrl+K is the shortcut that pressShortcut uses below to reach the same item.
        item.setShortcut('K', MenuItem.MODIFIER_CTRL);
        // The separator goes in after Count, at index 1, which getMenuItem(1) checks.
        menu.addSeparator();
        Menu more = new Menu("More");
        menu.addSubMenu(more);
        MenuItem inner = new MenuItem("Inner");
        more.addMenuItem(inner);
        // setActionHandler returns the client's own handler for the item. It is kept so the client
        // command can be run directly at the end.
        ActionHandler clientsOwn = item.setActionHandler(handled::add);

        MenuBar bar = Application.getInstance().getMenuBar();
        assertEquals("Tools", bar.findMenu(menu.getID()).getName());
        assertEquals("Inner", bar.findMenuItem(inner.getCommand()).getName());
        assertTrue(menu.getMenuItem(1).isSeparator());
        // A submenu hangs off a menu item of its parent menu, so More's parent is cast to MenuItem
        // and its submenu read back.
        assertEquals("More", ((MenuItem) more.getParent()).getSubMenu().getName());
        assertEquals('K', bar.findMenuItem(item.getCommand()).getShortcut());

        // A click passes its modifier into the event: the first event carries the command "Count"
        // and SHIFT. The shortcut press gives the second event.
        assertTrue(host.clickMenuItem(item.getCommand(), MenuItem.MODIFIER_SHIFT));
        assertTrue(host.pressShortcut('K', MenuItem.MODIFIER_CTRL));
        assertEquals(2, handled.size());
        assertEquals("Count", handled.get(0).getActionCommand());
        assertEquals(MenuItem.MODIFIER_SHIFT, handled.get(0).getModifiers());

        // Disabling the submenu blocks its inner item, and disabling Count blocks it directly.
        // Both clicks return false and the count stays at 2.
        more.setEnabled(false);
        inner.setActionHandler(handled::add);
        assertFalse(host.clickMenuItem(inner.getCommand(), 0));
        item.setEnabled(false);
        assertFalse(host.clickMenuItem(item.getCommand(), 0));
        assertEquals(2, handled.size());

        // Invoking the client's handler, even with a null event, runs the client command, which
        // the host records.
        clientsOwn.handleAction(null);
        assertEquals(List.of(item.getCommand()), host.clientCommands);
        // A removed item becomes invalid and the menu bar no longer finds it by command.
        menu.removeMenuItem(item);
        assertFalse(item.isValid());
        assertNull(bar.findMenuItem(item.getCommand()));
    }

    @Test
    void aClickThatNoHandlerTakesRunsTheClientsOwnCommand() {
        MenuItem item = addItem("File", "Export");
        // With no plug-in handler, a click returns false and the host runs the client command
        // instead. This happens before a handler is set and again after it is taken off, giving
        // two commands and no events.
        assertFalse(host.clickMenuItem(item.getCommand(), 0));
        ActionHandler handler = handled::add;
        item.setActionHandler(handler);
        // Passing null removes the handler and returns the one it replaced.
        assertSame(handler, item.setActionHandler(null));
        assertFalse(host.clickMenuItem(item.getCommand(), 0));
        assertEquals(List.of(item.getCommand(), item.getCommand()), host.clientCommands);
        assertTrue(handled.isEmpty());
    }

    @Test
    void toolbarButtonsShowTheirPicturesAndRunTheirHandlers() {
        // A record pack holding only a width of 16 under TWid; the pixmap built from it reports
        // that width in pressed mode.
        JPack picture = JPack.newRecordPack();
        picture.putInt(JPack.buildKey("TWid"), 16);
        ToolbarButton button = new ToolbarButton(new Pixmap(picture));
        button.setTooltip("Rotate");
        Toolbar toolbar = Application.getInstance().getToolbar();
        // The separator takes index 0, so the button sits at index 1, the index removeButtonAt
        // uses at the end.
        toolbar.addSeparator();
        toolbar.addButton(button);
        assertTrue(toolbar.getButton(0).isSeparator());
        ToolbarButton shown = toolbar.getButtonByID(button.getCommand());
        assertEquals("Rotate", shown.getTooltip());
        assertEquals(16, shown.getPixmap(ToolbarButton.PICTURE_MODE_PRESSED).getWidth());
        assertNotNull(shown.getParent());
        // A button built from a pixmap is not a text button and has no text.
        assertFalse(shown.isText());
        assertNull(shown.getText());

        ActionHandler clientsOwn = button.setActionHandler(handled::add);
        assertTrue(host.clickToolbarButton(button.getCommand(), 0));
        // A disabled button refuses the click, so only the first press reaches the handler.
        button.setEnabled(false);
        assertFalse(host.clickToolbarButton(button.getCommand(), 0));
        assertEquals(1, handled.size());
        clientsOwn.handleAction(null);
        assertEquals(List.of(button.getCommand()), host.clientCommands);
        // Removing the button at index 1 detaches it, so its parent becomes null.
        toolbar.removeButtonAt(1);
        assertNull(button.getParent());
    }
}
