/*
 * Abstract named list of string entries, reached by position or item ID, optionally per language,
 * with add and remove operations.
 */
package com.norridex.cumulus;

import java.util.Collection;

public abstract class StringEnumList {
	public abstract CumulusSession getCumulusSession();
	public abstract int getID();
	public abstract String getName();
	public abstract Collection getStringEnums();
	public abstract int countStrings();
	public abstract StringEnum getString(int index, int languageID);
	public abstract StringEnum getString(int index);
	/**
	 * Lookups and removals by ID declare CumulusException, while those by index declare none.
	 */
	public abstract StringEnum getStringByID(int item, int languageID) throws CumulusException;
	public abstract StringEnum getStringByID(int item) throws CumulusException;
	public abstract int addString(String str, int languageID);
	public abstract int addString(String str);
	/**
	 * The language ID comes first here, unlike getString, where the index comes first.
	 */
	public abstract void removeString(int languageID, int index);
	public abstract void removeStringByID(int languageID, int item) throws CumulusException;
}
