package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one scheduler job's configuration pack. Each attribute is read and written under its
 * registry key.
 */
public class SchedulerJobConfiguration extends BaseManager {
    /**
     * Values stored under TIME_SPECIFICATION_MODE. Simple is the default when nothing is stored.
     */
    public static final int TIME_SPECIFICATION_MODE_OPTION_SIMPLE = 0;
    public static final int TIME_SPECIFICATION_MODE_OPTION_CRON   = 1;
    
    // Cron expression used when none is configured
    private static final String DEFAULT_CRON_TEXT = "0 0 0 * * ?";

    // Elements in a Scheduler Job Configuration Structure
    private static final int CATALOGS           = 0;
    private static final int NEWSTART           = 1; // new start after configuration reload
    private static final int TIME_SPECIFICATION_MODE 
                                                = 2;
    private static final int SIMPLE_SPEC_DAYS_OF_WEEK 
                                                = 3;
    private static final int CRON_TEXT          = 4;
    private static final int START_DATE         = 5;
    private static final int IS_ACTIVE          = 6;
    private static final int MODULE_UID         = 7;
    private static final int MODULE_CONFIG      = 8;
    private static final int NOTIFICATION_ON_SUCCESS = 9;
    private static final int NOTIFICATION_ON_ERROR = 10;


    /**
     * The order must match the index constants CATALOGS to NOTIFICATION_ON_ERROR, because
     * dataKeys[i] is built from registry[i].
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry( "Cats", CatalogList.class, "List of Catalogs", true),
        new RegistryEntry( "nwst", int.class, "New Start after Configuration Reload", false ),
        new RegistryEntry( "TSpc", int.class, "Time Specification Mode [Simple, Cron]", false ),
        new RegistryEntry( "Days", int.class, "Simple Day Specification", false ),
        new RegistryEntry( "cron", String.class, "Cron Specification", false ),
        new RegistryEntry( "Strt", long.class, "Start Date", false ),
        new RegistryEntry( "isAc", boolean.class, "Is Active", false ),
        new RegistryEntry( "MUID", GUID.class, "ESP Module to Execute", false ),
        new RegistryEntry( "ModC", JPack.class, "ESP Module Configuration", false ),
        new RegistryEntry( "NotS", boolean.class, "Notification on successful run", false),
        new RegistryEntry( "NotE", boolean.class, "Notification on error", false)
    };

    protected static final int[] dataKeys = new int[ registry.length ];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static {
        // initialize cache
        int dataSize = registry.length;
        for( int i = 0; i < dataSize; i++ ) {
            dataKeys[i] = JPack.buildKey( registry[i].key );
            // Only "Cats" is marked as a child class, so the map holds that single key.
            if( registry[i].childClass ) {
                pathEntryToClass.put( registry[i].key, registry[i].clazz );
            }
        }
    }

    protected SchedulerJobConfiguration( JPack coreData, Saver saver, String path, 
                                         PreferencesImpl preferences,
                                         ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: all catalogs
    //--------------------------------------------------------------------------

    public boolean isAllCatalogs() {
        // Always false, whatever was passed to setAllCatalogs.
        return false;
    }

    public void setAllCatalogs( boolean all ) {
        // not supported; the value is ignored
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: active
    //--------------------------------------------------------------------------

    public boolean isActive() {
        // Returns false when unset.
        return getOption( dataKeys[IS_ACTIVE], false, true );
    }

    public void setActive( boolean active ) {
        setOption( dataKeys[IS_ACTIVE], active, true );
    }
    
    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: new start after config reload
    //--------------------------------------------------------------------------

    public boolean isNewStart() {
        // Read and written with the same overload and flag as isActive. Returns false when unset.
        return getOption( dataKeys[NEWSTART], false, true );
    }

    public void setNewStart(boolean start) {
        setOption( dataKeys[NEWSTART], start, true );
    }
    
    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: time specification Mode
    //--------------------------------------------------------------------------

    public int getTimeSpecificationMode() {
        // Returns the simple mode when unset.
        return getOption( dataKeys[TIME_SPECIFICATION_MODE],
                          TIME_SPECIFICATION_MODE_OPTION_SIMPLE );
    }
    
    public void setTimeSpecificationMode( int mode ) {
        // Any int is stored. Only the two mode constants are defined.
        setOption( dataKeys[TIME_SPECIFICATION_MODE], mode );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: cron specification
    //--------------------------------------------------------------------------
    public String getCronText() {
        // Returns DEFAULT_CRON_TEXT when no expression is stored. The text is not parsed here.
        return getOption( dataKeys[CRON_TEXT],
                          DEFAULT_CRON_TEXT );
    }
    
    public void setCronText( String text ) {
        setOption( dataKeys[CRON_TEXT], text );
    }
    
    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: list of catalogs
    //--------------------------------------------------------------------------

    public CatalogList getCatalogList() {
        // Built once and cached by key. A missing list is read through the list fallback. The path
        // is built from the "Cats" key.
        CatalogList catalogList = (CatalogList)get( dataKeys[CATALOGS] );

        if( catalogList == null ) {
            catalogList = new CatalogList(
                    getOption( dataKeys[CATALOGS],
                               FallbackProvider.getListPackFallback() ),
                    saver,
                    buildPath( registry[CATALOGS].key ),
                    preferences,
                    changeManager );
            register( dataKeys[CATALOGS], catalogList );
        }

        return catalogList;
    }

    
    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: day of week specification
    //--------------------------------------------------------------------------


    public int getSimpleSpecDaysOfWeek() {
        // Returns 0 when unset.
        return getOption( dataKeys[SIMPLE_SPEC_DAYS_OF_WEEK], 0 );
    }
    
    public void setSimpleSpecDaysOfWeek( int val ) {
        setOption( dataKeys[SIMPLE_SPEC_DAYS_OF_WEEK], val );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: start date
    //--------------------------------------------------------------------------
    /**
     * Returns the Start Date
     * This is the date to start the job the first time
     *
     * @return The start date
     */
    public Date getStartDate() {
        // -1 marks "unset", so a stored value of -1 is also read as unset. In that case each call
        // returns the current time, so two calls can differ. A stored 0 gives new Date(0).
        long option = getOption( dataKeys[START_DATE], -1L );
        if( option == -1L ) {
            return new Date();  // right now
        }
        return new Date( option );
    }

