/*
 * Reads user field values out of a native data package that holds a field-definition package and a
 * field-value package under keys built from FDef and FVal. getFieldValue looks up the GUID in the
 * definitions to get the field's type and short numeric ID, then reads the value stored under that
 * ID: by language for type 7, as a plain string for type 0. Both nested wrappers are built on
 * first use and registered with the parent, so later lookups reuse them. A missing package,
 * definition or value gives null.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidStateRuntimeException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The actual "content" of a User Context, i.e., basis of retaining user specific
 * data.
 *
 */
public class UserContextData extends RecordPackWrapper
{
    public static final int AUTH_KEY_FIELD_DEFS =JPack.buildKey("FDef");
    public static final int AUTH_KEY_FIELD_VALUES =JPack.buildKey("FVal");

    /**
     * Create an entity for accessing user related data from within a given native data-package.
     * @param coreData The native data-package.
     */
    private UserContextData(JPack coreData) {
        super(coreData);
    }

    // ----------------------------------------------------------------------------
    public Object getFieldValue(GUID fieldUID) {
        // Asks for language 0: a type-7 field stored under 0 returns that entry, and otherwise the
        // lookup falls back to language 1.
        return getFieldValue(fieldUID, 0);
    }

    /**
     * @param fieldUID Field's Unique-ID.
     * @param languageID The language-ID to look the value up for.
     */
    public Object getFieldValue(GUID fieldUID, int languageID)
    {
        final FieldDefinitions fieldDefinitions = getFieldDefinitions();
        if(fieldDefinitions==null) {
            return null;
        }
        final FieldDefinitions.FieldDefinition fieldDefinition = fieldDefinitions.getFieldDefinition(fieldUID);
        final FieldValues fieldValues = getFieldValues();
        if((fieldDefinition!=null) && (fieldValues!=null))
        {
            // Cannot be null here, because the definition was found through the same
            // GUID-to-short-ID map, so unboxing the Integer cannot throw.
            final int shortFieldID = fieldDefinitions.getShortID(fieldUID);
            return fieldValues.getFieldValue(shortFieldID, fieldDefinition.getType(), languageID);
        }
        // A GUID without a field definition or stored field values yields null.
        return null;
    }

    // ----------------------------------------------------------------------------
    private FieldDefinitions getFieldDefinitions()
    {
        // Reuses the wrapper that an earlier call registered. The hasItem check avoids building
        // one when the package is absent. If getPackage still fails, nothing is registered, null
        // is returned and the next call tries again.
        FieldDefinitions fieldDefinitions =(FieldDefinitions)getPackWrapper(AUTH_KEY_FIELD_DEFS);
        if((fieldDefinitions==null) && coreData.hasItem(AUTH_KEY_FIELD_DEFS))
        {
            try {
                fieldDefinitions = new FieldDefinitions(coreData.getPackage(AUTH_KEY_FIELD_DEFS));
                register(AUTH_KEY_FIELD_DEFS, fieldDefinitions);
            } catch (JPack.NoSuchElementException e) {
                // ignore
            }
        }
        return fieldDefinitions;
    }

    private FieldValues getFieldValues()
    {
        // Same lazy build-and-register scheme as getFieldDefinitions, under the field-values key.
        FieldValues fieldValues =(FieldValues)getPackWrapper(AUTH_KEY_FIELD_VALUES);
        if((fieldValues==null) && coreData.hasItem(AUTH_KEY_FIELD_VALUES))
        {
            try {
                fieldValues = new FieldValues(coreData.getPackage(AUTH_KEY_FIELD_VALUES));
                register(AUTH_KEY_FIELD_VALUES, fieldValues);
            } catch (JPack.NoSuchElementException e) {
                // ignore
            }
        }
        return fieldValues;
    }

    // ############################################################################
    // Storage-helper-classes.
    // ############################################################################
    private static final class FieldValues extends RecordPackWrapper
    {
        public FieldValues(JPack coreData) {
            super(coreData);
        }

