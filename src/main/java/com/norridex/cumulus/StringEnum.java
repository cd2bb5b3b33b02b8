/*
 * Abstract string entry with an ID and language, whose text can be read and replaced.
 */
package com.norridex.cumulus;

public abstract class StringEnum {
	public abstract CumulusSession getCumulusSession();
	public abstract int getID();
	public abstract int getLanguageID();
	public abstract String getString();
	public abstract void setString(String str);
}
