package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A scheduler job
 */
public class SchedulerJob extends BaseManager {
    // Elements in a Scheduler Job Structure
    private static final int NAME              = 0;
    private static final int CONFIGURATION     = 1;
    private static final int STATISTICS        = 2;

    /**
     * The order must match NAME, CONFIGURATION and STATISTICS. Conf and Stat are marked as child
     * classes, so pathEntryToClass maps those two keys.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry( "SNam", String.class, "Scheduler Job Name", false),
        new RegistryEntry( "Conf", SchedulerJobConfiguration.class, "Configuration", true),
        new RegistryEntry( "Stat", SchedulerJobStatistics.class, "Statistics", true)
    };

    protected static final int[] dataKeys = new int[ registry.length ];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    private static String[] keys;

    static {
        // initialize cache
        int dataSize = registry.length;
        for( int i = 0; i < dataSize; i++ ) {
            dataKeys[i] = JPack.buildKey( registry[i].key );
            if( registry[i].childClass ) {
                pathEntryToClass.put( registry[i].key, registry[i].clazz );
            }
        }
        // The name is the only primary key field.
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }
    
    protected SchedulerJob( JPack coreData, Saver saver, String path, 
                            PreferencesImpl preferences,
                            ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job attributes: Name
    //--------------------------------------------------------------------------
    /**
     * Gets the name for this scheduler job.
     *
     * @return The name of the scheduler job.
     */
    public String getName() {
        return getOption( dataKeys[NAME], (String)null );
    }

    /**
     * Sets the name for this scheduler job.
     *
     * @param value The new name for this scheduler job.
     */
    void setName( String value ) {
        setOption( dataKeys[NAME], value );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job attributes: Job Configuration
    //--------------------------------------------------------------------------
    /**
     * Returns the configuration for this job.
     *
     * @return The Configuration for this job.
     */
    public SchedulerJobConfiguration getJobConfiguration()
    {
        // Built once and cached by key. A missing configuration gets a new empty record pack. The
        // path is built from the "Conf" registry key.
        SchedulerJobConfiguration jobConfiguration = ( SchedulerJobConfiguration )getBaseManager( dataKeys[CONFIGURATION] );

        if( jobConfiguration == null ) {
            JPack core;
            try {
                core = coreData.getPackage( dataKeys[CONFIGURATION] );
            } catch( JPack.NoSuchElementException nseex ) {
                core = JPack.newRecordPack();
            }

            jobConfiguration = new SchedulerJobConfiguration( core, saver,
                                                              buildPath( registry[CONFIGURATION].key ),
                                                              preferences,
                                                              changeManager );
            register( dataKeys[CONFIGURATION], jobConfiguration );
        }

        return jobConfiguration;
    }

    //--------------------------------------------------------------------------
    // Scheduler Job attributes: Statistics
    //--------------------------------------------------------------------------
    /**
     * Returns the statistics information for this job.
     *
     * @return The statistics information for this job.
     */
    public SchedulerJobStatistics getJobStatistics()
    {
        // Same lazy pattern as getJobConfiguration, using the "Stat" key.
        SchedulerJobStatistics jobStats = ( SchedulerJobStatistics )getBaseManager( dataKeys[STATISTICS] );

        if( jobStats == null ) {
            JPack core;
            try {
                core = coreData.getPackage( dataKeys[STATISTICS] );
            } catch( JPack.NoSuchElementException nseex ) {
                core = JPack.newRecordPack();
            }

            jobStats = new SchedulerJobStatistics( core, saver,
                                                   buildPath( registry[STATISTICS].key ),
                                                   preferences,
                                                   changeManager );
            register( dataKeys[STATISTICS], jobStats );
        }

        return jobStats;
    }

    /**
     * Returns the Pack contained in this wrapper.
     * This method can commonly be used to create a persistent copy of the
     * structure managed by this wrapper.
     * @return The Pack managed by this wrapper.
     */
    public JPack exportSet() {
        // Returns the same pack as getPack.
        return getPack();
    }
    
    /**
     * Returns null when the name item is absent or cannot be read.
     */
    static String readName( JPack core ) {
        String name;
        try {
            if( !core.hasItem( dataKeys[NAME] ) ) {
                name = null;
            } else {
                name = core.getString( dataKeys[NAME] );
            }
        } catch( JPack.NoSuchElementException nseex ) {
            name = null;
        }
        return name;
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        // Returns null for record keys that are not child entries, which here means anything other
        // than Conf and Stat.
        return pathEntryToClass.get( pathEntry.getRecordKey() );
    }

    protected static boolean hasChildClasses() {
        return true;
    }
    
    protected static String[] getPKKeys() {
        return keys;
    }
    
    protected static String[] getPKValues( String name ) {
        return new String[] { name };
    }
    
    protected static String[] getPKValues( JPack core ) {
        return new String[] { readName( core ) };
    }
}
