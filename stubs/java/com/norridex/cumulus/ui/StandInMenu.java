/*
 * Stand-in for the desktop client host: the natives of ui.Menu, on the client host's menus.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.stubs.Handles;

import java.util.function.Predicate;

final class StandInMenu {

    private static MenuState state(Menu menu) {
        return Handles.of(menu);
    }

    static void initNative1(Menu self, String name) {
        Handles.attach(self, new MenuState(ClientHost.newID(), name));
    }

    static int countMenuItems1(Menu self) {
        return state(self).items.size();
    }

    static MenuItem getMenuItem1(Menu self, int index) {
        return ClientHost.item(state(self).items.get(index));
    }

    static MenuItem getMenuItem2(Menu self, String name) {
        return ClientHost.item(item(self, i -> name.equals(i.name), name));
    }

    static MenuItem getMenuItemByCommand1(Menu self, int command) {
        return ClientHost.item(item(self, i -> i.command == command, command));
    }

    private static MenuItemState item(Menu self, Predicate<MenuItemState> matches, Object named) {
        return state(self).items.stream().filter(matches).findFirst()
                .orElseThrow(() -> new CumulusException("the menu " + state(self).name + " has no item " + named));
    }

    static void addMenuItem1(Menu self, int index, MenuItem item) {
        insert(self, index, Handles.of(item));
    }

    static void addSeparator1(Menu self, int index) {
        insert(self, index, new MenuItemState(ClientHost.newID(), "", true));
    }

    /** A sub-menu goes in as a new item that holds it. */
    static void addSubMenu1(Menu self, int index, Menu subMenu) {
        MenuState sub = state(subMenu);
        MenuItemState entry = new MenuItemState(ClientHost.newID(), sub.name, false);
        entry.subMenu = sub;
        sub.parentItem = entry;
        insert(self, index, entry);
    }

    private static void insert(Menu self, int index, MenuItemState item) {
        if (item.menu != null)
            throw new CumulusException("the menu item " + item.name + " is in a menu already");
        MenuState menu = state(self);
        menu.items.add(index, item);
        item.menu = menu;
    }

    /** The client deletes a removed item. */
    static void removeMenuItemByIndex1(Menu self, int index) {
        MenuItemState item = state(self).items.remove(index);
        item.menu = null;
        item.delete();
    }

    static void removeMenuItemByCommand1(Menu self, int command) {
        removeMenuItemByIndex1(self, state(self).items.indexOf(item(self, i -> i.command == command, command)));
    }

    static String getName1(Menu self) {
        return state(self).name;
    }

    static void setName1(Menu self, String name) {
        state(self).name = name;
    }

    static boolean isEnabled1(Menu self) {
        return state(self).enabled;
    }

    static void setEnabled1(Menu self, boolean enabled) {
        state(self).enabled = enabled;
    }

    static int getID1(Menu self) {
        return state(self).id;
    }

    static MenuItem getParentMenuItem1(Menu self) {
        return ClientHost.item(state(self).parentItem);
    }

    private StandInMenu() {
    }
}
