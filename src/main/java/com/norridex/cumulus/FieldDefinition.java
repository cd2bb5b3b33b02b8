/*
 * Wraps one catalog field's definition record, handed over with a native pointer through the
 * private constructor, and exposes the field's identity, type, indexing, localized names and
 * descriptions, edit rules, field-linking flags, value mode and multi-language mapping. The
 * constructor copies scalar values into fields and splits the names and additional-properties
 * sub-records into the nested Names and AdditionalFieldProperties wrappers, then deletes them from
 * the outer record, so most getters read cached state. The owning layout and the session are
 * fetched lazily through native calls and cached in volatile fields. The deprecated setters and
 * the two nested string-enum classes instead write to the owning layout's catalog settings and
 * save them, leaving the values cached in this object unchanged.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FieldValueMode;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogLinkedField;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.prefs.FieldLinkingList;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The only constructor is private and documented as used through JNI; all key constants below
 * index the record pack it receives, and each is read once there.
 */
public class FieldDefinition extends RecordPackWrapper implements FieldTypes {

	private static final int FIELD_PROP_KEY_INDEX_TYPE_FLAGS =		33;
	private static final int FIELD_PROP_KEY_FIELD_ID = 34;
	private static final int FIELD_PROP_KEY_GLOB_FIELD_ID = 44;
	private static final int FIELD_PROP_KEY_FIELD_TYPE =	36;
	private static final int FIELD_PROP_KEY_FIELD_TABLE_NAME = 37;	// String
	private static final int FIELD_PROP_KEY_FIELD_NAMES =		JPack.buildKey("Nmes");	// Dictionary [lang] -> String
	private static final int FIELD_PROP_KEY_ADDITIONAL_PROPS = 46;	// JPack

	/**
	 * Native pointer passed to the constructor; Java code here only assigns it, hence the
	 * suppressed warning, and finalize() calls finalizeNative1 to release the native side.
	 */
	@SuppressWarnings("unused")
    private long m_native = 0;

	/**
	 * Set to null at instantiation time, but then initialized at the first call to getLayout() so we need to be carefull
	 * if this value is asynchronously accessed from multiple Java threads.
     */
	private volatile Layout layout = null;
	/**
	 * Copied out of the record in the constructor and never reassigned afterwards, so they do not
	 * see catalog changes made later through the deprecated setters.
	 */
	private GUID fieldUID;
	private int shortID;
	private int fieldType;
	private int indexType;
	private String valueTableName;
	/**
	 * Wrappers over the sub-records removed from the outer record at construction; every name,
	 * description, flag and validator getter of the outer class delegates to one of them.
	 */
	private AdditionalFieldProperties additionalFieldProperties;
	private Names names;

	/**
	 * Set to null at instantiation time, but then initialized at the first call to getCumulusSession() so we need to be carefull
	 * if this value is asynchronously accessed from multiple Java threads.
	 */
	private volatile CumulusSession cumulusSession = null;

    /**
     * Read-only view of a record keyed by language ID, used both for field names and for
     * descriptions; lookups are memoized per language, and getName is synchronized because the
     * HashMap cache is not thread-safe.
     */
    private static class Names extends RecordPackWrapper {

        /**
         * These initializers run after super(coreData) has returned, so countOptions and getOption
         * already see the wrapped record; the cache is presized to the number of stored entries,
         * and the entry under language 0 becomes the text for languages without their own entry.
         */
        private Map<Integer, String> cache = new HashMap<Integer, String>(countOptions());
        private String noLanguageFallback = getOption(0, "");

        private Names(JPack coreData) {
            super(coreData);
        }

        /**
         * Example: with entries for languages 0 and 3, getName(5) returns the language-0 text and
         * caches it under 5, so the next lookup skips the record; a record without a language-0
         * entry makes the fallback the empty string. Cached results, fallbacks included, are never
         * evicted.
         */
        public synchronized String getName(int languageID) {
            Integer cacheKey = languageID;
            String result = cache.get(cacheKey);
            if (result == null) {
                result = getOption(languageID, noLanguageFallback);
                cache.put(cacheKey, result);
            }
            return result;
        }

    }

    /**
     * Turns a list pack of strings into a set of allowed UIDs once at construction; isEditable on
     * the outer class intersects that set with the current user's ID and role IDs.
     */
    private static class RestrictionsList extends ListPackWrapper {

        private Set<String> cache;

        private RestrictionsList(JPack coreData) {
            super(coreData);
            int itemCount = countOptions();
            cache = new HashSet<String>(itemCount);
            // Positions 0 to countOptions()-1 are probed one by one; a position without a string
            // throws NoSuchElementException and is skipped, and duplicate strings collapse into
            // one set entry.
            for (int i = 0; i < itemCount; ++i) {
                try {
                    cache.add(coreData.getStringAt(i));
                } catch (JPack.NoSuchElementException e) {
                    // ignore. The list may have holes.
                }
            }
        }

        /**
         * The set is filled only in the constructor; the unmodifiable view stops callers from
         * changing it through the returned reference.
         */
        public Set<String> getAllowedUIDs() {
            return Collections.unmodifiableSet(cache);
        }

    }

    /**
     * Parses the additional-properties sub-record once: the flag word, value interpretation, value
     * mode, formula, initial value, edit restrictions, descriptions and enabled validators are
     * cached, while the multi-language values are read from the record on each call.
     */
    private static class AdditionalFieldProperties extends RecordPackWrapper {

