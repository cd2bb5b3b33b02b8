/*
 * Keeps an ordered list pack of renamer set records and registers RenamerSet wrappers for them by
 * name and list index. getSet tries the registered wrappers first, then scans the pack, wrapping
 * and registering every record not yet registered and returning the first whose name matches
 * ignoring case. createSet, replaceSet and deleteSet all look up through getSet, so they also see
 * records that were never wrapped. getSetNames reads names straight from the pack, skipping
 * unreadable items and empty names.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains the Renamer sets of the server
 */
public class RenamerSetList extends ListPackWrapper {
    public RenamerSetList(JPack coreData) {
        super( coreData );
    }

    /**
     * Returns the existing set when getSet finds the name; otherwise builds a new record, names
     * it, appends it and registers the wrapper at the index that append returns.
     */
    public RenamerSet createSet( String name ) {
        RenamerSet set = getSet( name );
        if( set == null ) {
            JPack pack = JPack.newRecordPack();
            set = new RenamerSet( pack );
            set.setName( name );
            int pos = append( pack );
            register( name, pos, set );
        }
        return set;
    }

    public Collection<String> getSetNames() {
        int maxSize = coreData.countItems();
        ArrayList<String> result = new ArrayList<>( maxSize );

        for( int i = 0; i < maxSize; i++ ) {
            JPack core = null;
            try {
                core = coreData.getPackageAt( i );
            } catch( JPack.NoSuchElementException nseex ) {
                continue;
            }
            String name = RenamerSet.readName( core );
            if( !Str.isEmpty( name ) ) {
                result.add( name );
            }
        }

        return result;
    }

    public RenamerSet getSet( String name ) {
        
        RenamerSet set = ( RenamerSet )get( name );

        if( set == null ) {

            // Runs only on a miss; the loop does not stop at a match, so one scan registers every
            // remaining record.
            int maxSize = coreData.countItems();
            for( int i = 0 ; i < maxSize ; i++ ) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt( i );

                    String foundName = RenamerSet.readName( core );
                    // Skipping registered names keeps a second wrapper from being made for the
                    // same record on later scans.
                    if( !isRegistered( foundName ) ) {
                        RenamerSet setFoundTemp = new RenamerSet( core );
                        register( foundName, i, setFoundTemp );

                        if( (set == null)
                            && !Str.isEmpty( foundName ) 
                            && foundName.equalsIgnoreCase( name ) )
                        {
                            set = setFoundTemp;
                        }
                    }
                } catch( JPack.NoSuchElementException nseex ) {
                    // The result is ignored
                }
            } // for
        }
        
        return set;
    }

    /**
     * The position is read before remove because it is needed once the entry is gone; a set found
     * at index 2 gets its replacement pack inserted at index 2, keeping the list order. A set with
     * an unknown name is appended to the end.
     */
    public void replaceSet( RenamerSet set ) {
        String name = set.getName();
        if( getSet( name ) != null ) {
            int posOfPack = getPos( name );
            remove( name );
            insert( set.getPack(), posOfPack );
        } else {
            append( set.getPack() );
        }
    }
    
    /**
     * Unknown names are a no-op.
     */
    public void deleteSet( String name ) {
        if( getSet( name ) != null ) {
            remove( name );
        }
    }
}
