package com.norridex.cumulus;

import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidParameterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This class represents an entry of a field list, describing a module field
 * by its module class UID, field UID, type and flags.
 */
public class FieldListEntry {
	/**
	 * Flag bit layout: bit 0 is editable; bits 1–2 are indexing; bits 3–4 are read-on-add; bits
	 * 5–6 are read-on-update; bit 7 is write-on-save; bit 9 is contain search without word break.
	 */
	private static final int FIELD_MASK_ALLOW_EDITING = 0x0001;
	private static final int FIELD_NOT_EDITABLE = 0x0000;
	private static final int FIELD_IS_EDITABLE = 0x0001;
	private static final int FIELD_MASK_INDEXING = 0x0006;
	private static final int FIELD_DONT_INDEX = 0x0000;
	private static final int FIELD_INDEX_FOR_SORTING = 0x0002;
	private static final int FIELD_INDEX_FOR_CONTAIN_SEARCH = 0x0004;
	private static final int FIELD_MASK_WHEN_ADDING = 0x0018;
	private static final int FIELD_WHEN_ADDING_DONT_READ = 0x0000;
	private static final int FIELD_WHEN_ADDING_READ_ONE = 0x0008;
	private static final int FIELD_WHEN_ADDING_READ_ALL = 0x0010;
	private static final int FIELD_MASK_WHEN_UPDATING = 0x0060;
	private static final int FIELD_WHEN_UPDATING_DONT_READ = 0x0000;
	private static final int FIELD_WHEN_UPDATING_READ_ONE = 0x0020;
	private static final int FIELD_WHEN_UPDATING_READ_ALL = 0x0040;
	private static final int FIELD_MASK_WHEN_SAVING = 0x0080;
	private static final int FIELD_WHEN_SAVING_DONT_WRITE = 0x0000;
	private static final int FIELD_WHEN_SAVING_WRITE = 0x0080;
	private static final int FIELD_INDEX_FOR_CONTAIN_SEARCH_NO_WORD_BREAK = 0x0200;
	/**
	 * Native handle, released by finalizeNative1() during finalization.
	 */
	private long m_native = 0L;
	private GUID moduleClassUID;
	private GUID fieldUID;
	private int type;
	private int valueInterpretation;
	private int flags;
	private String defaultLanguageModuleName;
	private String defaultLanguageFieldName;
	private String defaultMasterCategory;


	/**
	 * The default-language names are captured here. getName() and getModuleName() return these
	 * copies, while the language-specific variants ask native code each time.
	 */
	protected FieldListEntry(long ptr, GUID moduleClassUID, GUID fieldUID, int type, int valueInterpretation, int flags, String defaultLanguageModuleName, String defaultLanguageFieldName, String defaultMasterCategory) {
		m_native = ptr;
		this.moduleClassUID = moduleClassUID;
		this.fieldUID = fieldUID;
		this.type = type;
		this.valueInterpretation = valueInterpretation;
		this.flags = flags;
		this.defaultLanguageModuleName = defaultLanguageModuleName;
		this.defaultLanguageFieldName = defaultLanguageFieldName;
		this.defaultMasterCategory = defaultMasterCategory;
	}


	/**
	 * Returns the CumulusSession object which encapsulates the
	 * connection between the Application and Cumulus.
	 *
	 * @return The CumulusSession object.
	 */
	public CumulusSession getCumulusSession() {
		return getCumulusSession1();
	}

	private native CumulusSession getCumulusSession1();


	/**
	 * Get the Field Type (FieldType-compatible) of the field.
	 */
	public int getFieldType() {
		return type;
	}


	/**
	 * TRUE if users may edit this field.
	 */
	public boolean allowUserToEdit() {
		return (flags & FIELD_IS_EDITABLE) != 0;
	}


	/**
	 * Find out what type of indexing is needed, if any.
	 *
	 * @return A combination of index kind bits, 0 if the field is not indexed.
	 */
	public int getIndexKind() {
		// Flag bits map to different output bits: 0x0002 to 1, 0x0004 to 2, 0x0200 to 8. Bit value
		// 4 is never produced. For example, flags 0x0206 give 1|2|8 = 11.
		int indexKind = 0;

		// map the flag bits to the index kind bits
		if ((flags & FIELD_INDEX_FOR_SORTING) != 0)
			indexKind |= Cumulus.IndexKindSortIndexed;

		if ((flags & FIELD_INDEX_FOR_CONTAIN_SEARCH) != 0)
			indexKind |= Cumulus.IndexKindContentIndexed;

		if ((flags & FIELD_INDEX_FOR_CONTAIN_SEARCH_NO_WORD_BREAK) != 0)
			indexKind |= Cumulus.IndexKindSortContentNoWordBreakIndexed;

		return indexKind;
	}


