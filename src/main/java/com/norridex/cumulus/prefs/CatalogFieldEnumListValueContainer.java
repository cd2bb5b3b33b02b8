package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of common methods for any class that defines and uses data for possible enum values.
 */
public class CatalogFieldEnumListValueContainer extends BaseManager
{
  /**
   * Language key 0 is also the fallback used by getEnumName.
   */
  private static final int KEY_DEFAULT_LANGUAGE = 0; // for the time being we always store enum entries in default language.

  // For objects "deleted" from the server-side list:
  // store the keys of the target enum entry in the "result set".
  // This can (and is) also used as a flag -- only deleted key entries are marked as such.
  private static final int KEY_ENTRY_DELETED = JPack.buildKey("DELT");

  // Keys of new entries.
  private static final int KEY_ENTRY_NEW = JPack.buildKey("NEW ");

  protected CatalogFieldEnumListValueContainer(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Get enum keys, filtered by their deleted state.
   *
   * @param includingDeleted if true, only deleted keys are returned, otherwise only non-deleted keys.
   * @return the List of enum keys matching the requested deleted state.
   */
  private List<Integer> getEnumKeys(boolean includingDeleted)
  {
    int size = coreData.countItems();
    List<Integer> result = new ArrayList<Integer>(size);
    for (int i = 0; i < size; i++)
    {
      try
      {
        int key = coreData.getIndKey(i);
        JPack p = coreData.getPackage(key);
        // check if the key should be accepted or not.
        if (p.hasItem(KEY_ENTRY_DELETED) == includingDeleted)
          result.add(key);
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
    }
    return result;
  }

  /**
   * Only return non-deleted keys.
   *
   * @return the List of all enum keys, excluding deleted enums.
   */
  public List<Integer> getEnumKeys()
  {
    return getEnumKeys(false);
  }

  /**
   * Creates an enum entry with an arbitrary and unused enum key.
   * a new key is required to track enum keys and for example attach "deleted" flags to it if user deletes an enum.
   *
   * @param defaultName the name to use for the new entry.
   * @return the enum key of the newly created enum entry.
   */
  public int createEnumEntry(String defaultName)
  {
    // Starting at -1 makes the first key 0 in an empty pack. With keys {0, 3, 5} the new key is 6,
    // even if 5 is deleted, because deleted entries are counted too.
    int maxkey = -1;
    // get the max enum key used, even deleted ones.
    int size = coreData.countItems();
    for (int i = 0; i < size; i++)
    {
      try
      {
        int key = coreData.getIndKey(i);
        if (key > maxkey) maxkey = key;
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
    }
    // make a non used enum key.
    maxkey += 1;
    // update the cfld with new enum choice.
    // Note : enum definitions, as all pack item keys, starts at 0 and are incremented with each new enum option.
    // Moreover, they are NEVER re-used. For example: if client deletes an enum and creates another one, then
    // the 2nd enum will have a new key, that will be the last key used + 1.
    JPack newEntry = JPack.newRecordPack();
    newEntry.putBoolean(KEY_ENTRY_NEW, true);
    newEntry.putString(KEY_DEFAULT_LANGUAGE, defaultName);
    setOption(maxkey, newEntry);
    return maxkey;
  }

  /**
   * Marks the enum as deleted. Also marks any enum refering to that enum ID as deleted as well.
   *
   * @param oldid the enum key to delete.
   */
  public void deleteEnumEntry(int oldid)
  {
    // Does nothing when oldid has no entry.
    JPack pack = getOption(oldid, (JPack)null);
    if (pack != null)
    {
      // mark the value as deleted.
      pack.putBoolean(KEY_ENTRY_DELETED, true);
      setOption(oldid, pack);

      // also mark any enum key mapped onto this one as "deleted".
      int size = coreData.countItems();
      for (int i = 0; i < size; i++)
      {
        try
        {
          int key = coreData.getIndKey(i);
          JPack p = coreData.getPackage(key);
          // do we have something pointing to the key ? (1282371175 is the 'Long' item type)
          if (p.hasItem(KEY_ENTRY_DELETED) && (p.getItemType(KEY_ENTRY_DELETED) == 1282371175) && (p.getInt(KEY_ENTRY_DELETED) == oldid))
          {
            // The int pointer is replaced by a boolean. The type check above then no longer
            // matches this entry, so later passes treat it as plainly deleted.
            p.putBoolean(KEY_ENTRY_DELETED, true);
            setOption(key, p);
          }
        }
        catch (JPack.NoSuchElementException ignored)
        {
        }
      }
    }
  }

  /**
   * Marks the enum as deleted, pointing to a replacement. Also re-points any enum refering to that enum ID
   * to the replacement.
   *
   * @param oldid         the enum key to delete.
   * @param replacementID the replacement enum value for the deleted records.
   */
  public void deleteEnumEntry(int oldid, int replacementID)
  {
    JPack pack = getOption(oldid, (JPack)null);
    if (pack != null)
    {
      // mark the value as deleted.
      pack.putInt(KEY_ENTRY_DELETED, replacementID);
      setOption(oldid, pack);

      // also re-point any enum key mapped onto this one.
      int size = coreData.countItems();
      // Entries that pointed at oldid now point at replacementID, so chains stay one hop long. For
      // example, with 1 pointing to 2, deleting 2 with replacement 3 makes 1 point to 3.
      for (int i = 0; i < size; i++)
      {
        try
        {
          int key = coreData.getIndKey(i);
          JPack p = coreData.getPackage(key);
          // do we have something pointing to the key ? (1282371175 is the 'Long' item type)
          if (p.hasItem(KEY_ENTRY_DELETED) && (p.getItemType(KEY_ENTRY_DELETED) == 1282371175) && (p.getInt(KEY_ENTRY_DELETED) == oldid))
          {
            p.putInt(KEY_ENTRY_DELETED, replacementID);
            setOption(key, p);
          }
        }
        catch (JPack.NoSuchElementException ignored)
        {
        }
      }
    }
  }

  /**
   * Given an enum key, a language ID, return the enum string for the given language.
   *
   * @param enumID     the enum key to search in the enum data content.
   * @param languageID the language to retrieve the name of.
   * @return the name of the enum entry for the provided language,
   *         or the default one if not existing, else null.
   */
  public String getEnumName(int enumID, int languageID)
  {
    // find the tuple.
    JPack pack = getOption(enumID, JPack.newRecordPack());
    // A missing enum gives an empty pack, so both lookups return null instead of throwing.
    String value = extractEnumKey(languageID, pack);
    // in case we did not find by language (for example if enum option is non language dependent, but caller provides another lang),
    // then look for default value.
    if (value == null) value = extractEnumKey(KEY_DEFAULT_LANGUAGE, pack);
    return value;
  }

  /**
   * Sets the name for an enum option.
   *
   * @param enumID     the ID value of the enum entry that the name belongs to.
   * @param languageID the language in which that enum should be displayed.
   * @param value      the value to assign to the enum option on the provided language.
   */
  public void setEnumName(int enumID, int languageID, String value)
  {
    //  find the tuple.
    JPack pack = getOption(enumID, JPack.newRecordPack());
    // An absent enum is created here, since the lookup falls back to a fresh pack. The whole pack
    // is written back.
    pack.putString(languageID, value);
    setOption(enumID, pack);
  }

  /**
   * Both callers pass a language ID as the first argument. Returns null when that item is absent.
   */
  private String extractEnumKey(int enumID, JPack pack)
  {
    String value;
    try
    {
      value = pack.getString(enumID);
    }
    catch (JPack.NoSuchElementException ignored)
    {
      value = null;
    }
    return value;
  }

  protected static boolean hasChildClasses()
  {
    return false;
  }
}
