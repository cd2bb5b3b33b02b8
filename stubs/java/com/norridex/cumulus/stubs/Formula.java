/*
 * Stand-in for the catalog server, which cannot be had: formula fields. A formula is an
 * expression of numbers, "text" or 'text', parentheses, + - * / and calls of the functions that
 * utils.FieldFormulaFunctions lists (names match in any letter case, so the relative dates of
 * queries, such as startofmonth() - months(1), are formulas too). Dates take and give periods:
 * startOfDay() - days(7). An error is handled as the field's error mode says: keep the old value,
 * clear it, or use the fallback value.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Formula {

    private static final int ERROR_MODE = JPack.buildKey("DEFB"), FALLBACK = JPack.buildKey("FalV");
    private static final int CLEAR_VALUE = 1, USE_FALLBACK_VALUE = 2;

    /** A length of time: an amount of a Calendar field. */
    private static final class Period {
        final int calendarField;
        final int amount;

        Period(int calendarField, int amount) {
            this.calendarField = calendarField;
            this.amount = amount;
        }
    }

    private final String text;
    private final ItemHandle item;
    private int position;

    private Formula(String text, ItemHandle item) {
        this.text = text;
        this.item = item;
    }

    /** The value of a formula field for an item, as the field's type stores it. */
    public static Object evaluate(Field field, ItemHandle item) {
        try {
            Object result = new Formula(field.formula(), item).parse();
            return result == null ? null : Values.parse(field, result instanceof Date ? Values.text((Date) result) : text(result),
                    Locale.getDefault());
        } catch (RuntimeException e) {
            int mode = field.pack.hasItem(ERROR_MODE) ? field.pack.getInt(ERROR_MODE) : 0;
            if (mode == USE_FALLBACK_VALUE && field.pack.hasItem(FALLBACK))
                return Values.parse(field, field.pack.getString(FALLBACK), Locale.getDefault());
            return mode == CLEAR_VALUE ? null : item.value(field.uid());
        }
    }

    /** The date a date expression of a query stands for, such as startofday() + days(1). */
    public static Date date(String expression) {
        Object result = new Formula(expression, null).parse();
        if (!(result instanceof Date))
            throw new InvalidArgumentException("not a date: " + expression);
        return (Date) result;
    }

    private Object parse() {
        Object result = sum();
        skipSpace();
        if (position < text.length())
            throw error("unexpected '" + text.charAt(position) + "'");
        return result;
    }

    private InvalidArgumentException error(String message) {
        return new InvalidArgumentException("formula " + text + ": " + message);
    }

    private void skipSpace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
            position++;
    }

    private boolean take(char c) {
        skipSpace();
        if (position < text.length() && text.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    private Object sum() {
        Object value = product();
        while (true) {
            if (take('+'))
                value = add(value, product(), 1);
            else if (take('-'))
                value = add(value, product(), -1);
            else
                return value;
        }
    }

    private Object add(Object a, Object b, int sign) {
        if (a instanceof Date && b instanceof Period) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) a);
            calendar.add(((Period) b).calendarField, sign * ((Period) b).amount);
            return calendar.getTime();
        }
        if (a instanceof Period && b instanceof Date && sign > 0)
            return add(b, a, 1);
        if (a instanceof Date && b instanceof Date && sign < 0)
            return (((Date) a).getTime() - ((Date) b).getTime()) / 86400000.0;
        if ((a instanceof String || b instanceof String) && sign > 0)
            return text(a) + text(b);
        return number(a) + sign * number(b);
    }

    private Object product() {
        Object value = unary();
        while (true) {
            if (take('*'))
                value = number(value) * number(unary());
            else if (take('/'))
                value = number(value) / number(unary());
            else
                return value;
        }
    }

    private Object unary() {
        return take('-') ? -number(unary()) : primary();
    }

    private Object primary() {
        skipSpace();
        if (position >= text.length())
            throw error("unexpected end");
        char c = text.charAt(position);
        if (take('(')) {
            Object value = sum();
            if (!take(')'))
                throw error("')' expected");
            return value;
        }
        if (c == '"' || c == '\'') {
            int end = text.indexOf(c, position + 1);
            if (end < 0)
                throw error("unterminated text");
            String value = text.substring(position + 1, end);
            position = end + 1;
            return value;
        }
        int start = position;
        while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '.'))
            position++;
        String word = text.substring(start, position);
        if (word.isEmpty())
            throw error("unexpected '" + c + "'");
        if (Character.isDigit(word.charAt(0)))
            return Double.valueOf(word);
        if (!take('('))
            throw error("'(' expected after " + word);
        List<Object> arguments = new ArrayList<>();
        if (!take(')')) {
            do
                arguments.add(sum());
            while (take(','));
            if (!take(')'))
                throw error("')' expected");
        }
        return call(word.toLowerCase(), arguments);
    }

    private Object call(String function, List<Object> arguments) {
        switch (function) {
        case "min":
        case "max":
            Object best = arguments.get(0);
            for (Object argument : arguments)
                if (Values.compare(argument, best) * (function.equals("min") ? -1 : 1) > 0)
                    best = argument;
            return best;
        case "sum":
            return arguments.stream().mapToDouble(Formula::number).sum();
        case "now": return new Date();
        case "startofminute": return startOf(Calendar.MINUTE);
        case "startofhour": return startOf(Calendar.HOUR_OF_DAY);
        case "startofday": return startOf(Calendar.DAY_OF_MONTH);
        case "startofweek": return startOf(Calendar.WEEK_OF_YEAR);
        case "startofmonth": return startOf(Calendar.MONTH);
        case "startofyear": return startOf(Calendar.YEAR);
        case "date": return dateOf(text(arguments.get(0)));
        case "seconds": return new Period(Calendar.SECOND, (int) number(arguments.get(0)));
        case "minutes": return new Period(Calendar.MINUTE, (int) number(arguments.get(0)));
        case "hours": return new Period(Calendar.HOUR_OF_DAY, (int) number(arguments.get(0)));
        case "days": return new Period(Calendar.DAY_OF_MONTH, (int) number(arguments.get(0)));
        case "weeks": return new Period(Calendar.WEEK_OF_YEAR, (int) number(arguments.get(0)));
        case "months": return new Period(Calendar.MONTH, (int) number(arguments.get(0)));
        case "years": return new Period(Calendar.YEAR, (int) number(arguments.get(0)));
        case "length": return (double) text(arguments.get(0)).length();
        case "substring":
            String string = text(arguments.get(0));
            int from = (int) number(arguments.get(1));
            return string.substring(from, arguments.size() > 2 ? Math.min(from + (int) number(arguments.get(2)), string.length()) : string.length());
        case "indexof":
            return (double) text(arguments.get(0)).indexOf(text(arguments.get(1)), arguments.size() > 2 ? (int) number(arguments.get(2)) : 0);
        case "lastindexof":
            String in = text(arguments.get(0));
            return (double) in.lastIndexOf(text(arguments.get(1)), arguments.size() > 2 ? (int) number(arguments.get(2)) - 1 : in.length());
        case "replace": return text(arguments.get(0)).replace(text(arguments.get(1)), text(arguments.get(2)));
        case "tolower": return text(arguments.get(0)).toLowerCase();
        case "toupper": return text(arguments.get(0)).toUpperCase();
        case "dateonly":
            DateOnlyFieldValue dateOnly = new DateOnlyFieldValue();
            dateOnly.setFromDisplayString(Locale.getDefault(), text(arguments.get(0)));
            return (double) dateOnly.getCoreValue();
        case "fieldvalue":
        case "fieldhasvalue":
            Field field = field(text(arguments.get(0)));
            Object value = item.value(field.uid());
            if (function.equals("fieldhasvalue"))
                return value != null;
            if (value == null)
                throw error("field " + field.name(0) + " has no value");
            return arguments.size() > 1 && number(arguments.get(1)) != 0
                    ? Values.text(field, value, item.catalog(), item.collection.open.session.languageID) : value;
        case "userfieldvalue":
        case "userfieldhasvalue":
            Object userValue = item.collection.open.session.cumulusSession().getUserContext().getFieldValue(new GUID(text(arguments.get(0))));
            return function.equals("userfieldhasvalue") ? userValue != null : userValue;
        case "string":
            Object of = arguments.get(0);
            if (arguments.size() > 1)
                return of instanceof Date ? new SimpleDateFormat(text(arguments.get(1))).format((Date) of)
                        : new DecimalFormat(text(arguments.get(1))).format(number(of));
            return text(of);
        case "integer": return (double) (long) number(arguments.get(0));
        default: throw error("unknown function " + function);
        }
    }

    /** A field of the item by "uid:name", UID or name. */
    private Field field(String specifier) {
        Field field = Schema.resolve(item.catalog(), item.table(), specifier);
        if (field == null)
            throw error("no field " + specifier);
        return field;
    }

    private Date dateOf(String value) {
        try {
            return Values.date(value);
        } catch (java.text.ParseException e) {
            throw error("not a date: " + value);
        }
    }

    /** The start of the current year, month, week, day, hour or minute. */
    private static Date startOf(int calendarField) {
        Calendar calendar = Calendar.getInstance();
        if (calendarField == Calendar.WEEK_OF_YEAR)
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        switch (calendarField) {
        case Calendar.YEAR:
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            // fall through: the start of the first month
        case Calendar.MONTH:
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // fall through: the start of the first day
        case Calendar.WEEK_OF_YEAR:
        case Calendar.DAY_OF_MONTH:
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // fall through: the start of the first hour
        case Calendar.HOUR_OF_DAY:
            calendar.set(Calendar.MINUTE, 0);
            // fall through: the start of the first minute
        default:
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTime();
    }

    private static double number(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("not a number: " + value);
        }
    }

    /** A value as text; whole numbers without a fraction. */
    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value))
            return String.valueOf(((Double) value).longValue());
        return String.valueOf(value);
    }
}
