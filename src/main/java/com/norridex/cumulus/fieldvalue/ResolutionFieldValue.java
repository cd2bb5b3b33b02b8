package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.PlatformUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

public class ResolutionFieldValue implements FieldValue {

    /**
     * Prints up to six decimals with no grouping: 300.0 gives "300" and 72.5 gives "72.5". Only its
     * pattern is used; getDisplayString takes the symbols from its locale argument.
     */
    private static DecimalFormat FORMAT = new DecimalFormat( "###.######" );

    private boolean hasValue;
    private double coreValue;

    /**
     * Constructor. Initally has no value.
     */
    public ResolutionFieldValue() {
        hasValue = false;
    } // ResolutionFieldValue()

    /**
     * Constructor. Sets the given resolution as value.
     * @param coreValue
     */
    public ResolutionFieldValue( final double coreValue ) {
        hasValue = true;
        this.coreValue = coreValue;
    } // ResolutionFieldValue(double coreValue)

    /**
     * Determines if the variable has a value.
     */
    public boolean hasValue() {
        return hasValue;
    }

    /**
     * Clears the value.
     */
    public void clearValue() {
        hasValue = false;
    } // clearValue()

    /**
     * Returns a string containing the value of this field.
     */
    public String getDisplayString() {
        return getDisplayString( PlatformUtils.getFormatLocale() );
    }

    public String getDisplayString( final Locale locale ) {
        String result;
        if( hasValue ) {
            // The output uses the pattern of FORMAT with symbols of the given locale plus " dpi", e.g. "72.5 dpi".
            final DecimalFormat format = new DecimalFormat( FORMAT.toPattern(), new DecimalFormatSymbols( locale ) );
            final StringBuffer buffer = format.format( coreValue, new StringBuffer(), new FieldPosition( 0 ) );
            result = buffer.append( " dpi" ).toString();
        } else {
            result = "";
        } // if
        return result;
    }

    /**
     * Sets the value of the field based on the current format locale.
     */
    public void setFromDisplayString( final String value ) throws InvalidArgumentException {
        setFromDisplayString( PlatformUtils.getFormatLocale(), value );
    }

    public void setFromDisplayString( final Locale locale, final String value ) throws InvalidArgumentException {
        try {
            // NumberFormat.parse stops at the first non-numeric text, so "72.5 dpi" reads back as
            // 72.5. Any failure, including a null value, leaves coreValue and hasValue unchanged,
            // because assignment only happens after parse returns.
            coreValue = NumberFormat.getNumberInstance( locale ).parse( value ).doubleValue();
        } catch( final Exception ex ) {
            throw new InvalidArgumentException( ex.getMessage() );
        }
        hasValue = true;
    }

    /**
     * Returns the internal real representation.
     * @return this resolution field value as double.
     */
    public double getCoreValue() {
        return coreValue;
    }

    /**
     * Sets the internal real representation. Once set, it always has a value.
     * @param coreValue A resolution to set as value in dpi.
     */
    public void setCoreValue( final double coreValue ) {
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

    @Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        final ResolutionFieldValue that = (ResolutionFieldValue)o;

        // coreValue is compared even when neither side has a value.
        if( hasValue != that.hasValue ) return false;
        if( Double.compare( that.coreValue, coreValue ) != 0 ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = ( hasValue ? 1 : 0 );
        // -0.0 == +0.0 here, so both zeros hash to 0 although Double.compare tells them apart in
        // equals.
        temp = coreValue != +0.0d ? Double.doubleToLongBits( coreValue ) : 0L;
        result = 31 * result + (int)( temp ^ ( temp >>> 32 ) );
        return result;
    }
}
