package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>Query</code> object stores information about a search. Queries can be defined by a query
 * string or, if needed, by a more complex graphical query condition list.
 *
 * @see com.norridex.cumulus.prefs.QueryList
 * @see com.norridex.cumulus.prefs.QueriesList
 * @see com.norridex.cumulus.prefs.query
 * @see com.norridex.cumulus.prefs.QueryCondition
 * @see com.norridex.cumulus.prefs.QueryConditionList
 */
public class Query extends BaseManager
{
    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Replace the current result set with the new search result.
     */
    public static final int QUERY_COMBINE_OPTION_NEW = 0;

    /**
     * Search the current result set for records matching the query.
     */
    public static final int QUERY_COMBINE_OPTION_NARROW = 1;

    /**
     * Add the query results to the current result.
     */
    public static final int QUERY_COMBINE_OPTION_BROADEN = 2;

    ////////////////////////////////////////////////////////////////////////////
    // Private constants
    ////////////////////////////////////////////////////////////////////////////

    private static final int NAME = 0;
    /**
     * These indices must follow the order of the registry array below, because dataKeys[i] is
     * built from registry[i].
     */
    private static final int QUERY = 1;
    private static final int COMPLEX_QUERY = 2;
    private static final int QUERY_COMBINE = 3;
    private static final int QUERY_RESULTS_IN_NEW_COLLECTION = 4;
    private static final int CONDITION_LIST = 5;

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    protected static final RegistryEntry[] registry =
    {
        new RegistryEntry("SNam", String.class, "Query Name", false),
        new RegistryEntry("QryS", String.class, "Query String", false),
        new RegistryEntry("XQry", String.class, "Is Complex Query String", false),
        new RegistryEntry("QryC", int.class, "Query Combine", false),
        new RegistryEntry("QyNC", int.class, "Query results in new collection", false),
        new RegistryEntry("LsCo", QueryConditionList.class, "List of Query Conditions", true)
    };

    /**
     * Holds one numeric key per registry entry; the static block fills it in.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Maps the path key of each child-class entry to its class. Only "LsCo" is marked as a child
     * class here.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    protected static String[] keys;

    /**
     * Runs once at class load. It converts each four-character registry code into a numeric key
     * and collects the child-class entries.
     */
    static
    {
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++)
        {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }

        // The primary key is the name entry alone, so a query is identified in paths by its name.
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Constructor, for internal use only
    ////////////////////////////////////////////////////////////////////////////

