/*
 * Stand-in for the native client library: the natives of RecordItemCollection (stubs.CollectionState):
 * new records, and records found by their categories.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Query;

final class StandInRecordItemCollection {

    static Item createItem1(RecordItemCollection self, String permissions) {
        return createRecordItem1(self, permissions);
    }

    static RecordItem createRecordItem1(RecordItemCollection self, String permissions) {
        return (RecordItem) StandInItemCollection.state(self).create(permissions).wrapper();
    }

    static RecordItem getRecordItemByID1(RecordItemCollection self, int recordID) {
        return (RecordItem) StandInItemCollection.state(self).item(recordID).wrapper();
    }

    /** Finds the records assigned to the categories; the number of records the collection then shows. */
    static int find1(RecordItemCollection self, int[] categoryIDs, int flags, int combineMode) {
        CollectionState collection = StandInItemCollection.state(self);
        collection.find(Query.assignedTo(collection.open.catalog, categoryIDs, flags), CombineMode.find(combineMode));
        return collection.view().size();
    }

    private StandInRecordItemCollection() {
    }
}
