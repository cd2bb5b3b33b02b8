package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified date field.
 */
@SuppressWarnings("deprecation")
public class DateFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public DateFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public DateFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Creates an instance for given field UID. Min and max value are left unset,
	 * and the locale is set to null.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 *
	 * @see #DateFieldData(GUID, Date, Date)
	 * @see FieldDefinition
	 */
	public DateFieldData( GUID fieldUID )
	{
		this( fieldUID, (Date) null, (Date) null );
	}
	
	/**
	 * Creates an instance with the specified field UID, minimum and maximum values,
	 * locale set to null and the current default timezone offset.
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param minValue the minimum date contained in the field.
	 * @param maxValue the maximum date contained in the field.
	 *
	 * @see #DateFieldData(GUID, Locale, Date, Date, int)
	 * @see FieldDefinition
	 */
	public DateFieldData( GUID fieldUID, Date minValue, Date maxValue )
	{
		// getOffset returns milliseconds, so dividing by 1000 gives seconds. For example, an
		// offset of 7200000 ms becomes 7200. The offset is taken at construction time, daylight
		// saving included.
		this( fieldUID,
			  (Locale) null,
			  minValue,
			  maxValue,
			  TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / 1000 );
	}
	
	/**
	 * Creates an instance for given field UID, minimum and maximum values and locale.
	 * <p>
	 * The timezone offset is given in seconds, e.g.:
	 * <br><code>java.util.TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / 1000;</code>
	 * 
	 * @param fieldUID UID of the field to build index data for.
	 * @param locale the locale.
	 * @param minValue the minimum date contained in the field.
	 * @param maxValue the maximum date contained in the field.
	 * @param timeZoneOffset timezone offset in seconds.
	 */
	public DateFieldData( GUID fieldUID, Locale locale, Date minValue, Date maxValue, int timeZoneOffset )
	{
		super( fieldUID, locale, 4, 0 );
		if ( null != minValue )
		{
			// Stored in whole seconds, so the millisecond part is dropped. Integer division
			// truncates toward zero, so -1500 ms becomes -1 s.
			setOption( MIN_VALUE, minValue.getTime() / 1000 );
		}
		if ( null != maxValue )
		{
			setOption( MAX_VALUE, maxValue.getTime() / 1000 );
		}
		setOption( FIELD_TIMEZONE_OFFSET, timeZoneOffset );
	}
	
	/** Returns the timezone offset of the specified field in seconds. */
	public int getTimeZoneOffset()
	{
		return getOption( FIELD_TIMEZONE_OFFSET, 0 );
	}
	
	/** Returns minimum value contained in specified date field as a {@link Date}. */
	public Date getMinValue()
	{
		// With the option absent this reads 0, the epoch. Example: a stored 1234 becomes 1234000
		// ms.
		return new Date( getOption( MIN_VALUE, 0L ) * 1000);
	}
	
	/** Returns maximum value contained in specified date field as a {@link Date}. */
	public Date getMaxValue()
	{
		return new Date( getOption( MAX_VALUE, 0L ) * 1000 );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMinValue()
	{
		// Raw values are the stored seconds, not formatted dates.
		return String.valueOf( getOption( MIN_VALUE, 0L ) );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMaxValue()
	{
		return String.valueOf( getOption( MAX_VALUE, 0L ) );
	}
	
	/** {@inheritDoc} */
	@Override
	protected FieldDataType getFieldDataType()
	{
		return FieldDataType.DATE;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getFullDisplayString()
	{
		Date minValue = getMinValue();
		// Shift the date by the difference between the stored timezone offset
		// and the default timezone's offset at that date.
		int timeZoneOffsetForCurrentDate = TimeZone.getDefault().getOffset( minValue.getTime() ) / 1000;
		int timeZoneOffsetStoredInListValue = getTimeZoneOffset();
		// Example: a stored offset of 3600 and a default-zone offset of 7200 at that date give
		// diff -3600. That moves the instant back one hour, so the default-zone formatter shows
		// the wall time of the stored zone.
		int diff = timeZoneOffsetStoredInListValue - timeZoneOffsetForCurrentDate;
		minValue = new Date( minValue.getTime() + (diff * 1000) );
		// Level 1 formats the year only, level 2 month and year, and any other level a medium
		// date.
		switch ( getLevel() )
		{
		case 1:
			return new SimpleDateFormat("yyyy", getLocale() ).format( minValue );
		case 2:
			return new SimpleDateFormat("MMMM yyyy", getLocale() ).format( minValue );
		default:
			return DateFormat.getDateInstance( DateFormat.MEDIUM, getLocale() ).format( minValue );
		}
	}
}
