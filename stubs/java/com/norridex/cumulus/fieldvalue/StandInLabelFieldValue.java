/*
 * Stand-in for the native client library: the natives of fieldvalue.LabelFieldValue: a label: an entry of a label list, known by its name or its colour
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

final class StandInLabelFieldValue {

    static void initNative1(LabelFieldValue self, FieldDefinition fieldDefinition) {
        Handles.attach(self, FieldValueState.empty(FieldValueState.Kind.LABEL, Handles.of(fieldDefinition)));
    }

    private static FieldValueState state(LabelFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(LabelFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(LabelFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(LabelFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(LabelFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(LabelFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(LabelFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    /** The colour of the label; 0 for none. */
    static int getColor1(LabelFieldValue self) {
        int[] ids = state(self).ids();
        return ids.length == 0 ? 0 : state(self).field.enumColour(ids[0]);
    }

    /** Sets the label of this colour. */
    static void setColor1(LabelFieldValue self, int color) {
        FieldValueState state = state(self);
        int label = state.field.enumIDs().stream().filter(id -> state.field.enumColour(id) == color).findFirst()
                .orElseThrow(() -> new InvalidArgumentException("no label of colour " + color));
        state.setIDs(new int[] { label });
    }

    static int getID1(LabelFieldValue self) {
        int[] ids = state(self).ids();
        return ids.length == 0 ? -1 : ids[0];
    }

    static void setID1(LabelFieldValue self, int enumID) {
        state(self).setIDs(new int[] { enumID });
    }

    private StandInLabelFieldValue() {
    }
}
