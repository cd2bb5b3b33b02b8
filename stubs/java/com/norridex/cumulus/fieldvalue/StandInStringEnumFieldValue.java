/*
 * Stand-in for the native client library: the natives of fieldvalue.StringEnumFieldValue: the IDs of string enum entries of a field
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

final class StandInStringEnumFieldValue {

    static void initNative1(StringEnumFieldValue self, FieldDefinition fieldDefinition) {
        Handles.attach(self, FieldValueState.empty(FieldValueState.Kind.STRING_ENUM, Handles.of(fieldDefinition)));
    }

    private static FieldValueState state(StringEnumFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(StringEnumFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(StringEnumFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(StringEnumFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(StringEnumFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(StringEnumFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(StringEnumFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    static boolean supportsMultipleValues1(StringEnumFieldValue self) {
        return state(self).field.interpretation() == Field.MULTIPLE_VALUES;
    }

    /** The first ID; -1 for none. */
    static int getID1(StringEnumFieldValue self) {
        int[] ids = state(self).ids();
        return ids.length == 0 ? -1 : ids[0];
    }

    static void setID1(StringEnumFieldValue self, int enumID) {
        state(self).setIDs(new int[] { enumID });
    }

    static int[] getIDs1(StringEnumFieldValue self) {
        return state(self).ids();
    }

    static void setIDs1(StringEnumFieldValue self, int[] ids) {
        state(self).setIDs(ids);
    }

    private StandInStringEnumFieldValue() {
    }
}
