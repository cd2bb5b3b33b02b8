/*
 * Searches a catalog's categories through native code and returns the matching category item IDs
 * as a Java list. Instances wrap a native handle passed to a private constructor, and close
 * releases nothing.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.QueryParserException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.EnumSet;
import java.util.List;

public class AllCategoriesItemCollection extends CategoryItemCollection {
    private AllCategoriesItemCollection(long native_handle, Catalog catalog, String sCategorySummaryField) {
        super(native_handle,catalog, sCategorySummaryField);
    }

    @Override
    public void close() {
        // nothing to release here
    }

    /**
     * Builds an int bit mask from the flags, runs the native search and converts the returned int
     * array to a List. An empty EnumSet is not null, so it is sent as whatever getAll gives for no
     * flags, not as the user-settings default.
     */
    public List<Integer> getCategoryItemIDs(String sQuery, EnumSet<FindFlag> flags) throws QueryParserException {
        // without explicit flags the user's category search settings apply
        int nMask = (flags != null) ? FindFlag.getAll(flags) :
                FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
        return CollectionUtilities.toList(getCategoryItemIDs1(sQuery,nMask));
    }

    private native int[] getCategoryItemIDs1(String sQuery, int flagMask);
}
