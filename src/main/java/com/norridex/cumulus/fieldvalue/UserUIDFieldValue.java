/*
 * Wraps a native user-UID field value, whose handle sits in m_native, and forwards each call to a
 * private native method. The FieldValue methods read, clear, format and parse the value, and
 * getUserUID and setUserUID reach the raw UID string. A static getDisplayString overload formats a
 * UID through a Server without any instance. The only constructor is private and takes an existing
 * handle, so outside code can't create instances with new. finalize releases the native side
 * first.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

public class UserUIDFieldValue implements FieldValue {

	/**
	 * Handle to the native object, set only by the private constructor.
	 */
	private long m_native;
	
    private UserUIDFieldValue( final long m_native ) {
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
		// The locale crosses as its toString form, e.g. "en_US"; a null locale throws
		// NullPointerException here.
		return getDisplayString2( locale.toString() );
	}

	private native String getDisplayString2( String locale );
	
    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#setFromDisplayString(java.lang.String)
     */
    public void setFromDisplayString( final String str )
        throws InvalidArgumentException
    {
    	setFromDisplayString1( str );
    }
	
	private native void setFromDisplayString1( final String str );

    /* (non-Javadoc)
     * @see com.norridex.cumulus.fieldvalue.FieldValue#setFromDisplayString(java.util.Locale, java.lang.String)
     */
    public void setFromDisplayString( final Locale locale, final String str )
        throws InvalidArgumentException
    {
    	setFromDisplayString2( locale.toString(), str );
    }
    
    private native void setFromDisplayString2( final String locale, final String str );
    
	/**
	 * Static, so it uses no instance state; the server and UID string go straight to native code.
	 */
	public static String getDisplayString( final Server server, final String userUID ) {
		return getDisplayString3( server, userUID );
	}
	
	private static native String getDisplayString3( final Server server, final String userUID );
	
	public String getUserUID() {
		return getUserUID1();
	}
	
	private native String getUserUID1();
	
	public void setUserUID( final String userUID ) {
		setUserUID1( userUID );		
	}
	
	private native void setUserUID1( final String userUID );
	
	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayString();
    }
	
	@Override
	protected void finalize() {
		// Native release precedes the Object finalizer, whose Throwable is discarded.
		finalizeNative1();
		try {
			super.finalize();
		} catch( final Throwable t ) {
		}
	}

	
	private native void finalizeNative1();

}
