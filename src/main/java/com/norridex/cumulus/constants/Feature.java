/*
 * Licensable features keyed by consecutive int IDs starting at 0x10000000, with lookup back from
 * an ID.
 */
package com.norridex.cumulus.constants;

/**
 * Features identified by id.
 *
 */
public enum Feature {
	MORE_THAN_20_CLIENTS(0x10000000),
	MORE_THAN_4_WORKER_THREADS(0x10000001),
	UNLIMITED_CATALOG_SIZE(0x10000002),
	LIVE_FILTERING(0x10000003),
	RECORD_CATEGORY_PERMISSIONS(0x10000004),
	EDIT_FIELD_PERMISSIONS(0x10000005),
	ROLES(0x10000006),
	ADVANCED_AUTHENTICATOR_SUPPORT(0x10000007),
	CATEGORY_SEARCH(0x10000008),
	ORACLE_MIRROR(0x10000009),
	CUSTOM_MASTER_CATEGORIES(0x1000000A),
	AUTO_CATALOG_REFERENCED_ASSETS(0x1000000B),
	SYNCHRONIZE_CATALOGS(0x1000000C),
	REPORTING(0x1000000D),
	SCHEDULED_CATALOGING(0x1000000E),
	SITES_COMMUNITY(0x1000000F),
	DEPARTMENTS(0x10000010);

	private int id;

	private Feature(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Linear search; an ID outside 0x10000000 to 0x10000010, for example 0, throws
	 * EnumConstantNotPresentException with the ID in the message.
	 */
	public static Feature find(int id) {
		for (Feature feature : values()) {
			if (feature.id == id) {
				return feature;
			}
		}
		
		throw new EnumConstantNotPresentException(Feature.class, "Unable to find id " + id);
	}
}
