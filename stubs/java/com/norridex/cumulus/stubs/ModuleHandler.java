/*
 * Stand-in for the catalog server, which cannot be had: a server module that answers the
 * messages that Server.sendServerModuleMessage and Catalog.sendMessage send to it.
 */
package com.norridex.cumulus.stubs;

public interface ModuleHandler {
    /**
     * @param catalog the catalog a catalog-scoped message is sent for; null for server messages
     * @param module  the module name the message was sent to
     */
    byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data);

    /** A text message (Catalog.sendMessage with a message name); modules that take none refuse it. */
    default String handle(Connection connection, CatalogState catalog, String module, String message, String data) {
        throw new com.norridex.cumulus.CumulusException("server module " + module + " takes no text message " + message);
    }
}
