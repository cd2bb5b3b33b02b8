/*
 * Stand-in for the catalog server, which cannot be had: the servers the stand-in knows, by
 * address. The server on this machine answers to "localhost", "127.0.0.1" and this machine's
 * name, each optionally followed by ":port".
 */
package com.norridex.cumulus.stubs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServers {

    private static final Map<String, ServerState> SERVERS = new ConcurrentHashMap<>();

    /** The server at this address, or null when the stand-in knows none there. */
    public static ServerState find(String address) {
        if (address == null)
            return null;
        String host = address.trim();
        int colon = host.lastIndexOf(':');
        if (colon > 0)
            host = host.substring(0, colon);
        if (isThisMachine(host))
            return thisMachine();
        return SERVERS.get(host.toLowerCase());
    }

    /** The stand-in server on this machine, with its administrator account "admin". */
    public static ServerState thisMachine() {
        return SERVERS.computeIfAbsent("localhost", ServerState::new);
    }

    /** Adds a server at another address (for tests of several servers). */
    public static ServerState add(String host) {
        return SERVERS.computeIfAbsent(host.toLowerCase(), ServerState::new);
    }

    private static boolean isThisMachine(String host) {
        if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1"))
            return true;
        try {
            return host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private StandInServers() {
    }
}
