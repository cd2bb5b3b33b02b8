/*
 * Stand-in for the native client library: the natives of PreferencesImpl, answered from the
 * settings tree (SettingsTree) of the session's server, or of this machine for a local session.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.utils.JPack;

final class StandInPreferencesImpl {

    private static SessionState state(CumulusSession session) {
        return Handles.of(session);
    }

    private static SettingsTree tree(CumulusSession session) {
        return SettingsTree.of(state(session));
    }

    static JPack loadPreferences1(PreferencesImpl self, CumulusSession session, String path) {
        return tree(session).load(state(session).user, path);
    }

    static void savePreferences1(PreferencesImpl self, CumulusSession session, String path, JPack pack) {
        tree(session).save(path, pack);
    }

    static JPack createNamedSet1(PreferencesImpl self, CumulusSession session, int key, String newName, boolean shared, JPack data) {
        return tree(session).createNamedSet(state(session).user, key, newName, shared, data);
    }

    static void renameNamedSet1(PreferencesImpl self, CumulusSession session, int key, String oldName, String newName) {
        tree(session).renameNamedSet(state(session).user, key, oldName, newName);
    }

    static void deleteNamedSet1(PreferencesImpl self, CumulusSession session, int key, String name) {
        tree(session).deleteNamedSet(state(session).user, key, name);
    }

    static NotifyPrefsContainer createNotifyPrefsContainer1(CumulusSession session) {
        return Handles.make(NotifyPrefsContainer.class, tree(session).listen(session));
    }

    /** The session user's settings become the settings of this machine's user, whom local sessions use. */
    static void writePreferencesForLocalUser1(PreferencesImpl self, CumulusSession session) {
        SettingsTree.ofMachine().putUserSettings(SessionState.MACHINE_USER, tree(session).userSettings(state(session).user));
    }

    private StandInPreferencesImpl() {
    }
}
