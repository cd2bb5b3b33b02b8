/*
 * Filter wrapper that bridges the Pack type used by the older overloads to the JPack type the
 * native module takes. The Pack overloads copy the pack's data into a new JPack and call native
 * with a null session. For the dialog, the returned JPack's data is wrapped back into a Pack.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

public class FilterModuleImpl
	extends ModuleImpl
	implements FilterModule
{
	FilterModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	public boolean hasFormatPreferencesDialog(Pack prefsModulePreferencesPack, int formatIndexInFilter)
	{
		return m_nativeModule.hasFormatPreferencesDialog(null, new JPack(prefsModulePreferencesPack.getData()),
			formatIndexInFilter);
	}
	
	public boolean hasFormatPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
			int formatIndexInFilter)
	{
		return m_nativeModule.hasFormatPreferencesDialog(cumulusSession, prefsModulePreferencesPack, formatIndexInFilter);
	}
	
	public Pack showFormatPreferencesDialog(Pack prefsModulePreferencesPack, int formatIndexInFilter)
	{
		// The caller gets a new Pack built from the returned JPack's data, not the native result
		// object itself.
		return new Pack(m_nativeModule.showFormatPreferencesDialog(null,
			new JPack(prefsModulePreferencesPack.getData()), formatIndexInFilter).getData());
	}
	
	public JPack showFormatPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
			int formatIndexInFilter)
	{
		return m_nativeModule.showFormatPreferencesDialog(cumulusSession, prefsModulePreferencesPack, formatIndexInFilter);
	}
}
