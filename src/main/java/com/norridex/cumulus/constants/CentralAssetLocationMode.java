/*
 * Modes for copying assets to the collection folder, each with an int ID from 0 to 3 that find
 * maps back to its constant.
 */
package com.norridex.cumulus.constants;

public enum CentralAssetLocationMode {
	DONT_COPY_ASSET_TO_COLLECTION_FOLDER(0),
	COPY_ASSET_TO_COLLECTION_FOLDER_IF_CONFIGURED_IN_ASSET_HANDLING_SET(1),
	COPY_ASSET_TO_COLLECTION_FOLDER_ALWAYS(2),
	COPY_ASSET_TO_COLLECTION_FOLDER_ALWAYS_AND_EXCLUSIVE(3);
	
	private int id;

	private CentralAssetLocationMode(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	public static CentralAssetLocationMode find(int id) {
		for (CentralAssetLocationMode type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		
		// Any other ID throws, with the ID itself as the message.
		throw new EnumConstantNotPresentException(CentralAssetLocationMode.class, Integer.toString(id));
	}
}
