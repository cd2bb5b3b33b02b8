package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified boolean field.
 */
@SuppressWarnings("deprecation")
public class BooleanFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public BooleanFieldData()
	{
		// Externalizable requires a public no-arg constructor. readExternal later replaces this
		// empty pack with the one read from the stream.
		super( JPack.newRecordPack() );
	}
	
	/**
	 * Wraps an existing pack unchanged. FieldDataType.BOOLEAN uses this to rebuild instances from
	 * stored data.
	 */
	public BooleanFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are set to
	 * <code>false</code> and <code>true</code>, and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 */
	public BooleanFieldData( GUID fieldUID )
	{
		this( fieldUID, false, true );
	}
	
	/**
	 * Creates an instance with the specified field UID, minimum and maximum values
	 * and locale set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum boolean value contained in the field.
	 * @param maxValue the maximum boolean value contained in the field.
	 *
	 * @see #BooleanFieldData(GUID, Locale, boolean, boolean)
	 */
	public BooleanFieldData( GUID fieldUID, boolean minValue, boolean maxValue )
	{
		this( fieldUID, (Locale) null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the boolean field.
	 * @param locale the locale.
	 * @param minValue the minimum boolean value contained in the field.
	 * @param maxValue the maximum boolean value contained in the field.
	 */
	public BooleanFieldData( GUID fieldUID, Locale locale, boolean minValue, boolean maxValue )
	{
		// The 1 and 0 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 1, 0 );
		// Booleans are stored as the longs 0 and 1.
		setOption( MIN_VALUE, minValue ? 1L : 0L );
		setOption( MAX_VALUE, maxValue ? 1L : 0L );
	}
	
	/** Returns minimum value contained in specified boolean field. */
	public boolean getMinValue()
	{
		// Any nonzero stored value reads as true. With the options absent, min reads false and max
		// reads true, the same range the single-argument constructor sets.
		return getOption( MIN_VALUE, 0L ) != 0L;
	}
	
	/** Returns maximum value contained in specified boolean field. */
	public boolean getMaxValue()
	{
		return getOption( MAX_VALUE, 1L ) != 0L;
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
		return FieldDataType.BOOLEAN;
	}
}