    /**
     * Sets the Start Date for this Scheduler Job Configuration.
     *
     * @param date The new start date.
     */
    public void setStartDate( Date date ) {
        // date must not be null, since getTime is called on it.
        setOption( dataKeys[START_DATE], date.getTime() );
    }
    
    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: send notification after successful run
    //--------------------------------------------------------------------------
    
    public boolean getSendNotificationOnSuccessfulRun()
    {
        return getOption( dataKeys[NOTIFICATION_ON_SUCCESS], false, true );
    }

    public void setSendNotificationOnSuccessfulRun( boolean sendNotification )
    {
        setOption( dataKeys[NOTIFICATION_ON_SUCCESS], sendNotification, true );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: send notification on error
    //--------------------------------------------------------------------------
    
    public boolean getSendNotificationOnError()
    {
        return getOption( dataKeys[NOTIFICATION_ON_ERROR], false, true );
    }

    public void setSendNotificationOnError( boolean sendNotification )
    {
        setOption( dataKeys[NOTIFICATION_ON_ERROR], sendNotification, true );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: module to execute
    //--------------------------------------------------------------------------
    /**
     * Set ESP Module UID.
     *
     * @param uid new UID.
     */
    public void setModuleUID( GUID uid ) {
        setOption( dataKeys[MODULE_UID], uid );
    }

    /**
     * Returns ESP Module UID
     *
     * @return ESP Module UID.
     */
    public GUID getModuleUID() {
        return getOption( dataKeys[MODULE_UID], 
                          (GUID)null );
    }

    //--------------------------------------------------------------------------
    // Scheduler Job Configuration attributes: esp module preferences
    //--------------------------------------------------------------------------
    /**
     * Get the ESP Module Configuration for the module to be executed.
     * If there is no configuration to return an empty pack will be returned.
     * @param listener A PackListener to inform about changes, may be null.
     * @return the ESP Module Configuration.
     */
    public JPack getModulePreferences( PackListener listener ) {
        // The listener is optional; null is skipped. The default argument builds a new empty
        // record pack on every call, whether or not a value is stored.
        if( listener != null ) {
            addPackListener( listener );
        }
        return getOption( dataKeys[MODULE_CONFIG],
                          JPack.newRecordPack() );
    }

    /**
     * Set the ESP Module Configuration for the module to be executed.
     * A possible set PackListener will be removed.
     *
     * @param listener The PackListener to remove.
     * @param pack The ESP Module Configuration.
     */
    public void setModulePreferences( PackListener listener, JPack pack ) {
        // Removes the listener before storing the new pack.
        removePackListener( listener );
        setOption( dataKeys[MODULE_CONFIG], pack );
    }

    public boolean sameConfiguration( SchedulerJobConfiguration jobConfiguration ) {
        // False for null. Otherwise equality is whatever JPack.equals defines for the two packs.
        return jobConfiguration != null && getPack().equals( jobConfiguration.getPack() );
    }
    
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        // Returns null for any record key other than "Cats".
        return pathEntryToClass.get( pathEntry.getRecordKey() );
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
