/*
 * Stand-in for the native client library: the natives of fieldvalue.DataSizeFieldValue: a size in bytes
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

final class StandInDataSizeFieldValue {

    static void initNative1(DataSizeFieldValue self) {
        Handles.attach(self, FieldValueState.unbound(FieldValueState.Kind.DATA_SIZE, null));
    }

    private static FieldValueState state(DataSizeFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(DataSizeFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(DataSizeFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(DataSizeFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(DataSizeFieldValue self, String locale, boolean displayAllUnits) {
        return displayAllUnits ? state(self).displayAllUnits(locale) : state(self).display(locale);
    }

    static void setFromDisplayString1(DataSizeFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(DataSizeFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    static long getCoreValue1(DataSizeFieldValue self) {
        Object value = state(self).value;
        return value == null ? 0 : (Long) value;
    }

    static void setCoreValue1(DataSizeFieldValue self, long value) {
        state(self).value = value;
    }

    private StandInDataSizeFieldValue() {
    }
}
