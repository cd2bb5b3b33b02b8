package com.norridex.cumulus.example;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.ClientHost;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A desktop-client plug-in run by the stand-in's client host (ui.ClientHost in stubs/java). The
 * example does the host's part and no more: it starts the API and the client with an application
 * type, lets its plug-in add a menu item with a handler, clicks the item through the client, and
 * prints what the handler did.
 */
public final class PluginExample {

    /** The plug-in: a menu "Example" whose item notes each click it handles. */
    static final class NotingPlugin {
        final MenuItem item = new MenuItem("Note the click");
        final List<String> notes = new CopyOnWriteArrayList<>();

        NotingPlugin() {
            Menu menu = new Menu("Example");
            menu.addMenuItem(item);
            Application.getInstance().getMenuBar().addMenu(menu);
            item.setActionHandler(event -> notes.add("handled \"" + event.getActionCommand() + "\" with modifiers " + event.getModifiers()));
        }
    }

    public static void main(String[] args) {
        Cumulus.CumulusStart();
        try {
            ClientHost client = ClientHost.start(Application.APP_TYPE_SINGLE_USER);
            System.out.println("Client started, application type " + Application.getInstance().getApplicationType());
            NotingPlugin plugin = new NotingPlugin();
            boolean handled = client.clickMenuItem(plugin.item.getCommand(), MenuItem.MODIFIER_SHIFT);
            System.out.println("Clicked menu item " + plugin.item.getCommand() + ", taken by the plug-in: " + handled);
            System.out.println("The plug-in's handler " + plugin.notes);
        } finally {
            Cumulus.CumulusStop();
        }
    }

    private PluginExample() {
    }
}
