package com.norridex.cumulus;

import com.norridex.cumulus.ui.Application;

import java.io.File;
import java.util.ArrayList;

/**
 * General global API class, essential for starting and stopping Cumulus API
 * internals correctly.
 * All operations on catalogs must be bracketed between the calls to CumulusStart() and CumulusStop(). In between,
 * any number of CumulusSession objects can be created in order to open any number of database connections, for this user or
 * others.
 */
public class Cumulus {
    /** the current version of CumulusJC.jar classes, represented as a String */
    private static final String CURRENT_JAVA_CLASSES_VERSION = "8.5.2";

    /** the current version of CumulusJC.jar classes, represented as an int */
    private static int CURRENT_JAVA_CLASSES_VERSION_NUM = 0;

    static {
        // initialize our version number by turning our string version into an int
        String[] aVersionComponents = CURRENT_JAVA_CLASSES_VERSION.split( "\\." );
        // Packs each dotted component into one byte, most significant first. Subtraction binds
        // tighter than <<, so component i is shifted by 24 - 8*i. "8.5.2" gives (8<<24) + (5<<16)
        // + (2<<8) = 0x08050200, which equals VERSION_NUMBER_8_5_2.
        final int NUM_DIGITS_IN_VERSION = 4;
        for ( int i = 0; i < NUM_DIGITS_IN_VERSION; i++ )
        {
           // Missing components leave their byte at zero, and components past the fourth are
           // ignored. A component above 255 would spill into the next byte, and a non-numeric one
           // makes Integer.valueOf throw while the class is being initialised.
           if ( aVersionComponents.length > i )
           {
              CURRENT_JAVA_CLASSES_VERSION_NUM += ( Integer.valueOf( aVersionComponents[i] ) << 24 - ( 8 * i ) );
           }
        }
    }

    /** 7.5 version number */
    public static final int VERSION_NUMBER_7_5 = 0x07050000;

    /** 7.5.3 version number */
    public static final int VERSION_NUMBER_7_5_3 = 0x07050300;

    /** 7.5.4 version number */
    public static final int VERSION_NUMBER_7_5_4 = 0x07050400;

    /** 7.6 version number */
    public static final int VERSION_NUMBER_7_6 = 0x07060000;

    /** 8.0 version number */
    public static final int VERSION_NUMBER_8_0 = 0x08000000;

    /** 8.0.1 version number */
    public static final int VERSION_NUMBER_8_0_1 = 0x08000100;

    /** 8.0.2 version number */
    public static final int VERSION_NUMBER_8_0_2 = 0x08000200;

    /** 8.1 version number */
    public static final int VERSION_NUMBER_8_1 = 0x08010000;

    /** 8.5 version number */
    public static final int VERSION_NUMBER_8_5 = 0x08050000;

    /** 8.5.2 version number */
    public static final int VERSION_NUMBER_8_5_2 = 0x08050200;

    // keep track of how many times CumulusStart has been called, so CumulusStop
    // can be called to balance it
    private static int m_numStarts = 0;
    /**
     * Set once the native libraries are bound and never cleared, so a restart after CumulusStop
     * skips loading them again.
     */
    private static boolean m_bLibsLoaded = false;
    /**
     * Stays null until the first addStartStopListener call; each fire method treats null as having
     * no listeners.
     */
    private static ArrayList<StartStopListener> m_eventListeners = null; /* lazy init in first addStartStopListener() */

