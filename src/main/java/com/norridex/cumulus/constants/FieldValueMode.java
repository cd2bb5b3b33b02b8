/*
 * Field value modes keyed by int ID, with a lookup that never fails.
 */
package com.norridex.cumulus.constants;

/**
 * Indicates whether a field has a formula applied
 *
 */
public enum FieldValueMode {
	USER_VALUE(0x00000000),
	FORMULA_VALUE(0x00000001);
	
	private int id;

	private FieldValueMode(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Any ID other than 1 resolves to USER_VALUE.
	 */
	public static FieldValueMode findType(int id) {
		for (FieldValueMode type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		return USER_VALUE;
	}
}
