/*
 * Stores a query condition on a string-enum field as two packed options, a match mode and a list
 * of selected enum IDs, and renders them as a readable sentence and as a query expression. The
 * getters and setters go through getOption and setOption with int keys built once in the static
 * block from the registry. checkConfiguration rejects the two list modes when no ID is selected.
 * toDisplayString and toQueryString both switch on the match mode and join the selected IDs with
 * an or/and separator.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionStringEnum extends QueryConditionBase {
    // PREFERENCES --------------------------------------------------------------------------------
    static private final BundleCache bundleCache = BundleCache.getCacheInstance(
            QueryConditionStringEnum.class.getClassLoader(), "cjc");

    /**
     * Indices into both registry and dataKeys, so they must stay in step with the order of the
     * registry entries.
     */
    private static final int MATCH_MODE = 0;
    private static final int ENUM_ID_LIST_VALUES = 1;

    /**
     * Each entry's key string is packed into an int key in the static block, and that int is what
     * getOption and setOption use.
     */
    protected static final BaseManager.RegistryEntry[] registry = new BaseManager.RegistryEntry[] {
            new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
            new BaseManager.RegistryEntry("LVal", int[].class, "List of Selected IDs", false),
    };

    public enum MatchMode {
        HAS_VALUE(0), HAS_NO_VALUE(1), CONTAINS(2), DOESNT_CONTAIN(3);

        private int id;

        MatchMode(int id) {
            this.id = id;
        }

        public int getID() {
            return this.id;
        }

        /**
         * Linear scan over the constants; a stored id outside 0 to 3 throws
         * EnumConstantNotPresentException, so getMatchMode fails on such data instead of falling
         * back.
         */
        public static MatchMode find(int id) {
            for (MatchMode matchMode : values()) {
                if (matchMode.id == id) {
                    return matchMode;
                }
            }
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    protected static final int[] dataKeys;
    protected static final Map<String, Class> pathEntryToClass;

    static {
        int dataSize = registry.length;
        dataKeys = new int[dataSize];
        pathEntryToClass = new HashMap<String, Class>();

        for (int i = 0; i < dataSize; i++) {
            // Builds the packed key at the same index as its registry entry, which is what lets
            // dataKeys[MATCH_MODE] and dataKeys[ENUM_ID_LIST_VALUES] address the right option.
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Only entries flagged as child classes are mapped from path entry to class.
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    QueryConditionStringEnum(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public MatchMode getMatchMode() {
        // With no stored mode the condition reads as CONTAINS (id 2).
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    public List<Integer> getEnumIDListValues() {
        // The empty array default makes an unset list come back as an empty list rather than null.
        return CollectionUtilities.toList(getOption(dataKeys[ENUM_ID_LIST_VALUES], new int[0]));
    }

    public void setEnumIDListValues(List<Integer> values) {
        setOption(dataKeys[ENUM_ID_LIST_VALUES], CollectionUtilities.toIntArray(values));
    }

    // QUERYCONDITION -----------------------------------------------------------------------------
    public void checkConfiguration(Locale locale) throws InvalidStateException {
        final MatchMode matchMode = getMatchMode();
        // HAS_VALUE and HAS_NO_VALUE need no selected IDs, so only the two list modes are checked.
        if (matchMode == MatchMode.CONTAINS || matchMode == MatchMode.DOESNT_CONTAIN) {
            if (getEnumIDListValues().isEmpty()) {
                throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
                        "querycondition.itemlist.checkerror.selectavalue"));
            }
        }
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        final int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
        final StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
        final MatchMode matchMode = getMatchMode();

        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(' ').append(
                        bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(' ').append(
                        bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;
            case DOESNT_CONTAIN:
            case CONTAINS:
                // CONTAINS pairs "is" with the "or" separator; DOESNT_CONTAIN pairs "is not" with
                // "and", so a negated list reads as every value being excluded.
                final boolean containsMode = matchMode == MatchMode.CONTAINS;
                final List<Integer> listValues = getEnumIDListValues();
                final String currentSeparator =
                        ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                final String currentOperator =
                        ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
                                : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                // The flag puts a separator between entries but not before the first one.
                boolean appended = false;

                for (final Integer listValue : listValues) {
                    // skip enum values without a name
                    try {
                        // An ID whose name lookup throws is dropped, so if every lookup fails the
                        // result is only the field name.
                        final String enumName = fieldDefinition.getStringEnumName(listValue.intValue(),
                                cumulusLanguageId);
                        if (appended) {
                            stringBuilder.append(currentSeparator);
                        }
                        stringBuilder.append(currentOperator);
                        stringBuilder.append('"').append(enumName).append('"');
                        appended = true;
                    } catch (Exception e) {
                        // value has no name, leave it out of the display string
                    }
                }
                break;
        }
        return stringBuilder.toString();
    }

    @Override
    public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
        final StringBuilder stringBuilder = new StringBuilder("(");
        // The quoted UID and name form the field reference that is repeated before each comparison
        // after the first.
        final String fieldUID =
                '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';

        stringBuilder.append(fieldUID);

        final MatchMode matchMode = getMatchMode();

        switch (matchMode) {
            case HAS_VALUE:
                stringBuilder.append(" *");
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(" !*");
                break;
            case DOESNT_CONTAIN:
            case CONTAINS:
                final boolean matchesMode = matchMode == MatchMode.CONTAINS;
                // A value interpretation of 7 switches the operators from == and != to ? and !?.
                final boolean multipleValue = fieldDefinition.getValueInterpretation() == 7;
                final List<Integer> listValues = getEnumIDListValues();
                final String currentSeparator = (matchesMode ? " || " : " && ");
                final String currentOperator = (multipleValue ? (matchesMode ? " ? " : " !? ")
                        : (matchesMode ? " == " : " != "));
                boolean appended = false;

                // For CONTAINS with IDs [3, 5] on a field whose interpretation is not 7, and with
                // F as the quoted reference, the loop yields (F == 3 || F == 5). An empty list
                // leaves just (F), which checkConfiguration is there to reject.
                for (final Integer listValue : listValues) {
                    if (appended) {
                        stringBuilder.append(currentSeparator);
                        stringBuilder.append(fieldUID);
                    }
                    stringBuilder.append(currentOperator).append(listValue.intValue());
                    appended = true;
                }
                break;
        }
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /**
     * Reports that this condition type has no child classes.
     */
    protected static boolean hasChildClasses() {
        return false;
    }
}
