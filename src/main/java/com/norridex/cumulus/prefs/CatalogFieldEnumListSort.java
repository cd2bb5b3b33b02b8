package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * This class supplies getters / setters for the enum list sorting
 * in the user preferences of Cumulus database documents.
 * Use it to inspect the sort type and the sort orders of enum lists.
 */
public class CatalogFieldEnumListSort extends BaseManager
{
  public static final int SORT_TYPE_OPTION_CONTENT               = 0;
  public static final int SORT_TYPE_OPTION_ALPHABETICALLY        = 1;
  public static final int SORT_TYPE_OPTION_LANGUAGE_SPECIFIC     = 2;

  private static final int KEY_SORT_TYPE    = 0;
  private static final int KEY_SORT_ORDERS  = 1;

  /**
   * Entry order must match the KEY_* indexes above, because registry and dataKeys are both indexed
   * by them. Only entries flagged true are added to pathEntryToClass.
   */
  protected static final RegistryEntry[] registry =
  {
    new RegistryEntry( "STyp", int.class, "Sort Type", false),
    new RegistryEntry( "Sort", CatalogFieldEnumListSortOrders.class, "Sort Order", true)
  };

  protected static final int[] dataKeys = new int[registry.length];
  protected static final Map <String, Class> pathEntryToClass = new HashMap <String, Class>();
  /**
   * Turns the four-character registry keys into pack keys once, before any instance is built.
   */
  static
  {
    int dataSize = registry.length;
    for (int i = 0; i < dataSize; i++)
    {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
    }
  }

  protected CatalogFieldEnumListSort(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  public int getSortType()
  {
    // Alphabetical is reported when no sort type is stored.
    return getOption(dataKeys[KEY_SORT_TYPE], SORT_TYPE_OPTION_ALPHABETICALLY);
  }

  /**
   * Sets an internal value that is interpreted as a sort type.
   * There is no special handling of this value, the sort type is not checked
   * for validity.
   *
   * @param value the type of sorting this enum list should use.
   *              Use one of the SORT_TYPE_OPTION_* constants as a base.
   */
  public void setSortType(int value)
  {
    setOption(dataKeys[KEY_SORT_TYPE], value);
  }

  /**
   * Lazily wraps the nested sort-orders pack. When it is missing, a fresh empty record pack is
   * used, so the result is never null. The wrapper is registered, so later calls return the same
   * instance.
   */
  public CatalogFieldEnumListSortOrders getSortOrders()
  {
    CatalogFieldEnumListSortOrders catalogFieldEnumListSortOrders = (CatalogFieldEnumListSortOrders)getBaseManager(dataKeys[KEY_SORT_ORDERS]);
    if (catalogFieldEnumListSortOrders == null)
    {
      JPack core;
      try
      {
        core = coreData.getPackage(dataKeys[KEY_SORT_ORDERS]);
      }
      catch (JPack.NoSuchElementException e)
      {
        core = JPack.newRecordPack();
      }
      catalogFieldEnumListSortOrders = new CatalogFieldEnumListSortOrders(core, saver, buildPath(registry[KEY_SORT_ORDERS].key), preferences, changeManager);
      register(dataKeys[KEY_SORT_ORDERS], catalogFieldEnumListSortOrders);
    }
    return catalogFieldEnumListSortOrders;
  }

  protected static boolean hasChildClasses()
  {
    return true;
  }

  protected static Class getChildClass(PathEntry pathEntry)
  {
    checkType(pathEntry);
    // Returns null for record keys not flagged as children, such as "STyp".
    return pathEntryToClass.get(pathEntry.getRecordKey());
  }
}
