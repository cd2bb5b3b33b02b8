/*
 * Stand-in for the native client library: the natives of RecordItemCollection (stubs.CollectionState).
 */
package com.norridex.cumulus;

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

    private StandInRecordItemCollection() {
    }
}
