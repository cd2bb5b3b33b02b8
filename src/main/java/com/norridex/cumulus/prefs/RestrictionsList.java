/*
 * Keeps a list pack of UID strings and an in-memory list uids that mirrors it index for index, so
 * that removeUID can delete the pack item at the same index where it finds the UID in the list.
 * addUID appends to both only when the UID is absent. getUIDs returns a read-only snapshot with
 * the null placeholders removed.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RestrictionsList extends ListPackManager {
    private List<String> uids = new ArrayList<String>();

    protected RestrictionsList( JPack coreData, Saver saver, String path,
                                PreferencesImpl preferences,
                                ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
        initCache();
    }

    private void initCache() {
        int count = countOptions();
        for( int i = 0; i < count; i++ ) {
            try {
                // Items that cannot be read as strings are held as null so indexes match coreData.
                uids.add( coreData.getStringAt( i ) );
            } catch( JPack.NoSuchElementException nseex ) {
                uids.add( null );
            }
        }
    }

    /**
     * The duplicate check runs against the cache, so adding an existing UID changes neither the
     * cache nor the pack.
     */
    public void addUID( String uid ) {
        if( !uids.contains( uid ) ) {
            uids.add( uid );
            coreData.putStringAt( uid );
        }
    }

    /**
     * Returns whether the UID was in the cache; if the pack delete fails, the stack trace is
     * printed and the method still returns true.
     */
    public boolean removeUID( String uid ) {
        int i = uids.indexOf( uid );
        if( i > -1 ) {
            uids.remove( i );
            try {
                coreData.deleteItemAt( i );
            } catch( JPack.NoSuchElementException nseex ) {
                nseex.printStackTrace();
            }
        }
        return i > -1;
    }

    /**
     * Works on a copy, so a cache of [a, null, b] gives [a, b] and later changes do not show in
     * the returned collection.
     */
    public Collection<String> getUIDs() {
        List<String> present = new ArrayList<String>( uids );
        present.removeAll( Collections.singleton( (String) null ) );
        return Collections.unmodifiableCollection( present );
    }
    
    protected static boolean hasChildClasses() {
        return false;
    }
    
}
