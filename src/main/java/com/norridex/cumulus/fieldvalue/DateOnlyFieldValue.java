package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.PlatformUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Concrete implementation of the FieldValue interface for representing a 
 * date-only value.
 * 
 */
public class DateOnlyFieldValue implements FieldValue {
	/**
	 * Packs a date into one int as ((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day. Example:
	 * 15 March 2024 gives 4002024 * 512 + 3 * 32 + 15 = 2049036399. Year + UIU_YEAR_OFFSET must
	 * stay below 4194304 (2^31 / 512), so years above 194303 overflow the int.
	 */
	private static int UIU_YEAR_OFFSET = 4000000;
    
    private boolean hasValue;
    /**
     * Kept when the value is cleared. equals and hashCode still read it, so two cleared values
     * match only if their old coreValue matches.
     */
    private int coreValue;    
    
    /**
     * Constructor. Initally has no value.
     */
    public DateOnlyFieldValue() {
        this.hasValue = false;
    }
    
    /**
     * Constructor. Sets the given internal date representation as value.
     * @param coreValue
     */
    public DateOnlyFieldValue(final int coreValue) {
        this.hasValue = true;
        this.coreValue = coreValue;
    }
    
    /**
     * Determines if the variable has a value.
     */
    public boolean hasValue() {
        return this.hasValue;
    }
    
    /**
     * Clears the value.
     */
    public void clearValue() {
        this.hasValue = false;
    }
    
    /**
     * Returns a string containing the value of this field.
     */
    public String getDisplayString() {
        return getDisplayString( PlatformUtils.getFormatLocale() );
    }    
    
