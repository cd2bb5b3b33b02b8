/*
 * Callbacks run before and after a preferences pack is saved.
 */
package com.norridex.cumulus.prefs;

public interface PackListener {
    void prepareToSavePack();

    void packSaved();
}
