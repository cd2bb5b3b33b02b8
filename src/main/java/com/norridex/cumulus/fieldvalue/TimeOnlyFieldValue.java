package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.PlatformUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Concrete implementation of the FieldValue interface for representing a 
 * time-only value.
 * 
 */
public class TimeOnlyFieldValue implements FieldValue {
	
    /**
     * Hour, minute and second print with two digits. The choice part prints nothing for 0 ms and
     * ".ddd" otherwise. Example: 3723045 gives "01:02:03.045". Digits follow the default locale,
     * not the locale argument.
     */
    private static final MessageFormat MESSAGE_FORMAT = new MessageFormat(
        "{0,number,00}:{1,number,00}:{2,number,00}{3,choice,0#| 0<.{3,number,000}}"
    );
    
    private boolean hasValue;
    /**
     * Milliseconds as hours * 3600000 + minutes * 60000 + seconds * 1000 + ms. Hours are not
     * wrapped at 24.
     */
    private int coreValue;    
    
    /**
     * Constructor. Initially has no value.
     */
    public TimeOnlyFieldValue() {
        this.hasValue = false;
    }
    
    /**
     * Constructor. Sets the given time in milliseconds as value.
     * @param coreValue
     */
    public TimeOnlyFieldValue( final int coreValue ) {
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
     * Returns string containing the value of this field.
     */
    public String getDisplayString() {
        return getDisplayString( PlatformUtils.getFormatLocale() );
    }
    
    /**
     * @return Returns string containing the value of this field in the 
     * provided locale.
     */
    public String getDisplayString( final Locale locale ) {
        String result;
        if( this.hasValue ) {            
            // locale is not used here.
            result = MESSAGE_FORMAT.format( 
            	new Object[] {
            		getHour(), getMinute(), getSecond(), getMilliSecond()
            	}, 
            	new StringBuffer(), null 
            ).toString();
        } else {
            result = "";
        } // if        
        return result;
    }

    /**
     * Sets the value of the field, interpreting the provided Display string. 
     * @param str The string representing the time-only value
     */
    public void setFromDisplayString( final String str ) throws InvalidArgumentException {
        setFromDisplayString( PlatformUtils.getFormatLocale(), str );        
    }
    
    /**
     * Sets the value of the field, interpreting the provided Display string. 
     * @param str The string representing the time-only value
     * @param locale The locale; not used
     */
    public void setFromDisplayString( final Locale locale, final String str ) throws InvalidArgumentException {
        // Splits on ':' and '.' and reads up to four integers as hour, minute, second and
        // millisecond. Missing ones stay 0 and extra ones are ignored. "12:30" gives 45000000.
        // Parts are not range-checked, so "0:90" reads as 01:30.
        final StringTokenizer stringTokenizer = new StringTokenizer( str, ":." );
        final int[] coreTime = new int[] { 0, 0, 0, 0 };
        int i = 0;
        while( stringTokenizer.hasMoreTokens() && i < coreTime.length ) {
            // The fourth token is a whole number of milliseconds, so "1:2:3.5" means 5 ms, not
            // 500. A non-numeric token throws NumberFormatException from parseInt.
            coreTime[i++] = Integer.parseInt( stringTokenizer.nextToken() );
        } // while
        this.coreValue = ((((coreTime[0] * 60) + coreTime[1]) * 60) + coreTime[2]) * 1000 + coreTime[3];
        this.hasValue = true;
    } // setFromDisplayString()
    
    public int getHour() {
        return this.coreValue / 3600000;
    }
    
    public void setHour( final int value ) {
        setCoreValue( value, getMinute(), getSecond(), getMilliSecond() );
    }
    
    public int getMinute() {
        return (this.coreValue / 60000) % 60;
    }
    
    public void setMinute( final int value ) {
    	setCoreValue( getHour(), value, getSecond(), getMilliSecond() );
    }
    
    public int getSecond() {
        return (this.coreValue / 1000) % 60;
    }
    
    public void setSecond( final int value ) {
    	setCoreValue( getHour(), getMinute(), value, getMilliSecond() );
    }
    
    public int getMilliSecond() {
        return this.coreValue % 1000;
    }
    
    public void setMillisecond( final int value ) {
    	setCoreValue( getHour(), getMinute(), getSecond(), value );
    }
    
    /**
     * Sets the internal time representation from its parts, carrying
     * overflows and borrowing for negative parts.
     */
    private void setCoreValue( int hours, int minutes, int seconds, int millis ) {
        // Order matters: each borrow can push the next larger part negative, and the following
        // step then handles it. Example: 00:01:00.000 with setMillisecond(-1) becomes
        // 00:00:59.999. A borrow takes exactly one unit and resets the part to its maximum,
        // whatever the negative amount.
        if( millis > 999 ) {
            seconds += millis / 1000;
            millis %= 1000;
        } else if( millis < 0 && ( seconds > 0 || minutes > 0 || hours > 0 ) ) {
            seconds--;
            millis = 999;
        }
        if( seconds > 59 ) {
            minutes += seconds / 60;
            seconds %= 60;
        } else if( seconds < 0 && ( minutes > 0 || hours > 0 ) ) {
            minutes--;
            seconds = 59;
        }
        if( minutes > 60 ) {
            hours += minutes / 60;
            minutes %= 60;
        } else if( minutes < 0 && hours > 0 ) {
            hours--;
            minutes = 59;
        }
        // With nothing left to borrow from, negative parts are clamped to 0: setMinute(-5) at
        // 00:00:10 keeps 00:00:10.
        hours = Math.max( 0, hours );
        minutes = Math.max( 0, minutes );
        seconds = Math.max( 0, seconds );
        millis = Math.max( 0, millis );
        
        this.coreValue = ((((hours * 60) + minutes) * 60) + seconds) * 1000 + millis;
        this.hasValue = true;
    }
    
    /**
     * @return Returns the internal time representation.
     */
    public int getCoreValue() {
        return this.coreValue;
    }
    
    /**
     * No check is made. A negative coreValue makes the getters return zero or negative parts.
     */
    public void setCoreValue( final int coreValue ) {
        this.coreValue = coreValue;
        this.hasValue = true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
	@Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        final TimeOnlyFieldValue that = (TimeOnlyFieldValue)o;

        return hasValue == that.hasValue && coreValue == that.coreValue;
    }

    @Override
    public int hashCode() {
        int result = hasValue ? 1 : 0;
        result = 31 * result + coreValue;
        return result;
    }
}
