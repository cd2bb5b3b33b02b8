/*
 * Stand-in for the native client library: the natives of CategoryItemCollection: its categories
 * and the category tree (stubs.CategoryTree). The visible tree holds the master categories and,
 * below each expanded category, its sub-categories.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.CategoryTree;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.Query;
import com.norridex.cumulus.stubs.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

final class StandInCategoryItemCollection {

    private static CategoryTree tree(CategoryItemCollection collection) {
        return new CategoryTree(StandInItemCollection.state(collection).open.catalog);
    }

    static CategoryItem getCategoryItemByID1(CategoryItemCollection self, int categoryItemID) {
        return (CategoryItem) StandInItemCollection.state(self).item(categoryItemID).wrapper();
    }

    static CategoryItem getCategoryTreeCatalogRootCategory1(CategoryItemCollection self) {
        return getCategoryItemByID1(self, Schema.ROOT_CATEGORY);
    }

    static int countTotalCategoryTreeItems1(CategoryItemCollection self) {
        return tree(self).below(Schema.ROOT_CATEGORY).size();
    }

    private static List<Integer> visible(CategoryTree tree, int parent, int[] expandedCategoryIDs) {
        List<Integer> visible = new ArrayList<>();
        for (int child : tree.children(parent)) {
            visible.add(child);
            if (Arrays.stream(expandedCategoryIDs).anyMatch(id -> id == child))
                visible.addAll(visible(tree, child, expandedCategoryIDs));
        }
        return visible;
    }

    static int countCategoryTreeItems1(CategoryItemCollection self, int[] expandedCategoryIDs) {
        return visible(tree(self), Schema.ROOT_CATEGORY, expandedCategoryIDs).size();
    }

    static boolean hasCategoryTreeItem1(CategoryItemCollection self, int categoryItemID) {
        return categoryItemID != Schema.ROOT_CATEGORY && tree(self).exists(categoryItemID);
    }

    /** Nothing in the stand-in disables a category, so excluding disabled ones leaves the tree as it is. */
    static int[] getCategoryTreeItemIDs1(CategoryItemCollection self, int startIndex, int count, int[] expandedCategoryIDs,
                                         boolean excludeDisabledCategories) {
        return StandInItemCollection.page(visible(tree(self), Schema.ROOT_CATEGORY, expandedCategoryIDs), startIndex, count).stream()
                .mapToInt(Integer::intValue).toArray();
    }

    static CategoryItem getCategoryTreeItemByIndex1(CategoryItemCollection self, int index, int[] expandedCategoryIDs) {
        List<Integer> visible = visible(tree(self), Schema.ROOT_CATEGORY, expandedCategoryIDs);
        if (index < 0 || index >= visible.size())
            throw new InvalidArgumentException("no category tree item at " + index);
        return getCategoryItemByID1(self, visible.get(index));
    }

    static int getCategoryTreeItemIndex1(CategoryItemCollection self, int categoryID, int[] expandedCategoryIDs) {
        int index = visible(tree(self), Schema.ROOT_CATEGORY, expandedCategoryIDs).indexOf(categoryID);
        if (index < 0)
            throw new InvalidArgumentException("category " + categoryID + " is not in the visible category tree");
        return index;
    }

    static int[] sortCategoryIDsAccordingToCategoryTree1(CategoryItemCollection self, int[] categoryIDs) {
        return Arrays.stream(categoryIDs).boxed().sorted(tree(self).order()).mapToInt(Integer::intValue).toArray();
    }

    static int[] findCategoryIDs1(CategoryItemCollection self, String categoryName) {
        CategoryTree tree = tree(self);
        return tree.below(Schema.ROOT_CATEGORY).stream().filter(id -> tree.name(id).equals(categoryName)).mapToInt(Integer::intValue).toArray();
    }

    static int getCategoryTreeItemIDByPath1(CategoryItemCollection self, CategoryItem parent, String categoryTreePath) {
        int id = tree(self).find(parent == null ? Schema.ROOT_CATEGORY : parent.getID(), categoryTreePath);
        if (id < 0)
            throw new InvalidArgumentException("no category at " + categoryTreePath);
        return id;
    }

    /** Pairs of category ID and the number of records of the catalog assigned to it (as the flags widen it). */
    static int[] getNumberOfAssignedRecords1(CategoryItemCollection self, int[] categoryIDs, int findFlags) {
        CollectionState collection = StandInItemCollection.state(self);
        List<ItemState> records = collection.open.catalog.table(Schema.RECORDS).itemList();
        return Arrays.stream(categoryIDs).flatMap(id -> {
            Predicate<ItemState> assigned = Query.assignedTo(collection.open.catalog, new int[] { id }, findFlags);
            return IntStream.of(id, (int) records.stream().filter(assigned).count());
        }).toArray();
    }

    private StandInCategoryItemCollection() {
    }
}
