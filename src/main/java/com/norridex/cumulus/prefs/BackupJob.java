package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A named backup job. It holds its configuration and statistics as child packages and is keyed by
 * its name.
 */
public class BackupJob extends BaseManager {

    //
    // !!! Below are the registry data.

    // !!! Use all registry entries to feed: fields, ...,
    //     getChildClass(), ..., getPKKeys(), ...

    protected static final RegistryEntry[] registry =
            {
                    /*  0 */     new RegistryEntry("SNam", String.class, "Backup Job Name", false),
                    /*  1 */     new RegistryEntry("Conf", BackupJobConfiguration.class, "Configuration", true),
                    /*  2 */     new RegistryEntry("Stat", BackupJobStatistics.class, "Statistics", true),
            };

    //
    // FIELDS ------------------------------------------------------------------

    //
    // !!! SPECIFIC DATA
    // !!! Used to store/retrieve data from the JPack.

    private static final int NAME = 0;
    /**
     * These indices must match the registry positions, because dataKeys and the path keys are read
     * by them.
     */
    private static final int CONFIGURATION = 1;
    private static final int STATISTICS = 2;

    //
    // !!! Handy recipe to process keys fast:
    //

    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Only "Conf" and "Stat" are child classes, so getChildClass resolves just those two record
     * keys.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    private static String[] keys;

    static {

        // Process every registry entry to feed the keys map.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }

        keys = new String[1];
        // Indexing keys by NAME only works because NAME is 0 and keys has one slot.
        keys[NAME] = registry[NAME].key;

    } // End of static initializer –––––––––––––––––––––––––––––––––––––––––––––

    //
    // CONSTRUCTORS ------------------------------------------------------------

    /**
     * Backup job constructor — Internal use within com.norridex.cumulus.
     *
     * @param coreData      The JPack.
     * @param saver         The path saver.
     * @param path          The path used to address this base manager.
     * @param preferences   The parent preferences.
     * @param changeManager The change manager.
     */
    protected BackupJob(final JPack coreData,
                        final Saver saver,
                        final String path,
                        final PreferencesImpl preferences,
                        final ChangeManager changeManager) {

        super(coreData, saver, path, preferences, changeManager);

    }

    //
    // ACCESSORS ---------------------------------------------------------------

    /**
     * Get configuration name.
     *
     * @return the name.
     */
    public String getName() {
        return getOption(dataKeys[NAME], (String)null);
    }

    /**
     * Change name.
     *
     * @param name new name.
     */
    void setName(String name) {
        setOption(dataKeys[NAME], name);
    }

    /**
     * Get the job configuration.
     *
     * @return The configuration.
     */
    public BackupJobConfiguration getJobConfiguration() {
        // Created lazily on first access, then served from the registry under its data key.
        BackupJobConfiguration jobConfiguration = (BackupJobConfiguration)getBaseManager(dataKeys[CONFIGURATION]);
        if (jobConfiguration == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[CONFIGURATION]);
            } catch (final JPack.NoSuchElementException e) { // Means new.
                // A missing package means the job is new, so an empty record is used.
                core = JPack.newRecordPack();
            }

            jobConfiguration = new BackupJobConfiguration(
                    core,
                    saver,
                    buildPath(registry[CONFIGURATION].key),
                    preferences,
                    changeManager
            );
            register(dataKeys[CONFIGURATION], jobConfiguration);
        }
        return jobConfiguration;
    }

    /**
     * Get the job statistics.
     *
     * @return The statistics.
     */
    public BackupJobStatistics getJobStatistics() {
        BackupJobStatistics jobStats = (BackupJobStatistics)getBaseManager(dataKeys[STATISTICS]);
        if (jobStats == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[STATISTICS]);
            } catch (final JPack.NoSuchElementException e) { // Means new.
                // A missing package means the job is new, so an empty record is used.
                core = JPack.newRecordPack();
            }

            jobStats = new BackupJobStatistics(
                    core,
                    saver,
                    buildPath(registry[STATISTICS].key),
                    preferences,
                    changeManager
            );
            register(dataKeys[STATISTICS], jobStats);
        }
        return jobStats;
    }

    //
    // OTHERS

    /**
     * Export the set to a package.
     *
     * @return The JPack/package representing this set.
     */
    public JPack exportSet() {
        return getPack();
    }

    /**
     * Read the set's name.
     *
     * @param core The JPack.
     *
     * @return The name, or null if read failed.
     */
    static String readName(final JPack core) {

        String name;

        try {
            // The hasItem check makes a missing name return null instead of throwing.
            name = core.hasItem(dataKeys[NAME]) ? core.getString(dataKeys[NAME]) : null;
        } catch (final JPack.NoSuchElementException e) { // Won't happen.
            name = null;
        }

        return name;

    }

    //
    // !!! Below are the call backs.

    /**
     * The primary key definition (Values are to match the indices of the
     * registry array).
     *
     * @return The array of primary key defining fields.
     */
    protected static String[] getPKKeys() {
        return keys;
    }

    /**
     * The primary key values.
     *
     * @param name The job name.
     * @return The primary key values.
     */
    protected static String[] getPKValues(String name) {
        return new String[] {name};
    }

    /**
     * Get the primary keys from a JPack.
     *
     * @param core The JPack.
     *
     * @return The primary keys values.
     */
    protected static String[] getPKValues(final JPack core) {

        // Holds a single null when the pack has no name.
        return new String[] {readName(core)};

    }

    /**
     * Get the child class.
     *
     * @param pathEntry The open path for the child class.
     *
     * @return The child class.
     */
    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);
        // Record keys other than "Conf" and "Stat", such as "SNam", are not in the map and yield
        // null.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * Check whether this base manager has child classes.
     *
     * @return True if child classes are defined, otherwise false.
     */
    protected static boolean hasChildClasses() {

        return true;

    }
}