    // Serial numbers
    // serial number for single-user API
    static final String SINGLE_USER_SERIAL_NUMBER   = "<SINGLE_USER_SERIAL_NUMBER>";
    // standard client serial number
    static final String CLIENT_SERIAL_NUMBER        = "<CLIENT_SERIAL_NUMBER>";
    // serial number for cross-platform API
    static final String CROSS_CLIENT_SERIAL_NUMBER  = "<CROSS_CLIENT_SERIAL_NUMBER>";
    // serial number for enterprise API
    static final String ENTERPRISE_CLIENT_SERIAL_NUMBER = "<ENTERPRISE_CLIENT_SERIAL_NUMBER>";
    // serial number for MediaDex API
    static final String MEDIADEX_SERIAL_NUMBER      = "<MEDIADEX_SERIAL_NUMBER>";
    // serial number for MediaDex Pro API
    static final String MEDIADEX_PRO_SERIAL_NUMBER  = "<MEDIADEX_PRO_SERIAL_NUMBER>";
    // standard read/write serial number
    public static final String READ_WRITE_SERIAL_NUMBER     = "<READ_WRITE_SERIAL_NUMBER>";
    // standard read-only serial number
    public static final String READ_ONLY_SERIAL_NUMBER      = READ_WRITE_SERIAL_NUMBER;

    // Language identifiers
    public static final int NoLanguage = 0;
    public static final int USEnglish = 1;
    public static final int German = 2;
    public static final int Japanese = 3;
    public static final int French = 4;
    public static final int Italian = 5;
    public static final int PortugueseBrazilian = 6;
    public static final int Spanish = 7;
    public static final int Dutch = 8;
    /**
     * Korean is the highest language ID; getLanguageID documents NoLanguage to Korean as its valid
     * range.
     */
    public static final int Korean = 9;

    // Add/update modes
    public static final int AddOnly = 0;
    public static final int AddOrUpdate = 1;
    public static final int UpdateOnly = 2;

    // Quality
    public static final int NormalQuality = 0;
    public static final int HighQuality = 1;

    public static final int Never = 0;
    public static final int AsCatalogingOption = 1;
    public static final int Always = 2;
    public static final int AlwaysAndExclusive = 3;

    // Metadata write back modes
    public static final int WriteMetadataNever = 0;
    public static final int WriteMetadataSilent = 1;
    public static final int WriteMetadataWithUI = 2;

    // Sort order
    public static final int Ascending = 0;
    public static final int Descending = 1;

    // Find modes
    public static final int FindNew = 0;
    public static final int FindAgain = 1;
    public static final int FindExtend = 2;

    /**
     * The missing-field and missing-value flags sit in bits 16 to 19, clear of the find modes 0 to
     * 2. The ERROR variants are 0, meaning the matching flag is not set.
     */
    public static final int FIND_MISSING_FIELDS_ARE_ERROR = 0;
    public static final int FIND_MISSING_FIELDS_FIND_NOTHING = 0x00010000;
    public static final int FIND_MISSING_FIELDS_REPLACE = 0x00020000;
    public static final int FIND_MISSING_STRING_LIST_VALUES_ARE_ERROR = 0;
    public static final int FIND_MISSING_STRING_LIST_VALUES_REPLACE = 0x00080000;

    // Thumbnail sources
    public static final int FromEntireAsset = 0;
    public static final int FromStoredThumbnail = 1;
    public static final int FromStoredThumbnailIfLargeEnough = 2;

    // Index kinds
    public static final int IndexKindNotIndexed = 0;
    public static final int IndexKindSortIndexed = 1;
    public static final int IndexKindContentIndexed = 2;
    /**
     * Equals IndexKindSortIndexed | IndexKindContentIndexed (1 | 2); the index kinds 1, 2, 4 and 8
     * are single bits.
     */
    public static final int IndexKindSortContentIndexed = 3;
    public static final int IndexKindWordIndexed = 4;
    public static final int IndexKindSortContentNoWordBreakIndexed = 8;

