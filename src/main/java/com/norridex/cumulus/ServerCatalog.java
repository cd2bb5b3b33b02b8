/*
 * Wraps one catalog ID on a Server and reads the catalog's name and sharing flags from the server
 * on every call instead of caching them. Equality and hashing combine the catalog ID with the
 * Server, whose equals compares native handles, so equal IDs on different servers are unequal.
 * Each sharing setter first reads the current CatalogInfo so that the flag it does not change is
 * passed back as it is to setSharing. open() opens the catalog and wraps new record and category
 * collections in a CatalogCollection.
 */
package com.norridex.cumulus;

/**
 * Represents a catalog on a server.
 * If you compare two <code>ServerCatalog</code>s from different servers,
 * they always evaluate <code>false</code>, even if their ID is identical.
 */
public class ServerCatalog {
    private Server server;
    private ServerCatalogs serverCatalogs;
    private int catalogID;

    /* package-private */ServerCatalog(Server server, ServerCatalogs serverCatalogs, int catalogID) {
        this.server = server;
        this.serverCatalogs = serverCatalogs;
        this.catalogID = catalogID;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServerCatalog that = (ServerCatalog) o;

        if (catalogID != that.catalogID) {
            return false;
        }
        if (!server.equals(that.server)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // The hash uses the same two values that equals compares, the server and the catalog ID,
        // so equal objects hash alike.
        int result = server.hashCode();
        result = 31 * result + catalogID;
        return result;
    }

    public Object getParent() {
        return serverCatalogs;
    }

    public CumulusSession getCumulusSession() {
        return server.getCumulusSession();
    }

    public int getID() {
        return catalogID;
    }

    public boolean getIsShared() {
        Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        return catalogInfo.isShared();
    }

    public void setIsShared(boolean share) {
        Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        // setSharing always sets both flags at once, so the current published flag is read first
        // and passed on to keep it unchanged.
        server.setSharing(catalogID, share, catalogInfo.isPublishedToInternet());
    }

    public boolean getIsPublishedToInternet() {
        Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        return catalogInfo.isPublishedToInternet();
    }

    public void setIsPublishedToInternet(boolean publish) {
        Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        server.setSharing(catalogID, catalogInfo.isShared(), publish);
    }

    public String getName() {
        Server.CatalogInfo catalogInfo = server.getCatalogInfo(catalogID);
        return catalogInfo.getCatalogName();
    }

    /**
     * Returns the same as {@link #getName()}.
     *
     * @see #getName()
     */
    public String toString() {
        return getName();
    }

    /**
     * The password argument is not used; the result is the same as calling open().
     */
    public CatalogCollection open(String writeAccessPassword) throws CumulusException {
        return open();
    }

    public CatalogCollection open() throws CumulusException {
        Catalog catalog = server.openCatalog(catalogID);
        RecordItemCollection recordItemCollection = catalog.newRecordItemCollection(true);
        CategoryItemCollection categoryItemCollection = catalog.newCategoryItemCollection();
        return new CatalogCollection(recordItemCollection, categoryItemCollection);
    }
}
