/*
 * Models one element of a renamer set: a type code, a display text, a set flag and an optional
 * settings object whose subclass matches the type. The nested Value subclasses hold the per-type
 * settings that RenamerSet.getResultingFileName reads, and RenamerSetEntryList stores them with
 * Java object serialization. FieldValue writes its own compact form. On reading, it resolves its
 * field definition from a GUID through a thread-local provider, or else through the catalogs of
 * the current collection window, so a provider should be installed on the reading thread before
 * deserialising.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.Str;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RenamerSetEntry {

    private int type;
    private String displayText     = null;
    private Value value            = null;
    /**
     * An entry starts unset; only setSet, or setValue with a non-null value, turns it on, and
     * unset entries add nothing to a file name.
     */
    private boolean set = false;

    public RenamerSetEntry(String sDisplayText, int iType) {
        type = iType;
        displayText = sDisplayText;
    }

    /**
     * Stores the value without touching the set flag, so after loading RenamerSetEntryList
     * restores the flag separately.
     */
    public RenamerSetEntry(String sDisplayText, int iType, Value oValue) {
        type = iType;
        displayText = sDisplayText;
        value = oValue;
    }

    /**
     * Returns if this {@link RenamerSetEntry} is currently set
     */
    public boolean isSet() {
        return set;
    }

    /**
     * Sets if this {@link RenamerSetEntry} is currently set
     */
    public void setSet(boolean set) {
        this.set = set;
    }

    /**
     * Returns the type of this {@link RenamerSetEntry}
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the displayed text of this {@link RenamerSetEntry}. This text is also used for saving/loading the renamer sets
     */
    public String getDisplayText() {
        return displayText;
    }

    public String toString() {
        return displayText;
    }

    /**
     * Returns the {@link Value}. This value can be interpreted according to the given type. Can be null for empty values.
     */
    public Value getValue() {
        return value;
    }

    /**
     * Sets the {@link Value} This value can be interpreted according to the given type. Can be null for empty values.
     */
    public void setValue(Value value) {
        this.value = value;

        // A null value leaves the flag as it was rather than clearing it, so an entry can stay set
        // with no value.
        if (value != null)
            this.set = true;
    }

    /**
     * Holds no state; its implicit public no-arg constructor is what Java deserialization calls
     * for the non-serializable part of each Serializable subclass. The constants are the type
     * codes switched on when building a file name.
     */
    public static class Value {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_DATE = 1;
        public static final int TYPE_COUNTER = 2;
        public static final int TYPE_FILENAME = 3;
        public static final int TYPE_SEPERATOR = 4;
        public static final int TYPE_EXTENSION = 5;
        public static final int TYPE_FIELD_VALUE = 6;
    }

    public static class DateValue extends Value implements Serializable {

        /**
         * Selects which date a date entry formats; RADIO_TODAY and any unrecognised value use the
         * current time.
         */
        public static final int RADIO_TODAY = 0;
        public static final int RADIO_RECMODIFICATIONDATE = 1;
        public static final int RADIO_RECCREATIONDATE = 2;
        public static final int RADIO_CUSTOMDATE = 3;

        /**
         * A SimpleDateFormat pattern applied when the name is built.
         */
        private String format;
        private int radioDate;
        private Date customDate;

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public int getRadioDate() {
            return radioDate;
        }

        public void setRadioDate(int radioDate) {
            this.radioDate = radioDate;
        }

        public Date getCustomDate() {
            return customDate;
        }

        public void setCustomDate(Date customDate) {
            this.customDate = customDate;
        }
    }

    public static class FieldValue extends Value implements Externalizable {

        private static final long serialVersionUID = -3450909068630736082L;
        /**
         * readExternal receives no context, so field definitions are resolved through this
         * per-thread provider. Because it is static, it applies to every FieldValue read on that
         * thread until cleared.
         */
        private static ThreadLocal<FieldDefinitionProvider> fieldDefinitionProviderThreadLocal = new ThreadLocal<FieldDefinitionProvider>();

        /**
         * Not written as an object; writeExternal stores only its field UID.
         */
        FieldDefinition fieldDefinition = null;
        private String dateFormat;
        private String       replacementSource;
        private String       replacementTarget;

        public interface FieldDefinitionProvider {
            FieldDefinition getFieldDefinition(GUID guid);
        }

        /**
         * Install before deserialising FieldValue objects on this thread and call
         * clearFieldDefinitionProvider afterwards, since the ThreadLocal otherwise keeps the
         * provider for the thread's lifetime.
         */
        public static void setFieldDefinitionProvider(FieldDefinitionProvider fieldDefinitionProvider) {
            fieldDefinitionProviderThreadLocal.set(fieldDefinitionProvider);
        }

        public static void clearFieldDefinitionProvider() {
            fieldDefinitionProviderThreadLocal.remove();
        }

        public FieldDefinition getFieldDefinition() {
            return fieldDefinition;
        }

        public void setFieldDefinition(FieldDefinition fieldDefinition) {
            this.fieldDefinition = fieldDefinition;
        }

        public void setDateFormat(String dateFormat){
            this.dateFormat = dateFormat;
        }

        public String getFormat(){ return dateFormat;}

        public String getReplacementSource() {
            // Maps null to "" so the result can go to replaceAll without a null check.
            return replacementSource == null ? "" : replacementSource;
        }

        public void setReplacementSource(String replacementSource) {
            this.replacementSource = replacementSource;
        }

        public String getReplacementTarget() {
            return replacementTarget;
        }

        public void setReplacementTarget(String replacementTarget) {
            this.replacementTarget = replacementTarget;
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            dateFormat = in.readUTF();
            // An empty string encodes a null format, so that null survives the round trip; the
            // replacement strings are not mapped back and return as "" instead of null.
            if(dateFormat.length() == 0){
                dateFormat = null;
            }

            String fieldDefinitionUTF = in.readUTF();
            if (!Str.isEmpty(fieldDefinitionUTF)) {
                GUID guid = new GUID(fieldDefinitionUTF);
                // A provider takes precedence. Without one, the "AssetRecords" layout of each
                // catalog in the current collection window is searched, stopping at the first
                // catalog that has the field. If nothing resolves it, fieldDefinition stays null.
                FieldDefinitionProvider fieldDefinitionProvider = FieldValue.fieldDefinitionProviderThreadLocal.get();
                if (fieldDefinitionProvider != null) {
                    fieldDefinition = fieldDefinitionProvider.getFieldDefinition(guid);
                } else {
                    // look the field definition up in the catalogs of the current collection window
                    Application application = Application.getInstance();
                    if (application != null) {
                        CollectionWindow currentCollectionWindow = application.getCurrentCollectionWindow();
                        if (currentCollectionWindow != null) {

                            MultiItemCollection multiItemCollection = currentCollectionWindow.getMainRecordPane().getMultiItemCollection();
                            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
                            for (int i = 0; i < catalogIDs.size() && fieldDefinition == null; i++) {
                                Integer catalogID = catalogIDs.get(i);

                                Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();

                                try {
                                    Layout layout = catalog.getLayout("AssetRecords");
                                    if (layout.hasFieldDefinition(guid)) {
                                        fieldDefinition = layout.getFieldDefinition(guid);
                                    }
                                } catch (CumulusException e) {
                                    // A catalog whose layout cannot be read is skipped and the
                                    // search moves to the next one.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            replacementSource = in.readUTF();
            replacementTarget = in.readUTF();

        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Nulls are written as "" because writeUTF does not accept null.
            out.writeUTF(dateFormat == null ? "": dateFormat);
            out.writeUTF(fieldDefinition == null ? "" : fieldDefinition.getFieldUID().toString());
            out.writeUTF(replacementSource == null ? "" : replacementSource);
            out.writeUTF(replacementTarget == null ? "" : replacementTarget);
        }
    }

    /**
     * Counter settings; by default the counter starts at 1, steps by 1 and has padding off.
     */
    public static class CounterValue extends Value implements Serializable {

        private int start = 1;
        private int interval = 1;
        private boolean useLeadingZeros;
        private int numberZeros;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public boolean isUseLeadingZeros() {
            return useLeadingZeros;
        }

        public void setUseLeadingZeros(boolean useLeadingZeros) {
            this.useLeadingZeros = useLeadingZeros;
        }

        public int getNumberZeros() {
            return numberZeros;
        }

        public void setNumberZeros(int numberZeros) {
            this.numberZeros = numberZeros;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }
    }

    /**
     * Slice settings for the base file name: start is 1-based, and the default length of 256 is
     * clamped to the name length, so the defaults take the whole base name.
     */
    public static class FileNameValue extends Value implements Serializable {

        private int start = 1;
        private int length = 256;
        private String replacementSource;
        private String replacementTarget;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getReplacementSource() {
            return replacementSource;
        }

        public void setReplacementSource(String replacementSource) {
            this.replacementSource = replacementSource;
        }

        public String getReplacementTarget() {
            // Maps null to "" so replaceAll always gets a non-null replacement.
            return replacementTarget == null ? "" : replacementTarget;
        }

        public void setReplacementTarget(String replacementTarget) {
            this.replacementTarget = replacementTarget;
        }
    }

    public static class ExtensionValue extends Value implements Serializable {
        private boolean useExistingExtension;
        private String extension;

        public boolean isUseExistingExtension() {
            return useExistingExtension;
        }

        public void setUseExistingExtension(boolean useExistingExtension) {
            this.useExistingExtension = useExistingExtension;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        /**
         * Returns the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz",
         * while "readme" and "file." both give "".
         */
        public static String getExtension(String name) {
            String result = "";
            if (name.lastIndexOf('.') > -1 && name.lastIndexOf('.') != name.length() + 1) {
                result = name.substring(name.lastIndexOf('.') + 1);
            }
            return result;
        }
    }

    public static class StaticTextValue extends Value implements Serializable {

        private String staticText = "";

        /**
         * Serialization needs no no-arg constructor here because Value, the first non-serializable
         * superclass, has one; RenamerSetEntryList stores only the text anyway.
         */
        public StaticTextValue(String staticText) {
            this.staticText = staticText;
        }

        public String getStaticText() {
            return staticText;
        }

        public void setStaticText(String staticText) {
            this.staticText = staticText;
        }
    }

}
