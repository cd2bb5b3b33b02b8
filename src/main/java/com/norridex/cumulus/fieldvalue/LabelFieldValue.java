/*
 * Wraps a field value held on the native side, whose handle sits in m_native, and forwards each
 * call to a private native method. The FieldValue methods read, clear, format and parse the value,
 * and getColor, setColor, getID and setID reach the label's color and enum ID the same way. Locale
 * arguments cross as their toString form. finalize releases the native side before the Object
 * finalizer runs.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

public class LabelFieldValue implements FieldValue {

	/**
	 * Native handle; in the Java code shown only the private constructor assigns it.
	 */
	private long m_native;
	
	public LabelFieldValue( final FieldDefinition fieldDef ) {
		// The public constructor gives no handle itself and leaves setup of the native side to
		// initNative1 with the field definition.
		initNative1( fieldDef );
	}

    private native void initNative1( final FieldDefinition fieldDef );	

    /**
     * Wraps an existing native handle instead of creating one through initNative1.
     */
    private LabelFieldValue( final long m_native ) {
        this.m_native = m_native;
    }

    
    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#hasValue()
     */
	public boolean hasValue() {
		return hasValue1();
	}

	private native boolean hasValue1();
	
    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#clearValue()
     */
	public void clearValue() {
		clearValue1();
	}

	private native void clearValue1();
	
    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#getDisplayString()
     */
	public String getDisplayString() {
		return getDisplayString1();
	}

	private native String getDisplayString1();

    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#getDisplayString(java.util.Locale)
     */
	public String getDisplayString( final Locale locale ) {
		// Locale.toString() gives forms such as "de_DE"; a null locale throws NullPointerException
		// before native code runs.
		return getDisplayString2( locale.toString() );
	}

	private native String getDisplayString2( final String locale );
	
    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#setFromDisplayString(java.lang.String)
     */
	public void setFromDisplayString( final String str ) throws InvalidArgumentException {
		setFromDisplayString1( str );
	}

	private native void setFromDisplayString1( final String str );

    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#setFromDisplayString(java.util.Locale, java.lang.String)
     */
	public void setFromDisplayString( final Locale locale, final String str ) throws InvalidArgumentException {
		setFromDisplayString2( locale.toString(), str );
	}

	private native void setFromDisplayString2( final String locale, final String str );
	
	public int getColor() {
		return getColor1();
	}

	private native int getColor1();
	
	public void setColor( final int color ) {
		setColor1( color );
	}
	
	private native void setColor1( final int color ); 
	
	public int getID() {
		return getID1();
	}

	private native int getID1();
	
	public void setID( final int enumId ) {
		setID1( enumId );
	}

	private native void setID1( final int enumId );
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayString();
    }

    @Override
    protected void finalize() {
    	// Native release comes first; any Throwable from super.finalize is then swallowed so
    	// finalization ends quietly.
    	finalizeNative1();
    	try {
    		super.finalize();
    	} catch( final Throwable t ) {
    	}
    }

    private native void finalizeNative1();

}
