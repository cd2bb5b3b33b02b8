package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.DateOnly;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified date-only field.
 */
@SuppressWarnings("deprecation")
public class DateOnlyFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public DateOnlyFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public DateOnlyFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an empty instance for given field UID. Min and max value are left unset,
	 * and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 *
	 * @see #DateOnlyFieldData(GUID, DateOnly, DateOnly)
	 * @see FieldDefinition
	 */
	public DateOnlyFieldData( GUID fieldUID )
	{
		// Null min and max leave both options absent.
		this( fieldUID, (Locale) null, (DateOnly) null, (DateOnly) null );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values.
	 * The locale remains unset.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum date contained in the field.
	 * @param maxValue the maximum date contained in the field.
	 *
	 * @see #DateOnlyFieldData(GUID, Locale, DateOnly, DateOnly)
	 * @see FieldDefinition
	 */
	public DateOnlyFieldData( GUID fieldUID, DateOnly minValue, DateOnly maxValue )
	{
		this( fieldUID,
			  (Locale) null,
			  minValue,
			  maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param locale the locale.
	 * @param minValue the minimum date contained in the field.
	 * @param maxValue the maximum date contained in the field.
	 */
	public DateOnlyFieldData( GUID fieldUID, Locale locale, DateOnly minValue, DateOnly maxValue )
	{
		// 2 and 5 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 2, 5 );
		if ( null != minValue )
		{
			// The int is widened to long for storage and cast back to int on read, so it
			// round-trips unchanged.
			setOption( MIN_VALUE, (long) minValue.getValue() );
		}
		if ( null != maxValue )
		{
			setOption( MAX_VALUE, (long) maxValue.getValue() );
		}
	}
	
	/** Returns minimum value contained in specified date-only field as a {@link DateOnly}. */
	public DateOnly getMinValue()
	{
		// With the option absent this reads 0, and the max getters fall back to 0x7fffffff, which
		// is Integer.MAX_VALUE. There is no hasOption check here, so an unset option returns these
		// numbers instead of an empty value.
		return new DateOnly( (int) getOption( MIN_VALUE, 0L ) );
	}
	
	/** Returns minimum value contained in specified date-only field as a {@link DateOnlyFieldValue}. */
	public DateOnlyFieldValue getMinimumValue()
	{
		// Reads the same stored option as getMinValue, wrapped as a DateOnlyFieldValue instead.
		return new DateOnlyFieldValue( (int) getOption( MIN_VALUE, 0L ) );
	}
	
	/** Returns maximum value contained in specified date-only field as a {@link DateOnly}. */
	public DateOnly getMaxValue()
	{
		return new DateOnly( (int) getOption( MAX_VALUE, 0x7fffffffL ) );
	}
	
	/** Returns maximum value contained in specified date-only field as a {@link DateOnlyFieldValue}. */
	public DateOnlyFieldValue getMaximumValue()
	{
		return new DateOnlyFieldValue( (int) getOption( MAX_VALUE, 0x7fffffffL ) );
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
		return FieldDataType.DATE_ONLY;
	}
}
