/*
 * Wraps a record pack that stores one named renamer set: its name, an auto-add-number flag and a
 * nested list pack of entries. It also turns a list of entries into a file name for one asset.
 * Name and flag go straight through setOption/getOption on the wrapped pack. The entry list is
 * wrapped in a RenamerSetEntryList and registered under its key, so later calls reuse that
 * wrapper. getResultingFileName is static and reads nothing from the pack: it walks the entries in
 * order, appends one piece per set entry, and returns "-" when nothing was appended. readName
 * reads the name from a raw pack without building a wrapper.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * saves and loads renamer sets
 *
 */
public class RenamerSet extends RecordPackWrapper {

    /**
     * Pack keys are built once from four-character codes; the same constants must be used for
     * reading and writing, and readName depends on SET_NAME matching the key setName writes.
     */
    private static final int KEY_AUTO_ADD_NUMBER = JPack.buildKey("AuNm");
    private static final int SET_NAME = JPack.buildKey("SNam");
    private static final int ENTRY_LIST = JPack.buildKey("Enty");

    public RenamerSet(JPack coreData) {
        super(coreData);
    }

    @Override
    public JPack getPack() {
        return super.getPack();
    }

    public void setName(String name) {
        setOption(SET_NAME, name);
    }

    public String getName() {
        // null is passed as the default, so callers must handle a set that never stored a name.
        return getOption(SET_NAME, (String) null);
    }

    public boolean isAutoAddNumber() {
        // true is passed as the default, so a set that never stored this flag reports
        // auto-numbering as on.
        return getOption(KEY_AUTO_ADD_NUMBER, true);
    }

    public void setAutoAddNumber(boolean value) {
        setOption(KEY_AUTO_ADD_NUMBER, value);
    }

    /**
     * Returns the wrapper already registered under ENTRY_LIST if there is one. Otherwise it wraps
     * the stored entry subpackage, or a fresh empty list pack when the pack has none, and
     * registers that wrapper so the next call finds it through get.
     */
    public RenamerSetEntryList getEntryList() {
        RenamerSetEntryList setList = (RenamerSetEntryList) get(ENTRY_LIST);
        if (setList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(ENTRY_LIST);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            setList = new RenamerSetEntryList(core);
            register(ENTRY_LIST, setList);
        }
        return setList;
    }

