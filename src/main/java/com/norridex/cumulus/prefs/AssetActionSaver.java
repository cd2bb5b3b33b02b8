package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Manager for saver AssetAction objects. Instances of this class are
 * part of a ListPackManager (see AssetActionSavers).
 * 
 * @see com.norridex.cumulus.prefs.AssetActionSavers
 */

public class AssetActionSaver extends AssetActionProcessor{

  /**
   * Adds nothing to AssetActionProcessor; this constructor is public where the parent's is
   * protected.
   */
  public AssetActionSaver(JPack coreData, Saver saver, String path,
    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }
}
