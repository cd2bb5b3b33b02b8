package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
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
 * Query condition for data size fields.
 */
public class QueryConditionDataSize extends QueryConditionBase {
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(
                QueryConditionDataSize.class.getClassLoader(), "cjc");
    /**
     * These constants index registry and dataKeys, so they must follow the order of the registry
     * entries. Adding an entry means adding an index in the same position.
     */
    private static final int MATCH_MODE = 0;
    private static final int COMPARISON_MODE = 1;
    private static final int COMPARISON_RANGE_FROM_VALUE = 2;
    private static final int COMPARISON_RANGE_TO_VALUE = 3;
    private static final int COMPARISON_LIST_VALUES = 4;
    private static final int COMPARISON_EXISTING_VALUES = 5;
    /**
     * Every key is four characters, so "To  " keeps its two trailing spaces. The keys are turned
     * into the stored option keys, so renaming one stops existing preferences under the old key
     * from being read.
     */
    protected static final BaseManager.RegistryEntry [] registry = {
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
            new BaseManager.RegistryEntry("From", int.class, "From Value", false),
            new BaseManager.RegistryEntry("To  ", int.class, "To Value", false),
            new BaseManager.RegistryEntry("LVal", int[].class, "List of int values", false),
            new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing IntData Values (Data Size)", false)
    };

    /**
     * Each element is the built key for the registry entry at the same index.
     */
    protected static final int [] dataKeys = new int [ registry.length ];
    protected static final Map< String, Class > pathEntryToClass = new HashMap< String, Class >();

    static {
        final int dataSize = registry.length;

        for ( int i = 0 ; i != dataSize ; ++i ) {
            dataKeys[ i ] = JPack.buildKey(registry[ i ].key);
            // No entry here is a child class, so pathEntryToClass stays empty. This agrees with
            // hasChildClasses returning false.
            if ( registry[ i ].childClass ) {
                pathEntryToClass.put( registry[ i ].key, registry[ i ].clazz );
            }
        }
    }

    /**
     * Enumerates all possible modes of matching for a data size query.
     */
    public enum MatchMode {
        /**
         * The ids are what gets stored in the preferences, so changing an existing id reinterprets
         * or breaks saved conditions.
         */
        HAS_VALUE( 0 ),
        HAS_NO_VALUE( 1 ),
        MATCHES( 2 ),
        DOESNT_MATCH( 3 );

        private int id;

        private MatchMode( final int id ) {
            this.id = id;
        }

        /**
         * Gets the stored integer value associated with this possible value.
         *
         * @return An integer which identifies the enum.
         */
        public int getID() {
            return id;
        }

