package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * A simple <code>PackFallback</code> implementation that will generate a new
 * empty record pack.
 */
public class RecordPackFallback implements PackFallback {
	/**
	 * Each call returns a new empty record pack.
	 */
	public JPack generatePack() {
		return JPack.newRecordPack();
	}
}
