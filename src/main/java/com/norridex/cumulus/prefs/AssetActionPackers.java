/*
 * Manages an ordered list of AssetActionPacker entries, each kept as a nested pack in coreData
 * that records its own position. The wrapping ListPackManager registers child managers under
 * string keys, so position2RegistryKey maps each position to a GUID key made on demand by
 * getPosWrapper. getAssetActionPacker uses that key to return a registered manager or to build and
 * register managers from the packs. Append, delete and the four move operations first change the
 * list through the superclass, then rewrite the positions stored in the affected entries and swap
 * or rebuild the map so each key follows its entry.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List manager for AssetActionPacker objects.
 * 
 * @see com.norridex.cumulus.prefs.AssetActionProcessor
 */

public class AssetActionPackers extends ListPackManager {

  /**
   * One entry: children sit under the "List" path entry, are built as AssetActionPacker, and carry
   * the child-class flag.
   */
  protected static final RegistryEntry registry[] = {
    new RegistryEntry(
      "List",
      AssetActionPacker.class,
      "Asset Action Packer",
      true)};

  /**
   * Since AssetActionPacker can be rearranged in the list, we need a
   * mechanism to track what was a specific row in the nested pack list of
   * the wrapping pack.  This is a mapping of position to key referenced by
   * the wrapping ListPackManager.
   */
  protected Map<Integer, String> position2RegistryKey;