    // Find operators
    public static final int FindContains = 0;
    public static final int FindStartsWith = 1;
    public static final int FindIs = 2;
    public static final int FindIsNot = 3;
    public static final int FindDoesntContain = 4;
    public static final int FindUnder = 5;
    public static final int FindUpTo = 6;
    public static final int FindFrom = 7;
    public static final int FindOver = 8;
    public static final int FindPriorTo = 9;
    public static final int FindAfter = 10;
    public static final int FindThumbSimilar = 11;
    public static final int FindThumbNotSimilar = 12;
    public static final int FindHasNoValue = 13;
    public static final int FindHasValue = 14;
    public static final int FindBoolTrue = 15;
    public static final int FindBoolFalse = 16;
    public static final int FindAnd = 17;
    public static final int FindOr = 18;
    public static final int FindCategoriesField = 19;

    // Thumbnail sizes
    public static final int SmallThumbnails = 1;
    public static final int MediumThumbnails = 2;
    public static final int LargeThumbnails = 3;

    // Field types
    public static final int FieldTypeString = 0;
    public static final int FieldTypeBool = 1;
    public static final int FieldTypeInteger = 2;
    public static final int FieldTypeDouble = 3;
    public static final int FieldTypeDate = 4;
    public static final int FieldTypeBinary = 5;
    public static final int FieldTypePicture = 6;
    public static final int FieldTypeEnum = 7;
    public static final int FieldTypeAudio = 8;
    public static final int FieldTypeLong = 9;

    // Table names
    public static final String TABLE_NAME_ASSET_RECORDS = "AssetRecords";
    public static final String TABLE_NAME_CATEGORIES = "Categories";

    /**
     * Requests a garbage collection in the native layer.
     */
    public static void requestGarbageCollection() {
        requestGarbageCollection1();
    }

    private static native void requestGarbageCollection1();

    /**
     * call this method at the very beginning of your program; it will
     * startup the Cumulus C API, and enable the rest of the Cumulus Java API. Use the
     * CumulusSession objects afterward to make database connections, access others' catalogs, modify
     * catalog preferences, etc. When you are completely finished with everything, call CumulusStop()
     * to ensure that the Cumulus C API is shut down cleanly. CumulusStart will search for the 
     * correct path to the Cumulus installation.
     */
    public static void CumulusStart() {
        // Passing null makes CumulusStart fall back to getInstallPath() if the libraries still
        // have to be loaded.
        CumulusStart( null );
    }

