/*
 * Stand-in for the desktop client host: one menu item the client keeps (what a ui.MenuItem's
 * handle stands for): a command, a separator or the entry of a sub-menu.
 */
package com.norridex.cumulus.ui;

final class MenuItemState {

    final int command;
    final boolean separator;
    volatile String name;
    volatile String actionCommand;
    volatile boolean enabled = true;
    volatile boolean checked;
    /** Set by the API when a Java handler is set for the command. */
    volatile boolean hasHandler;
    /** False once the client has deleted the item. */
    volatile boolean valid = true;
    volatile char shortcut;
    volatile int shortcutModifier;
    /** The menu the item is in; null while in none. */
    volatile MenuState menu;
    volatile MenuState subMenu;

    MenuItemState(int command, String name, boolean separator) {
        this.command = command;
        this.name = name;
        this.actionCommand = name;
        this.separator = separator;
    }

    /** Whether the user can click the item: it is an enabled command in a menu the user can reach. */
    boolean clickable() {
        MenuState in = menu;
        return valid && enabled && !separator && in != null && in.reachable();
    }

    void delete() {
        valid = false;
        if (subMenu != null)
            subMenu.delete();
    }
}
