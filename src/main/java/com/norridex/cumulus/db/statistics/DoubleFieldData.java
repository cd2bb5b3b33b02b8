package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified double field.
 */
@SuppressWarnings("deprecation")
public class DoubleFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public DoubleFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public DoubleFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are set to
	 * -1.7976931348623157e308 and Double.MAX_VALUE respectively, and the locale is set to null.
	 * 
	 * @param fieldUID UID of the double field.
	 *
	 * @see #DoubleFieldData(GUID, double, double)
	 * @see FieldDefinition
	 */
	public DoubleFieldData( GUID fieldUID )
	{
		// -1.7976931348623157e308 is -Double.MAX_VALUE, the most negative finite double.
		// Double.MIN_VALUE would not do here, since it is the smallest positive value.
		this( fieldUID, -1.7976931348623157e308, Double.MAX_VALUE );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale set to null.
	 * 
	 * @param fieldUID UID of the double field.
	 * @param minValue the minimum double value contained in the field.
	 * @param maxValue the maximum double value contained in the field.
	 *
	 * @see #DoubleFieldData(GUID, Locale, double, double)
	 * @see FieldDefinition
	 */
	public DoubleFieldData( GUID fieldUID, double minValue, double maxValue )
	{
		this( fieldUID, null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the double field.
	 * @param locale the locale.
	 * @param minValue the minimum double value contained in the field.
	 * @param maxValue the maximum double value contained in the field.
	 */
	public DoubleFieldData( GUID fieldUID, Locale locale, double minValue, double maxValue )
	{
		// 3 and 0 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 3, 0 );
		// Stored as doubles, not as widened longs like the integer subclasses.
		setOption( MIN_VALUE, minValue );
		setOption( MAX_VALUE, maxValue );
	}
	
	/** Returns minimum value contained in specified double field. */
	public double getMinValue()
	{
		// With the options absent, these fallbacks give the same full finite range that the
		// single-argument constructor sets.
		return getOption( MIN_VALUE, -1.7976931348623157e308 );
	}
	
	/** Returns maximum value contained in specified double field. */
	public double getMaxValue()
	{
		return getOption( MAX_VALUE, Double.MAX_VALUE );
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
		return FieldDataType.DOUBLE;
	}
}
