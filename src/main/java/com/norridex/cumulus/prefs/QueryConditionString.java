package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A query condition manager for string-based fields that allows users to specify
 * conditions like:
 * <br>
 * <br>field has value
 * <br>field has no value
 * <br>field contains/doesn't contain/starts with/is/is not
 *  <ul><li>all the words in this list
 *      <li>any of the words in this list
 *      <li>the following phrase
 *      <li>field's values on this list
 *  </ul>
 */
public class QueryConditionString extends QueryConditionBase
{
    /** bundle cache**/
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionString.class.getClassLoader(), "cjc");

    /**
     * Enumeration of match modes
     */
    public enum MatchMode
    {
        /** field has value **/
        HAS_VALUE(0),
        /** field has no value **/
        HAS_NO_VALUE(1),
        /** field's content matches **/
        MATCHES(2),
        /** field's content does not match **/
        DOESNT_MATCH(3);

        /** id**/
        private int id;

        /**
         * Creates a new enum value with a specified ID
         * @param id ID
         */
        private MatchMode(int id)
        {
            this.id = id;
        }

        /**
         * Returns the ID of this enum value
         * @return id ID
         */
        public int getID()
        {
            return id;
        }

        /**
         * Finds a MatchMode using its ID
         * @param id ID
         * @return matching MatchMode
         * @throws EnumConstantNotPresentException no match found
         */
        public static MatchMode find(int id) throws EnumConstantNotPresentException
        {
            for (MatchMode matchMode: MatchMode.values())
            {
                // This is a linear search over the few enum values. IDs are unique, so at most one
                // matches.
                if (matchMode.id == id)
                {
                    return matchMode;
                }
            }
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    /**
     * Comparison Mode
     */
    public enum ComparisonMode
    {
        /** compare only start **/
        STARTS_WITH(0),
        /** compare full value **/
        IS_IDENTICAL(1),
        /** field must contain the operand string as a phrase **/
        CONTAINS_PHRASE(2),
        /** field must contain any of the words of the operand string **/
        CONTAINS_ANY_WORD(3),
        /** field must contain all of the words of the operand string **/
        CONTAINS_ALL_WORDS(4);

        /** id **/
        private int id;

        /**
         * Creates a new comparison mode
         * @param id ID
         */
        private ComparisonMode(int id)
        {
            this.id = id;
        }

        /**
         * Returns the ID
         * @return id
         */
        public int getID()
        {
            return id;
        }

        /**
         * Finds a ComparisonMode using its ID
         * @param id ID
         * @return a ComparisonMode with a matching ID
         * @throws EnumConstantNotPresentException no match found
         */
        public static ComparisonMode find(int id) throws EnumConstantNotPresentException
        {
            for (ComparisonMode comparisonMode: ComparisonMode.values())
            {
                if (comparisonMode.id == id)
                {
                    return comparisonMode;
                }
            }
            throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
        }
    }

    /**
     * Comparison Mode
     */
    public enum MasterComparisonMode
    {
        /** use a custom string to compare values **/
        CUSTOM_VALUE_COMPARISON_MODE(0),

        /** use a list of existing values as input **/
        EXISTING_VALUES(1);

        /** id **/
        private int id;

        /**
         * Creates a new master comparison mode
         * @param id ID
         */
        private MasterComparisonMode(int id)
        {
            this.id = id;
        }

        /**
         * Returns the ID
         * @return the ID
         */
        public int getID()
        {
            return id;
        }

        /**
         * Finds an enumerated value by ID
         * @param id ID
         * @return MasterComparisonMode with matching ID
        * @throws EnumConstantNotPresentException no match found
         */
        public static MasterComparisonMode find(int id) throws EnumConstantNotPresentException
        {
            for (MasterComparisonMode masterComparisonMode: MasterComparisonMode.values())
            {
                if (masterComparisonMode.id == id)
                {
                    return masterComparisonMode;
                }
            }
            throw new EnumConstantNotPresentException(MasterComparisonMode.class, String.valueOf(id));
        }
    }

    /**
     * These are indices into registry and dataKeys, so they must follow the order of the registry
     * entries.
     */
    private static final int MATCH_MODE = 0;
    private static final int OPERAND_STRING = 1;
    private static final int COMPARISON_MODE = 2;
    private static final int MASTER_COMPARISON_MODE = 3;
    private static final int COMPARISON_EXISTING_VALUES = 4;

    /**
     * String data field key and class definitions
     */
    protected static final BaseManager.RegistryEntry[] registry = {
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("Oprd", String.class, "Operand String", false),
            new BaseManager.RegistryEntry("Comp", int.class, "Comparison Mode", false),
            new BaseManager.RegistryEntry("MCmp", int.class, "Master Comparison Mode", false),
            new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing StringData Values", false)
            };

    /**
     * Data keys for quick access, {@link #registry} must be initialized beforehand.
     */
    protected static final int[] dataKeys = new int[registry.length];

    /**
     * Maps path entries of registry entries flagged as child classes to their classes.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static
    {
        // This runs once per class load. dataKeys[i] holds the packed form of registry[i].key.
        // pathEntryToClass stays empty, because no registry entry sets childClass.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++)
        {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass)
            {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    /** Pattern to split a string using either blanks or semicolons. **/
    private static final Pattern WORD_SPLIT_PATTERN = Pattern.compile("[; ]");


    /**
     * Creates a new query condition preferences manager based on
     * the specified preferences.
     * @param coreData      backend data set
     * @param saver         object that understands how to save changes to coreData
     * @param keyPrefix     path of this manager
     * @param settings      parent settings reference
     * @param changeManager manager for change notifications
     */
    QueryConditionString(JPack coreData, Saver saver, String keyPrefix, PreferencesImpl settings, BaseManager.ChangeManager changeManager)
    {
        super(coreData, saver, keyPrefix, settings, changeManager);
    }


    /** @see com.norridex.cumulus.prefs.QueryConditionString.MatchMode **/
    public MatchMode getMatchMode()
    {
        // If no value is stored, the default is MATCHES. A stored ID that no enum value carries
        // makes find throw EnumConstantNotPresentException, and so does this getter.
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
    }

    /** @see com.norridex.cumulus.prefs.QueryConditionString.MatchMode **/
    public void setMatchMode(MatchMode matchMode)
    {
        // Only the numeric ID is stored. The IDs in these enums must stay unchanged, or stored
        // conditions map to another mode or fail in find.
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    /**
     * Returns the operand string used for comparisons. Only valid
     * when {@link #getMasterComparisonMode()} returns CUSTOM_VALUE_COMPARISON_MODE
     * @return operand string
     */
    public String getOperandString()
    {
        return getOption(dataKeys[OPERAND_STRING], "");
    }

    /**
     * Sets the operand string used for comparisons. Only valid
     * when {@link #getMasterComparisonMode()} returns CUSTOM_VALUE_COMPARISON_MODE
     * @param queryString operand string
     */
    public void setOperandString(String queryString)
    {
        setOption(dataKeys[OPERAND_STRING], queryString);
    }

    /**
     * Returns the comparison mode used for comparisons. Only valid
     * when {@link #getMasterComparisonMode()} returns CUSTOM_VALUE_COMPARISON_MODE
     * @return comparison mode
     */
    public ComparisonMode getComparisonMode()
    {
        // If no value is stored, the default is CONTAINS_PHRASE.
        return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.CONTAINS_PHRASE.id));
    }

    /**
     * Sets the comparison mode used for comparisons. Only valid
     * when {@link #getMasterComparisonMode()} returns CUSTOM_VALUE_COMPARISON_MODE
     * @param comparisonMode comparison mode
     */
    public void setComparisonMode(ComparisonMode comparisonMode)
    {
        setOption(dataKeys[COMPARISON_MODE], comparisonMode.id);
    }

    /**
     * Returns the master comparison mode used for comparisons.
     * Indicates whether comparisons are based on {@link #getOperandString()}
     * or {@link #getComparisonExistingValues()}.
     * @return master comparison mode
     */
    public MasterComparisonMode getMasterComparisonMode()
    {
        // If no value is stored, the default is CUSTOM_VALUE_COMPARISON_MODE, so the operand
        // string is used.
        return MasterComparisonMode.find(getOption(dataKeys[MASTER_COMPARISON_MODE], MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE.id));
    }

    /**
     * Sets the master comparison mode used for comparisons.
     * Indicates whether comparisons are based on {@link #getOperandString()}
     * or {@link #getComparisonExistingValues()}.
     * @param masterComparisonMode master comparison mode
     */
    public void setMasterComparisonMode(MasterComparisonMode masterComparisonMode)
    {
        setOption(dataKeys[MASTER_COMPARISON_MODE], masterComparisonMode.id);
    }

    /**
     * Returns a list of existing values used for comparisons. Only valid
     * when {@link #getMasterComparisonMode()} returns EXISTING_VALUES
     * @return a list of StringFieldDatas
     */
    public List<StringFieldData> getComparisonExistingValues()
    {
        List<StringFieldData> result = new ArrayList<StringFieldData>();

        // When nothing is stored, this returns an empty list without reading the fallback.
        if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
        {
            final JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());

            for (int i = 0, valueCount = foundValueList.countItems(); i < valueCount; i++)
            {
                // Entries that cannot be read as a package are skipped, so the result can be
                // shorter than countItems.
                try
                {
                    result.add(new StringFieldData(foundValueList.getPackageAt(i)));
                }
                catch (JPack.NoSuchElementException skipped) {}
            }
        }

        return result;
    }

    /**
     * Sets the list of existing values used for comparisons. Only
     * valid when {@link #getMasterComparisonMode()} returns EXISTING_VALUES
     * @param values list of StringFieldDatas
     */
    public void setComparisonExistingValues(List<StringFieldData> values)
    {
        // The whole stored list is replaced and the given order is kept. An empty list is stored
        // as an empty list pack, so the getter then returns an empty list. A null list throws
        // NullPointerException in the loop.
        JPack listOfValues = JPack.newListPack();

        for (StringFieldData value : values)
        {
            listOfValues.putPackageAt(value.getPack());
        }

        setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
    }


    /**
     * Only MATCHES and DOESNT_MATCH need an operand. HAS_VALUE and HAS_NO_VALUE always pass this
     * check.
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException
    {
        // Check if the user has properly configured the condition
        if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH)
        {
            if (getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES)
            {
                if (getComparisonExistingValues().isEmpty())
                {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.string.checkerror.existingvaluefromtree"));
                }
            }
            else
            {
                // This branch covers CUSTOM_VALUE_COMPARISON_MODE. Here an empty operand string is
                // rejected.
                if (getOperandString().length() == 0)
                {
                    throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.string.checkerror.value"));
                }
            }
        }
    }


    @Override
    public boolean isFieldDataMode()
    {
        // When this is true, toQueryString throws, and getFieldData supplies the values instead.
        return getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES;
    }

    @Override
    public List<? extends FieldData> getFieldData()
    {
        return getComparisonExistingValues();
    }

    @Override
    public boolean isDoesNotMatchMode()
    {
        return getMatchMode() == MatchMode.DOESNT_MATCH;
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
    {
        // Derive the cumulus language ID
        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);

        // The display string starts with the field name in the language derived from the locale.
        // Every appended fragment supplies its own leading blank.
        StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));

        MatchMode matchMode = getMatchMode();

        switch (matchMode)
        {
            case HAS_VALUE:
            {
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;
            }

            case HAS_NO_VALUE:
            {
                stringBuilder.append(' ');
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;
            }

            case DOESNT_MATCH:
            {
            }
            // Fall through
            case MATCHES:
            {
                // DOESNT_MATCH falls through to here. This flag alone chooses between the positive
                // and the negated wording.
                final boolean matchesMode = matchMode == MatchMode.MATCHES;
                MasterComparisonMode masterComparisonMode = getMasterComparisonMode();

                switch (masterComparisonMode)
                {
                    case CUSTOM_VALUE_COMPARISON_MODE:
                    {
                        String customValue = getOperandString();
                        String prefix = null;
                        String[] strings = null;
                        String stringsOperator = null;
                        ComparisonMode comparisonMode = getComparisonMode();

                        switch (comparisonMode)
                        {
                            case CONTAINS_ALL_WORDS:
                            {
                                // The prefix carries a blank on both sides, because the field name
                                // before it and the quoted value after it have none.
                                prefix = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
                                strings = WORD_SPLIT_PATTERN.split(customValue);
                                stringsOperator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.and") + ' ';
                                break;
                            }

                            case CONTAINS_ANY_WORD:
                            {
                                prefix = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
                                strings = WORD_SPLIT_PATTERN.split(customValue);
                                stringsOperator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.or") + ' ';
                                break;
                            }

                            case CONTAINS_PHRASE:
                            {
                                prefix = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
                                break;
                            }

                            case IS_IDENTICAL:
                            {
                                prefix = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                                break;
                            }

                            case STARTS_WITH:
                            {
                                prefix = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.startswith") :
                                        bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntstartswith")) + ' ';
                                break;
                            }
                        }

                        stringBuilder.append(prefix);

                        // strings is set only for the two word modes. In those modes each word is
                        // quoted on its own: "red;blue" with CONTAINS_ALL_WORDS gives Name
                        // contains "red" and "blue". In the other modes the whole operand is
                        // quoted once.
                        if (strings != null)
                        {
                            for (int i = 0; i < strings.length; i++)
                            {
                                String string = strings[i];

                                if (i > 0)
                                {
                                    stringBuilder.append(stringsOperator);
                                }

                                stringBuilder.append('"');
                                stringBuilder.append(string);
                                stringBuilder.append('"');
                            }
                        }
                        else
                        {
                            stringBuilder.append('"');
                            stringBuilder.append(customValue);
                            stringBuilder.append('"');
                        }
                        break;
                    }

                    case EXISTING_VALUES:
                    {
                        List<StringFieldData> comparisonExistingValues = getComparisonExistingValues();
                        // Matching any listed value reads as alternatives ("or"). Not matching
                        // must exclude every value, which reads as "and". The separator has no
                        // trailing blank because currentOperator starts with one: Name is "A" or
                        // is "B".
                        String currentSeparator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
                                bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                        String currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
                                bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                        boolean appended = false;

                        // If the list is empty, only the field name is returned.
                        for (StringFieldData listValue : comparisonExistingValues)
                        {
                            if (appended)
                            {
                                stringBuilder.append(currentSeparator);
                            }

                            stringBuilder.append(currentOperator);
                            stringBuilder.append('"');
                            stringBuilder.append(listValue.getDisplayString());
                            stringBuilder.append('"');
                            appended = true;
                        }
                        break;
                    }
                }
                break;
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
    {
        // The whole result is always wrapped in one pair of parentheses, closed on the last line.
        // This keeps the && and || terms built for word lists grouped as a single condition.
        StringBuilder stringBuilder = new StringBuilder("(");
        // In the query, the field is referenced by its UID and name joined by a colon and quoted,
        // e.g. "uid:name".
        String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';
        MatchMode matchMode = getMatchMode();

        switch (matchMode)
        {
            case HAS_VALUE:
            {
                stringBuilder.append(fieldUID);
                // HAS_VALUE and HAS_NO_VALUE ignore the operand and comparison settings, so stale
                // values there do not affect the query.
                stringBuilder.append(" *");
                break;
            }

            case HAS_NO_VALUE:
            {
                stringBuilder.append(fieldUID);
                stringBuilder.append(" !*");
                break;
            }

            case DOESNT_MATCH:
            {
            }
            // Fall through
            case MATCHES:
            {
                final boolean matchesMode = matchMode == MatchMode.MATCHES;
                MasterComparisonMode masterComparisonMode = getMasterComparisonMode();

                switch (masterComparisonMode)
                {
                    case CUSTOM_VALUE_COMPARISON_MODE:
                    {
                        stringBuilder.append(fieldUID);

                        ComparisonMode comparisonMode = getComparisonMode();

                        // Escape quotes and backslashes
                        String operandString = getOperandString().replaceAll("(\"|\\\\)", "\\\\$0");

                        switch (comparisonMode)
                        {
                            case CONTAINS_ALL_WORDS:
                            case CONTAINS_ANY_WORD:
                            {
                                // The defaults are the negated operator and the OR separator.
                                // Below they are switched to " ? " for MATCHES and to " && " for
                                // CONTAINS_ALL_WORDS.
                                String currentOperator = " !? \"";
                                String currentSeparator = " || ";

                                if (matchesMode)
                                {
                                    currentOperator = " ? \"";
                                }

                                if (comparisonMode == ComparisonMode.CONTAINS_ALL_WORDS)
                                {
                                    currentSeparator = " && ";
                                }

                                // The operand was escaped before this split. Escaping adds only
                                // backslashes, so blanks and semicolons still mark word
                                // boundaries, and an escaped quote stays inside its word: a"b
                                // becomes a\"b.
                                String[] values = WORD_SPLIT_PATTERN.split(operandString);
                                boolean appended = false;

                                for (String value : values)
                                {
                                    // Skip empty entries between consecutive separators
                                    if (!Str.isEmpty(value))
                                    {
                                        // Each term after the first repeats the field reference.
                                        // For example "red blue" with CONTAINS_ALL_WORDS and
                                        // MATCHES gives ("uid:name" ? "red" && "uid:name" ?
                                        // "blue").
                                        if (appended)
                                        {
                                            stringBuilder.append(currentSeparator);
                                            stringBuilder.append(fieldUID);
                                        }

                                        stringBuilder.append(currentOperator);
                                        stringBuilder.append(value);
                                        stringBuilder.append('"');
                                        appended = true;
                                    }
                                }
                                break;
                            }

                            case CONTAINS_PHRASE:
                            {
                                if (matchesMode)
                                {
                                    stringBuilder.append(" ? \"");
                                }
                                else
                                {
                                    stringBuilder.append(" !? \"");
                                }

                                stringBuilder.append(operandString);
                                stringBuilder.append('"');
                                break;
                            }

                            case IS_IDENTICAL:
                            {
                                if (matchesMode)
                                {
                                    stringBuilder.append(" == \"");
                                }
                                else
                                {
                                    stringBuilder.append(" != \"");
                                }

                                stringBuilder.append(operandString);
                                stringBuilder.append('"');
                                break;
                            }

                            case STARTS_WITH:
                            {
                                if (matchesMode)
                                {
                                    stringBuilder.append(" ^ \"");
                                }
                                else
                                {
                                    stringBuilder.append(" !^ \"");
                                }

                                stringBuilder.append(operandString);
                                stringBuilder.append('"');
                                break;
                            }
                        }
                        break;
                    }

                    case EXISTING_VALUES:
                    {
                        // No query string is built for a list of existing values. Callers must
                        // check that isFieldDataMode() is false before calling this, or handle the
                        // exception.
                        throw new UnsupportedOperationException("not supported for existing values");
                    }
                }

                break;
            }
        }

        stringBuilder.append(')');
        return stringBuilder.toString();
    }


    /**
     * @return always <code>false</code>.
     */
    protected static boolean hasChildClasses()
    {
        // This matches the registry, where no entry is flagged as a child class.
        return false;
    }
}
