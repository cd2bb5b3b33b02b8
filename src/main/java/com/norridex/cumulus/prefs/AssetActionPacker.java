package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Implementation of a basic packer for asset actions.
 */
public class AssetActionPacker extends AssetActionProcessor {

	/**
	 * @exclude
	 */
	public AssetActionPacker(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager) {
		// Adds no behaviour of its own; storage and handling come unchanged from
		// AssetActionProcessor.
		super(coreData, saver, path, preferences, changeManager);
	}
}