		/**
		 * Keys built from four-character tags; the CTL_ keys hold the scalar settings copied into
		 * fields by the constructor.
		 */
		private static int CTL_KEY_FIELD_VALUE_INTERPRETATION = JPack.buildKey("fVlI");	// integer
		private static int CTL_KEY_FIELD_FLAGS = JPack.buildKey("fFlg");	// integer
		private static int CTL_KEY_FIELD_INITIAL_VALUE = JPack.buildKey("fIVl");	// string
		private static int CTL_KEY_FIELD_VALUE_MODE = JPack.buildKey("FVMd");	// integer
		private static int CTL_KEY_FIELD_FORMULA = JPack.buildKey("DFFm");	// string

		/**
		 * Keys of nested sub-records; the constructor deletes the restrictions, descriptions,
		 * sorting and both linking entries from the wrapped record after reading or skipping them.
		 */
		private static final int CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST =	JPack.buildKey("ERLs");	// ListPack
		private static final int CAT_PREF_FIELD_DESCRIPTIONS_LIST =			JPack.buildKey("Desc");	// String record
		private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_LIST =	JPack.buildKey("VlCn");	// List
		private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_GUID =				JPack.buildKey("GUID");	// GUID
		private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED =				JPack.buildKey("Enbl");	// boolean
		private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION =		JPack.buildKey("VlCn");	// RecordPack
		private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_FIELD_TYPE =		JPack.buildKey(	"MlFT");	// int
		private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE =JPack.buildKey("Lang");	// int
		private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD =JPack.buildKey("MLPF");	// GUID
		private static final int CAT_PREF_FIELD_SORTING_PACK =		JPack.buildKey("fESL");	// RecordPackage
		private static final int CAT_PREF_FIELD_LINKING_MATCHINGS =	JPack.buildKey("fMtL");	// CatalogFieldMatchingLinkings
		private static final int CAT_PREF_FIELD_LINKING_ADDITIONAL =JPack.buildKey("fLnk");	// CatalogFieldLinkings

		// Field flags
		private static final int CTL_FIELD_FLAG_EDITABLE =								0x00000001;
		/**
		 * Bits of the fieldFlags word, each tested by one getter below. Example: a word of 0x0205
		 * has EDITABLE, WHEN_ADDING and MANDATORY set, so isEditable, getUseFieldLinkingForAdding
		 * and isMandatory return true and every other flag getter returns false, apart from the
		 * two visibility getters, which return true.
		 */
		private static final int CTL_FIELD_FLAG_USE_INITIAL_VALUE =						0x00000002;
		private static final int CTL_FIELD_FLAG_WHEN_ADDING =							0x00000004;
		private static final int CTL_FIELD_FLAG_WHEN_UPDATING =							0x00000008;
		private static final int CTL_FIELD_FLAG_WHEN_SAVING =							0x00000010;
		private static final int CTL_FIELD_FLAG_ADDING_READ_ALL =						0x00000020;
		private static final int CTL_FIELD_FLAG_UPDATING_READ_ALL =						0x00000040;
		private static final int CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS =						0x00000080;
		private static final int CTL_FIELD_FLAG_EDIT_RESTRICTED =						0x00000100;
		private static final int CTL_FIELD_FLAG_MANDATORY =								0x00000200;
		/**
		 * The two HIDE bits are inverted by their getters: a set bit makes isVisibleInSortPopup or
		 * isVisibleInFindWindow return false.
		 */
		private static final int CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP =					0x00000400;
		private static final int CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW =					0x00000800;

		/**
		 * Filled once by the constructor and never reassigned, so these getters return plain field
		 * reads.
		 */
		private int valueInterpretation;
		private int fieldFlags;
		private FieldValueMode valueMode;
		private String formula;
		private String initialValue;
        private RestrictionsList restrictionsList;
		private Map<GUID, JPack> validatorConfigurations;
		private Names descriptions;