    /**
     * call this method at the very beginning of your program; it will
     * startup the Cumulus C API, and enable the rest of the Cumulus Java API. Use the
     * CumulusSession objects afterward to make database connections, access others' catalogs, modify
     * catalog preferences, etc. When you are completely finished with everything, call CumulusStop()
     * to ensure that the Cumulus C API is shut down cleanly.  CumulusPath should contain a string
     * representing the filesystem path to the Cumulus installation.  Use getInstallPath() to retrieve
     * a suitable path string.
     */
    public static synchronized void CumulusStart( String CumulusPath ) {
        // Post-increment: only the call that finds the count at 0 starts anything. Later calls
        // just raise the count that CumulusStop must bring back to 0.
        if (m_numStarts++ == 0) {
            // fire event only the first time
            fireBeforeStartup();

            // fireBeforeStartup has already run, so listeners saw !m_bLibsLoaded from before this
            // probe. That is true on the first start in the process and false after a restart,
            // since the flag is never cleared. Calling a native method throws UnsatisfiedLinkError
            // while the libraries are unbound, so success here means they are already loaded.
            try {
                getLanguageID();
                m_bLibsLoaded = true;
            } catch ( UnsatisfiedLinkError e ) {
                // libraries are not loaded yet
            }
            if ( ! m_bLibsLoaded ) {
                // Only reached when the libraries must be loaded. If the probe succeeded and the
                // caller passed null, CumulusPath is still null when handed to CumulusStart1.
                if ( null == CumulusPath ) {
                    CumulusPath = getInstallPath();
                }

                // On platforms other than Mac and Windows, loadGlobally is itself native, so the
                // boot library has to be loaded before it can be called.
                if ( ! ( System.getProperty("os.name").startsWith("Mac") || System.getProperty("os.name").startsWith("Windows") ) ) {
                    // Load the boot library and CantoLib first.
                    try {
                        // Tries the installation's lib directory first, then falls back to
                        // java.library.path. If both fail, the error propagates out of
                        // CumulusStart.
                        System.load( CumulusPath + "/lib/libCumulusJCBoot.so" );
                    } catch( final Throwable t ) {
                        System.loadLibrary( "CumulusJCBoot" );
                    }
                    // The boolean result of loadGlobally is ignored.
                    loadGlobally( CumulusPath + "/lib/libCantoLib.so" );
                }
                if ( System.getProperty("os.name").startsWith("Windows") ) {
                    // addToPathEnvVar is native and sits after the load in the same try, so it
                    // only runs if the boot DLL loaded. Any failure here is swallowed.
                    try {
                        System.load( CumulusPath + "\\CumulusJCBoot.dll" );
                        addToPathEnvVar( CumulusPath );
                    } catch( final Throwable t ) {
                        // do nothing
                    }
                }


                // The file name and suffix follow each platform's library naming. The loadLibrary
                // fallback searches java.library.path under the platform's own naming for
                // "CumulusJC".
                try {
                    if ( System.getProperty("os.name").startsWith("Windows") ) {
                        System.load( CumulusPath + "\\CumulusJC.dll" );
                    } else if ( System.getProperty("os.name").startsWith("Mac") ) {
                        System.load( CumulusPath + "/lib/libCumulusJC.jnilib" );
                    } else {
                        System.load( CumulusPath + "/lib/libCumulusJC.so" );
                    }
                } catch( final Throwable t ) {
                    System.loadLibrary( "CumulusJC" );
                }

                m_bLibsLoaded = true;
            }

            // The native startup runs after the libraries are bound and before listeners hear
            // afterStartup.
            CumulusStart1( CumulusPath );

            fireAfterStartup();
        }
    }

    private static native void CumulusStart1( String CumulusPath );

    /**
     * Returns the filesystem path to the Cumulus installation.
     */
    public static String getInstallPath() {
        // get filesystem path from com.norridex.cumulus.path system property
        String CumulusPath = System.getProperty( "com.norridex.cumulus.path" );
        // The com.norridex.cumulus.path system property takes precedence over deriving the path from
        // the class path.
        if ( CumulusPath == null ) {
            // otherwise use the directory of CumulusJC.jar in java.class.path
            String sClassPath = System.getProperty( "java.class.path" );
            // Finds the first occurrence of the jar name. -1 (absent) and 0 (jar entry with no
            // directory at the very start) both fall back to ".".
            int endPos = sClassPath.indexOf( "CumulusJC.jar" );
            if ( endPos <= 0 ) {
                CumulusPath = ".";
            } else if ( endPos > 0 ) {
                // Yields -1 when the jar's entry is the first in the class path, so startPos + 1
                // is 0.
                int startPos = sClassPath.lastIndexOf( System.getProperty( "path.separator" ), endPos );
                // A separator just before the jar name means the entry has no directory part.
                if ( startPos >= endPos - 1 ) {
                    CumulusPath = ".";
                } else {
                    // Drops the file separator in front of the jar name. For
                    // "a.jar:/opt/cumulus/CumulusJC.jar": startPos = 5 and endPos = 19, so
                    // substring(6, 18) gives "/opt/cumulus".
                    CumulusPath = sClassPath.substring( startPos + 1, endPos - 1 );
                }
            }
        }

        // Make the path absolute.
        if ( CumulusPath != null ) {
            // A relative path is resolved against the current working directory.
            CumulusPath = new File( CumulusPath ).getAbsolutePath();  // resolving ".." asap
            String ps = System.getProperty( "file.separator" ); // get local path separator ('\', '/')

            // if we find a useless trailing "." , erase it
            if ( CumulusPath.endsWith( ps + '.' ) ) {
                // Removes the separator and dot, so "/home/u/." becomes "/home/u".
                CumulusPath = CumulusPath.substring( 0,  CumulusPath.length() - 2 );
            }
        }

        // Never null: every branch above assigns a path.
        return CumulusPath;
    }

