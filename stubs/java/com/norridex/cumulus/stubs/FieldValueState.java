/*
 * Stand-in for the native client library: what a typed field value object's handle
 * (fieldvalue.*FieldValue) stands for: a value of one field, apart from any item until it is set
 * into one, with its text form read and written in a language.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.constants.MeasurementUnit;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.DataSizeLong;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class FieldValueState {

    public enum Kind { STRING_ENUM, LABEL, RATING, CATEGORIES, DATA_SIZE, LENGTH, USER }

    /** Length units in MeasurementUnit order: abbreviation and units per inch (pixels at 72 per inch). */
    private static final String[] UNITS = { "in", "cm", "mm", "pt", "px", "pc" };
    private static final double[] PER_INCH = { 1, 2.54, 25.4, 72, 72, 6 };

    public final Kind kind;
    /** The field the value is for; null for sizes and lengths made without one. */
    public final Field field;
    /** The catalog of the field (category paths, enum names) and the server (user names); null without a field. */
    private final CatalogState catalog;
    private final ServerState server;
    private final int languageID;
    /** The value as the server stores it (see Values); null for none. */
    public volatile Object value;

    private FieldValueState(Kind kind, Field field, CatalogState catalog, ServerState server, int languageID, Object value) {
        this.kind = kind;
        this.field = field;
        this.catalog = catalog;
        this.server = server;
        this.languageID = languageID;
        this.value = value;
    }

    /** The value of a field as an item holds it. */
    public static FieldValueState of(Kind kind, ItemHandle item, Field field) {
        OpenCatalog open = item.collection.open;
        Object value = item.value(field.uid());
        if (value instanceof int[])
            value = ((int[]) value).clone();
        return new FieldValueState(kind, field, open.catalog, open.connection() == null ? null : open.connection().server,
                open.session.languageID, value);
    }

    /** An empty value of a field, as the field value constructors that take a field definition make it. */
    public static FieldValueState empty(Kind kind, LayoutState.FieldRef field) {
        return new FieldValueState(kind, field.field(), field.layout.open.catalog, null, field.layout.open.session.languageID, null);
    }

    /** An empty size or length, made without a field. */
    public static FieldValueState unbound(Kind kind, SessionState session) {
        return new FieldValueState(kind, null, null, null, session != null ? session.languageID : StandInRuntime.languageOfMachine(), null);
    }

    public boolean hasValue() {
        return value != null;
    }

    public void clear() {
        value = null;
    }

    /** The enum or category IDs of the value; empty for none. */
    public int[] ids() {
        if (!(value instanceof int[]))
            return new int[0];
        return kind == Kind.CATEGORIES ? (int[]) value : field.currentEnumIDs((int[]) value);
    }

    /** Sets enum or category IDs, each one known to the field or catalog; none clears the value. */
    public void setIDs(int[] ids) {
        for (int id : ids)
            if (kind == Kind.CATEGORIES ? !new CategoryTree(catalog).exists(id) || id == Schema.ROOT_CATEGORY : !field.enumIDs().contains(id))
                throw new InvalidArgumentException("no entry " + id + " for " + field.name(languageID));
        boolean multiple = kind == Kind.CATEGORIES || kind == Kind.STRING_ENUM && field.interpretation() == Field.MULTIPLE_VALUES;
        if (!multiple && ids.length > 1)
            throw new InvalidArgumentException(field.name(languageID) + " takes one value only");
        value = ids.length == 0 ? null : Arrays.stream(ids).distinct().toArray();
    }

    /** Orders category IDs as the category tree does. */
    public Comparator<Integer> categoryTreeOrder() {
        return new CategoryTree(catalog).order();
    }

    public String display(String localeName) {
        return display(LanguageManager.getCumulusLanguageId(LanguageManager.createLocale(localeName)), LanguageManager.createLocale(localeName));
    }

    public String display() {
        return display(languageID, Locale.getDefault());
    }

    private String display(int language, Locale locale) {
        if (value == null)
            return "";
        switch (kind) {
        case DATA_SIZE:
            return DataSizeLong.format((Long) value);
        case LENGTH:
            return length(locale, MeasurementUnit.INCH.getID());
        case USER:
            return userName(server, (String) value);
        default:
            return Values.text(field, value, catalog, language);
        }
    }

    /** A size with all its units: the short form and the number of bytes. */
    public String displayAllUnits(String localeName) {
        Locale locale = LanguageManager.createLocale(localeName);
        return value == null ? "" : display(languageID, locale) + " (" + NumberFormat.getIntegerInstance(locale).format(value) + " B)";
    }

    public String length(Locale locale, int unitID) {
        if (value == null)
            return "";
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMaximumFractionDigits(2);
        return format.format((Double) value * PER_INCH[unitID]) + " " + UNITS[unitID];
    }

    public void parse(String localeName, String text) {
        Locale locale = localeName == null ? Locale.getDefault() : LanguageManager.createLocale(localeName);
        if (text.trim().isEmpty()) {
            value = null;
            return;
        }
        switch (kind) {
        case DATA_SIZE:
            try {
                value = DataSizeLong.parse(text).getValue();
            } catch (ParseException | RuntimeException e) {
                throw new InvalidArgumentException("not a size: " + text);
            }
            break;
        case LENGTH:
            value = parseLength(locale, text.trim());
            break;
        case USER:
            UserState user = server == null ? null : server.users.get(text.trim());
            if (user == null)
                throw new InvalidArgumentException("no user " + text.trim());
            value = user.uniqueID;
            break;
        case CATEGORIES:
            CategoryTree tree = new CategoryTree(catalog);
            List<Integer> ids = new ArrayList<>();
            for (String path : text.split(", ")) {
                int id = tree.find(Schema.ROOT_CATEGORY, path.trim());
                if (id < 0)
                    throw new InvalidArgumentException("no category " + path);
                ids.add(id);
            }
            setIDs(ids.stream().mapToInt(Integer::intValue).toArray());
            break;
        default:
            List<Integer> enumIDs = new ArrayList<>();
            for (String name : text.split(",|;")) {
                int id = field.enumID(name.trim());
                if (id < 0)
                    throw new InvalidArgumentException("no entry " + name.trim() + " in " + field.name(languageID));
                enumIDs.add(id);
            }
            setIDs(enumIDs.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    private static double parseLength(Locale locale, String text) {
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance(locale).parse(text, position);
        String unit = text.substring(position.getIndex()).trim();
        int unitID = unit.isEmpty() ? 0 : Arrays.asList(UNITS).indexOf(unit);
        if (number == null || unitID < 0)
            throw new InvalidArgumentException("not a length: " + text);
        return number.doubleValue() / PER_INCH[unitID];
    }

    /** The login name of the server's user with this unique ID. */
    public static String userName(ServerState server, String uniqueID) {
        if (server == null)
            throw new CumulusException("user " + uniqueID + " not found");
        UserStore store = UserStore.of(server);
        for (RoleState role : store.roles())
            if (role.uniqueID.equals(uniqueID))
                return role.name();
        return store.userByUniqueID(uniqueID).login;
    }
}
