/*
 * Sort directions with int IDs, found either from an ID or from a constant name.
 */
package com.norridex.cumulus.constants;

/**
 * Sort directions
 *
 */
public enum SortDirection {
	ASCENDING(0),
	DESCENDING(1);
	
	private int id;
	
	private SortDirection(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
	
	public static SortDirection find(int id) {
		for (SortDirection type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		throw new EnumConstantNotPresentException(SortDirection.class, Integer.toString(id));
	}

	/**
	 * Compares against the constant name ignoring case, so "descending" gives DESCENDING; null or
	 * any other name throws.
	 */
	public static SortDirection find(String name) {
		for (SortDirection type : values()) {
			if (type.toString().equalsIgnoreCase(name)) {
				return type;
			}
		}

		throw new EnumConstantNotPresentException(SortDirection.class, name);
	}
}
