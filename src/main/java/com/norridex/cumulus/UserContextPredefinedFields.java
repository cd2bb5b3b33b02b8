package com.norridex.cumulus;

/**
 * Predefined field GUIDs in a UserContext database.
 * 
 * @see UserContext
 * 
 */
public final class UserContextPredefinedFields {

	/** Specifies the user's login name.*/
	public static final GUID FID_LOGIN_NAME = new GUID("{53c7a211-dac4-11d6-b6be-0050baeba6c7}");

	/** Specifies the user's login password. */
	public static final GUID FID_PASSWORD = new GUID("{24b7790b-6646-4cfe-9feb-5879fd1b8da4}");

	/**	Specifies the time and date of the last change to the password. */
	public static final GUID FID_PASSWORD_MODIFICATION_DATE = new GUID( "{1e4d263b-ad6d-4bde-8c61-061bae7593a5}");

	/**	Specifies the method used to authenticate the login. */
	public static final GUID FID_AUTHENTICATION_METHOD = new GUID("{bcec7b2a-62f6-44af-9948-63b844ec686b}");

	/** value for user whose authentication method is BUILT_IN */
	public static final GUID AUTHENTICATION_METHOD_BUILTIN = new GUID("{98CA1422-0171-4d1d-8B84-8CDDA4AB70AE}");

	/** value for user whose authentication method is "Operating System" */
	public static final GUID AUTHENTICATION_METHOD_SYSTEM = new GUID("{98CA1423-0171-4d1d-8B84-8CDDA4AB70AE}");

	/** Specifies the date when the login expires. The login expires at the end of the specified day (23:59). If no date is specified, the login never expires. */
	public static final GUID FID_LOGIN_EXPIRATION_DATE = new GUID("{1832C66A-FFE0-44C7-B11E-10AE1EF991F2}");

	/** Specifies whether or not the login is active */
	public static final GUID FID_LOGIN_ACTIVE = new GUID("{1212109F-727A-48B1-A470-ED4269F06DC9}");	

	/**	Specifies the first name of the user. */
	public static final GUID FID_FIRST_NAME = new GUID("{7C437141-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the middle name of the user. */
	public static final GUID FID_MIDDLE_NAME = new GUID("{7C437142-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the last name of the user. */
	public static final GUID FID_LAST_NAME = new GUID("{7C437143-DAA4-11d6-B6BE-0050BAEBA6C7}");

	/** Specifies the job title of the user. */
	public static final GUID FID_JOB_TITLE = new GUID("{7C437144-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the company of the user. */
	public static final GUID FID_COMPANY = new GUID("{C5EF1D41-C781-4120-800E-92C915F96B73}");	

	/** Specifies the e-mail address of the user. */
	public static final GUID FID_EMAIL_ADDRESS = new GUID("{7C43714F-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/**	Specifies the street of the user. */
	public static final GUID FID_STREET = new GUID("{7C437146-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the city of the user. */
	public static final GUID FID_CITY = new GUID("{AF4B2E3E-5F6A-11D2-8F20-0000C0E166DC}");	

	/** Specifies the country of the user. */
	public static final GUID FID_COUNTRY = new GUID("{AF4B2E40-5F6A-11D2-8F20-0000C0E166DC}");	

	/** Specifies the ZIP code of the user. */
	public static final GUID FID_ZIP_CODE = new GUID("{7C437148-DAA4-11d6-B6BE-0050BAEBA6C7}");

	/** Specifies the shipping address of the user. */
	public static final GUID FID_SHIPPING_ADDRESS = new GUID("{7C437150-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the billing address of the user. */
	public static final GUID FID_BILLING_ADDRESS = new GUID("{7C437151-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/**	Specifies the office phone number of the user. */
	public static final GUID FID_OFFICE_PHONE = new GUID("{7C43714A-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the office fax number of the user. */
	public static final GUID FID_OFFICE_FAX = new GUID("{7C43714B-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the home phone number of the user. */
	public static final GUID FID_HOME_PHONE = new GUID("{7C43714C-DAA4-11d6-B6BE-0050BAEBA6C7}");

	/** Specifies the home fax number of the user. */
	public static final GUID FID_HOME_FAX = new GUID("{7C43714D-DAA4-11d6-B6BE-0050BAEBA6C7}");	

	/** Specifies the mobile phone number of the user. */
	public static final GUID FID_MOBILE_PHONE = new GUID("{7C43714E-DAA4-11d6-B6BE-0050BAEBA6C7}");

	/** Specifies a comment about the user. */
	public static final GUID FID_DESCRIPTION = new GUID("{47544B91-ED41-11d5-B5E8-0050BAEBA6C7}");	

	/** Specifies flags that control the user's password options. */
	public static final GUID FID_PASSWORD_OPTIONS = new GUID("{6343BAFC-FB33-4d33-89B0-39C8AFB98EF5}");	

	/** Specifies the unique ID of a user or group. */
	public static final GUID FID_UNIQUE_ID = new GUID("{A6F22F86-3C92-4acf-817A-03DCB39BE033}");

}
