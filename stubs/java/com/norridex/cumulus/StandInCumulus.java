/*
 * Stand-in for the native client library: the natives of Cumulus (runtime start and stop,
 * language and tokens, tuning).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.LocalCatalogs;
import com.norridex.cumulus.stubs.StandInRuntime;

import java.io.File;

final class StandInCumulus {

    static void CumulusStart1(String path) {
        StandInRuntime.start(path);
    }

    /** The catalogs opened from files on this machine are written back to them. */
    static void CumulusStop1() {
        StandInRuntime.stop();
        LocalCatalogs.closeAll();
    }

    /** The core library is not needed by the stand-in; this tells whether the file is there. */
    static boolean loadGlobally(String libPath) {
        return new File(libPath).isFile();
    }

    static boolean addToPathEnvVar(String path) {
        return false; // only called on one other platform
    }

    static int getLanguageID() {
        return StandInRuntime.languageOfMachine();
    }

    static String findToken(int tokenID) {
        return StandInRuntime.token(tokenID);
    }

    static int getTokenID1(String token) {
        return StandInRuntime.tokenID(token);
    }

    /** The stand-in spawns no tools: there are none to limit. */
    static void setMaxTools(int maxTools) {
    }

    /** The stand-in spawns no tools: there is none to shut down. */
    static void setToolTimeout(int timeout) {
    }

    static void setAutomaticGarbageCollection(int objectsPerGC) {
        StandInRuntime.setObjectsPerGarbageCollection(objectsPerGC);
    }

    static void setAutomaticGarbageCollectionInterval1(int seconds) {
        StandInRuntime.setGarbageCollectionInterval(seconds);
    }

    static void requestGarbageCollection1() {
        StandInRuntime.collectGarbage();
    }

    private StandInCumulus() {
    }
}
