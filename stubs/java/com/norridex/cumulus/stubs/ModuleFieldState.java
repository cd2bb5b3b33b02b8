/*
 * Stand-in for the native client library: what a FieldListEntry's handle stands for: a field that
 * a module offers, described as a catalog field is (stubs.Field), with the module's names by
 * language. The module registry makes the entries with entry().
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public final class ModuleFieldState {

    public final SessionState session;
    public final Field field;
    /** The module's names by language ID. */
    public final JPack moduleNames;

    private ModuleFieldState(SessionState session, Field field, JPack moduleNames) {
        this.session = session;
        this.field = field;
        this.moduleNames = moduleNames;
    }

    /**
     * The entry of a module field, from the field's description in catalog field form (see
     * stubs.Field) and the module's names by language (language 0: the default name).
     */
    public static FieldListEntry entry(SessionState session, GUID moduleClassUID, JPack fieldPack, JPack moduleNames, int flags,
                                       String defaultMasterCategory) {
        Field field = new Field(null, fieldPack);
        return Handles.make(FieldListEntry.class, new ModuleFieldState(session, field, moduleNames), moduleClassUID, field.uid(),
                field.type(), field.interpretation(), flags, moduleNames.hasItem(0) ? moduleNames.getString(0) : "", field.name(0),
                defaultMasterCategory);
    }
}
