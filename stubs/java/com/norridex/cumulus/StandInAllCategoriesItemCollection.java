/*
 * Stand-in for the native client library: the natives of AllCategoriesItemCollection: the
 * categories of the catalog that a query finds (stubs.Query).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.Query;

import java.util.Locale;
import java.util.function.Predicate;

final class StandInAllCategoriesItemCollection {

    static int[] getCategoryItemIDs1(AllCategoriesItemCollection self, String query, int flagMask) {
        CollectionState categories = StandInItemCollection.state(self);
        Predicate<ItemState> found = Query.parse(query, categories.open.catalog, categories.table, flagMask, Locale.getDefault());
        return categories.ids().stream().filter(id -> found.test(categories.tableState().item(id))).mapToInt(Integer::intValue).toArray();
    }

    private StandInAllCategoriesItemCollection() {
    }
}
