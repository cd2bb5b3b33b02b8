/*
 * Stand-in for the catalog server, which cannot be had: find queries. It reads the query text
 * that the library writes (prefs.QueryCondition*.toQueryString, CatalogCollection,
 * Categories) and plain text of the same form: conditions joined by && and ||, grouped by
 * parentheses. A condition is a field, an operator and (but for * and !*) a value:
 *   field:    "uid:name", a UID, or a field name in any language, quoted or not
 *   operator: == != < <= > >= ? (contains) !? (does not contain) ^ (starts with) * (has a value) !* (has none)
 *   value:    "text" or 'text' (backslash escapes), or a word: a number, true/false, a date
 *             (yyyy-MM-dd, or "yyyy-MM-dd HH:mm:ss"), a relative date ('startofday() + days(1)', see
 *             Formula), a string enum entry by ID or name, a category as ":U C<catalog ID> <item ID>:"
 *             or by path.
 * A date without a time stands for the whole day. Text it cannot read is a QueryParserException.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.QueryParserException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

public final class Query {

    private static final List<String> OPERATORS = List.of("==", "!=", ">=", "<=", "!?", "!^", "!*", "&&", "||", ">", "<", "?", "^", "*", "(", ")");
    private static final String OPERATOR_CHARACTERS = "=!<>?^*&|()";

    /** A token: an operator or parenthesis, or a value or field (quoted or a word). */
    private static final class Token {
        final String text;
        final boolean operator;

        Token(String text, boolean operator) {
            this.text = text;
            this.operator = operator;
        }

        boolean is(String operatorText) {
            return operator && text.equals(operatorText);
        }
    }

    private final String text;
    private final CatalogState catalog;
    private final String table;
    private final int flags;
    private final Locale locale;
    private final List<Token> tokens = new ArrayList<>();
    private int position;

    private Query(String text, CatalogState catalog, String table, int flags, Locale locale) {
        this.text = text;
        this.catalog = catalog;
        this.table = table;
        this.flags = flags;
        this.locale = locale;
    }

    /**
     * The items of a table that the query text finds; none for empty text. Flags (FindFlag) say
     * what a field or string enum entry the catalog lacks does (an error by default) and how
     * categories match (exactly, or with those above or below them, related ones resolved).
     */
    public static Predicate<ItemState> parse(String text, CatalogState catalog, String table, int flags, Locale locale) {
        Query query = new Query(text, catalog, table, flags, locale);
        query.tokenize();
        if (query.tokens.isEmpty())
            return item -> false;
        Predicate<ItemState> predicate = query.or();
        if (query.position < query.tokens.size())
            throw query.error("unexpected " + query.tokens.get(query.position).text);
        return predicate;
    }

    private QueryParserException error(String message) {
        return new QueryParserException("cannot read the query " + text + ": " + message, 0, 0, null, 0, null, null, null);
    }

    private void tokenize() {
        int at = 0;
        while (at < text.length()) {
            char c = text.charAt(at);
            if (Character.isWhitespace(c)) {
                at++;
            } else if (c == '"' || c == '\'') {
                StringBuilder quoted = new StringBuilder();
                int end = at + 1;
                while (end < text.length() && text.charAt(end) != c) {
                    if (text.charAt(end) == '\\' && end + 1 < text.length())
                        end++;
                    quoted.append(text.charAt(end++));
                }
                if (end >= text.length())
                    throw error("unterminated text");
                tokens.add(new Token(quoted.toString(), false));
                at = end + 1;
            } else if (OPERATOR_CHARACTERS.indexOf(c) >= 0) {
                final int start = at;
                String operator = OPERATORS.stream().filter(o -> text.startsWith(o, start)).findFirst()
                        .orElseThrow(() -> error("unknown operator at " + start));
                tokens.add(new Token(operator, true));
                at += operator.length();
            } else {
                int end = at;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && OPERATOR_CHARACTERS.indexOf(text.charAt(end)) < 0)
                    end++;
                tokens.add(new Token(text.substring(at, end), false));
                at = end;
            }
        }
    }

    private Token next(String expected) {
        if (position >= tokens.size())
            throw error(expected + " expected at the end");
        return tokens.get(position++);
    }

    private boolean take(String operator) {
        if (position < tokens.size() && tokens.get(position).is(operator)) {
            position++;
            return true;
        }
        return false;
    }

    private Predicate<ItemState> or() {
        Predicate<ItemState> predicate = and();
        while (take("||"))
            predicate = predicate.or(and());
        return predicate;
    }

    private Predicate<ItemState> and() {
        Predicate<ItemState> predicate = unit();
        while (take("&&"))
            predicate = predicate.and(unit());
        return predicate;
    }

    private Predicate<ItemState> unit() {
        if (take("(")) {
            Predicate<ItemState> group = or();
            if (!take(")"))
                throw error("')' expected");
            return group;
        }
        Token fieldToken = next("a field");
        if (fieldToken.operator)
            throw error("a field expected before " + fieldToken.text);
        Token operator = next("an operator");
        if (!operator.operator || operator.is("(") || operator.is(")") || operator.is("&&") || operator.is("||"))
            throw error("an operator expected after " + fieldToken.text);
        Token value = operator.is("*") || operator.is("!*") ? null : next("a value");
        if (value != null && value.operator)
            throw error("a value expected after " + operator.text);
        Field field = Schema.resolve(catalog, table, fieldToken.text);
        if (field == null) {
            if (has(FindFlag.FIND_MISSING_FIELDS_FIND_NOTHING))
                return item -> false;
            if (has(FindFlag.FIND_MISSING_FIELDS_REPLACE))
                return item -> true;
            throw error("no field " + fieldToken.text + " in " + table);
        }
        return condition(field, operator.text, value == null ? null : value.text);
    }

    private boolean has(FindFlag flag) {
        return (flags & flag.getID()) != 0;
    }

    private Object value(Field field, ItemState item) {
        return Values.of(catalog, item, field.uid());
    }

    private Predicate<ItemState> condition(Field field, String operator, String value) {
        if (operator.equals("*"))
            return item -> value(field, item) != null;
        if (operator.equals("!*"))
            return item -> value(field, item) == null;
        if (field.is(GUID.UID_REC_CATEGORIES))
            return matchesAny(operator, item -> value(field, item), categories(value));
        switch (field.type()) {
        case Field.STRING:
            return item -> value(field, item) != null && compareText(operator, (String) value(field, item), value);
        case Field.DATE:
            return dateCondition(field, operator, value);
        case Field.STRING_ENUM:
            int id = value.matches("\\d+") ? Integer.parseInt(value) : field.enumID(value);
            if (!field.enumIDs().contains(id)) {
                if (has(FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE))
                    return item -> false;
                throw error("no entry " + value + " in " + field.name(0));
            }
            return matchesAny(operator, item -> value(field, item) == null ? null : field.currentEnumIDs((int[]) value(field, item)), Set.of(id));
        case Field.BOOLEAN:
        case Field.INTEGER:
        case Field.DOUBLE:
        case Field.LONG:
            Object target;
            try {
                target = Values.parse(field, value, locale);
            } catch (RuntimeException e) {
                throw error(e.getMessage());
            }
            return item -> value(field, item) != null && compare(operator, Values.compare(value(field, item), target));
        default:
            throw error("field " + field.name(0) + " takes only * and !*");
        }
    }

    /** ==, ? (any of the item's IDs is a target), != and !? (none is). */
    private Predicate<ItemState> matchesAny(String operator, java.util.function.Function<ItemState, Object> ids, Set<Integer> targets) {
        Predicate<ItemState> any = item -> ids.apply(item) instanceof int[] && Arrays.stream((int[]) ids.apply(item)).anyMatch(targets::contains);
        switch (operator) {
        case "==": case "?": return any;
        case "!=": case "!?": return any.negate();
        default: throw error("operator " + operator + " does not compare a list");
        }
    }

    /** The categories a category value stands for, with those the flags add. */
    private Set<Integer> categories(String value) {
        CategoryTree tree = new CategoryTree(catalog);
        Set<Integer> targets = new HashSet<>();
        if (value.matches(":U C\\d+ \\d+:")) {
            String[] ids = value.substring(4, value.length() - 1).split(" ");
            if (Integer.parseInt(ids[0]) == catalog.id && tree.exists(Integer.parseInt(ids[1])))
                targets.add(Integer.parseInt(ids[1]));
        } else if (tree.find(Schema.ROOT_CATEGORY, value) >= 0) {
            targets.add(tree.find(Schema.ROOT_CATEGORY, value));
        }
        if (targets.isEmpty() && !has(FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE))
            throw error("no category " + value);
        return expand(catalog, targets, flags);
    }

    /** Categories with those the flags add: the ones below or above them, and the related ones that stand for them. */
    private static Set<Integer> expand(CatalogState catalog, Set<Integer> categories, int flags) {
        CategoryTree tree = new CategoryTree(catalog);
        Set<Integer> targets = new HashSet<>(categories);
        for (int category : categories) {
            if ((flags & FindFlag.SEARCH_CATEGORIES_BELOW.getID()) != 0)
                targets.addAll(tree.below(category));
            if ((flags & FindFlag.SEARCH_CATEGORIES_ABOVE.getID()) != 0)
                targets.addAll(tree.pathIDs(category));
        }
        if ((flags & FindFlag.SEARCH_CATEGORIES_RESOLVE_RELATED.getID()) != 0)
            for (ItemState category : catalog.table(Schema.CATEGORIES).itemList())
                if (Integer.valueOf(CategoryType.RELATED.getID()).equals(category.values.get(GUID.UID_CAT_TYPE))
                        && targets.contains(category.values.get(GUID.UID_CAT_ORIGINAL_ID)))
                    targets.add(category.id);
        return targets;
    }

    /**
     * The records assigned to categories (as the flags widen each): to all of them, or with
     * SEARCH_CATEGORIES_MATCH_ONE to one of them; none for no categories.
     */
    public static Predicate<ItemState> assignedTo(CatalogState catalog, int[] categoryIDs, int flags) {
        if (categoryIDs.length == 0)
            return record -> false;
        Predicate<ItemState> assigned = record -> (flags & FindFlag.SEARCH_CATEGORIES_MATCH_ONE.getID()) == 0;
        for (int category : categoryIDs) {
            Set<Integer> targets = expand(catalog, Set.of(category), flags);
            Predicate<ItemState> one = record -> record.values.get(GUID.UID_REC_CATEGORIES) instanceof int[]
                    && Arrays.stream((int[]) record.values.get(GUID.UID_REC_CATEGORIES)).anyMatch(targets::contains);
            assigned = (flags & FindFlag.SEARCH_CATEGORIES_MATCH_ONE.getID()) != 0 ? assigned.or(one) : assigned.and(one);
        }
        return assigned;
    }

    private boolean compareText(String operator, String actual, String target) {
        String a = actual.toLowerCase(locale), b = target.toLowerCase(locale);
        switch (operator) {
        case "?": return a.contains(b);
        case "!?": return !a.contains(b);
        case "^": return a.startsWith(b);
        case "!^": return !a.startsWith(b);
        default: return compare(operator, a.compareTo(b));
        }
    }

    private boolean compare(String operator, int order) {
        switch (operator) {
        case "==": return order == 0;
        case "!=": return order != 0;
        case "<": return order < 0;
        case "<=": return order <= 0;
        case ">": return order > 0;
        case ">=": return order >= 0;
        default: throw error("operator " + operator + " does not compare values");
        }
    }

    /** A date stands for an instant, or without a time for its whole day: [from, to). */
    private Predicate<ItemState> dateCondition(Field field, String operator, String value) {
        long from, to;
        try {
            if (value.contains("(")) {
                from = Formula.date(value).getTime();
                to = from + 1;
            } else if (value.trim().length() > 10) {
                from = Values.date(value).getTime();
                to = from + 1;
            } else {
                Calendar day = Calendar.getInstance();
                day.setTime(Values.date(value));
                from = day.getTimeInMillis();
                day.add(Calendar.DAY_OF_MONTH, 1);
                to = day.getTimeInMillis();
            }
        } catch (ParseException | RuntimeException e) {
            throw error("not a date: " + value);
        }
        Predicate<Long> test;
        switch (operator) {
        case "==": test = t -> t >= from && t < to; break;
        case "!=": test = t -> t < from || t >= to; break;
        case "<": test = t -> t < from; break;
        case "<=": test = t -> t < to; break;
        case ">": test = t -> t >= to; break;
        case ">=": test = t -> t >= from; break;
        default: throw error("operator " + operator + " does not compare dates");
        }
        return item -> value(field, item) instanceof Date && test.test(((Date) value(field, item)).getTime());
    }
}
