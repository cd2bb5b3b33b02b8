/*
 * Wraps the root record of the renamer settings and creates on first use the list of renamer sets
 * stored under its "List" key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * The root of the Renamer settings.
 */
public class RenamerSettingsRoot extends RecordPackWrapper {
    
    // LIST_OF_SETS -> RenamerSetList
    public static final int LIST_OF_SETS = JPack.buildKey( "List" );
    
    public RenamerSettingsRoot( JPack coreData ) {
        super( coreData );
    }

    @Override
    public JPack getPack() {
        return super.getPack();
    }
    
    /**
     * On the first call, reads the list pack (or the fallback list pack when the key is missing),
     * wraps it and registers it, so later calls return the same RenamerSetList instance.
     */
    public RenamerSetList getSetList() {
        RenamerSetList setList = ( RenamerSetList )get( LIST_OF_SETS );

        if( setList == null ) {
            JPack core = getOption( LIST_OF_SETS,
                                    FallbackProvider.getListPackFallback() );
            setList = new RenamerSetList( core );
            register( LIST_OF_SETS, setList );
        }
        
        return setList;
    }
}
