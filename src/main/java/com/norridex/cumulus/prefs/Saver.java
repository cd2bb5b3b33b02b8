package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Gets informed of changes to Sub Packs so that the parent can be updated
 */
public interface Saver {
    /**
     * Called with the key of the changed sub pack and its new contents.
     */
    public void save( String key, JPack pack );
}
