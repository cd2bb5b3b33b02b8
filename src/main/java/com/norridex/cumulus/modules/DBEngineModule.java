/*
 * Two static native hooks for a catalog's database-engine preferences dialog; there is no Java
 * state.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Catalog;

public class DBEngineModule
{
	public native static boolean hasPreferencesDialog(Catalog forDB);
	
	public native static void showPreferencesDialog(Catalog forDB);
}
