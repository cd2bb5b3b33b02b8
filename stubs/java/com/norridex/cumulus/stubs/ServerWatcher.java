/*
 * Stand-in for the catalog server, which cannot be had: something that watches a server (the
 * activity monitor does): told when a connection opens or closes and when a module has handled
 * a message.
 */
package com.norridex.cumulus.stubs;

public interface ServerWatcher {

    default void connectionsChanged() {
    }

    default void messageHandled() {
    }
}
