/*
 * Stand-in for the catalog server, which cannot be had: what bulk reads, field statistics and
 * faceted finds make of the items of a collection, in the packs that db.RecordData and
 * db.statistics.*FieldData read. A field statistic lists the values that the items hold (a
 * string enum entry counts for each item that holds it), with the number of items each; for the
 * Categories field, the categories below one (or the master categories) with the number of
 * records assigned to them or below them.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public final class Statistics {

    // db.statistics.FieldData
    private static final int FLAGS = JPack.buildKey("Flag"), ITEM_COUNT = JPack.buildKey("nItm"), MIN_VALUE = JPack.buildKey("minV"),
            MAX_VALUE = JPack.buildKey("maxV"), FIELD_UID = JPack.buildKey("GUID"), FIELD_TYPE = JPack.buildKey("Type"),
            INTERPRETATION = JPack.buildKey("VInt"), LEVEL = JPack.buildKey("Levl"), DISPLAY_STRING = JPack.buildKey("dStr"),
            LOCALE = JPack.buildKey("Locl"), TOP_ITEMS = JPack.buildKey("TopI");
    private static final int EXPANDABLE = 1;
    // db.RecordData
    private static final int RECORD_ID = JPack.buildKey("RcID"), CATALOG_ID = JPack.buildKey("CaID"), LIST = JPack.buildKey("List"),
            VALUE = JPack.buildKey("Val "), TYPE = JPack.buildKey("Type");
    private static final int STRING_TYPE = JPack.buildKey("UChr"), DOUBLE_TYPE = JPack.buildKey("Dble");

    /** An item of a collection's catalog. */
    public static final class Entry {
        final CollectionState part;
        final ItemState item;

        public Entry(CollectionState part, ItemState item) {
            this.part = part;
            this.item = item;
        }

        CatalogState catalog() {
            return part.open.catalog;
        }

        Field field(GUID uid) {
            return Schema.field(catalog(), part.table, uid);
        }

        Object value(GUID uid) {
            return Values.of(catalog(), item, uid);
        }
    }

    /** The field that the first entry's catalog has; null if none has it. */
    private static Field field(List<Entry> entries, GUID uid) {
        return entries.stream().map(entry -> entry.field(uid)).filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * The values of fields of items (those of the wanted fields, where the item's collection or
     * the caller wants only some), as RecordData packs in a "List".
     */
    public static JPack recordData(List<Entry> entries, GUID[] fields, Set<GUID> wanted) {
        JPack list = JPack.newListPack();
        for (Entry entry : entries) {
            JPack record = JPack.newRecordPack();
            record.putInt(RECORD_ID, entry.item.id);
            record.putInt(CATALOG_ID, entry.catalog().id);
            JPack values = JPack.newListPack();
            for (GUID uid : fields) {
                Field field = entry.field(uid);
                Object value = entry.value(uid);
                if (field == null || value == null || !wanted.isEmpty() && !wanted.contains(uid)
                        || !entry.part.wantedFields.isEmpty() && !entry.part.wantedFields.contains(uid))
                    continue;
                JPack fieldValue = JPack.newRecordPack();
                fieldValue.putGUID(FIELD_UID, uid);
                putValue(fieldValue, field, value);
                values.putPackageAt(fieldValue);
            }
            record.putPackage(LIST, values);
            list.putPackageAt(record);
        }
        JPack result = JPack.newRecordPack();
        result.putPackage(LIST, list);
        return result;
    }

    /** A value as RecordData reads it: by its type; the categories as type 2, dates in seconds. */
    private static void putValue(JPack pack, Field field, Object value) {
        pack.putInt(TYPE, value instanceof int[] && field.is(GUID.UID_REC_CATEGORIES) ? Field.INTEGER : field.type());
        if (value instanceof String)
            pack.putString(VALUE, (String) value);
        else if (value instanceof Boolean)
            pack.putInt(VALUE, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer)
            pack.putInt(VALUE, (Integer) value);
        else if (value instanceof int[])
            pack.putIntArray(VALUE, (int[]) value);
        else if (value instanceof Double)
            pack.putDouble(VALUE, (Double) value);
        else if (value instanceof Date)
            pack.putInt(VALUE, (int) (((Date) value).getTime() / 1000));
        else if (value instanceof Long)
            pack.putLong(VALUE, (Long) value);
        else if (value instanceof byte[])
            pack.putItemData(VALUE, JPack.buildKey("Byte"), (byte[]) value);
    }

    /** The fields with statistics: those asked for, else every field of a type that has them; with the number of items that hold a value. */
    public static JPack fieldsWithStatistics(List<Entry> entries, GUID[] requested, String localeName) {
        Locale locale = LanguageManager.createLocale(localeName);
        int languageID = LanguageManager.getCumulusLanguageId(locale);
        Map<GUID, Field> fields = new LinkedHashMap<>();
        if (requested.length > 0) {
            for (GUID uid : requested)
                if (field(entries, uid) != null)
                    fields.put(uid, field(entries, uid));
        } else {
            for (Entry entry : entries)
                for (Field field : Schema.fields(entry.catalog(), entry.part.table, false))
                    if (Arrays.asList(Field.STRING, Field.BOOLEAN, Field.INTEGER, Field.DOUBLE, Field.DATE, Field.STRING_ENUM, Field.LONG)
                            .contains(field.type()))
                        fields.putIfAbsent(field.uid(), field);
        }
        JPack list = JPack.newListPack();
        for (Field field : fields.values()) {
            long count = entries.stream().filter(entry -> entry.value(field.uid()) != null).count();
            if (requested.length == 0 && count == 0)
                continue;
            JPack data = data(field, (int) count, field.name(languageID));
            data.putString(LOCALE, locale.toString());
            data.putInt(FLAGS, count > 0 ? EXPANDABLE : 0);
            list.putPackageAt(data);
        }
        return list;
    }

    private static JPack data(Field field, int count, String display) {
        JPack data = JPack.newRecordPack();
        data.putGUID(FIELD_UID, field.uid());
        data.putInt(FIELD_TYPE, field.type());
        data.putInt(INTERPRETATION, field.interpretation());
        data.putInt(ITEM_COUNT, count);
        data.putString(DISPLAY_STRING, display);
        data.putInt(LEVEL, 0);
        return data;
    }

    /** The values of a field that the items hold, in the range the request sets (if any), each with its count. */
    public static JPack fieldStatistics(List<Entry> entries, JPack request) {
        GUID uid = request.getGUID(FIELD_UID);
        JPack list = JPack.newListPack();
        Field field = field(entries, uid);
        if (field == null)
            return list;
        if (field.is(GUID.UID_REC_CATEGORIES))
            return categoryStatistics(entries, field, request);
        Map<Object, Integer> counts = new TreeMap<>(Values::compare);
        Map<Object, String> texts = new LinkedHashMap<>();
        for (Entry entry : entries)
            for (Object value : statisticValues(field, entry.value(uid)))
                if (inRange(request, value)) {
                    counts.merge(value, 1, Integer::sum);
                    texts.putIfAbsent(value, text(entry, field, value));
                }
        List<Object> values = new ArrayList<>(counts.keySet());
        if (request.hasItem(TOP_ITEMS)) {
            values.sort((a, b) -> counts.get(b) - counts.get(a));
            values = values.subList(0, Math.min(values.size(), request.getInt(TOP_ITEMS)));
        }
        for (Object value : values) {
            JPack data = data(field, counts.get(value), texts.get(value));
            put(data, MIN_VALUE, value);
            put(data, MAX_VALUE, value);
            list.putPackageAt(data);
        }
        return list;
    }

    private static String text(Entry entry, Field field, Object statisticValue) {
        Object value = field.type() == Field.STRING_ENUM ? new int[] { ((Long) statisticValue).intValue() } : entry.value(field.uid());
        return Values.text(field, value, entry.catalog(), entry.part.open.session.languageID);
    }

    /** The values an item's value counts as in statistics: strings, numbers as long or double, dates in seconds, each enum entry. */
    private static List<Object> statisticValues(Field field, Object value) {
        if (value == null || value instanceof byte[])
            return List.of();
        if (value instanceof int[])
            return Arrays.stream(field.currentEnumIDs((int[]) value)).mapToObj(id -> (Object) (long) id).collect(java.util.stream.Collectors.toList());
        if (value instanceof Boolean)
            return List.of((Boolean) value ? 1L : 0L);
        if (value instanceof Date)
            return List.of(((Date) value).getTime() / 1000);
        if (value instanceof Number && !(value instanceof Double))
            return List.of(((Number) value).longValue());
        return List.of(value);
    }

    private static void put(JPack pack, int key, Object value) {
        if (value instanceof String)
            pack.putString(key, (String) value);
        else if (value instanceof Double)
            pack.putDouble(key, (Double) value);
        else
            pack.putLong(key, (Long) value);
    }

    private static Object get(JPack pack, int key) {
        int type = pack.getItemType(key);
        return type == STRING_TYPE ? pack.getString(key) : type == DOUBLE_TYPE ? (Object) pack.getDouble(key) : (Object) pack.getLong(key);
    }

    private static boolean inRange(JPack range, Object value) {
        return (!range.hasItem(MIN_VALUE) || Values.compare(get(range, MIN_VALUE), value) <= 0)
                && (!range.hasItem(MAX_VALUE) || Values.compare(value, get(range, MAX_VALUE)) <= 0);
    }

    /** The categories below the one the request names (or the master categories), with the number of records assigned to each or below it. */
    private static JPack categoryStatistics(List<Entry> entries, Field field, JPack request) {
        JPack list = JPack.newListPack();
        Map<CatalogState, List<Entry>> byCatalog = new LinkedHashMap<>();
        entries.forEach(entry -> byCatalog.computeIfAbsent(entry.catalog(), catalog -> new ArrayList<>()).add(entry));
        long parent = request.hasItem(MIN_VALUE) ? request.getLong(MIN_VALUE) : -1;
        byCatalog.forEach((catalog, recordsOfCatalog) -> {
            if (parent >= 0 && (int) (parent >> 32) != catalog.id)
                return;
            CategoryTree tree = new CategoryTree(catalog);
            for (int category : tree.children(parent >= 0 ? (int) parent : Schema.ROOT_CATEGORY)) {
                Predicate<ItemState> assigned = Query.assignedTo(catalog, new int[] { category }, com.norridex.cumulus.constants.FindFlag.SEARCH_CATEGORIES_BELOW.getID());
                int count = (int) recordsOfCatalog.stream().filter(entry -> assigned.test(entry.item)).count();
                if (count == 0)
                    continue;
                JPack data = data(field, count, tree.name(category));
                long identifier = ((long) catalog.id << 32) | category;
                data.putLong(MIN_VALUE, identifier);
                data.putLong(MAX_VALUE, identifier);
                data.putInt(LEVEL, tree.level(category));
                data.putInt(FLAGS, tree.children(category).isEmpty() ? 0 : EXPANDABLE);
                list.putPackageAt(data);
            }
        });
        return list;
    }

    /**
     * The items that a list of field data finds: within the range of one of the data of each
     * field (of the category or below it, for the Categories field).
     */
    public static Predicate<Entry> matches(JPack listPack) {
        Map<GUID, List<JPack>> byField = new LinkedHashMap<>();
        for (int i = 0; i < listPack.countItems(); i++) {
            JPack data = listPack.getPackageAt(i);
            byField.computeIfAbsent(data.getGUID(FIELD_UID), uid -> new ArrayList<>()).add(data);
        }
        return entry -> byField.entrySet().stream().allMatch(field -> field.getValue().stream().anyMatch(data -> inRange(entry, field.getKey(), data)));
    }

    private static boolean inRange(Entry entry, GUID uid, JPack data) {
        Field field = entry.field(uid);
        if (field == null)
            return false;
        if (field.is(GUID.UID_REC_CATEGORIES)) {
            long category = data.getLong(MIN_VALUE);
            return (int) (category >> 32) == entry.catalog().id
                    && Query.assignedTo(entry.catalog(), new int[] { (int) category }, com.norridex.cumulus.constants.FindFlag.SEARCH_CATEGORIES_BELOW.getID()).test(entry.item);
        }
        return statisticValues(field, entry.value(uid)).stream().anyMatch(value -> inRange(data, value));
    }

    /** The number of items whose date field falls on each day from the start date's day on. */
    public static int[] daily(List<Entry> entries, GUID uid, Date startDate, int numberOfDays) {
        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int[] counts = new int[Math.max(0, numberOfDays)];
        for (int i = 0; i < counts.length; i++) {
            long from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            long to = day.getTimeInMillis();
            counts[i] = (int) entries.stream().filter(entry -> entry.value(uid) instanceof Date
                    && ((Date) entry.value(uid)).getTime() >= from && ((Date) entry.value(uid)).getTime() < to).count();
        }
        return counts;
    }
}
