/*
 * Lists asset usages, each with a fixed int ID from 0 to 25 in declaration order, with lookup by
 * ID and a text form built from the ID.
 */
package com.norridex.cumulus.constants;

/**
 * Usages of assets in media management functions.
 *
 */
public enum AssetUsage {
	PREVIEW(0),
	COPY_TO(1),
	MOVE_TO(2),
	MAIL_TO(3),
	PERFORM_ACTION(4),
	CONVERT(5),
	CREATE_SLIDE_SHOW(6),
	CREATE_WEB_ALBUM(7),
	CHECKOUT(8),
	CHECKIN(9),
	UNDO_CHECKOUT(10),
	TRANSFORM_ORIGINAL(11),
	SHOW_LOCATION(12),
	WRITE_METADATA_TO_ASSET(13),
	EDIT_WITH_APPLICATION(14),
	PRINT_WITH_APPLICATION(15),
	PRINT_USING_PRINT_SET(16),
	DOWNLOAD(17),
	COLLECT_FOR_CD(18),
	SHOW_ORIGINAL(19),
	UPDATE(20),
	UPDATE_ASSET_REFERENCE(21),
	COPY_TO_BACKUP(22),
	RESTORE_FROM_BACKUP(23),
	MOVE_TO_ARCHIVE(24),
	RESTORE_FROM_ARCHIVE(25);
	
	private int usageID;

	private AssetUsage(int usageID) {
		this.usageID = usageID;
	}
	
	public int getUsageID() {
		return usageID;
	}
	
	/**
	 * Linear search over all constants; an ID outside 0 to 25 throws
	 * EnumConstantNotPresentException.
	 */
	public static AssetUsage findAssetUsage(int id) {
		for (AssetUsage assetUsage : values()) {
			if (assetUsage.usageID == id) {
				return assetUsage;
			}
		}
		
		throw new EnumConstantNotPresentException(AssetUsage.class, "Unable to find usage for id " + id);
	}
	
	/**
	 * Returns the usage id ({@link #getUsageID()}) as string.
	 */
	@Override
	public String toString() {
		// toString gives the number, for example "5" for CONVERT, so use name() to get the
		// constant's name.
		return String.valueOf(usageID);
	}
}
