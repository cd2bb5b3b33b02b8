package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.Locale;
import java.util.Set;

/**
 * Concrete implementation of the FieldValue interface for representing a
 * string enumeration value.
 * 
 */
public class StringEnumFieldValue implements FieldValue {
    
	/**
	 * The native handle that every call acts on. finalize releases the native side. equals is
	 * inherited from Object, so only the same instance is equal.
	 */
	private long m_native;
	
	public StringEnumFieldValue( final FieldDefinition fieldDefinition ) {
		initNative1( fieldDefinition );
	}
    
    private native void initNative1( final FieldDefinition fieldDefinition );
    
    private StringEnumFieldValue( final long m_native ) {
        this.m_native = m_native;
    }

    
    public boolean hasValue() {
        return hasValue1();
    }
    
    private native boolean hasValue1();
    
    public void clearValue() {
        clearValue1();
    }
    
    private native void clearValue1();
    
    public String getDisplayString() {
        return getDisplayString1();
    }
    
    private native String getDisplayString1();
    
    /**
     * Returns a String containing the value of this field in the provided 
     * locale.
     */
    public String getDisplayString( final Locale locale ) {
        // The locale goes over in its toString form. A null locale throws NullPointerException
        // here.
        return getDisplayString2( locale.toString() );
    }
    
    private native String getDisplayString2( final String locale );
    
    /**
     * Sets the value of the field based on usage mode and formatting settings.
     * 
     * @param value
     * @exception InvalidArgumentException
     */
    public void setFromDisplayString( final String value ) throws InvalidArgumentException {
        setFromDisplayString1( value );
    }
    
    private native void setFromDisplayString1( final String value );
    
    /**
     * Sets the value of the field based on usage mode and formatting settings.
     * 
     * @param locale
     * @param value
     * @exception InvalidArgumentException
     */
    public void setFromDisplayString( final Locale locale, final String value ) throws InvalidArgumentException {
        setFromDisplayString2( locale.toString(), value );
    }
    
    private native void setFromDisplayString2( final String locale, final String value );
    
    public boolean supportsMultipleValues() {
        return supportsMultipleValues1();
    }
    
    private native boolean supportsMultipleValues1();
    
    public int getID() {
        return getID1();
    }
        
    private native int getID1();
    
    public void setID( final int enumId ) throws InvalidArgumentException {
        setID1( enumId );
    }
    
    private native void setID1( final int enumId );
    
    public Set<Integer> getIDs() {
        // Converting to a Set means duplicate IDs from native code collapse into one entry.
        return CollectionUtilities.toSet( getIDs1() );
    }
    
    private native int[] getIDs1();

    public void setIDs( final Set<Integer> ids ) throws InvalidArgumentException {
        // The Set is flattened to an int array for native code. Nothing about the IDs is checked
        // on the Java side.
        setIDs1( CollectionUtilities.toIntArray( ids ) );
    }
    
    private native void setIDs1( final int[] ids );
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayString();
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
