package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.util.Arrays;
import java.util.Set;

/**
 * Holds only the server, so two instances are equal exactly when their servers are equal, and
 * hashCode follows the server.
 */
public class ServerCatalogs {
	
	private Server server;
	
	ServerCatalogs(Server server_) {
		server = server_;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		
		final ServerCatalogs serverCatalogs = (ServerCatalogs) obj;
		if (!server.equals(serverCatalogs.server)) return false;
		return true;
	}
	
	public int hashCode() {
		return server.hashCode();
	}
	
	
	// returns the Server-object (because it's the parent in the tree-model)
	public Object getParent() {
		return server;
	}
	
	// returns a reference to the Session-object
	public CumulusSession getCumulusSession() {
		return server.getCumulusSession();
	}
	
	// returns the number of ServerCatalogs, that are referred to by this server
	public int countServerCatalogs() {
		return server.getCatalogIDs(false, false).size();
	}
	
	// use this method to add an existing catalog to the internal list of available catalogs of the Server
	public ServerCatalog addServerCatalog(String pathName, GUID guid) throws CumulusException {
		// The server registers the catalog first, and the ID it returns is wrapped as is.
		return new ServerCatalog(server, this, server.addExistingCatalog(guid, pathName));
	}
	
	public ServerCatalog addServerCatalog(String pathName) throws CumulusException {
		return addServerCatalog(pathName, GUID.UID_SELECTOR_CUE);
	}
	
	
	// returns a (new) ServerCatalog object that represents the catalog at required index
	public ServerCatalog getServerCatalog(int index) {
		// Index positions come from the catalog IDs sorted ascending, so index 0 is the lowest ID.
		// Adding or removing a catalog shifts the positions of all higher IDs. An index outside
		// 0..count-1 throws ArrayIndexOutOfBoundsException.
		Integer[] catalogIDs = getSortedCatalogIDs();
		return new ServerCatalog(server, this, catalogIDs[index].intValue());
	}
	
	// returns the ServerCatalog with given name
	public ServerCatalog getServerCatalog(String name) throws CumulusException {
		return new ServerCatalog(server, this, server.findCatalogID(name));
	}
	
	
	// returns the ServerCatalog with given refPack
	// mind: the refPack has to represent a catalog (resolving)
	public ServerCatalog getServerCatalog(Pack refPack) throws CumulusException {
		return new ServerCatalog(server, this, server.findCatalogID(new JPack(refPack.getData())));
	}
	
	
	// returns the ServerCatalog that goes with given catalogID
	public ServerCatalog getServerCatalogByID(int catalogID) throws CumulusException {
		return new ServerCatalog(server, this, catalogID);
	}
	
	
	// creates a new database at given pathName with given name. If name.length() != 0 it will be applied
	// to the catalog.
	public ServerCatalog newServerCatalog(String pathName, String name, GUID serverPlugInUID) throws CumulusException {
		int catalogID = server.addNewCatalog(serverPlugInUID, pathName);
		// The catalog is opened only to apply the name. A null or blank name leaves it unnamed
		// here, and a given name is trimmed first, so " Photos " becomes "Photos".
		Catalog catalog = server.openCatalog(catalogID);
		if (name != null && name.trim().length() != 0)
			catalog.setName(name.trim());
		// return server catalog
		return new ServerCatalog(server, this, catalogID);
	}

	public ServerCatalog newServerCatalog(String pathName) throws CumulusException {
		return newServerCatalog(pathName, "", GUID.UID_SELECTOR_CUE);
	}
	
	
	// remove a current catalog from the list of available catalogs
	public void removeServerCatalog(int index) {
		// Uses the same sorted order as getServerCatalog(int), so an index read there removes the
		// same catalog as long as no catalog was added or removed in between.
		Integer[] catalogIDs = getSortedCatalogIDs();
		server.removeCatalog(catalogIDs[index].intValue(), 0, "");
	}
	
	
	// remove a current catalog from the list of available catalogs using the name of that catalog
	public void removeServerCatalog(String name) throws CumulusException {
		removeServerCatalogByID(server.findCatalogID(name));
	}
	
	// remove a current catalog from the list of available catalogs using the catalogID of that catalog
	public void removeServerCatalogByID(int catalogID) throws CumulusException {
		server.removeCatalog(catalogID, 0, "");
	}
	
	
	// no longer supported, always throws a CumulusException
	public ServerCatalog restoreServerCatalog(String sBackupPathName,
			String sPathName, GUID guid) throws CumulusException {
		
		throw new CumulusException("Feature has been removed with Cumulus 8.0");
	}
	
	
	
	// ============== private helper methods ==============
	private Integer[] getSortedCatalogIDs() {
		// Sorting is needed because the IDs arrive as a Set, so index lookups would have no stable
		// order without it.
		Set catalogIDList = server.getCatalogIDs(false, false);
		Integer[] catalogIDs = new Integer[catalogIDList.size()];
		catalogIDs =  (Integer[]) catalogIDList.toArray(catalogIDs);
		// sort catalog-id's
		Arrays.sort(catalogIDs);
		return catalogIDs;
	}
}
