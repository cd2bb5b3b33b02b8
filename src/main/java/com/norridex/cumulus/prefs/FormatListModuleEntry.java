package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry in the list of formats.
 */
public class FormatListModuleEntry extends BaseManager {

    /**
     * Each index selects the same entry in registry and dataKeys, so it must match the order of
     * the registry array. "UID " keeps its trailing space to stay four characters long, like the
     * other keys.
     */
    private static final int UID = 0; 		//"UID " 		string
    private static final int FORMAT_IS_ACTIVE = 1; 	//"FAct" 		int
    private static final int FILTER_FILE_FORMAT_NAME = 2; //"FFFN" 	(String)
    private static final int FILTER_FILE_FORMAT_EXTENSION = 3; //"FFFE" 	(String)
    private static final int FILTER_FILE_MAC_TYPE = 4; //"FFMT" 	(String)
    private static final int IDX_WITHIN_FILTER = 5; //"FIDX" 	(int)
    private static final int FORMAT_STATUS = 6; //"FSta" 	(int) provides format and setup availability
    private static final int FILTER_FILE_FORMAT_IDENTIFIER = 7; //"FFID" 	(String)
    protected static final RegistryEntry[] registry = new RegistryEntry[]{
        new RegistryEntry("UID ", String.class, "UID", false),
        new RegistryEntry("FAct", int.class, "Format Is Active", false),
        new RegistryEntry("FFFN", String.class, "Filter File Format Name", false),
        new RegistryEntry("FFFE", String.class, "Filter File Format Extension", false),
        new RegistryEntry("FFMT", String.class, "Filter File Mac Type", false),
        new RegistryEntry("FIDX", int.class, "Index within Filter-Formatlist", false),
        new RegistryEntry("FSta", int.class, "Format Status", false),
        new RegistryEntry("FFID", String.class, "File Format Identifier", false)
    };
    protected static final int[] dataKeys = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<>();

    static {
        final int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }
    /**
     * These are bit flags inside the FSta value and may be combined. For example, 3 means both
     * format and setup are available.
     */
    private static final int STATUS_FORMAT_IS_AVAILABLE = 1;
    private static final int STATUS_SETUP_IS_AVAILABLE = 2;
    private static String[] keys;

    static {
        // The primary key is UID followed by format name; getPKValues returns its values in this
        // same order.
        keys = new String[2];
        keys[0] = registry[UID].key;
        keys[1] = registry[FILTER_FILE_FORMAT_NAME].key;
    }

