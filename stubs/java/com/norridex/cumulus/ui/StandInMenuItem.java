/*
 * Stand-in for the desktop client host: the natives of ui.MenuItem, on the client host's menu items.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.stubs.Handles;

final class StandInMenuItem {

    private static MenuItemState state(MenuItem item) {
        return Handles.of(item);
    }

    static void initNative1(MenuItem self, String name) {
        Handles.attach(self, new MenuItemState(ClientHost.newID(), name, false));
    }

    static void initNativeSeparator1(MenuItem self) {
        Handles.attach(self, new MenuItemState(ClientHost.newID(), "", true));
    }

    static boolean isValid1(MenuItem self) {
        return state(self).valid;
    }

    static boolean isEnabled1(MenuItem self) {
        return state(self).enabled;
    }

    static void setEnabled1(MenuItem self, boolean enabled) {
        state(self).enabled = enabled;
    }

    static boolean isChecked1(MenuItem self) {
        return state(self).checked;
    }

    static void setChecked1(MenuItem self, boolean checked) {
        state(self).checked = checked;
    }

    static boolean isSeparator1(MenuItem self) {
        return state(self).separator;
    }

    static String getActionCommand1(MenuItem self) {
        return state(self).actionCommand;
    }

    static void setActionCommand1(MenuItem self, String actionCommand) {
        state(self).actionCommand = actionCommand;
    }

    static int getCommand1(MenuItem self) {
        return state(self).command;
    }

    static String getName1(MenuItem self) {
        return state(self).name;
    }

    static void setName1(MenuItem self, String name) {
        state(self).name = name;
    }

    static boolean hasSubMenu1(MenuItem self) {
        return state(self).subMenu != null;
    }

    static Menu getSubMenu1(MenuItem self) {
        return ClientHost.menu(state(self).subMenu);
    }

    static Menu getParentMenu1(MenuItem self) {
        return ClientHost.menu(state(self).menu);
    }

    static char getShortcut1(MenuItem self) {
        return state(self).shortcut;
    }

    static int getShortcutModifier1(MenuItem self) {
        return state(self).shortcutModifier;
    }

    static void setShortcut1(MenuItem self, char key, int modifier) {
        MenuItemState item = state(self);
        item.shortcut = key;
        item.shortcutModifier = modifier;
    }

    static void setHasHandler1(MenuItem self, boolean hasHandler) {
        state(self).hasHandler = hasHandler;
    }

    /** The client's own command for the item runs. */
    static void fireDefaultHandler1(MenuItem self) {
        ClientHost.current().clientCommands.add(state(self).command);
    }

    private StandInMenuItem() {
    }
}
