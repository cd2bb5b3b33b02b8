package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains attributes of a report set
 */
public class ReportSet extends BaseManager {
    // Elements in a Report Set Package
    private static final int NAME                         = 0;
    private static final int DESCRIPTION                  = 1;
    private static final int REPORT_GENERATOR_ID          = 2;
    private static final int REPORT_GENERATOR_CONFIGURATION      = 3;


    /**
     * The order must match the index constants NAME to REPORT_GENERATOR_CONFIGURATION, because
     * dataKeys[i] is built from registry[i].
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry( "SNam", String.class, "Set Name", false ),
        new RegistryEntry( "Desc", String.class, "Description", false ),
        new RegistryEntry( "RGen", GUID.class, "Report Generator ID", false ),
        new RegistryEntry( "RGCo", JPack.class, "Report Generator Configuration", false ),
    };
    public static final int[] dataKeys = new int[ registry.length ];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    private static String[] keys;

    static {
        // initialize cache
        int dataSize = registry.length;
        // Only entries marked as child classes go into pathEntryToClass. None is marked here, so
        // the map stays empty.
        for( int i = 0; i < dataSize; i++ ) {
            dataKeys[i] = JPack.buildKey( registry[i].key );
            if( registry[i].childClass ) {
                pathEntryToClass.put( registry[i].key, registry[i].clazz );
            }
        }
        // The name, the first registry entry, is the only primary key field.
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }
    
    ReportSet( JPack coreData, Saver saver, String path, 
               PreferencesImpl preferences,
               ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    //--------------------------------------------------------------------------
    // Set attributes: report set name
    //--------------------------------------------------------------------------
    /**
     * Returns the (report) set name
     *
     * @return The set name
     */
    public String getName() {
        // Returns null when no name is stored.
        return getOption( dataKeys[NAME], (String)null );
    }

    /**
     * Sets the set name
     *
     * @param value The new set name
     */
    void setName( String value ) {
        setOption( dataKeys[NAME], value );
    }
    
    //--------------------------------------------------------------------------
    // Set attributes: report set description
    //--------------------------------------------------------------------------
    /**
     * Returns the set description
     *
     * @return The set description
     */
    public String getDescription() {
        return getOption( dataKeys[DESCRIPTION], (String)null );
    }

    /**
     * Sets the set description
     *
     * @param value The new set description
     */
    public void setDescription( String value ) {
        setOption( dataKeys[DESCRIPTION], value );
    }

    //--------------------------------------------------------------------------
    // Set attributes: report generator ID
    //--------------------------------------------------------------------------
    /**
     * Returns the class ID of the report generator of this report
     *
     * @return The class ID of the report generator
     */
    public GUID getReportGeneratorID() {
        return getOption( dataKeys[REPORT_GENERATOR_ID], (GUID)null );
    }

    /**
     * Sets the class ID of the report generator of this report
     *
     * @param classID The classID to use when generating the report 
     */
    public void setReportGeneratorID( GUID classID ) {
        setOption( dataKeys[REPORT_GENERATOR_ID], classID );
    }
    
    //--------------------------------------------------------------------------
    // Report Set attributes: report generator configuration.
    //--------------------------------------------------------------------------

    /**
     * Returns the report generator configuration.
     * @param listener A PackListener to inform
     * about changes to the report generator configuration.
     * @return The report generator configuration.
     */
    public JPack getReportGeneratorConfiguration( PackListener listener ) {
        // The listener is added on every call. The pack itself is cached by getPrefs.
        addPackListener( listener );
        return getPrefs( dataKeys[REPORT_GENERATOR_CONFIGURATION] );
    }

    /**
     * Sets the report generator configuration.
     * @param listener A PackListener to remove.
     * @param pack The report generator configuration.
     */
    public void setReportGeneratorConfiguration( PackListener listener,
                                                 JPack pack )
    {
        // Removes the listener, then stores the pack. setPrefs also drops the cached pack.
        removePackListener( listener );
        setPrefs( dataKeys[REPORT_GENERATOR_CONFIGURATION], pack );
    }

    /**
     * Returns the cached pack if there is one. Otherwise it reads the pack from coreData. A
     * missing key yields a new empty record pack, which is only cached here; this method does not
     * put it into coreData.
     */
    private JPack getPrefs( int key ) {
        JPack returnPack = getPack( key );
        if( returnPack == null ) {
            try {
                returnPack = coreData.getPackage( key );
            } catch( JPack.NoSuchElementException nseex ) {
                returnPack = JPack.newRecordPack();
            }
            register( key, returnPack );
        }
        return returnPack;
    }

    private void setPrefs( int key, JPack pack ) {
        setOption( key, pack );
        // Dropping the cached pack makes the next getPrefs read the stored value rather than the
        // old one.
        deregister( key );
    }

    /**
     * Returns null when the name item is absent or cannot be read.
     */
    static String readName( JPack core ) {
        String name;
        try {
            if( !core.hasItem( dataKeys[ NAME ] ) ) {
                name = null;
            } else {
                name = core.getString( dataKeys[ NAME ] );
            }
        } catch( JPack.NoSuchElementException nseex ) {
            name = null;
        }
        return name;
    }

    protected static String[] getPKKeys() {
        return keys;
    }
    
    /**
     * One value per key from getPKKeys, in the same order.
     */
    protected static String[] getPKValues( String name ) {
        return new String[] { name };
    }
    
    protected static String[] getPKValues( JPack core ) {
        return new String[] { readName( core ) };
    }
}
