/*
 * Callback hooks run before and after startup and shutdown.
 */
package com.norridex.cumulus;

public interface StartStopListener {
    void beforeStartup(boolean reloadPlugins);
    void afterStartup();
    void beforeShutdown();
    void afterShutdown();
}
