/*
 * Stand-in for the native client library: the natives of MultiRecordItemCollection
 * (stubs.MultiCollectionState): records by ID, records found by their categories, and
 * collections saved on the server (stubs.SavedCollections).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.stubs.MultiCollectionState;
import com.norridex.cumulus.stubs.Query;
import com.norridex.cumulus.stubs.SavedCollections;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.Map;

final class StandInMultiRecordItemCollection {

    static RecordItem getRecordItemByID1(MultiRecordItemCollection self, int catalogID, int recordID) {
        return (RecordItem) StandInMultiItemCollection.getItemByID1(self, catalogID, recordID);
    }

    static RecordItemCollection getRecordItemCollection1(MultiRecordItemCollection self, int catalogID) {
        return (RecordItemCollection) StandInMultiItemCollection.getItemCollection1(self, catalogID);
    }

    /** Finds in each catalog the records assigned to its categories (catalogs not in the collection are opened). */
    static void find1(MultiRecordItemCollection self, Map<Integer, int[]> categoryIDs, int flags, int combine) {
        MultiCollectionState collection = StandInMultiItemCollection.state(self);
        categoryIDs.keySet().forEach(collection::partOrOpen);
        collection.find(part -> Query.assignedTo(part.open.catalog, categoryIDs.getOrDefault(part.open.catalog.id, new int[0]), flags),
                CombineMode.find(combine));
    }

    static JPack save1(MultiRecordItemCollection self, String collectionSetName, boolean shared, int type, Date expirationDate) {
        return SavedCollections.save(StandInMultiItemCollection.state(self), collectionSetName, shared, type, expirationDate);
    }

    private StandInMultiRecordItemCollection() {
    }
}
