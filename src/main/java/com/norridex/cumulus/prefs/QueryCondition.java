/*
 * Wraps one stored query condition record and reads and writes its own two values: a position and
 * the UID of the field the condition tests. It also hands out typed sub-objects, each holding the
 * details for one kind of field. The static block turns each four-character registry key into a
 * numeric key once. The typed getters then reuse those keys for three things: looking up a
 * sub-object already made, finding the stored sub-package, and building the sub-object's path. The
 * static methods give callers a way to work with raw packages and path entries without an
 * instance: the position value, the class behind a child entry, and the primary-key names and
 * values.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class QueryCondition extends BaseManager {

    // POSITION 0 Int
    // FIELD_UID 1 GUID
    // STRING_ENUM_CONDITION 2 Rec
    // DATE_TIME_CONDITION 3 Rec
    // STRING_CONDITION 4 Rec
    // BOOLEAN_CONDITION 5 Rec
    // INTEGER_CONDITION 6 Rec
    // LONG_CONDITION 7 Rec
    // DOUBLE_CONDITION 8 Rec
    // RESOLUTION_CONDITION 9 Rec
    // DATA_SIZE_CONDITION 10 Rec
    // DATA_SIZE_LONG_CONDITION 11 Rec
    // LENGTH_IN_INCH_CONDITION 12 Rec
    // DATE_ONLY_CONDITION 13 Rec
    // TIME_ONLY_CONDITION 14 Rec
    // LABEL_CONDITION 15 Rec
    // RATING_CONDITION 16 Rec
    // CATEGORIES_CONDITION 17 Rec
    private static final int POSITION = 0;
    /**
     * Each of these constants is an index into both registry and dataKeys, so its value must equal
     * the place of the matching entry in registry. FIELD_UID at 1 selects the "UID " entry, for
     * example; inserting an entry in the array without renumbering would make every later getter
     * read the wrong key.
     */
    private static final int FIELD_UID = 1;
    /**
     * Indexes 2 through 17 each name a nested condition record; each typed getter below uses the
     * same index for the cached lookup, the stored package and the path segment.
     */
    private static final int STRING_ENUM_CONDITION = 2;
    private static final int DATE_TIME_CONDITION = 3;
    private static final int STRING_CONDITION = 4;
    private static final int BOOLEAN_CONDITION = 5;
    private static final int INTEGER_CONDITION = 6;
    private static final int LONG_CONDITION = 7;
    private static final int DOUBLE_CONDITION = 8;
    private static final int RESOLUTION_CONDITION = 9;
    private static final int DATA_SIZE_CONDITION = 10;
    private static final int DATA_SIZE_LONG_CONDITION = 11;
    private static final int LENGTH_IN_INCH_CONDITION = 12;
    private static final int DATE_ONLY_CONDITION = 13;
    private static final int TIME_ONLY_CONDITION = 14;
    private static final int LABEL_CONDITION = 15;
    private static final int RATING_CONDITION = 16;
    private static final int CATEGORIES_CONDITION = 17;

    /**
     * The last argument marks an entry as a nested record; only such entries are put into
     * pathEntryToClass, while "Pos " and "UID " hold plain values stored directly in this record.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("Pos ", int.class, "Position", false),
        new RegistryEntry("UID ", GUID.class, "Field UID", false),
        new RegistryEntry("StEn", QueryConditionStringEnum.class, "Condition Details for StringEnum Fields", true),
        new RegistryEntry("DaTi", QueryConditionDate.class, "Condition Details for Date/Time Fields", true),
        new RegistryEntry("Strg", QueryConditionString.class, "Condition Details for String Fields", true),
        new RegistryEntry("Bool", QueryConditionBoolean.class, "Condition Details for Boolean Fields", true),
        new RegistryEntry("Intg", QueryConditionInteger.class, "Condition Details for Integer Fields", true),
        new RegistryEntry("Long", QueryConditionLong.class, "Condition Details for Long Fields", true),
        new RegistryEntry("Doub", QueryConditionDouble.class, "Condition Details for Double Fields", true),
        new RegistryEntry("Reso", QueryConditionResolution.class, "Condition Details for Resolution Fields", true),
        new RegistryEntry("DaSi", QueryConditionDataSize.class, "Condition Details for Data Size Fields", true),
        new RegistryEntry("DaSL", QueryConditionDataSizeLong.class, "Condition Details for Data Size Long Fields", true),
        new RegistryEntry("Inch", QueryConditionLengthInInch.class, "Condition Details for Length In Inch Fields", true),
        new RegistryEntry("DatO", QueryConditionDateOnly.class, "Condition Details for Date Only Fields", true),
        new RegistryEntry("TimO", QueryConditionTimeOnly.class, "Condition Details for Time Only Fields", true),
        new RegistryEntry("Labl", QueryConditionLabel.class, "Condition Details for Label Fields", true),
        new RegistryEntry("Rate", QueryConditionRating.class, "Condition Details for Rating Fields", true),
        new RegistryEntry("Cats", QueryConditionCategories.class, "Condition Details for the Categories field", true),
    };
    /**
     * Parallel to registry: dataKeys[i] is the packed numeric form of registry[i].key, filled once
     * by the static block so getters never rebuild keys.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Maps a nested record's four-character key to the class that wraps it, such as "Bool" to
     * QueryConditionBoolean; plain-value keys are absent.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    /**
     * Names of the primary-key columns returned by getPKKeys; here it holds only the position key.
     */
    private static String[] keys;
    static {
        int dataSize = registry.length;
        // Runs over every registry entry, so dataKeys has no unfilled slot and its indexes line up
        // with the constants.
        for (int i = 0; i < dataSize; i++) {
            // JPack.buildKey converts the string key to the int key used by getOption, setOption,
            // getPackage and hasItem.
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Only entries flagged as nested records get a class mapping, which is why
            // getChildClass returns null for "Pos " or "UID ".
            if (registry[i].childClass)
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }
        // One-element array: a condition is identified within its parent only by its position, and
        // getPKValues returns a value array of the same length.
        keys = new String[1];
        keys[0] = registry[POSITION].key;
    }

    /**
     * All five arguments pass straight to BaseManager; coreData is the record whose items the
     * option accessors and typed getters read.
     */
    protected QueryCondition(JPack coreData, Saver saver, String path,
                             PreferencesImpl preferences,
                             ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int getPosition() {
        // Returns -1 when no position is stored, the same fallback readPosition uses for raw
        // packages.
        return getOption(dataKeys[POSITION], -1);
    }
    /**
     * Protected, so code outside the package and its subclasses cannot renumber a condition.
     */
    protected void setPosition(int position) {
        setOption(dataKeys[POSITION], position);
    }

    public GUID getFieldUID() {
        // Yields null when no field UID has been set; callers must handle a condition that names
        // no field yet.
        return getOption(dataKeys[FIELD_UID], (GUID) null);
    }
    public void setFieldUID(GUID guid) {
        // Stored under the "UID " key; the typed getters do not check that the sub-object they
        // return matches this field's type.
        setOption(dataKeys[FIELD_UID], guid);
    }

    /**
     * Lazily builds the details for string-enum fields. An object already registered under the key
     * is returned as is; otherwise one is made over the stored sub-package, or over an empty
     * record when none exists yet.
     */
    public QueryConditionStringEnum getQueryConditionStringEnum() {
        QueryConditionStringEnum queryConditionStringEnum =
            (QueryConditionStringEnum) getBaseManager(dataKeys[STRING_ENUM_CONDITION]);
        // A null here means nothing has been registered for this key, so a new wrapper is built
        // below.
        if (queryConditionStringEnum == null) {
            JPack core;
            try {
                // A condition saved without string-enum details has no such package, which
                // getPackage reports by throwing.
                core = coreData.getPackage(dataKeys[STRING_ENUM_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                // A missing package is not an error: the wrapper starts on a fresh empty record,
                // and its options return their defaults.
                core = JPack.newRecordPack();
            }
            // The child path is this object's path extended by "StEn", via buildPath, so changes
            // inside the child are reported under a path that leads back through this condition.
            queryConditionStringEnum = new QueryConditionStringEnum(core,
                                                          saver,
                                                          buildPath(registry[STRING_ENUM_CONDITION].key),
                                                          preferences,
                                                          changeManager);
            // Registering under the same numeric key that getBaseManager is queried with makes the
            // null check above find this object on later calls.
            register(dataKeys[STRING_ENUM_CONDITION], queryConditionStringEnum);
        }
        return queryConditionStringEnum;
    }

    /**
     * Another name for getQueryConditionDate; both return the wrapper of the "DaTi" entry.
     */
    public QueryConditionDate getQueryConditionDateTime() {
        return getQueryConditionDate();
    }

    /**
     * Same lazy lookup as getQueryConditionStringEnum, for the date/time entry at index 3.
     */
    public QueryConditionDate getQueryConditionDate() {
        QueryConditionDate queryConditionDate =
            (QueryConditionDate) getBaseManager(dataKeys[DATE_TIME_CONDITION]);
        if (queryConditionDate == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATE_TIME_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionDate = new QueryConditionDate(core,
                                                        saver,
                                                        buildPath(registry[DATE_TIME_CONDITION].key),
                                                        preferences,
                                                        changeManager);
            register(dataKeys[DATE_TIME_CONDITION], queryConditionDate);
        }
        return queryConditionDate;
    }

    /**
     * Same lazy lookup, for the "Bool" entry at index 5; its match mode defaults to "is true" when
     * the record is new and empty.
     */
    public QueryConditionBoolean getQueryConditionBoolean() {
        QueryConditionBoolean queryConditionBoolean =
            (QueryConditionBoolean) getBaseManager(dataKeys[BOOLEAN_CONDITION]);
        if (queryConditionBoolean == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[BOOLEAN_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionBoolean = new QueryConditionBoolean(core,
                                                              saver,
                                                              buildPath(registry[BOOLEAN_CONDITION].key),
                                                              preferences,
                                                              changeManager);
            register(dataKeys[BOOLEAN_CONDITION], queryConditionBoolean);
        }
        return queryConditionBoolean;
    }

    /**
     * Same lazy lookup, for the "Strg" entry at index 4.
     */
    public QueryConditionString getQueryConditionString() {
        QueryConditionString queryConditionString =
            (QueryConditionString) getBaseManager(dataKeys[STRING_CONDITION]);
        if (queryConditionString == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[STRING_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionString = new QueryConditionString(core,
                                                    saver,
                                                    buildPath(registry[STRING_CONDITION].key),
                                                    preferences,
                                                    changeManager);
            register(dataKeys[STRING_CONDITION], queryConditionString);
        }
        return queryConditionString;
    }

    /**
     * Same lazy lookup, for the "Cats" entry at index 17.
     */
    public QueryConditionCategories getQueryConditionCategories() {
        QueryConditionCategories queryConditionCategories =
                (QueryConditionCategories) getBaseManager(dataKeys[CATEGORIES_CONDITION]);
        if (queryConditionCategories == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[CATEGORIES_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionCategories = new QueryConditionCategories(core,
                                                    saver,
                                                    buildPath(registry[CATEGORIES_CONDITION].key),
                                                    preferences,
                                                    changeManager);
            register(dataKeys[CATEGORIES_CONDITION], queryConditionCategories);
        }
        return queryConditionCategories;
    }

    /**
     * Same lazy lookup, for the "Intg" entry at index 6.
     */
    public QueryConditionInteger getQueryConditionInteger() {
        QueryConditionInteger queryConditionInteger =
            (QueryConditionInteger) getBaseManager(dataKeys[INTEGER_CONDITION]);
        if (queryConditionInteger == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[INTEGER_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionInteger = new QueryConditionInteger(core,
                                                      saver,
                                                      buildPath(registry[INTEGER_CONDITION].key),
                                                      preferences,
                                                      changeManager);
            register(dataKeys[INTEGER_CONDITION], queryConditionInteger);
        }
        return queryConditionInteger;
    }

    /**
     * Same lazy lookup, for the "Long" entry at index 7.
     */
    public QueryConditionLong getQueryConditionLong() {
        QueryConditionLong queryConditionLong =
            (QueryConditionLong) getBaseManager(dataKeys[LONG_CONDITION]);
        if (queryConditionLong == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LONG_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionLong = new QueryConditionLong(core,
                                                        saver,
                                                        buildPath(registry[LONG_CONDITION].key),
                                                        preferences,
                                                        changeManager);
            register(dataKeys[LONG_CONDITION], queryConditionLong);
        }
        return queryConditionLong;
    }

    /**
     * Same lazy lookup, for the "Doub" entry at index 8.
     */
    public QueryConditionDouble getQueryConditionDouble() {
        QueryConditionDouble queryConditionDouble =
            (QueryConditionDouble) getBaseManager(dataKeys[DOUBLE_CONDITION]);
        if (queryConditionDouble == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DOUBLE_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionDouble = new QueryConditionDouble(core,
                                                            saver,
                                                            buildPath(registry[DOUBLE_CONDITION].key),
                                                            preferences,
                                                            changeManager);
            register(dataKeys[DOUBLE_CONDITION], queryConditionDouble);
        }
        return queryConditionDouble;
    }

    /**
     * Same lazy lookup, for the "Reso" entry at index 9.
     */
    public QueryConditionResolution getQueryConditionResolution() {
        QueryConditionResolution queryConditionResolution =
            (QueryConditionResolution) getBaseManager(dataKeys[RESOLUTION_CONDITION]);
        if (queryConditionResolution == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[RESOLUTION_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionResolution = new QueryConditionResolution(core,
                                                        saver,
                                                        buildPath(registry[RESOLUTION_CONDITION].key),
                                                        preferences,
                                                        changeManager);
            register(dataKeys[RESOLUTION_CONDITION], queryConditionResolution);
        }
        return queryConditionResolution;
    }

    /**
     * Same lazy lookup, for the "DaSi" entry at index 10.
     */
    public QueryConditionDataSize getQueryConditionDataSize() {
        QueryConditionDataSize queryConditionDataSize =
            (QueryConditionDataSize) getBaseManager(dataKeys[DATA_SIZE_CONDITION]);
        if (queryConditionDataSize == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATA_SIZE_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionDataSize = new QueryConditionDataSize(core,
                                                                saver,
                                                                buildPath(registry[DATA_SIZE_CONDITION].key),
                                                                preferences,
                                                                changeManager);
            register(dataKeys[DATA_SIZE_CONDITION], queryConditionDataSize);
        }
        return queryConditionDataSize;
    }

    /**
     * Same lazy lookup, for the "DatO" entry at index 13.
     */
    public QueryConditionDateOnly getQueryConditionDateOnly() {
        QueryConditionDateOnly queryConditionDateOnly =
            (QueryConditionDateOnly) getBaseManager(dataKeys[DATE_ONLY_CONDITION]);
        if (queryConditionDateOnly == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATE_ONLY_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionDateOnly = new QueryConditionDateOnly(core,
                                                                saver,
                                                                buildPath(registry[DATE_ONLY_CONDITION].key),
                                                                preferences,
                                                                changeManager);
            register(dataKeys[DATE_ONLY_CONDITION], queryConditionDateOnly);
        }
        return queryConditionDateOnly;
    }

    /**
     * Same lazy lookup, for the "TimO" entry at index 14.
     */
    public QueryConditionTimeOnly getQueryConditionTimeOnly() {
        QueryConditionTimeOnly queryConditionTimeOnly =
            (QueryConditionTimeOnly) getBaseManager(dataKeys[TIME_ONLY_CONDITION]);
        if (queryConditionTimeOnly == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[TIME_ONLY_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionTimeOnly = new QueryConditionTimeOnly(core,
                                                                saver,
                                                                buildPath(registry[TIME_ONLY_CONDITION].key),
                                                                preferences,
                                                                changeManager);
            register(dataKeys[TIME_ONLY_CONDITION], queryConditionTimeOnly);
        }
        return queryConditionTimeOnly;
    }

    /**
     * Same lazy lookup, for the "DaSL" entry at index 11.
     */
    public QueryConditionDataSizeLong getQueryConditionDataSizeLong() {
        QueryConditionDataSizeLong queryConditionDataSizeLong =
            (QueryConditionDataSizeLong) getBaseManager(dataKeys[DATA_SIZE_LONG_CONDITION]);
        if (queryConditionDataSizeLong == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATA_SIZE_LONG_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionDataSizeLong = new QueryConditionDataSizeLong(core,
                                                                        saver,
                                                                        buildPath(registry[DATA_SIZE_LONG_CONDITION].key),
                                                                        preferences,
                                                                        changeManager);
            register(dataKeys[DATA_SIZE_LONG_CONDITION], queryConditionDataSizeLong);
        }
        return queryConditionDataSizeLong;
    }

    /**
     * Same lazy lookup, for the "Inch" entry at index 12.
     */
    public QueryConditionLengthInInch getQueryConditionLengthInInch() {
        QueryConditionLengthInInch queryConditionLengthInInch =
            (QueryConditionLengthInInch) getBaseManager(dataKeys[LENGTH_IN_INCH_CONDITION]);
        if (queryConditionLengthInInch == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LENGTH_IN_INCH_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionLengthInInch = new QueryConditionLengthInInch(core,
                                                                        saver,
                                                                        buildPath(registry[LENGTH_IN_INCH_CONDITION].key),
                                                                        preferences,
                                                                        changeManager);
            register(dataKeys[LENGTH_IN_INCH_CONDITION], queryConditionLengthInInch);
        }
        return queryConditionLengthInInch;
    }

    /**
     * Same lazy lookup, for the "Labl" entry at index 15.
     */
    public QueryConditionLabel getQueryConditionLabel() {
        QueryConditionLabel queryConditionLabel =
            (QueryConditionLabel) getBaseManager(dataKeys[LABEL_CONDITION]);
        if (queryConditionLabel == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LABEL_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionLabel = new QueryConditionLabel(core,
                                                            saver,
                                                            buildPath(registry[LABEL_CONDITION].key),
                                                            preferences,
                                                            changeManager);
            register(dataKeys[LABEL_CONDITION], queryConditionLabel);
        }
        return queryConditionLabel;
    }

    /**
     * Same lazy lookup, for the "Rate" entry at index 16.
     */
    public QueryConditionRating getQueryConditionRating() {
        QueryConditionRating queryConditionRating =
            (QueryConditionRating) getBaseManager(dataKeys[RATING_CONDITION]);
        if (queryConditionRating == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[RATING_CONDITION]);
            }
            catch (JPack.NoSuchElementException e) {
                core = JPack.newRecordPack();
            }
            queryConditionRating = new QueryConditionRating(core,
                                                            saver,
                                                            buildPath(registry[RATING_CONDITION].key),
                                                            preferences,
                                                            changeManager);
            register(dataKeys[RATING_CONDITION], queryConditionRating);
        }
        return queryConditionRating;
    }

    // Static Methods

    static int readPosition(JPack core) {
        // Reads the position from a raw package with no wrapper around it; the hasItem check
        // avoids the exception path for the usual case of an absent value.
        if (core.hasItem(dataKeys[POSITION])) {
            try {
                // If the item exists but getInt still throws NoSuchElementException, the catch
                // falls through to the -1 below.
                return core.getInt(dataKeys[POSITION]);
            }
            catch (JPack.NoSuchElementException e) {
            }
        }
        // -1 stands for "no position": the package lacks the item or it could not be read as an
        // int, matching the default of getPosition.
        return -1;
    }

    protected static boolean hasChildClasses() {
        // Always true because registry holds nested-record entries, entries 2 through 17.
        return true;
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        // checkType runs before the lookup, so a path entry it rejects never reaches the map.
        checkType(pathEntry);
        // Looks up by the entry's record key, so "Bool" gives QueryConditionBoolean.class and any
        // key not flagged as nested gives null.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    protected static String[] getPKValues(int newPos) {
        // Pairs element by element with getPKKeys: for newPos 3 the result is {"3"}, matched with
        // {"Pos "}.
        return new String[] { String.valueOf(newPos) };
    }

    protected static String[] getPKKeys() {
        // Returns the array built in the static block, whose only element is the "Pos " key.
        return keys;
    }
}
