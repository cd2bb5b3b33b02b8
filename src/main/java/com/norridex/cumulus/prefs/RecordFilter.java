package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 Stored settings of a record filter.
*/
public class RecordFilter extends BaseManager implements Item {
	/** Specifies zero-level scope; only look for records in the given table */
	public static final int SCOPE_OPTION_FIRST_LEVEL = 0;
	/** Specifies last-level scope; look for all records linked to the given rec(s)*/
	public static final int SCOPE_OPTION_LAST_LEVEL = 1;
	/** Specifies multi-level scope; looks for all records linked to the record
		graph anchored at the current rec(s)*/
	public static final int SCOPE_OPTION_ALL_LEVELS = 2;

	/**
	 * Values for the restriction mode option. getRestrictionMode defaults to 0, which is include.
	 */
	public static final int RESTRICTION_MODE_OPTION_INCLUDE = 0;
	public static final int RESTRICTION_MODE_OPTION_EXCLUDE = 1;

	/* data indexes */
	private static final int NAME                      =  0;
	/**
	 * Each index must equal the position of its entry in registry below, for the same lookup
	 * through dataKeys and registry.
	 */
	private static final int DEFAULT                   =  1;
	private static final int SCOPE                     =  2;
	private static final int RELATION                  =  3;
	private static final int DIRECTION                 =  4;
	private static final int APPLY_RESTRICTIONS        =  5;
	private static final int RESTRICTION_MODE          =  6;
	private static final int USE_QUERY                 =  7;
	private static final int QUERY_STRING              =  8;
	private static final int RESTRICTION_TYPES         =  9;
	private static final int TABLE_NAME                = 10;
	private static final int TABLE_DISPLAY_NAME        = 11;
	private static final int DESCRIPTION               = 12;
	private static final int DISPLAY_NAME              = 13;

	/**
	 * Keep the trailing space in "Dir "; it is part of the stored key.
	 */
	protected static final RegistryEntry registry [] = {
		// Option/field name		Storage & System type					Display name			Child class
		new RegistryEntry("SNam",   String.class,                           "Filter Name",          false),
		new RegistryEntry("IDEF",   int.class,                              "Default Template",     false),
		new RegistryEntry("Scop",   int.class,                              "Scope",                false),
		new RegistryEntry("Rela",   GUID.class,                             "Relation",             false),
		new RegistryEntry("Dir ",   int.class,                              "Direction",            false),
		new RegistryEntry("Rstr",   int.class,                              "Apply Restrictions",   false),
		new RegistryEntry("RMod",   int.class,                              "Restriction Mode",     false),
		new RegistryEntry("UQue",   int.class,                              "Use Query",            false),
		new RegistryEntry("Quer",   String.class,                           "Query String",         false),
		new RegistryEntry("RTyp",   RecordFilterRestrictionTypes.class,     "Restriction Types",    true),
		new RegistryEntry("TabN",   String.class,                           "Internal Table Name",  false),
		new RegistryEntry("TabD",   String.class,                           "Display Table Name",   false),
		new RegistryEntry("Desc", 	String.class,	 						"Description",			false),
		new RegistryEntry("DNam", 	String.class,							"Display Name",			false),
	};

	// primary key: the filter name
	private static String keys[];

