/*
 * Bit flags for cataloging, converted between an int mask and an EnumSet.
 */
package com.norridex.cumulus.constants;

import java.util.EnumSet;

public enum CatalogingFlag {
	CATALOGING_FLAG_SKIP_FILTERS(1),

	/**
	 * Do not catalog sub-assets.
	 */
	CATALOGING_FLAG_SKIP_SUBASSETS(2),
	
	/**
	 * Skip pre-counting of assets.
	 */
	CATALOGING_FLAG_SKIP_COUNTING_ASSETS(4);
	
	private int id;

	private CatalogingFlag(int id) {
		this.id = id;
	}
	
	/**
	 * Matches one exact ID only, so a combined mask such as 3 throws.
	 */
	public static CatalogingFlag findType(int id) {
		for (CatalogingFlag type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		throw new EnumConstantNotPresentException(CatalogingFlag.class, "Unable to find flag for id=" + id);
	}
	
	public static EnumSet<CatalogingFlag> findAll(int id) {
		EnumSet<CatalogingFlag> result = EnumSet.noneOf(CatalogingFlag.class);
		for (CatalogingFlag catalogingFlag : values()) {
			// Any shared bit selects the flag, so 6 yields SKIP_SUBASSETS and
			// SKIP_COUNTING_ASSETS; bits that no flag uses are ignored.
			if ((catalogingFlag.id & id) != 0) {
				result.add(catalogingFlag);
			}
		}
		
		return result;
	}
	
	public static int getAll(EnumSet<CatalogingFlag> flags) {
		int internalFlags = 0;

		// A null set gives 0, the same as an empty one.
		if (flags != null) {
			for (CatalogingFlag flag : flags) {
				internalFlags |= flag.id;
			}
		}

		return internalFlags;
	}
}
