/*
 * Stand-in for the native client library: the natives of CategoryItem: the category tree
 * (stubs.CategoryTree) and new categories below this one, saved at once.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.CategoryTree;
import com.norridex.cumulus.stubs.ItemHandle;
import com.norridex.cumulus.stubs.Schema;

import java.util.List;

final class StandInCategoryItem {

    private static ItemHandle item(CategoryItem category) {
        return ItemHandle.of(category);
    }

    private static CategoryTree tree(CategoryItem category) {
        return new CategoryTree(item(category).catalog());
    }

    /** The category with this ID, got through the same collection; null for -1. */
    private static CategoryItem category(CategoryItem self, int id) {
        return id < 0 ? null : (CategoryItem) item(self).collection.item(id).wrapper();
    }

    static CategoryItemCollection getCategoryItemCollection1(CategoryItem self) {
        return (CategoryItemCollection) item(self).collection.wrapper();
    }

    static void deleteItem1(CategoryItem self) {
        item(self).delete();
    }

    static boolean hasSubCategories1(CategoryItem self) {
        return !tree(self).children(self.getID()).isEmpty();
    }

    static int[] getSubCategoryIDs1(CategoryItem self) {
        return tree(self).children(self.getID()).stream().mapToInt(Integer::intValue).toArray();
    }

    private static int type(CategoryItem category) {
        Object type = item(category).value(GUID.UID_CAT_TYPE);
        return type instanceof Integer ? (Integer) type : CategoryType.NORMAL.getID();
    }

    static CategoryItem getOriginalCategory1(CategoryItem self) {
        Object original = item(self).value(GUID.UID_CAT_ORIGINAL_ID);
        if (type(self) != CategoryType.RELATED.getID() || !(original instanceof Integer))
            throw new CumulusException("category " + self.getID() + " is not a related category");
        return category(self, (Integer) original);
    }

    static int[] getRelatedCategoryIDs1(CategoryItem self) {
        return item(self).catalog().table(Schema.CATEGORIES).itemList().stream()
                .filter(category -> Integer.valueOf(CategoryType.RELATED.getID()).equals(category.values.get(GUID.UID_CAT_TYPE))
                        && Integer.valueOf(self.getID()).equals(category.values.get(GUID.UID_CAT_ORIGINAL_ID)))
                .mapToInt(category -> category.id).toArray();
    }

    static CategoryItem getParentCategoryItem1(CategoryItem self) {
        return category(self, tree(self).parent(self.getID()));
    }

    static CategoryItem getNextSiblingCategoryItem1(CategoryItem self) {
        CategoryTree tree = tree(self);
        int parent = tree.parent(self.getID());
        List<Integer> siblings = parent < 0 ? List.of(self.getID()) : tree.children(parent);
        int at = siblings.indexOf(self.getID());
        return category(self, at + 1 < siblings.size() ? siblings.get(at + 1) : -1);
    }

    static CategoryItem getFirstChildCategoryItem1(CategoryItem self) {
        List<Integer> children = tree(self).children(self.getID());
        return category(self, children.isEmpty() ? -1 : children.get(0));
    }

    static boolean canBeChildOf1(CategoryItem self, CategoryItem parent) {
        return tree(self).canBeChildOf(self.getID(), parent.getID());
    }

    static int getType1(CategoryItem self) {
        return type(self);
    }

    /** Nothing in the stand-in disables a category. */
    static boolean isDisabled1(CategoryItem self) {
        return false;
    }

    static int getLevel1(CategoryItem self) {
        return tree(self).level(self.getID());
    }

    static String getCategoryTreePath1(CategoryItem self) {
        return tree(self).path(self.getID());
    }

    static int[] getCategoryTreePathIDs1(CategoryItem self) {
        return tree(self).pathIDs(self.getID()).stream().mapToInt(Integer::intValue).toArray();
    }

    /** A new category of a type below this one, with these values, saved at once. */
    private static CategoryItem create(CategoryItem self, String name, CategoryType type, Object... values) {
        ItemHandle category = item(self).collection.create(null);
        category.set(GUID.UID_CAT_PARENT_ID, self.getID());
        category.set(GUID.UID_CAT_NAME, name);
        category.set(GUID.UID_CAT_TYPE, type.getID());
        for (int i = 0; i < values.length; i += 2)
            category.set((GUID) values[i], values[i + 1]);
        category.save();
        return (CategoryItem) category.wrapper();
    }

    static CategoryItem createCategoryItem1(CategoryItem self, String name) {
        return create(self, name, CategoryType.NORMAL);
    }

    /** The category at the path below this one, made where missing. */
    static CategoryItem createCategoryItems1(CategoryItem self, String categoryTreePath) {
        CategoryItem at = self;
        for (String name : CategoryTree.splitPath(categoryTreePath)) {
            int existing = tree(self).child(at.getID(), name);
            at = existing >= 0 ? category(self, existing) : create(at, name, CategoryType.NORMAL);
        }
        return at;
    }

    static CategoryItem createRelatedCategoryItem1(CategoryItem self, CategoryItem original, String name) {
        if (original.getCatalogID() != self.getCatalogID() || original.getID() == Schema.ROOT_CATEGORY)
            throw new InvalidArgumentException("a related category needs a category of the same catalog");
        return create(self, name, CategoryType.RELATED, GUID.UID_CAT_ORIGINAL_ID, original.getID());
    }

    static CategoryItem createDirectoryCategoryItem1(CategoryItem self, int volumeID, int directoryID, String name) {
        return create(self, name, CategoryType.MAC_DIRECTORY, GUID.UID_CAT_MAC_VOLUME_ID, volumeID, GUID.UID_CAT_MAC_DIRECTORY_ID, directoryID);
    }

    static CategoryItem createPathDirectoryCategoryItem1(CategoryItem self, String posixFilePath, String name) {
        return create(self, name, CategoryType.WINDOWS_DIRECTORY, GUID.UID_CAT_WIN_FOLDER_PATH, posixFilePath);
    }

    static CategoryItem createURLDirectoryCategoryItem1(CategoryItem self, String url, String name) {
        return create(self, name, CategoryType.URL_DIRECTORY, GUID.UID_CAT_URL_FOLDER_PATH, url);
    }

    private StandInCategoryItem() {
    }
}
