/*
 * Stand-in for the native client library: an open catalog (what a Catalog object's handle stands
 * for): the catalog, and the session and server connection it was opened through.
 */
package com.norridex.cumulus.stubs;

public final class OpenCatalog {

    public final CatalogState catalog;
    public final SessionState session;

    public OpenCatalog(CatalogState catalog, SessionState session) {
        this.catalog = catalog;
        this.session = session;
    }

    /** The server connection; null for a local catalog. */
    public Connection connection() {
        return session.connection;
    }
}
