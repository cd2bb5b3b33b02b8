/*
 * Stand-in for the native client library: the natives of fieldvalue.RatingFieldValue: a rating: the entry of the rating list for a number of stars
 * (stubs.FieldValueState).
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Handles;

final class StandInRatingFieldValue {

    static void initNative1(RatingFieldValue self, FieldDefinition fieldDefinition) {
        Handles.attach(self, FieldValueState.empty(FieldValueState.Kind.RATING, Handles.of(fieldDefinition)));
    }

    private static FieldValueState state(RatingFieldValue value) {
        return Handles.of(value);
    }

    static boolean hasValue1(RatingFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(RatingFieldValue self) {
        state(self).clear();
    }

    static String getDisplayString1(RatingFieldValue self) {
        return state(self).display();
    }

    static String getDisplayString2(RatingFieldValue self, String locale) {
        return state(self).display(locale);
    }

    static void setFromDisplayString1(RatingFieldValue self, String value) {
        state(self).parse(null, value);
    }

    static void setFromDisplayString2(RatingFieldValue self, String locale, String value) {
        state(self).parse(locale, value);
    }

    /** The number of stars: the name of the rating entry; 0 for none. */
    static int getRating1(RatingFieldValue self) {
        int[] ids = state(self).ids();
        return ids.length == 0 ? 0 : Integer.parseInt(state(self).field.enumName(ids[0], 0));
    }

    /** The ID of the rating entry; 0 for none. */
    static int getCoreValue1(RatingFieldValue self) {
        int[] ids = state(self).ids();
        return ids.length == 0 ? 0 : ids[0];
    }

    /** 0 stars clears the rating; another number needs an entry of that many stars. */
    static void setRating1(RatingFieldValue self, int stars) {
        state(self).parse(null, stars == 0 ? "" : String.valueOf(stars));
    }

    private StandInRatingFieldValue() {
    }
}
