/*
 * Stand-in for the native client library: the natives of FieldDefinition, answered from the
 * field's entry in the catalog settings (stubs.Field).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.LayoutState;

final class StandInFieldDefinition {

    private static LayoutState.FieldRef ref(FieldDefinition definition) {
        return Handles.of(definition);
    }

    static int[] getStringEnumIDs1(FieldDefinition self, int languageID) {
        return ref(self).field().enumIDs().stream().mapToInt(Integer::intValue).toArray();
    }

    static String getStringEnumName1(FieldDefinition self, int enumID, int languageID) {
        String name = ref(self).field().enumName(enumID, languageID);
        if (name == null)
            throw new InvalidArgumentException("no entry " + enumID + " in " + self.getFieldUID());
        return name;
    }

    static Layout getLayout1(FieldDefinition self) {
        LayoutState layout = ref(self).layout;
        return StandInLayout.make(layout.open, layout.table);
    }

    static CumulusSession getCumulusSession1(FieldDefinition self) {
        return ref(self).layout.open.session.cumulusSession();
    }

    private StandInFieldDefinition() {
    }
}
