/*
 * Stand-in for the desktop client host: the natives of ui.ToolbarButton, on the client host's
 * toolbar buttons. A picture is kept as its pixmap pack's data; a state without a picture of its
 * own shows the normal one.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.stubs.Handles;

final class StandInToolbarButton {

    private static ButtonState state(ToolbarButton button) {
        return Handles.of(button);
    }

    static void initNative1(ToolbarButton self, Pack pack) {
        ButtonState button = new ButtonState(ClientHost.newID(), false);
        button.pictures.put(ToolbarButton.PICTURE_MODE_NORMAL, pack.getData());
        Handles.attach(self, button);
    }

    /** The toolbar while the button is in it, else null. */
    static Object getParent1(ToolbarButton self) {
        ClientHost host = ClientHost.current();
        return host.toolbar.contains(state(self)) ? Handles.make(Toolbar.class, host.toolbar) : null;
    }

    static int getCommand1(ToolbarButton self) {
        return state(self).command;
    }

    static boolean isSeparator1(ToolbarButton self) {
        return state(self).separator;
    }

    /** The host's buttons are picture buttons and separators: none is a text button or has a text. */
    static boolean isText1(ToolbarButton self) {
        return false;
    }

    static String getText1(ToolbarButton self) {
        return null;
    }

    static Pack getPixmapPack1(ToolbarButton self, int index) {
        ButtonState button = state(self);
        byte[] picture = button.pictures.getOrDefault(index, button.pictures.get(ToolbarButton.PICTURE_MODE_NORMAL));
        return picture == null ? null : new Pack(picture);
    }

    static void setPixmapPack1(ToolbarButton self, int index, Pack pack) {
        state(self).pictures.put(index, pack.getData());
    }

    static void setActionCommand1(ToolbarButton self, String actionCommand) {
        state(self).actionCommand = actionCommand;
    }

    static String getActionCommand1(ToolbarButton self) {
        return state(self).actionCommand;
    }

    static void setEnabled1(ToolbarButton self, boolean enabled) {
        state(self).enabled = enabled;
    }

    static boolean isEnabled1(ToolbarButton self) {
        return state(self).enabled;
    }

    static String getTooltip1(ToolbarButton self) {
        return state(self).tooltip;
    }

    static void setTooltip1(ToolbarButton self, String tooltip) {
        state(self).tooltip = tooltip;
    }

    /** The client's own command for the button runs. */
    static void fireDefaultActionHandler1(ToolbarButton self) {
        ClientHost.current().clientCommands.add(state(self).command);
    }

    private StandInToolbarButton() {
    }
}