	protected static final int dataKeys [] = new int [registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String,Class>();

	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; ++i) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
        // A filter's primary key is its name alone. getPKKeys hands out this one-element array,
        // and getPKValues builds arrays in the same order.
        keys = new String[1];
        keys[0] = registry[NAME].key;
	}

	protected RecordFilter(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Get the name associated with this option.
	*/
	public String getName() {
		// Returns null when no name is stored.
		return getOption(dataKeys[NAME], (String) null);
	}
	/**
	 * Set the name associated with this option.
	*/
	void setName(String value) {
		setOption(dataKeys[NAME], value);
	}
	/** Determines if this filter is the default template.*/
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT], false);
	}
	/** Sets the default status for this filter.*/
	void setIsDefault(boolean value) {
		setOption(dataKeys[DEFAULT], value);
	}
	/**
	 * Get the scope of this predefined search, which can be multi-level or
	 * one-level increments, to Linked and Any records.
	 *
	 * @return int: the scope of the predefined search.
	*/
	public int getScope () { return getOption(dataKeys[SCOPE], 0); }
	/**
	 * Set the new scope of the search.
	 *
	 * @see #getScope()
	*/
	public void setScope (int scope) { setOption(dataKeys[SCOPE], scope); }

	public int getDirection () { return getOption(dataKeys[DIRECTION], 0); }
	public void setDirection (int direction) { setOption(dataKeys[DIRECTION], direction); }

	/**
	 Get the relation to search on when executing this predefined search. May
	 be null.
	 @return GUID: the unique identifier for the relation for this predefined
	 search.
	*/
	public GUID getRelation () { return getOption (dataKeys[RELATION], (GUID)null); }
	/**
	 Set the relation for this predefined search.
	 @param relation GUID: the unique identifier of the new relation.
	*/
	public void setRelation (GUID relation) { setOption(dataKeys[RELATION], relation); }

	public boolean getApplyRestrictions() { return getOption(dataKeys[APPLY_RESTRICTIONS], false); }
	public void setApplyRestrictions(boolean apply) { setOption(dataKeys[APPLY_RESTRICTIONS], apply); }

	public int getRestrictionMode() { return getOption(dataKeys[RESTRICTION_MODE], 0); }
	public void setRestrictionMode(int mode) { setOption(dataKeys[RESTRICTION_MODE], mode); }

	/**
	 * Goes through the cached restriction-types manager, which is created on first use.
	 */
	public List getRestrictedTypes() { return getRestrictionTypes().getRestrictions(); }
	public void addRestrictedType(GUID type) { getRestrictionTypes().addRestrictedType(type); }
	public void removeRestrictedType(GUID type) { getRestrictionTypes().removeRestrictedType(type); }

	public boolean getUseQuery() { return getOption(dataKeys[USE_QUERY], false); }
	public void setUseQuery(boolean value) { setOption(dataKeys[USE_QUERY], value); }

	public String getQuery() { return getOption(dataKeys[QUERY_STRING], (String) null); }
	public void setQuery(String value) { setOption(dataKeys[QUERY_STRING], value); }

	public String getTableDisplayName() { return getOption(dataKeys[TABLE_DISPLAY_NAME], (String) null); }
	public void setTableDisplayName(String name) { setOption(dataKeys[TABLE_DISPLAY_NAME], name); }
	public String getTableName() { return getOption(dataKeys[TABLE_NAME], (String) null); }
	public void setTableName(String name) { setOption(dataKeys[TABLE_NAME], name); }

	// Item methods
	public String getID() {
		// The item ID is the filter name, so it is null for an unnamed filter.
		return getName();
	}
	/** To implement the Item interface; calls RecordFilter's getIsDefault() method.*/
	public boolean isDefault() {
		return getIsDefault();
	}
	/** To implement the Item interface; calls RecordFilter's getPack() method.*/
	public JPack exportSet() {
		return getPack();
	}

	/**
	 *	returns the description, if any, of this filter, or an empty string
	 *	if none have been set
	 *	@param languageID: the ID of the localized language to return
	 */
	public String getDescription(int languageID) {
		// All descriptions live in one record pack keyed by language ID. The empty fallback pack
		// makes an unset description return "".
		JPack descriptions
			= getOption(dataKeys[RecordFilter.DESCRIPTION],
				JPack.newRecordPack());
		if (descriptions.hasItem(languageID)) {
			try {
				return descriptions.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
				// An item that exists but cannot be read as a string also yields "".
				return "";
			}
		}
		return "";
	}
	/**
	 *	sets the description of this filter; if the new value is an empty string,
	 *	the description will be cleared
	 *	@param languageID: the ID of the language in which this description is
	 *		localized
	 *	@param description: a description of the filter
	 */

	public void setDescription(int languageID, String description) {
		JPack descriptions
			= getOption(dataKeys[RecordFilter.DESCRIPTION],
				JPack.newRecordPack());
		// Both null and empty strings remove the entry for this language instead of storing an
		// empty value.
		if (!Str.isEmpty(description)) {
			descriptions.putString(languageID, description);
		} else {
			descriptions.deleteItem(languageID);
		}
		// The whole pack is stored back under the option, so every language change goes through
		// setOption.
		setOption(dataKeys[RecordFilter.DESCRIPTION], descriptions);
	}

	/**
	 *	returns the display name, if any, of this filter. If the fallback
	 *	is TRUE, this will return the default name if none are otherwise specified.
	 *
	 *	<font style = "color:dimgray">note: this method may return <code>null</code>
	 *	when no display name is set and <code>fallback</code> is <code>false</code>.</font></p>
	 *	@param languageID: the ID of the localized language to return
	 *	@param fallback: this should generally be set to true, so that if
	 *	no name is specified, the default name is returned
	 */

	public String getDisplayName(int languageID, boolean fallback) {
		// Stays null unless a stored name is found or the fallback applies.
		String answer = null;
		JPack displayNames
			= getOption(dataKeys[RecordFilter.DISPLAY_NAME],
				JPack.newRecordPack());
		if (displayNames.hasItem(languageID)) {
			try {
				answer = displayNames.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
			}
		}
		// The fallback covers both a missing and an empty stored name. The result can still be
		// null when the filter itself has no name.
		if (Str.isEmpty(answer) && fallback) {
			answer = getName();
		}
		return answer;
	}
	/**
	 *	sets the publicly readable name of this filter
	 *	<font style = "color:crimson">note: if <code>displayName</code> is <code>null</code>
	 *	or an empty string value, the entry for the given language will be removed</font>
	 *	@param languageID: the ID of the language in which this name is
	 *		localized
	 *	@param displayName: the new publicly readable string
	 */
	
	public void setDisplayName(int languageID, String displayName) {
		JPack displayNames
			= getOption(dataKeys[RecordFilter.DISPLAY_NAME],
				JPack.newRecordPack());
		if (!Str.isEmpty(displayName)) {
			displayNames.putString(languageID, displayName);
		} else {
			displayNames.deleteItem(languageID);
		}
		setOption(dataKeys[RecordFilter.DISPLAY_NAME], displayNames);
	}

	/** Clears all display name translations. */
	void clearDisplayNames() {
		// Deletes the whole option, removing every language at once. An empty value in
		// setDisplayName removes only one language.
		deleteOption(dataKeys[RecordFilter.DISPLAY_NAME]);
	}

	/** Clears all description translations. */
	void clearDescriptions() {
		deleteOption(dataKeys[RecordFilter.DESCRIPTION]);
	}

	private RecordFilterRestrictionTypes getRestrictionTypes() {
		// Cached like other child managers. When nothing is stored, it starts from an empty list
		// pack.
		RecordFilterRestrictionTypes types = (RecordFilterRestrictionTypes) getBaseManager(dataKeys[RESTRICTION_TYPES]);
	    if (types == null) {
	        JPack core;
	        try { core = coreData.getPackage(dataKeys[RESTRICTION_TYPES]); }
	        catch (JPack.NoSuchElementException e) { core = JPack.newListPack(); }
	        types = new RecordFilterRestrictionTypes(core, saver, buildPath(registry[RESTRICTION_TYPES].key), preferences, changeManager);
	        register(dataKeys[RESTRICTION_TYPES], types);
	    }
	    return types;
	}

	/**
	 * Reads the name straight from a pack without building a manager. Returns null when the name
	 * is absent or unreadable.
	 */
	static String readName(JPack core) {
		try {
			if (!core.hasItem(dataKeys[NAME]))
				return null;
			return core.getString(dataKeys[NAME]);
		}
		catch (JPack.NoSuchElementException e) { return null; }
	}

	protected static String[] getPKKeys () { return keys; }
	protected static String[] getPKValues (String name) { return new String [] { name }; }
	/**
	 * For a pack with no name this returns a one-element array holding null.
	 */
	protected static String[] getPKValues (JPack core) { return new String [] { readName(core) }; }

	protected static boolean hasChildClasses() { return false; }
}
