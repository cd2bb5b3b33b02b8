package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * The Module interface enables specification of preferences, reveals
 * information about the Module, and provides extended custom fields to Cumulus
 * in addition to the fields already in Cumulus.
 * <p>
 * Modules exist for converting between various image and video formats, deal
 * with metadata in various formats, analyze assets and provide image editing
 * for Macintosh.
 */
public interface Module
{
	/** The Asset storage Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_STORAGE = 1;
	
	/** The Asset Processor Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_PROCESSOR = 2;
	
	/** The Asset Metadata Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_METADATA = 4;
	
	/** The Filter Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_FILTER = 8;
	
	/** The Asset Action Processor Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_ACTION_PROCESSOR = 16;
	
	/** The Asset Action Packer Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_ACTION_PACKER = 32;
	
	/** The Asset Action Saver Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_ASSET_ACTION_SAVER = 64;
	
	/** The Application Module type (returned by the <code>getType</code> method). */
	public final static int MODULE_APPLICATION = 128;
	
	/** Bit mask value that encompasses all available module types. */
	public final static int MODULE_TYPE_MASK_ALL = 0xffffffff;
	
	/** Returns the unique ID of this module. */
	public String getID();
	
	/**
	 * Returns whether this module is a native module loaded from disk or a Java
	 * module.
	 */
	public boolean isNativeModule();
	
	/**
	 * Returns the name of this module in the language that Cumulus is currently
	 * running in. The <i>languageID</i> parameter holds the ID of this
	 * language.
	 * 
	 * @param languageID
	 */
	public String getName(int languageID);
	
	/**
	 * Returns the actual installed name of this module, as the name shows in
	 * Cumulus's installed modules list.
	 */
	public String getName();
	
	/** Returns the module type. */
	public int getType();
	
	/** Returns <code>true</code> if the module contains an about dialog. */
	public boolean hasAboutDialog();
	
	/**
	 * Shows the about dialog for the module.
	 */
	public void showAboutDialog();
	
	/**
	 * Returns whether the module has a preferences dialog. If so, Cumulus
	 * should call showPreferencesDialog() to show the dialog so the user can
	 * set the desired preferences.
	 */
	public boolean hasPreferencesDialog();
	
	/**
	 * Returns whether the module has a preferences dialog. If so, Cumulus should call
	 * {@link #showPreferencesDialog(CumulusSession, JPack)} to show the dialog so the user
	 * can set the desired preferences.
	 * 
	 * @param cumulusSession
	 *        The session the preferences dialog is shown in.
	 */
	public boolean hasPreferencesDialog(CumulusSession cumulusSession);
	
	/**
	 * Shows the preferences dialog for the module. The preferences provided in
	 * the <i>prefsModulePreferencesPack</i> parameter (retrieved using the same
	 * key on an earlier call) are used to initialize the preferences dialog's
	 * fields. If the user dismisses the dialog by clicking Cancel (Cumulus
	 * translates this into retrieving an empty pack), Cumulus should not store
	 * the returned pack. Otherwise, this pack should contain the new
	 * preferences as specified by the user through the preferences dialog.
	 * <p>
	 * Cumulus should persist the returned preferences in its preferences file
	 * for later use. Cumulus does not specify what format the returned pack
	 * should have, so you're free to represent it any way you please as long as
	 * your module can make sense of the Pack upon later retrieval.
	 */
	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack);
	
	/**
	 * Shows the preferences dialog for the module in the session
	 * <i>cumulusSession</i>. The preferences provided in the
	 * <i>sourcePrefsPack</i> parameter (retrieved using the same key on an
	 * earlier call) are used to initialize the preferences dialog's fields. If
	 * the user dismisses the dialog by clicking Cancel (Cumulus translates this
	 * into returning an empty pack), Cumulus should not store the returned
	 * pack. Otherwise, this pack should contain the new preferences as
	 * specified by the user through the preferences dialog.
	 * <p>
	 * Cumulus should persist the returned preferences in its preferences file
	 * for later use. Cumulus does not specify what format the returned pack
	 * should have, so you're free to represent it any way you please as long as
	 * your module can make sense of the Pack upon later retrieval.
	 * 
	 * @param cumulusSession
	 *        The session the preferences dialog is shown in.
	 */
	public JPack showPreferencesDialog(CumulusSession cumulusSession, JPack sourcePrefsPack);
	
	/**
	 * Returns a description of the fields that this module adds to Cumulus.
	 */
	public FieldListEntry[] getAvailableRecordFields();
	
	/**
	 * Returns a description of the Category fields that this module adds to Cumulus.
	 */
	public FieldListEntry[] getAvailableCategoryFields();
}
