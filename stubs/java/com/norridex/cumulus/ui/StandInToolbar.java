/*
 * Stand-in for the desktop client host: the natives of ui.Toolbar, on the client host's toolbar.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.stubs.Handles;

import java.util.List;

final class StandInToolbar {

    private static List<ButtonState> buttons(Toolbar toolbar) {
        return Handles.of(toolbar);
    }

    static ToolbarButton button(ButtonState button) {
        return Handles.make(ToolbarButton.class, button);
    }

    static int countButtons1(Toolbar self) {
        return buttons(self).size();
    }

    static ToolbarButton getButton1(Toolbar self, int index) {
        return button(buttons(self).get(index));
    }

    static ToolbarButton getButtonByID1(Toolbar self, int buttonID) {
        return button(buttons(self).stream().filter(button -> button.command == buttonID).findFirst()
                .orElseThrow(() -> new CumulusException("the toolbar has no button " + buttonID)));
    }

    static void addButton1(Toolbar self, int index, ToolbarButton button) {
        buttons(self).add(index, Handles.of(button));
    }

    static void removeButtonAt1(Toolbar self, int index) {
        buttons(self).remove(index);
    }

    static void addSeparator1(Toolbar self, int index) {
        buttons(self).add(index, new ButtonState(ClientHost.newID(), true));
    }

    private StandInToolbar() {
    }
}
