package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

/**
 * All data field classes extend the <code>FieldValue</code> interface.
 * It requires classes to implement methods like
 *  <ul> 
 *  <li> hasValue to determine if the variable has a value, </li>
 *  <li> clearValue to clear the value, </li> 
 *  <li> getDisplayString to return the current value of the field, </li>
 *  <li> and setFromDisplayString to set the current value of the field.</li>
 *  </ul> 
 *
 * 
 * @see com.norridex.cumulus.fieldvalue.DateOnlyFieldValue
 * @see com.norridex.cumulus.fieldvalue.LengthInInchFieldValue
 * @see com.norridex.cumulus.fieldvalue.NumberFieldValue
 * @see com.norridex.cumulus.fieldvalue.ResolutionFieldValue
 * @see com.norridex.cumulus.fieldvalue.StringEnumFieldValue
 * @see com.norridex.cumulus.fieldvalue.TextFieldValue
 * @see com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue
 */
public interface FieldValue {
    
    /**
     * Determines if the variable has a value.
     * @return if the variable has a value.
     */
    boolean hasValue();
    
    /**
     * Clears the value (sets it to no value).
     */
    void clearValue();
    
    /**
     * Returns a Display string containing the value of this field.
     * @return the Display string.
     */
    String getDisplayString();
    
    /**
     * Returns a String containing the value of this field in the provided 
     * locale.
     * @param locale - the locale
     * @return the Display string for <code>locale</code>.
     */
    String getDisplayString( final Locale locale );
    
    /**
     * Sets the value of the field, interpreting the provided Display string 
     * using the current formatter locale.
     * @param str - the Display string
     * @throws InvalidArgumentException if invalid string value sent
     */
    void setFromDisplayString( final String str ) 
    throws InvalidArgumentException;
    
    /**
     * Sets the provided Display string.
     * @param locale - the locale
     * @param str - the Display string
     * @throws InvalidArgumentException if invalid string value sent or locale
     *         does not match.
     */
    void setFromDisplayString( final Locale locale, final String str ) 
    throws InvalidArgumentException;
    
}
