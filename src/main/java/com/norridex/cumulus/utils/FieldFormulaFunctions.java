/*
 * Builds, at class load, a fixed registry of field-formula function names, each paired with an
 * HTML signature for display and a help text looked up from the resource bundle. The registry is a
 * TreeMap keyed by the function name, so iteration follows case-sensitive string order. Callers
 * reach it only through getFunctions, which hands out a read-only view. The nested descriptor type
 * carries the three strings, and both its equality and its ordering depend on the name alone.
 */
package com.norridex.cumulus.utils;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public final class FieldFormulaFunctions
{
    /**
     * Static initializers run in textual order, so this cache must stay above the static block
     * that reads help texts through it.
     */
    private final static BundleCache bundleCache = BundleCache.getCacheInstance(FieldFormulaFunctions.class.getClassLoader(), "cjc");
    
    /**
     * Filled only by the static block below. The map is never changed afterwards, because callers
     * receive an unmodifiable view.
     */
    private static SortedMap<String, FunctionDescriptor> FUNCTIONS = new TreeMap<String, FunctionDescriptor>();

    /**
     * Every entry's map key equals its descriptor's name, and each help key is the lowercased name
     * under field.formula.functions.
     */
    static
    {
        // The first group of signatures takes two or more arguments; brackets in every signature
        // mark optional arguments.
        FUNCTIONS.put("min", new FunctionDescriptor("min", "<html><b>min</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.min.help")));
        FUNCTIONS.put("max", new FunctionDescriptor("max", "<html><b>max</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.max.help")));
        FUNCTIONS.put("sum", new FunctionDescriptor("sum", "<html><b>sum</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.sum.help")));

        // Date and time group: these signatures take no argument, a date string or a single
        // number.
        FUNCTIONS.put("now", new FunctionDescriptor("now", "<html><b>now</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.now.help")));
        FUNCTIONS.put("startOfMinute", new FunctionDescriptor("startOfMinute", "<html><b>startOfMinute</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofminute.help")));
        FUNCTIONS.put("startOfHour", new FunctionDescriptor("startOfHour", "<html><b>startOfHour</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofhour.help")));
        FUNCTIONS.put("startOfDay", new FunctionDescriptor("startOfDay", "<html><b>startOfDay</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofday.help")));
        FUNCTIONS.put("startOfWeek", new FunctionDescriptor("startOfWeek", "<html><b>startOfWeek</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofweek.help")));
        FUNCTIONS.put("startOfMonth", new FunctionDescriptor("startOfMonth", "<html><b>startOfMonth</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofmonth.help")));
        FUNCTIONS.put("startOfYear", new FunctionDescriptor("startOfYear", "<html><b>startOfYear</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofyear.help")));
        FUNCTIONS.put("date", new FunctionDescriptor("date", "<html><b>date</b> (datestring)</html>", bundleCache.getStringFromBundle("field.formula.functions.date.help")));
        FUNCTIONS.put("seconds", new FunctionDescriptor("seconds", "<html><b>seconds</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.seconds.help")));
        FUNCTIONS.put("minutes", new FunctionDescriptor("minutes", "<html><b>minutes</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.minutes.help")));
        FUNCTIONS.put("hours", new FunctionDescriptor("hours", "<html><b>hours</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.hours.help")));
        FUNCTIONS.put("days", new FunctionDescriptor("days", "<html><b>days</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.days.help")));
        FUNCTIONS.put("weeks", new FunctionDescriptor("weeks", "<html><b>weeks</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.weeks.help")));
        FUNCTIONS.put("months", new FunctionDescriptor("months", "<html><b>months</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.months.help")));
        FUNCTIONS.put("years", new FunctionDescriptor("years", "<html><b>years</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.years.help")));

        // String group: the signatures name the string first, followed by indices or replacement
        // strings.
        FUNCTIONS.put("length", new FunctionDescriptor("length", "<html><b>length</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.length.help")));
        FUNCTIONS.put("subString", new FunctionDescriptor("subString", "<html><b>subString</b> (string, startIndex [, count])</html>", bundleCache.getStringFromBundle("field.formula.functions.substring.help")));
        FUNCTIONS.put("indexOf", new FunctionDescriptor("indexOf", "<html><b>indexOf</b> (string, substring, [, startIndex])</html>", bundleCache.getStringFromBundle("field.formula.functions.indexof.help")));
        FUNCTIONS.put("lastIndexOf", new FunctionDescriptor("lastIndexOf", "<html><b>lastIndexOf</b> (string, substring, [, beforeIndex])</html>", bundleCache.getStringFromBundle("field.formula.functions.lastindexof.help")));
        FUNCTIONS.put("replace", new FunctionDescriptor("replace", "<html><b>replace</b> (string, oldstring, newstring)</html>", bundleCache.getStringFromBundle("field.formula.functions.replace.help")));
        FUNCTIONS.put("toLower", new FunctionDescriptor("toLower", "<html><b>toLower</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.tolower.help")));
        FUNCTIONS.put("toUpper", new FunctionDescriptor("toUpper", "<html><b>toUpper</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.toupper.help")));
        FUNCTIONS.put("dateOnly", new FunctionDescriptor("dateOnly", "<html><b>dateOnly</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.dateonly.help")));

        // Field access group: each function takes a field specifier, and fieldValue also accepts
        // an optional as_string flag.
        FUNCTIONS.put("fieldValue", new FunctionDescriptor("fieldValue", "<html><b>fieldValue</b> (field_specifier [, as_string])</html>", bundleCache.getStringFromBundle("field.formula.functions.fieldvalue.help")));
        FUNCTIONS.put("userFieldValue", new FunctionDescriptor("userFieldValue", "<html><b>userFieldValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.userfieldvalue.help")));
        FUNCTIONS.put("fieldHasValue", new FunctionDescriptor("fieldHasValue", "<html><b>fieldHasValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.fieldhasvalue.help")));
        FUNCTIONS.put("userFieldHasValue", new FunctionDescriptor("userFieldHasValue", "<html><b>userFieldHasValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.userfieldhasvalue.help")));

        // Conversion group: string takes an optional format, while integer takes a single value.
        FUNCTIONS.put("string", new FunctionDescriptor("string", "<html><b>string</b> (value [, format])</html>", bundleCache.getStringFromBundle("field.formula.functions.string.help")));
        FUNCTIONS.put("integer", new FunctionDescriptor("integer", "<html><b>integer</b> (value)</html>", bundleCache.getStringFromBundle("field.formula.functions.integer.help")));
    }

    public static SortedMap<String, FunctionDescriptor> getFunctions()
    {
        // Returns a view backed by the same map, so it reflects the registry and rejects writes,
        // with iteration sorted by name, for example date, dateOnly, days.
        return Collections.unmodifiableSortedMap(FUNCTIONS);
    }

    /**
     * Implements raw Comparable, so compareTo receives Object and must check the type itself.
     */
    public static class FunctionDescriptor implements Comparable
    {
        private String functionName;
        private String functionSignature;
        private String functionHTMLHelp;

        /**
         * Private, so only the enclosing class can create descriptors, which limits them to those
         * built in the static block.
         */
        private FunctionDescriptor(String functionName, String functionSignature, String functionHTMLHelp)
        {
            this.functionHTMLHelp = functionHTMLHelp;
            this.functionName = functionName;
            this.functionSignature = functionSignature;
        }

        public String getFunctionHelp()
        {
            return functionHTMLHelp;
        }

        public String getFunctionName()
        {
            return functionName;
        }

        public String getFunctionSignature()
        {
            return functionSignature;
        }

        /**
         * Two descriptors are equal when their names match, whatever their signature or help text.
         * hashCode uses the same name to stay consistent.
         */
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            FunctionDescriptor that = (FunctionDescriptor) o;

            if (!functionName.equals(that.functionName))
                return false;

            return true;
        }

        public int hashCode()
        {
            return functionName.hashCode();
        }

        /**
         * Orders by name, in the same order as the map keys. Any other object, including null,
         * compares as greater and yields -1.
         */
        public int compareTo(Object o)
        {
            if (o instanceof FunctionDescriptor)
            {
                return functionName.compareTo(((FunctionDescriptor) o).functionName);
            }
            else
                return -1; 
        }
    }
}