	/**
	 * Link when the record or category is added.
	 */
	public boolean linkWhenAdding() {
		// True if either read-one or read-all is set, including both at once.
		return (flags & (FIELD_WHEN_ADDING_READ_ONE | FIELD_WHEN_ADDING_READ_ALL)) != 0;
	}


	/**
	 * Link all instances when the record or category is added.
	 */
	public boolean readAllWhenAdding() {
		return (flags & FIELD_WHEN_ADDING_READ_ALL) != 0;
	}


	/**
	 * Link when the record or category is changed.
	 */
	public boolean linkWhenUpdating() {
		return (flags & (FIELD_WHEN_UPDATING_READ_ONE | FIELD_WHEN_UPDATING_READ_ALL)) != 0;
	}


	/**
	 * Link all instances when the record or category is changed.
	 */
	public boolean readAllWhenUpdating() {
		return (flags & FIELD_WHEN_UPDATING_READ_ALL) != 0;
	}


	/**
	 * Link when the record or category is saved.
	 */
	public boolean linkWhenSaving() {
		return (flags & FIELD_WHEN_SAVING_WRITE) != 0;
	}


	/**
	 * Get the StringEnum IDs.
	 *
	 * @return A list of string IDs.
	 */
	public List<Integer> getStringEnumIDs() {
		// Uses the session's language. The string-enum list view below names its entries with
		// Cumulus.getLanguageID() instead.
		return getStringEnumIDs(getCumulusSession().getLanguageID());
	}


	/**
	 * Get the StringEnum IDs.
	 *
	 * @param languageID A valid Cumulus language ID.
	 * @return A list of string IDs.
	 */
	public List<Integer> getStringEnumIDs(int languageID) {
		return CollectionUtilities.toList(getStringEnumIDs1(languageID));
	}

	private native int[] getStringEnumIDs1(int languageID);


	/**
	 * Get the name of the specified enumeration in the session's language.
	 *
	 * @param enumID The enumeration ID.
	 * @return The name in the session's language.
	 */
	public String getStringEnumName(int enumID) {
		return getStringEnumName(enumID, getCumulusSession().getLanguageID());
	}


	/**
	 * Get the name of the specified enumeration in the specified language.
	 *
	 * @param enumID	   The enumeration ID.
	 * @param languageID A valid Cumulus language ID.
	 * @return The name in languageID.
	 * @see #getStringEnumName(int)
	 */
	public String getStringEnumName(int enumID, int languageID) {
		return getStringEnumName1(enumID, languageID);
	}

	private native String getStringEnumName1(int enumID, int languageID);


	public StringEnumList getStringEnumList() {
		return new MyStringEnumList();
	}


	/**
	 * Get the value interpretation.
	 *
	 * @return a value interpretation
	 */
	public int getValueInterpretation() {
		return valueInterpretation;
	}

	/**
	 * Get the unique identifier for this module field.
	 */
	public GUID getFieldUID() {
		return fieldUID;
	}


	/**
	 * Get the unique identifier for the module where the field is situated.
	 */
	public GUID getModuleClassUID() {
		return moduleClassUID;
	}


	/**
	 * Get the name of the module.
	 *
	 * @param language The language ID for the module name.
	 */
	public String getModuleName(int language) {
		return getModuleName1(language);
	}

	private native String getModuleName1(int language);


	/**
	 * Get the name of the module in the default language.
	 */
	public String getModuleName() {
		return defaultLanguageModuleName;
	}


	/**
	 * Get the currently defined name for the field in the language specified.
	 *
	 * @param language The language ID for the field name.
	 * @return The name of the field.
	 */
	public String getName(int language) {
		return getName1(language);
	}

	private native String getName1(int language);


	/**
	 * Get the name of the field in the default language.
	 */
	public String getName() {
		return defaultLanguageFieldName;
	}

