/*
 * Keeps an ordered list of AssetActionProcessor entries as nested packs in coreData, each
 * recording its own position. Child managers are registered in the ListPackManager under GUID
 * string keys, and the raw position2RegistryKey map ties each position (as Integer) to its key,
 * created on first use by getPosWrapper. Lookups go from position to key to registered manager; on
 * a miss, all unregistered packs are wrapped and registered at once. Append, delete and the move
 * operations change the list through the superclass first, then rewrite the positions stored in
 * the affected entries and swap or rebuild the map so keys move with their entries.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List manager for AssetActionProcessor objects.
 * 
 * @see com.norridex.cumulus.prefs.AssetActionProcessor
 */

public class AssetActionProcessors extends ListPackManager {

  /**
   * Children appear under "List", are built as AssetActionProcessor, and carry the child-class
   * flag.
   */
  protected static final RegistryEntry registry[] = {
    new RegistryEntry(
      "List",
      AssetActionProcessor.class,
      "Asset Action Processor",
      true)};

  /**
   * Since AssetActionProcessor can be rearranged in the list, we need a
   * mechanism to track what was a specific row in the nested pack list of
   * the wrapping pack.  This is a mapping of position to key referenced by
   * the wrapping ListPackManager.
   */
  protected Map position2RegistryKey;

