/*
 * Base wrapper holding one NativeModule and a type code. Each Module method either answers from
 * that state or forwards to the native module, with overloads without a session passing null.
 * Subclasses reuse m_nativeModule for their own forwarding methods.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

public class ModuleImpl
	implements Module
{
	protected NativeModule m_nativeModule;
	/**
	 * Stored as given and returned by getType; the native module is not consulted for the type.
	 */
	protected int m_type;
	
	ModuleImpl(NativeModule nativeModule, int type)
	{
		m_nativeModule = nativeModule;
		m_type = type;
	}
	
	public String getID()
	{
		return m_nativeModule.getGUID().toString();
	}
	
	/**
	 * Always true in this class, as is hasAboutDialog, whatever the native module holds.
	 */
	public boolean isNativeModule()
	{
		return true;
	}
	
	public String getName(int languageID)
	{
		return m_nativeModule.getName(languageID);
	}
	
	public String getName()
	{
		return m_nativeModule.getName();
	}
	
	public int getType()
	{
		return m_type;
	}
	
	public boolean hasAboutDialog()
	{
		return true;
	}
	
	public void showAboutDialog()
	{
		m_nativeModule.showAboutDialog();
	}
	
	public boolean hasPreferencesDialog()
	{
		return m_nativeModule.hasPreferencesDialog(null);
	}
	
	public boolean hasPreferencesDialog(CumulusSession cumulusSession)
	{
		return m_nativeModule.hasPreferencesDialog(cumulusSession);
	}
	
	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack)
	{
		// The pack's data is copied into a JPack for the native call, and the result's data is
		// copied back into a new Pack.
		return new Pack(m_nativeModule.showPreferencesDialog(null, new JPack(prefsModulePreferencesPack.getData())).getData());
	}
	
	public JPack showPreferencesDialog(CumulusSession cumulusSession, JPack sourcePrefsPack)
	{
		return m_nativeModule.showPreferencesDialog(cumulusSession, sourcePrefsPack);
	}
	
	public String toString()
	{
		return getName();
	}
	
	public FieldListEntry[] getAvailableRecordFields()
	{
		return m_nativeModule.getAvailableRecordFields();
	}
	
	public FieldListEntry[] getAvailableCategoryFields()
	{
		return m_nativeModule.getAvailableCategoryFields();
	}
}
