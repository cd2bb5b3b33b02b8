package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Class for category query lists.
 */
public class CategoryQueriesList extends BaseQueriesList {

	// Registry.
	protected static final RegistryEntry[] registry = {

		new RegistryEntry("List", Query.class, "Category Query", true)
	};

	/**
	 * Construct an instance.
	 */
	protected CategoryQueriesList(JPack coreData,
								  Saver saver,
								  String path,
								  PreferencesImpl preferences,
								  ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Create a query.
	 * @param name name of this new query
	 * @param queryString text of this new query
	 * @param isComplex true if this is a complex category query
	 * @throws CumulusException if a query with the same name already exists
	 * @throws InvalidNameException if the name of new tree node is invalid
	 * @return the newly created query
	 */
	@Override
	public synchronized Query create(String name, String queryString,
										boolean isComplex)
										throws CumulusException,
												InvalidNameException {
		// Only adds locking on this list instance around the base implementation. create and
		// delete are serialized against each other, but not against the unsynchronized getters
		// below.
		return super.create(name, queryString, isComplex);
	}

	/**
	 * Remove a query.
	 * @param setToDelete set of data to remove
	 * @throws CumulusException if there is no such query
	 */
	@Override
	public synchronized void delete(Query setToDelete) throws CumulusException {
		super.delete(setToDelete);
	}

	/**
	 * Return the display ID of the query.
	 * @return set ID
	 */
	@Override
	protected int getNamedSetKey() {
		// The key comes from the ServerSettings registry rather than this class's own, so it
		// depends on that registry's order.
		return ServerSettings.dataKeys[ServerSettings.CATEGORY_QUERIES];
	}

	/**
	 * Return the list of names of queries belonging to this node.
	 * @return the list of sets of this node
	 */
	@Override
	public List<String> getQueriesNames() {
		// Not synchronized, unlike create and delete.
		return super.getQueriesNames();
	}

	/**
	 * Return a query.
	 * @param name query name
	 * @return query
	 */
	@Override
	public Query getQuery(String name) {
		return super.getQuery(name);
	}
}
