/*
 * Wraps one list entry's record pack and reads and writes its fields under four-character keys:
 * UID, type, module name, the active and show-UI flags, the position and a nested configuration
 * pack. The stored position also serves as the entry's primary key when its path is built.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for a single asset action processor entry, identified in its
 * list by its position.
 */

public class AssetActionProcessor extends BaseManager {

  private static final int UID              = 0;
  private static final int TYPE             = 1;
  private static final int NAME             = 2;
  private static final int IS_ACTIVE        = 3;
  private static final int POSITION         = 4;
  private static final int SHOW_UI          = 5;
  private static final int CONFIGURATION    = 6;

  /**
   * The array order must match the index constants above, since dataKeys and keys are read by
   * those indexes.
   */
  protected static final RegistryEntry[] registry = {
    new RegistryEntry("UID ", String.class, "UID", false),
    new RegistryEntry("MTyp", Integer.TYPE, "Type", false),
    new RegistryEntry("MNam", String.class, "Module Name", false),
    new RegistryEntry("MAct", Integer.TYPE, "Module Is Active", false),
    new RegistryEntry("Pos ", Integer.TYPE, "Position", false),
    new RegistryEntry("ShUI", Integer.TYPE, "Show UI", false),
    new RegistryEntry("Conf", JPack.class, "Configuration", false)
  };

  protected static final int dataKeys[] = new int[registry.length];

  protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

  static {
    // Each four-character key is converted once into the numeric key used for pack access. No
    // entry here has the child-class flag, so pathEntryToClass stays empty.
    int dataSize = registry.length;
    for (int i=0; i<dataSize; i++) {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if (registry[i].childClass) {
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
  }

  /**
   * The position is the only primary-key field, so entry paths are built from the position alone.
   */
  private static String[] keys = new String[1];
  static {
    keys[0] = registry[POSITION].key;
  }

  protected static boolean hasChildClasses() {
    return false;
  }
  
  protected AssetActionProcessor(JPack coreData, Saver saver, String path,
    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  protected static String[] getPKKeys() {
    return keys;
  }

  protected static String[] getPKValues(int newPos) {
    String[] values = new String[1];
    // The position as a decimal string, e.g. 3 becomes "3", paired with the single key from
    // getPKKeys.
    values[0] = String.valueOf(newPos);
    return values;
  }
  
  public int getType() {
    return getOption(dataKeys[TYPE], -1);
  }

  void setType(int type) {
    setOption(dataKeys[TYPE],type);
  }

  /**
   * Returns -1 when no position is stored; getType uses the same default.
   */
  public int getPosition() {
    return getOption(dataKeys[POSITION], -1);
  }

  void setPosition(int pos) {
    setOption(dataKeys[POSITION], pos);
  }

  public boolean showUI() {
    // Defaults to true when unset, as isActive does.
    return getOption(dataKeys[SHOW_UI], true);
  }

  public void setShowUI(boolean showUI) {
    setOption(dataKeys[SHOW_UI], showUI);
  }

  public boolean isActive() {
    return getOption(dataKeys[IS_ACTIVE], true);
  }

  public void setIsActive(boolean isActive) {
    setOption(dataKeys[IS_ACTIVE], isActive);
  }

  public JPack getConfiguration(PackListener packListener) {
    // The listener is added before reading and removed again by setConfiguration when the pack is
    // written back. An absent configuration yields a new empty record pack.
    addPackListener(packListener);
    return getOption(dataKeys[CONFIGURATION], JPack.newRecordPack());
  }

  public void setConfiguration(JPack config, PackListener packListener) {
    removePackListener(packListener);
    setOption(dataKeys[CONFIGURATION], config);
  }

  public String getUID() {
    // The stored UID comes back lower-cased, or null when absent.
    String option = getOption(dataKeys[UID], (String) null);
    if (option != null)
      option = option.toLowerCase();
    return option;
  }

  public void setUID(String uid) {
    setOption(dataKeys[UID], uid);
  }

  public String getModuleName() {
    return getOption(dataKeys[NAME], (String) null);
  }

  public void setModuleName(String name) {
    setOption(dataKeys[NAME], name);
  }

  /**
   * Reads the position straight from a raw pack without building a manager, returning -1 when the
   * item is absent or cannot be read as an int.
   */
  static int readPosition(JPack core) {
    if (core.hasItem(dataKeys[POSITION])){
      try {
        return core.getInt(dataKeys[POSITION]);
      } catch (JPack.NoSuchElementException e) {
        return -1;
      }
    } else {
      return -1;
    }
  }
}
