/*
 * Wraps one file sharing record of the server preferences, reading and writing its fields through
 * keys built by JPack.buildKey, with defaults for absent values. It also defines the integer codes
 * stored in those fields: encodings, escaping techniques and server types. readGUID lets the list
 * class read an entry's GUID from a raw pack without wrapping it. prepareForEditing and
 * finishEditing bracket an edit that can then be kept or rolled back.
 */
package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 *
 * A file sharing info entry of the server preferences.
 *
 */
public class FileSharingInfoEntry extends RecordPackWrapper {

    // Global constants

    private final static int KEY_FOR_MAC          = JPack.buildKey("bMac");
    private final static int KEY_ZONE_NAME        = JPack.buildKey("ZNam");
    private final static int KEY_SERVER_NAME      = JPack.buildKey("SNam");
    private final static int KEY_VOLUME_NAME      = JPack.buildKey("VNam");
    private final static int KEY_VOLUME_PATH      = JPack.buildKey("VPth");
    private final static int KEY_ENCODING         = JPack.buildKey("Encd");
    private final static int KEY_ESCAPING         = JPack.buildKey("Escp");
    private final static int KEY_TYPE             = JPack.buildKey("Type");
    private final static int KEY_GUID             = JPack.buildKey("GUID");

    /**
     * Each encoding family adds its own offset to a base, and the shown offsets keep each family
     * below the next base, e.g. ENC_DOS_LATIN2 = 10000 + 852 = 10852 and ENC_ISO_LATIN9 = 20000 +
     * 15 = 20015.
     */
    private static final int MAC_SCRIPT_ENCODING_BASE = 0;
    private static final int WIN_CODE_PAGE_ENCODING_BASE = 10000;
    private static final int ISO_8859_ENCODING_BASE = 20000;
    private static final int UTF_ENCODING_BASE = 20100;
    private static final int LOCAL_ENCODING_BASE = 20200;

    // Encoding
    public static final int ENC_MAC_ROMAN                = MAC_SCRIPT_ENCODING_BASE + 0;
    public static final int ENC_MAC_JAPANESE             = MAC_SCRIPT_ENCODING_BASE + 1;
    public static final int ENC_MAC_RUSSIAN              = MAC_SCRIPT_ENCODING_BASE + 7; // russian encoding

    public static final int ENC_MAC_CENTRAL_EURO_ROMAN   = MAC_SCRIPT_ENCODING_BASE + 29;

    public static final int ENC_DOS_LATIN_US             = WIN_CODE_PAGE_ENCODING_BASE + 437;
    public static final int ENC_DOS_LATIN1               = WIN_CODE_PAGE_ENCODING_BASE + 850;
    public static final int ENC_DOS_LATIN2               = WIN_CODE_PAGE_ENCODING_BASE + 852;
    public static final int ENC_WIN_LATIN1               = WIN_CODE_PAGE_ENCODING_BASE + 1252;
    public static final int ENC_WIN_LATIN2               = WIN_CODE_PAGE_ENCODING_BASE + 1250;
    public static final int ENC_WIN_JAPANESE             = WIN_CODE_PAGE_ENCODING_BASE + 932;

    public static final int ENC_ISO_LATIN1               = ISO_8859_ENCODING_BASE + 1;
    public static final int ENC_ISO_LATIN2               = ISO_8859_ENCODING_BASE + 2;
    public static final int ENC_ISO_LATIN9               = ISO_8859_ENCODING_BASE + 15;

    public static final int ENC_UTF8                     = UTF_ENCODING_BASE + 0;

    public static final int ENC_LOCAL_ENCODING           = LOCAL_ENCODING_BASE + 0;

    // Character escaping techniques.
    public static final int kNoEscaping                  = 0;
    /**
     * Values stored under KEY_ESCAPING; getEscaping returns kNoEscaping (0) when none is stored.
     */
    public static final int kAppleEscaping               = 1;
    public static final int kEtherShareEscaping          = 2;

    // ----------------------------------------------------------------
    // SERVER TYPES
    public static final int kFileShareInfo               = 0;

