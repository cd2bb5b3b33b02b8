/*
 * Stand-in for the native client library: the natives of fieldvalue.UserUIDFieldValue: the unique ID of a user of the server, shown as the user's login name
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

final class StandInUserUIDFieldValue {

    private static FieldValueState state(UserUIDFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(UserUIDFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(UserUIDFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(UserUIDFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(UserUIDFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(UserUIDFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(UserUIDFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    static String getDisplayString3(Server server, String userUID) {
        return FieldValueState.userName(Handles.<Connection>of(server).check().server, userUID);
    }

    static String getUserUID1(UserUIDFieldValue self) {
        return (String) state(self).value;
    }

    static void setUserUID1(UserUIDFieldValue self, String userUID) {
        state(self).value = userUID;
    }

    private StandInUserUIDFieldValue() {
    }
}
