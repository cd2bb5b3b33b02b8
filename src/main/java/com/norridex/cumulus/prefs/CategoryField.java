/*
 * A category field whose behaviour is inherited unchanged from RecordField; the constructor only
 * forwards its arguments.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class CategoryField extends RecordField {
	
	protected CategoryField(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
}
