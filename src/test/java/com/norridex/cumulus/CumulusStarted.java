package com.norridex.cumulus;

import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.StandInServers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests that run on the stand-in: the API is started from the stand-in's install
 * folder before the class and stopped after it. Test code alone begins behind the licence check:
 * {@link #login} makes a logged-in server as the native side would after a successful login.
 */
public abstract class CumulusStarted {

    @BeforeAll
    static void startApi() {
        Cumulus.CumulusStart();
    }

    @AfterAll
    static void stopApi() {
        Cumulus.CumulusStop();
    }

    /** A logged-in connection of the user to the stand-in server on this machine. */
    public static Server login(String user) {
        return login(StandInServers.thisMachine(), user);
    }

    /** A new, empty stand-in server of its own, with its administrator account "admin". */
    public static ServerState newServer() {
        return StandInServers.add("server-" + java.util.UUID.randomUUID());
    }

    public static Server login(ServerState server, String user) {
        return Handles.make(Server.class, new Connection(server, server.user(user), true));
    }
}
