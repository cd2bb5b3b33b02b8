/*
 * Filter module contract for per-format preferences dialogs. The check comes in a Pack form and a
 * session-plus-JPack form, while showing the dialog comes only in Pack form.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

public interface FilterModule
	extends Module
{
	public boolean hasFormatPreferencesDialog(
			Pack prefsModulePreferencesPack,
			int formatIndexInFilter);
	
	public boolean hasFormatPreferencesDialog(
			CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack,
			int formatIndexInFilter);
	
	public Pack showFormatPreferencesDialog(
			Pack prefsModulePreferencesPack,
			int formatIndexInFilter);
}
