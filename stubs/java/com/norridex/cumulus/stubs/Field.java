/*
 * Stand-in for the catalog server, which cannot be had: one field of a table, read from its entry
 * in the catalog settings' field list (the pack that prefs.CatalogField reads and writes), and the
 * field definition data that FieldDefinition(long, JPack) reads, built from that entry.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

public final class Field {

    // field types, as the field data carries them
    public static final int STRING = 0, BOOLEAN = 1, INTEGER = 2, DOUBLE = 3, DATE = 4, BINARY = 5, PICTURE = 6,
            STRING_ENUM = 7, AUDIO = 8, LONG = 9, TABLE = 10;
    // value interpretations
    public static final int RESOLUTION = 2, LENGTH_IN_INCH = 3, DATA_SIZE = 4, DATE_ONLY = 5, TIME_ONLY = 6,
            MULTIPLE_VALUES = 7, LABEL = 8, RATING = 9;
    // flags of a catalog field
    static final int EDITABLE = 1, USE_INITIAL_VALUE = 2;

    // keys of a catalog field (prefs.CatalogField)
    static final int UID = JPack.buildKey("GUID"), SHORT_ID = JPack.buildKey("ShID"), NAMES = JPack.buildKey("FNam"),
            TYPE = JPack.buildKey("FTyp"), INDEX_KIND = JPack.buildKey("Indx"), FLAGS = JPack.buildKey("Flgs"),
            INITIAL_VALUE = JPack.buildKey("IniV"), VALUE_MODE = JPack.buildKey("FVMd"), FORMULA = JPack.buildKey("DFFm"),
            INTERPRETATION = JPack.buildKey("VInt"), ENUM_VALUES = JPack.buildKey("SEVl"), DELETABLE = JPack.buildKey("ISDl"),
            READ_ONLY = JPack.buildKey("ISRO"), EDIT_RESTRICTIONS = JPack.buildKey("ERLs"), FIELD_LIST = JPack.buildKey("FiLi"),
            TABLE_NAME = JPack.buildKey("TaNa"), VALIDATORS = JPack.buildKey("VlCn"), LANGUAGES_TYPE = JPack.buildKey("MlFT"),
            LANGUAGE = JPack.buildKey("Lang"), LANGUAGES_BASE = JPack.buildKey("MLPF"), DESCRIPTIONS = JPack.buildKey("Desc");
    // keys of an enum entry (prefs.CatalogFieldEnumListValueContainer); labels carry a colour too
    private static final int ENTRY_DELETED = JPack.buildKey("DELT"), ENTRY_COLOUR = JPack.buildKey("Colr");
    private static final int INT_TYPE = JPack.buildKey("Long"), STRING_TYPE = JPack.buildKey("UChr");
    // keys of a validator configuration (prefs.CatalogFieldValidatorConfiguration)
    private static final int VALIDATOR_ENABLED = JPack.buildKey("Enbl"), VALIDATOR_CONFIGURATION = JPack.buildKey("VlCn");
    // keys of the field definition data (FieldDefinition)
    private static final int DEFINITION_INDEX_KIND = 33, DEFINITION_SHORT_ID = 34, DEFINITION_TYPE = 36, DEFINITION_TABLE = 37,
            DEFINITION_UID = 44, DEFINITION_ADDITIONAL = 46, DEFINITION_NAMES = JPack.buildKey("Nmes");
    private static final int ADDITIONAL_INTERPRETATION = JPack.buildKey("fVlI"), ADDITIONAL_FLAGS = JPack.buildKey("fFlg"),
            ADDITIONAL_INITIAL_VALUE = JPack.buildKey("fIVl");

    public final String table;
    final JPack pack;

    Field(String table, JPack pack) {
        this.table = table;
        this.pack = pack;
    }

    public GUID uid() {
        return pack.getGUID(UID);
    }

    public int shortID() {
        return intOption(SHORT_ID, 0);
    }

    public int type() {
        return intOption(TYPE, STRING);
    }

    public int interpretation() {
        return intOption(INTERPRETATION, 0);
    }

    public boolean isFormula() {
        return intOption(VALUE_MODE, 0) == 1;
    }

    public String formula() {
        return pack.hasItem(FORMULA) ? pack.getString(FORMULA) : "";
    }

    /** The initial value of new items, or null when the field does not use one. */
    public String initialValue() {
        return (intOption(FLAGS, 0) & USE_INITIAL_VALUE) != 0 && pack.hasItem(INITIAL_VALUE) ? pack.getString(INITIAL_VALUE) : null;
    }

    /** The table of the rows of a table field: the one it names, else one named by its UID; null for other fields. */
    public String valueTable() {
        if (type() != TABLE)
            return null;
        return pack.hasItem(TABLE_NAME) ? pack.getString(TABLE_NAME) : uid().toString();
    }

    /** The fields of the rows of a table field (its nested field list); none for other fields. */
    public List<Field> rowFields() {
        JPack list = pack.hasItem(FIELD_LIST) ? pack.getPackage(FIELD_LIST) : JPack.newListPack();
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < list.countItems(); i++)
            fields.add(new Field(valueTable(), list.getPackageAt(i)));
        return fields;
    }

    public boolean hasValidators() {
        if (!pack.hasItem(VALIDATORS))
            return false;
        JPack validators = pack.getPackage(VALIDATORS);
        for (int i = 0; i < validators.countItems(); i++)
            if (intOption(validators.getPackageAt(i), VALIDATOR_ENABLED) > 0)
                return true;
        return false;
    }

    /** The name in a language, else the name in language 0, else "". */
    public String name(int languageID) {
        JPack names = pack.hasItem(NAMES) ? pack.getPackage(NAMES) : JPack.newRecordPack();
        return names.hasItem(languageID) ? names.getString(languageID) : names.hasItem(0) ? names.getString(0) : "";
    }

    /** True if the name in any language is this one. */
    public boolean isNamed(String name) {
        JPack names = pack.hasItem(NAMES) ? pack.getPackage(NAMES) : JPack.newRecordPack();
        for (int i = 0; i < names.countItems(); i++)
            if (names.getString(names.getIndKey(i)).equals(name))
                return true;
        return false;
    }

    public boolean is(GUID uid) {
        return uid().equals(uid);
    }

    /** Throws unless the field has one of the types (and, where given, the value interpretation). */
    public Field expect(int... types) {
        for (int type : types)
            if (type() == type)
                return this;
        throw new InvalidArgumentException("field " + name(0) + " has type " + type());
    }

    public Field expectInterpretation(int interpretation) {
        if (interpretation() != interpretation)
            throw new InvalidArgumentException("field " + name(0) + " has value interpretation " + interpretation());
        return this;
    }

    private JPack enumEntries() {
        return pack.hasItem(ENUM_VALUES) ? pack.getPackage(ENUM_VALUES) : JPack.newRecordPack();
    }

    /** The enum IDs in list order, deleted ones left out. */
    public List<Integer> enumIDs() {
        JPack entries = enumEntries();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < entries.countItems(); i++)
            if (!entries.getPackage(entries.getIndKey(i)).hasItem(ENTRY_DELETED))
                ids.add(entries.getIndKey(i));
        return ids;
    }

    /** The name of an enum entry in a language, else in language 0; null for an unknown ID. */
    public String enumName(int enumID, int languageID) {
        JPack entries = enumEntries();
        if (!entries.hasItem(enumID))
            return null;
        JPack entry = entries.getPackage(enumID);
        return entry.hasItem(languageID) ? entry.getString(languageID) : entry.hasItem(0) ? entry.getString(0) : "";
    }

    /** The ID of the enum entry with this name in any language, or -1. */
    public int enumID(String name) {
        JPack entries = enumEntries();
        for (int id : enumIDs()) {
            JPack entry = entries.getPackage(id);
            for (int i = 0; i < entry.countItems(); i++)
                if (entry.getItemType(entry.getIndKey(i)) == STRING_TYPE && entry.getString(entry.getIndKey(i)).equals(name))
                    return id;
        }
        return -1;
    }

    public int enumColour(int enumID) {
        JPack entries = enumEntries();
        return entries.hasItem(enumID) ? intOption(entries.getPackage(enumID), ENTRY_COLOUR) : 0;
    }

    /**
     * The IDs a stored enum value stands for now: an entry deleted with a replacement stands for
     * the replacement, one deleted without is dropped.
     */
    public int[] currentEnumIDs(int[] ids) {
        JPack entries = enumEntries();
        return java.util.Arrays.stream(ids).map(id -> {
            JPack entry = entries.hasItem(id) ? entries.getPackage(id) : JPack.newRecordPack();
            if (!entry.hasItem(ENTRY_DELETED))
                return id;
            return entry.getItemType(ENTRY_DELETED) == INT_TYPE ? entry.getInt(ENTRY_DELETED) : -1;
        }).filter(id -> id >= 0).distinct().toArray();
    }

    /** The field definition data, as FieldDefinition(long, JPack) reads it. */
    public JPack definition() {
        JPack definition = JPack.newRecordPack();
        definition.putGUID(DEFINITION_UID, uid());
        definition.putInt(DEFINITION_SHORT_ID, shortID());
        definition.putInt(DEFINITION_TYPE, type());
        definition.putInt(DEFINITION_INDEX_KIND, intOption(INDEX_KIND, 0));
        if (valueTable() != null)
            definition.putString(DEFINITION_TABLE, valueTable());
        JPack names = pack.hasItem(NAMES) ? pack.getPackage(NAMES) : JPack.newRecordPack();
        if (!names.hasItem(0))
            names.putString(0, name(0));
        definition.putPackage(DEFINITION_NAMES, names);

        JPack additional = JPack.newRecordPack();
        additional.putInt(ADDITIONAL_INTERPRETATION, interpretation());
        additional.putInt(ADDITIONAL_FLAGS, intOption(FLAGS, 0));
        if (pack.hasItem(INITIAL_VALUE))
            additional.putString(ADDITIONAL_INITIAL_VALUE, pack.getString(INITIAL_VALUE));
        additional.putInt(VALUE_MODE, intOption(VALUE_MODE, 0));
        additional.putString(FORMULA, formula());
        for (int key : new int[] { EDIT_RESTRICTIONS, DESCRIPTIONS, LANGUAGES_BASE })
            if (pack.hasItem(key))
                additional.putItemData(key, pack.getItemType(key), itemData(key));
        for (int key : new int[] { LANGUAGES_TYPE, LANGUAGE })
            additional.putInt(key, intOption(key, 0));
        JPack validators = JPack.newListPack();
        JPack configured = pack.hasItem(VALIDATORS) ? pack.getPackage(VALIDATORS) : JPack.newListPack();
        for (int i = 0; i < configured.countItems(); i++) {
            JPack validator = configured.getPackageAt(i);
            JPack entry = JPack.newRecordPack();
            entry.putGUID(UID, validator.getGUID(UID));
            entry.putInt(VALIDATOR_ENABLED, intOption(validator, VALIDATOR_ENABLED));
            if (validator.hasItem(VALIDATOR_CONFIGURATION))
                entry.putPackage(VALIDATOR_CONFIGURATION, validator.getPackage(VALIDATOR_CONFIGURATION));
            validators.putPackageAt(entry);
        }
        additional.putPackage(VALIDATORS, validators);
        definition.putPackage(DEFINITION_ADDITIONAL, additional);
        return definition;
    }

    private byte[] itemData(int key) {
        try {
            return pack.getItemData(key, pack.getItemType(key));
        } catch (com.norridex.cumulus.utils.InvalidTypeException e) {
            throw new IllegalStateException(e); // read with its own type
        }
    }

    private int intOption(int key, int fallback) {
        return pack.hasItem(key) ? pack.getInt(key) : fallback;
    }

    /** An int or boolean entry, as prefs.BaseManager writes booleans (as ints) or forced (as booleans). */
    private static int intOption(JPack pack, int key) {
        if (!pack.hasItem(key))
            return 0;
        return pack.getItemType(key) == INT_TYPE ? pack.getInt(key) : pack.getBoolean(key) ? 1 : 0;
    }
}
