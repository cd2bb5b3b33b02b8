package com.norridex.cumulus.constants;

/**
 * Different modes to extract a URL from the connected
 * Cumulus database.
 * 
 */
public enum URLMode {
	SHOW_RECORD(0),
	THUMBNAIL_URL(1),
	PREVIEW_URL(2),
	ASSET_URL(3);
	
	private int id;

	private URLMode(int id) {
		this.id = id;
	}
	
	/**
	 * Returns null for ids outside 0 to 3, so callers must check.
	 */
	public static URLMode find(int id) {
		for (URLMode urlMode : values()) {
			if (urlMode.id == id) {
				return urlMode;
			}
		}
		
		return null;
	}
	
	public int getID() {
		return id;
	}
}
