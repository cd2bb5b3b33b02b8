/*
 * Stand-in for the native client library: the natives of NotifyPrefsContainer, the paths a
 * session listens to in its settings tree (SettingsTree calls the up-call when they change).
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.stubs.Handles;

final class StandInNotifyPrefsContainer {

    private static SettingsTree.Listening state(NotifyPrefsContainer container) {
        return Handles.of(container);
    }

    static void addPreferencesChangeListener1(NotifyPrefsContainer self, String listenerPath) {
        SettingsTree.checkPath(listenerPath);
        state(self).paths.add(listenerPath);
    }

    static void removePreferencesChangeListener1(NotifyPrefsContainer self, String listenerPath) {
        state(self).paths.remove(listenerPath);
    }

    private StandInNotifyPrefsContainer() {
    }
}