	/**
	 * Get the name of the default master category associated with the Categories field.
	 *
	 * @return The name of the default master category.
	 * @throws InvalidParameterException if this entry is not for the Categories field.
	 */
	public String getDefaultMasterCategoryName() {
		// Only the Categories field entry carries a default master category. Any other entry
		// throws an unchecked InvalidParameterException.
		if (!fieldUID.equals(GUID.UID_REC_CATEGORIES)) {
			throw new InvalidParameterException("getDefaultMasterCategoryName() only valid for instances of FieldListEntry for field Categories");
		}

		return defaultMasterCategory;
	}


	/**
	 * Access the field UIDs of the table of this field, if any.
	 *
	 * @return A set of field UIDs.
	 */
	public Set<GUID> getTableFieldUIDs() {
		return CollectionUtilities.toSet(getTableFieldUIDs1());
	}

	private native GUID[] getTableFieldUIDs1();


	@Override
	public String toString() {
		return getName();
	}


	/**
	 * The native handle is released before super.finalize(). Throwables from super are swallowed,
	 * but an exception from the native call skips super.
	 */
	@Override
	protected void finalize() {
		finalizeNative1();

		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	private native void finalizeNative1();


	/**
	 * Read-only view. The ID list is captured when the view is created, so later enumeration
	 * changes are not reflected, but names are fetched on every call. Mutators do nothing, and
	 * addString() and getID() return 0.
	 */
	private class MyStringEnumList extends StringEnumList {
		private List<Integer> enumIDs;


		private MyStringEnumList() {
			this.enumIDs = FieldListEntry.this.getStringEnumIDs();
		}

		// delegate the following methods to the outer class

		@Override
		public CumulusSession getCumulusSession() {
			return FieldListEntry.this.getCumulusSession();
		}

		// modifying methods do nothing - we are read-only

		@Override
		public int addString(String value, int index) {
			return 0;
		}


		@Override
		public int addString(String value) {
			return 0;
		}


		@Override
		public int countStrings() {
			return enumIDs.size();
		}


		@Override
		public int getID() {
			return 0;
		}


		@Override
		public StringEnum getString(int index, int language) {
			// Indexes into the captured ID list. An out-of-range index throws from List.get.
			return new MyStringEnum(enumIDs.get(index), language);
		}


		@Override
		public StringEnum getString(int index) {
			return new MyStringEnum(enumIDs.get(index), Cumulus.getLanguageID());
		}


		@Override
		public StringEnum getStringByID(int id, int language) throws CumulusException {
			// The ID is not checked against the captured list, so any int yields an enumeration
			// object.
			return new MyStringEnum(id, language);
		}


		@Override
		public StringEnum getStringByID(int id) throws CumulusException {
			return new MyStringEnum(id, Cumulus.getLanguageID());
		}


		@Override
		public String getName() {
			return FieldListEntry.this.defaultLanguageFieldName;
		}


		@Override
		public void removeString(int index, int replace) {
			/* empty */
		}


		@Override
		public void removeStringByID(int id, int replace) throws CumulusException {
			/* empty */
		}


		@Override
		public Collection getStringEnums() {
			final Collection<StringEnum> enums = new ArrayList<StringEnum>(enumIDs.size());
			for (int enumID : enumIDs) {
				enums.add(getStringByID(enumID, Cumulus.getLanguageID()));
			}

			return enums;
		}


		/**
		 * Holds only an ID and a language. The name is resolved natively on each getString() call,
		 * and setString() is ignored.
		 */
		private class MyStringEnum extends StringEnum {
			private final int enumID;
			private final int languageID;


			private MyStringEnum(int enumID, int languageID) {
				this.enumID = enumID;
				this.languageID = languageID;
			}

			// delegate the following methods to the outer class

			@Override
			public CumulusSession getCumulusSession() {
				return FieldListEntry.this.getCumulusSession();
			}

			// implement the following methods

			@Override
			public int getID() {
				return enumID;
			}


			@Override
			public int getLanguageID() {
				return languageID;
			}


			@Override
			public String getString() {
				return FieldListEntry.this.getStringEnumName(enumID, languageID);
			}


			@Override
			public void setString(String value) {
				// may not be set
			}
		}
	}
}