    /**
     * Concatenates, in list order, the piece each set entry contributes; entries whose isSet is
     * false are skipped. start is the asset's zero-based position in a batch and only affects
     * counters; item may be null, and then record dates fall back to the current time. Example:
     * text "IMG", separator "_", counter with start 1 and interval 1, and an extension entry using
     * the existing extension give "IMG_1.jpg" for asset "photo.jpg" at start 0.
     */
    public static String getResultingFileName(List<RenamerSetEntry> entryList, Item item, String assetName, int start) {
        StringBuilder stringBuilder = new StringBuilder(20);
        for (RenamerSetEntry entry : entryList)
            try {
                if (entry.isSet())
                    switch (entry.getType()) {
                        case RenamerSetEntry.Value.TYPE_TEXT:
                            stringBuilder.append(((RenamerSetEntry.StaticTextValue) entry.getValue()).getStaticText());
                            break;
                        case RenamerSetEntry.Value.TYPE_DATE:
                            RenamerSetEntry.DateValue value = (RenamerSetEntry.DateValue) entry.getValue();
                            // Starts as the current time; RADIO_TODAY, unrecognised radio values
                            // and record-date choices with a null item all keep it.
                            Date date = new Date();

                            switch (value.getRadioDate()) {
                                case RenamerSetEntry.DateValue.RADIO_RECMODIFICATIONDATE:
                                    if (item != null)
                                        date = item.getDateValue(GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE);
                                    break;
                                case RenamerSetEntry.DateValue.RADIO_RECCREATIONDATE:
                                    if (item != null)
                                        date = item.getDateValue(GUID.UID_REC_ASSET_TAG_CREATION_DATE);
                                    break;
                                case RenamerSetEntry.DateValue.RADIO_CUSTOMDATE:
                                    date = value.getCustomDate();
                                    break;
                                case RenamerSetEntry.DateValue.RADIO_TODAY:
                                default:
                                    break;
                            }

                            // A new SimpleDateFormat is built per entry from the stored pattern,
                            // so no formatter instance is shared between entries or calls.
                            SimpleDateFormat format = new SimpleDateFormat(value.getFormat());
                            stringBuilder.append(format.format(date));
                            break;
                        case RenamerSetEntry.Value.TYPE_COUNTER:
                            RenamerSetEntry.CounterValue counterValue = (RenamerSetEntry.CounterValue) entry.getValue();
                            // The counter advances by interval per asset: start 1, interval 2 and
                            // batch position 3 give 1 + 3 * 2 = 7.
                            int startCount = counterValue.getStart() + start * counterValue.getInterval();
                            String number = String.valueOf(startCount);
                            String leadingZeros = "";

                            if (counterValue.isUseLeadingZeros()) {
                                for (int i = 0; i < counterValue.getNumberZeros(); i++)
                                    leadingZeros = leadingZeros + '0';

                                // Pads to numberZeros digits by prefixing and keeping the last
                                // maxLength characters. With 3 zeros, "7" becomes "0007" and "007"
                                // is kept; "12345" keeps all five digits because maxLength takes
                                // the longer of the two lengths.
                                int maxLength = Math.max(leadingZeros.length(), number.length());
                                number = leadingZeros + number;
                                number = number.substring(number.length() - maxLength);
                            }

                            stringBuilder.append(number);
                            break;
                        case RenamerSetEntry.Value.TYPE_FILENAME:
                            RenamerSetEntry.FileNameValue fileNameValue = (RenamerSetEntry.FileNameValue) entry.getValue();
                            // Everything before the last dot is the base name; without a dot the
                            // whole asset name is used.
                            int indexOfExtension = assetName.lastIndexOf('.');

                            if (indexOfExtension == -1)
                                indexOfExtension = assetName.length();

                            String name = assetName.substring(0, indexOfExtension);
                            // start is 1-based and length counts characters: for "photo.jpg" with
                            // start 2 and length 3, the slice is indices 1 to 4 of "photo", i.e.
                            // "hot". endIndex is clamped to the base name, so the default length
                            // of 256 takes the rest of the name. A start below 1, or more than one
                            // past the end of the name, makes substring throw and the outer catch
                            // drops the entry.
                            int startIndex = fileNameValue.getStart() - 1;
                            int endIndex = fileNameValue.getLength() + startIndex;
                            endIndex = Math.min(endIndex, name.length());
                            String nameBeforeReplacement = name.substring(startIndex, endIndex);

                            // The replacement source is a regular expression given to replaceAll.
                            // It is skipped when Str.isEmpty reports it empty, and the target
                            // getter never returns null.
                            if (!Str.isEmpty(fileNameValue.getReplacementSource()))
                                nameBeforeReplacement = nameBeforeReplacement.replaceAll(fileNameValue.getReplacementSource(), fileNameValue.getReplacementTarget());

                            stringBuilder.append(nameBeforeReplacement);
                            break;
                        // Separators are stored as StaticTextValue just like text entries and are
                        // appended unchanged.
                        case RenamerSetEntry.Value.TYPE_SEPERATOR:
                            stringBuilder.append(((RenamerSetEntry.StaticTextValue) entry.getValue()).getStaticText());
                            break;
                        case RenamerSetEntry.Value.TYPE_EXTENSION:
                            String sExtension;
                            RenamerSetEntry.ExtensionValue ExtensionValue = (RenamerSetEntry.ExtensionValue)entry.getValue();
                            // With the existing extension, the text after the last dot of
                            // assetName is used. The '.' is appended in both branches, so an empty
                            // extension still leaves a trailing dot.
                            if (ExtensionValue.isUseExistingExtension()){
                                sExtension = RenamerSetEntry.ExtensionValue.getExtension(assetName);
                            } else {
                                sExtension = ExtensionValue.getExtension();
                            }
                            stringBuilder.append('.').append(sExtension);
                            break;
                        case RenamerSetEntry.Value.TYPE_FIELD_VALUE:
                            RenamerSetEntry.FieldValue fieldValue = (RenamerSetEntry.FieldValue)entry.getValue();
                            FieldDefinition fieldDefinition = fieldValue.getFieldDefinition();
                            // The FieldValue getter maps a null source to "". The source is
                            // applied as a regular expression to the text form of double, boolean,
                            // long, date and string values, but not to the int and date-only
                            // results.
                            String replacementSource = fieldValue.getReplacementSource();
                            String replacementTarget = fieldValue.getReplacementTarget();
                            try {
                                // Without a field definition, a new GUID() is passed to hasValue.
                                // A field the item has no value for contributes nothing.
                                GUID fieldUID = fieldDefinition != null ? fieldDefinition.getFieldUID() : new GUID();
                                if (item.hasValue(fieldUID)) {
                                    // The field's type code picks a branch, and each branch reads
                                    // the value with the matching typed getter; type codes not
                                    // listed append nothing.
                                    switch (fieldDefinition.getFieldType()) {
                                        case 3:
                                            stringBuilder.append(String.valueOf(item.getDoubleValue(fieldUID)).replaceAll(replacementSource, replacementTarget));
                                            break;
                                        case 1:
                                            stringBuilder.append(item.getBooleanValue(fieldUID)
                                                    ? "true".replaceAll(replacementSource, replacementTarget)
                                                    : "false".replaceAll(replacementSource, replacementTarget));
                                            break;

                                        case 2:
                                            // For the int-read type, interpretation 5 reads a
                                            // date-only value as separate year, month and day
                                            // parts, and any part equal to 0 is left out. Every
                                            // other interpretation appends the plain int.
                                            switch (fieldDefinition.getValueInterpretation()) {
                                                // date-only value
                                                case 5:
                                                    DateOnlyFieldValue dateOnlyFieldValue = item.getDateOnlyValue(fieldUID);
                                                    int year = dateOnlyFieldValue.getYear();
                                                    int month = dateOnlyFieldValue.getMonth();
                                                    int day = dateOnlyFieldValue.getDay();
                                                    String dateFormat = fieldValue.getFormat();
                                                    // Only these exact pattern strings are recognised.
                                                    // Parts are written without zero padding, and a
                                                    // negative year is written as its absolute value
                                                    // followed by " B.C.". For "yyyy-MM-dd", year -44,
                                                    // month 3, day 15 gives "44 B.C.-3-15". The
                                                    // year-first patterns stop at the first missing
                                                    // part, so year 0 appends nothing at all.
                                                    if (("yyyy-MM-dd").equals(dateFormat)) {
                                                        if (year != 0) {
                                                            stringBuilder.append(Math.abs(year));
                                                            if (year < 0) {
                                                                stringBuilder.append(" B.C.");
                                                            }
                                                            if (month != 0) {
                                                                stringBuilder.append('-');
                                                                stringBuilder.append(month);
                                                                if (day != 0) {
                                                                    stringBuilder.append('-');
                                                                    stringBuilder.append(day);
                                                                }
                                                            }
                                                        }
                                                    } else if ("yyyy.MM.dd".equals(dateFormat)) {
                                                        if (year != 0) {
                                                            stringBuilder.append(Math.abs(year));
                                                            if (year < 0) {
                                                                stringBuilder.append(" B.C.");
                                                            }
                                                            if (month != 0) {
                                                                stringBuilder.append('.');
                                                                stringBuilder.append(month);
                                                                if (day != 0) {
                                                                    stringBuilder.append('.');
                                                                    stringBuilder.append(day);
                                                                }
                                                            }
                                                        }
                                                    } else if ("dd-MM-yyyy".equals(dateFormat)) {
                                                        // Day-first with hyphens, where a separator goes
                                                        // only between parts that are present: day 0, month
                                                        // 3, year 2020 gives "3-2020".
                                                        if (day != 0) {
                                                            stringBuilder.append(day);
                                                        }
                                                        if (month != 0) {
                                                            if (day != 0) {
                                                                stringBuilder.append('-');
                                                            }
                                                            stringBuilder.append(month);
                                                        }
                                                        if (year != 0) {
                                                            if (day != 0 || month != 0) {
                                                                stringBuilder.append('-');
                                                            }
                                                            stringBuilder.append(Math.abs(year));
                                                            if (year < 0) {
                                                                stringBuilder.append(" B.C.");
                                                            }
                                                        }
                                                    } else {
                                                        // Any other pattern, including null, falls back to
                                                        // day.month.year with a dot after each present day
                                                        // and month. 15, 3, 2020 gives "15.3.2020", and year
                                                        // 0 leaves "15.3.".
                                                        if (day != 0) {
                                                            stringBuilder.append(day);
                                                            stringBuilder.append('.');
                                                        }
                                                        if (month != 0) {
                                                            stringBuilder.append(month);
                                                            stringBuilder.append('.');
                                                        }
                                                        if (year != 0) {
                                                            stringBuilder.append(Math.abs(year));
                                                            if (year < 0) {
                                                                stringBuilder.append(" B.C.");
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    stringBuilder.append(String.valueOf(item.getIntValue(fieldUID)));
                                            }
                                            break;
                                        case 9:
                                            stringBuilder.append(String.valueOf(item.getLongValue(fieldUID)).replaceAll(replacementSource, replacementTarget));
                                            break;
                                        case 4:
                                            // Reuses the format variable declared in the TYPE_DATE
                                            // case, which stays in scope across the whole switch
                                            // but must be assigned here before use.
                                            format = new SimpleDateFormat(fieldValue.getFormat());
                                            stringBuilder.append(format.format(item.getDateValue(fieldUID)).replaceAll(replacementSource, replacementTarget));
                                            break;
                                        case 0:
                                            stringBuilder.append(item.getStringValue(fieldUID).replaceAll(replacementSource, replacementTarget));
                                            break;
                                    }
                                }
                            } catch (Exception e1) {
                                // A failure while reading this field is printed; anything this
                                // entry already appended stays in the name.
                                e1.printStackTrace();
                            }
                            break;
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        // An empty result, for instance when no entry is set, becomes "-" so callers never receive
        // an empty name.
        if (stringBuilder.length() == 0)
            return "-";
        return stringBuilder.toString();
    }

    /**
     * Reads the set name straight from a raw pack without wrapping it. Returns null when the name
     * is absent or cannot be read.
     */
    static String readName(JPack core)
    {
        try {
            if (!core.hasItem(SET_NAME))
                return null;
            return core.getString(SET_NAME);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

}