    // ---------------------------------------------------------------
    // server types (clients)
    public static final int kHeliosEtherShare = 1;
    /**
     * These client codes and kFileShareInfo (0) share the KEY_TYPE field; kFileShareInfo is what
     * getType returns when no type is stored and what FileSharingInfoData.createEntry writes.
     */
    public static final int kHeliosPCShare = 2;

    // ----------------------------------------------------------------
    // Main constructor
    // ----------------------------------------------------------------

    /**
     * Construit une entrée à partir de ses données brutes
     */
    FileSharingInfoEntry(JPack coreData) {

        super(coreData);
    }

    // ----------------------------------------------------------------
    // Accessors - public
    // ----------------------------------------------------------------

    public boolean getForMacintosh() {

        // The result also chooses the fallback encoding in getEncoding.
        return getOption(KEY_FOR_MAC, true, true);
    }

    public void setForMacintosh(boolean forMacintosh) {

        setOption(KEY_FOR_MAC, forMacintosh, true);
    }

    public int getEncoding() {

        // The fallback follows the current Mac flag, so an entry with no stored encoding reports
        // 20100 (ENC_UTF8) when the flag is true and 11252 (ENC_WIN_LATIN1) when it is false.
        return getOption(KEY_ENCODING, getForMacintosh() ? ENC_UTF8 : ENC_WIN_LATIN1);
    }

    public void setEncoding(int encoding) {

        setOption(KEY_ENCODING, encoding);
    }

    public int getEscaping() {

        return getOption(KEY_ESCAPING, kNoEscaping);
    }

    public int getType() {

        return getOption(KEY_TYPE, kFileShareInfo);
    }

    public void setType(int type) {

        setOption(KEY_TYPE, type);
    }

    public GUID getGUID() {

        // Null when no GUID is stored; FileSharingInfoData.createEntry sets one on every new
        // entry.
        return getOption(KEY_GUID, (GUID)null);
    }

    public String getZoneName() {

        // The zone, server and volume getters return an empty string when their field is absent.
        return getOption(KEY_ZONE_NAME, "");
    }

    public void setZoneName(String zoneName) {

        setOption(KEY_ZONE_NAME, zoneName);
    }

    public String getServerName() {

        return getOption(KEY_SERVER_NAME, "");
    }

    public void setServerName(String serverName) {

        setOption(KEY_SERVER_NAME, serverName);
    }

    public String getVolumeName() {

        return getOption(KEY_VOLUME_NAME, "");
    }

    public void setVolumeName(String volumeName) {

        setOption(KEY_VOLUME_NAME, volumeName);
    }

    public String getVolumePath() {

        return getOption(KEY_VOLUME_PATH, "");
    }

    public void setVolumePath(String volumePath) {

        // A trailing slash is added when missing, e.g. "/Volumes/Share" becomes "/Volumes/Share/"
        // and "" becomes "/"; a null path throws NullPointerException.
        if (!volumePath.endsWith("/")) volumePath += "/";
        setOption(KEY_VOLUME_PATH, volumePath);
    }

    // ----------------------------------------------------------------
    // Admin package private interface
    // ----------------------------------------------------------------

    JPack getData() { return coreData; }

    /**
     * Read the GUID in the core pack
     * @param core the pack of an entry
     * @return the GUID, or null if there is none
     */
    static public GUID readGUID(JPack core) {

        try {
            // hasItem is checked first so an entry without a GUID yields null rather than an
            // exception; a malformed GUID item, caught below, also yields null.
            if (!core.hasItem(KEY_GUID)) return null;
            return core.getGUID(KEY_GUID);
        } catch (JPack.NoSuchElementException ex) {
            // Erreur de malformation
            return null;
        }
    }


    public void prepareForEditing() {

        // Must be called before finishEditing, which ends the push made here.
        super.pushPack();
    }

    public void finishEditing(boolean keepChanges) {

        // true calls forgetPush, keeping the edits made since prepareForEditing; false calls
        // popPack to return to the pushed state.
        if (keepChanges) {
            super.forgetPush();
        } else {
            super.popPack();
        }
    }

    void setGUID(GUID guid) {

        // Package-private, so GUIDs are assigned only from within this package, as
        // FileSharingInfoData.createEntry does.
        setOption(KEY_GUID, guid);
    }

}
