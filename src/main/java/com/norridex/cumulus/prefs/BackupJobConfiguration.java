package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the configuration of a backup job: schedule, backup mode, catalogs and destination.
 */
public class BackupJobConfiguration extends BaseManager {
    /**
     * Stored as plain ints; getBackupMode and setBackupMode do not check that a value is one of
     * these three.
     */
    public static final int BACKUP_MODE_OPTION_CONFIGURATION = 0;
    public static final int BACKUP_MODE_OPTION_ALL_CATALOGS = 1;
    public static final int BACKUP_MODE_OPTION_SPECIFIED_CATALOGS = 2;
    public static final int TIME_SPECIFICATION_MODE_OPTION_SIMPLE = 0;
    public static final int TIME_SPECIFICATION_MODE_OPTION_CRON = 1;

    /**
     * These indices must match the order of the registry array below, because dataKeys[i] is built
     * from registry[i].
     */
    private static final int CATALOGS = 0;
    private static final int EXECUTE_NOW = 1;
    private static final int TIME_SPECIFICATION_MODE = 2;
    private static final int SIMPLE_SPEC_DAYS_OF_WEEK = 3;
    private static final int CRON_TEXT = 4;
    private static final int START_TIME = 5;
    private static final int IS_ACTIVE = 6;
    private static final int BACKUP_MODE = 7;
    private static final int DESTINATION_FOLDER = 8;
    private static final int APPEND_BACKUP_TIME_TO_FILENAME = 9;
    private static final int SIMPLE_MODE_N_TH_WEEK_REPETITION = 10;

    /**
     * Holds key, clazz and description of entries in this settingManager.
     */
    protected final static RegistryEntry[] registry = {
            new RegistryEntry("Cats", CatalogList.class, "List of Catalogs", true),
            new RegistryEntry("nwst", int.class, "Execute Immediately", false),
            new RegistryEntry("TSpc", int.class, "Time Specification Mode [Simple, Cron]", false),
            new RegistryEntry("Days", int.class, "Simple Day Specification", false),  // a bit for each weekday
            new RegistryEntry("cron", String.class, "Cron Specification", false),
            new RegistryEntry("Strt", int.class, "Start Time Only", false),
            new RegistryEntry("isAc", boolean.class, "Is Active", false),
            new RegistryEntry("BckM", boolean.class, "Backup Mode", false),
            new RegistryEntry("Dest", String.class, "Destination Folder", false),
            new RegistryEntry("ABTF", boolean.class, "Append Backup Time to Filename", false),
            new RegistryEntry("nWek", int.class, "Simple Mode Repeat Every n-th Week", false)  // the value n
    };

    /**
     * Filled once in the static block, parallel to registry, so getters and setters never rebuild
     * keys.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Only entries flagged as child classes are put here; of this registry that is only the "Cats"
     * entry.
     */
    protected final static Map<String, Class> pathEntryToClass;