		private AdditionalFieldProperties(JPack coreData) {
			super(coreData);

			// Absent keys take the defaults passed here: 0 for interpretation and flags,
			// USER_VALUE for the mode, and empty strings for formula and initial value.
			valueInterpretation = getOption(CTL_KEY_FIELD_VALUE_INTERPRETATION, 0);
		    fieldFlags = getOption(CTL_KEY_FIELD_FLAGS, 0);
			// findType maps the stored integer back to a FieldValueMode; the outer isEditable
			// treats FORMULA_VALUE as not editable whatever the flags say.
			valueMode = FieldValueMode.findType(getOption(CTL_KEY_FIELD_VALUE_MODE, FieldValueMode.USER_VALUE.getID()));
			formula = getOption(CTL_KEY_FIELD_FORMULA, "");
			initialValue = getOption(CTL_KEY_FIELD_INITIAL_VALUE, "");
	        // The restrictions list and descriptions must be wrapped before the deletions below,
	        // since afterwards getOption would hand back the fallback packs instead.
	        restrictionsList = new RestrictionsList(getOption(CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST, FallbackProvider.getListPackFallback()));
            descriptions = new Names(getOption(CAT_PREF_FIELD_DESCRIPTIONS_LIST, FallbackProvider.getRecordPack()));

            // Once copied into their wrappers, the restrictions and description sub-records are
            // removed from the wrapped record.
            if (hasOption(CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST)) {
                deleteOption(CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST);
            }
            if (hasOption(CAT_PREF_FIELD_DESCRIPTIONS_LIST)) {
                deleteOption(CAT_PREF_FIELD_DESCRIPTIONS_LIST);
            }

           // An absent validator list falls back to FallbackProvider's list pack; an empty list
           // skips the loop and yields an immutable empty map.
           JPack listOfValidators = getOption(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_LIST, FallbackProvider.getListPackFallback());
		   int numValidatorConfigs = listOfValidators.countItems();
		   if (numValidatorConfigs > 0) {
			   Map<GUID, JPack> validatorConfigurationsTemp = new HashMap<GUID, JPack>(numValidatorConfigs);

			   // build the enabled validator map:
			   for (int i = 0; i < numValidatorConfigs; i++) {
				   JPack validatorPackage = listOfValidators.getPackageAt(i);

				   // Only entries whose enabled item exists and is nonzero are kept, so disabled
				   // validators are not in the map at all. Example: three entries with enabled
				   // values 1, 0 and absent yield a one-entry map.
				   if (validatorPackage.hasItem(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED) && validatorPackage.getInt(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED) != 0) {
					   GUID guid = validatorPackage.getGUID(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_GUID);
					   // The configuration stays null when the entry carries none, so map values
					   // may be null; a repeated GUID overwrites the earlier entry in the HashMap.
					   JPack config = null;
					   if (validatorPackage.hasItem(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION)) {
						   config = validatorPackage.getPackage(CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION);
					   }
					   validatorConfigurationsTemp.put(guid, config);
				   }
			   }

			   // this map is immutable:
			   validatorConfigurations = Collections.unmodifiableMap(validatorConfigurationsTemp);
		   } else {
			   validatorConfigurations = Collections.emptyMap();
		   }

            // Sorting and linking sub-records are not parsed here, only deleted from the wrapped
            // record.
            if (hasOption(CAT_PREF_FIELD_SORTING_PACK)) {
                deleteOption(CAT_PREF_FIELD_SORTING_PACK);
            }
            if (hasOption(CAT_PREF_FIELD_LINKING_MATCHINGS)) {
                deleteOption(CAT_PREF_FIELD_LINKING_MATCHINGS);
            }
            if (hasOption(CAT_PREF_FIELD_LINKING_ADDITIONAL)) {
                deleteOption(CAT_PREF_FIELD_LINKING_ADDITIONAL);
            }
		}

        /**
         * Called by the outer getAdditionalFieldProperties() to build its returned JPack from this
         * wrapped record.
         */
        @Override
        public JPack getPack() {
            return super.getPack();
        }

        /**
         * Descriptions follow the same per-language caching and language-0 fallback as field
         * names.
         */
        public String getDescription(int cumulusLanguageID) {
            return descriptions.getName(cumulusLanguageID);
        }

        /**
         * Read from the record on every call rather than cached; an absent value maps to
         * NO_MULTIPLE_LANGUAGE.
         */
        public MultipleLanguagesFieldType getMultipleLanguagesFieldType() {
            return MultipleLanguagesFieldType.find(getOption(CAT_PREF_FIELD_MULTIPLE_LANGUAGES_FIELD_TYPE, MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE.getID()));
        }

        public int getMultipleLanguagesFieldLanguage() {
            return getOption(CAT_PREF_FIELD_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE, 0);
        }

        /**
         * Returns the stored parent GUID only for child fields; base fields and fields without
         * multiple languages get null even when the key is present.
         */
        public GUID getMultipleLanguagesBaseFieldGUID() {
            if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD) {
                return getOption(CAT_PREF_FIELD_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD, (GUID)null);
            } else {
                return null;
            }
        }

		public int getValueInterpretation() {
			return valueInterpretation;
		}

		public int getFieldFlags() {
			return fieldFlags;
		}

		/**
		 * Field-linking flags; the outer class exposes each one through a getter of the same name
		 * and through a deprecated alias.
		 */
		public boolean getUseFieldLinkingForAdding() {
			return (fieldFlags & CTL_FIELD_FLAG_WHEN_ADDING) != 0;
		}

		public boolean getFieldLinkingForAddingUseAllInputValues() {
			return (fieldFlags & CTL_FIELD_FLAG_ADDING_READ_ALL) != 0;
		}

		public boolean getUseFieldLinkingForUpdating() {
			return (fieldFlags & CTL_FIELD_FLAG_WHEN_UPDATING) != 0;
		}

		public boolean getFieldLinkingForUpdatingUseAllInputValues() {
			return (fieldFlags & CTL_FIELD_FLAG_UPDATING_READ_ALL) != 0;
		}

		public boolean getUseFieldLinkingForSaving() {
			return (fieldFlags & CTL_FIELD_FLAG_WHEN_SAVING) != 0;
		}

		public boolean getFieldLinkingUseAllMatchingFields() {
			return (fieldFlags & CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS) != 0;
		}

		public boolean isMandatory() {
			return (fieldFlags & CTL_FIELD_FLAG_MANDATORY) != 0;
		}

		public boolean isVisibleInSortPopup() {
			return (fieldFlags & CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP) == 0;
		}

		public boolean isVisibleInFindWindow() {
			return (fieldFlags & CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW) == 0;
		}

		public boolean isEditable() {
			return (fieldFlags & CTL_FIELD_FLAG_EDITABLE) != 0;
		}

		public boolean isEditableRestricted() {
			return (fieldFlags & CTL_FIELD_FLAG_EDIT_RESTRICTED) != 0;
		}

		public RestrictionsList getRestrictionsList() {
			return restrictionsList;
		}

		public boolean useInitialValue() {
			return (fieldFlags & CTL_FIELD_FLAG_USE_INITIAL_VALUE) != 0;
		}

		public FieldValueMode getValueMode() {
			return valueMode;
		}

		public String getFormula() {
			return formula;
		}