        public Object getFieldValue(int shortFieldID, int fieldType, int languageID)
        {
            try
            {
                // A field that has a definition but no stored value returns null before its type
                // is checked, so even an unsupported type yields null when no value is stored.
                if(!coreData.hasItem(shortFieldID)) {
                    return null;
                }
                // type 7: per-language strings, falling back to language 1, then 0
                if (fieldType==7)
                {
                    // Asking for language 3 when the package holds only 1 and 0 returns the
                    // language-1 string. If none of 3, 1 and 0 exists, getString throws
                    // NoSuchElementException and the catch below turns it into null.
                    final JPack entryNames = coreData.getPackage(shortFieldID);
                    if (entryNames.hasItem(languageID)){
                        return entryNames.getString(languageID);
                    }else{
                        if (entryNames.hasItem(1)){
                            return entryNames.getString(1);
                        }else{
                            return entryNames.getString(0);
                        }
                    }
                } else
                if (fieldType==0)
                {
                    // type 0: plain string
                    return coreData.getString(shortFieldID);
                } else
                {
                    // Any other type ends here with an exception rather than null, including -1
                    // from a definition that has no Type entry.
                    throw new InvalidStateRuntimeException( "Unsupported Field Type "+fieldType+" for UserContextData." );
                }
            } catch (JPack.NoSuchElementException e)
            {
                return null;
            }
        }
    }

    // ----------------------------------------------------------------------------
    private static final class FieldDefinitions extends RecordPackWrapper
    {
        private Map guid2shortIDCache;

        public FieldDefinitions(JPack coreData) {
            super(coreData);

            // Scans each entry of the definitions package once. The key at index m names a
            // definition package; that definition's GUID is mapped to the key, and the wrapper is
            // registered under the key for getFieldDefinition. Entries whose package cannot be
            // read are skipped. If two definitions share a GUID, the map points at the later key.
            final int entries = this.countOptions();

            // Populate the cache ...
            this.guid2shortIDCache = new HashMap(entries);
            for(int m=0; m<entries; m++)
            {
                try
                {
                    final int indKey = coreData.getIndKey(m);
                    final FieldDefinition fieldDefinition = new FieldDefinition(coreData.getPackage(indKey));
                    this.guid2shortIDCache.put(fieldDefinition.getGUID(), indKey);
                    register(indKey, fieldDefinition);
                } catch (JPack.NoSuchElementException e) {
                    // ignore
                }
            }
        }

        public FieldDefinition getFieldDefinition(GUID fieldUID)
        {
            Integer shortFieldID =getShortID(fieldUID);
            FieldDefinition fieldDefinition = null;
            if(shortFieldID!=null)
            {
                fieldDefinition =(FieldDefinition)getPackWrapper(shortFieldID);
            }
            return fieldDefinition;
        }

        /**
         * Retrieve the native "short-ID" related to a field.
         */
        public Integer getShortID(GUID fieldUID) {
            // Returns null for a GUID that has no definition.
            return (Integer) guid2shortIDCache.get(fieldUID);
        }

        private static final class FieldDefinition extends RecordPackWrapper
        {
            private static final int AUTH_KEY_FIELD_UID = JPack.buildKey("GUID");
            private static final int AUTH_KEY_FIELD_TYPE = JPack.buildKey("Type");

            public FieldDefinition(JPack coreData) {
                super(coreData);
            }

            /**
             * Get the field's Unique-ID.
             */
            public GUID getGUID() {
                // Both getters return their default when the definition lacks the entry: null
                // here, and -1 for getType.
                return getOption(AUTH_KEY_FIELD_UID, (GUID)null); // null if not set
            }

            /**
             * Get the field's data type.
             */
            public int getType() {
                return getOption(AUTH_KEY_FIELD_TYPE, -1); // -1 if not set
            }
        }
    }
}
