/*
 * Reads settings by string key through native lookups. Each public getter passes its key unchanged
 * to a private native method and returns the result as a String, int or boolean. The KEY_
 * constants supply the key names that callers pass in.
 */
package com.norridex.cumulus.utils;

public class Configuration
{
    /**
     * Each constant's value is the key text handed to the native lookup. Renaming a constant
     * leaves lookups unchanged, but editing its string changes which setting is read.
     */
    public static final String KEY_DBMIRROR_QUEUE_ROOT_DIR = "DBMirrorQueueRootDir";
	public static final String KEY_PREFS_SHOW_VALUE_INTERPRETATION_CHOOSER = "PrefsShowValueInterpretationChooser";
	public static final String KEY_PREFS_SKIP_OPTIMIZATION = "PrefsSkipOptimization";
	public static final String KEY_CUMULUS_MIRROR_CLEAR_SLAVE_STATE = "CumulusMirrorClearSlaveState";
	public static final String KEY_PREFS_OVERRIDE_USER_EDITABILITY = "PrefsOverrideUserEditability";
	public static final String KEY_PORT_NUMBER = "PortNumber";
	public static final String KEY_MAIL_MANAGER_DEBUG_MODE = "MailManagerDebugMode";
    public static final String KEY_PREFS_USE_ADVANCED_FIELD_VIEW = "PrefsUseAdvancedFieldView";	
    public static final String KEY_PREFS_SHOW_REMOTE_PREFERENCES = "PrefsShowRemotePreferences";
	public static final String KEY_PREFS_SHOW_SUBTABLE_CONTENT = "PrefsShowSubTableContent";
    public static final String KEY_PREFS_OFFER_VIRTUAL_DATATYPE_MODULE = "PrefsOfferVirtualDatatypeModule";
    public static final String KEY_PREFS_SHOW_NO_LANGUAGE_NAME_EDITOR = "PrefsShowNoLanguageNameEditor";
    public static final String KEY_PREFS_LOG_OPTION_OPS = "PrefsLogOptionOps";

	public static String getStringValue(String key)
	{
		return getStringValue1(key);
	}
	
    private native static String getStringValue1(String key);
	
	public static int getIntegerValue(String key)
	{
		return getIntegerValue1(key);
	}
	
	private native static int getIntegerValue1(String key);

	/**
	 * The key is not checked here, so what an unknown key yields is decided by the native method
	 * alone.
	 */
	public static boolean getBooleanValue(String key)
	{
		return getBooleanValue1(key);
	}
	
	private native static boolean getBooleanValue1(String key);
}
