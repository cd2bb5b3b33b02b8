/*
 * Stand-in for the native client library: the natives of UserContext, answered from the
 * session's user on the stand-in server.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.UserState;

final class StandInUserContext {

    private static SessionState session(UserContext context) {
        return Handles.of(context);
    }

    private static UserState user(UserContext context) {
        return session(context).user;
    }

    static CumulusSession getCumulusSession1(UserContext self) {
        SessionState session = session(self);
        return Handles.make(CumulusSession.class, session, session.remote);
    }

    static String getUniqueUserID1(UserContext self) {
        return user(self).uniqueID;
    }

    static String getLoginName1(UserContext self) {
        return user(self).login;
    }

    static boolean hasPermission1(UserContext self, String permission, Catalog catalog) {
        return user(self).hasPermission(permission, Handles.<OpenCatalog>of(catalog).catalog.id);
    }

    static boolean hasServerPermission1(UserContext self, String permission) {
        return user(self).hasServerPermission(permission);
    }

    private StandInUserContext() {
    }
}
