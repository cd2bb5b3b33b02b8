/*
 * Stand-in for the catalog server, which cannot be had: one logged-in connection of a user to a
 * server (what a Server object's handle stands for), with the remote session it belongs to and
 * the catalog it opened last.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;

public final class Connection {

    public final ServerState server;
    public final UserState user;
    public final boolean writeAccess;
    public final SessionState session;
    /** When the user logged in, in milliseconds. */
    public final long loginTime = System.currentTimeMillis();
    /** The catalog the connection opened last; null before it opens one. */
    public volatile CatalogState catalog;
    private volatile boolean alive = true;

    /** A connection as the server makes it after a successful login. */
    public Connection(ServerState server, UserState user, boolean writeAccess) {
        this.server = server;
        this.user = user;
        this.writeAccess = writeAccess;
        this.session = new SessionState(true, this);
        server.connections.add(this);
        server.watchers.forEach(ServerWatcher::connectionsChanged);
    }

    public boolean isAlive() {
        return alive;
    }

    public void close() {
        alive = false;
        if (server.connections.remove(this))
            server.watchers.forEach(ServerWatcher::connectionsChanged);
    }

    /** Throws unless the connection is alive. */
    public Connection check() {
        if (!alive)
            throw new CumulusException("connection to " + server.address + " is closed");
        return this;
    }
}
