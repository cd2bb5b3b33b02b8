package com.norridex.cumulus;

/**
 * This class represents a globally unique identifier (GUID), also known as a
 * universally unique identifier (UUID).
 */
public class GUID implements Comparable<GUID>
{
	// ////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	// ////////////////////////////////////////////////////////////////////////////////

	/** Record name field. */
	public static final GUID UID_REC_RECORD_NAME = new GUID(0xAF4B2E00, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Folder name field. */
	public static final GUID UID_REC_FOLDER_NAME = new GUID(0xAF4B2E5E, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Volume name field. */
	public static final GUID UID_REC_VOLUME_NAME = new GUID(0xAF4B2E6A, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Cumulus server name field. */
	public static final GUID UID_REC_SERVER_NAME = new GUID(0xAF4B2E6B, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Thumbnail field. */
	public static final GUID UID_REC_THUMBNAIL = new GUID(0xAF4B2E0A, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Notes field. */
	public static final GUID UID_REC_NOTES = new GUID(0xAF4B2E0B, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Color mode field. */
	public static final GUID UID_REC_COLOR_MODE = new GUID(0xAF4B2E0E, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Record cannot be modified field. */
	public static final GUID UID_REC_RECORD_CANNOT_BE_MODIFIED = new GUID(0xAF4B2E03, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Record cannot be deleted field. */
	public static final GUID UID_REC_RECORD_CANNOT_BE_DELETED = new GUID(0xAF4B2E04, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Macintosh file type field. */
	public static final GUID UID_REC_MAC_FILE_TYPE = new GUID(0xAF4B2E17, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Macintosh file creator field. */
	public static final GUID UID_REC_MAC_FILE_CREATOR = new GUID(0xAF4B2E18, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Height field. */
	public static final GUID UID_REC_HEIGHT = new GUID(0xAF4B2E12, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Width field. */
	public static final GUID UID_REC_WIDTH = new GUID(0xAF4B2E11, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** User field. */
	public static final GUID UID_REC_USER = new GUID(0xAF4B2E08, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset size field (in bytes). */
	public static final GUID UID_REC_ASSET_DATA_SIZE = new GUID(0xAF4B2E14, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset size field (in bytes, 64 bit). */
	public static final GUID UID_REC_ASSET_DATA_SIZE_64BIT = new GUID("{b2a84783-86a0-4360-af0a-dcbc2a5a3d8e}");
	/** Asset resource fork size field (in bytes). */
	public static final GUID UID_REC_ASSET_RSRC_SIZE = new GUID(0xAF4B2E15, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Asset Identifier field. */
	public static final GUID UID_REC_ASSET_IDENTIFIER = new GUID(0xAF4B2E23, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset Modification Identifier field. */
	public static final GUID UID_REC_ASSET_MOD_IDENTIFIER = new GUID(0xAF4B2E24, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Unix file identifier field. */
	public static final GUID UID_REC_UNIX_FILE_IDENTIFIER = new GUID(0x3F6E4112, 0x31F0, 0x4054, 0x97, 0x2F, 0xE0, 0xAE, 0x98, 0x15, 0x9C, 0x1C);
	/** Asset Format. */
	public static final GUID UID_REC_FORMAT = new GUID(0xAF4B2E0D, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** File Format Identifier field. */
	public static final GUID UID_REC_FILE_FORMAT_IDENTIFIER = new GUID(0x7B926FDF, 0x4B31, 0x43F3, 0xA3, 0xA1, 0x4C, 0xD6, 0x9C, 0x75, 0x6D, 0x44);
	/** Horizontal Resolution field. */
	public static final GUID UID_REC_HORIZONTAL_RESOLUTION = new GUID(0xAF4B2E0F, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Vertical Resolution field. */
	public static final GUID UID_REC_VERTICAL_RESOLUTION = new GUID(0xAF4B2E10, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Creating Software field. */
	public static final GUID UID_REC_CREATING_SOFTWARE = new GUID(0xAF4B2E09, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Asset Creation Date field. */
	public static final GUID UID_REC_ASSET_CREATION_DATE = new GUID(0xAF4B2E05, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Asset Modification Date field. */
	public static final GUID UID_REC_ASSET_MODIFICATION_DATE = new GUID(0xAF4B2E06, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Tag Creation Date field. */
	public static final GUID UID_REC_ASSET_TAG_CREATION_DATE = new GUID(0xAF4B2E01, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Tag Modification Date field. */
	public static final GUID UID_REC_ASSET_TAG_MODIFICATION_DATE = new GUID(0xAF4B2E02, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Format Specific Data field. */
	public static final GUID UID_REC_FORMAT_SPECIFIC = new GUID(0xAF4B2E13, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Status field. */
	public static final GUID UID_REC_STATUS = new GUID(0xAF4B2E07, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Categories field. */
	public static final GUID UID_REC_CATEGORIES = new GUID(0xAF4B2E0C, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Windows File Server Name field. */
	public static final GUID UID_REC_WINDOWS_FILE_SERVER_NAME = new GUID(0xAF4B2E1E, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Windows Volume Name field. */
	public static final GUID UID_REC_WINDOWS_VOLUME_NAME = new GUID(0xAF4B2E1F, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Windows Folder Name field. */
	public static final GUID UID_REC_WINDOWS_FOLDER_NAME = new GUID(0xAF4B2E20, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Windows File Name field. */
	public static final GUID UID_REC_WINDOWS_FILE_NAME = new GUID(0xAF4B2E21, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Macintosh File Server Name field. */
	public static final GUID UID_REC_MAC_FILE_SERVER_NAME = new GUID(0xAF4B2E19, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Macintosh File Server Zone Name field. */
	public static final GUID UID_REC_MAC_FILE_SERVER_ZONE_NAME = new GUID(0xAF4B2E1A, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Macintosh Volume Name field. */
	public static final GUID UID_REC_MAC_VOLUME_NAME = new GUID(0xAF4B2E1B, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Macintosh Folder Name field. */
	public static final GUID UID_REC_MAC_FOLDER_NAME = new GUID(0xAF4B2E1C, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Macintosh File Name field. */
	public static final GUID UID_REC_MAC_FILE_NAME = new GUID(0xAF4B2E1D, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** URL Protocol Name field. */
	public static final GUID UID_REC_URL_PROTOCOL_NAME = new GUID(0x83509E81, 0x2301, 0x11D3, 0xA7, 0x8C, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3);
	/** URL Host Name field. */
	public static final GUID UID_REC_URL_HOST_NAME = new GUID(0x83509E82, 0x2301, 0x11D3, 0xA7, 0x8C, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** URL Folder Path field. */
	public static final GUID UID_REC_URL_FOLDER_NAME = new GUID(0x83509E83, 0x2301, 0x11D3, 0xA7, 0x8C, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3);
	/** URL File Name field. */
	public static final GUID UID_REC_URL_FILE_NAME = new GUID(0x83509E84, 0x2301, 0x11D3, 0xA7, 0x8C, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3);
	/** Asset Reference. */
	public static final GUID UID_REC_ASSET_REFERENCE = new GUID(0xAF4B2E16, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Thumbnail Mean Value. */
	public static final GUID UID_REC_THUMBNAIL_MEAN_VALUE = new GUID(0xAF4B2E25, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Thumbnail Standard Deviation Value. */
	public static final GUID UID_REC_THUMBNAIL_STDDEV_VALUE = new GUID(0xAF4B2E26, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** Thumbnail Rotation Value. */
	public static final GUID UID_REC_THUMBNAIL_ROTATION = new GUID(0x15DD6C90, 0xF424, 0x4C4C, 0xBE, 0xEF, 0x58, 0xC1, 0x6B, 0x24, 0xB6, 0x74);
	/** Checkout Date field. */
	public static final GUID UID_REC_CHECKOUT_DATE = new GUID(0xAF4B2E6E, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Checkout Location field. */
	public static final GUID UID_REC_CHECKOUT_LOCATION = new GUID(0xAF4B2E6F, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** History field. */
	public static final GUID UID_REC_HISTORY = new GUID(0xAF4B2E70, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Checkout User field. */
	public static final GUID UID_REC_CHECKOUT_USER = new GUID(0xAF4B2E6D, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset name field. */
	public static final GUID UID_REC_ASSET_NAME = new GUID(0xAF4B2E69, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset contained by the asset field. */
	public static final GUID UID_REC_CONTAINED_ASSET = new GUID(0xAF4B2E71, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Asset containing the asset field. */
	public static final GUID UID_REC_CONTAINER_ASSET = new GUID(0xAF4B2E72, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** The Subject field. */
	public static final GUID UID_REC_SUBJECT = new GUID(0xAF4B2E44, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** The Document Text field. */
	public static final GUID UID_REC_DOCUMENT_TEXT = new GUID(0x50B69355, 0x0FA0, 0x4D6C, 0x85, 0xD1, 0xFC, 0xBD, 0x11, 0x88, 0x32, 0x21);
	/** The Author field. */
	public static final GUID UID_REC_AUTHOR = new GUID(0xAF4B2E2B, 0x5F6A, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** The From field. */
	public static final GUID UID_REC_EMAIL_FROM = new GUID("{994b6d58-ec91-4db4-94e2-fe12f572a6ff}");
	/** The To field. */
	public static final GUID UID_REC_EMAIL_TO = new GUID("{4efc8633-bb32-4e07-9bab-523c363131af}");
	/** The CC field. */
	public static final GUID UID_REC_EMAIL_CC = new GUID("{1abd08ab-addb-49ce-a6fc-a6f9dc3eb9ee}");

	/** Catalog name field. */
	public static final GUID UID_CAT_NAME = new GUID(0x5251A740, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Windows folder path field. */
	public static final GUID UID_CAT_WIN_FOLDER_PATH = new GUID(0x5251A741, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Macintosh volume ID field. */
	public static final GUID UID_CAT_MAC_VOLUME_ID = new GUID(0x5251A742, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Macintosh directory ID field. */
	public static final GUID UID_CAT_MAC_DIRECTORY_ID = new GUID(0x5251A743, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Catalog record type field. */
	public static final GUID UID_CAT_TYPE = new GUID(0x5251A744, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** URL folder path field. */
	public static final GUID UID_CAT_URL_FOLDER_PATH = new GUID(0x5251A745, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Original object identifier field. */
	public static final GUID UID_CAT_ORIGINAL_ID = new GUID(0x5251A746, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Parent object identifier field. */
	public static final GUID UID_CAT_PARENT_ID = new GUID(0x5251A747, 0x727C, 0x11D2, 0xA7, 0x3D, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );

	/** Application field. */
	public static final GUID UID_MOD_APPLICATION = new GUID(0x00000000, 0x0000, 0x0000, 0x00, 0x00, 0x00, 0x00, 0xC0, 0x00, 0x00, 0x00);

	/** Backward compatibility field. */
	public static final GUID UID_FLT_CUMULUS_4_COMPATIBILITY = new GUID(0xF73D5950, 0x5F49, 0x11D2, 0x8F, 0x20, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);

	/** Native File asset type. */
	public static final GUID UID_AS_NATIVE_FILE = new GUID("{e187fb27-635d-46fe-b601-510c7226abdb}");
	/** Windows File asset type. */
	public static final GUID UID_AS_WIN_FILE = new GUID(0xA5298D50, 0x4643, 0x11D2, 0x8F, 0x00, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Macintosh File asset type. */
	public static final GUID UID_AS_MAC_FILE = new GUID(0xA5298D51, 0x4643, 0x11D2, 0x8F, 0x00, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC );
	/** Unix File asset type. */
	public static final GUID UID_AS_UNIX_FILE = new GUID(0xC22551B1, 0x11F7, 0x11D4, 0x9F, 0xC6, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x50 );
	/** URL asset type. */
	public static final GUID UID_AS_URL = new GUID(0x117F9D51, 0xF36C, 0x11D3, 0x9A, 0xDC, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x86);
	/** Vault asset type. */
	public static final GUID UID_AS_VAULT = new GUID(0x7E3D5AA0, 0x4FDE, 0x11D3, 0x9F, 0x0D, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x50);
	/** MPEG asset type. */
	public static final GUID UID_AS_MPEG = new GUID("{393EB20F-1BCD-40bd-9813-FB7A28090B12}");
	/** Zip archive asset type. */
	public static final GUID UID_AS_ZIP = new GUID(0x3BAA1935, 0xC9C6, 0x11D4, 0x83, 0xE8, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x9D);
	/** Cumulus metadata asset type. */
	public static final GUID UID_AS_CUMULUS_METADATA = new GUID(0x0E8A86B0, 0x3795, 0x11D3, 0x9E, 0xEB, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x50);
	/** Pixel converter asset type. */
	public static final GUID UID_AS_PIXEL_CONVERTER = new GUID(0x6244BF10, 0x976D, 0x11D3, 0x9F, 0x4F, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x50);
	/** Zip processor asset type. */
	public static final GUID UID_AS_ZIP_PROCESSOR = new GUID(0xE9E18C71, 0x0020, 0x11D6, 0xB5, 0xF6, 0x00, 0x50, 0xBA, 0xEB, 0xA6, 0xC7);
	/** Helios processor asset type. */
	public static final GUID UID_AS_HELIOS_PROCESSOR = new GUID(0xC69AA321, 0x68D2, 0x11D6, 0xB6, 0x50, 0x00, 0x50, 0xBA, 0xEB, 0xA6, 0xC7);
	/** 2PDF processor asset type. */
	public static final GUID UID_AS_2PDF_PROCESSOR = new GUID(0xAC0E5B35, 0x0C34, 0x43BB, 0x89, 0x3B, 0x1E, 0x36, 0x49, 0x4D, 0xCD, 0x70);
	/** DCS asset type. */
	public static final GUID UID_AS_DCS = new GUID(0x5B9E8EC0, 0xCCC7, 0x11D2, 0x8F, 0xA0, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);
	/** OPI asset type. */
	public static final GUID UID_AS_OPI = new GUID(0xFCD43330, 0xCD7C, 0x11D2, 0x8F, 0xA2, 0x00, 0x00, 0xC0, 0xE1, 0x66, 0xDC);

	/** Cue asset selector type. */
	public static final GUID UID_SELECTOR_CUE = new GUID(0x3AB9CAD0, 0x430A, 0x11D2, 0x8C, 0xB2, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Open Database Connectivity (ODBC) selector type. */
	public static final GUID UID_SELECTOR_ODBC = new GUID(0x00A1C711, 0xF732, 0x11D2, 0xA7, 0x75, 0x00, 0x00, 0xC0, 0x00, 0xCD, 0xD3 );
	/** Oracle selector type. */
	public static final GUID UID_SELECTOR_ORACLE = new GUID(0x8A9D9BC1, 0x7023, 0x11D3, 0x9A, 0xB1, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x86);
	/** Server log type. */
	public static final GUID UID_SERVER_LOG = new GUID(0x2B0F5130, 0x3B94, 0x11D4, 0x9F, 0xE3, 0x00, 0x80, 0xAD, 0x78, 0x30, 0x50);


	/** GUID of Record Rating field. */
	public static final GUID UID_REC_RATING = new GUID("{1E29CA59-4022-43f3-9448-539A3DA4097C}");
	
	/** GUID of Record Label field. */
	public static final GUID UID_REC_LABEL = new GUID("{DCF3A0EE-E89E-41a9-9037-CF1AD5F46973}");


	/** GUID of Record Record field. */
	public static final GUID UID_REC_RECORD_ID = new GUID("{C02ADB31-5C2C-4014-B86A-A53CF83F7E6C}");
	
	/** GUID of Record Catalog field. */
	public static final GUID UID_REC_CATALOG_NAME = new GUID("{C02ADB32-5C2C-4014-B86A-A53CF83F7E6C}");

	/** GUID of Record Sub-Assets field. */
	public static final GUID UID_REC_RELATED_SUB_ASSETS = new GUID("{af4b2e71-5f6a-11d2-8f20-0000c0e166dc}");

	/** GUID of Record Master-Assets field. */
	public static final GUID UID_REC_RELATED_MASTER_ASSETS = new GUID("{af4b2e72-5f6a-11d2-8f20-0000c0e166dc}");
	
	/** GUID of Record XMP Metadata field. */
	public static final GUID UID_REC_XMP_METADATA = new GUID("{d7843a20-4831-44fa-b6b8-d9cb18d83c6c}");

	/** GUID of Record's Thumbnail URL enabled field. */
	public static final GUID UID_REC_THUMBNAIL_URL_ENABLED =
	new GUID("{5b2e5552-9456-449b-8722-70af88cd03b9}");
	
	/** GUID of Record's Preview URL enabled field. */
	public static final GUID UID_REC_PREVIEW_URL_ENABLED =
	new GUID("{4ec24231-e607-4666-ae4c-9f86175d7058}");
	
	/** GUID of Record's Asset URL enabled field. */
	public static final GUID UID_REC_ASSET_URL_ENABLED =
	new GUID("{7f337254-33d3-42f6-93d3-de58aa6631ce}");
	
	/** GUID of Record document name. */
	public static final GUID UID_REC_DOCUMENT_NAME =
	new GUID("{94fdb48c-a738-4c91-8720-b4a2d03632f4}");
	

	/** GUID of Category Custom Order field. */
	public static final GUID UID_CAT_CUSTOM_ORDER = new GUID("{dc363515-c675-4423-9055-105bf28cfcc8}");


	/** GUID of Asset Relation "Contains" field. */
	public static final GUID UID_ASSET_RELATION_CONTAINS = new GUID("{7c41d1b0-4650-11d2-8f00-0000c0e166dc}");
	
	/** GUID of Asset Relation "References" field. */	
	public static final GUID UID_ASSET_RELATION_REFERENCES = new GUID("{7c41d1b1-4650-11d2-8f00-0000c0e166dc}");

	/** GUID of Asset Relation "is Alternate" field. */	
	public static final GUID UID_ASSET_RELATION_IS_ALTERNATE = new GUID("{9ed0887f-40e8-4091-a91c-de356c869251}");

	/** GUID of Asset Relation "is Variation" field. */	
	public static final GUID UID_ASSET_RELATION_IS_VARIATION = new GUID("{6fe3b22c-390e-44b3-99e5-df25de94893b}");

	/** GUID of Asset Relation "is Selected" field. */	
	public static final GUID UID_ASSET_RELATION_IS_SELECTED = new GUID("{5b855c73-ee64-41f5-a20b-fe119aad64d0}");

	/** GUID of Asset Relation "Matches One Assigned Category" field. */	
	public static final GUID UID_ASSET_RELATION_MATCHES_ONE_ASSIGNED_CATEGORY = new GUID("{5b855c74-ee64-41f5-a20b-fe119aad64d0}");

	/** GUID of Asset Relation "Matches All Assigned Categories" field. */	
	public static final GUID UID_ASSET_RELATION_MATCHES_ALL_ASSIGNED_CATEGORIES = new GUID("{5b855c75-ee64-41f5-a20b-fe119aad64d0}");

	/** GUID of Asset Relation "Related In Table" field. */	
	public static final GUID UID_ASSET_RELATION_RELATED_IN_TABLE = new GUID("{541160fa-e9d5-4426-8ea0-fda73b65828d}");


	/** GUID of Asset Type "Page" field. */	
	public static final GUID UID_ASSET_TYPE_PAGE = new GUID("{bcd58791-514c-4a12-96cd-67bfe3ca83db}");

	/** GUID of Asset Type "VideoShot" field. */	
	public static final GUID UID_ASSET_TYPE_VIDEO_SHOT = new GUID("{b1e92509-4fc5-4100-890a-53a20c760de4}");

	/** GUID of Asset Type "Image" field. */	
	public static final GUID UID_ASSET_TYPE_IMAGE = new GUID("{ba29d3f5-9b4d-457c-9781-2984c3decf25}");


	/** GUID of Action Manager field. */
	public static final GUID UID_ACTION_MANAGER = new GUID("{68464d53-7d5c-404d-9e68-ebe53fc2b2cc}");


	/** GUID of Creation Date field. */
	public static final GUID UID_CREATION_DATE = new GUID("{d9bbc910-bae3-4862-97aa-b3ddb8bebb06}");
	
	/** GUID of Modification Date field. */
	public static final GUID UID_MODIFICATION_DATE = new GUID("{340f81ff-bef4-4967-b5eb-da1db00b73c6}");


	/** GUID of Page Number field. */
	public static final GUID UID_PAGE_NUMBER = new GUID("{228051ee-4983-462b-84e8-3644a14c0d52}");


	/** GUID of Host Item ID field. */
	public static final GUID UID_HOST_ITEM_ID = new GUID("{e709c047-7fca-4081-9c4b-41fb70bf31f4}");
	

	/** GUID of User Comment Thread field. */
	public static final GUID UID_USER_COMMENT_THREAD = new GUID("{04a4080f-fec0-4e01-822f-b9125c0b5ac9}");

	/** GUID of User Comment Type field. */
	public static final GUID UID_USER_COMMENT_TYPE = new GUID("{cf84d248-60b6-4fe1-a8f1-a0d91c307b0a}");

	/** GUID of User Comment Coordinates field. */
	public static final GUID UID_USER_COMMENT_COORDINATES = new GUID("{dd48a259-8a55-46a6-b7cd-95a0335197e3}");

	/** GUID of User Comment field. */
	public static final GUID UID_USER_COMMENT_THREAD_COMMENT = new GUID("{03504c8d-c809-461c-a62e-55a4bd6c1adf}");

	/** GUID of User Comment Replied-on field. */
	public static final GUID UID_USER_COMMENT_REPLIED_ON = new GUID("{d332e5f9-980a-4685-bdd1-235635ac7f2f}");

	/** GUID of Comments field. */
	public static final GUID UID_COMMENTS = new GUID("{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}");


	/** GUID of Asset Usage History field. */
	public static final GUID UID_ASSET_USAGE_HISTORY = new GUID("{a89b908c-e98e-413b-ac4d-50668b2fafbc}");
	
	/** GUID of Asset Usage field. */
	public static final GUID UID_ASSET_USAGE = new GUID("{40f05fd7-9647-4662-a589-7b2be4034f12}");

	
	/** GUID for date related session variable. */
	public static final GUID UID_DATE = new GUID("{8118abe0-ab62-11d6-b68e-0050baeba6c7}");

	
	/** GUID of Catalog Names field. */
	public static final GUID UID_CATALOG_NAMES = new GUID("{5741295d-4d0b-4efe-94ad-51d7d4b101f2}");

	
	/** GUID of Search Terms field. */
	public static final GUID UID_SEARCH_TERMS = new GUID("{1d91b4f6-423e-465e-bdc7-be8b898cf8de}");

	
	/** GUID of Result Count field. */
	public static final GUID UID_RESULT_COUNT = new GUID("{080a8ab4-31cb-43d6-9620-86c5649ddc9e}");

	
	/** GUID of Number of Client Licenses Used field. */
	public static final GUID UID_NUMBER_OF_CLIENT_LICENSES_USED = new GUID("{710fbbb0-87dc-4873-9d26-500d961ad587}");

	
	/** GUID of Number of Clients connected field. */
	public static final GUID UID_NUMBER_OF_CLIENTS_CONNECTED = new GUID("{283fa807-0be4-4786-aeb0-59e94130abce}");

	
	/** GUID of generic item ID field. */
	public static final GUID UID_ITEM_ID = new GUID("{c02adb31-5c2c-4014-b86a-a53cf83f7e6c}");

	/** GUID of user field. */
	public static final GUID UID_USER = new GUID("{da7fd65c-ea26-49f8-b7b8-a6871727d0bb}");


	// ////////////////////////////////////////////////////////////////////////////////
	//
	// MEMBER VARIABLES
	//
	// ////////////////////////////////////////////////////////////////////////////////

	private long m_data1;
	/**
	 * Data1 is an unsigned 32-bit value, 0 to 0xFFFFFFFF, held in a long so it never reads as
	 * negative.
	 */
	private int m_data2;
	/**
	 * Data2 is a 16-bit value from 0 to 0xFFFF.
	 */
	private int m_data3;
	/**
	 * Always exactly eight bytes, stored as signed Java bytes; the constructors, equals, compareTo
	 * and getData all rely on that length.
	 */
	private byte[] m_data4 = new byte[8];
	/**
	 * Set on the first call to toString and reused after that.
	 */
	private String m_cachedString = null;


	// ////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTORS/FINALIZERS
	//
	// ////////////////////////////////////////////////////////////////////////////////

	/** 
	 * Constructor that lets the native code fill in the GUID. To create a
	 * GUID from known values, use one of the other constructors that takes a
	 * GUID string (e.g. "{1BF3C6A3-64F8-11D2-A774-0000C000CDD3}") or the
	 * eleven data values.
	 */
	public GUID()
	{
		// Field initializers run before this body, so m_data4 is already an 8-byte array when the
		// native code fills in the value.
		initNative1();
	}
	
	private native void initNative1();

	/** 
	 * Constructor.
	 * 
	 * @param guid An existing GUID.
	 */
	public GUID(GUID guid)
	{
		m_data1 = guid.m_data1;
		m_data2 = guid.m_data2;
		m_data3 = guid.m_data3;
		// Copies the contents of m_data4 instead of sharing the array, so the two GUIDs hold
		// separate storage. m_cachedString is not copied and is rebuilt on the first toString
		// call. A null argument throws NullPointerException.
		System.arraycopy(guid.m_data4, 0, m_data4, 0, m_data4.length);
	}

	/** 
	 * Constructor from GUID string.
	 * 
	 * @param id String that identifies the unique identifier in the form
	 *            "{1BF3C6A3-64F8-11D2-A774-0000C000CDD3}".
	 */
	public GUID(String id)
	{
		// Every field starts at zero before any part is parsed.
		initialize(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// Fill in the data members.
		try
		{
			// The 38-character form is read at fixed positions. Data1 is at 1-8, Data2 at 10-13,
			// Data3 at 15-18, the first two Data4 bytes at 20-23 and the other six at 25-36. Only
			// these positions are read, so the braces and hyphens are not examined and anything
			// after position 36 is ignored. A string shorter than 37 characters ends in
			// IllegalArgumentException, and a null string throws NullPointerException.
			m_data1 = Long.parseLong(id.substring(1, 9).toUpperCase(), 16);
			// Java's hex parsing accepts either case, so "40bd" and "40BD" give the same value.
			m_data2 = Integer.parseInt(id.substring(10, 14), 16);
			m_data3 = Integer.parseInt(id.substring(15, 19), 16);
			// The first two Data4 bytes come from one four-digit group, e.g. "9813" gives 0x98 and
			// 0x13.
			int data4 = Integer.parseInt(id.substring(20, 24), 16);
			m_data4[0] = (byte) ((data4 >> 8) & 0xFF);
			m_data4[1] = (byte) (data4 & 0xFF);
			for (int i = 0; i < 6; i++)
			{
				// Each pair of digits parses to 0-255, which fits in a short. The byte cast then
				// stores 0x80-0xFF as negative values, e.g. "FB" becomes -5. The pairs are read at
				// 25-26, 27-28 and so on up to 35-36.
				m_data4[2 + i] = (byte) Short.parseShort(id.substring(25 + (2 * i), 27 + (2 * i)), 16);
			}
		}
		catch (IndexOutOfBoundsException ex)
		{
			// Both kinds of parse failure reach callers as the same IllegalArgumentException
			// carrying the input text.
			throw new IllegalArgumentException("Invalid GUID: " + id);
		}
		catch (NumberFormatException nex)
		{
			throw new IllegalArgumentException("Invalid GUID: " + id);
		}
	}

	/**
	 * Constructor that takes a giving Data1, Data2, Data3, Data4[0], Data[1],
	 * .., Data[7].
	 */
	public GUID(long data1, int data2, int data3, int data4_0, int data4_1, int data4_2, int data4_3, int data4_4, 
       		 int data4_5, int data4_6, int data4_7)
	{
		initialize(data1, data2, data3, data4_0, data4_1, data4_2, data4_3, data4_4, data4_5, data4_6, data4_7);
	}
	
	/** 
	 * Constructor from array of bytes. The GUID is assumed to be specified in
	 * network byte order.
	 * 
	 * @param data An array of 16 bytes representing the ID.
	 */
	public GUID(byte[] data)
	{
		initialize(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// Exactly 16 bytes are required; any other length throws IllegalArgumentException, and a
		// null array throws NullPointerException. Bytes 0-3 are Data1, 4-5 are Data2 and 6-7 are
		// Data3, each most significant first. Bytes 8-15 are copied unchanged into m_data4.
		if (data.length == 16)
		{
			// The value is built in a long so that a first byte of 0x80 or more, shifted left by
			// 24, stays positive. In an int, 0xAF << 24 would be negative.
			m_data1 = byteToLong(data[0]) << 24;
			m_data1 |= byteToLong(data[1]) << 16;
			m_data1 |= byteToLong(data[2]) << 8;
			m_data1 |= byteToLong(data[3]);
			m_data2 = byteToInt(data[4]) << 8;
			m_data2 |= byteToInt(data[5]);
			m_data3 = byteToInt(data[6]) << 8;
			m_data3 |= byteToInt(data[7]);
			System.arraycopy(data, 8, m_data4, 0, 8);
		}
		else
		{
			throw new IllegalArgumentException("Invalid GUID byte array size.");
		}
	}
	
	/** Method to initialize the members variables. **/
	private void initialize(long data1, int data2, int data3, int data4_0, int data4_1, int data4_2, int data4_3, int data4_4, 
     		 int data4_5, int data4_6, int data4_7)
	{
		// Keeps only the low 32 bits. Hex literals such as 0xAF4B2E00 are negative ints and widen
		// to the long 0xFFFFFFFFAF4B2E00. The mask restores 0xAF4B2E00, so m_data1 set through
		// here always lies between 0 and 0xFFFFFFFF.
		m_data1 = data1 & 0x00000000FFFFFFFFL;
		// Data2 and Data3 are stored unmasked, so callers must pass values from 0 to 0xFFFF. A
		// larger value would print more than four hex digits in toString and lose its high bits in
		// getData.
		m_data2 = data2;
		m_data3 = data3;
		m_data4[0] = (byte)data4_0;
		m_data4[1] = (byte)data4_1;
		m_data4[2] = (byte)data4_2;
		m_data4[3] = (byte)data4_3;
		m_data4[4] = (byte)data4_4;
		m_data4[5] = (byte)data4_5;
		m_data4[6] = (byte)data4_6;
		m_data4[7] = (byte)data4_7; 

	}
	

	// ////////////////////////////////////////////////////////////////////////////////
	//
	// PRIVATE METHODS
	//
	// ////////////////////////////////////////////////////////////////////////////////

	/** Method to convert a unsigned byte value to a long. **/
	private long byteToLong(byte b)
	{
		// Java bytes are signed, so (byte)0xAF widens to -81 (0xFFFFFFFFFFFFFFAF) and the mask
		// leaves 0xAF. Without the mask, ORing the shifted bytes into m_data1 would set every high
		// bit.
		long res = b;
		return (res & 0xFF);
	}

	/** Method to convert a unsigned byte value to an int. **/
	private int byteToInt(byte b)
	{
		// This applies the same sign correction as byteToLong, for the 16-bit Data2 and Data3
		// parts.
		int res = b;
		return (res & 0xFF);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	// ////////////////////////////////////////////////////////////////////////////////

	// overrides Object.equals(Object obj)
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		// Comparing classes rather than using instanceof means an instance of a subclass never
		// equals a plain GUID.
		if (obj == null || obj.getClass() != this.getClass()) return false;
		GUID g = (GUID) obj;

		boolean ok = true;

		// Compare the GUIDs.
		ok = (m_data1 == g.m_data1);
		ok = (ok && (m_data2 == g.m_data2));
		ok = (ok && (m_data3 == g.m_data3));
		int i = 0;
		while (ok && i < 8)
		{
			// The loop stops at the first differing byte.
			ok = (m_data4[i] == g.m_data4[i]);
			i++;
		}
		return ok;
	}

	// overrides Object.toString()
	public String toString()
	{
		// Return the GUID string, if it has already been built.
		if (m_cachedString == null)
		{
			// For in-range values the result is 38 characters: two braces, 8 + 4 + 4 + 4 + 12 hex
			// digits and four hyphens. Hex digits come out in lower case whatever case the parsed
			// string used. equals compares numbers, so the case never affects equality.
			StringBuilder sBuffer = new StringBuilder(38);
			sBuffer.append('{');
			// We use 0 to pad out part of the guid, e.g. {00000000-0000-0000-0000-000000000000}
			String sHex = Long.toHexString(m_data1);
			// Left-pads to eight digits, e.g. 0x00A1C711 becomes "a1c711" from toHexString and
			// needs two zeros.
			for (int i = 0; i < (8 - sHex.length()); i++)
			{
				sBuffer.append('0');
			}
			sBuffer.append(sHex);
			sBuffer.append('-');
			sHex = Integer.toHexString(m_data2);
			// Left-pads to four digits, e.g. 0x0FA0 becomes "fa0" and gets one zero.
			for (int i = 0; i < (4 - sHex.length()); i++)
			{
				sBuffer.append('0');
			}
			sBuffer.append(sHex);
			sBuffer.append('-');
			sHex = Integer.toHexString(m_data3);
			for (int i = 0; i < (4 - sHex.length()); i++)
			{
				sBuffer.append('0');
			}
			sBuffer.append(sHex);
			sBuffer.append('-');
			for (int i = 0; i < 8; i++)
			{
				// The mask turns the signed byte back into 0 to 255; without it (byte)0xDC would
				// print as "ffffffdc". A single-digit value gets one leading zero, e.g. 0x0A
				// prints as "0a".
				sHex = Integer.toHexString(m_data4[i] & 0xFF);
				if (sHex.length() < 2) sBuffer.append('0');
				sBuffer.append(sHex);
				// The hyphen after the second byte splits the last part into groups of 4 and 12
				// digits.
				if (i == 1) sBuffer.append('-');
			}
			sBuffer.append('}');
			// The cache stays valid only while the fields are never changed after construction.
			// Any code that changes them must reset m_cachedString to null.
			m_cachedString = sBuffer.toString();
		}
		return m_cachedString;
	}

	// overrides Object.hashCode()
	public int hashCode()
	{
		// Equal GUIDs have equal m_data1, so this agrees with equals. Only Data1 contributes, so
		// GUIDs that differ only in the other parts share a hash. Data1 values above 0x7FFFFFFF
		// give a negative hash.
		return (int) m_data1;
	}

	/**
	 * Method to get a byte at the given position of a long (MSB first).
	 * 
	 * @param value
	 *            The long value.
	 * @param index
	 *            The index of the byte. First byte has index = 0.
	 * @return The byte at the given index, or the lowest byte of the value
	 *         for an index out of range.
	 */
	private byte getByte(long value, int index)
	{
		long res = value;

		// An index outside 0 to 7 returns the lowest byte rather than failing.
		if (index < 0 || index > 7) return (byte) res;

		if (index != 0)
		{
			// The left shift drops the bytes above the requested one, and the unsigned shift right
			// by 56 moves that byte to the bottom. For 0xAF4B2E00 and index 4, 0xAF4B2E0000000000
			// >>> 56 gives 0xAF.
			res <<= (index * 8);
		}
		res >>>= 56;
		return (byte) res;
	}

	/**
	 * Method to get a byte at the given position of a int (MSB first).
	 * 
	 * @param value
	 *            The int value.
	 * @param index
	 *            The index of the byte. First byte has index = 0.
	 * @return The byte at the given index, or the lowest byte of the value
	 *         for an index out of range.
	 */
	private byte getByte(int value, int index)
	{
		int res = value;

		if (index < 0 || index > 3) return (byte) res;

		if (index != 0)
		{
			// For 0x5F6A, index 2 gives 0x5F6A0000 >>> 24 = 0x5F, and index 3 gives 0x6A000000 >>>
			// 24 = 0x6A.
			res <<= (index * 8);
		}
		res >>>= 24;
		return (byte) res;
	}

	/**
	 * Method to get the data as an array of 16 bytes in MSB order.
	 */
	public byte[] getData()
	{
		// A fresh array is returned on each call, so callers may modify it without affecting this
		// GUID.
		byte[] res = new byte[16];
		// m_data1 holds a 32-bit value in a 64-bit long, so its bytes are at indices 4 to 7 and
		// indices 0 to 3 would be zero. In the same way, Data2 and Data3 use indices 2 and 3 of an
		// int. The layout mirrors the byte-array constructor, so new GUID(g.getData()) equals g.
		res[0] = getByte(m_data1, 4);
		res[1] = getByte(m_data1, 5);
		res[2] = getByte(m_data1, 6);
		res[3] = getByte(m_data1, 7);
		res[4] = getByte(m_data2, 2);
		res[5] = getByte(m_data2, 3);
		res[6] = getByte(m_data3, 2);
		res[7] = getByte(m_data3, 3);
		System.arraycopy(m_data4, 0, res, 8, 8);
		return res;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(GUID o) {
		// m_data1 is compared as a long, so 0xAF4B2E00 sorts above 0x3F6E4112 instead of counting
		// as a negative int. Returns 0 exactly when all fields match, as equals does. A null
		// argument throws NullPointerException.
		if (m_data1 < o.m_data1) return -1;
		if (m_data1 > o.m_data1) return 1;
		if (m_data2 < o.m_data2) return -1;
		if (m_data2 > o.m_data2) return 1;
		if (m_data3 < o.m_data3) return -1;
		if (m_data3 > o.m_data3) return 1;
		for (int i = 0; i < m_data4.length; ++i) {
			// Bytes are compared as signed Java values, so 0x80 to 0xFF sort before 0x00 to 0x7F.
			// For these eight bytes the ordering therefore differs from the order of the hex text.
			if (m_data4[i] < o.m_data4[i]) return -1;
			if (m_data4[i] > o.m_data4[i]) return 1;
		}
		return 0;
	}
	
	
	/**
	 * Creates an ID for a new field to store values of a "language field" corresponding to the original
	 * field.
	 * 
	 * @param languageID Country ID of the language.
	 * 
	 * @return GUID for the localized field.
	 */
	public GUID createLanguageFieldGUID(int languageID)
	{
		return createLanguageFieldGUID1(languageID);
	}
	
	private native GUID createLanguageFieldGUID1(int languageID);

}
