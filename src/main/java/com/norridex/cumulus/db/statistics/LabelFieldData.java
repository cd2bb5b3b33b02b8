package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified field.
 */
@SuppressWarnings("deprecation")
public class LabelFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public LabelFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public LabelFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are left unset,
	 * and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 *
	 * @see #LabelFieldData(GUID, Locale, LabelFieldValue, LabelFieldValue)
	 * @see FieldDefinition
	 */
	public LabelFieldData( GUID fieldUID )
	{
		// Null values leave min and max absent. The getters then return the int extremes rather
		// than an empty value.
		this( fieldUID, (LabelFieldValue) null, (LabelFieldValue) null );
	}

	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum label value contained in the field.
	 * @param maxValue the maximum label value contained in the field.
	 *
	 * @see #LabelFieldData(GUID, Locale, LabelFieldValue, LabelFieldValue)
	 * @see FieldDefinition
	 */
	public LabelFieldData( GUID fieldUID, LabelFieldValue minValue, LabelFieldValue maxValue )
	{
		this( fieldUID, (Locale) null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param locale the locale.
	 * @param minValue the minimum label value contained in the field.
	 * @param maxValue the maximum label value contained in the field.
	 */
	public LabelFieldData( GUID fieldUID, Locale locale, LabelFieldValue minValue, LabelFieldValue maxValue )
	{
		// 7 and 8 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 7, 8 );
		if ( null != minValue )
		{
			// Only the label's ID is stored, widened to long. The getters return that ID as an
			// int, not as a LabelFieldValue.
			setOption( MIN_VALUE, (long) minValue.getID() );
		}
		if ( null != maxValue )
		{
			setOption( MAX_VALUE, (long) maxValue.getID() );
		}
	}
	
	/** Returns minimum value contained in specified label field. */
	public int getMinValue()
	{
		// An absent min reads Integer.MIN_VALUE and an absent max reads Integer.MAX_VALUE. There
		// is no hasOption check, so an unset field looks the same as one whose stored IDs are
		// exactly these extremes.
		return (int) getOption( MIN_VALUE, -2147483648L );
	}
	
	/** Returns maximum value contained in specified label field. */
	public int getMaxValue()
	{
		return (int) getOption( MAX_VALUE, 2147483647L );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMinValue()
	{
		return String.valueOf( getMinValue() );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMaxValue()
	{
		return String.valueOf( getMaxValue() );
	}
	
	/** {@inheritDoc} */
	@Override
	protected FieldDataType getFieldDataType()
	{
		return FieldDataType.LABEL;
	}
}
