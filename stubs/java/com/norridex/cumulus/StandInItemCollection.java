/*
 * Stand-in for the native client library: the natives of ItemCollection, working on the
 * collection's handle (stubs.CollectionState).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.SessionState;

import java.util.List;

final class StandInItemCollection {

    static CollectionState state(ItemCollection collection) {
        return Handles.of(collection);
    }

    static CumulusSession getCumulusSession1(ItemCollection self) {
        SessionState session = state(self).open.session;
        return Handles.make(CumulusSession.class, session, session.remote);
    }

    static Layout getLayout1(ItemCollection self) {
        CollectionState collection = state(self);
        return StandInLayout.make(collection.open, collection.table);
    }

    static Item createItem1(ItemCollection self, String permissionTemplate) {
        return state(self).create(permissionTemplate).wrapper();
    }

    static Item getItemByID1(ItemCollection self, int itemID) {
        return state(self).item(itemID).wrapper();
    }

    static int getItemCount1(ItemCollection self) {
        return state(self).ids().size();
    }

    static boolean hasItem1(ItemCollection self, int itemID) {
        return state(self).ids().contains(itemID);
    }

    static int[] getItemIDs1(ItemCollection self, int startIndex, int numIDs) {
        List<Integer> ids = state(self).ids();
        int from = Math.max(0, Math.min(startIndex, ids.size()));
        return ids.subList(from, Math.min(ids.size(), from + Math.max(0, numIDs))).stream().mapToInt(Integer::intValue).toArray();
    }

    private StandInItemCollection() {
    }
}