    static {

        int dataSize = registry.length;
        pathEntryToClass = new HashMap<String, Class>();

        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);

            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }

    }

    /**
     * Instantiates a new basemanager
     *
     * @param coreData     .. package this manager works with
     * @param saver        .. saver to persist data
     * @param path         .. path to use
     * @param preferences  .. the preferencesdatabase to use
     * @param changeWriter .. filters used for change-notification
     */
    protected BackupJobConfiguration(final JPack coreData,
                                     final Saver saver,
                                     final String path,
                                     final PreferencesImpl preferences,
                                     final ChangeManager changeWriter) {

        super(coreData, saver, path, preferences, changeWriter);
    }

    /**
     * Gets the backup mode, one of the BACKUP_MODE_OPTION_ constants
     *
     * @return the backupMode option
     */
    public int getBackupMode() {
        // A job with no stored mode reports BACKUP_MODE_OPTION_ALL_CATALOGS (1), not the
        // configuration mode (0).
        return getOption(dataKeys[BACKUP_MODE], BACKUP_MODE_OPTION_ALL_CATALOGS);
    }

    /**
     * Sets the backup mode, one of the BACKUP_MODE_OPTION_ constants
     *
     * @param value value
     */
    public void setBackupMode(int value) {
        setOption(dataKeys[BACKUP_MODE], value);
    }

    /**
     * @return true if a scheduled job is active (should be run)
     */
    public boolean isActive() {
        return getOption(dataKeys[IS_ACTIVE], false, true);
    }

    /**
     * sets the active state of the job
     *
     * @param active sets the job active
     */
    public void setActive(boolean active) {
        setOption(dataKeys[IS_ACTIVE], active, true);
    }

    /**
     * .. if a backup should be executed immediately
     */
    public boolean isExecuteNow() {
        return getOption(dataKeys[EXECUTE_NOW], false, true);
    }

    /**
     * sets if this should be executed now
     *
     * @param start should start when built
     */
    public void setExecuteNow(boolean start) {
        setOption(dataKeys[EXECUTE_NOW], start, true);
    }

    /**
     * gets the mode to specify the time.. either simple mode or cron
     *
     * @return the time specification mode option
     */
    public int getTimeSpecificationMode() {
        // Jobs with no stored mode default to simple scheduling, so the days, start time and n-th
        // week values apply.
        return getOption(dataKeys[TIME_SPECIFICATION_MODE], TIME_SPECIFICATION_MODE_OPTION_SIMPLE);
    }

    /**
     * sets the time specification
     *
     * @param mode mode
     */
    public void setTimeSpecificationMode(int mode) {
        setOption(dataKeys[TIME_SPECIFICATION_MODE], mode);
    }

    /*
     * .. the cron specification
     */
    public String getCronText() {
        // The default fires at 00:00:00 every day in the six-field, seconds-first cron syntax.
        return getOption(dataKeys[CRON_TEXT], "0 0 0 * * ?");
    }

    /**
     * sets the cron text
     *
     * @param text text
     */
    public void setCronText(String text) {
        setOption(dataKeys[CRON_TEXT], text);
    }

    /**
     * This method returns the catalogs of this job
     *
     * @return the catalog list.
     */
    public CatalogList getCatalogList() {
        // The list is built lazily on first access and registered under the same key that get() is
        // queried with here.
        CatalogList catalogList = (CatalogList) get(dataKeys[CATALOGS]);

        if (catalogList == null) {
            // The stored list pack, or the list fallback when none is stored, becomes the child's
            // data, under a path ending in "Cats".
            catalogList = new CatalogList(getOption(dataKeys[CATALOGS], FallbackProvider.getListPackFallback()), saver, buildPath(registry[CATALOGS].key), preferences, changeManager);

            register(dataKeys[CATALOGS], catalogList);
        }

        return catalogList;
    }

    /**
     * @return a bitmask classifying which days to run this task
     */
    public int getSimpleSpecDaysOfWeek() {
        // One bit per weekday; for example 1 + 4 = 5 selects only the days on the lowest and third
        // bits.
        return getOption(dataKeys[SIMPLE_SPEC_DAYS_OF_WEEK], 127); // 127 = 1 + 2 + 4 + 8 + 16 + 32 + 64 => all Days
    }

    public void setSimpleSpecDaysOfWeek(int val) {
        setOption(dataKeys[SIMPLE_SPEC_DAYS_OF_WEEK], val);
    }

    /**
     * @return the start time
     */
    public int getStartTime() {
        return getOption(dataKeys[START_TIME], 0);
    }

    public void setStartTime(int time) {
        setOption(dataKeys[START_TIME], time);
    }

    public String getDestinationFolder() {
        // Returns null, not an empty string, when no destination has been stored.
        return getOption(dataKeys[DESTINATION_FOLDER], (String) null);
    }

    public void setDestinationFolder(String value) {
        setOption(dataKeys[DESTINATION_FOLDER], value);
    }

    public boolean getAppendBackupTimeToFilename() {
        return getOption(dataKeys[APPEND_BACKUP_TIME_TO_FILENAME], true, true);
    }

    public void setAppendBackupTimeToFilename(boolean value) {
        setOption(dataKeys[APPEND_BACKUP_TIME_TO_FILENAME], value, true);
    }

    public int getSimpleModeNthWeekRepetition() {
        // The default n = 1 repeats every week; 2 would run every second week.
        return getOption(dataKeys[SIMPLE_MODE_N_TH_WEEK_REPETITION], 1);
    }

    public void setSimpleModeNthWeekRepetition(int value) {
        setOption(dataKeys[SIMPLE_MODE_N_TH_WEEK_REPETITION], value);
    }

    /**
     * compares to other objects if it has the same configuration (values)
     *
     * @return whether this is the same as the backupJobconfiguration
     */
    public boolean sameConfiguration(BackupJobConfiguration jobConfiguration) {
        // A null argument gives false; otherwise the whole stored packs are compared, so any
        // differing value makes them unequal.
        return jobConfiguration != null && getPack().equals(jobConfiguration.getPack());
    }

    protected static boolean hasChildClasses() {
        return true;
    }

    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);

        // HashMap.get returns null for any record key that was not registered as a child class.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

}
