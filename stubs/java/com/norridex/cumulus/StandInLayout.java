/*
 * Stand-in for the native client library: the natives of Layout and FieldDefinition's layout,
 * answered from the table's field list in the catalog settings (stubs.Schema).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.LayoutState;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.Schema;

import java.util.List;

final class StandInLayout {

    static LayoutState state(Layout layout) {
        return Handles.of(layout);
    }

    static Layout make(OpenCatalog open, String table) {
        if (!Schema.hasTable(open.catalog, table))
            throw new CumulusException("table " + table + " not found");
        return Handles.make(Layout.class, new LayoutState(open, table), table);
    }

    private static List<Field> fields(Layout layout, boolean withComputed) {
        LayoutState state = state(layout);
        return Schema.fields(state.open.catalog, state.table, withComputed);
    }

    /** The UID of the field with this short ID; null if there is none. */
    static GUID findFieldUID1(Layout self, int fieldID) {
        return fields(self, true).stream().filter(field -> field.shortID() == fieldID).map(Field::uid).findFirst().orElse(null);
    }

    /** Virtual fields are those whose values the server computes. */
    static GUID[] getFieldUIDs1(Layout self, boolean includeVirtual) {
        return fields(self, includeVirtual).stream().map(Field::uid).toArray(GUID[]::new);
    }

    /** The fields that have validators. */
    static GUID[] getFieldUIDsWithValidators1(Layout self) {
        return fields(self, true).stream().filter(Field::hasValidators).map(Field::uid).toArray(GUID[]::new);
    }

    static boolean hasFieldDefinition1(Layout self, GUID fieldUID) {
        LayoutState state = state(self);
        return Schema.field(state.open.catalog, state.table, fieldUID) != null;
    }

    static FieldDefinition getFieldDefinition1(Layout self, GUID fieldUID) {
        LayoutState state = state(self);
        Field field = Schema.field(state.open.catalog, state.table, fieldUID);
        if (field == null)
            throw new InvalidArgumentException("no field " + fieldUID + " in the layout of " + state.table);
        return Handles.make(FieldDefinition.class, new LayoutState.FieldRef(state, fieldUID), field.definition());
    }

    static Catalog getCatalog1(Layout self) {
        OpenCatalog open = state(self).open;
        return Handles.make(Catalog.class, open, open.catalog.id);
    }

    private StandInLayout() {
    }
}
