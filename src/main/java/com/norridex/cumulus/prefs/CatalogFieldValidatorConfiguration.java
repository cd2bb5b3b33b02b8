/*
 * Stores one field validator's settings in a record pack: the target field's GUID, a nested
 * configuration pack and an enabled flag. The static block turns each registry's four-character
 * key into a pack key in dataKeys, indexed by the KEY_ constants, and makes the GUID entry the
 * sole primary key that getPKValues pairs with one value. The GUID is cached after its first
 * successful read. The configuration getter and setter add and remove the caller's pack listener.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the data container for the configuration of a field validator,
 * attached to a field.
 * The validator will be applied to the field identified by the GUID.
 * {@link #getConfiguration(PackListener)} and {@link #setConfiguration(JPack, PackListener)}
 * will let you configure the validator.
 */
public class CatalogFieldValidatorConfiguration extends BaseManager
{
  /**
   * These indices must match the row order of registry, since they index both registry and
   * dataKeys.
   */
  protected static final int KEY_GUID          = 0;
  protected static final int KEY_VALIDATOR_CONFIGURATION = 1;
  protected static final int KEY_ENABLED = 2;

  protected static final RegistryEntry[] registry =
  {
    new RegistryEntry("GUID", GUID.class, "Field GUID", false),
    new RegistryEntry("VlCn", JPack.class, "Validator Configuration", false),
    new RegistryEntry("Enbl", boolean.class, "Validator Enabled", false),
  };

  private static String[] keys;
  protected static String[] getPKKeys()
  {
    return keys;
  }
  protected static String[] getPKValues(String uid) { return new String[]{uid}; }

  protected static final int[] dataKeys = new int[registry.length];
  protected static final Map <String, Class> pathEntryToClass = new HashMap <String, Class>();
  static
  {
    int dataSize = registry.length;
    for (int i = 0; i < dataSize; i++)
    {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      // No row has childClass set, so this map stays empty and getChildClass returns null.
      if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
    }
    keys = new String[1];
    keys[0] = registry[KEY_GUID].key;
  }

  protected CatalogFieldValidatorConfiguration(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Stays null while no GUID is stored, so each getGUID call reads the pack again until one is
   * found.
   */
  protected GUID cachedGUID = null;

  public GUID getGUID()
  {
    if (cachedGUID == null)
    {
      cachedGUID = getOption(dataKeys[KEY_GUID], (GUID)null);
    }
    return cachedGUID;
  }

  void setGUID(GUID guid)
  {
    setOption(dataKeys[KEY_GUID], guid);
    this.cachedGUID = guid;
  }

  public JPack getConfiguration(PackListener packListener)
  {
    addPackListener(packListener);
    // A missing configuration yields a fresh empty pack as the default.
    return getOption(dataKeys[KEY_VALIDATOR_CONFIGURATION], JPack.newRecordPack());
  }

  public void setConfiguration(JPack config, PackListener packListener)
  {
    removePackListener(packListener);
    setOption(dataKeys[KEY_VALIDATOR_CONFIGURATION], config);
  }

  public boolean isEnabled()
  {
    return getOption(dataKeys[KEY_ENABLED], false);
  }

  public void setEnabled(boolean enabled)
  {
    setOption(dataKeys[KEY_ENABLED], enabled);
  }

  static GUID getGUID(JPack coreData)
  {
    try
    {
      // Reads a raw pack without a wrapper, returning null when the GUID item is absent or cannot
      // be read.
      if (!coreData.hasItem(dataKeys[KEY_GUID])) return null;
      return coreData.getGUID(dataKeys[KEY_GUID]);
    }
    catch (JPack.NoSuchElementException e)
    {
      return null;
    }
  }

  protected static boolean hasChildClasses()
  {
    return false;
  }

  protected static Class getChildClass(PathEntry pathEntry)
  {
    checkType(pathEntry);
    return pathEntryToClass.get(pathEntry.getRecordKey());
  }
}
