/*
 * Stand-in for the native client library: the natives of fieldvalue.LengthInInchFieldValue: a length in inches, shown in a measurement unit
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.utils.LanguageManager;

final class StandInLengthInInchFieldValue {

    static void initNative1(LengthInInchFieldValue self, CumulusSession session) {
        Handles.attach(self, FieldValueState.unbound(FieldValueState.Kind.LENGTH, session == null ? null : Handles.of(session)));
    }

    private static FieldValueState state(LengthInInchFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(LengthInInchFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(LengthInInchFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(LengthInInchFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(LengthInInchFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(LengthInInchFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(LengthInInchFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    static String getDisplayString3(LengthInInchFieldValue self, String locale, int measurementUnitID) {
        return state(self).length(LanguageManager.createLocale(locale), measurementUnitID);
    }

    static double getCoreValue1(LengthInInchFieldValue self) {
        Object value = state(self).value;
        return value == null ? 0 : (Double) value;
    }

    static void setCoreValue1(LengthInInchFieldValue self, double value) {
        state(self).value = value;
    }

    private StandInLengthInInchFieldValue() {
    }
}