  protected AssetActionProcessors(JPack coreData, Saver saver, String path,
    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
    // Filled lazily; the values are String keys and the keys are Integer positions, which the
    // casts below rely on.
    this.position2RegistryKey = new HashMap(2);
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    return AssetActionProcessor.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
  
  public int countAssetActionProcessors() {
    return coreData.countItems();
  }

  /**
   * Returns the stored position of each pack as an Integer, in list order. A pack without a
   * readable position gives -1, and an index that cannot be fetched is skipped.
   */
  public List getAssetActionProcessorPositions() {
    int size = coreData.countItems();
    List result = new ArrayList(size);
    for (int i=0; i<size; i++) {
      try {
        JPack core = coreData.getPackageAt(i);
        result.add(Integer.valueOf(AssetActionProcessor.readPosition(core)));
      } catch (JPack.NoSuchElementException e) {}
    }
    return result;
  }
  
  public List<AssetActionProcessor> getAssetActionProcessors() {
    // Each position is resolved through getAssetActionProcessor, so this can register managers as
    // it goes.
    List poss = getAssetActionProcessorPositions();
    List<AssetActionProcessor> result = new ArrayList<AssetActionProcessor>(poss.size());
    
    for (Iterator iterator = poss.iterator(); iterator.hasNext();) {
      Integer posObj = (Integer)iterator.next();
      int pos = posObj.intValue();
      result.add(getAssetActionProcessor(pos));
    }
    return result;
  }

  public void deleteAssetActionProcessor(int pos) {
    // The key is taken before the map entry for pos is removed, because it identifies the manager
    // super.remove drops.
    String key = getPosWrapper(pos);
    super.remove(key);
    /*
     * Adjust positions...
     */
    position2RegistryKey.remove(Integer.valueOf(pos));
    // Rebuilt from the surviving entries: each key is fetched from the old map by the old position
    // and put under the new one. Example: positions 0..3 and pos 1 give entry 2 position 1 and
    // entry 3 position 2, with keys unchanged.
    Map temp = new HashMap(position2RegistryKey.size());
    for (Iterator iterator = getAssetActionProcessors().iterator(); iterator.hasNext();) {
      AssetActionProcessor processor = (AssetActionProcessor)iterator.next();
      int posOfPro = processor.getPosition();
      if (posOfPro > pos) {
        temp.put(Integer.valueOf(posOfPro-1), getPosWrapper(posOfPro)); // put pack in list under new key (pos - 1)
        processor.setPosition(posOfPro-1); // and also set the new pos in the Processor pack itself
      } else {
        temp.put(Integer.valueOf(posOfPro), getPosWrapper(posOfPro));
      }
    }
    position2RegistryKey = temp;
  }

  /**
   * Synchronized while the count is read and the pack appended. The path, stored position and
   * registry key all come from newPos, so with two entries the new one is 2.
   */
  public synchronized AssetActionProcessor appendAssetActionProcessor(int type, String uid, String name) {
    int newPos = countAssetActionProcessors();
    AssetActionProcessor assetActionProcessor = new AssetActionProcessor(
      JPack.newRecordPack(),
      saver,
      buildPath(
        path,
        AssetActionProcessor.getPKKeys(),
        AssetActionProcessor.getPKValues(newPos)),
      preferences,
      changeManager);
    assetActionProcessor.setType(type);
    assetActionProcessor.setUID(uid);
    assetActionProcessor.setModuleName(name);
    assetActionProcessor.setPosition(newPos);
    // The type, UID, name and position are set before append, so the appended pack already holds
    // them.
    append(assetActionProcessor.getPack());
    register(getPosWrapper(newPos), newPos, assetActionProcessor);
    return assetActionProcessor;
  }

  /**
   * Returns the key for a position, creating and storing a new GUID string the first time;
   * repeated calls agree until the map is replaced.
   */
  private String getPosWrapper(int newPos) {
    Integer posKey = Integer.valueOf(newPos);
    String key = (String) position2RegistryKey.get(posKey);
    if (key == null) {
      key = (new GUID()).toString();
      position2RegistryKey.put(posKey, key);
    }
    return key;
  }

  public AssetActionProcessor getAssetActionProcessor(int pos) {
    // Fast path: a manager already registered under this position's key is returned at once.
    String keyForPos = getPosWrapper(pos);
    AssetActionProcessor assetActionProcessor = (AssetActionProcessor) getBaseManager(keyForPos);
    if (assetActionProcessor == null) {
      // On a miss, every pack whose key is not yet registered gets a manager, so one lookup fills
      // the registry for all positions. The result stays null if no pack stores pos.
      int size = coreData.countItems();
      for (int i=0; i<size; i++) {
        JPack core = null;
        try {
          // A pack that cannot be fetched is skipped via continue.
          core = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException e) {continue;}

        int posFound = AssetActionProcessor.readPosition(core);
        /*
         * posFound is the position value stored in the pack found, which may
         * differ from the index i after rearranging. The registry key is
         * therefore looked up by posFound, not by i.
         */
        String keyOfFoundPack = getPosWrapper(posFound);
        if (!isRegistered(keyOfFoundPack)) {
          AssetActionProcessor assetActionProcessorTemp = new AssetActionProcessor(
            core,
            saver,
            buildPath(
              path,
              AssetActionProcessor.getPKKeys(),
              AssetActionProcessor.getPKValues(posFound)),
            preferences,
            changeManager);
          // Registered at list index i but keyed by the stored position.
          register(keyOfFoundPack, i, assetActionProcessorTemp);
          if (posFound == pos) {
            assetActionProcessor = assetActionProcessorTemp;
          }
        }
      }
    }
    return assetActionProcessor;
  }

  public void moveUp(int pos) throws JPack.NoSuchElementException {
    // Nothing to do for the top entry.
    if (pos > 0) {
      super.moveUp(pos);
      // Both keys are read before the map is touched, then exchanged along with the stored
      // positions; e.g. pos 3 takes 2, the entry above takes 3.
      String keyForPos = getPosWrapper(pos);
      String keyForPosAbove = getPosWrapper(pos-1);
      AssetActionProcessor processorPos = getAssetActionProcessor(pos);
      AssetActionProcessor processorPosAbove = getAssetActionProcessor(pos-1);
      processorPos.setPosition(pos-1);
      processorPosAbove.setPosition(pos);
      position2RegistryKey.put(pos-1, keyForPos);
      position2RegistryKey.put(pos, keyForPosAbove);
    }
  }
  
  public void moveUpToTop(int pos) throws JPack.NoSuchElementException {
    if (pos > 0) {
      super.moveUpToTop(pos);
      // Example with positions 0..3 and pos 2: entries 0 and 1 become 1 and 2, entry 2 becomes 0,
      // and entry 3 keeps 3; keys follow their entries.
      Map temp = new HashMap(position2RegistryKey.size());
      for (Iterator iterator = getAssetActionProcessors().iterator(); iterator.hasNext();) {
        AssetActionProcessor processor = (AssetActionProcessor)iterator.next();
        int posOfPro = processor.getPosition();
        if (posOfPro < pos) {
          temp.put(Integer.valueOf(posOfPro+1), getPosWrapper(posOfPro));
          processor.setPosition(posOfPro+1);
        } else if (posOfPro == pos) {
          temp.put(Integer.valueOf(0), getPosWrapper(pos));
          processor.setPosition(0);
        } else {
          temp.put(Integer.valueOf(posOfPro), getPosWrapper(posOfPro));
        }
      }
      position2RegistryKey = temp;
    }
  }
  
  public void moveDown(int pos) throws JPack.NoSuchElementException {
    if (pos > -1) {
      // The last entry cannot go further down; negative positions are ignored as well.
      if (pos < coreData.countItems() - 1) {
        super.moveDown(pos);
        String keyForPos = getPosWrapper(pos);
        String keyForPosBelow = getPosWrapper(pos+1);
        AssetActionProcessor processorPos = getAssetActionProcessor(pos);
        AssetActionProcessor processorPosBelow = getAssetActionProcessor(pos+1);
        processorPos.setPosition(pos+1);
        processorPosBelow.setPosition(pos);
        position2RegistryKey.put(pos+1, keyForPos);
        position2RegistryKey.put(pos, keyForPosBelow);
      }
    }
  }
  
  public void moveDownToEnd(int pos) throws JPack.NoSuchElementException {
    if (pos > -1) {
      if (pos < coreData.countItems() - 1) {
        super.moveDownToEnd(pos);
        // Example with four entries and pos 1: entries 2 and 3 become 1 and 2, entry 1 becomes 3,
        // and entry 0 is unchanged.
        Map temp = new HashMap(position2RegistryKey.size());
        for (Iterator iterator = getAssetActionProcessors().iterator(); iterator.hasNext();) {
          AssetActionProcessor processor = (AssetActionProcessor)iterator.next();
          int posOfPro = processor.getPosition();
          if (posOfPro > pos) {
            temp.put(Integer.valueOf(posOfPro-1), getPosWrapper(posOfPro));
            processor.setPosition(posOfPro-1);
          } else if (posOfPro == pos) {
            // The moved entry takes the last index, countItems minus one.
            int newpos = coreData.countItems()-1;
            temp.put(Integer.valueOf(newpos), getPosWrapper(pos));
            processor.setPosition(newpos);
          } else {
            temp.put(Integer.valueOf(posOfPro), getPosWrapper(posOfPro));
          }
        }
        position2RegistryKey = temp;
      }
    }
  }
}
