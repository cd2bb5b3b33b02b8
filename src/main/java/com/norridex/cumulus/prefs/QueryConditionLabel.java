/*
 * Stores a query condition on an enum field as two packed options, a match mode and a list of
 * selected enum IDs, read and written through the inherited getOption and setOption under keys
 * that the static block builds once from the registry. checkConfiguration rejects a contains or
 * does-not-contain condition that has no IDs selected. toDisplayString renders the condition as
 * localized text with one colored HTML swatch per ID, and toQueryString renders it as a
 * parenthesized expression on the field's UID and name. Both renderers read the options when
 * called, so they need no call order.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionLabel extends QueryConditionBase {

    private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionLabel.class.getClassLoader(), "cjc");

    /**
     * These indexes address both registry and dataKeys, so they must follow the order of the
     * registry entries.
     */
    private static final int MATCH_MODE = 0;
    private static final int ENUM_ID_LIST_VALUES = 1;
    
    /**
     * The static block turns each entry's key into the packed key used by getOption and setOption.
     */
    protected static final BaseManager.RegistryEntry registry[] = {
            new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
            new BaseManager.RegistryEntry("LVal", int[].class, "List of Selected IDs", false)
    };

    /**
     * The ids are the values actually stored in the options, so changing them would misread saved
     * conditions.
     */
    public static enum MatchMode {
        HAS_VALUE(0),
        HAS_NO_VALUE(1),
        CONTAINS(2),
        DOESNT_CONTAIN(3);

        private int id;
        MatchMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        /**
         * An unknown id throws rather than falling back; a stored 7, for example, makes
         * getMatchMode throw.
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
        
        pathEntryToClass = new HashMap<String, Class>();
        dataKeys = new int[registry.length];

        final int dataSize = registry.length;
        for (int i = 0; i < dataSize; ++i) {

            dataKeys[i] = JPack.buildKey(registry[i].key);
            
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    protected static boolean hasChildClasses() {
        return false;
    }

    
    QueryConditionLabel(JPack coreData, Saver saver, String path, PreferencesImpl prefs, BaseManager.ChangeManager manager) {
        super(coreData, saver, path, prefs, manager);
    }

    public MatchMode getMatchMode() {
        // When no mode is stored, the default id 2 resolves to CONTAINS.
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    public List<Integer> getEnumIDListValues() {
        // An unset list falls back to an empty array, so callers get an empty list rather than
        // null.
        return CollectionUtilities.toList(getOption(dataKeys[ENUM_ID_LIST_VALUES], new int[0]));
    }

    public void setEnumIDListValues(List<Integer> values) {
        setOption(dataKeys[ENUM_ID_LIST_VALUES], CollectionUtilities.toIntArray(values));
    }

    public void checkConfiguration(Locale locale) throws InvalidStateException {
        
        // Only an empty ID list under CONTAINS or DOESNT_CONTAIN fails; HAS_VALUE or HAS_NO_VALUE
        // with an empty list returns normally.
        if(!((getMatchMode() == MatchMode.CONTAINS || getMatchMode() == MatchMode.DOESNT_CONTAIN) && getEnumIDListValues().isEmpty())) {
            return;
        }
        
        throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.itemlist.checkerror.selectavalue"));
    }

    public String toDisplayString(Locale locale, FieldDefinition fd) {

        final int langId = LanguageManager.getCumulusLanguageId(locale);
        StringBuilder builder = new StringBuilder(fd.getName(langId));

        // special cases
        MatchMode mode = getMatchMode();

        switch (mode) {
            case HAS_VALUE:
                builder.append(' ').append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;

            case HAS_NO_VALUE:
                builder.append(' ').append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;

            case CONTAINS:
            case DOESNT_CONTAIN:
                boolean isContains = mode == MatchMode.CONTAINS;
                List<Integer>  enumValues = getEnumIDListValues();
                // Contains joins values with a localized "or" and does-not-contain with "and",
                // matching the || and && used by toQueryString.
                String  sep = ' ' + (isContains ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
                String  op = ' ' + (isContains ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
                boolean needSep = false;
                for (Integer enumID : enumValues) {
                    // An ID that fails to resolve or convert is skipped; needSep is left
                    // unchanged, so no separator is left dangling.
                    try {
                        String enumString = fd.getStringEnumName(enumID, langId);
                        String colorHex = Str.convertColorStringToHex(enumString);
                        if (needSep) {
                            builder.append(sep);
                        }
                        builder.append(op);
                        builder.append("<span style='background-color:");
                        builder.append(colorHex);
                        // The five non-breaking spaces give the colored span a visible width,
                        // since it holds no text.
                        builder.append("'>&#xA0;&#xA0;&#xA0;&#xA0;&#xA0;</span>");
                        needSep = true;
                    } catch (Exception e) {
                        // don't need to handle this seriously
                    }
                }
                break;
        }

        return builder.toString();
    }

    @Override
    public String toQueryString(Locale locale, FieldDefinition fd) {
        StringBuilder builder = new StringBuilder("(");
        // The quoted field identifier is repeated before every further comparison, because each
        // term must name the field on its own.
        String fieldId = '"' + fd.getFieldUID().toString() + ':' + fd.getName() + '"';
        builder.append(fieldId);
        MatchMode mode = getMatchMode();

        switch (mode) {
            case HAS_VALUE:
                builder.append(" *");
                break;

            case HAS_NO_VALUE:
                builder.append(" !*");
                break;

            case CONTAINS:
            case DOESNT_CONTAIN:
                boolean isContains = mode == MatchMode.CONTAINS;
                List<Integer>  enumValues = getEnumIDListValues();
                // For CONTAINS with IDs 3 and 5 this produces ("uid:Name" == 3 || "uid:Name" ==
                // 5). With an empty list only ("uid:Name") remains, the case that
                // checkConfiguration rejects.
                String  sep = isContains ? " || " : " && ";
                String  op = isContains ? " == " : " != ";
                boolean needSep = false;
                for (Integer enumID : enumValues) {
                    if (needSep) {
                        builder.append(sep).append(fieldId);
                    }
                    builder.append(op).append((int) enumID);
                    needSep = true;
                }
                break;
        }

        // The closing parenthesis pairs with the one the builder starts with, so the result can be
        // combined with other conditions as a single term.
        builder.append(')');
        return builder.toString();
    }
}
