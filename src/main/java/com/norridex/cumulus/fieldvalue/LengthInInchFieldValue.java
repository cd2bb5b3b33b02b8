package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.constants.MeasurementUnit;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

/**
 * The value lives on the native side. equals and hashCode are built from the native getters.
 */
public class LengthInInchFieldValue implements FieldValue {
    
	private long m_native;
	
	private LengthInInchFieldValue( final long m_native ) {
		this.m_native = m_native;
	}
	
	/**
	 * A null session is passed through to initNative1, as in the double constructor without a
	 * session.
	 */
	public LengthInInchFieldValue() {
		this( (CumulusSession)null );
	}
	
	public LengthInInchFieldValue( final CumulusSession cumulusSession ) {
		initNative1( cumulusSession );
	}

	private native void initNative1( final CumulusSession cumulusSession );
	
	public LengthInInchFieldValue( final double value ) {
		// setCoreValue works through native code, so the native side must be initialised first.
		initNative1( (CumulusSession)null );
		setCoreValue( value );
	}
	
	public LengthInInchFieldValue( final CumulusSession cumulusSession, final double value ) {
		initNative1( cumulusSession );
		setCoreValue( value );
	}
	
	public boolean hasValue() {
		return hasValue1();
	}
	
	private native boolean hasValue1();
	
    /**
     * Clears the value (sets it to no value).
     */
	public void clearValue() {
		clearValue1();		
	}
    
	private native void clearValue1();
	
    /**
     * Returns a Display string containing the value of this field.
     * @return the Display string.
     */
	public String getDisplayString() {
		return getDisplayString1();
	}
	
	private native String getDisplayString1();
	
    /**
     * Returns a String containing the value of this field in the provided 
     * locale.
     * @param locale - the locale
     * @return the Display string for <code>locale</code>.
     */
	public String getDisplayString( final Locale locale ) {
		return getDisplayString2( locale.toString() );
	}
	
	private native String getDisplayString2( final String locale );
	
	/**
	 * Returns a String containing the value of this field in the provided
	 * locale and measurement unit.
	 * @param locale the locale
	 * @param measurementUnit the measurement unit
	 * @return the Display string in the given measurement unit.
	 */
	public String getDisplayString( final Locale locale, final MeasurementUnit measurementUnit ) {
		// The unit is passed by its ID. A null locale or unit throws NullPointerException.
		return getDisplayString3( locale.toString(), measurementUnit.getID() );
	}
	
	private native String getDisplayString3( final String locale, final int measurementUnitId );
	
	/**
	 * Sets the value of the field, interpreting the provided Display string 
	 * using the current formatter locale.
	 * @param str - the Display string
	 * @throws InvalidArgumentException if invalid string value sent
	 */
	public void setFromDisplayString( final String str ) throws InvalidArgumentException {
		setFromDisplayString1( str );
	}
	
	private native void setFromDisplayString1( final String value );
	
    /**
     * Sets the provided Display string.
     * @param locale - the locale
     * @param str - the Display string
     * @throws InvalidArgumentException if invalid string value sent or locale
     *         does not match.
     */
	public void setFromDisplayString( final Locale locale, final String str ) throws InvalidArgumentException {
		setFromDisplayString2( locale.toString(), str );
	}
	
	private native void setFromDisplayString2( final String locale, final String str );
	
	public double getCoreValue() {
		return getCoreValue1();
	}
	
	private native double getCoreValue1();
	
	public void setCoreValue( final double value ) {
		setCoreValue1( value );
	}
	
	private native void setCoreValue1( final double value );
	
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

        final LengthInInchFieldValue that = (LengthInInchFieldValue)o;

        // Check if both have a value
        final boolean thisHasValue = hasValue();
        final boolean thatHasValue = that.hasValue();
        if( thisHasValue != thatHasValue ) {
            return false;
        } // if
        
        // Use a placeholder value for a side without value, then compare.
        double thisValue = Double.MIN_VALUE;
        double thatValue = Double.MIN_VALUE;        
        if( thisHasValue ) {
            thisValue = this.getCoreValue();
        } // if
        if( thatHasValue ) {
            thatValue = that.getCoreValue();
        } // if
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Double.compare( thisValue, thatValue ) == 0;
    }

    @Override
    public int hashCode() {
        int result = hasValue() ? 1 : 0;
        final double value = getCoreValue();
        // -0.0 == +0.0 in this test, so both zeros hash to 0 even though equals tells them apart.
        final long temp = value != +0.0d ? Double.doubleToLongBits( value ) : 0L;
        // Folds the 64 bits into an int: 100.0 has bits 0x4059000000000000, which gives
        // 0x40590000.
        result = 31 * result + (int)( temp ^ ( temp >>> 32 ) );
        return result;
    }
    
    @Override
    protected void finalize() {
    	// The native side is released first. Anything thrown by super.finalize is discarded.
    	finalizeNative1();
    	try {
    		super.finalize();
    	} catch( final Throwable t ) {
    	}
    }

    private native void finalizeNative1();
}