        /**
         * Gets a Value associated with a persistently stored value.
         *
         * @param id The integer, as returned from getID().
         * @return The Value associated with it.
         */
        public static MatchMode find( final int id ) {
            for ( final MatchMode matchMode : values() ) {
                if ( matchMode.id == id ) {
                    return matchMode;
                }
            }

            // Unknown ids are an error rather than a default, so corrupt stored data surfaces when
            // the mode is read.
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    /**
     * Enumerates all possible modes of value comparison for a data size query.
     */
    public enum ComparisonMode {
        /**
         * The ids are what gets stored in the preferences, so changing an existing id reinterprets
         * or breaks saved conditions.
         */
        RANGE( 0 ),
        LIST( 1 ),
        EXISTING_VALUES( 2 );

        private int id;

        private ComparisonMode( final int id ) {
            this.id = id;
        }

        /**
         * Gets the stored integer value associated with this possible value.
         *
         * @return An integer which identifies the enum.
         */
        public int getID() {
            return id;
        }

        /**
         * Gets a Value associated with a persistently stored value.
         *
         * @param id The integer, as returned from getID().
         * @return The Value associated with it.
         */
        public static ComparisonMode find( int id ) {
            for ( ComparisonMode comparisonMode : values() ) {
                if ( comparisonMode.id == id ) {
                    return comparisonMode;
                }
            }

            // Unknown ids are an error rather than a default, so corrupt stored data surfaces when
            // the mode is read.
            throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
        }
    }

    /**
     * Creates a new QueryConditionDataSize.
     *
     * @param coreData The JPack where this node is to be stored.
     * @param saver The saver
     * @param path The path in the preferences file core data where this
     *         object is to be stored.
     * @param preferences The preferences holding this object.
     * @param changeManager The change manager
     */
    QueryConditionDataSize(
        final JPack coreData,
        final Saver saver,
        final String path,
        final PreferencesImpl preferences,
        final BaseManager.ChangeManager changeManager)
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    /**
     * Gets the mode of matching--whether a value in the given field has to
     * match, or must not match, this condition.
     *
     * @return The mode of matching
     */
    public MatchMode getMatchMode() {
        // When nothing is stored the mode is MATCHES. An unknown stored id makes find throw
        // instead of falling back.
        return MatchMode.find(getOption(dataKeys[ MATCH_MODE ], MatchMode.MATCHES.id));
    }

    /**
     * Sets the match mode.  See getMatchMode for more information.
     *
     * @param matchMode The match mode for this condition.
     */
    public void setMatchMode( final MatchMode matchMode ) {
        setOption( dataKeys[ MATCH_MODE ], matchMode.id );
    }

    /**
     * Gets the integer from value of the valid range of values for this
     *  query condition.  You should call isComparisonRangeFromValueValid()
     *  to see if this is actually set.
     *
     * @return The from value.
     */
    public int getComparisonRangeFromValue() {
        // An unset from value reads as 0, which cannot be told apart from a stored 0. Use
        // isComparisonRangeFromValueValid for that.
        return getOption(dataKeys[ COMPARISON_RANGE_FROM_VALUE ], 0 );
    }

    /**
     * Sets the from value of the valid range of values for this
     *  query condition.
     *
     * @param fromValue The new from value.
     */
    public void setComparisonRangeFromValue( int fromValue ) {
        setOption( dataKeys[ COMPARISON_RANGE_FROM_VALUE ], fromValue );
    }

    /**
     * Specifies whether the from value is valid.  In certain cases, it
     * may not make sense to specify a from range value, and it may be valid,
     * for example, to search only for values under a certain value.
     *
     * @return true if the from value should be used for filtering.
     */
    public boolean isComparisonRangeFromValueValid() {
        return hasOption(dataKeys[ COMPARISON_RANGE_FROM_VALUE ]);
    }

    /**
     * Invalidates a from value, preventing it from being used when
     * determining other parameter states.
     */
    public void invalidateComparisonRangeFromValue() {
        // Removing the option clears the bound, so isComparisonRangeFromValueValid becomes false
        // and the bound is left out of display and query strings.
        deleteOption(dataKeys[ COMPARISON_RANGE_FROM_VALUE]);
    }

    /**
     * Gets the integer to value of the valid range of values for this
     *  query condition.  You should call isComparisonRangeToValueValid()
     *  to see if this is actually set.
     *
     * @return The to value.
     */
    public int getComparisonRangeToValue() {
        // An unset to value reads as 0. Use isComparisonRangeToValueValid to tell it from a stored
        // 0.
        return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0 );
    }

    /**
     * Sets the to value of the valid range of values for this
     *  query condition.
     *
     * @param toValue The new to value.
     */
    public void setComparisonRangeToValue( int toValue ) {
        setOption( dataKeys[COMPARISON_RANGE_TO_VALUE], toValue );
    }

