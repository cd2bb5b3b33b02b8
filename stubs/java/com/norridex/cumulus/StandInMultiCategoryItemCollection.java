/*
 * Stand-in for the native client library: the natives of MultiCategoryItemCollection
 * (stubs.MultiCollectionState).
 */
package com.norridex.cumulus;

final class StandInMultiCategoryItemCollection {

    static CategoryItem getCategoryItemByID1(MultiCategoryItemCollection self, int catalogID, int itemID) {
        return (CategoryItem) StandInMultiItemCollection.getItemByID1(self, catalogID, itemID);
    }

    static CategoryItemCollection getCategoryItemCollection1(MultiCategoryItemCollection self, int catalogID) {
        return (CategoryItemCollection) StandInMultiItemCollection.getItemCollection1(self, catalogID);
    }

    private StandInMultiCategoryItemCollection() {
    }
}
