package com.norridex.cumulus;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * All data and transactions must occur in an open session. Call
 * Cumulus.newSession() to get a new session.
 * The session is represented locally by an object of this class. It contains mostly
 * methods that provide overall information about the session or features of the software.
 * To open any catalog, methods must be called on the local Server object, which is returned by connectToServer().
 * You can connect to zero, one, or many servers, for a particular session. Operations involving multiple servers
 * must be done with a MultiCatalogCollection object, instead of the usual CatalogCollection.
 */
public final class CumulusSession {
    /** standard read/write serial number */
    public static final String READ_WRITE_SERIAL_NUMBER     = "<READ_WRITE_SERIAL_NUMBER>";
    /** standard read-only serial number */
    public static final String READ_ONLY_SERIAL_NUMBER      = "<READ_WRITE_SERIAL_NUMBER>";
    
    // pointer to the native session
    private long m_native = 0; 

    /**
     * volatile so that the double-checked locking in getUserContext publishes a fully built object
     * to other threads.
     */
    private volatile UserContext userContext = null;

    private boolean remoteSession;

    /**
     * Wraps an existing native pointer and does not call initNative1.
     */
    private CumulusSession( long ptr, boolean isRemoteSession ) {
        m_native = ptr;
        remoteSession = isRemoteSession;
    }

    /**
     * Create a new CumulusSession session. You should normally let Cumulus.newSession take care of this, however.
     */
    public CumulusSession() {
        // A false result from the native initialisation is not reported to the caller.
        initNative1();  /* result is ignored */
        remoteSession = false;
    }
    private native boolean initNative1();

    /**
     * returns true if this session object represents a remote session.
     */
    public boolean isRemoteSession( ) {
        return remoteSession;
    }

    /**
     * get the Cumulus language identifier
     * Cumulus.NoLanguage - Cumulus.Korean are valid values
     */
    public int getLanguageID() {
        return getLanguageID1();
    }
    private native int getLanguageID1();

    /**
     * set the Cumulus language identifier
     * Cumulus.NoLanguage - Cumulus.Korean are valid values
     */
    public void setLanguageID( int languageID ) {
        setLanguageID1( languageID );
    }
    private native void setLanguageID1( int languageID );

    /**
     * Connect to a Cumulus Server.  A Server represents a connection with one Cumulus server,
     * and you can have multiple connections per session object.
     * You can have more than one connection per server,
     * some with write access and others without.
     * 
     * @param bWriteAccess set to true to connect with write access to the server
     * @param server a string specifying either the server, serverName, or serverName:portNumber
     * @param user a username to login as
     * @param password the password for the user
     * @return a Server pointing to the server where the catalogs are located.
     */
    public Server connectToServer( boolean bWriteAccess, String server, String user, String password ) throws CumulusException {
        // Only the message survives the conversion to CumulusException; the original exception is
        // not attached as the cause.
        try {
            return Server.openConnection( bWriteAccess, server, user, password );
        } catch ( LoginFailedException e ) {
            throw new CumulusException( e.getMessage() );
        } catch ( PasswordExpiredException e ) {
            throw new CumulusException( e.getMessage() );
        } catch ( ServerNotFoundException e ) {
            throw new CumulusException( e.getMessage() );
        }
    }

    /**
     * Connect to a Cumulus Server.  A Server represents a connection with one Cumulus server, and you can
     * have multiple connections per session object.
     * You can have more than one connection per server, some with write access and others without.
     * 
     * @param sSerialNumber a legal Cumulus serial number string which allows you to access the API.
     * @param bWriteAccess set to true to connect with write access to the server
     * @param server a string specifying either the server, serverName, or serverName:portNumber
     * @param user a username to login as
     * @param password the password for the user
     * @return a Server pointing to the server where the catalogs are located.
     */
    public Server connectToServer( String sSerialNumber, boolean bWriteAccess, String server, String user, String password ) throws CumulusException {
        try {
            return Server.openConnection( sSerialNumber, bWriteAccess, server, user, password );
        } catch ( LoginFailedException e ) {
            throw new CumulusException( e.getMessage() );
        } catch ( PasswordExpiredException e ) {
            throw new CumulusException( e.getMessage() );
        } catch ( ServerNotFoundException e ) {
            throw new CumulusException( e.getMessage() );
        }
    }

    /**
     * Returns the preferences of this session.
     */
    public Preferences getPreferences() {
        // Builds a new PreferencesImpl on every call.
        return new PreferencesImpl( this );
    }

    /**
     * Return a UserContext object to get information about the currently logged-on user.
     */
    public UserContext getUserContext() {
        // The first non-null result is cached for the life of the session. A null result is
        // fetched again on the next call.
        if ( null == userContext ) {
            synchronized ( this ) {
                if ( null == userContext ) {
                    userContext = getUserContext1();
                }
            }
        }
        return userContext;
    }
    private native UserContext getUserContext1();

    /**
     *   returns true if this session supports this feature, i.e. Features.FEATURE_ROLES.
     * @param featureID ID of feature to test for
     * @return true if feature is enabled or false if not
     */
    public boolean getHasFeature( int featureID ) {
        return getHasFeature1( featureID );
    }

