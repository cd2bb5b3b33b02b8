package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified data size field.
 */
@SuppressWarnings("deprecation")
public class DataSizeFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public DataSizeFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public DataSizeFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an empty instance for given field UID. Min and max value are left unset,
	 * and the locale is set to null.
	 * 
	 * @param fieldUID UID of the data size field.
	 *
	 * @see #DataSizeFieldData(GUID, DataSizeFieldValue, DataSizeFieldValue)
	 * @see FieldDefinition
	 */
	public DataSizeFieldData( GUID fieldUID )
	{
		// Null min and max leave both options absent, and the getters treat that as unset rather
		// than as zero.
		this( fieldUID, (DataSizeFieldValue) null, (DataSizeFieldValue) null );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale set to null.
	 * 
	 * @param fieldUID UID of the data size field.
	 * @param minValue the minimum value contained in the field.
	 * @param maxValue the maximum value contained in the field.
	 *
	 * @see #DataSizeFieldData(GUID, Locale, DataSizeFieldValue, DataSizeFieldValue)
	 * @see FieldDefinition
	 */
	public DataSizeFieldData( GUID fieldUID, DataSizeFieldValue minValue, DataSizeFieldValue maxValue )
	{
		this( fieldUID, (Locale) null, minValue, maxValue );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * 
	 * @param fieldUID UID of the data size field.
	 * @param locale the locale.
	 * @param minValue the minimum value contained in the field.
	 * @param maxValue the maximum value contained in the field.
	 */
	public DataSizeFieldData( GUID fieldUID, Locale locale, DataSizeFieldValue minValue, DataSizeFieldValue maxValue )
	{
		// 9 and 4 are stored as the field type and value interpretation codes.
		super( fieldUID, locale, 9, 4 );
		if ( null != minValue )
		{
			// Stores the value's core value. getMinValue wraps it back into a DataSizeFieldValue.
			setOption( MIN_VALUE, minValue.getCoreValue() );
		}
		if ( null != maxValue )
		{
			setOption( MAX_VALUE, maxValue.getCoreValue() );
		}
	}
	
	/** Returns minimum value contained in specified data size field as a {@link DataSizeFieldValue}. */
	public DataSizeFieldValue getMinValue()
	{
		// This tells an unset option apart from a stored zero. An absent option yields a
		// no-argument DataSizeFieldValue, never null.
		if ( hasOption( MIN_VALUE ) )
		{
			return new DataSizeFieldValue( getOption( MIN_VALUE, 0L ) );
		}
		return new DataSizeFieldValue();
	}
	
	/** Returns maximum value contained in specified data size field as a {@link DataSizeFieldValue}. */
	public DataSizeFieldValue getMaxValue()
	{
		if ( hasOption( MAX_VALUE ) )
		{
			return new DataSizeFieldValue( getOption( MAX_VALUE, 0x7fffffffffffffffL ) );
		}
		return new DataSizeFieldValue();
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMinValue()
	{
		// getMinValue never returns null, so this is the value's own string form and never the
		// text "null".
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
		return FieldDataType.DATA_SIZE;
	}
}
