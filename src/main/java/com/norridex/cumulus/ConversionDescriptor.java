package com.norridex.cumulus;

/**
 * <code>ConversionDescriptor</code> describes the parameters and name
 * of a custom file conversion.
 */
public class ConversionDescriptor
{
	private String conversionsName;
	private String convertModule;
	private String convertParam;

	private String displayStr = null;

	/**
	 * ConversionDescriptor defines the name and parameters
	 * of a custom file conversion
	 *
	 * @param convName must not be null
	 * @param convertModule
	 * @param convertParam
	 */
	public ConversionDescriptor(String convName, String convertModule, String convertParam)
	{
		// The name is required because equals and hashCode dereference it without a null check.
		// The module and parameter may be null.
		if (convName == null)
		    throw new NullPointerException("ConversionName must be not null.");
		
		this.conversionsName = convName;
		this.convertModule = convertModule;
		this.convertParam = convertParam;
	}
	/**
	 * returns name of conversion
	 * @return string
	 */
	public String getConversionsName()
	{
		return conversionsName;
	}
	/**
	 * returns convertModule
	 * @return string
	 */
	public String getConvertModule()
	{
		return convertModule;
	}
	/**
	 * returns convertParam
	 * @return string
	 */
	public String getConvertParam()
	{
		return convertParam;
	}

	/**
	 * get conversionname and parameters as string
	 */
	public String getDisplay( )
	{
		// Null module or parameter values appear as the text "null". ("Thumb", "mod", "p") gives
		// "Thumb [mod p]".
		return getConversionsName() +
				" [" + getConvertModule() + " " + getConvertParam()+"]";
	}
	/**
	 * get parameters as string (without name)
	 */
	public String getParameterDisplay( )
	{
		// This uses the same bracketed form as getDisplay, with a leading space and no name.
		return " [" + getConvertModule() + " " + getConvertParam()+"]";
	}
	public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ConversionDescriptor)) return false;
        final ConversionDescriptor conversionDescriptor = (ConversionDescriptor) obj;
        if (!conversionsName.equals(conversionDescriptor.conversionsName)) return false;
        // The module and parameter comparisons are null-safe: two nulls count as equal. The name
        // is compared directly.
        if (convertModule!=null ? !convertModule.equals(conversionDescriptor.convertModule) : conversionDescriptor.convertModule!=null) return false;
        if (convertParam!=null ? !convertParam.equals(conversionDescriptor.convertParam) : conversionDescriptor.convertParam!=null) return false;
        return true;
    }

    public int hashCode() {
        int result;
        result = conversionsName.hashCode();
        // Null fields contribute 0, which keeps hashCode consistent with the null-safe equals.
        result = 29 * result + (convertModule != null ? convertModule.hashCode() : 0);
        result = 29 * result + (convertParam != null ? convertParam.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Object's own toString (class name and hash) is appended after the closing bracket.
        return new StringBuffer("com.norridex.cumulus.ConversionDescriptor[").append("conversionsName='").append(conversionsName).append("'")
                .append(", convertModule='").append(convertModule).append("'")
                .append(", convertParam='").append(convertParam).append("'")
                .append("]").append(super.toString()).toString();
    }


}