    /**
     * Specifies whether the to value is valid.  In certain cases, it
     * may not make sense to specify a to range value, and it may be valid,
     * for example, to search for all values above a certain value.
     *
     * @return true if the to value should be used for filtering.
     */
    public boolean isComparisonRangeToValueValid() {
        return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    /**
     * Invalidates a to value, preventing it from being used when
     * determining other parameter states.
     */
    public void invalidateComparisonRangeToValue() {
        // Removing the option clears the bound, so isComparisonRangeToValueValid becomes false and
        // the bound is left out of display and query strings.
        deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
    }

    /**
     * Gets the mode of value comparison--the manner in which a potential
     * value for this field is compared with the values stored herein.
     *
     * @return The comparison mode.
     */
    public ComparisonMode getComparisonMode() {
        // When nothing is stored the mode is LIST. An unknown stored id makes find throw.
        return ComparisonMode.find(getOption(dataKeys[ COMPARISON_MODE ], ComparisonMode.LIST.id));
    }

    /**
     * Sets the mode of value comparison.  See getComparisonMode for more info.
     *
     * @param mode The mode of value comparison.
     */
    public void setComparisonMode( ComparisonMode mode ) {
        setOption( dataKeys[ COMPARISON_MODE ], mode.id );
    }

    /**
     * Gets the list of values for comparison.  This list may be ignored
     * if some other mode is selected.
     *
     * @return The list of comparison values.
     */
    public List< DataSizeFieldValue > getComparisonListValues() {
        // When no list is stored, an empty array is used, which yields an empty list.
        final int [] option = getOption(dataKeys[ COMPARISON_LIST_VALUES ], new int [ 0 ] );
        List< DataSizeFieldValue > result = new ArrayList< DataSizeFieldValue >( option.length );
        for( int i : option ) {
            result.add(new DataSizeFieldValue(i));
        }
        return result;
    }

    /**
     * Sets the list of values for comparison.
     *
     * @param values The list of comparison values.
     */
    public void setComparisonListValues( List< DataSizeFieldValue > values ) {
        // The values are stored as an int array, so each core value is cast to int on the way in.
        final int [] ints = new int [ values.size() ];
        int index = 0;
        for( DataSizeFieldValue value : values ) {
            ints[ index++ ] = (int)value.getCoreValue();
        }
        setOption( dataKeys[ COMPARISON_LIST_VALUES ], ints );
    }

    /**
     * Gets the list of existing values selected for comparison.
     *
     * @return The list of comparison values.
     */
    public List<DataSizeFieldData> getComparisonExistingValues() {
        final List<DataSizeFieldData> result = new ArrayList<DataSizeFieldData>();

        // When the option is absent, the list is returned empty without reading the fallback pack.
        if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
            final JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
            final int valueCount = foundValueList.countItems();

            for (int i = 0; i < valueCount; i++) {
                    // An entry that is not a package is skipped, so the result can be shorter than
                    // countItems.
                    try {
                        result.add(new DataSizeFieldData(foundValueList.getPackageAt(i)));
                    } catch (JPack.NoSuchElementException e) {
                    }
            }
        }

        return result;
    }

    /**
     * Sets the list of existing values selected by the user.
     *
     * @param values The list of comparison values.
     */
    public void setComparisonExistingValues(final List<DataSizeFieldData> values) {
        // A fresh list pack replaces the whole stored list. An empty input still stores the
        // option, so hasOption is true while the list read back is empty.
        final JPack listOfValues = JPack.newListPack();

        for (DataSizeFieldData value : values) {
                listOfValues.putPackageAt(value.getPack());
        }

        setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
    }

