package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A list of queries that relate to records.
 * 
 *<br><br><pre><font size="+0"><b>
 * Structure of a Record Queries List (option key, name, type):</b>
 *
 *   - 'List' : Record Query (Query.java)
 * 		... etc
 *		 
 *</font></pre></p>
 */
public class RecordQueriesList extends BaseQueriesList {

	// This class registry 
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", Query.class, "Record Query", true),
	};

	// Constructor
	protected RecordQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, 
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * This override and delete only add synchronized to the inherited behaviour, serialising them
	 * on this list.
	 */
	public synchronized Query create(String newName, String queryString, boolean isComplex) 
	throws CumulusException, InvalidNameException {
		return super.create(newName, queryString, isComplex);
	}
	
	public synchronized void delete(Query setToDelete) 
		throws CumulusException {
		super.delete(setToDelete);
	}
	
	/**
	 * Get the Named Set Key.
	 *
	 * @return the ServerSetting for this set manager
	 */
	protected int getNamedSetKey() {
		// Selects the server named-set category used by the inherited calls.
		return ServerSettings.dataKeys[ServerSettings.RECORD_QUERIES];
	}
	
	public List<String> getQueriesNames() {
		return super.getQueriesNames();
	}
	
	public Query getQuery(String name) {
		return super.getQuery(name);
	}
}
