/*
 * Stand-in for the native client library: the natives of FieldListEntry, answered from the module
 * field it stands for (stubs.ModuleFieldState).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ModuleFieldState;

final class StandInFieldListEntry {

    private static ModuleFieldState state(FieldListEntry entry) {
        return Handles.of(entry);
    }

    static CumulusSession getCumulusSession1(FieldListEntry self) {
        return state(self).session.cumulusSession();
    }

    static int[] getStringEnumIDs1(FieldListEntry self, int languageID) {
        return state(self).field.enumIDs().stream().mapToInt(Integer::intValue).toArray();
    }

    static String getStringEnumName1(FieldListEntry self, int enumID, int languageID) {
        return state(self).field.enumName(enumID, languageID);
    }

    static String getModuleName1(FieldListEntry self, int language) {
        ModuleFieldState state = state(self);
        return state.moduleNames.hasItem(language) ? state.moduleNames.getString(language) : self.getModuleName();
    }

    static String getName1(FieldListEntry self, int language) {
        return state(self).field.name(language);
    }

    /** The fields of the rows of a table field: its nested field list. */
    static GUID[] getTableFieldUIDs1(FieldListEntry self) {
        return state(self).field.rowFields().stream().map(Field::uid).toArray(GUID[]::new);
    }

    private StandInFieldListEntry() {
    }
}
