package com.norridex.cumulus.constants;

/**
 * Types of categories.
 *
 */
public enum CategoryType {
	NORMAL(0x00000000), // category without a special meaning
	CATALOG_ROOT(0x08000000), // root category of the catalog
	MASTER(0x00000040), // master category
	RELATED(0x00000004), // related category
	WINDOWS_DIRECTORY(0x00000018), // converted Windows directory
	MAC_DIRECTORY(0x00000008), // converted macOS directory
	URL_DIRECTORY(0x00000028); // converted web address
	
	private int id;

	private CategoryType(int id) {
		this.id = id;
	}
	
	/**
	 * Compares whole values, not bits: 0x18 and 0x28 both contain 0x08 yet map to their own types.
	 * Unknown ids return NORMAL.
	 */
	public static CategoryType findType(int id) {
		for (CategoryType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		return NORMAL;
	}
	
	public int getID() {
		return id;
	}
}
