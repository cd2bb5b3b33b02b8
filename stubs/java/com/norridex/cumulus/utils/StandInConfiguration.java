/*
 * Stand-in for the native client library: the natives of utils.Configuration, read from the
 * configuration file in the install folder (stubs/cumulus.properties).
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.stubs.StandInRuntime;

final class StandInConfiguration {

    static String getStringValue1(String key) {
        return StandInRuntime.configuration(key);
    }

    /** An unknown or non-numeric key gives 0. */
    static int getIntegerValue1(String key) {
        String value = StandInRuntime.configuration(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean getBooleanValue1(String key) {
        return Boolean.parseBoolean(StandInRuntime.configuration(key));
    }

    private StandInConfiguration() {
    }
}
