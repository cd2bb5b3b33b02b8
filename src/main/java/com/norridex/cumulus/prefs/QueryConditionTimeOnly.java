/*
 * Holds one query condition on a time-of-day field and keeps all its settings as options in a
 * JPack store through the accessors inherited from QueryConditionBase. Each setting is addressed
 * by a four-character registry key, turned once into an int key in dataKeys. The match mode
 * decides whether operands matter at all; only MATCHES and DOESNT_MATCH use the comparison mode
 * (range, explicit list or existing value ranges) and its operands. checkConfiguration validates
 * that choice; toDisplayString renders it as localized text and toQueryString as a parenthesized
 * query expression, both reading the same options, so setters should run before either renderer.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionTimeOnly extends QueryConditionBase {
    /**
     * Shared by all instances; supplies every localized error message and connecting word used by
     * checkConfiguration and toDisplayString.
     */
    private static final BundleCache bundleCache =
            BundleCache.getCacheInstance(QueryConditionTimeOnly.class.getClassLoader(), "cjc");

    /**
     * Each constant is an index into both registry and dataKeys, so the values must follow the
     * order of the registry entries below.
     */
    private static final int MATCH_MODE = 0;
    private static final int COMPARISON_MODE = 1;
    private static final int COMPARISON_RANGE_FROM_VALUE = 2;
    private static final int COMPARISON_RANGE_TO_VALUE = 3;
    private static final int COMPARISON_LIST_VALUES = 4;
    private static final int COMPARISON_EXISTING_VALUES = 5;

    /**
     * Each entry gives the option key, the type stored under it, a description and a flag read as
     * childClass in the static block; "To  " is kept padded to four characters and reaches
     * buildKey as written.
     */
    protected static final BaseManager.RegistryEntry[] registry = new BaseManager.RegistryEntry[]{
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
            new BaseManager.RegistryEntry("From", int.class, "From Value", false),
            new BaseManager.RegistryEntry("To  ", int.class, "To Value", false),
            new BaseManager.RegistryEntry("LVal", int[].class, "List of int values", false),
            new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing IntData Values (Time Only)", false)
    };
    /**
     * Built once in the static block so that no accessor has to rebuild a key on each call.
     */
    protected static final int[] dataKeys;
    /**
     * Receives only registry entries whose childClass flag is set, keyed by their string key.
     */
    protected static final Map<String, Class> pathEntryToClass;

    static {
        int dataSize = registry.length;
        dataKeys = new int[dataSize];
        pathEntryToClass = new HashMap<String, Class>();

        // dataKeys[i] is built from registry[i], which is what lets one index constant select both
        // the entry and its key.
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    /**
     * The ids are the ints stored in the option store, so changing an id breaks conditions that
     * were already saved.
     */
    public enum MatchMode {
        HAS_VALUE(0),
        HAS_NO_VALUE(1),
        MATCHES(2),
        DOESNT_MATCH(3);

        private int id;

        private MatchMode(int _id) {
            this.id = _id;
        }

        ;

        public int getID() {
            return this.id;
        }

        ;

        /**
         * Linear scan over the four constants; an id with no constant, for example 7 from a
         * damaged store, throws, and getMatchMode passes that exception on.
         */
        public static MatchMode find(int _id) {
            for (MatchMode matchMode : MatchMode.values()) {
                if (matchMode.id == _id) {
                    return matchMode;
                }
            }
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(_id));
        }

        ;
    }

    /**
     * Same id scheme as MatchMode; these ids are stored under the comparison-mode key.
     */
    public enum ComparisonMode {
        RANGE(0),
        LIST(1),
        EXISTING_VALUES(2);

        private int id;

        private ComparisonMode(int _id) {
            this.id = _id;
        }

        ;

        public int getID() {
            return this.id;
        }

        ;

        /**
         * Unknown ids throw EnumConstantNotPresentException, which reaches callers of
         * getComparisonMode.
         */
        public static ComparisonMode find(int _id) {
            for (ComparisonMode comparisonMode : ComparisonMode.values()) {
                if (comparisonMode.id == _id) {
                    return comparisonMode;
                }
            }
            throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(_id));
        }

        ;
    }

    /**
     * Package-private, so instances are only created from within this package; all state lives in
     * the base class store.
     */
    QueryConditionTimeOnly(JPack _coreData,
                           Saver _saver,
                           String _path,
                           PreferencesImpl _preferences,
                           BaseManager.ChangeManager _changeManager) {
        super(_coreData, _saver, _path, _preferences, _changeManager);
    }

    /**
     * When nothing is stored the default id resolves to MATCHES, so a fresh condition compares
     * against operands.
     */
    public MatchMode getMatchMode() {
        return MatchMode.find(this.getOption(dataKeys[MATCH_MODE],
                MatchMode.MATCHES.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        this.setOption(dataKeys[MATCH_MODE],
                matchMode.id);
    }

    /**
     * Returns 0 for an unset bound, so a stored 0 and an absent bound look the same here; callers
     * tell them apart with isComparisonRangeFromValueValid, as both renderers do.
     */
    public int getComparisonRangeFromValue() {
        return this.getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE],
                0);
    }

    public void setComparisonRangeFromValue(int fromValue) {
        this.setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE],
                fromValue);
    }

    /**
     * A bound counts as valid only while its option exists; it says nothing about the stored value
     * itself.
     */
    public boolean isComparisonRangeFromValueValid() {
        return this.hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    /**
     * Deleting the option leaves that side of the range open in both renderers.
     */
    public void invalidateComparisonRangeFromValue() {
        this.deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
    }

    /**
     * Like the lower bound, 0 is returned when unset, so presence must be checked with
     * isComparisonRangeToValueValid.
     */
    public int getComparisonRangeToValue() {
        return this.getOption(dataKeys[COMPARISON_RANGE_TO_VALUE],
                0);
    }

    public void setComparisonRangeToValue(int toValue) {
        this.setOption(dataKeys[COMPARISON_RANGE_TO_VALUE],
                toValue);
    }

    public boolean isComparisonRangeToValueValid() {
        return this.hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    public void invalidateComparisonRangeToValue() {
        this.deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    /**
     * Defaults to LIST when no mode has been stored.
     */
    public ComparisonMode getComparisonMode() {
        return ComparisonMode.find(this.getOption(dataKeys[COMPARISON_MODE],
                ComparisonMode.LIST.id));
    }

    public void setComparisonMode(ComparisonMode mode) {
        this.setOption(dataKeys[COMPARISON_MODE],
                mode.id);
    }

    /**
     * The list is stored as a plain int array of core values; each is wrapped in a new
     * TimeOnlyFieldValue in stored order, and an unset option gives an empty list.
     */
    public List<TimeOnlyFieldValue> getComparisonListValues() {
        int[] ints = this.getOption(dataKeys[COMPARISON_LIST_VALUES],
                new int[0]);
        List<TimeOnlyFieldValue> result = new ArrayList<TimeOnlyFieldValue>(ints.length);
        for (int i : ints) {
            result.add(new TimeOnlyFieldValue(i));
        }
        return result;
    }

    /**
     * Replaces the whole stored list with the core values in list order; values must not be null,
     * since its size is read first.
     */
    public void setComparisonListValues(List<TimeOnlyFieldValue> values) {
        int[] ints = new int[values.size()];
        int index = 0;
        for (TimeOnlyFieldValue value : values) {
            ints[index++] = value.getCoreValue();
        }
        setOption(dataKeys[COMPARISON_LIST_VALUES],
                ints);
    }

    /**
     * Existing values are stored as a list pack of sub-packs, one per TimeOnlyFieldData, and the
     * presence check means an unset option simply returns an empty list.
     */
    public List<TimeOnlyFieldData> getComparisonExistingValues() {
        List<TimeOnlyFieldData> result = new ArrayList<TimeOnlyFieldData>();
        if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
            JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES],
                    FallbackProvider.getListPackFallback());
            int valueCount = foundValueList.countItems();
            // An entry that throws NoSuchElementException is dropped, so the result can be shorter
            // than countItems.
            for (int i = 0; i < valueCount; i++) {
                try {
                    result.add(new TimeOnlyFieldData(foundValueList.getPackageAt(i)));
                } catch (JPack.NoSuchElementException e) {
                    // entries that cannot be read are skipped
                }
            }
        }
        return result;
    }

    /**
     * Builds a fresh list pack and appends each value's pack in order, so earlier entries are
     * replaced, not merged.
     */
    public void setComparisonExistingValues(List<TimeOnlyFieldData> values) {
        JPack listOfValues = JPack.newListPack();
        for (TimeOnlyFieldData value : values) {
            listOfValues.putPackageAt(value.getPack());
        }
        setOption(dataKeys[COMPARISON_EXISTING_VALUES],
                listOfValues);
    }

    /**
     * HAS_VALUE and HAS_NO_VALUE need no operands and always pass; only the two comparing match
     * modes check that their chosen comparison has something to compare with.
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException {
        if ((this.getMatchMode() == MatchMode.MATCHES) ||
                (this.getMatchMode() == MatchMode.DOESNT_MATCH)) {
            if (this.getComparisonMode() == ComparisonMode.RANGE) {
                // A one-sided range is accepted; only a range with neither bound stored is
                // rejected.
                if (!this.isComparisonRangeFromValueValid() &&
                        !this.isComparisonRangeToValueValid()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
                }
            } else if (this.getComparisonMode() == ComparisonMode.LIST) {
                if (this.getComparisonListValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
                }
            } else {
                if (this.getComparisonExistingValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
                }
            }
        }
    }

    /**
     * Depends only on the comparison mode, so it can be true even when the match mode is HAS_VALUE
     * or HAS_NO_VALUE.
     */
    @Override
    public boolean isFieldDataMode() {
        return this.getComparisonMode() == ComparisonMode.EXISTING_VALUES;
    }


    /**
     * Returns the stored existing values whatever the current comparison mode is.
     */
    @Override
    public List<? extends FieldData> getFieldData() {
        return this.getComparisonExistingValues();
    }

    @Override
    public boolean isDoesNotMatchMode() {
        return this.getMatchMode() == MatchMode.DOESNT_MATCH;
    }

    /**
     * Starts from the field name in the language derived from the locale and appends localized
     * words; HAS_VALUE and HAS_NO_VALUE add a single phrase.
     */
    public String toDisplayString(Locale locale,
                                  FieldDefinition fieldDefinition) {
        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
        // One value object is reused for both range bounds by resetting its core value before each
        // display call.
        TimeOnlyFieldValue timeOnlyFieldValue = new TimeOnlyFieldValue();
        StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
        MatchMode matchMode = getMatchMode();

        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;
            case MATCHES:
            case DOESNT_MATCH:
                // DOESNT_MATCH swaps each word for its negation, so a range reads as the "from"
                // and "and" and "upto" keys when matching and as the "under" and "or" and "over"
                // keys when not, giving the complement of the range.
                boolean matchesMode = matchMode == MatchMode.MATCHES;
                switch (getComparisonMode()) {
                    case RANGE:
                        boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        boolean rangeToValueValid = isComparisonRangeToValueValid();
                        int fromValue = getComparisonRangeFromValue();
                        int toValue = getComparisonRangeToValue();

                        if (rangeFromValueValid) {
                            stringBuilder.append(' ');
                            stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from") :
                                    bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
                            stringBuilder.append(' ');
                            timeOnlyFieldValue.setCoreValue(fromValue);
                            stringBuilder.append(timeOnlyFieldValue.getDisplayString(locale));
                        }
                        if (rangeToValueValid) {
                            // The connecting word appears only when both bounds are present; a
                            // one-sided range shows just its single bound phrase.
                            if (rangeFromValueValid) {
                                stringBuilder.append(' ');
                                stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
                            }
                            stringBuilder.append(' ');
                            stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") :
                                    bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));
                            stringBuilder.append(' ');
                            timeOnlyFieldValue.setCoreValue(toValue);
                            stringBuilder.append(timeOnlyFieldValue.getDisplayString(locale));
                        }
                        break;
                    case LIST:
                        List<TimeOnlyFieldValue> listValues = getComparisonListValues();
                        // Matching values are joined with the "or" key and excluded values with
                        // the "and" key, since a value must differ from every listed one to not
                        // match.
                        final String currentSeparator = ' ' +
                                (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperator = ' ' +
                                (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot"))
                                + ' ';
                        // Puts the separator only before the second and later values; an empty
                        // list leaves just the field name.
                        boolean appended = false;

                        for (TimeOnlyFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                            }
                            stringBuilder.append(currentOperator);
                            stringBuilder.append(listValue.getDisplayString(locale));
                            appended = true;
                        }
                        break;
                    case EXISTING_VALUES:
                        List<TimeOnlyFieldData> comparisonExistingValues = getComparisonExistingValues();
                        final String currentSeparator2 = ' ' +
                                (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperator2 = ' ' +
                                (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot"))
                                + ' ';
                        boolean appended2 = false;

                        for (TimeOnlyFieldData listValue : comparisonExistingValues) {
                            if (appended2) {
                                stringBuilder.append(currentSeparator2);
                            }
                            stringBuilder.append(currentOperator2);
                            // Existing entries are shown through their own display string, which
                            // takes no locale here.
                            stringBuilder.append(listValue.getDisplayString());
                            appended2 = true;
                        }
                        break;
                }
                break;
        }

        return stringBuilder.toString();
    }

    @Override
    public String toQueryString(Locale locale,
                                FieldDefinition fieldDefinition) {
        // Every path ends with a closing parenthesis, either inside a comparison case or at the
        // end of the method.
        final StringBuilder stringBuilder = new StringBuilder("(");
        // Field reference in the form "uid:name" with quotes, repeated before each comparison; for
        // example HAS_VALUE gives ("uid:name" *).
        final String fieldUID = '"' + fieldDefinition.getFieldUID().toString()
                + ':' + fieldDefinition.getName() + '"';
        TimeOnlyFieldValue timeOnlyFieldValue = new TimeOnlyFieldValue();

        MatchMode matchMode = getMatchMode();

        switch (matchMode) {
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
                boolean matchesMode = matchMode == MatchMode.MATCHES;
                switch (getComparisonMode()) {
                    case RANGE:
                        boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        boolean rangeToValueValid = isComparisonRangeToValueValid();
                        int fromValue = getComparisonRangeFromValue();
                        int toValue = getComparisonRangeToValue();

                        // The field is written once before the bounds; with both bounds MATCHES
                        // gives ("f" >= A && "f" <= B) and DOESNT_MATCH gives ("f" < A || "f" >
                        // B), the field repeated after the joining operator.
                        stringBuilder.append(fieldUID);
                        if (rangeFromValueValid) {
                            stringBuilder.append(matchesMode ? " >= " : " < ");
                            timeOnlyFieldValue.setCoreValue(fromValue);
                            // Bounds are written with the locale display string of the time value,
                            // as in the display text.
                            stringBuilder.append(timeOnlyFieldValue.getDisplayString(locale));
                        }
                        if (rangeToValueValid) {
                            if (rangeFromValueValid) {
                                stringBuilder.append(matchesMode ? " && " : " || ");
                                stringBuilder.append(fieldUID);
                            }
                            stringBuilder.append(matchesMode ? " <= " : " > ");
                            timeOnlyFieldValue.setCoreValue(toValue);
                            stringBuilder.append(timeOnlyFieldValue.getDisplayString(locale));
                        }
                        stringBuilder.append(')');
                        return stringBuilder.toString();
                    case LIST:
                        List<TimeOnlyFieldValue> listValues = getComparisonListValues();
                        final String currentSeparator = matchesMode ? " || " : " && ";
                        final String currentOperator = matchesMode ? " == " : " != ";
                        boolean appended = false;

                        // The field is written before the loop and again after each separator, so
                        // every comparison has its left operand: ("f" == A || "f" == B); an empty
                        // list gives ("f").
                        stringBuilder.append(fieldUID);
                        for (TimeOnlyFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                                stringBuilder.append(fieldUID);
                            }
                            stringBuilder.append(currentOperator);
                            stringBuilder.append(listValue.getDisplayString(locale));
                            appended = true;
                        }
                        stringBuilder.append(')');
                        return stringBuilder.toString();
                    case EXISTING_VALUES:
                        List<TimeOnlyFieldData> listValues2 = getComparisonExistingValues();
                        final String currentSeparator2 = matchesMode ? " || " : " && ";
                        // Each existing entry becomes an interval test joined inside by && when
                        // matching and by || when not, while entries are joined the other way
                        // round, so DOESNT_MATCH excludes every interval.
                        final String currentSeparatorInternal2 = matchesMode ? " && " : " || ";
                        final String currentOperatorLower2 = matchesMode ? " >= " : " < ";
                        final String currentOperatorUpper2 = matchesMode ? " <= " : " > ";
                        boolean appended2 = false;

                        // Unlike the list case no field is written before the loop; each entry
                        // supplies its own, and an empty list yields "()".
                        for (TimeOnlyFieldData listValue : listValues2) {
                            if (appended2) {
                                stringBuilder.append(currentSeparator2);
                            }
                            stringBuilder.append(" ( ");
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorLower2);
                            TimeOnlyFieldValue minimumValue = listValue.getMinValue();
                            // Time parts are appended as plain ints without padding, so nine hours
                            // and five minutes becomes 9:5:0:0.
                            stringBuilder.append(minimumValue.getHour());
                            stringBuilder.append(':');
                            stringBuilder.append(minimumValue.getMinute());
                            stringBuilder.append(':');
                            stringBuilder.append(minimumValue.getSecond());
                            stringBuilder.append(':');
                            stringBuilder.append(minimumValue.getMilliSecond());
                            stringBuilder.append(currentSeparatorInternal2);
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorUpper2);
                            TimeOnlyFieldValue maximumValue = listValue.getMaxValue();
                            stringBuilder.append(maximumValue.getHour());
                            stringBuilder.append(':');
                            stringBuilder.append(maximumValue.getMinute());
                            stringBuilder.append(':');
                            stringBuilder.append(maximumValue.getSecond());
                            stringBuilder.append(':');
                            stringBuilder.append(maximumValue.getMilliSecond());
                            stringBuilder.append(" ) ");
                            appended2 = true;
                        }
                        stringBuilder.append(')');
                        return stringBuilder.toString();
                }
                // Only reached if the comparison mode matches no case; the HAS_VALUE and
                // HAS_NO_VALUE paths also end at the closing parenthesis below.
                break;
        }

        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /**
     * Returns false, so no nested child condition classes are reported for this condition type.
     */
    protected static boolean hasChildClasses() {
        return false;
    }
}
