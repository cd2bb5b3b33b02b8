/*
 * Stores a numeric query condition on resolution values and turns it into display text and query
 * text. Settings are read and written through the inherited getOption, setOption, hasOption and
 * deleteOption methods, keyed by the dataKeys built from the registry. A match mode decides
 * whether the field must have a value, lack one, match or not match. For the two matching modes, a
 * comparison mode picks a from/to range, a list of doubles, or a list of existing field data
 * entries with min and max values. checkConfiguration rejects matching setups that have nothing to
 * compare, and both renderers negate operators and swap connectives for the doesn't-match mode.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.text.NumberFormatter;

public class QueryConditionResolution extends QueryConditionBase {

    /**
     * Shared by every instance and used only for localized messages and wording in
     * checkConfiguration and toDisplayString.
     */
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionResolution.class.getClassLoader(), "cjc");

    /**
     * These constants are indices into both registry and dataKeys, so they must follow the order
     * of the registry entries: 0 is "MaMo", 1 is "NMod", 2 is "From", 3 is "To  ", 4 is "LVal" and
     * 5 is "EVal".
     */
    private static final int MATCH_MODE = 0;
    private static final int COMPARISON_MODE = 1;

    private static final int COMPARISON_RANGE_FROM_VALUE = 2;
    private static final int COMPARISON_RANGE_TO_VALUE = 3;
    private static final int COMPARISON_LIST_VALUES = 4;
    private static final int COMPARISON_EXISTING_VALUES = 5;

    /**
     * Each entry gives the stored key, the Java type of its value and a description. The position
     * of each entry fixes the index constants above, so reordering entries would silently remap
     * every getter and setter.
     */
    protected static final BaseManager.RegistryEntry[] registry = new BaseManager.RegistryEntry[]{
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
            new BaseManager.RegistryEntry("From", double.class, "From Value", false),
            new BaseManager.RegistryEntry("To  ", double.class, "To Value", false),
            new BaseManager.RegistryEntry("LVal", double[].class, "List of Double Values", false),
            new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing DoubleData Values (Resolution)", false)
    };

    /**
     * Filled in the static block so that dataKeys[i] is the packed form of registry[i].key, which
     * spares each getter and setter from rebuilding the key.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Holds only the registry entries flagged as child classes, mapping their key to their value
     * type.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static {
        final int dataSize = registry.length;
        // Runs once at class load, before any instance can read options, because every accessor
        // indexes dataKeys.
        for (int i = 0; i != dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    // MatchMode: whether the field must have a value, have no value, match or not match the comparison
    public static enum MatchMode {

        /**
         * The ids are what gets persisted, so changing an id breaks conditions that are already
         * stored.
         */
        HAS_VALUE(0),
        HAS_NO_VALUE(1),
        MATCHES(2),
        DOESNT_MATCH(3);

        private int id;

        private MatchMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        /**
         * Linear scan over the four constants. A stored id outside 0..3 throws
         * EnumConstantNotPresentException instead of falling back, so getMatchMode throws for such
         * data.
         */
        public static MatchMode find(int id) {
            for (MatchMode matchMode : MatchMode.values()) {
                if (matchMode.id == id) {
                    return matchMode;
                }
            }
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    // Number comparison mode between from..to, list of values, existing values
    public static enum ComparisonMode {

        /**
         * Persisted ids, independent of the MatchMode ids; unknown ids make find below throw.
         */
        RANGE(0),
        LIST(1),
        EXISTING_VALUES(2);

        private int id;

        private ComparisonMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static ComparisonMode find(int id) {
            for (ComparisonMode comparisonMode : ComparisonMode.values()) {
                if (comparisonMode.id == id) {
                    return comparisonMode;
                }
            }
            throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
        }
    }

    /**
     * Package-private, so instances are created only from within this package; all arguments go
     * unchanged to the base class.
     */
    QueryConditionResolution(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public MatchMode getMatchMode() {
        // With no stored option the id of MATCHES is used, so a fresh condition is a "matches"
        // condition.
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    public double getComparisonRangeFromValue() {
        // Returns 0.0 when no bound is stored, so callers must check
        // isComparisonRangeFromValueValid to tell an open bound from a real zero.
        return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0.0);
    }

    public void setComparisonRangeFromValue(double fromValue) {
        setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
    }

    /**
     * A bound counts as valid only while an option exists. The matching invalidate method deletes
     * it, which turns that side of the range into an open bound for checkConfiguration and both
     * renderers.
     */
    public boolean isComparisonRangeFromValueValid() {
        return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    public void invalidateComparisonRangeFromValue() {
        deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    public double getComparisonRangeToValue() {
        // Same rule as the from value: 0.0 when unset, with validity given by the presence of the
        // option.
        return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0.0);
    }

    public void setComparisonRangeToValue(double toValue) {
        setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
    }

    public boolean isComparisonRangeToValueValid() {
        return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    public void invalidateComparisonRangeToValue() {
        deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    public ComparisonMode getComparisonMode() {
        // Defaults to LIST when nothing is stored, so a new matching condition fails
        // checkConfiguration until list values are added.
        return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.id));
    }

    public void setComparisonMode(ComparisonMode mode) {
        setOption(dataKeys[COMPARISON_MODE], mode.id);
    }

    public List<ResolutionFieldValue> getComparisonListValues() {
        // Values are stored as a plain double array and wrapped one by one, in stored order. With
        // no option, the empty default array gives an empty list.
        double[] doubles = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
        List<ResolutionFieldValue> result = new ArrayList<ResolutionFieldValue>(doubles.length);
        for (double d : doubles) {
            result.add(new ResolutionFieldValue(d));
        }
        return result;
    }

    public void setComparisonListValues(List<ResolutionFieldValue> values) {
        // Replaces the whole stored array. An empty list stores an empty array, which
        // checkConfiguration treats like no list at all.
        double[] doubles = new double[values.size()];
        int index = 0;
        for (ResolutionFieldValue value : values) {
            doubles[index++] = value.getCoreValue();
        }
        setOption(dataKeys[COMPARISON_LIST_VALUES], doubles);
    }

    public List<ResolutionFieldData> getComparisonExistingValues() {
        final List<ResolutionFieldData> result = new ArrayList<ResolutionFieldData>();
        // Checking first means an absent option returns an empty list without reading the fallback
        // pack.
        if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
            final JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
            final int valueCount = foundValueList.countItems();
            for (int i = 0; i < valueCount; i++) {
                try {
                    // An element that cannot be found is skipped, so the result may hold fewer
                    // items than countItems reported.
                    result.add(new ResolutionFieldData(foundValueList.getPackageAt(i)));
                } catch (JPack.NoSuchElementException e) {
                    // couldn't find element i
                }
            }
        }
        return result;
    }

    public void setComparisonExistingValues(List<ResolutionFieldData> values) {
        // A new list pack is built on every call, so the stored list is replaced, never merged; an
        // empty input stores an empty list pack.
        final JPack listOfValues = JPack.newListPack();
        for (final ResolutionFieldData value : values) {
            listOfValues.putPackageAt(value.getPack());
        }
        setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
    }

    /**
     * Only the two matching modes need comparison operands. HAS_VALUE and HAS_NO_VALUE always
     * pass. The exception text comes from the bundle in the given locale.
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException {
        if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
            if (getComparisonMode() == ComparisonMode.RANGE) {
                // A range needs just one bound: only a from value means "at least", and only a to
                // value means "at most".
                if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
                }
            } else if (getComparisonMode() == ComparisonMode.LIST) {
                // Converts the whole stored list just to test whether it is empty.
                if (getComparisonListValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
                }
            } else { // must be existingValues
                if (getComparisonExistingValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
                }
            }
        }
    }

    @Override
    public boolean isFieldDataMode() {
        // Depends only on the comparison mode, so it is true for EXISTING_VALUES even when the
        // match mode is HAS_VALUE or HAS_NO_VALUE.
        return (getComparisonMode() == ComparisonMode.EXISTING_VALUES);
    }

    @Override
    public List<? extends FieldData> getFieldData() {
        // Returns the stored existing values whatever the current mode, possibly an empty list.
        return getComparisonExistingValues();
    }

    @Override
    public boolean isDoesNotMatchMode() {
        return getMatchMode() == MatchMode.DOESNT_MATCH;
    }

    /**
     * creates a string describing the settings of this condition
     *
     * @param locale desired language
     * @param fieldDefinition contains necessary info like field name
     * @return string describing this condition
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        // The field name is looked up by the language id derived from the locale, while the other
        // wording comes straight from the bundle.
        final int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
        // One scratch value is reused to format both range bounds, so each setCoreValue must come
        // right before its getDisplayString.
        final ResolutionFieldValue resolutionFieldValue = new ResolutionFieldValue();
        final StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
        final MatchMode matchMode = getMatchMode();
        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;
            case DOESNT_MATCH:
            case MATCHES:
                // For DOESNT_MATCH the range wording is inverted. A 72..300 range reads "from 72
                // and up to 300" when matching and "under 72 or over 300" when not, using the
                // bundle's words in place of these English ones.
                final boolean matchesMode = (matchMode == MatchMode.MATCHES);
                switch (getComparisonMode()) {
                    case RANGE:
                        final boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        final boolean rangeToValueValid = isComparisonRangeToValueValid();
                        final double fromValue = getComparisonRangeFromValue();
                        final double toValue = getComparisonRangeToValue();
                        if (rangeFromValueValid) {
                            stringBuilder.append(' ');
                            stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from") : bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
                            stringBuilder.append(' ');
                            resolutionFieldValue.setCoreValue(fromValue);
                            stringBuilder.append(resolutionFieldValue.getDisplayString(locale));
                        }
                        if (rangeToValueValid) {
                            // The connective is written only when both bounds exist. With a single
                            // bound the text is just the field name and that bound, and with
                            // neither bound it is the field name alone.
                            if (rangeFromValueValid) {
                                stringBuilder.append(' ');
                                stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and") : bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
                            }
                            stringBuilder.append(' ');
                            stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") : bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));
                            stringBuilder.append(' ');
                            resolutionFieldValue.setCoreValue(toValue);
                            stringBuilder.append(resolutionFieldValue.getDisplayString(locale));
                        }
                        break;
                    case LIST:
                        final List<ResolutionFieldValue> listValues = getComparisonListValues();
                        // Each value gets its own "is" or "is not" operator, joined by "or" when
                        // matching and by "and" when not. With values 72 and 96 matching, the text
                        // is "name is 72 or is 96".
                        final String currentSeparator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                        boolean appended = false;
                        for (final ResolutionFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                            }
                            stringBuilder.append(currentOperator);
                            stringBuilder.append(listValue.getDisplayString(locale));
                            appended = true;
                        }
                        break;
                    case EXISTING_VALUES:
                        final List<ResolutionFieldData> comparisonExistingValues = getComparisonExistingValues();
                        // Same layout as the list case, but each entry supplies its own display
                        // string, which takes no locale.
                        final String currentSeparator2 = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperator2 = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                        boolean appended2 = false;
                        for (final ResolutionFieldData listValue : comparisonExistingValues) {
                            if (appended2) {
                                stringBuilder.append(currentSeparator2);
                            }
                            stringBuilder.append(currentOperator2);
                            stringBuilder.append(listValue.getDisplayString());
                            appended2 = true;
                        }
                        break;
                }
                break;
        }
        return stringBuilder.toString();
    }

    /**
     * creates a string that can be used in a smart group query
     *
     * @param locale desired language
     * @param fieldDefinition contains necessary info like field name
     *
     * @return query string based on this condition's settings
     */
    @Override
    public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
        // Numbers in the range and list cases go through this formatter. Its ParseException is
        // caught and ignored below, which leaves that number out of the text.
        final NumberFormatter displayFormatter = queryNumberFormatter();
        final StringBuilder stringBuilder = new StringBuilder("(");
        // The field token has the form "uid:name", in double quotes, and is repeated before every
        // operator in the clauses below.
        final String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';
        final MatchMode matchMode = getMatchMode();
        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(fieldUID);
                // HAS_VALUE becomes a trailing " *" and HAS_NO_VALUE becomes " !*", with no
                // operands.
                stringBuilder.append(" *");
                stringBuilder.append(')');
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(fieldUID);
                stringBuilder.append(" !*");
                stringBuilder.append(')');
                break;
            case DOESNT_MATCH:
            case MATCHES:
                final boolean matchesMode = (matchMode == MatchMode.MATCHES);
                switch (getComparisonMode()) {
                    case RANGE:
                        final boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        final boolean rangeToValueValid = isComparisonRangeToValueValid();
                        final double fromValue = getComparisonRangeFromValue();
                        final double toValue = getComparisonRangeToValue();
                        // Matching 72..300 gives (field >= 72 && field <= 300), and not matching
                        // gives (field < 72 || field > 300), with each number as the formatter
                        // renders it. With neither bound set, the result is (field) with no
                        // operator.
                        stringBuilder.append(fieldUID);
                        if (rangeFromValueValid) {
                            stringBuilder.append(matchesMode ? " >= " : " < ");
                            try {
                                stringBuilder.append(displayFormatter.valueToString(fromValue));
                            } catch (ParseException e) {
                                // should never fail!
                            }
                        }
                        if (rangeToValueValid) {
                            // The field token is repeated only after a connective, because the
                            // first clause already starts with the token written above.
                            if (rangeFromValueValid) {
                                stringBuilder.append(matchesMode ? " && " : " || ");
                                stringBuilder.append(fieldUID);
                            }
                            stringBuilder.append(matchesMode ? " <= " : " > ");
                            try {
                                stringBuilder.append(displayFormatter.valueToString(toValue));
                            } catch (ParseException e) {
                                // should never fail!
                            }
                        }
                        stringBuilder.append(')');
                        break;
                    case LIST:
                        final List<ResolutionFieldValue> listValues = getComparisonListValues();
                        // Matching values 72 and 96 gives (field == 72 || field == 96), while not
                        // matching gives (field != 72 && field != 96). An empty list gives
                        // (field).
                        final String currentSeparator = matchesMode ? " || " : " && ";
                        final String currentOperator = matchesMode ? " == " : " != ";
                        boolean appended = false;
                        stringBuilder.append(fieldUID);
                        for (final ResolutionFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                                stringBuilder.append(fieldUID);
                            }
                            stringBuilder.append(currentOperator);
                            try {
                                stringBuilder.append(displayFormatter.valueToString(listValue.getCoreValue()));
                            } catch (ParseException e) {
                                // should never fail!
                            }
                            appended = true;
                        }
                        stringBuilder.append(')');
                        break;
                    case EXISTING_VALUES:
                        final List<ResolutionFieldData> listValues2 = getComparisonExistingValues();
                        final String currentSeparator2 = matchesMode ? " || " : " && ";
                        // Each entry becomes a min..max test. Matching gives ( field >= min &&
                        // field <= max ) and not matching gives its negation ( field < min ||
                        // field > max ). The tests are joined by || when matching and by && when
                        // not, and an empty list yields "()".
                        final String currentSeparatorInternal = /* reversed condition */ (matchesMode ? " && " : " || ");
                        final String currentOperatorLower = matchesMode ? " >= " : " < ";
                        final String currentOperatorUpper = matchesMode ? " <= " : " > ";
                        boolean appended2 = false;
                        for (final ResolutionFieldData listValue : listValues2) {
                            if (appended2) {
                                stringBuilder.append(currentSeparator2);
                            }
                            stringBuilder.append(" ( ");
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorLower);
                            // The min and max are appended through StringBuilder's default number
                            // conversion, not the formatter used in the range and list cases.
                            stringBuilder.append(listValue.getMinValue().getCoreValue());
                            stringBuilder.append(currentSeparatorInternal);
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorUpper);
                            stringBuilder.append(listValue.getMaxValue().getCoreValue());
                            stringBuilder.append(" ) ");
                            appended2 = true;
                        }
                        stringBuilder.append(')');
                        break;
                    // Closes the opening parenthesis so the result is always balanced.
                    default: // empty anyway
                        stringBuilder.append(')');
                        break;
                }
                break;
            default: // empty anyway
                stringBuilder.append(')');
                break;
        }
        return stringBuilder.toString();
    }

    // There are no children, so no need to overwrite this method.
    protected static boolean hasChildClasses() {
        // Agrees with the registry, which holds no entry that maps a path to a child class.
        return false;
    }

}
