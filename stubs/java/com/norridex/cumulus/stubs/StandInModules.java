/*
 * Stand-in for the catalog server, which cannot be had: installs the server modules of the
 * stand-in on each new server. Each installer is a class with a static install(ServerState).
 */
package com.norridex.cumulus.stubs;

public final class StandInModules {

    private static final String[] INSTALLERS = {
            "com.norridex.cumulus.stubs.ServerAdministration",
            "com.norridex.cumulus.stubs.UserStore",
            "com.norridex.cumulus.stubs.ServerPlugins",
    };

    static void install(ServerState server) {
        for (String installer : INSTALLERS) {
            try {
                Class.forName(installer).getMethod("install", ServerState.class).invoke(null, server);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in: cannot install " + installer, e);
            }
        }
    }

    private StandInModules() {
    }
}
