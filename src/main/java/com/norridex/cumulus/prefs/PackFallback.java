package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Provides a pack that will be used when a pack does not exist in the
 * core data.
 */
public interface PackFallback {
    /**
     * generates the fallback pack
     *
     * @return the pack that is used when a pack does not exist on the server
     */
    JPack generatePack();
}
