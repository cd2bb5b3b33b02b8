package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * Provides information about a user field definition
 * Instances of this class can only be retrieved from an existing authentication manager object.
 * 
 * 	<p>the tags under which user field definition information is packed are as following: <blockquote><code>
 * <xmp>
 * <Type> type of the field <VInt> Value interpretation for numbers.
 * <Flag> read only <GUID> guid of the field <Name> field names as map-pack [lang id]=name, 0=default name <VNam> enum value names
 * </xmp>
 * </code></blockquote>
 * 
 */
public class UserFieldDefinition extends BaseManager
{
	private static final int KEY_TYPE = JPack.buildKey("Type");
	private static final int KEY_VALUE_INTERPRETATION = JPack.buildKey("VInt");
	private static final int KEY_READ_ONLY = JPack.buildKey("Flag");
	private static final int KEY_GUID = JPack.buildKey("GUID");
	private static final int KEY_NAMES = JPack.buildKey("Name");
	private static final int KEY_ENUM_VALUE_NAMES = JPack.buildKey("VNam");
	private AuthenticationManager m_mgr;
	
	UserFieldDefinition(AuthenticationManager mgr, JPack coreData)
	{
		super(coreData, null);
		m_mgr = mgr;
	}

	/**
	 * get the field type of this field.
	 * 
	 * @return the type, 0 if not set
	 */
	public int getType()
	{
		return getOption(KEY_TYPE, 0);
	}

	/**
	 * Get the value interpretation for a <code>Number</code> field value.
	 * 
	 * @return the value interpretation, 0 if not set
	 */
	public int getValueInterpretation()
	{
		return getOption(KEY_VALUE_INTERPRETATION, 0);
	}

	/**
	 * Check whether the value of this field can be changed
	 * 
	 * @return whether the value of this field is read only
	 */
	public boolean isReadOnly()
	{
		return getOption(KEY_READ_ONLY, false);
	}

	/**
	 * Returns the guid for this field
	 * 
	 * @return GUID containing the guid of the field
	 */
	public GUID getGUID()
	{
		// Null is returned when no GUID is stored.
		return getOption(KEY_GUID, (GUID) null);
	}

	/**
	 * Get the field name localized to a specific language. If no name exists for the language, the default name is returned,
	 * or "?" if there is none.
	 * 
	 * @param languageId
	 *            the language ID (use 0 for default)
	 * @return the field name in the specified language
	 */
	public String getName(int languageId)
	{
		// The names package is wrapped once and cached under KEY_NAMES. A missing package yields
		// an empty one, so every language falls back to "?".
		FieldNames fieldNames = (FieldNames) getBaseManager(KEY_NAMES);
		if (fieldNames == null)
		{
			JPack values;
			try
			{
				values = coreData.getPackage(KEY_NAMES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack(); // empty package just to prevent null pointer exception
			}
			fieldNames = new FieldNames(values);
			register(KEY_NAMES, fieldNames);
		}
		return fieldNames.getName(languageId);
	}
	
	/**
	 * Get the string value for one of the Enum values in the given language.
	 *  
	 * @param enumID
	 *            the enum_id value to fetch the string for.
	 * @param languageId
	 *            the language ID (use 0 for default)
	 *            
	 * @return the string for the given enum_id in the given language
	 */
	public String getStringEnumValue(int enumID, int languageId)
	{
		StringEnums stringNames = getStringEnums();
		// getName(enumID) never returns null. An unknown enum ID gets an empty FieldNames, so the
		// result is "?" rather than an exception.
		return stringNames.getName(enumID).getName(languageId);
	}
	
	/**
	 * Returns all of the enum values for the field. If the field is not an StringEnum, there are none. Enum values can be
	 * retrieved from the FieldNames objects (each enum has a name in each language).
	 * 
	 * @return all of the enum values for the field
	 */
	public StringEnums getStringEnums()
	{
		// Created on first access and cached. If the field has no enum names stored, this is
		// backed by an empty record pack and getEnumIDs() returns an empty array.
		StringEnums stringNames = (StringEnums) getBaseManager(KEY_ENUM_VALUE_NAMES);
		if (stringNames == null)
		{
			JPack values;
			try
			{
				values = coreData.getPackage(KEY_ENUM_VALUE_NAMES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack(); // empty package just to prevent null pointer exception
			}
			stringNames = new StringEnums(values);
			register(KEY_ENUM_VALUE_NAMES, stringNames);
		}
		return stringNames;
	}
	

	/**
	 * Get the string value for one of the Enum values. The return value is based on the current LanguageID.
	 *  
	 * @param enumID
	 *            the enum_id value to fetch the string for.
	 *            
	 * @return the string for the given enum_id in the current language
	 */
	public String getStringEnumValue(int enumID)
	{
		// The language is read at each call, so the result follows changes to
		// Cumulus.getLanguageID().
		return getStringEnumValue(enumID, Cumulus.getLanguageID());
	}
	
	/** @see BaseManager#save */
	@Override
	public void save()
	{
		try
		{
			m_mgr.saveFieldDefinition(this);
		}
		catch (CumulusException e)
		{
			throw e;
		}
	}

	public static class FieldNames extends BaseManager
	{
		FieldNames(JPack coreData)
		{
			super(coreData, null);
		}
		/**
		 * Returns a name for a specific language ID. If the language ID does not exist in saved data, the default name is returned instead
		 * 
		 * @param languageID
		 *            the language ID for which to retrieve the name of this field value. Use 0 for default.
		 * @return the name of this field value (default name if language ID not found, "?" if there is no default name)
		 */
		public String getName(int languageID)
		{
			// The lookup order is the requested language, then entry 0, then "?". For example,
			// languageID 3 with only entry 0 = "Title" returns "Title", and with no entries at all
			// it returns "?".
			String option = getOption(languageID, (String) null);
			if (option == null)
			{
				option = getOption(0, "?");
			}
			return option;
		}
	}
	
	public static class StringEnums extends BaseManager
	{
		StringEnums(JPack coreData)
		{
			super(coreData, null);
		}
		
		/**
		 * Get the list of enum IDs.
		 * @return all of the stringenum IDs defined for this field.
		 */
		public int[] getEnumIDs()
		{
			// The array is sized by countItems() and filled in index order with each entry's key.
			// An entry whose key cannot be read is left as 0.
			int[] result = new int[coreData.countItems()];
			for (int i = 0; i < result.length; i++)
			{
				try
				{
					result[i] = coreData.getIndKey(i);
				}
				catch (JPack.NoSuchElementException e)
				{
					// we checked against countItems, so this should never happen and we can ignore it. still the compiler complains
				}
			}

			return result;
		}

		/**
		 * Retrieve the <code>FieldNames</code> object for a given enum ID. This object contains the names of the enum value in all stored languages.
		 * 
		 * @param enumID
		 *            the enum ID
		 * @return the <code>FieldNames</code> object for the enum ID
		 */
		public FieldNames getName(int enumID)
		{
			// One FieldNames is cached per enum ID. This includes IDs with no stored package,
			// which are registered backed by an empty record pack.
			FieldNames fieldNames = (FieldNames) getBaseManager(enumID);
			if (fieldNames == null)
			{
				JPack values;
				try
				{
					values = coreData.getPackage(enumID);
				}
				catch (JPack.NoSuchElementException e)
				{
					values = JPack.newRecordPack(); // empty package just to prevent null pointer exception
				}
				fieldNames = new FieldNames(values);
				register(enumID, fieldNames);
			}
			return fieldNames;
		}
	}
}