    /**
     * Create and return a new CumulusSession object, which is required in
     * order to access any catalogs, and to get session-wide information. Multiple
     * sessions can be created, if your program needs to access your catalogs, as
     * well as catalogs owned by other users simultaneously.
     */
    public static CumulusSession newSession() {
        return new CumulusSession();
    }

    /**
     * call this method at the very end of your program. It will
     * shut down the Cumulus C API cleanly.
     */
    public static void CumulusStop() {
        // Requested on every call, outside the lock, not only on the call that finally shuts down.
        requestGarbageCollection();

        synchronized (Cumulus.class) {
            // Pre-decrement: only the call that balances the first CumulusStart shuts down. An
            // extra call drives the count below zero, and the next CumulusStart then sees a
            // nonzero count and does not start.
            if (--m_numStarts == 0) {
                // event only gets fired after the last call to CumulusStop.
                fireBeforeShutdown();
    
                CumulusStop1();
    
                fireAfterShutdown();
            }
        }
    }

    private static native void CumulusStop1();

    /**
     * returns an integer that represents the language of the OS - Cumulus constants
     * Cumulus.NoLanguage - Cumulus.Korean are valid values
     */
    public static native int getLanguageID();

    /**
     * provide a token ID, and get a string that represents the proper translation
     */
    public static native String findToken( int tokenID );

    /**
     * Get the tokenID associated with each English token.
     *
     * @param token an English language token, such as "boolean"
     * @return the token ID for this token or 0 if there is no token.
     */
    public static int getTokenID( String token ) {
        return getTokenID1( token );
    }
    private static native int getTokenID1( String token );

    /**
     * Loads the given library globally.
     */
    private static native boolean loadGlobally( String libPath );

    /**
     * Adds the installation path to the PATH environment variable.
     */
    private static native boolean addToPathEnvVar( String CumulusPath );

    /**
     * Get the version of the Cumulus JC classes, as a String.  See notes below
     * about similar method for returning a version number in int format.
     * @return the version of the CumulusJC classes, in the form "7.5", "7.6", etc.
     */
    public static String getVersion() {
        return CURRENT_JAVA_CLASSES_VERSION;
    }

    /**
     * Get the version of the Cumulus JC classes, as an integer.  The purpose of this method
     * is to provide a somewhat programmer-friendly way on comparing versions; primarily,
     * to determine if one version is newer than another, we can represent the version as a 
     * single int and then do a simpler numerical comparison.  See constants for version
     * values, starting with VERSION_NUMBER_.
     * @return the version of the CumulusJC classes, in the format returned by VERSION_NUMBER_
     */
    public static int getVersionNumber() {
        // Because the version bytes are packed most significant first, newer versions compare
        // numerically greater, e.g. getVersionNumber() >= VERSION_NUMBER_8_0.
        return CURRENT_JAVA_CLASSES_VERSION_NUM;
    }
    
    /**
     * Add a StartStopListener. The listeners are called in the REVERSE order in which they're added.
     * 
     * @param listener
     */
    public static synchronized void addStartStopListener(StartStopListener listener) {
        // Duplicates and null are accepted. The fire methods skip null entries, and a duplicate is
        // called once per registration.
        if (m_eventListeners == null) {
            m_eventListeners = new ArrayList<StartStopListener>();
        }
        m_eventListeners.add(listener);
    }

    /**
     * Remove a StartStopListener.
     * 
     * @param listener
     */
    public static synchronized void removeStartStopListener(StartStopListener listener) {
        if (m_eventListeners != null) {
            // Matches with equals and removes only the most recent registration. Unknown listeners
            // are ignored.
            int index = m_eventListeners.lastIndexOf(listener);
            if (index >= 0) {
                m_eventListeners.remove(index);
            }
        }
    }
    