    protected Query(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                    ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    ///////////////////////////////////////////////////////////////////////////
    // To support BaseManager
    ///////////////////////////////////////////////////////////////////////////

    protected static String[] getPKKeys() { return keys; }

    /**
     * The values must be in the same order as the keys returned by getPKKeys.
     */
    protected static String[] getPKValues(String name)
    {
        return new String[] { name };
    }

    protected static String[] getPKValues(JPack core)
    {
        return new String[] { readName(core) };
    }

    ///////////////////////////////////////////////////////////////////////////
    // Preferences methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the name of the query
     *
     * @return the query name
     * @see com.norridex.cumulus.prefs.QueriesList#contains
     * @see com.norridex.cumulus.prefs.QueriesList#append
     * @see com.norridex.cumulus.prefs.QueriesList#insert
     * @see com.norridex.cumulus.prefs.QueriesList#delete
     */
    public String getName()
    {
        // Returns null when no name is stored.
        return getOption(dataKeys[NAME], (String)null);
    }

    /** @exclude */
    void setName(String value)
    {
        setOption(dataKeys[NAME], value);
    }

    /**
     * Returns the query string
     *
     * @return the query string
     * @see com.norridex.cumulus.Field#getQueryString
     * @see com.norridex.cumulus.Field#setQueryString
     * @see com.norridex.cumulus.Field#getQueryExamples
     * @see com.norridex.cumulus.prefs.Query#setQuery
     * @see com.norridex.cumulus.prefs.Query#isComplexQuery
     */
    public String getQuery()
    {
        return getOption(dataKeys[QUERY], (String)null);
    }

    /**
     * Sets the query string
     *
     * @param value new query string
     * @see com.norridex.cumulus.Field#getQueryString
     * @see com.norridex.cumulus.Field#setQueryString
     * @see com.norridex.cumulus.Field#getQueryExamples
     * @see com.norridex.cumulus.prefs.Query#getQuery
     * @see com.norridex.cumulus.prefs.Query#isComplexQuery
     */
    public void setQuery(String value)
    {
        setOption(dataKeys[QUERY], value);
    }

    /**
     * Returns <code>true</code> if the query string uses complex syntax
     *
     * @return <code>true</code> if the query string uses complex syntax
     * @see com.norridex.cumulus.Field#getQueryString
     * @see com.norridex.cumulus.Field#setQueryString
     * @see com.norridex.cumulus.Field#getQueryExamples
     * @see com.norridex.cumulus.prefs.Query#getQuery
     * @see com.norridex.cumulus.prefs.Query#setQuery
     */
    public boolean isComplexQuery()
    {
        return getOption(dataKeys[COMPLEX_QUERY], false);
    }

    /**
     * Used to specify that the query string uses complex syntax
     *
     * @param value <code>true</code> indicates the query uses complex syntax
     * @see com.norridex.cumulus.Field#getQueryString
     * @see com.norridex.cumulus.Field#setQueryString
     * @see com.norridex.cumulus.Field#getQueryExamples
     * @see com.norridex.cumulus.prefs.Query#getQuery
     * @see com.norridex.cumulus.prefs.Query#setQuery
     */
    public void setComplexQuery(boolean value)
    {
        setOption(dataKeys[COMPLEX_QUERY], value);
    }

    /**
     * Returns <code>true</code> if the query should open a new collection
     * @return <code>true</code> if the query should open a new collection
     * @see com.norridex.cumulus.prefs.Query#setResultsInNewCollection
     */
    public boolean resultsInNewCollection()
    {
        return getOption(dataKeys[QUERY_RESULTS_IN_NEW_COLLECTION], false);
    }

    /**
     * Used to indicate that the query should open a new collection
     * @param value  <code>true</code> if the query should open a new collection
     * @see com.norridex.cumulus.prefs.Query#resultsInNewCollection
     */
    public void setResultsInNewCollection(boolean value)
    {
        setOption(dataKeys[QUERY_RESULTS_IN_NEW_COLLECTION], value);
    }

    /**
     * Returns the mode in which to use the query
     *
     * @return one of the Query.COMBINE options
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_NEW
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_NARROW
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_BROADEN
     * @see com.norridex.cumulus.prefs.Query#setCombine
     */
    public int getCombine()
    {
        // Defaults to 0, which is QUERY_COMBINE_OPTION_NEW, when no value is stored.
        return getOption(dataKeys[QUERY_COMBINE], 0);
    }

    /**
     * Sets the mode in which to use the query
     *
     * @param value specifies whether to search the current result or all records
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_NEW
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_NARROW
     * @see com.norridex.cumulus.prefs.Query#QUERY_COMBINE_OPTION_BROADEN
     * @see com.norridex.cumulus.prefs.Query#getCombine
     */
    public void setCombine(int value)
    {
        setOption(dataKeys[QUERY_COMBINE], value);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Query list methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the list of conditions defining the query
     *
     * @return a list whose elements are instances of
     *         com.norridex.cumulus.prefs.QueryCondition
     */
    public QueryConditionList getQueryConditionList()
    {
        // The condition list is created lazily and registered, so repeated calls return the same
        // instance.
        QueryConditionList queryConditionList = (QueryConditionList)getBaseManager(dataKeys[CONDITION_LIST]);
        if (queryConditionList == null)
        {
            JPack core = null;
            try
            {
                core = coreData.getPackage(dataKeys[CONDITION_LIST]);
            }
            catch (JPack.NoSuchElementException ignored)
            {
                // A query without a stored condition list gets a fresh empty list pack instead of
                // an exception.
                core = JPack.newListPack();
            }

            queryConditionList = new QueryConditionList(core, saver, buildPath(registry[CONDITION_LIST].key),
                                                        preferences, changeManager);
            register(dataKeys[CONDITION_LIST], queryConditionList);
        }
        return queryConditionList;
    }

    /**
     * Returns <code>true</code> if the query is defined by a condition list
     *
     * @return <code>true</code> if the query is defined by a condition list
     */
    public boolean isQueryWithConditionList()
    {
        // Only the stored item is checked; the instance cached by getQueryConditionList is not
        // consulted.
        return coreData.hasItem(dataKeys[CONDITION_LIST]);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Import/export methods
    ///////////////////////////////////////////////////////////////////////////

    public JPack exportSet()
    {
        return getPack();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation of not-a-set abstract methods
    ///////////////////////////////////////////////////////////////////////////

    static String readName(JPack core)
    {
        try
        {
             // A missing name yields null rather than an exception, and the catch returns null in
             // the same way.
             if (!core.hasItem(dataKeys[NAME]))
                 return null;
            return core.getString(dataKeys[NAME]);
        }
        catch (JPack.NoSuchElementException ignored)
        {
            return null;
        }
    }

    protected static boolean hasChildClasses()
    {
        return true;
    }

    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Returns null for a record key that is not a child-class entry.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }
}
