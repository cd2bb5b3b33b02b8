package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.JPack;

import javax.swing.text.NumberFormatter;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Base for the per-type condition records. By default a condition is not in field-data mode, has
 * no field data, gives an empty query string and is not a does-not-match condition.
 */
public abstract class QueryConditionBase extends BaseManager {

    QueryConditionBase(JPack coreData,
                       Saver saver,
                       String path,
                       PreferencesImpl preferences,
                       ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    // This class provides simple implementations of some extension points
    // for all specializations of query conditions.

    public boolean isFieldDataMode() {
        return false;
    }

    public List<? extends FieldData> getFieldData() {
        return Collections.emptyList();
    }

    public String toQueryString(Locale locale, FieldDefinition field) {
        return "";
    }

    public boolean isDoesNotMatchMode() {
        return false;
    }


    /**
     * The formatter for numbers in a query string: with a dot, whatever the locale, as the query
     * reads them, without grouping and without dropping fraction digits.
     */
    static NumberFormatter queryNumberFormatter() {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ROOT);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        return new NumberFormatter(numberFormat);
    }
}
