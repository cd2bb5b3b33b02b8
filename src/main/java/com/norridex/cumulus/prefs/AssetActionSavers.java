package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * List manager for AssetActionSaver objects. Entries are keyed by their
 * index in the list. To add a new saver entry to the list use
 * <i>createAssetActionSaver</i>.
 * 
 * @see com.norridex.cumulus.prefs.AssetActionSaver
 */

public class AssetActionSavers extends ListPackManager {
  
  // registry entry for the list pack manager
  protected static final RegistryEntry registry[] = {
    new RegistryEntry(
      "List",
      AssetActionSaver.class,
      "Asset Action Saver",
      true),
  };

  protected AssetActionSavers(JPack coreData, Saver saver, String path,
    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    return AssetActionSaver.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
  
  public int countAssetActionSavers() {
    return coreData.countItems();
  }

  /**
   * Create a saver action at the given position, unless one already exists
   * there, in which case the existing one is returned.
   * @param pos the position to look for
   * @param type the type of saver action that is created now.
   * @return the existing or newly created saver action
   */
  public AssetActionSaver createAssetActionSaver(int pos, int type) {
	  // An existing entry is returned unchanged, so type is ignored for it.
	  AssetActionSaver assetActionsList = getAssetActionSaver(pos);
	  if (assetActionsList == null) {
		  String posStr = String.valueOf(pos);
		  assetActionsList = new AssetActionSaver(
			  JPack.newRecordPack(),
			  saver,
			  buildPath(
					  path,
					  AssetActionSaver.getPKKeys(),
					  AssetActionSaver.getPKValues(pos)),
					  preferences,
					  changeManager);
		  assetActionsList.setType(type);
		  assetActionsList.setPosition(pos);
		  // Inserted at pos and registered under the decimal index string rather than a GUID key.
		  insert(assetActionsList.getPack(), pos);
		  register(posStr, pos, assetActionsList);
	  }
	  return assetActionsList;
  }

  /**
   * Look for an existing saver action at position pos
   * @param pos the position specified here
   * @return the object proper or null
   */
  public AssetActionSaver getAssetActionSaver(int pos) {
    // Here the registry key is the list index as a string; the stored position is not consulted.
    AssetActionSaver assetActionSaver = (AssetActionSaver) getBaseManager(pos);
    if (assetActionSaver == null) {
      int size = coreData.countItems();
      // On a miss, registers every unregistered pack under its index. Returns null when pos lies
      // beyond the list.
      for (int i=0; i<size; i++) {
        JPack core = null;
        try {
          core = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException e) {}
        String indexOfFoundPack = String.valueOf(i);
        if (!isRegistered(indexOfFoundPack)) {
          AssetActionSaver assetActionSaverTemp = new AssetActionSaver(
            core,
            saver,
            buildPath(
              path, 
              AssetActionSaver.getPKKeys(),
              AssetActionSaver.getPKValues(i)),
            preferences, 
            changeManager);
          register(indexOfFoundPack, i, assetActionSaverTemp);
          if (i == pos) {
            assetActionSaver = assetActionSaverTemp;
          }
        }
      }
    }
    return assetActionSaver;
  }
}