    /**
     * Constructor.
     *
     * @param coreData - JPack object of the preference file.
     */
    protected FormatListModuleEntry(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /*-------  filter file format ident UID -----------------------*/
    /**
     * get the UID
     *
     * @return String
     */
    public String getUID() {
        // Returns null when no UID is stored.
        return getOption(dataKeys[UID], (String) null);
    }

    /**
     * set the UID
     */
    void setUID(String uid) {
        setOption(dataKeys[UID], uid);
    }

    /*------   filter file format name ------------------------------*/
    /**
     * get the filter file format name.
     *
     * @return String
     */
    public String getFileFormatName() {
        return getOption(dataKeys[FILTER_FILE_FORMAT_NAME], (String) null);
    }

    /**
     * set the file format name
     */
    void setFileFormatName(String fileFormat) {
        setOption(dataKeys[FILTER_FILE_FORMAT_NAME], fileFormat);
    }

    /*-------  filter file format extension -----------------------*/
    /**
     * get the file format extension
     *
     * @return String
     */
    public String getFileFormatExtension() {
        return getOption(dataKeys[FILTER_FILE_FORMAT_EXTENSION], (String) null);
    }

    /**
     * set the file format extension
     */
    void setFileFormatExtensions(String fileFormat) {
        setOption(dataKeys[FILTER_FILE_FORMAT_EXTENSION], fileFormat);
    }

    /*-------  filter file format MAC filetype -----------------------*/
    /**
     * get the Mac file type
     *
     * @return String
     */
    public String getFileFormatMacFiletype() {
        return getOption(dataKeys[FILTER_FILE_MAC_TYPE], (String) null);
    }

    /**
     * set the Mac file type
     */
    void setFileFormatMacFiletype(String fileFormat) {
        setOption(dataKeys[FILTER_FILE_MAC_TYPE], fileFormat);
    }

    /**
     * get if the format is active
     *
     * @return boolean
     */
    public boolean getIsActive() {
        // Reads as false when the pack has no FAct entry.
        return getOption(dataKeys[FORMAT_IS_ACTIVE], false);
    }

    /**
     * set if the format is active
     */
    public void setActive(boolean active) {
        setOption(dataKeys[FORMAT_IS_ACTIVE], active);
    }

    /**
     * get the position of the filter within the formatlist of that module
     *
     * @return int index
     */
    public int getFilterPosition() {
        // Returns -1 when no position is stored.
        return getOption(dataKeys[IDX_WITHIN_FILTER], -1);
    }

    /**
     * set the position of the filter within the formatlist of that module
     */
    void setFilterPosition(int idx) {
        setOption(dataKeys[IDX_WITHIN_FILTER], idx);
    }

    public boolean getFormatIsAvailable() {
        // A missing status reads as 0, so both flags report false. For example, status 2 gives
        // format false and setup true.
        return (getOption(dataKeys[FORMAT_STATUS], 0) & STATUS_FORMAT_IS_AVAILABLE) > 0;
    }

    public boolean getSetupIsAvailable() {
        return (getOption(dataKeys[FORMAT_STATUS], 0) & STATUS_SETUP_IS_AVAILABLE) > 0;
    }

    public String getFileFormatIdentifier() {
        return getOption(dataKeys[FILTER_FILE_FORMAT_IDENTIFIER], (String) null);
    }

    /** 
       removes the format status key from the pack
     */
    public void clearStatus() {
        // After this call, getFormatIsAvailable and getSetupIsAvailable both return false until a
        // status is stored again.
        coreData.deleteItem(dataKeys[FORMAT_STATUS]);
    }

    //----------------------------------------------------------------------
    static String createKey(String uid, String fileFormatName) {
        // A null part becomes the text "null" through string concatenation. For example, ("u1",
        // "Foo") gives "u1:Foo" and (null, "Foo") gives "null:Foo".
        return uid + ':' + fileFormatName;
    }

    /**
     * Works on a raw pack without a manager instance; absent entries become null parts of the key.
     */
    static String createKey(JPack core) {
        String uid = null;
        try {
            // Both an absent item and a failed read leave uid as null instead of propagating an
            // exception.
            if (core.hasItem(dataKeys[UID])) {
                uid = core.getString(dataKeys[UID]);
            }
        } catch (JPack.NoSuchElementException e) {
            /* ignore, uid is null */ }

        String filterfileFormatName = null;
        try {
            if (core.hasItem(dataKeys[FILTER_FILE_FORMAT_NAME])) {
                filterfileFormatName = core.getString(dataKeys[FILTER_FILE_FORMAT_NAME]);
            }
        } catch (JPack.NoSuchElementException e) {
            /* ignore, fileFormat is null */ }
        return createKey(uid, filterfileFormatName);
    }

    static String readUID(JPack core) {
        String uid = null;
        try {
            if (core.hasItem(dataKeys[UID])) {
                uid = core.getString(dataKeys[UID]);
            }
        } catch (JPack.NoSuchElementException e) {
            /* ignore, uid is null */ }
        return uid;
    }

    static String readFileFormatName(JPack core) {
        String filterFileFormatName = null;
        try {
            if (core.hasItem(dataKeys[FILTER_FILE_FORMAT_NAME])) {
                filterFileFormatName = core.getString(dataKeys[FILTER_FILE_FORMAT_NAME]);
            }
        } catch (JPack.NoSuchElementException e) {
            /* ignore, filterFileFormatName is null */ }
        return filterFileFormatName;
    }

    protected static boolean hasChildClasses() {
        return false;
    }

    /**
     * Returns the shared static array itself, so changing its elements affects every caller.
     */
    protected static String[] getPKKeys() {
        return keys;
    }

    protected static String[] getPKValues(final String uid, final String filterFileFormatName) {
        return new String[]{uid, filterFileFormatName};
    }

    /**
     * Values are in the same order as getPKKeys and are null where the pack lacks the entry.
     */
    protected static String[] getPKValues(JPack core) {
        return new String[]{readUID(core), readFileFormatName(core)};
    }
}
