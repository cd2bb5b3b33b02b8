/*
 * Stand-in for the native client library: the natives of ActivityMonitor, over the open
 * connections of the stand-in server (one per logged-in Server, all from this machine). A monitor
 * watches its server: when a connection opens or closes it calls the up-call
 * fireCatalogConnectionsChanged, and when a server module has handled a message it calls
 * fireActivityChanged with the server's activity: the messages handled in the last second.
 */
package com.norridex.cumulus.activitymonitor;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.ServerWatcher;
import com.norridex.cumulus.stubs.UpCalls;
import com.norridex.cumulus.utils.JPack;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class StandInActivityMonitor {

    private static final ScheduledExecutorService DISCONNECTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in disconnect");
        t.setDaemon(true);
        return t;
    });

    /** What a monitor's handle stands for: the server it watches. */
    private static final class Monitor implements ServerWatcher {
        final ServerState server;
        /** When the messages of the last second were handled. */
        private final Deque<Long> handled = new ArrayDeque<>();

        Monitor(ServerState server) {
            this.server = server;
        }

        @Override
        public void connectionsChanged() {
            UpCalls.call(ActivityMonitor.class, "fireCatalogConnectionsChanged", Handles.put(this));
        }

        @Override
        public void messageHandled() {
            float activity;
            synchronized (handled) {
                long now = System.currentTimeMillis();
                handled.addLast(now);
                while (handled.peekFirst() < now - 1000)
                    handled.removeFirst();
                activity = handled.size();
            }
            UpCalls.call(ActivityMonitor.class, "fireActivityChanged", Handles.put(this), activity);
        }

        Connection connection(long connectionID) {
            for (Connection connection : server.connections)
                if (Handles.put(connection) == connectionID)
                    return connection;
            throw new CumulusException("no connection " + connectionID + " on " + server.address);
        }
    }

    private static final int USER_NAME = JPack.buildKey("UNam"), HOST_NAME = JPack.buildKey("Hnam"), IS_ADMIN = JPack.buildKey("IAdm"),
            CONNECTION_ID = JPack.buildKey("CoID"), IS_VALID = JPack.buildKey("IVCo"), LOGIN_TIME = JPack.buildKey("ToLg"),
            CATALOG_ID = JPack.buildKey("CaID"), CATALOG_NAME = JPack.buildKey("CaNm");

    static void initNative1(ActivityMonitor self, Server parentServer) {
        Monitor monitor = new Monitor(Handles.<Connection>of(parentServer).check().server);
        Handles.attach(self, monitor);
        monitor.server.watchers.add(monitor);
    }

    static void finalizeNative1(ActivityMonitor self) {
        Monitor monitor = Handles.of(self);
        monitor.server.watchers.remove(monitor);
    }

    /** A connection's ID is its handle. */
    static long[] getConnectionIDs1(ActivityMonitor self) {
        return Handles.<Monitor>of(self).server.connections.stream().mapToLong(Handles::put).toArray();
    }

    /** Every client of the stand-in server is on this machine; a connection names the catalog it opened last. */
    static JPack getConnectionInfo1(ActivityMonitor self, long connectionID) {
        Connection connection = Handles.<Monitor>of(self).connection(connectionID);
        JPack info = JPack.newRecordPack();
        info.putLong(CONNECTION_ID, connectionID);
        info.putString(USER_NAME, connection.user.login);
        info.putString(HOST_NAME, InetAddress.getLoopbackAddress().getHostAddress());
        info.putBoolean(IS_ADMIN, connection.user.admin);
        info.putBoolean(IS_VALID, connection.isAlive());
        info.putInt(LOGIN_TIME, (int) (connection.loginTime / 1000));
        CatalogState catalog = connection.catalog;
        if (catalog != null) {
            info.putInt(CATALOG_ID, catalog.id);
            info.putString(CATALOG_NAME, catalog.name());
        }
        return info;
    }

    /** Ends the connection after the grace time; the stand-in's clients have no screen to show the message on. */
    static void disconnectConnection1(ActivityMonitor self, long connectionID, int graceTimeSeconds, String message) {
        Connection connection = Handles.<Monitor>of(self).connection(connectionID);
        if (graceTimeSeconds > 0)
            DISCONNECTS.schedule(connection::close, graceTimeSeconds, TimeUnit.SECONDS);
        else
            connection.close();
    }

    private StandInActivityMonitor() {
    }
}
