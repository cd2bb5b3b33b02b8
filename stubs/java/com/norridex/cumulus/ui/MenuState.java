/*
 * Stand-in for the desktop client host: one menu the client keeps (what a ui.Menu's handle stands
 * for): a menu of the menu bar, a sub-menu, or a context menu.
 */
package com.norridex.cumulus.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

final class MenuState {

    final int id;
    volatile String name;
    volatile boolean enabled = true;
    final List<MenuItemState> items = new CopyOnWriteArrayList<>();
    /** The item that holds this menu as its sub-menu; null for other menus. */
    volatile MenuItemState parentItem;

    MenuState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The first item in this menu or its sub-menus that matches; null if none. */
    MenuItemState find(Predicate<MenuItemState> matches) {
        for (MenuItemState item : items) {
            if (matches.test(item))
                return item;
            MenuItemState found = item.subMenu == null ? null : item.subMenu.find(matches);
            if (found != null)
                return found;
        }
        return null;
    }

    MenuItemState find(int command) {
        return find(item -> item.command == command);
    }

    /** Whether the user can reach this menu: it and the menus above it are enabled. */
    boolean reachable() {
        return enabled && (parentItem == null || parentItem.clickable());
    }

    /** Deletes the menu's items, as the client does when it deletes a menu: their MenuItem objects become invalid. */
    void delete() {
        for (MenuItemState item : items)
            item.delete();
    }
}