		public String getInitialValue() {
			return initialValue;
		}

		/**
		 * Returns the immutable map built in the constructor, which is never null.
		 */
		public Map<GUID, JPack> getValidatorConfigurations() {
			return validatorConfigurations;
		}
	}

	/**
	 * Used via JNI only.
     */
	@SuppressWarnings("UnusedDeclaration")
	private FieldDefinition(long ptr, JPack coreData) {
        // Called from native code with the native pointer and the field's record. Missing values
        // give a null fieldUID, a shortID of -1, type and index flags of 0, and a null value table
        // name.
        super(coreData);
		m_native = ptr;

		fieldUID = getOption(FIELD_PROP_KEY_GLOB_FIELD_ID, (GUID) null);
		shortID = getOption(FIELD_PROP_KEY_FIELD_ID, -1);
		fieldType = getOption(FIELD_PROP_KEY_FIELD_TYPE, 0);
		indexType = getOption(FIELD_PROP_KEY_INDEX_TYPE_FLAGS, 0);
		valueTableName = getOption(FIELD_PROP_KEY_FIELD_TABLE_NAME, (String) null);
		// Both sub-records are wrapped before the deletions below; after deleteOption the
		// getOption calls would yield the fallback record packs.
		additionalFieldProperties = new AdditionalFieldProperties(getOption(FIELD_PROP_KEY_ADDITIONAL_PROPS, FallbackProvider.getRecordPack()));
		names = new Names(getOption(FIELD_PROP_KEY_FIELD_NAMES, FallbackProvider.getRecordPack()));

		// Clean up the surplus data.
		if (hasOption(FIELD_PROP_KEY_ADDITIONAL_PROPS)) {
			deleteOption(FIELD_PROP_KEY_ADDITIONAL_PROPS);
		}
		if (hasOption(FIELD_PROP_KEY_FIELD_NAMES)) {
			deleteOption(FIELD_PROP_KEY_FIELD_NAMES);
		}
	}

	public GUID getFieldUID() {
		return fieldUID;
	}

	public int getShortID() {
		return shortID;
	}

	public int getFieldType() {
		return fieldType;
	}

	public int getValueInterpretation() {
		return additionalFieldProperties.getValueInterpretation();
	}

	public int getIndexing() {
		return indexType;
	}

	public int getFlags() {
		// Return the catalog field flags.
		return additionalFieldProperties.getFieldFlags();
	}

	/**
	 * Bits of indexType: 1 sort, 2 content, 4 word, 8 content without word break. Example:
	 * indexType 5 gives sort and word indexing but no content indexing.
	 */
	public boolean isSortIndexed() {
		return (indexType & 1) != 0;
	}

	public boolean isContentIndexed() {
		return (indexType & 2) != 0;
	}

	public boolean isContentIndexedNoWordBreak() {
		return (indexType & 8) != 0;
	}

	public boolean isWordIndexed() {
		return (indexType & 4) != 0;
	}

	public boolean isMandatory() {
		return additionalFieldProperties.isMandatory();
	}

	public boolean isVisibleInSortPopup() {
		return additionalFieldProperties.isVisibleInSortPopup();
	}

	public boolean isVisibleInFindWindow() {
		return additionalFieldProperties.isVisibleInFindWindow();
	}

	/**
	 * Uses the session's current language, so the first call may trigger the native session lookup
	 * in getCumulusSession.
	 */
	public String getName() {
		return getName(getCumulusSession().getLanguageID());
	}

	public String getName(int languageID) {
		return names.getName(languageID);
	}

	/**
	 * Uses the session language like getName(); both overloads read the cached descriptions
	 * wrapper.
	 */
	public String getDescription() {
        return additionalFieldProperties.getDescription(getCumulusSession().getLanguageID());
	}

	public String getDescription(int languageID) {
		return additionalFieldProperties.getDescription(languageID);
	}

	/**
	 * Three gates in order: the EDITABLE flag must be set and the value mode must not be
	 * FORMULA_VALUE, otherwise false; an admin user then passes; with edit restriction on, the
	 * user passes only if their unique ID or a role UID is in the allowed set; without restriction
	 * every user passes.
	 */
	public boolean isEditable() {
		if (additionalFieldProperties.isEditable() && additionalFieldProperties.getValueMode() != FieldValueMode.FORMULA_VALUE) {
			CumulusSession session = getCumulusSession();
			UserContext userContext = session.getUserContext();
			if (userContext.isAdmin()) {
				return true;
			}
			if (additionalFieldProperties.isEditableRestricted()) {
				// A fresh set is built because retainAll mutates its receiver, and the allowed set
				// is unmodifiable. Example: roles {R1, R2}, user U7 and allowed {R2} leave {R2},
				// so the result is true; allowed {U9} leaves an empty set and false.
				Set<String> strings = new HashSet<String>(userContext.getRoleUIDs());
				strings.add(userContext.getUniqueUserID());
				strings.retainAll(additionalFieldProperties.getRestrictionsList().getAllowedUIDs());
				return !strings.isEmpty();
			}
			return true;
		}
		return false;
	}

	public FieldValueMode getValueMode() {
		return additionalFieldProperties.getValueMode();
	}

	public String getFormula() {
		return additionalFieldProperties.getFormula();
	}

	public String getInitialValue() {
		return additionalFieldProperties.getInitialValue();
	}

	/**
	 * @return a list of string enum IDs. The IDs may for example be used in calls to {@link #getStringEnumName(int)}.
     */
	public List<Integer> getStringEnumIDs() throws InvalidArgumentException {
		// Delegates with the session language; the IDs come from the native getStringEnumIDs1 and
		// are wrapped into a List by CollectionUtilities.
		return getStringEnumIDs(getCumulusSession().getLanguageID());
	}

	/**
	 * @see #getStringEnumIDs()
     */
	public List<Integer> getStringEnumIDs(int languageID) throws InvalidArgumentException {
		return CollectionUtilities.toList(getStringEnumIDs1(languageID));
	}

	private native int[] getStringEnumIDs1(int languageID);

	public String getStringEnumName(int enumID) throws InvalidArgumentException {
		return getStringEnumName(enumID, getCumulusSession().getLanguageID());
	}

	/**
	 * Each call goes to native code and nothing is cached on the Java side, so the name reflects
	 * the current native state.
	 */
	public String getStringEnumName(int enumID, int languageID) throws InvalidArgumentException {
		return getStringEnumName1(enumID, languageID);
	}

	private native String getStringEnumName1(int enumID, int languageID);

	/**
	 * @return the layout this field belongs to
	 * @deprecated use {@link #getLayout()} instead
     */
	@Deprecated
	public Object getParent() {
		return getLayout();
	}

	/**
	 * @return the layout this field belongs to
     */
	public Layout getLayout() {
		// Double-checked lazy initialization: the volatile read avoids locking once the layout is
		// set, and the second check inside the lock keeps two racing threads from both calling
		// getLayout1. A null result from getLayout1 leaves the field null, so the next call tries
		// again.
		if (layout == null) {
			synchronized(this) {
				if (layout == null) {
					layout = getLayout1();
				}
			}
		}
		return layout;
	}

	/**
	 * JNI function.
	 */
	private native Layout getLayout1();

	/**
	 * Same double-checked pattern as getLayout; the session supplies the language ID used by every
	 * overload without a language argument.
	 */
	public CumulusSession getCumulusSession() {
		if (cumulusSession == null) {
			synchronized(this) {
				if (cumulusSession == null) {
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}

	/**
	 * JNI function.
	 */
	private native CumulusSession getCumulusSession1();

	public boolean getUseFieldLinkingForAdding() {
		return additionalFieldProperties.getUseFieldLinkingForAdding();
	}

	public boolean getFieldLinkingForAddingUseAllInputValues() {
		return additionalFieldProperties.getFieldLinkingForAddingUseAllInputValues();
	}

	public boolean getUseFieldLinkingForUpdating() {
		return additionalFieldProperties.getUseFieldLinkingForUpdating();
	}

	public boolean getFieldLinkingForUpdatingUseAllInputValues() {
		return additionalFieldProperties.getFieldLinkingForUpdatingUseAllInputValues();
	}

	public boolean getUseFieldLinkingForSaving() {
		return additionalFieldProperties.getUseFieldLinkingForSaving();
	}

	public boolean getFieldLinkingUseAllMatchingFields() {
		return additionalFieldProperties.getFieldLinkingUseAllMatchingFields();
	}

	/**
	 * Releases the native counterpart through finalizeNative1 before chaining to the superclass
	 * finalizer.
	 */
	@Override
	protected void finalize() {
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
			// ignore.
		}
	}

	private native void finalizeNative1();

    /**
     * Compares type, indexing, short ID, field UID and the cached layout field; names,
     * descriptions and additional properties take no part. The layout is read from the field, not
     * through getLayout(), so it is null until getLayout has run on that instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        FieldDefinition that = (FieldDefinition) o;

        if (fieldType != that.fieldType) return false;
        if (indexType != that.indexType) return false;
        if (shortID != that.shortID) return false;
        if (!fieldUID.equals(that.fieldUID)) return false;

        if (layout != null ? !layout.equals(that.layout) : that.layout != null) return false;

        return true;
    }

    /**
     * Uses the same members as equals, so equal objects hash equally. Example with layout null, a
     * fieldUID hash h, shortID 2, type 1 and indexType 0: ((31*h + 2)*31 + 1)*31 + 0.
     */
    @Override
    public int hashCode() {
        int result;

        result = layout != null ? layout.hashCode() : 0;
        result = 31 * result + fieldUID.hashCode();
        result = 31 * result + shortID;
        result = 31 * result + fieldType;
        result = 31 * result + indexType;

        return result;
    }

    public String getValueTableName() {
        return valueTableName;
    }

    @Deprecated
	public boolean getAllowUserToEdit() {
		return isEditable();
	}

	/**
	 * Pattern shared by the deprecated setters: take the layout's table name, pick the record
	 * field list for AssetRecords or the category field list for Categories, find the CatalogField
	 * by the field UID string, change it and save the catalog settings. Any other table name makes
	 * the call a no-op, and isEditable on this object keeps its old answer.
	 */
	@Deprecated
	public void setAllowUserToEdit(boolean allow) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setUserEditable(allow);
			catalogSettingsRoot.save();
		}

	}

	@Deprecated
	public int getIndexKind() {
		return getIndexing();
	}

	@Deprecated
	public boolean getIsSortIndexed() {
		return isSortIndexed();
	}

	@Deprecated
	public boolean getIsContentIndexed() {
		return isContentIndexed();
	}

	/**
	 * Only bits 1, 2 and 4 of kind are written; bit 8 is not. Example: kind 3 turns sort and
	 * content indexing on and word indexing off, while getIndexing keeps returning the value read
	 * at construction.
	 */
	@Deprecated
	public void setIndexKind(int kind) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			boolean setSortIndex = (kind & 0x1) != 0;
			boolean setContentIndex = (kind & 0x2) != 0;
			boolean setWordIndex = (kind & 0x4) != 0;
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setSortedIndex(setSortIndex);
			catalogField.setContainsIndex(setContentIndex);
			catalogField.setWordIndex(setWordIndex);
			catalogSettingsRoot.save();
		}

	}

	/**
	 * Writes through the catalog settings only; getInitialValue on this object still returns the
	 * value read at construction.
	 */
	@Deprecated
	public void setInitialValue(String value) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setInitialValue(value);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public boolean getLinkToAllMatchingFields() {
		return getFieldLinkingUseAllMatchingFields();
	}

	/**
	 * Alias of an alias; both end in getFieldLinkingUseAllMatchingFields.
	 */
	@Deprecated
	public boolean getLinkToAllMatchingField() {
		return getLinkToAllMatchingFields();
	}

	/**
	 * Stores the choice through setAutoExtendMatchingFieldList on the catalog field, following the
	 * same table lookup and save as the other setters.
	 */
	@Deprecated
	public void setLinkToAllMatchingFields(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setAutoExtendMatchingFieldList(link);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public void setLinkToAllMatchingField(boolean link) {
		setLinkToAllMatchingFields(link);
	}


	/**
	 * Builds a FieldList view over the catalog field's matching and additional linking lists,
	 * fetched once here and captured by the anonymous class. Indices cover matching entries first,
	 * then additional entries, and every change saves the catalog settings at once.
	 */
	@Deprecated
	public FieldList getLinkedFieldList() {
		// The returned list works directly on the catalog settings.
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		final CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList == null) return null; // neither records nor categories: no field linking
		CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());

		final FieldLinkingList matchingFieldLinkingList = catalogField.getMatchingFieldLinkingList();
		final List<CatalogLinkedField> matchingFields = matchingFieldLinkingList.getCatalogLinkedFields();
		final FieldLinkingList additionalFieldLinkingList = catalogField.getAdditionalFieldLinkingList();
		final List<CatalogLinkedField> additionalFields = additionalFieldLinkingList.getCatalogLinkedFields();

		FieldList fieldList1 = new FieldList() {

			@Override
			public CumulusSession getCumulusSession() {
				return FieldDefinition.this.getCumulusSession();
			}

			@Override
			public FieldListEntry addFieldListEntry(GUID moduleUID, GUID fid, int index) {
				// Looks up the module, takes the field's display name from the module's fields for
				// the current table, keeping the GUID string when no field matches, then appends a
				// linked field to the additional list and saves.
				Module module = ModuleRegistry.getInstance().getModule(moduleUID);
				FieldListEntry[] moduleFields = null;
				String fieldName = fid.toString();
				FieldListEntry fieldListEntry = null;
				// tableName is captured from the enclosing method, so it has to stay effectively
				// final there.
				if (tableName.equals("AssetRecords")) {
					moduleFields = module.getAvailableRecordFields();
				} else if (tableName.equals("Categories")) {
					moduleFields = module.getAvailableCategoryFields();
				}
				if (moduleFields != null) {
					for (FieldListEntry moduleField : moduleFields) {
						if (moduleField.getFieldUID().equals(fid)) {
							fieldListEntry = moduleField;
							fieldName = fieldListEntry.getName();
							break;
						}
					}
				}
				additionalFieldLinkingList.createCatalogLinkedField(moduleUID, module.getName(), fid, fieldName);
				catalogSettingsRoot.save();
				return fieldListEntry; // null if the module does not offer this field
			}

			@Override
			public FieldListEntry addFieldListEntry(GUID module, GUID fid) {
				// Passes the current size of the additional list as the index.
				return addFieldListEntry(module, fid, additionalFields.size());
			}

			@Override
			public void addAllMatchingModuleFields() {
				// Not supported.
			}

			@Override
			public int countFieldListEntries() {
				// Example: 2 matching and 3 additional links give 5 entries.
				return matchingFields.size() + additionalFields.size();
			}

			@Override
			public FieldListEntry getFieldListEntry(int index) {
				CatalogLinkedField field;
				// Index mapping: with 2 matching entries, index 3 becomes additional index 1.
				if (index < matchingFields.size()) {
					field = matchingFields.get(index);
				} else {
					index -= matchingFields.size();
					field = additionalFields.get(index);
				}
				// The linked field is resolved against the module's current field list for this
				// table; a field the module no longer offers gives null.
				Module module = ModuleRegistry.getInstance().getModule(field.getModuleGUID());
				FieldListEntry[] moduleFields = null;
				FieldListEntry fieldListEntry = null;
				if (tableName.equals("AssetRecords")) {
					moduleFields = module.getAvailableRecordFields();
				} else if (tableName.equals("Categories")) {
					moduleFields = module.getAvailableCategoryFields();
				}
				if (moduleFields != null) {
					for (FieldListEntry moduleField : moduleFields) {
						if (moduleField.getFieldUID().equals(field.getFieldGUID())) {
							fieldListEntry = moduleField;
							break;
						}
					}
				}
				return fieldListEntry;
			}

			@Override
			public void moveFieldListEntry(int from, int to) {
				// Not supported.
			}

			@Override
			public void removeFieldListEntry(int index) {
				CatalogLinkedField field;
				// Uses the same index split as getFieldListEntry and removes the entry from
				// whichever list owns it before saving.
				if (index < matchingFields.size()) {
					field = matchingFields.get(index);
					matchingFieldLinkingList.remove(field);
				} else {
					index -= matchingFields.size();
					field = additionalFields.get(index);
					additionalFieldLinkingList.remove(field);
				}
				catalogSettingsRoot.save();
			}
		};

		return fieldList1;
	}

	@Deprecated
	public boolean getLinkWhenAdding() {
		// Deprecated getters like this one only forward to the current getter of the same flag.
		return getUseFieldLinkingForAdding();
	}

	@Deprecated
	public void setLinkWhenAdding(boolean link) {
		// Writes the adding flag through the catalog settings; getUseFieldLinkingForAdding on this
		// object keeps returning the flag read at construction.
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setWhenAdding(link);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public boolean getLinkWhenSavingToAsset() {
		return getUseFieldLinkingForSaving();
	}

	@Deprecated
	public void setLinkWhenSavingToAsset(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setWhenSaving(link);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public boolean getLinkWhenUpdating() {
		return getUseFieldLinkingForUpdating();
	}

	@Deprecated
	public void setLinkWhenUpdating(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setWhenUpdating(link);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public void setName(int languageID, String name) {
		// Writes the name for one language; this object's Names cache and record are not touched,
		// so getName keeps returning the old text.
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setName(languageID, name);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public void setName(String name) {
		// Writes under the session's current language ID.
		setName(getCumulusSession().getLanguageID(), name);
	}

	@Deprecated
	public boolean getReadAllWhenAdding() {
		return getFieldLinkingForAddingUseAllInputValues();
	}

	@Deprecated
	public void setReadAllWhenAdding(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setReadAllWhenAdding(link);
			catalogSettingsRoot.save();
		}
	}

	/**
	 * Reads the USE_INITIAL_VALUE bit cached at construction; its setter below is deprecated, this
	 * getter is not.
	 */
	public boolean getUseInitialValue() {
		return additionalFieldProperties.useInitialValue();
	}

	@Deprecated
	public void setUseInitialValue(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setUseInitialValue(link);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public StringEnumList getStringEnumList() throws CumulusException {
		// Returns a new StringEnumListImpl on every call; the view holds no state besides this
		// definition.
		return new StringEnumListImpl(this);
	}

	@Deprecated
	public void setValueInterpretation(int valueInterpretation) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}
		if (fieldList != null) {
			CatalogField catalogField = fieldList.getCatalogField(getFieldUID().toString());
			catalogField.setValueInterpretation(valueInterpretation);
			catalogSettingsRoot.save();
		}
	}

	@Deprecated
	public boolean getHideFieldInSortPopup() {
		// Inverts the visibility getter, so it returns the raw HIDE_IN_SORT_POPUP bit.
		return !additionalFieldProperties.isVisibleInSortPopup();
	}

	@Deprecated
	public boolean isMandatoryField() {
		return isMandatory();
	}

	public JPack getAdditionalFieldProperties() {
		// Copy
		return new JPack(additionalFieldProperties.getPack().getData());
	}

	@Override
	public String toString() {
		// Goes through getName(), so printing a definition may trigger the native session lookup.
		return getName();
	}

	boolean hasValidators() {
		// True when at least one enabled validator was configured; disabled entries were dropped
		// when the record was parsed.
		return ! additionalFieldProperties.getValidatorConfigurations().isEmpty();
	}

	Map<GUID, JPack> getValidatorConfigurations() {
		return additionalFieldProperties.getValidatorConfigurations();
	}

	public MultipleLanguagesFieldType getMultipleLanguagesFieldType() {
        return additionalFieldProperties.getMultipleLanguagesFieldType();
	}

	public int getMultipleLanguagesFieldLanguage() {
        return additionalFieldProperties.getMultipleLanguagesFieldLanguage();
	}

    public GUID getMultipleLanguagesMappedFieldGUID() {
        // Maps a field to its counterpart in a multi-language group: a child maps to its stored
        // base GUID, null if absent; a base field maps to a GUID derived by
        // createLanguageFieldGUID from its own UID and content language; any other type maps to
        // the field's own UID.
        switch (getMultipleLanguagesFieldType()) {
            case CHILD_FIELD:
                return additionalFieldProperties.getMultipleLanguagesBaseFieldGUID();
            case BASE_FIELD:
                return getFieldUID().createLanguageFieldGUID(getMultipleLanguagesFieldLanguage());
            case NO_MULTIPLE_LANGUAGE:
                //noinspection fallthrough // intended, appears in a switch statement
            default:
                return getFieldUID();
        }
	}

	// ======================================================================
	// StringEnumFieldDefinition Class
	// ======================================================================

	static class StringEnumFieldDefinition extends StringEnum {

		/**
		 * Handle for one enum entry by ID and language; it holds no text, so getString reads the
		 * current name from native code on each call and setString writes it into the catalog
		 * settings.
		 */
		FieldDefinition fieldDefinition;
		private int stringEnumID;
		private int languageID;

		public StringEnumFieldDefinition(FieldDefinition fieldDefinition, int stringEnumID, int languageID) {
			this.fieldDefinition = fieldDefinition;
			this.stringEnumID = stringEnumID;
			this.languageID = languageID;
		}

		@Override
		public CumulusSession getCumulusSession() {
			return fieldDefinition.getCumulusSession();
		}

		@Override
		public int getID() {
			return stringEnumID;
		}

		@Override
		public int getLanguageID() {
			return languageID;
		}

		@Override
		public String getString() {
			return fieldDefinition.getStringEnumName(stringEnumID, languageID);
		}

		@Override
		public void setString(String value) {
			// Same table lookup as the outer setters, but it marks the CatalogField modified
			// before saving; a table other than records or categories makes it a no-op.
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
			CatalogFieldList fieldList = null;
			if (tableName.equals("AssetRecords")) {
				fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
			} else if (tableName.equals("Categories")) {
				fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
			}
			if (fieldList != null) {
				CatalogField catalogField = fieldList.getCatalogField(fieldDefinition.getFieldUID().toString());
				CatalogFieldEnumListValueContainer listValueContainer = catalogField
						.getCatalogFieldEnumListValueContainer();
				listValueContainer.setEnumName(stringEnumID, languageID, value);
				catalogField.setModified();
				catalogSettingsRoot.save();
			}
		}

	}

	// ======================================================================
	// StringEnumListImpl CLASS
	// ======================================================================

	static class StringEnumListImpl extends com.norridex.cumulus.StringEnumList {

		/**
		 * Presents the field's string enums as a StringEnumList: reads go to the native enum ID
		 * list through the definition, and writes go to the catalog field's enum value container.
		 */
		FieldDefinition fieldDefinition;

		StringEnumListImpl(FieldDefinition fieldDefinition) {
			this.fieldDefinition = fieldDefinition;
		}

		@Override
		public CumulusSession getCumulusSession() {
			return fieldDefinition.getCumulusSession();
		}

		@Override
		public int addString(String value, int index) {
			// Returns -1 if the layout's table is neither records nor categories.
			int result = -1;

			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
			CatalogFieldList fieldList = null;
			if (tableName.equals("AssetRecords")) {
				fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
			} else if (tableName.equals("Categories")) {
				fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
			}
			if (fieldList != null) {
				CatalogField catalogField = fieldList.getCatalogField(fieldDefinition.getFieldUID().toString());
				CatalogFieldEnumListValueContainer listValueContainer = catalogField
						.getCatalogFieldEnumListValueContainer();
				// The returned value is the ID created by createEnumEntry, not a position.
				result = listValueContainer.createEnumEntry(value);
				catalogField.setModified();
				catalogSettingsRoot.save();
			}
			return result;
		}

		@Override
		public int addString(String value) {
			// Passes -1 as the index.
			return addString(value, -1);
		}

		@Override
		public int countStrings() {
			// Fetches the whole ID list from native code on every call.
			return fieldDefinition.getStringEnumIDs().size();
		}

		@Override
		public int getID() {
			// The list has no ID of its own and reports -1.
			return -1;
		}

		@Override
		public StringEnum getString(int index, int language) {
			// The position is resolved in the ID list fetched with the session language; the
			// language argument only selects the text the returned handle reads.
			return new StringEnumFieldDefinition(fieldDefinition, fieldDefinition.getStringEnumIDs().get(index),
					language);
		}

		@Override
		public StringEnum getString(int index) {
			return getString(index, getCumulusSession().getLanguageID());
		}

		@Override
		public StringEnum getStringByID(int id, int language) throws CumulusException {
			// No check that the ID exists; the handle is created directly and the lookup happens
			// when getString is called.
			return new StringEnumFieldDefinition(fieldDefinition, id, language);
		}

		@Override
		public StringEnum getStringByID(int id) throws CumulusException {
			return getStringByID(id, getCumulusSession().getLanguageID());
		}

		@Override
		public String getName() {
			return fieldDefinition.getName();
		}

		@Override
		public void removeString(int index, int replace) {
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
			CatalogFieldList fieldList = null;
			if (tableName.equals("AssetRecords")) {
				fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
			} else if (tableName.equals("Categories")) {
				fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
			}
			if (fieldList != null) {
				CatalogField catalogField = fieldList.getCatalogField(fieldDefinition.getFieldUID().toString());
				CatalogFieldEnumListValueContainer listValueContainer = catalogField
						.getCatalogFieldEnumListValueContainer();
				// index and replace are positions in the container's enum key list, mapped to IDs
				// before deleteEnumEntry. Example: keys [10, 20, 30] and removeString(0, 2) delete
				// ID 10 with 30 as its replacement.
				List<Integer> integerList = listValueContainer.getEnumKeys();
				int id = integerList.get(index);
				int replaceID = integerList.get(replace);
				listValueContainer.deleteEnumEntry(id, replaceID);
				catalogField.setModified();
				catalogSettingsRoot.save();
			}
		}

		@Override
		public void removeStringByID(int id, int replace) throws CumulusException {
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();
			CatalogFieldList fieldList = null;
			if (tableName.equals("AssetRecords")) {
				fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
			} else if (tableName.equals("Categories")) {
				fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
			}
			if (fieldList != null) {
				CatalogField catalogField = fieldList.getCatalogField(fieldDefinition.getFieldUID().toString());
				CatalogFieldEnumListValueContainer listValueContainer = catalogField
						.getCatalogFieldEnumListValueContainer();
				List<Integer> integerList = listValueContainer.getEnumKeys();
				// id is used as given, but replace is still a position in the key list; with keys
				// [10, 20, 30], removeStringByID(20, 0) deletes ID 20 with 10 as its replacement.
				int replaceID = integerList.get(replace);
				listValueContainer.deleteEnumEntry(id, replaceID);
				catalogField.setModified();
				catalogSettingsRoot.save();
			}
		}

		@Override
		public Collection getStringEnums() {
			// Builds a snapshot list of handles in position order; each getString(i) fetches the
			// ID list again, so n entries cost n+1 native list reads.
			int count = countStrings();
			List<StringEnum> result = new ArrayList<StringEnum>(count);
			for (int i = 0; i < count; ++i) {
				result.add(getString(i));
			}
			return result;
		}
	}
}