    /**
     * @return Returns a date formatted according to the provided locale.
     */
    public String getDisplayString( final Locale locale ) {
        // The layout depends on which parts are known. Month 0 shows the year alone, day 0 shows
        // month/year, and otherwise a full locale date is shown. A negative year is shown as its
        // absolute value plus " B.C.".
        String result;
        if( this.hasValue ) {
            int d = getDay();
            int m = getMonth();
            int y = getYear();
            StringBuilder sb;
            if( m == 0 ) {
                sb = new StringBuilder( String.valueOf( Math.abs( y ) ) );
            } else if( d == 0 ) {
                sb = new StringBuilder( String.valueOf( m ) )
                    .append( '/' )
                    .append( Math.abs( y ) );
            } else {
                final Calendar cal = Calendar.getInstance( locale );
                // Calendar months are zero-based. The calendar is lenient by default, so a day
                // past the month end rolls over: day 31 of month 2 in 2023 shows as 3 March.
                cal.set( Math.abs( y ), m - 1, d );
                final DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM, locale );
                sb = new StringBuilder( dateFormat.format( cal.getTime() ) );
            } // if
            
            // setFromDisplayString looks for this exact suffix and negates the year again.
            if( y < 0 ) {
                sb.append( " B.C." );
            } // if 
            result = sb.toString();
        } else {
            result = "";
        } // if            
        return result;
    } // getDisplayString()
    
    /**
     * Returns the value as year-month-day string.
     * @return the date as year-month-day, or an empty string if there is no value. 
     */
    public String getUniversalDisplayString() {
    	// There is no zero padding and no B.C. suffix: 5 March 44 B.C. gives "-44-3-5", and
    	// unknown parts print as 0.
    	final String s;
    	if (this.hasValue) {
    	    final StringBuilder sb = new StringBuilder();
    	    sb.append( getYear() );
    	    sb.append("-");
    	    sb.append( getMonth() );
    	    sb.append("-");
    	    sb.append( getDay() );
    		s = sb.toString();
    	} else {
    		s = "";
    	}
    	return s;
    }
    
    /**
     * Sets the value of the field based on the current format locale.
     * 
     * @param str The string representing the date-only value
     * @throws InvalidArgumentException
     */
    public void setFromDisplayString( final String str ) throws InvalidArgumentException {
        setFromDisplayString( PlatformUtils.getFormatLocale(), str );
    }
    
    /**
     * Sets the value of the field based on the formatting of the provided 
     * locale.
     */
    public void setFromDisplayString( final Locale locale, final String str ) throws InvalidArgumentException {
        // After " B.C." is stripped, three shapes are accepted: digits only (year), exactly one
        // '/' (month/year), or a date that DateFormat MEDIUM, and then SHORT, can parse. A null
        // str throws NullPointerException.
        int year, month, day;
        
        // If a trailing " B.C." string exists, remove it...
        String d = str;
        // Everything from the last " B.C." on is dropped, including any text after it.
        final int offset = str.lastIndexOf( " B.C." );
        if( offset != -1 ) {
            d = str.substring( 0, offset );
        } // if

        // check if string was one number for year only
        boolean bYearOnly = true;
        // An empty remainder counts as year-only and then fails in Integer.valueOf, as does a
        // digit run beyond int range. Both become InvalidArgumentException.
        for( int i = 0; i < d.length(); i++ ) {
        	if( ( d.charAt( i ) < '0' ) || ( d.charAt( i ) > '9' ) ) {
        		bYearOnly = false;
        	} // if
        } // for
        
        if( bYearOnly ) {
        	try {
        		year = Integer.valueOf( d );
	        	day = month = 0;
        	} catch( final NumberFormatException ex ) {
        		throw new InvalidArgumentException( "Invalid argument at position " + 0 + ": " + d, 0, 0, null, 0, null, null, null );
        	} // catch
        } else {
        	int pos = d.indexOf( '/' );
        	// Example: "3/2024" gives month 3, year 2024, day 0. Only the month is checked, against
        	// the 0-15 its four bits hold.
        	if( ( pos != -1 ) && ( pos == d.lastIndexOf( '/' ) ) ) {
        		// try to parse string for month/year format
        		try {
        			year = Integer.valueOf( d.substring( pos + 1 ) );
        		} catch( final NumberFormatException ex ) {
	        		throw new InvalidArgumentException( "Invalid argument at position " + ( pos + 1 ) + ": " + d, 0, 0, null, 0, null, null, null );
        		} // catch
        		try {
        			month = Integer.valueOf( d.substring( 0, pos ) );
	        		day = 0;
        		} catch( final NumberFormatException ex ) {
	        		throw new InvalidArgumentException( "Invalid argument at position 0: " + d, 0, 0, null, 0, null, null, null );
        		} // catch
        		if( ( month < 0 ) || ( month > 15 ) ) {
	        		throw new InvalidArgumentException( "Invalid argument at position 0: " + d, 0, 0, null, 0, null, null, null );
        		} // if
        	} else {
	        	// try to parse the string using DateFormat
	        	final DateFormat df = DateFormat.getDateInstance( DateFormat.MEDIUM, locale );
	            final Calendar cal = Calendar.getInstance( locale );
	            try {
	                cal.setTime( df.parse( d ) );
	            } catch( final ParseException ex ) {
	                try {
		        		final DateFormat df2 = DateFormat.getDateInstance( DateFormat.SHORT, locale );
		        		cal.setTime( df2.parse( d ) );
	                } catch( final ParseException e ) {
		        		// Reports the offset and message of the MEDIUM attempt, not the SHORT one.
		        		throw new InvalidArgumentException( "Invalid argument at position " +  ex.getErrorOffset() + ": " + ex.getMessage(), 0, 0, null, 0, null, null, null );
					} // catch
	            } // catch
	            year = cal.get( Calendar.YEAR );
	            month = cal.get( Calendar.MONTH ) + 1;
	            day = cal.get( Calendar.DAY_OF_MONTH );
        	} // if
        } // if
        
        if( month == 0 ) {
        	// if month is unknown, day is unknown too
        	day = 0;
        } // if
        
        // Negation happens after parsing, so the digit check and Integer.valueOf only ever see the
        // unsigned year.
        if( offset != -1 ) {
        	// a trailing " B.C." marks a negative year
        	year = -year;
        } // if
        
        // Set the internal date representation
        this.coreValue = ((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day;
        this.hasValue = true;
    } // setFromDisplayString()
    
    public int getYear() {
        // The arithmetic shift keeps the sign, so B.C. years come back negative.
        return (this.coreValue >> 9) - UIU_YEAR_OFFSET;
    }
    
    public int getMonth() {
        return (this.coreValue >> 5) & 0xF;
    }

    public int getDay() {
        return this.coreValue & 0x1F;
    }
    
    /**
     * Sets the value of the field to the provided day, month, and year values.
     * @param day ranges from 1-31, use 0 for unknown/unspecified
     * @param month ranges from 1-12, use 0 for unknown/unspecified
     * @param year any value, use 0 for unknown/unspecified
     */
    public void setValue( final int day, final int month, final int year ) {
        // No range checks are made. The same field limits as in setFromDisplayString apply.
        this.coreValue = (((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day);
        this.hasValue = true;
    }
    
    /**
     * @return Returns the internal date representation.
     */
    public int getCoreValue() {
        return this.coreValue;
    }
    
    /**
     * Sets the internal date representation.
     * @param coreValue
     */
    public void setCoreValue( final int coreValue ) {
        this.coreValue = coreValue;
        this.hasValue = true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
	@Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        final DateOnlyFieldValue that = (DateOnlyFieldValue)o;

        // Compared even when neither side has a value.
        if( coreValue != that.coreValue ) return false;
        if( hasValue != that.hasValue ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = hasValue ? 1 : 0;
        result = 31 * result + coreValue;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayString();
    }
}
