/*
 * Wraps one template entry record: the target field's UID, name, type, value interpretation, fill
 * flag, fill mode, a stored value and an optional formula. The numeric field type decides which
 * typed accessor setValue and getValue use. Every typed setter deletes the formula before it
 * writes, so a fixed value replaces a formula. Dates are stored as whole seconds, and while a
 * formula is present getDateValue ignores the stored value and computes a date from "$now" or
 * "$today" plus the offsets parsed by the patterns and updateModifier. Static helpers read the UID
 * from a raw pack and supply it as the single primary key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataTemplateEntry extends BaseManager{

    public static final String FORMULA_PLACEHOLDER_DATE_NOW = "$now";
    public static final String FORMULA_PLACEHOLDER_DATE_TODAY = "$today";
    public static final char FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS = 'd';
    public static final char FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS = 'h';
    public static final char FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES = 'm';
    public static final char FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS = 's';
    
    /**
     * Matches "$now" (the backslash escapes the $), then a required sign and one required
     * number-plus-unit term, then up to three optional terms; the unit is d, h, m or s, and the
     * last two terms may omit it. Because matches() is used, the whole formula must fit. Example:
     * "$now+1d2h" gives group 1 "+", group 2 "1d", group 3 "2h", and groups 4 and 5 null.
     */
    private static final Pattern FORMULA_PLACEHOLDER_DATE_NOW_PATTERN = Pattern.compile("\\" + FORMULA_PLACEHOLDER_DATE_NOW + "([+-]{1})(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]{1})(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]{1})?(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]?)?(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]?)?");
    /**
     * Same structure as the "$now" pattern, anchored on "$today" instead.
     */
    private static final Pattern FORMULA_PLACEHOLDER_DATE_TODAY_PATTERN = Pattern.compile("\\" + FORMULA_PLACEHOLDER_DATE_TODAY + "([+-]{1})(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]{1})(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]{1})?(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]?)?(\\d+[" + FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS + FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS + FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES + FORMULA_PLACEHOLDER_DATE_MODIFIER_SECONDS + "]?)?");
    
    /**
     * Fill mode values stored through setFillMode; getFillMode returns 0 (replace) when none is
     * stored, and this class does not act on them itself.
     */
    public static final int FILL_MODE_OPTION_REPLACE = 0;
    public static final int FILL_MODE_OPTION_APPEND = 1;
    public static final int FILL_MODE_OPTION_PREPEND = 2;
    public static final int FILL_MODE_OPTION_ADD = 3;
    public static final int FILL_MODE_OPTION_REMOVE = 4;
    public static final int FILL_MODE_OPTION_CLEAR_VALUE = 5;
    public static final int FILL_MODE_OPTION_REPLACE_IF_EMPTY = 6;

    /**
     * Indexes into registry and dataKeys; each must match its row's position.
     */
    private static final int GUID = 0;
    private static final int TYPE = 1;
    private static final int VALUE_INTERPRETATION = 2;
    private static final int NAME = 3;
    private static final int FILL_VALUE = 4;
    private static final int FIELD_VALUE = 5;
    private static final int FILL_MODE = 6;
    private static final int FORMULA = 7;
    
    /**
     * "Valu" is declared as Object because the value's stored type follows the field type.
     */
    protected static final RegistryEntry[] registry = {
            new RegistryEntry("GUID", String.class, "Field UID", false),
            new RegistryEntry("FTyp", int.class, "Field Type", false),
            new RegistryEntry("FVIn", int.class, "Field Value Intepretation", false),
            new RegistryEntry("Name", String.class, "Field Name", false),
            new RegistryEntry("Fill", int.class, "Use Field", false),
            new RegistryEntry("Valu", Object.class, "Field Value", false),
            new RegistryEntry("FilM", int.class, "Fill Mode for String Fields", false),
            new RegistryEntry("Frmu", String.class, "Field Formula", false)
    };
    
    protected static final int[] dataKeys = new int[MetadataTemplateEntry.registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    
    static {
        int dataSize = registry.length;
        for(int i = 0; i < dataSize; i++){
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if(registry[i].childClass){
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }
    
    /**
     * The primary key has one column, the field UID.
     */
    private static String keys[];
    static {
        keys = new String[1];
        keys[0] = registry[GUID].key;
    }

    protected MetadataTemplateEntry(JPack coreData, Saver saver, String path,
            PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public String getName(){
        return getOption(dataKeys[NAME], (String) null);
    }
    
    void setName(String value){
        setOption(dataKeys[NAME], value);
    }

    public boolean fillField() {
        // Defaults to true, so an entry fills its field unless this flag is turned off.
        return getOption(dataKeys[FILL_VALUE], true);
    }
    
    public void setFillField(boolean value){
        setOption(dataKeys[FILL_VALUE], value);
    }
    
    public String getFieldName() {
        return getName();
    }
    
    public String getFieldUID(){
        return getOption(dataKeys[GUID], (String) null);
    }

    public int getFieldType(){
        // Returns 0 when unset, which setValue and getValue treat as the string type.
        return getOption(dataKeys[TYPE], 0);
    }
    
    void setFieldType(int value){
        setOption(dataKeys[TYPE], value);
    }
    
    public int getValueInterpretation(){
        return getOption(dataKeys[VALUE_INTERPRETATION], 0);
    }
    
    void setValueInterpretation(int value){
        setOption(dataKeys[VALUE_INTERPRETATION], value);
    }
    
    void setFieldUID(String uid) {
        setOption(dataKeys[GUID], uid);
    }
    
    public int getFillMode(){
        return getOption(dataKeys[FILL_MODE], 0);
    }
    
    public void setFillMode(int mode){
        setOption(dataKeys[FILL_MODE], mode);
    }
    
    public boolean hasFormula(){
        // Only the presence of the item counts; an empty stored formula still routes getDateValue
        // to createDateFromFormula, which then returns null.
        return coreData.hasItem(dataKeys[FORMULA]);
    }
    
    public String getFormula(){
        return getOption(dataKeys[FORMULA], (String) null);
    }
    
    public void setFormula(String formula){
        setOption(dataKeys[FORMULA], formula);
    }
    
    public boolean getBooleanValue(){ // FIELD_VALUE
        return getOption(dataKeys[FIELD_VALUE], false);
    }
    
    public void setBooleanValue(boolean value){ // FIELD_VALUE
        // Each typed setter removes the formula first, so the new fixed value is what getDateValue
        // and the other readers see.
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public Date getDateValue(){ // FIELD_VALUE  
        if(hasFormula()){
            // dispatch date now and date today
            return createDateFromFormula(getFormula());
        }
        // With nothing stored, the default is the current time truncated to whole seconds; the
        // 1000l long factor keeps seconds-to-milliseconds out of int range, e.g. 1,000,000,000 s
        // becomes 1,000,000,000,000 ms.
        return new Date(getOption(dataKeys[FIELD_VALUE], (int) (System.currentTimeMillis() / 1000)) * 1000l); // stored in seconds
    }
    
    public void setDateValue(Date value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        // Sub-second precision is dropped because only whole seconds are kept, in an int.
        setOption(dataKeys[FIELD_VALUE], (int) (value.getTime() / 1000)); // stored in seconds
    }
    
    public int getIntValue(){ // FIELD_VALUE
        return getOption(dataKeys[FIELD_VALUE], 0);
    }
    
    public void setIntValue(int value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public long getLongValue(){ // FIELD_VALUE
        return getOption(dataKeys[FIELD_VALUE], (long) 0);
    }
    
    public void setLongValue(long value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public double getDoubleValue(){ // FIELD_VALUE
        return getOption(dataKeys[FIELD_VALUE], 0d);
    }
    
    public void setDoubleValue(double value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public String getStringValue(){ // FIELD_VALUE
        return getOption(dataKeys[FIELD_VALUE], (String) null);
    }
    
    public void setStringValue(String value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public int[] getStringEnumValue(){ // FIELD_VALUE
        // An empty array means no value; getValue turns that into null.
        return getOption(dataKeys[FIELD_VALUE], new int[0]);
    }
    
    
    public void setStringEnumValue(int[] value){ // FIELD_VALUE
        deleteOption(dataKeys[FORMULA]);
        setOption(dataKeys[FIELD_VALUE], value);
    }
    
    public void clearValue(){
        if(coreData.hasItem(dataKeys[FIELD_VALUE])){
            deleteOption(dataKeys[FIELD_VALUE]);
        }
    }
    
    public void setValue(Object value){
        // A null value clears only the stored value, whatever the type; an existing formula stays
        // in place.
        if(value == null){
            clearValue();
        } else{
            // A value is stored only when its Java type matches the field type (0 String, 1
            // Boolean, 2 Integer, 3 Double, 4 Date, 7 Integer or int[], 9 Long); anything else is
            // ignored without an error.
            switch(getFieldType()){
            case 0:
                if(value instanceof String){
                    // This branch calls setOption directly rather than setStringValue, so an
                    // existing formula is kept.
                    setOption(dataKeys[FIELD_VALUE], (String) value);
                }
                break;
            case 1:
                if(value instanceof Boolean){
                    setBooleanValue(((Boolean) value).booleanValue());
                }
                break;
            case 2:
                if(value instanceof Integer){
                    setIntValue(((Integer) value).intValue());
                }
                break;
            case 3:
                if(value instanceof Double){
                    setDoubleValue(((Double) value).doubleValue());
                }
                break;
            case 4:
                if(value instanceof Date){
                    setDateValue((Date) value);
                }
                break;
            case 7:
                if(value instanceof Integer){
                    // A single Integer is wrapped in a one-element array, so type 7 is always
                    // stored as int[].
                    setStringEnumValue(new int[]{((Integer) value).intValue()});
                } else if(value instanceof int[]){
                    setStringEnumValue((int[]) value);
                }
                break;
            case 9:
                if(value instanceof Long){
                    setLongValue(((Long) value).longValue());
                }
                break;
            }
        }
    }
    
    /**
     * The different types of values that need to be returned are hidden by using
     * Object as the return value
     */
    public Object getValue(){
        // Primitives come back boxed; any field type not listed falls through to null.
        switch(getFieldType()){
        case 0:
            return getStringValue();
        case 1:
            return getBooleanValue();
        case 2:
            return getIntValue();
        case 3:
            return getDoubleValue();
        case 4:
            return getDateValue();
        case 7:
            // Mirrors setValue: [5] gives Integer 5, [] gives null and [1, 2] gives the array
            // itself.
            int[] option = getStringEnumValue();
            if(option.length == 0){
                return null;
            } else if(option.length == 1){
                return option[0];
            } else {
                return option;
            }
        case 9:
            return getLongValue();
        }
        return null;
    }
    
    private Date createDateFromFormula(String formula){
        Date result = null;
        if(!Str.isEmpty(formula)){
            // Matching runs on the lower-cased text, so "$NOW" works too; a formula that starts
            // with neither placeholder, or is empty, yields null.
            String formulaLowerCase = formula.toLowerCase();
            if(formulaLowerCase.startsWith(FORMULA_PLACEHOLDER_DATE_NOW)){
                // If the offset does not match, as with a bare "$now" or "$now+x", the current
                // time is used unchanged.
                result = new Date();
                Matcher matcher = FORMULA_PLACEHOLDER_DATE_NOW_PATTERN.matcher(formulaLowerCase);
                if(matcher.matches()){
                    boolean modifierOpAdd = "+".equals(matcher.group(1));
                    long modifierValue = 0;
                    modifierValue = updateModifier(modifierValue, matcher.group(2));
                    modifierValue = updateModifier(modifierValue, matcher.group(3));
                    modifierValue = updateModifier(modifierValue, matcher.group(4));
                    modifierValue = updateModifier(modifierValue, matcher.group(5));
                    // The sign applies to the sum of all terms. Example: "$now-1d2h" is 86,400,000
                    // + 7,200,000 = 93,600,000 ms before now.
                    result = new Date(System.currentTimeMillis() + (modifierValue * (modifierOpAdd ? 1 : -1)));
                }
            } else if(formulaLowerCase.startsWith(FORMULA_PLACEHOLDER_DATE_TODAY)){
                // Midnight at the start of the current day in the default time zone, with every
                // field below the hour zeroed.
                Calendar cal = new GregorianCalendar();
                cal.setTime(new Date(System.currentTimeMillis()));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long resultInMillis = cal.getTimeInMillis();
                result = new Date(resultInMillis);
                Matcher matcher = FORMULA_PLACEHOLDER_DATE_TODAY_PATTERN.matcher(formulaLowerCase);
                if(matcher.matches()){
                    boolean modifierOpAdd = "+".equals(matcher.group(1));
                    long modifierValue = 0;
                    modifierValue = updateModifier(modifierValue, matcher.group(2));
                    modifierValue = updateModifier(modifierValue, matcher.group(3));
                    modifierValue = updateModifier(modifierValue, matcher.group(4));
                    modifierValue = updateModifier(modifierValue, matcher.group(5));
                    // Offsets count from midnight, so "$today+12h" is noon today and "$today-1d"
                    // is midnight yesterday.
                    result = new Date(resultInMillis + (modifierValue * (modifierOpAdd ? 1 : -1)));
                }
            }
        }
        return result;
    }
    
    /**
     * Converts one matched term to milliseconds and adds it to the running total, taking the unit
     * from the term's last character; a null or empty group from an unmatched optional term leaves
     * the total unchanged.
     */
    private long updateModifier(long modifierValue, String potentialModifier){
        if(!Str.isEmpty(potentialModifier)){
            int potentialModifierLength = potentialModifier.length();
            char lastChar = potentialModifier.charAt(potentialModifierLength - 1);
            if(FORMULA_PLACEHOLDER_DATE_MODIFIER_DAYS == lastChar){
                try{
                    long foundModifierValue = Long.parseLong(potentialModifier.substring(0, potentialModifierLength - 1));
                    // 1000 * 60 * 60 * 24 = 86,400,000 still fits in an int; the multiplication
                    // onto the long value is done in long arithmetic.
                    foundModifierValue *= 1000 * 60 * 60 * 24;
                    modifierValue += foundModifierValue;
                } catch(NumberFormatException e){
                    // A parse failure, such as digits too long for a long, is printed and that
                    // term adds nothing.
                    e.printStackTrace();
                }
            } else if(FORMULA_PLACEHOLDER_DATE_MODIFIER_HOURS == lastChar){
                try{
                    long foundModifierValue = Long.parseLong(potentialModifier.substring(0, potentialModifierLength - 1));
                    foundModifierValue *= 1000 * 60 * 60;
                    modifierValue += foundModifierValue;
                } catch(NumberFormatException e){
                    e.printStackTrace();
                }
            } else if(FORMULA_PLACEHOLDER_DATE_MODIFIER_MINUTES == lastChar){
                try{
                    long foundModifierValue = Long.parseLong(potentialModifier.substring(0, potentialModifierLength - 1));
                    foundModifierValue *= 1000 * 60;
                    modifierValue += foundModifierValue;
                } catch(NumberFormatException e){
                    e.printStackTrace();
                }
            } else{
                // Both 's' and a unit-less number land here: a trailing digit means the whole term
                // is seconds, so "30" gives 30,000 ms and "45s" gives 45,000 ms.
                try{
                    long foundModifierValue = Long.parseLong(Character.isDigit(lastChar) ? potentialModifier
                            : potentialModifier.substring(0, potentialModifierLength - 1));
                    foundModifierValue *= 1000;
                    modifierValue += foundModifierValue;
                } catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }
        }
        return modifierValue;
    }
    
    /**
     * Reads the UID from a raw pack so the entry list can identify items before any wrapper
     * exists; returns null when it is absent or unreadable.
     */
    static String readUID(JPack core) {
        try {
            if (!core.hasItem(dataKeys[GUID])) {
                return null;
            }
            return core.getString(dataKeys[GUID]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    protected static String[] getPKKeys() {
        return keys;
    }
    
    protected static String[] getPKValues(JPack core) {
        // String.valueOf turns a missing UID into the text "null" rather than a null element.
        return new String[] { String.valueOf(readUID(core))};
    }

    protected static boolean hasChildClasses() {
        return false;
    }

    public static String[] getPKValues(String uid) {
        return new String[] { uid };
    }
}
