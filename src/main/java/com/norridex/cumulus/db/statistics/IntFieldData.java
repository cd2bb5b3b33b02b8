package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified integer field.
 */
@SuppressWarnings("deprecation")
public class IntFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public IntFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public IntFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are set to
	 * Integer.MIN_VALUE and Integer.MAX_VALUE, respectively, and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 *
	 * @see #IntFieldData(GUID, int, int)
	 * @see FieldDefinition
	 */
	public IntFieldData( GUID fieldUID )
	{
		// Integer.MIN_VALUE to Integer.MAX_VALUE covers every int and matches the getters'
		// fallbacks.
		this( fieldUID, Integer.MIN_VALUE, Integer.MAX_VALUE );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum integer value contained in the field.
	 * @param maxValue the maximum integer value contained in the field.
	 *
	 * @see #IntFieldData(GUID, Locale, int, int)
	 * @see FieldDefinition
	 */
	public IntFieldData( GUID fieldUID, int minValue, int maxValue )
	{
		this( fieldUID, (Locale) null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param locale the locale.
	 * @param minValue the minimum integer value contained in the field.
	 * @param maxValue the maximum integer value contained in the field.
	 */
	public IntFieldData( GUID fieldUID, Locale locale, int minValue, int maxValue )
	{
		// 2 and 0 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 2, 0 );
		// Widened to long for storage; the getters cast back to int.
		setOption( MIN_VALUE, (long) minValue );
		setOption( MAX_VALUE, (long) maxValue );
	}
	
	/** Returns minimum value contained in specified integer field. */
	public int getMinValue()
	{
		// The fallback -2147483648L is Integer.MIN_VALUE, so an absent option reads as the
		// full-range default. The cast keeps the low 32 bits, so a stored 4294967301 (2^32 + 5)
		// would read as 5.
		return (int) getOption( MIN_VALUE, -2147483648L );
	}
	
	/** Returns maximum value contained in specified integer field. */
	public int getMaxValue()
	{
		// 0x7fffffffL is Integer.MAX_VALUE.
		return (int) getOption( MAX_VALUE, 0x7fffffffL );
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
		return FieldDataType.INTEGER;
	}
}
