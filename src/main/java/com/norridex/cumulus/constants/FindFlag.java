/*
 * Find flags as int bit values, converted between a mask and an EnumSet. Three constants share the
 * ID 0 as the default of their group.
 */
package com.norridex.cumulus.constants;

import java.util.EnumSet;

/**
 * Flags for find operations.
 *
 */
public enum FindFlag {
	SEARCH_CATEGORIES_EXACT(0x00000000),
	SEARCH_CATEGORIES_ABOVE(0x00000002),
	SEARCH_CATEGORIES_BELOW(0x00000004),
	SEARCH_CATEGORIES_RESOLVE_RELATED(0x00000008),
	SEARCH_CATEGORIES_MATCH_ONE(0x00000010),
	SEARCH_CATEGORIES_USE_USER_SETTINGS(0x00100000),
	
	FIND_MISSING_FIELDS_ARE_ERROR(0x00000000),
	FIND_MISSING_FIELDS_FIND_NOTHING(0x00010000),
	FIND_MISSING_FIELDS_REPLACE(0x00020000),
	
	FIND_MISSING_STRING_LIST_VALUES_ARE_ERROR(0x00000000),
	FIND_MISSING_STRING_LIST_VALUES_REPLACE(0x00080000);

	private int id;

	private FindFlag(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * For 0, the first constant declared with that ID, SEARCH_CATEGORIES_EXACT, is returned.
	 */
	public static FindFlag find(int id) {
		for (FindFlag type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		throw new EnumConstantNotPresentException(FindFlag.class, Integer.toString(id));
	}

	public static EnumSet<FindFlag> findAll(int id) {
		EnumSet<FindFlag> result = EnumSet.noneOf(FindFlag.class);
		for (FindFlag type : values()) {
			// Flags with ID 0 never match, so they never appear in the result; 0x00010004 gives
			// SEARCH_CATEGORIES_BELOW and FIND_MISSING_FIELDS_FIND_NOTHING.
			if ((type.id & id) != 0) {
				result.add(type);
			}
		}
		
		return result;
	}

	public static int getAll(EnumSet<FindFlag> flags) {
		int internalFlags = 0;

		// Null gives 0, and flags with ID 0 add no bits.
		if (flags != null) {
			for (FindFlag flag : flags) {
				internalFlags |= flag.getID();
			}
		}

		return internalFlags;
	}

}