    private static void fireBeforeStartup() {
        if(m_eventListeners != null)
        {
            // Runs inside the class lock held by CumulusStart or CumulusStop. A listener added
            // during the loop is appended past the current index, so it is not called in this
            // round.
            for(int i=m_eventListeners.size()-1; i>=0; i--) 
            {
                StartStopListener current = m_eventListeners.get(i);
                if(current != null)
                {
                    // Reports whether the libraries were still unloaded when startup began.
                    current.beforeStartup( ! m_bLibsLoaded );
                }
            }
        }
    }

    private static void fireAfterStartup() {
        if(m_eventListeners != null)
        {
            for(int i=m_eventListeners.size()-1; i>=0; i--) 
            {
                StartStopListener current = m_eventListeners.get(i);
                if(current != null)
                {
                    current.afterStartup();
                }
            }
        }
    }

    private static void fireBeforeShutdown() {
        if(m_eventListeners != null)
        {
            for(int i=m_eventListeners.size()-1; i>=0; i--) 
            {
                StartStopListener current = m_eventListeners.get(i);
                if(current != null)
                {
                    current.beforeShutdown();
                }
            }
        }
    }

    private static void fireAfterShutdown() {
        if(m_eventListeners != null)
        {
            for(int i=m_eventListeners.size()-1; i>=0; i--) 
            {
                StartStopListener current = m_eventListeners.get(i);
                if(current != null)
                {
                    current.afterShutdown();
                }
            }
        }
    }

    /** 
     * Set the maximum number of tools that can be spawned concurrently by Java API apps
     * @param maxTools New maximum 
     */
    public static native void setMaxTools( int maxTools );

    /**
     * Set the delay after which a tool that hasn't received a command is shut down.
     * @param timeout Tool timeout.
     */
    public static native void setToolTimeout( int timeout );

    /** Automatically garbage collect every <code>cObjectsPerGC</code> new CObject's
     * to clean up memory allocated in the native layers.
     * @param cObjectsPerGC Number of CObject allocations after which a garbage
     *        collection is triggered automatically.
     */
    public static native void setAutomaticGarbageCollection(int cObjectsPerGC);

    /** Set the interval at which garbage collections are triggered automatically.
     * 
     * @param seconds interval between automatic garbage collections.
     */
    public static void setAutomaticGarbageCollectionInterval(int seconds) {
        setAutomaticGarbageCollectionInterval1(seconds);
    }
    
    private static native void setAutomaticGarbageCollectionInterval1(int seconds);
    
    /**
     * Return the "standard" serial number for the current API
     */
    static String getSerialNumber( boolean bWriteAccess ) {
        String sn = null;
        // The switch only covers types 1, 2, 3, 5, 6 and 7. Any other type returns null, and
        // bWriteAccess plays no part in this branch.
        if ( Application.getInstance() != null ) {
            switch ( Application.getInstance().getApplicationType() ) {
                case 3:
                    sn = ENTERPRISE_CLIENT_SERIAL_NUMBER;
                    break;
                case 2:
                    sn = CLIENT_SERIAL_NUMBER;
                    break;
                case 5:
                    sn = CROSS_CLIENT_SERIAL_NUMBER;
                    break;
                case 6:
                    sn = MEDIADEX_SERIAL_NUMBER;
                    break;
                case 7:
                    sn = MEDIADEX_PRO_SERIAL_NUMBER;
                    break;
                case 1:
                    sn = SINGLE_USER_SERIAL_NUMBER;
            }
        } else {
            // Both choices give the same string, because READ_ONLY_SERIAL_NUMBER is assigned from
            // READ_WRITE_SERIAL_NUMBER.
            sn = bWriteAccess ? READ_WRITE_SERIAL_NUMBER : READ_ONLY_SERIAL_NUMBER;
        }
        return sn;
    }
    
}
