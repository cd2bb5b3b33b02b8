/*
 * Stand-in for the native client library: the natives of UserUIDFieldValue, answered from the
 * user store of the stand-in server.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.RoleState;
import com.norridex.cumulus.stubs.UserStore;

final class StandInUserUIDFieldValue {

    /** The login name of the user, or the name of the role, with that unique ID. */
    static String getDisplayString3(Server server, String userUID) {
        UserStore store = UserStore.of(Handles.<Connection>of(server).check().server);
        for (RoleState role : store.roles())
            if (role.uniqueID.equals(userUID))
                return role.name();
        return store.userByUniqueID(userUID).login;
    }

    private StandInUserUIDFieldValue() {
    }
}