    /**
     *   returns true if this session supports this feature.
     * @param feature a feature to test for
     * @return true if feature is enabled or false if not
     */
    public boolean getHasFeature( Feature feature ) {
        // feature must be non-null.
        return getHasFeature1( feature.getID() );
    }

    private native boolean getHasFeature1( int featureID );

    /** Get asset handling sets
     * @return the asset handling set names from the preferences
     */
    public String[] getAssetHandlingSets() {
        // Returns a copy taken at call time; later preference changes do not alter the array.
        Collection<String> handlingSetNames = getPreferences().getAssetHandlingSetNames();
        return handlingSetNames.toArray(new String[handlingSetNames.size()]);
    }

    @Override
    protected void finalize() {
        // Releases the native side before the superclass finalizer runs. Throwables from the
        // superclass are swallowed.
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable t) {
            // finalize must never throw an exception.
        }
    }

    private native void finalizeNative1();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CumulusSession that = (CumulusSession) o;

        // Two wrappers around the same native pointer are equal.
        return m_native == that.m_native;

    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the pointer, matching equals.
        return (int) m_native ^ (int) (m_native >> 32);
    }
    
    /**
     * Opens a saved collection file using the standard serial number.
     * @param collectionFile
     * @param bWriteAccess
     * @param user
     * @param password
     * @param writeAccessPassword
     * @return
     * @throws CumulusException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public CatalogCollection openCollection( File collectionFile, boolean bWriteAccess, String user, String password, String writeAccessPassword) throws CumulusException, FileNotFoundException, IOException {
        return openCollection( collectionFile, Cumulus.getSerialNumber( bWriteAccess ), bWriteAccess, user, password, writeAccessPassword );
    }
    
    /**
     * Reads a collection file, skipping its 22 byte header. The whole file after the header is
     * read into a buffer sized from available().
     */
    private static byte[] readCollectionData( File collectionFile ) throws IOException {
        FileInputStream f = new FileInputStream( collectionFile );
        try {
            int size = f.available();
            byte[] header = new byte[22];
            f.read( header );
            byte[] buffer = new byte[size - 22];
            f.read( buffer );
            return buffer;
        } finally {
            f.close();
        }
    }

    public CatalogCollection openCollection( File collectionFile, String sSerialNumber, boolean bWriteAccess, String user, String password, String writeAccessPassword) throws CumulusException, FileNotFoundException, IOException {
        // A missing file raises FileNotFoundException before the try, so it escapes unwrapped.
        if ( ! collectionFile.exists() ) throw new FileNotFoundException();
        try {
            // A file shorter than its header gives a negative array size, which the catch below
            // rewraps as a CumulusException.
            Pack collPack = new Pack( readCollectionData( collectionFile ) );

            // "DBSP" holds the server address ("Addr") and the original catalog spec ("Orig").
            // "ATCL" at the top level holds the record IDs.
            Pack dbSpec = collPack.getPackage( JPack.buildKey( "DBSP" ) );
            String sServer = dbSpec.getString( JPack.buildKey( "Addr" ) );

            Server server = Server.openConnection( sSerialNumber, bWriteAccess, sServer, user, password );

            ServerCatalogs serverCatalogs = server.getServerCatalogs();
            Pack dbOrigSpec = dbSpec.getPackage( JPack.buildKey( "Orig" ) );
            ServerCatalog serverCatalog = serverCatalogs.getServerCatalog( dbOrigSpec );
            CatalogCollection collection = serverCatalog.open( writeAccessPassword );

            // AddOnly is 0, the same value as FindNew. The find runs before the saved record IDs
            // are added.
            collection.find( "", Cumulus.AddOnly );

            collection.addRecordsByID( collPack.getIntArray( JPack.buildKey( "ATCL" ) ) );
            return collection;
        } catch( Exception e ) {
            // Every failure, including IO errors, is reported as CumulusException carrying only
            // the message.
            throw e instanceof CumulusException ? (CumulusException)e : new CumulusException( e.getMessage() );
        }
    }

    //
    // MultiCatalogCollection bindings
    //

    /**
     * Create a new MultiCatalogCollection for reading catalogs from several servers.
     * @return the MultiCatalogCollection, empty and ready for use.
     */
    public MultiCatalogCollection newMultiCatalogCollection() {
        MultiRecordItemCollection multiRecordItemCollection = newMultiRecordItemCollection();
        return new MultiCatalogCollection(this, multiRecordItemCollection );
    }

    /**
     * Create a new MultiRecordItemCollection object for reading and modifying items from several catalogs over several servers
     * @return returns the MultiRecordItemCollection, empty and ready for use.
     */
    public MultiRecordItemCollection newMultiRecordItemCollection( ) {
        return newMultiRecordItemCollection1();
    }
    private native MultiRecordItemCollection newMultiRecordItemCollection1();

    /**
     * Create a new MultiCategoryItemCollection object for reading categories
     * from a MultiCatalogCollection
     * @return an empty MultiCategoryItemCollection, ready for use.
     */
    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        return newMultiCategoryItemCollection1();
    }
    private native MultiCategoryItemCollection newMultiCategoryItemCollection1();

    //
    // Local collection bindings
    //

    /**
     * Create a new CatalogCollection object from a catalog file.  Will only work if it is a 
     * local Cumulus catalog file.
     * @param catalogFile {@link java.io.File} object pointing to the {@link Catalog} to open
     * @return a CatalogCollection object loaded with items from the catalog, or null
     */
    public CatalogCollection newCatalogCollection( File catalogFile ) {
        Catalog catalog = openCatalog( catalogFile );

        // null when openCatalog refuses the file.
        if ( catalog != null ) {
            RecordItemCollection recordItemCollection = catalog.newRecordItemCollection( true );
            CategoryItemCollection categoryItemCollection = catalog.newCategoryItemCollection();

            return new CatalogCollection( recordItemCollection, categoryItemCollection );
        } else {
            return null;
        }
    }

    /**
     * Open a local Cumulus catalog for use.
     * 
     * @param catalogFile {@link java.io.File} object pointing to the {@link Catalog} to open
     * @return Catalog object that has been opened, or null
     */
    public Catalog openCatalog( final File catalogFile ) {
        final Application application = Application.getInstance();

        // only single-user (1) and cross-client (5) applications can open local catalogs
        if ( application != null && ( application.getApplicationType() == 1 || application.getApplicationType() == 5 ) ) {
            return openCatalog1( catalogFile.getAbsolutePath() );
        } else {
            // Without an Application, or for any other application type, the result is null and
            // nothing is thrown.
            return null;
        }
    }
    private native Catalog openCatalog1( String catalogFilePath );
    
    /**
     * Always throws a CumulusException, this method is not supported.
     * @param collectionFile
     * @return
     * @throws CumulusException
     */
    public MultiCatalogCollection openCollection( File collectionFile) throws CumulusException {
        // Always throws, whatever file is passed.
        throw new CumulusException( "Unsupported method" );
    }
    
    public MultiCatalogCollection openCollection( File collectionFile, boolean bWriteAccess, String user, String password) throws CumulusException, FileNotFoundException, IOException {
        // Uses the same serial number that Cumulus.getSerialNumber picks for the file-based
        // single-catalog overload.
        return openCollection( collectionFile, Cumulus.getSerialNumber( bWriteAccess ), bWriteAccess, user, password );
    }
    
    public MultiCatalogCollection openCollection( File collectionFile, String sSerialNumber, boolean bWriteAccess, String user, String password) throws CumulusException, FileNotFoundException, IOException {
        MultiCatalogCollection col = null;
        JPack collPack = new JPack( readCollectionData( collectionFile ) );
        try {
            JPack dbSpecs = collPack.getPackage( JPack.buildKey( "DBSP" ) );
            final int colCount = dbSpecs.countItems();
            Map index2CatID = new HashMap( colCount );
            for ( int i = 0; i < colCount; i++ ) {
                JPack catSpec = new JPack( dbSpecs.getItemDataAt( i, 1115255909 ) );
    
                String sServer = catSpec.getString( JPack.buildKey( "Addr" ) );
    
                // Opens one connection per catalog spec, even when several specs name the same
                // server.
                Server server = Server.connectToServer( sSerialNumber, bWriteAccess, sServer, user, password );
    
                // The multi-catalog collection comes from the first server. With zero specs it
                // stays null.
                if ( col == null ) {
                    // add the first catalog
                    col = server.newMultiCatalogCollection();
                }
    
                ServerCatalogs serverCatalogs = server.getServerCatalogs();
                JPack dbOrigSpec = catSpec.getPackage( JPack.buildKey( "Orig" ) );
                // Converts between the two pack types through the raw bytes.
                ServerCatalog serverCatalog = serverCatalogs.getServerCatalog( new Pack(dbOrigSpec.getData()) );
    
                // Opened without a write-access password.
                CatalogCollection catCol = serverCatalog.open();
                catCol.find( "", Cumulus.AddOnly );
    
                col.addCatalogCollection( catCol );
    
                // Maps the spec's position in "DBSP" to the opened catalog's ID; the record list
                // below refers to catalogs by that position.
                index2CatID.put( new Integer( i ), new Integer( catCol.getCatalog().getID() ) );
            }
    
            // now create all the records
            final int[] catRecIDs = collPack.getIntArray( JPack.buildKey( "ATCL" ) );
            // "ATCL" here is flat pairs of [spec index, record ID]. [0, 17, 1, 42] adds record 17
            // from spec 0's catalog and record 42 from spec 1's. A trailing odd element is
            // ignored.
            for ( int i = 0; i < catRecIDs.length / 2; i++ ) {
                // An index missing from the map makes the unboxing throw NullPointerException,
                // which is not caught here.
                int catID = ( (Integer)index2CatID.get( new Integer( catRecIDs[2 * i] ) ) ).intValue();
                int recID = catRecIDs[2 * i + 1];
                col.addRecord( catID, recID );
            }
        } catch (  JPack.NoSuchElementException e ) {
            col = null;
        } catch (InvalidTypeException e) {
            col = null;
        }

        return col;
    }
}
