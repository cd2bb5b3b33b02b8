/*
 * Manages report set records in a list pack and copies every create, copy and delete into the
 * preferences under the server settings report sets key. Each ReportSet wrapper gets a path built
 * from this list's path plus its name key and value, and is registered by name and list index.
 * getReportSet checks registered managers first, then scans the pack, wrapping and registering
 * each unregistered record and returning the one whose name matches exactly.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Contains the report sets of the server
 */
public class ReportSetList extends ListPackManager {
    /**
     * Declares the single child entry "List", whose records are ReportSet objects.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry( "List", ReportSet.class, "Report Set", true )
    };

    protected ReportSetList( JPack coreData, Saver saver, String path,
                             PreferencesImpl preferences,
                             ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    /**
     * The name is written into the new pack before createNamedSet receives that pack, so the
     * stored set already carries its name; the wrapper is then appended and registered at the
     * index that append returns.
     */
    public synchronized ReportSet create( String name ) throws CumulusException, InvalidNameException {
        if( Str.isEmpty( name ) ) {
            throw new InvalidNameException( "Empty name not allowed." );
        }
        ReportSet newSet = new ReportSet( JPack.newRecordPack(), saver,
                                      buildPath( path,
                                                 ReportSet.getPKKeys(),
                                                 ReportSet.getPKValues( name ) ),
                                      preferences, changeManager );
        newSet.setName( name );
        preferences.createNamedSet( ServerSettings.dataKeys[ServerSettings.REPORT_SETS], name, true, newSet.getPack() );

        int pos = append( newSet.getPack() );
        register( name, pos, newSet );

        return newSet;
    }

    /**
     * The null check comes first, so a null name raises NullPointerException rather than
     * InvalidNameException. The preferences receive the source pack under the new name, while the
     * list holds a new JPack built from the source's data and renamed to newName.
     */
    public synchronized ReportSet copy( String newName,
                                        ReportSet copySource )
                            throws CumulusException, InvalidNameException
    {
        if( copySource == null || newName == null ) {
            throw new NullPointerException( "source or name is null" );
        }
        if( Str.isEmpty( newName ) ) {
            throw new InvalidNameException( "Empty name not allowed." );
        }
        JPack pack = copySource.getPack();
        preferences.createNamedSet( ServerSettings.dataKeys[ServerSettings.REPORT_SETS],
                                    newName,
                                    true, pack );
        JPack binary = new JPack( pack.getData() );

        ReportSet newSet = new ReportSet( binary, saver,
                                    buildPath( path,
                                               ReportSet.getPKKeys(),
                                               ReportSet.getPKValues( newName ) ),
                                    preferences, changeManager );
        newSet.setName( newName );

        int pos = append( newSet.getPack() );
        register( newName, pos, newSet );

        return newSet;
    }
    /**
     * Deletes the given report set.
     */
    public void delete( ReportSet setToDelete ) throws CumulusException {
        // Both the preferences and the list are updated using the set's current name.
        preferences.deleteNamedSet( ServerSettings.dataKeys[ServerSettings.REPORT_SETS], setToDelete.getName() );
        remove( setToDelete.getName() );
    }
    
    /**
     * Adds one entry per pack item, and an item without a name item adds null, so result indexes
     * match pack indexes.
     */
    public List<String> getReportSetNames() {
        List<String> result = new ArrayList<String>();
        int maxSize = coreData.countItems();
        for( int i = 0 ; i < maxSize ; i++ ) {
            JPack core = null;
            try{
                core = coreData.getPackageAt( i );
            } catch( JPack.NoSuchElementException nseex ) {
                // The result is ignored
            }
            result.add( ReportSet.readName( core ) );
        }
        return result;
    }
    
    /**
     * Gets the ReportSet having name name, or null if none exists
     *
     * @param name The name of the set
     * @return The set found, or null if none was found
     */
    public ReportSet getReportSet( String name ) {
        ReportSet reportSet = ( ReportSet )getBaseManager( name );

        if( reportSet == null ) {
            int maxSize = coreData.countItems();
            for( int i = 0 ; i < maxSize ; i++ ) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt( i );
                } catch( JPack.NoSuchElementException nseex ) {
                    // The result is ignored
                }
                String foundName = ReportSet.readName( core );
                if( !isRegistered( foundName ) ) {
                    ReportSet reportSetTemp = new ReportSet( core, saver,
                        buildPath( path, ReportSet.getPKKeys(),
                                   ReportSet.getPKValues( foundName ) ),
                                            preferences, changeManager );
                    register( foundName, i, reportSetTemp );
                    // Uses equals, so unlike RenamerSetList the name's case must match exactly.
                    if( (reportSet == null)
                        && !Str.isEmpty( foundName )
                        && ( foundName.equals( name ) ) )
                    {
                        reportSet = reportSetTemp;
                    }
                }
            } // for
        } // if

        return reportSet;
    }
    
    /**
     * Checks the path entry's type, then returns ReportSet.class for every entry.
     */
    protected static Class getChildClass( PathEntry pathEntry ) {
        checkType( pathEntry );
        return ReportSet.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
