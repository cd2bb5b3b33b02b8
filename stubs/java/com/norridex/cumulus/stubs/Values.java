/*
 * Stand-in for the catalog server, which cannot be had: field values as the server stores them
 * (ItemState.values) by field type: String (Categories field: int[] of category IDs), Boolean,
 * Integer, Double, Date, byte[] (binary, picture, audio and asset data), int[] (string enum IDs,
 * table rows) and Long; their text form, text read back, and their order.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.DataSize;
import com.norridex.cumulus.utils.DataSizeLong;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public final class Values {

    private static final String DATE_FORMAT = "yyyy-MM-dd", DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A date as text, with its time: "yyyy-MM-dd HH:mm:ss". */
    public static String text(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    /** A date read from text: a day ("yyyy-MM-dd", at its start) or a day and time ("yyyy-MM-dd HH:mm:ss"). */
    public static Date date(String text) throws ParseException {
        String trimmed = text.trim();
        return new SimpleDateFormat(trimmed.length() > DATE_FORMAT.length() ? DATE_TIME_FORMAT : DATE_FORMAT).parse(trimmed);
    }

    /** A value as text: enum names, category paths, formatted sizes and dates; "" for none. */
    public static String text(Field field, Object value, CatalogState catalog, int languageID) {
        if (value == null)
            return "";
        if (value instanceof int[] && field.is(GUID.UID_REC_CATEGORIES)) {
            CategoryTree tree = new CategoryTree(catalog);
            return Arrays.stream((int[]) value).filter(tree::exists).mapToObj(tree::path).collect(Collectors.joining(", "));
        }
        if (value instanceof int[] && field.type() == Field.STRING_ENUM)
            return Arrays.stream(field.currentEnumIDs((int[]) value)).mapToObj(id -> field.enumName(id, languageID))
                    .collect(Collectors.joining(", "));
        if (value instanceof int[])
            return Arrays.stream((int[]) value).mapToObj(String::valueOf).collect(Collectors.joining(", "));
        if (value instanceof Integer && field.interpretation() == Field.DATE_ONLY)
            return new DateOnlyFieldValue((Integer) value).getUniversalDisplayString();
        if (value instanceof Integer && field.interpretation() == Field.TIME_ONLY)
            return new TimeOnlyFieldValue((Integer) value).getDisplayString(Locale.ROOT);
        if (value instanceof Integer && field.interpretation() == Field.DATA_SIZE)
            return DataSize.format((Integer) value);
        if (value instanceof Long && field.interpretation() == Field.DATA_SIZE)
            return DataSizeLong.format((Long) value);
        if (value instanceof Date)
            return text((Date) value);
        if (value instanceof byte[])
            return ((byte[]) value).length + " bytes";
        return String.valueOf(value);
    }

    /** Text read as a value of the field's type (enum entries by name or ID). */
    public static Object parse(Field field, String text, Locale locale) {
        try {
            switch (field.type()) {
            case Field.STRING:
                return text;
            case Field.BOOLEAN:
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
                    throw new InvalidArgumentException("not a boolean: " + text);
                return Boolean.valueOf(text);
            case Field.INTEGER:
                if (field.interpretation() == Field.DATE_ONLY) {
                    String[] parts = text.split("-");
                    DateOnlyFieldValue date = new DateOnlyFieldValue();
                    if (parts.length == 3)
                        date.setValue(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
                    else
                        date.setFromDisplayString(locale, text);
                    return date.getCoreValue();
                }
                if (field.interpretation() == Field.TIME_ONLY) {
                    TimeOnlyFieldValue time = new TimeOnlyFieldValue();
                    time.setFromDisplayString(locale, text);
                    return time.getCoreValue();
                }
                return field.interpretation() == Field.DATA_SIZE && !text.trim().matches("-?\\d+") ? DataSize.parse(text).getValue()
                        : Integer.valueOf(text.trim());
            case Field.DOUBLE:
                return Double.valueOf(text.trim());
            case Field.DATE:
                return date(text);
            case Field.STRING_ENUM:
                int id = text.trim().matches("\\d+") ? Integer.parseInt(text.trim()) : field.enumID(text.trim());
                if (!field.enumIDs().contains(id))
                    throw new InvalidArgumentException("no entry " + text + " in " + field.name(0));
                return new int[] { id };
            case Field.LONG:
                return field.interpretation() == Field.DATA_SIZE && !text.trim().matches("-?\\d+") ? DataSizeLong.parse(text).getValue()
                        : Long.valueOf(text.trim());
            default:
                throw new InvalidArgumentException("field " + field.name(0) + " takes no text");
            }
        } catch (NumberFormatException | ParseException e) {
            throw new InvalidArgumentException("cannot read \"" + text + "\" as a value of " + field.name(0));
        }
    }

    /** An item's value of a field: stored, or computed by the server; null for none. */
    public static Object of(CatalogState catalog, ItemState item, GUID uid) {
        Object value = item.values.get(uid);
        return value != null ? value : Schema.computedValue(catalog, uid, item.id);
    }

    /** Orders things by their values of fields, each in a direction (SortDirection IDs). */
    public static <T> Comparator<T> order(List<GUID> fields, List<Integer> directions, BiFunction<T, GUID, Object> value) {
        Comparator<T> order = (a, b) -> 0;
        for (int i = 0; i < fields.size(); i++) {
            GUID uid = fields.get(i);
            Comparator<T> byField = Comparator.comparing(thing -> value.apply(thing, uid), Values::compare);
            order = order.thenComparing(directions.get(i) == SortDirection.DESCENDING.getID() ? byField.reversed() : byField);
        }
        return order;
    }

    /** Orders two values of one field; a missing value comes first. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof int[])
            return Arrays.compare((int[]) a, (int[]) b);
        if (a instanceof byte[])
            return Arrays.compare((byte[]) a, (byte[]) b);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        @SuppressWarnings("unchecked")
        Comparable<Object> comparable = (Comparable<Object>) a;
        return comparable.compareTo(b);
    }

    private Values() {
    }
}
