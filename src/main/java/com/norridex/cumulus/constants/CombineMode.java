/*
 * Find combine modes with IDs 0 to 2; find maps an ID to its constant and throws
 * EnumConstantNotPresentException for any other value.
 */
package com.norridex.cumulus.constants;

public enum CombineMode {
	FIND_NEW(0),
	FIND_NARROW(1),
	FIND_BROADEN(2);
	
	private int id;

	private CombineMode(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	public static CombineMode find(int id) {
		for (CombineMode type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		throw new EnumConstantNotPresentException(CombineMode.class, Integer.toString(id));
	}
}