  protected AssetActionPackers(JPack coreData, Saver saver, String path,
    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
    // Starts empty; getPosWrapper fills it lazily, so a fresh instance gives each position a new
    // GUID key the first time it is asked for.
    this.position2RegistryKey = new HashMap<Integer, String>(2);
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    return AssetActionPacker.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
  
  public int countAssetActionPackers() {
    return coreData.countItems();
  }

  public List<Integer> getAssetActionPackerPositions() {
    // Collects the position stored in each pack, in list order, rather than the index; an index
    // whose pack cannot be fetched is skipped, so the result can be shorter than countItems.
    int size = coreData.countItems();
    List<Integer> result = new ArrayList<Integer>(size);
    for (int i=0; i<size; i++) {
      try {
        JPack core = coreData.getPackageAt(i);
        result.add(Integer.valueOf(AssetActionPacker.readPosition(core)));
      } catch (JPack.NoSuchElementException e) {}
    }
    return result;
  }
  
  public List<AssetActionPacker> getAssetActionPackers() {
    // Each stored position is resolved through getAssetActionPacker, which may register managers
    // as a side effect.
    List<Integer> poss = getAssetActionPackerPositions();
    List<AssetActionPacker> result = new ArrayList<AssetActionPacker>(poss.size());
    
    for (Integer pos : poss) {
      result.add(getAssetActionPacker(pos.intValue()));
    }
    return result;
  }

  public void deleteAssetActionPacker(int pos) {
    // The key must be read before the map entry for pos is dropped below, since it names the
    // manager that super.remove takes out.
    String key = getPosWrapper(pos);
    super.remove(key);
    /*
     * Adjust positions...
     */
    position2RegistryKey.remove(Integer.valueOf(pos));
    // The new map is built from the entries still present; each key is read from the old map by
    // the old position and stored under the shifted one. Example: positions 0..3 and pos 1 give
    // entry 2 position 1 and entry 3 position 2, each keeping its key.
    Map<Integer, String> temp = new HashMap<Integer, String>(position2RegistryKey.size());
    for (AssetActionPacker packer : getAssetActionPackers()) {
      int posOfPro = packer.getPosition();
      if (posOfPro > pos) {
        temp.put(posOfPro-1, getPosWrapper(posOfPro)); // put pack in list under new key (pos - 1)
        packer.setPosition(posOfPro-1); // and also set the new pos in the Packer pack itself
      } else {
        temp.put(posOfPro, getPosWrapper(posOfPro));
      }
    }
    position2RegistryKey = temp;
  }

  /**
   * Synchronized while the count is taken and the entry appended. The new entry's path, stored
   * position and key all come from newPos; with three entries it gets position 3.
   */
  public synchronized AssetActionPacker appendAssetActionPacker(int type, String uid, String name) {
    int newPos = countAssetActionPackers();
    AssetActionPacker assetActionPacker = new AssetActionPacker(
      JPack.newRecordPack(),
      saver,
      buildPath(
        path,
        AssetActionPacker.getPKKeys(),
        AssetActionPacker.getPKValues(newPos)),
      preferences,
      changeManager);
    assetActionPacker.setType(type);
    assetActionPacker.setUID(uid);
    assetActionPacker.setModuleName(name);
    assetActionPacker.setPosition(newPos);
    append(assetActionPacker.getPack());
    register(getPosWrapper(newPos), newPos, assetActionPacker);
    return assetActionPacker;
  }

  /**
   * Returns the key for a position and creates and remembers a new GUID string the first time that
   * position is seen. Later calls return the same key until the map is replaced.
   */
  private String getPosWrapper(int newPos) {
    Integer posKey = Integer.valueOf(newPos);
    String key = position2RegistryKey.get(posKey);
    if (key == null) {
      key = (new GUID()).toString();
      position2RegistryKey.put(posKey, key);
    }
    return key;
  }

  public AssetActionPacker getAssetActionPacker(int pos) {
    String keyForPos = getPosWrapper(pos);
    AssetActionPacker assetActionPacker = (AssetActionPacker) getBaseManager(keyForPos);
    if (assetActionPacker == null) {
      // Slow path: every unregistered pack is wrapped and registered, not only the one requested,
      // so later lookups find them directly. The result stays null if no pack stores pos.
      int size = coreData.countItems();
      for (int i=0; i<size; i++) {
        JPack core = null;
        try {
          core = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException e) {}

        int posFound = AssetActionPacker.readPosition(core);
        /*
         * posFound is the position value stored in the pack found, which may
         * differ from the index i after rearranging. The registry key is
         * therefore looked up by posFound, not by i.
         */
        String keyOfFoundPack = getPosWrapper(posFound);
        if (!isRegistered(keyOfFoundPack)) {
          AssetActionPacker assetActionPackerTemp = new AssetActionPacker(
            core,
            saver,
            buildPath(
              path,
              AssetActionPacker.getPKKeys(),
              AssetActionPacker.getPKValues(posFound)),
            preferences,
            changeManager);
          register(keyOfFoundPack, i, assetActionPackerTemp);
          if (posFound == pos) {
            assetActionPacker = assetActionPackerTemp;
          }
        }
      }
    }
    return assetActionPacker;
  }

  public void moveUp(int pos) throws JPack.NoSuchElementException {
    // Position 0 is already at the top, so nothing changes.
    if (pos > 0) {
      super.moveUp(pos);
      // Both keys are read before the map changes so they can be exchanged below; e.g. pos 2 takes
      // position 1, the entry above takes 2, and each keeps its key.
      String keyForPos = getPosWrapper(pos);
      String keyForPosAbove = getPosWrapper(pos-1);
      AssetActionPacker PackerPos = getAssetActionPacker(pos);
      AssetActionPacker PackerPosAbove = getAssetActionPacker(pos-1);
      PackerPos.setPosition(pos-1);
      PackerPosAbove.setPosition(pos);
      position2RegistryKey.put(pos-1, keyForPos);
      position2RegistryKey.put(pos, keyForPosAbove);
    }
  }
  
  public void moveUpToTop(int pos) throws JPack.NoSuchElementException {
    if (pos > 0) {
      super.moveUpToTop(pos);
      // Example with positions 0..3 and pos 2: entries 0 and 1 become 1 and 2, entry 2 becomes 0,
      // and entry 3 is unchanged.
      Map<Integer, String> temp = new HashMap<Integer, String>(position2RegistryKey.size());
      for (AssetActionPacker packer : getAssetActionPackers()) {
        int posOfPro = packer.getPosition();
        if (posOfPro < pos) {
          temp.put(posOfPro+1, getPosWrapper(posOfPro));
          packer.setPosition(posOfPro+1);
        } else if (posOfPro == pos) {
          temp.put(0, getPosWrapper(pos));
          packer.setPosition(0);
        } else {
          temp.put(posOfPro, getPosWrapper(posOfPro));
        }
      }
      position2RegistryKey = temp;
    }
  }
  
  public void moveDown(int pos) throws JPack.NoSuchElementException {
    if (pos > -1) {
      // The last entry cannot move down, and negative positions are ignored.
      if (pos < coreData.countItems() - 1) {
        super.moveDown(pos);
        String keyForPos = getPosWrapper(pos);
        String keyForPosBelow = getPosWrapper(pos+1);
        AssetActionPacker PackerPos = getAssetActionPacker(pos);
        AssetActionPacker PackerPosBelow = getAssetActionPacker(pos+1);
        PackerPos.setPosition(pos+1);
        PackerPosBelow.setPosition(pos);
        position2RegistryKey.put(pos+1, keyForPos);
        position2RegistryKey.put(pos, keyForPosBelow);
      }
    }
  }
  
  public void moveDownToEnd(int pos) throws JPack.NoSuchElementException {
    if (pos > -1) {
      if (pos < coreData.countItems() - 1) {
        super.moveDownToEnd(pos);
        // Example with four entries and pos 1: entries 2 and 3 become 1 and 2, entry 1 becomes 3
        // (countItems minus one), and entry 0 is unchanged.
        Map<Integer, String> temp = new HashMap<Integer, String>(position2RegistryKey.size());
        for (AssetActionPacker packer : getAssetActionPackers()) {
          int posOfPro = packer.getPosition();
          if (posOfPro > pos) {
            temp.put(posOfPro-1, getPosWrapper(posOfPro));
            packer.setPosition(posOfPro-1);
          } else if (posOfPro == pos) {
            int newpos = coreData.countItems()-1;
            temp.put(newpos, getPosWrapper(pos));
            packer.setPosition(newpos);
          } else {
            temp.put(posOfPro, getPosWrapper(posOfPro));
          }
        }
        position2RegistryKey = temp;
      }
    }
  }
}