    /**
     * Only MATCHES and DOESNT_MATCH are validated. HAS_VALUE and HAS_NO_VALUE pass whatever the
     * comparison settings are. RANGE needs at least one bound, and LIST needs at least one value.
     */
    public void checkConfiguration(final Locale locale) throws InvalidStateException {
        if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
            if (getComparisonMode() == ComparisonMode.RANGE) {
                if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
                            "querycondition.numeric.checkerror.range"));
                }
            } else if (getComparisonMode() == ComparisonMode.LIST) {
                if (getComparisonListValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
                            "querycondition.numeric.checkerror.valuelist"));
                }
            } else {
                if (getComparisonExistingValues().isEmpty()) {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
                            "querycondition.numeric.checkerror.existingvaluefromtree"));
                }
            }
        }
    }

    @Override
    public boolean isFieldDataMode() {
        // Existing-value mode is the one whose selections are FieldData entries, which
        // getFieldData returns.
        return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
    }

    @Override
    public List<? extends FieldData> getFieldData() {
        return getComparisonExistingValues();
    }

    @Override
    public boolean isDoesNotMatchMode() {
        return getMatchMode() == MatchMode.DOESNT_MATCH;
    }

    public String toDisplayString( final Locale locale, final FieldDefinition fieldDefinition ) {
        final int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
        // This single value object is reused for both range bounds by resetting its core value
        // before each display.
        final DataSizeFieldValue dataSizeFieldValue = new DataSizeFieldValue();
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
            case MATCHES:
            case DOESNT_MATCH:
                final boolean matchesMode = matchMode == MatchMode.MATCHES;
                final ComparisonMode comparisonMode = getComparisonMode();

                switch (comparisonMode) {
                    case RANGE:
                        final boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        final boolean rangeToValueValid = isComparisonRangeToValueValid();
                        // Both bounds are read even when unset, in which case they are 0. They are
                        // only used behind the validity checks below.
                        final int fromValue = getComparisonRangeFromValue();
                        final int toValue = getComparisonRangeToValue();

                        // The wording mirrors the query operators: "from … and up to …" for
                        // MATCHES, and "under … or over …" for DOESNT_MATCH. A bound is shown only
                        // when its option is set.
                        if (rangeFromValueValid) {
                            stringBuilder.append(' ');
                            stringBuilder.append(matchesMode
                                    ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
                                    : bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
                            stringBuilder.append(' ');
                            dataSizeFieldValue.setCoreValue(fromValue);
                            stringBuilder.append(dataSizeFieldValue.getDisplayString(locale));
                        }

                        if (rangeToValueValid) {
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
                            dataSizeFieldValue.setCoreValue(toValue);
                            stringBuilder.append(dataSizeFieldValue.getDisplayString(locale));
                        }

                        break;

                    case LIST:
                        final List<DataSizeFieldValue> listValues = getComparisonListValues();
                        // For MATCHES the values are joined as "is A or is B". For DOESNT_MATCH
                        // they are joined as "is not A and is not B". An empty list adds nothing
                        // after the field name.
                        final String currentSeparator = ' ' + (matchesMode
                                ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperator = ' ' + (matchesMode
                                ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                        boolean appended = false;

                        for (final DataSizeFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                            }

                            stringBuilder.append(currentOperator);
                            stringBuilder.append(listValue.getDisplayString(locale));
                            appended = true;
                        }

                        break;

                    // This branch renders EXISTING_VALUES using each entry's own display string
                    // rather than the size formatter.
                    default:
                        final List<DataSizeFieldData> comparisonExistingValues = getComparisonExistingValues();
                        final String currentSeparatorExisting = ' ' + (matchesMode
                                ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        final String currentOperatorExisting = ' ' + (matchesMode
                                ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                        boolean appendedExisting = false;

                        for (final DataSizeFieldData listValue : comparisonExistingValues) {
                            if (appendedExisting) {
                                stringBuilder.append(currentSeparatorExisting);
                            }

                            stringBuilder.append(currentOperatorExisting);
                            stringBuilder.append(listValue.getDisplayString());
                            appendedExisting = true;
                        }
                }
        }

        return stringBuilder.toString();
    }

    @Override
    public String toQueryString( final Locale locale, final FieldDefinition fieldDefinition ) {
        final StringBuilder stringBuilder = new StringBuilder("(");
        // The query names the field as "uid:name" in quotes, using getName() without a language.
        // The display string uses the localized name instead.
        final String fieldUID = "\"" + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '\"';
        final MatchMode matchMode = getMatchMode();

        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(fieldUID);
                // " *" tests that the field has any value, and " !*" that it has none. Neither
                // test depends on the comparison settings.
                stringBuilder.append(" *");
                stringBuilder.append(')');
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(fieldUID);
                stringBuilder.append(" !*");
                stringBuilder.append(')');
                break;
            case MATCHES:
            case DOESNT_MATCH:
                final boolean matchesMode = matchMode == MatchMode.MATCHES;
                final ComparisonMode comparisonMode = getComparisonMode();

                switch (comparisonMode) {
                    case RANGE:
                        final boolean rangeFromValueValid = isComparisonRangeFromValueValid();
                        final boolean rangeToValueValid = isComparisonRangeToValueValid();
                        final int fromValue = getComparisonRangeFromValue();
                        final int toValue = getComparisonRangeToValue();

                        // The field is written before the bounds are checked. With neither bound
                        // set the result is just (F), which checkConfiguration rejects for RANGE.
                        stringBuilder.append(fieldUID);

                        if (rangeFromValueValid) {
                            // In DOESNT_MATCH the range is inverted and its bounds are joined with
                            // OR. For field token F with from 10 and to 20, MATCHES gives (F >= 10
                            // && F <= 20) and DOESNT_MATCH gives (F < 10 || F > 20).
                            stringBuilder.append(matchesMode ? " >= " : " < ");
                            stringBuilder.append(fromValue);
                        }

                        if (rangeToValueValid) {
                            if (rangeFromValueValid) {
                                stringBuilder.append(matchesMode ? " && " : " || ");
                                stringBuilder.append(fieldUID);
                            }
                            stringBuilder.append(matchesMode ? " <= " : " > ");
                            stringBuilder.append(toValue);
                        }

                        stringBuilder.append(')');
                        break;

                    case LIST:
                        final List<DataSizeFieldValue> listValues = getComparisonListValues();
                        final String currentSeparator = matchesMode ? " || " : " && ";
                        final String currentOperator = matchesMode ? " == " : " != ";
                        boolean appended = false;

                        // Only the first value reuses this field token; each later value writes
                        // the field again after the separator. For values 5 and 7, MATCHES gives
                        // (F == 5 || F == 7) and DOESNT_MATCH gives (F != 5 && F != 7). An empty
                        // list gives (F).
                        stringBuilder.append(fieldUID);

                        for (final DataSizeFieldValue listValue : listValues) {
                            if (appended) {
                                stringBuilder.append(currentSeparator);
                                stringBuilder.append(fieldUID);
                            }

                            stringBuilder.append(currentOperator);
                            stringBuilder.append(listValue.getCoreValue());
                            appended = true;
                        }

                        stringBuilder.append(')');
                        break;

                    case EXISTING_VALUES:
                        final List<DataSizeFieldData> listValuesExisting = getComparisonExistingValues();
                        final String currentSeparatorExisting = matchesMode ? " || " : " && ";
                        final String currentSeparatorInternal = matchesMode ? " && " : " || ";
                        final String currentOperatorLower = matchesMode ? " >= " : " < ";
                        final String currentOperatorUpper = matchesMode ? " <= " : " > ";
                        boolean appendedExisting = false;

                        // Each existing value becomes a closed interval from its min to its max.
                        // Intervals are joined with OR for MATCHES. DOESNT_MATCH excludes each
                        // interval with < min || > max and joins them with AND. No field token
                        // comes before the first interval, and an empty list gives ().
                        for (final DataSizeFieldData listValue : listValuesExisting) {
                            if (appendedExisting) {
                                stringBuilder.append(currentSeparatorExisting);
                            }

                            stringBuilder.append(" ( ");
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorLower);
                            stringBuilder.append(listValue.getMinValue().getCoreValue());
                            stringBuilder.append(currentSeparatorInternal);
                            stringBuilder.append(fieldUID);
                            stringBuilder.append(currentOperatorUpper);
                            stringBuilder.append(listValue.getMaxValue().getCoreValue());
                            stringBuilder.append(" ) ");
                            appendedExisting = true;
                        }

                        stringBuilder.append(')');
                        break;

                    // Every comparison mode is handled above, so this branch only closes the
                    // parenthesis if another constant is added.
                    default:
                        stringBuilder.append(')');

                }
                break;

            // Every match mode is handled above, so this branch only closes the parenthesis if
            // another constant is added.
            default:
                stringBuilder.append(')');
        }

        return stringBuilder.toString();
    }

    /**
     * This must stay false while no registry entry is marked as a child class.
     */
    protected static boolean hasChildClasses() { return false; }
}
