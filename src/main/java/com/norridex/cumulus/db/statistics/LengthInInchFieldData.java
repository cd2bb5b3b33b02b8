package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified field.
 */
@SuppressWarnings("deprecation")
public class LengthInInchFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public LengthInInchFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public LengthInInchFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are left unset,
	 * and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 *
	 * @see #LengthInInchFieldData(GUID, LengthInInchFieldValue, LengthInInchFieldValue)
	 * @see FieldDefinition
	 */
	public LengthInInchFieldData( GUID fieldUID )
	{
		// Null min and max leave both options absent.
		this( fieldUID, (LengthInInchFieldValue) null, (LengthInInchFieldValue) null );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and the locale
	 * set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum value contained in the field.
	 * @param maxValue the maximum value contained in the field.
	 *
	 * @see #LengthInInchFieldData(GUID, Locale, LengthInInchFieldValue, LengthInInchFieldValue)
	 * @see FieldDefinition
	 */
	public LengthInInchFieldData( GUID fieldUID, LengthInInchFieldValue minValue, LengthInInchFieldValue maxValue )
	{
		this( fieldUID, (Locale) null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param locale the locale.
	 * @param minValue the minimum value contained in the field.
	 * @param maxValue the maximum value contained in the field.
	 */
	public LengthInInchFieldData( GUID fieldUID, Locale locale, LengthInInchFieldValue minValue, LengthInInchFieldValue maxValue )
	{
		// 3 and 3 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 3, 3 );
		if ( null != minValue )
		{
			// Stores the value's core value. getMinValue wraps it back into a
			// LengthInInchFieldValue.
			setOption( MIN_VALUE, minValue.getCoreValue() );
		}
		if ( null != maxValue )
		{
			setOption( MAX_VALUE, maxValue.getCoreValue() );
		}
	}
	
	/** Returns minimum value contained in specified length-in-inch field as a {@link LengthInInchFieldValue}. */
	public LengthInInchFieldValue getMinValue()
	{
		// An absent option yields a value built without a number rather than one built from the
		// extreme fallback. This keeps unset and stored values distinguishable.
		if ( hasOption( MIN_VALUE ) )
		{
			return new LengthInInchFieldValue( null, getOption( MIN_VALUE, -1.7976931348623157e308 ) );
		}
		return new LengthInInchFieldValue( null );
	}
	
	/** Returns maximum value contained in specified length-in-inch field as a {@link LengthInInchFieldValue}. */
	public LengthInInchFieldValue getMaxValue()
	{
		if ( hasOption( MAX_VALUE ) )
		{
			return new LengthInInchFieldValue( null, getOption( MAX_VALUE, Double.MAX_VALUE ) );
		}
		return new LengthInInchFieldValue( null );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMinValue()
	{
		// getMinValue never returns null, so this is the value's own string form.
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
		return FieldDataType.LENGTH_IN_INCH;
	}
}
