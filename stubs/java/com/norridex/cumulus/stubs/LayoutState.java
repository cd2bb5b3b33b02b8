/*
 * Stand-in for the native client library: what a Layout's handle stands for (a table of an open
 * catalog), and what a FieldDefinition's handle stands for (a field of that table).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;

public final class LayoutState {

    public final OpenCatalog open;
    public final String table;

    public LayoutState(OpenCatalog open, String table) {
        this.open = open;
        this.table = table;
    }

    /** A field of the layout, as its definition's handle refers to it. */
    public static final class FieldRef {
        public final LayoutState layout;
        public final GUID uid;

        public FieldRef(LayoutState layout, GUID uid) {
            this.layout = layout;
            this.uid = uid;
        }

        public Field field() {
            return Schema.require(layout.open.catalog, layout.table, uid);
        }
    }
}
