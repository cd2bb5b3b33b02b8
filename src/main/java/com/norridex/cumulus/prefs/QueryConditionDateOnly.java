package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DateOnly data query condition, based on {@link QueryConditionBase}.
 */
public class QueryConditionDateOnly extends QueryConditionBase {
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDateOnly.class.getClassLoader(), "cjc");

    /**
     * These indexes select entries in registry and dataKeys, so they must match the order of the
     * registry array below. Reordering either one without the other makes every accessor read and
     * write the wrong option.
     */
    private static final int MATCH_MODE = 0;  // int [MatchMode ID]
    private static final int COMPARISON_MODE = 1;  // int [ComparisonMode ID]
    private static final int COMPARISON_RANGE_FROM_VALUE = 2;  // date [absent = not in use]
    private static final int COMPARISON_RANGE_TO_VALUE = 3;  // date [absent = not in use]
    private static final int COMPARISON_LIST_VALUES = 4;  // date []
    private static final int COMPARISON_EXISTING_VALUES = 5;  // pack < pack <minimum value, maximum value>>

    /** Definition of the registered option keys. */
    protected static final BaseManager.RegistryEntry[] registry = new BaseManager.RegistryEntry[] {
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
            new BaseManager.RegistryEntry("From", int.class, "From Value", false),
            new BaseManager.RegistryEntry("To  ", int.class, "To Value", false),
            new BaseManager.RegistryEntry("LVal", int[].class, "List of int values", false),
            new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing IntData Values (Date Only)", false),
    };

    /** Keys assigned to the defined options. */
    protected static final int[] dataKeys = new int[registry.length];

    /** Path entries which represent child classes. */
    protected static final Map<String, Class> pathEntryToClass;

    /** Static initializer method. */
    static {
        pathEntryToClass = new HashMap<String, Class>();
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Every entry here passes false for childClass, so pathEntryToClass stays empty. This
            // agrees with hasChildClasses returning false.
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }
    }

    /**
     * The numeric IDs, not the ordinals, are what get stored. Renumbering a constant changes how
     * existing stored conditions are read back.
     */
    public enum MatchMode {
        HAS_VALUE(0),
        HAS_NO_VALUE(1),
        MATCHES(2),
        DOESNT_MATCH(3);

        private int id;

        MatchMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static MatchMode find(int id) {
            for (MatchMode matchMode : MatchMode.values())
                if (matchMode.id == id)
                    return matchMode;
            // An unknown stored ID fails loudly instead of falling back to a default. Every getter
            // that decodes the mode passes this exception on.
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    public enum ComparisonMode {
        RANGE(0),
        LIST(1),
        EXISTING_VALUES(2);

        private int id;

        ComparisonMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static ComparisonMode find(int id) {
            for (ComparisonMode comparisonMode : ComparisonMode.values())
                if (comparisonMode.id == id)
                    return comparisonMode;
            throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
        }
    }

    QueryConditionDateOnly(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }


    /*
     *  option accessors
     */

    public MatchMode getMatchMode() {
        // When no match mode is stored, the condition behaves as MATCHES.
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    public int getComparisonRangeFromValue() {
        // Returns 0 both when 0 is stored and when no bound is set. Use
        // isComparisonRangeFromValueValid to tell the two apart.
        return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0);
    }

    public void setComparisonRangeFromValue(int fromValue) {
        setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
    }

    public boolean isComparisonRangeFromValueValid() {
        return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    /**
     * Removing the option is what marks the bound as unused. Afterwards the getter returns 0
     * again.
     */
    public void invalidateComparisonRangeFromValue() {
        deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    public int getComparisonRangeToValue() {
        return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0);
    }

    public void setComparisonRangeToValue(int toValue) {
        setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
    }

    public boolean isComparisonRangeToValueValid() {
        return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    public void invalidateComparisonRangeToValue() {
        deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    public ComparisonMode getComparisonMode() {
        // When no comparison mode is stored, the condition behaves as LIST.
        return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.id));
    }

    public void setComparisonMode(ComparisonMode mode) {
        setOption(dataKeys[COMPARISON_MODE], mode.id);
    }

    public List<DateOnlyFieldValue> getComparisonListValues() {
        // A missing option yields an empty array, so the result is an empty list, never null.
        int[] ints = getOption(dataKeys[COMPARISON_LIST_VALUES], new int[0]);
        List<DateOnlyFieldValue> result = new ArrayList<DateOnlyFieldValue>(ints.length);
        for (int i : ints)
            result.add(new DateOnlyFieldValue(i));
        return result;
    }

    public void setComparisonListValues(List<DateOnlyFieldValue> values) {
        // Each call replaces the whole stored array. An empty list stores a zero-length array,
        // which checkConfiguration rejects in LIST mode.
        int[] ints = new int[values.size()];
        int index = 0;
        for (DateOnlyFieldValue value : values)
            ints[index++] = value.getCoreValue();
        setOption(dataKeys[COMPARISON_LIST_VALUES], ints);
    }

    public List<DateOnlyFieldData> getComparisonExistingValues() {
        List<DateOnlyFieldData> result = new ArrayList<DateOnlyFieldData>();
        // The hasOption check makes a missing option return an empty list without reading the
        // fallback pack.
        if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
            JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
            int valueCount = foundValueList.countItems();
            for (int i=0;i<valueCount;i++) {
                try {
                    // An entry that throws NoSuchElementException is dropped. The returned list
                    // can therefore be shorter than the stored item count.
                    result.add(new DateOnlyFieldData(foundValueList.getPackageAt(i)));
                } catch (JPack.NoSuchElementException e) {
                    // skip this value
                }
            }
        }
        return result;
    }

    public void setComparisonExistingValues(List<DateOnlyFieldData> values) {
        // Each call replaces the stored list as a whole. An empty input stores an empty list pack,
        // so hasOption becomes true while the getter still returns an empty list.
        JPack listOfValues = JPack.newListPack();
        for (DateOnlyFieldData value : values)
            listOfValues.putPackageAt(value.getPack());
        setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
    }

    /** Implement logic check for configured condition.
     * @param locale Operator's locale.
     * @throws InvalidStateException Thrown in case of an invalid condition configuration.
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException {
        // Only the two comparing modes need values. HAS_VALUE and HAS_NO_VALUE are always
        // accepted.
        if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
            if (getComparisonMode() == ComparisonMode.RANGE) {
                // A range is valid with only one bound, giving an open-ended range. It is rejected
                // only when both bounds are absent.
                if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid())
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
            } else if (getComparisonMode() == ComparisonMode.LIST) {
                if (getComparisonListValues().isEmpty())
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
            } else {
                // This branch covers EXISTING_VALUES, the only mode left after RANGE and LIST.
                if (getComparisonExistingValues().isEmpty())
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
            }
        }
    }

    /** Return whether this is a query condition that is a data object query condition.
     * @return boolean Returns whether this is a query condition that is based on existing field data.
     */
    @Override
    public boolean isFieldDataMode() {
        return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
    }

    /** Return a list of {@link FieldData} objects contained in this object. For all query conditions that
     * don't deal with field data objects the method will return an empty list.
     *
     * @return List<? extends FieldData> A list of {@link FieldData} objects which are relevant to the
     * query condition.
     */
    @Override
    public List<? extends FieldData> getFieldData() {
        // Returns the stored existing values whatever the comparison mode is. isFieldDataMode
        // reports whether they are the active criteria.
        return getComparisonExistingValues();
    }

    /** Return whether the match mode of this object corresponds to "does not match" mode.
     * @return boolean Returns whether the query condition's mode is "does not match".
     */
    @Override
    public boolean isDoesNotMatchMode() {
        return getMatchMode() == QueryConditionDateOnly.MatchMode.DOESNT_MATCH;
    }


    /*
     *  setting as string
     */

    /** Display content of the receiver in a human-readable form.
     * @param locale User's locale.
     * @param fieldDefinition field definition of associated field.
     * @return String Human readable query condition string.
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
        // This one instance is reused as a formatter for both range bounds by resetting its core
        // value.
        DateOnlyFieldValue dateOnlyFieldValue = new DateOnlyFieldValue();
        // The display text uses the field name for the operator's language. The query string
        // instead uses getName() without a language.
        StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));

        QueryConditionDateOnly.MatchMode matchMode = getMatchMode();
        switch (matchMode) {
        case HAS_VALUE:  // [has value]
            stringBuilder.append(' ');
            stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
            break;
        case HAS_NO_VALUE:  // [has no value]
            stringBuilder.append(' ');
            stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
            break;
        case MATCHES:
        case DOESNT_MATCH:  // [matches] / [doesn't match]
            boolean matchesMode = matchMode == QueryConditionDateOnly.MatchMode.MATCHES;
            // For DOESNT_MATCH every word is negated and every joiner is swapped, following De
            // Morgan's rule. "from A and up to B" becomes "under A or over B".
            switch (getComparisonMode()) {
            case RANGE:  // from x and up to y  /  under x or over y
                boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                boolean rangeToValueValid = isComparisonRangeToValueValid();
                int fromValue = getComparisonRangeFromValue();
                int toValue = getComparisonRangeToValue();
                // An absent bound is left out entirely, so a range with only a "to" bound reads
                // "Field up to B".
                if (rangeFromValueValid) {
                    stringBuilder.append(' ');
                    stringBuilder.append(matchesMode
                            ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
                            : bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
                    stringBuilder.append(' ');
                    dateOnlyFieldValue.setCoreValue(fromValue);
                    stringBuilder.append(dateOnlyFieldValue.getDisplayString(locale));
                }
                if (rangeToValueValid) {
                    // The joining word is written only when both bounds are present.
                    if (rangeFromValueValid) {
                        stringBuilder.append(' ');
                        stringBuilder.append(matchesMode
                                ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
                    }
                    stringBuilder.append(' ');
                    stringBuilder.append(matchesMode
                            ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto")
                            : bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));
                    stringBuilder.append(' ');
                    dateOnlyFieldValue.setCoreValue(toValue);
                    stringBuilder.append(dateOnlyFieldValue.getDisplayString(locale));
                }
                break;
            case LIST:  // is x, or is y, or is z  /  is not x, and is not y, and is not z
                String currentSeparator;  // separator between boolean values.
                String currentOperator;  // comparison operator
                boolean appended = false;  // whether or not an earlier condition has already been appended
                List<DateOnlyFieldValue> listValues = getComparisonListValues();  // get fresh list of values
                // Matches joins terms with "or" ("is x or is y"). Doesn't-match joins them with
                // "and" ("is not x and is not y"), so the negated list excludes every value.
                currentSeparator = ' ' + (matchesMode
                        ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
                        : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                currentOperator = ' ' + (matchesMode
                        ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
                        : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                for (DateOnlyFieldValue listValue : listValues) {
                    if (appended)
                        stringBuilder.append(currentSeparator);
                    stringBuilder.append(currentOperator);
                    stringBuilder.append(listValue.getDisplayString(locale));
                    // The separator is written before every term except the first, so no separator
                    // leads or trails.
                    appended = true;
                }
                break;
            case EXISTING_VALUES:  // is x, or is y, or is z  /  is not x, and is not y, and is not z
                String currentSeparator2;  // separator between boolean values.
                String currentOperator2;  // comparison operator for query
                boolean appended2 = false;  // whether or not an earlier condition has already been appended
                List<DateOnlyFieldData> comparisonExistingValues = getComparisonExistingValues();  // get fresh list of values
                currentSeparator2 = ' ' + (matchesMode
                        ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
                        : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                currentOperator2 = ' ' + (matchesMode
                        ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
                        : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                // Note: this list does not contain a list of existing values. just a minimum / maximum.
                // so we only pay attention to the minimum here to display the condition.
                for (DateOnlyFieldData listValue : comparisonExistingValues) {
                    if (appended2)
                        stringBuilder.append(currentSeparator2);
                    stringBuilder.append(currentOperator2);
                    // Only the minimum of each stored range is shown. toQueryString uses both
                    // minimum and maximum, so the display text can be narrower than the actual
                    // query.
                    stringBuilder.append(listValue.getMinimumValue().getDisplayString(locale));
                    appended2 = true;
                }
                break;
            default:
                return stringBuilder.toString();
            }
            break;
        }
        return stringBuilder.toString();
    }

    /** Return a query string for this condition.
     * @param locale User's locale.
     * @param fieldDefinition definition of associated field.
     * @return String The query-able search string.
     */
    @Override
    public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
        // Every branch closes this parenthesis before returning, so the result is always one
        // bracketed group.
        StringBuilder stringBuilder = new StringBuilder("(");

        // get the quoted field UID and name.
        String fieldUID = '\"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '\"';

        DateOnlyFieldValue dateOnlyFieldValue = new DateOnlyFieldValue();

        QueryConditionDateOnly.MatchMode matchMode = getMatchMode();
        switch (matchMode) {
        // HAS_VALUE and HAS_NO_VALUE produce a bare field test, for example ("uid:name" *). They
        // then fall through to the closing parenthesis at the end.
        case HAS_VALUE:
            stringBuilder.append(fieldUID);
            stringBuilder.append(" *");
            break;
        case HAS_NO_VALUE:
            stringBuilder.append(fieldUID);
            stringBuilder.append(" !*");
            break;
        case MATCHES:
        case DOESNT_MATCH:
            boolean matchesMode = matchMode == QueryConditionDateOnly.MatchMode.MATCHES;
            switch (getComparisonMode()) {
            // With both bounds, matches gives ("uid:name" >= A && "uid:name" <= B) and
            // doesn't-match gives ("uid:name" < A || "uid:name" > B). With one bound only that
            // comparison appears.
            case RANGE:  // range search: >=, <, <=, or >
                boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                boolean rangeToValueValid = isComparisonRangeToValueValid();
                int fromValue = getComparisonRangeFromValue();
                int toValue = getComparisonRangeToValue();
                stringBuilder.append(fieldUID);
                if (rangeFromValueValid) {
                    stringBuilder.append(matchesMode ? " >= " : " < ");
                    dateOnlyFieldValue.setCoreValue(fromValue);
                    stringBuilder.append(dateOnlyFieldValue.getUniversalDisplayString());
                }
                if (rangeToValueValid) {
                    if (rangeFromValueValid) {
                        stringBuilder.append(matchesMode ? " && " : " || ");
                        // The field is repeated because each comparison needs its own field
                        // operand.
                        stringBuilder.append(fieldUID);
                    }
                    stringBuilder.append(matchesMode ? " <= " : " > ");
                    dateOnlyFieldValue.setCoreValue(toValue);
                    stringBuilder.append(dateOnlyFieldValue.getUniversalDisplayString());
                }
                stringBuilder.append(')');
                return stringBuilder.toString();
            case LIST:  // list search: '==' or '!='
                String currentSeparator;  // separator between terms
                String currentOperator;  // comparison operator
                boolean appended = false;  // whether or not an earlier term has already been appended
                List<DateOnlyFieldValue> listValues = getComparisonListValues();  // fresh array from core
                // Matches ORs equality tests and doesn't-match ANDs inequality tests. For example,
                // ("uid:name" != x && "uid:name" != y) excludes both values.
                currentSeparator = matchesMode ? " || " : " && ";
                currentOperator = matchesMode ? " == " : " != ";
                // The field is written once before the loop and again only after each separator.
                // This keeps each term in the form field-operator-value.
                stringBuilder.append(fieldUID);
                for (DateOnlyFieldValue listValue : listValues) {
                    if (appended) {  // not first criteria
                        // separator
                        stringBuilder.append(currentSeparator);
                        // the field name is repeated for each term.
                        stringBuilder.append(fieldUID);
                    }
                    stringBuilder.append(currentOperator);
                    stringBuilder.append(listValue.getUniversalDisplayString());
                    appended = true;
                }
                stringBuilder.append(')');
                return stringBuilder.toString();
            case EXISTING_VALUES:  // list search with range comparison for each value:
                // ((Field >= min && Field <= max)
                String currentSeparatorConfig;  // separator between range groups
                String currentSeparatorInternal;  // separator between range elements
                String currentOperatorLower;  // comparison operator for lower boundary
                String currentOperatorUpper;  // comparison operator for upper boundary
                boolean appended2 = false;  // whether or not an earlier criteria has already been appended
                List<DateOnlyFieldData> comparisonExistingValues = getComparisonExistingValues();  // fresh array from core
                // The outer and inner joiners swap under negation. Matches gives ( F >= min && F
                // <= max ) || ( ... ), while doesn't-match gives ( F < min || F > max ) && ( ...
                // ), so a value must fall outside every range.
                currentSeparatorConfig = matchesMode ? " || " : " && ";
                currentSeparatorInternal = matchesMode ? " && " : " || ";
                currentOperatorLower = matchesMode ? " >= " : " < ";
                currentOperatorUpper = matchesMode ? " <= " : " > ";
                for (DateOnlyFieldData listValue : comparisonExistingValues) {
                    // Unlike LIST, no field is written before the loop, because each bracketed
                    // group carries its own field references.
                    if (appended2) {  // not first criteria
                        // separator
                        stringBuilder.append(currentSeparatorConfig);
                    }
                    // field cluster
                    stringBuilder.append(" ( ");
                    // lower boundary check.
                    stringBuilder.append(fieldUID);
                    stringBuilder.append(currentOperatorLower);
                    DateOnlyFieldValue minimumValue = listValue.getMinimumValue();
                    // The bounds are built from year, month and day joined by '-' rather than by
                    // getUniversalDisplayString as in the other modes.
                    stringBuilder.append(minimumValue.getYear());
                    stringBuilder.append('-');
                    stringBuilder.append(minimumValue.getMonth());
                    stringBuilder.append('-');
                    stringBuilder.append(minimumValue.getDay());
                    // separator between boundary checks.
                    stringBuilder.append(currentSeparatorInternal);
                    // upper boundary check.
                    stringBuilder.append(fieldUID);
                    stringBuilder.append(currentOperatorUpper);
                    DateOnlyFieldValue maximumValue = listValue.getMaximumValue();
                    stringBuilder.append(maximumValue.getYear());
                    stringBuilder.append('-');
                    stringBuilder.append(maximumValue.getMonth());
                    stringBuilder.append('-');
                    stringBuilder.append(maximumValue.getDay());
                    // end of clustering for this value range.
                    stringBuilder.append(" ) ");
                    appended2 = true;
                }
                stringBuilder.append(')');
                return stringBuilder.toString();
            default:
                stringBuilder.append(')');
                return stringBuilder.toString();
            }
        }
        // Only reached by HAS_VALUE and HAS_NO_VALUE. The comparing modes return from inside the
        // inner switch.
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /** Return whether this type of objects contains registered child preference objects.
     * @return boolean Returns whether the preference object class has child preference objects.
     */
    protected static boolean hasChildClasses() {
        return false;
    }
}
