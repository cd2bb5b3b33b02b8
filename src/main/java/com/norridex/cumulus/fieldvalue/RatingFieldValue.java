package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

/**
 * A native-backed rating with no Java-side state. equals is inherited from Object, so only the
 * same instance is equal.
 */
public class RatingFieldValue implements FieldValue {
	
	private long m_native;
	
	public RatingFieldValue( final FieldDefinition fieldDef ) {
		initNative1( fieldDef );
	}
	
	private native void initNative1( final FieldDefinition fieldDef );
	
    /**
     * Wraps an existing native handle without calling initNative1.
     */
    private RatingFieldValue( final long m_native ) {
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
		// The locale goes over in its toString form. A null locale throws NullPointerException
		// here.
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
	
    /**
     * Returns the number of stars.
     * @return number of stars for this rating field value.
     */
	public int getRating() {
		return getRating1();
	}

	private native int getRating1();

    /**
     * Returns the raw coreValue.
     * @see com.norridex.cumulus.fieldvalue.RatingFieldValue#setRating(int stars)
     * @return this rating field value as int.
     */
	public int getCoreValue() {
		return getCoreValue1();
	}

	private native int getCoreValue1();

    /**
     * Sets the number of stars.
     * @param stars the number of stars
     * @throws com.norridex.cumulus.exceptions.InvalidArgumentException if the rating is invalid.
     */
	public void setRating( final int stars ) throws InvalidArgumentException {
		// Nothing is checked on the Java side. Any rejection of stars comes from the native call.
		setRating1( stars );
	}
	
	private native void setRating1( final int stars );
	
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
