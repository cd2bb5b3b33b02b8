/*
 * Stand-in for the desktop client host: the natives of ui.MenuBar, on the client host's menu bar.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.stubs.Handles;

import java.util.List;

final class StandInMenuBar {

    private static List<MenuState> bar() {
        return ClientHost.current().menuBar;
    }

    static int countMenus1(MenuBar self) {
        return bar().size();
    }

    static Menu getMenu1(MenuBar self, int index) {
        return ClientHost.menu(bar().get(index));
    }

    static Menu getMenu2(MenuBar self, String name) {
        return ClientHost.menu(bar().stream().filter(menu -> name.equals(menu.name)).findFirst()
                .orElseThrow(() -> new CumulusException("the menu bar has no menu " + name)));
    }

    static Menu getMenuByID1(MenuBar self, int id) {
        Menu menu = findMenuByID1(self, id);
        if (menu == null)
            throw new CumulusException("the menu bar has no menu " + id);
        return menu;
    }

    static Menu findMenuByID1(MenuBar self, int id) {
        return ClientHost.menu(bar().stream().filter(menu -> menu.id == id).findFirst().orElse(null));
    }

    static MenuItem findMenuItemByCommand1(MenuBar self, int command) {
        for (MenuState menu : bar()) {
            MenuItemState item = menu.find(command);
            if (item != null)
                return ClientHost.item(item);
        }
        return null;
    }

    static void addMenu1(MenuBar self, int index, Menu menu) {
        bar().add(index, Handles.of(menu));
    }

    static void removeMenu1(MenuBar self, Menu menu) {
        if (!bar().remove(Handles.<MenuState>of(menu)))
            throw new CumulusException("the menu " + menu.getName() + " is not in the menu bar");
    }

    static void removeMenu2(MenuBar self, int index) {
        bar().remove(index);
    }

    static void removeMenuByID1(MenuBar self, int id) {
        if (!bar().removeIf(menu -> menu.id == id))
            throw new CumulusException("the menu bar has no menu " + id);
    }

    private StandInMenuBar() {
    }
}
