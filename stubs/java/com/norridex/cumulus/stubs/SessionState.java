/*
 * Stand-in for the native client library: one session (what a CumulusSession's handle stands
 * for). A remote session belongs to a server connection; a local one to this machine.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusSession;

public final class SessionState {

    /** The user of this machine: the user of every local session. */
    public static final UserState MACHINE_USER = new UserState(System.getProperty("user.name"), "", true);

    public final boolean remote;
    /** The connection of a remote session; null for a local one. */
    public final Connection connection;
    /** The user: the connection's for a remote session; for a local one, the user of this machine, who owns its local catalogs. */
    public final UserState user;
    public volatile int languageID = StandInRuntime.languageOfMachine();

    public SessionState(boolean remote, Connection connection) {
        this.remote = remote;
        this.connection = connection;
        this.user = remote ? connection.user : MACHINE_USER;
    }

    /** The CumulusSession object for this session, as the native side hands it out. */
    public CumulusSession cumulusSession() {
        return Handles.make(CumulusSession.class, this, remote);
    }
}
