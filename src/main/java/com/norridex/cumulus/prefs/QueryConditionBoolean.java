/*
 * Holds the details of a condition on a boolean field: one stored match mode choosing between has
 * value, has no value, is true and is false. The mode is read through getOption, turned into a
 * MatchMode by its id, and rendered two ways: as localized text for display, and as a clause for
 * the query string. There are no nested records, so the registry-driven child map stays empty.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QueryConditionBoolean extends QueryConditionBase {
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDataSize.class.getClassLoader(), "cjc");

    /**
     * Index into registry and dataKeys; the only stored item is the "MaMo" match-mode integer.
     */
    private static final int MATCH_MODE = 0;
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("MaMo", int.class, "Match Mode", false),
    };
    protected static final int[] dataKeys = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // No entry here is flagged as nested, so this map stays empty, which agrees with
            // hasChildClasses returning false.
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }
    }

    public static enum MatchMode {
        /**
         * The stored value is this explicit id, not the ordinal, so reordering the constants keeps
         * saved records readable as long as each id stays the same.
         */
        HAS_VALUE(0),
        HAS_NO_VALUE(1),
        IS_TRUE(2),
        IS_FALSE(3);

        private int id;

        private MatchMode(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        /**
         * Linear search by id; an id with no constant, such as 7, throws
         * EnumConstantNotPresentException instead of returning null.
         */
        public static MatchMode find(int id) {
            for (MatchMode matchMode : values()) {
                if (matchMode.id == id)
                    return matchMode;
            }
            throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
        }
    }

    QueryConditionBoolean(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public MatchMode getMatchMode() {
        // When no mode is stored the default id 2 maps to IS_TRUE, so a new condition means "is
        // true".
        return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.IS_TRUE.id));
    }

    public void setMatchMode(MatchMode matchMode) {
        setOption(dataKeys[MATCH_MODE], matchMode.id);
    }

    /**
     * Accepts every configuration without throwing, since each stored mode is a complete
     * condition.
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException {
    }

    public String toDisplayString(Locale locale, FieldDefinition field) {

        // Picks the field name for the locale's language; the phrase after it comes from the "cjc"
        // bundle for the same locale.
        int language = LanguageManager.getCumulusLanguageId(locale);

        StringBuilder stringBuilder = new StringBuilder(field.getName(language));
        stringBuilder.append(' ');
        switch (getMatchMode()) {
            case HAS_VALUE:
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
                break;
            case IS_TRUE:
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.boolean.istrue"));
                break;
            case IS_FALSE:
                stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.boolean.isfalse"));
                break;
        }
        return stringBuilder.toString();
    }

    @Override
    public String toQueryString(Locale locale, FieldDefinition field) {

        // Example: a field named Approved in IS_FALSE mode gives ("uid:Approved" == false), where
        // uid is the field's UID string; the name here is the one getName() returns without a
        // language.
        StringBuilder stringBuilder = new StringBuilder("(\"");
        stringBuilder.append(field.getFieldUID().toString());
        stringBuilder.append(':');
        stringBuilder.append(field.getName());
        stringBuilder.append('"');

        MatchMode matchMode = getMatchMode();
        switch (matchMode) {
            case HAS_VALUE:
                // "*" and "!*" test only for presence or absence of a value, so the field's stored
                // truth value plays no part in these two modes.
                stringBuilder.append(" *");
                break;
            case HAS_NO_VALUE:
                stringBuilder.append(" !*");
                break;
            case IS_TRUE:
                stringBuilder.append(" == true");
                break;
            case IS_FALSE:
                stringBuilder.append(" == false");
                break;
        }
        stringBuilder.append(')');
        return stringBuilder.toString();
    }


    // Static Methods

    protected static boolean hasChildClasses() {
        // False because the only registry entry is a plain integer, so no path entry inside this
        // record leads to a child class.
        return false;
    }
}
