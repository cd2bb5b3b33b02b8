/*
 * Stand-in for the native client library: the natives of fieldvalue.CategoriesFieldValue: the IDs of the categories assigned to a record
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

import java.util.Arrays;
import java.util.stream.IntStream;

final class StandInCategoriesFieldValue {

    private static FieldValueState state(CategoriesFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(CategoriesFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(CategoriesFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(CategoriesFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(CategoriesFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(CategoriesFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(CategoriesFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    static int[] getIDs1(CategoriesFieldValue self) {
        return state(self).ids().clone();
    }

    /** In category tree order. */
    static int[] getSortedIDs1(CategoriesFieldValue self) {
        FieldValueState state = state(self);
        return Arrays.stream(state.ids()).boxed().sorted(state.categoryTreeOrder()).mapToInt(Integer::intValue).toArray();
    }

    static void setIDs1(CategoriesFieldValue self, int[] ids) {
        state(self).setIDs(ids);
    }

    static void addIDs1(CategoriesFieldValue self, int[] ids) {
        state(self).setIDs(IntStream.concat(Arrays.stream(state(self).ids()), Arrays.stream(ids)).toArray());
    }

    static void addID1(CategoriesFieldValue self, int categoryID) {
        addIDs1(self, new int[] { categoryID });
    }

    static void removeID1(CategoriesFieldValue self, int categoryID) {
        removeIDs1(self, new int[] { categoryID });
    }

    static void removeIDs1(CategoriesFieldValue self, int[] ids) {
        state(self).setIDs(Arrays.stream(state(self).ids()).filter(id -> Arrays.stream(ids).noneMatch(gone -> gone == id)).toArray());
    }

    private StandInCategoriesFieldValue() {
    }
}
