package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Fall back for jpack list.
 */
public class ListPackFallback implements PackFallback {
    /**
     * Supplies a new list-type pack when a fallback pack is needed.
     */
    public JPack generatePack() {
        return JPack.newListPack();
    }
}
