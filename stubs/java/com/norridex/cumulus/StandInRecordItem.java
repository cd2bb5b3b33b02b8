/*
 * Stand-in for the native client library: the natives of RecordItem: its collection and the
 * categories assigned to it (the Categories field, UID_REC_CATEGORIES).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemHandle;

final class StandInRecordItem {

    static RecordItemCollection getRecordItemCollection1(RecordItem self) {
        return (RecordItemCollection) ItemHandle.of(self).collection.wrapper();
    }

    static CategoriesFieldValue getCategoriesValue1(RecordItem self) {
        ItemHandle item = ItemHandle.of(self);
        return Handles.make(CategoriesFieldValue.class,
                FieldValueState.of(FieldValueState.Kind.CATEGORIES, item, item.field(GUID.UID_REC_CATEGORIES)));
    }

    static void setCategoriesValue1(RecordItem self, CategoriesFieldValue value) {
        ItemHandle item = ItemHandle.of(self);
        item.field(GUID.UID_REC_CATEGORIES);
        int[] ids = Handles.<FieldValueState>of(value).ids();
        item.set(GUID.UID_REC_CATEGORIES, ids.length == 0 ? null : ids.clone());
    }

    private StandInRecordItem() {
    }
}
