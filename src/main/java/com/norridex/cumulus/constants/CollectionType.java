/*
 * Collection types keyed by int ID; findType maps an ID back to its constant.
 */
package com.norridex.cumulus.constants;

/**
 * Collection types.
 *
 */
public enum CollectionType {
	NORMAL_COLLECTION(0),
	AUTO_COLLECTION(1),
	COLLECTION_BASKET(2),
	PIN_COLLECTION(4),
	CUSTOM_COLLECTION(8);

	private int id;
	
	private CollectionType(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}

	public static CollectionType findType(int id) {
		for (CollectionType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		// Unknown IDs, including combinations such as 3, fall back to NORMAL_COLLECTION instead of
		// failing.
		return NORMAL_COLLECTION;
	}
}
