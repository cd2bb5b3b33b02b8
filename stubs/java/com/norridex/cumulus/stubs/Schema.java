/*
 * Stand-in for the catalog server, which cannot be had: the layouts of a catalog's tables. A
 * layout and the catalog settings' field list are one and the same data: the fields live in the
 * catalog settings under ReFL (records) and CaFL (categories), in the form prefs.CatalogField
 * reads and writes, so a field added through the settings is in the layout. The sub-items of a
 * table field have the field list nested in that field (FiLi) as their layout. A new catalog has
 * the standard fields that GUID's constants name (UID_REC_* for records, UID_CAT_* for
 * categories) and the catalog root category.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.utils.JPack;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Schema {

    public static final String RECORDS = "AssetRecords", CATEGORIES = "Categories";
    /** The ID of the catalog root category. */
    public static final int ROOT_CATEGORY = 0;
    private static final int RECORD_FIELDS = JPack.buildKey("ReFL"), CATEGORY_FIELDS = JPack.buildKey("CaFL");

    /**
     * The standard fields that are not plain strings: constant name suffix = type[/value
     * interpretation], as the code reads them (Item getters, Field.getValue, MetadataExchange).
     */
    private static final String STANDARD_TYPES = "THUMBNAIL=6 RECORD_CANNOT_BE_MODIFIED=1 RECORD_CANNOT_BE_DELETED=1 "
            + "HEIGHT=3/3 WIDTH=3/3 ASSET_DATA_SIZE=2/4 ASSET_DATA_SIZE_64BIT=9/4 ASSET_RSRC_SIZE=2/4 ASSET_IDENTIFIER=5 "
            + "ASSET_MOD_IDENTIFIER=5 UNIX_FILE_IDENTIFIER=5 HORIZONTAL_RESOLUTION=3/2 VERTICAL_RESOLUTION=3/2 "
            + "ASSET_CREATION_DATE=4 ASSET_MODIFICATION_DATE=4 ASSET_TAG_CREATION_DATE=4 ASSET_TAG_MODIFICATION_DATE=4 "
            + "CHECKOUT_DATE=4 ASSET_REFERENCE=5 THUMBNAIL_MEAN_VALUE=3 THUMBNAIL_STDDEV_VALUE=3 THUMBNAIL_ROTATION=2 "
            + "HISTORY=5 CONTAINED_ASSET=5 CONTAINER_ASSET=5 XMP_METADATA=5 RATING=7/9 LABEL=7/8 RECORD_ID=2 "
            + "THUMBNAIL_URL_ENABLED=1 PREVIEW_URL_ENABLED=1 ASSET_URL_ENABLED=1 "
            + "MAC_VOLUME_ID=2 MAC_DIRECTORY_ID=2 TYPE=2 ORIGINAL_ID=2 PARENT_ID=2 CUSTOM_ORDER=2";
    /** The entries of the rating (stars) and label (name:colour) lists. */
    private static final String[] RATINGS = { "1", "2", "3", "4", "5" },
            LABELS = { "Red:16711680", "Orange:16753920", "Yellow:16776960", "Green:65280", "Blue:255", "Purple:8388736", "Gray:8421504" };

    /** Fields whose values the server computes from the item: its ID and its catalog's name. */
    private static boolean isComputed(GUID uid) {
        return uid.equals(GUID.UID_REC_RECORD_ID) || uid.equals(GUID.UID_REC_CATALOG_NAME);
    }

    /** Adds the standard fields and the catalog root category to a new catalog. */
    static void install(CatalogState catalog) {
        catalog.settings.putPackage(RECORD_FIELDS, standardFields(RECORDS, "UID_REC_"));
        catalog.settings.putPackage(CATEGORY_FIELDS, standardFields(CATEGORIES, "UID_CAT_"));
        ItemState root = catalog.table(CATEGORIES).put(ROOT_CATEGORY);
        root.values.put(GUID.UID_CAT_NAME, catalog.name());
        root.values.put(GUID.UID_CAT_TYPE, CategoryType.CATALOG_ROOT.getID());
    }

    private static JPack standardFields(String table, String prefix) {
        Map<String, String> types = new HashMap<>();
        for (String entry : STANDARD_TYPES.split(" "))
            types.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        Map<GUID, JPack> fields = new java.util.LinkedHashMap<>();
        for (java.lang.reflect.Field constant : GUID.class.getFields()) {
            if (!Modifier.isStatic(constant.getModifiers()) || !constant.getName().startsWith(prefix))
                continue;
            String suffix = constant.getName().substring(prefix.length());
            String[] type = types.getOrDefault(suffix, "0").split("/");
            try {
                fields.putIfAbsent((GUID) constant.get(null), standardField((GUID) constant.get(null), suffix, Integer.parseInt(type[0]),
                        type.length > 1 ? Integer.parseInt(type[1]) : 0, fields.size() + 1));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e); // public constants
            }
        }
        JPack list = JPack.newListPack();
        fields.values().forEach(list::putPackageAt);
        return list;
    }

    private static JPack standardField(GUID uid, String constantName, int type, int interpretation, int shortID) {
        JPack field = JPack.newRecordPack();
        field.putGUID(Field.UID, uid);
        field.putInt(Field.SHORT_ID, shortID);
        JPack names = JPack.newRecordPack();
        names.putString(0, nameOfConstant(constantName));
        field.putPackage(Field.NAMES, names);
        field.putInt(Field.TYPE, type);
        field.putInt(Field.INTERPRETATION, interpretation);
        field.putInt(Field.FLAGS, isComputed(uid) ? 0 : Field.EDITABLE);
        field.putInt(Field.DELETABLE, 0);
        field.putInt(Field.READ_ONLY, isComputed(uid) ? 1 : 0);
        String[] entries = interpretation == Field.RATING ? RATINGS : interpretation == Field.LABEL ? LABELS : new String[0];
        if (entries.length > 0) {
            JPack values = JPack.newRecordPack();
            for (int i = 0; i < entries.length; i++) {
                JPack entry = JPack.newRecordPack();
                String[] nameAndColour = entries[i].split(":");
                entry.putString(0, nameAndColour[0]);
                if (nameAndColour.length > 1)
                    entry.putInt(JPack.buildKey("Colr"), Integer.parseInt(nameAndColour[1]));
                values.putPackage(i + 1, entry);
            }
            field.putPackage(Field.ENUM_VALUES, values);
        }
        return field;
    }

    /** The name that the name of a constant stands for: its words, each capitalized, as in "Asset Data Size" for ASSET_DATA_SIZE. */
    static String nameOfConstant(String constantName) {
        StringBuilder name = new StringBuilder();
        for (String word : constantName.split("_"))
            name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        return name.toString();
    }

    /**
     * The field list of a table: the catalog's record or category list, or the list nested in the
     * table field whose sub-items the table holds; null for no such table.
     */
    private static JPack fieldList(CatalogState catalog, String table) {
        synchronized (catalog) {
            if (table.equals(RECORDS) || table.equals(CATEGORIES)) {
                int key = table.equals(RECORDS) ? RECORD_FIELDS : CATEGORY_FIELDS;
                return catalog.settings.hasItem(key) ? catalog.settings.getPackage(key) : JPack.newListPack();
            }
            for (int key : new int[] { RECORD_FIELDS, CATEGORY_FIELDS }) {
                JPack list = catalog.settings.hasItem(key) ? catalog.settings.getPackage(key) : JPack.newListPack();
                for (int i = 0; i < list.countItems(); i++) {
                    JPack field = list.getPackageAt(i);
                    if (table.equals(new Field(null, field).valueTable()))
                        return field.hasItem(Field.FIELD_LIST) ? field.getPackage(Field.FIELD_LIST) : JPack.newListPack();
                }
            }
            return null;
        }
    }

    public static boolean hasTable(CatalogState catalog, String table) {
        return fieldList(catalog, table) != null;
    }

    /** The fields of a table, in list order; computed fields only if asked for. */
    public static List<Field> fields(CatalogState catalog, String table, boolean withComputed) {
        JPack list = fieldList(catalog, table);
        if (list == null)
            throw new CumulusException("table " + table + " not found");
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < list.countItems(); i++) {
            Field field = new Field(table, list.getPackageAt(i));
            if (withComputed || !isComputed(field.uid()))
                fields.add(field);
        }
        return fields;
    }

    /** The field of a table with this UID, or null. */
    public static Field field(CatalogState catalog, String table, GUID uid) {
        return fields(catalog, table, true).stream().filter(field -> field.is(uid)).findFirst().orElse(null);
    }

    /** The field of a table with this UID; FieldNotFoundException if the layout lacks it. */
    public static Field require(CatalogState catalog, String table, GUID uid) {
        Field field = field(catalog, table, uid);
        if (field == null)
            throw new FieldNotFoundException("field " + uid + " not found in " + table, 0, 0, null, 0, null, null, null);
        return field;
    }

    /** The field of a table named so in any language, or null. */
    public static Field named(CatalogState catalog, String table, String name) {
        return fields(catalog, table, true).stream().filter(field -> field.isNamed(name)).findFirst().orElse(null);
    }

    /** The field that a query or formula names: "uid:name", a UID, or a name in any language; null if none. */
    public static Field resolve(CatalogState catalog, String table, String specifier) {
        if (specifier.startsWith("{") && specifier.length() >= 38) {
            try {
                Field field = field(catalog, table, new GUID(specifier.substring(0, 38)));
                if (field != null)
                    return field;
            } catch (IllegalArgumentException e) {
                // not a UID: a name
            }
        }
        return named(catalog, table, specifier);
    }

    /** The value of a computed field, or null for a stored one. */
    public static Object computedValue(CatalogState catalog, GUID uid, int itemID) {
        if (uid.equals(GUID.UID_REC_RECORD_ID))
            return itemID;
        return uid.equals(GUID.UID_REC_CATALOG_NAME) ? catalog.name() : null;
    }

    /** Gives the fields that were added through the settings the next free short IDs, as the server does on saving. */
    public static void assignShortIDs(CatalogState catalog) {
        synchronized (catalog) {
            for (int key : new int[] { RECORD_FIELDS, CATEGORY_FIELDS }) {
                if (!catalog.settings.hasItem(key))
                    continue;
                JPack list = catalog.settings.getPackage(key);
                int next = 1;
                for (int i = 0; i < list.countItems(); i++)
                    next = Math.max(next, new Field(null, list.getPackageAt(i)).shortID() + 1);
                JPack numbered = JPack.newListPack();
                for (int i = 0; i < list.countItems(); i++) {
                    JPack field = list.getPackageAt(i);
                    if (!field.hasItem(Field.SHORT_ID) || field.getInt(Field.SHORT_ID) <= 0)
                        field.putInt(Field.SHORT_ID, next++);
                    numbered.putPackageAt(field);
                }
                catalog.settings.putPackage(key, numbered);
            }
        }
    }

    private Schema() {
    }
}
