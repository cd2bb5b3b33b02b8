/*
 * Field roles for multiple languages, keyed by int ID from 0 to 2; find throws
 * EnumConstantNotPresentException naming the ID for any other value.
 */
package com.norridex.cumulus.constants;

public enum MultipleLanguagesFieldType {
	NO_MULTIPLE_LANGUAGE(0),
	BASE_FIELD(1),
	CHILD_FIELD(2);

	private int id;

	private MultipleLanguagesFieldType(int id) {
		this.id = id;
	}
	
	public static MultipleLanguagesFieldType find(int id) {
		for (MultipleLanguagesFieldType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		throw new EnumConstantNotPresentException(MultipleLanguagesFieldType.class, "Unknown id " + id);
	}
	
	public int getID() {
		return id;
	}
}
