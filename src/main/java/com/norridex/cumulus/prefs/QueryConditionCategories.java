/*
 * Stores and renders a query condition that tests a field against category items. It keeps a match
 * mode and a list of category references as options through the base class's getOption and
 * setOption. Category references are flattened into one int array of catalog ID and item ID pairs
 * on write, and rebuilt pair by pair on read. checkConfiguration requires at least one category in
 * CONTAINS mode. toDisplayString builds localized text by looking up category names in the given
 * collection's catalogs, while toQueryString builds a query expression from the IDs alone.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionCategories extends QueryConditionBase
{
  private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDate.class.getClassLoader(), "cjc");

  /**
   * Indexes into both registry and dataKeys, so they must follow the order of the registry
   * entries.
   */
  private static final int MATCH_MODE = 0;
  private static final int CATEGORIES = 1;

  protected static final BaseManager.RegistryEntry[] registry =
  {
    new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
    new BaseManager.RegistryEntry("EVal", int.class, "List of Category IDs", false),
  };

  /**
   * Built in the static block below, with one packed key per registry entry at the same index.
   */
  protected static final int[] dataKeys = new int[registry.length];
  protected static final Map<String,Class> pathEntryToClass = new HashMap<>();
  static
  {
    for (int i = 0, dataSize = registry.length; i < dataSize; i++)
    {
      // Converts each registry key once at class load so the accessors can use the precomputed int
      // key.
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if (registry[i].childClass)
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
    }
  }

  /**
   * No registry entry sets childClass, so pathEntryToClass stays empty and this answers false.
   */
  protected static boolean hasChildClasses() { return false; }

  public enum MatchMode
  {
    HAS_VALUE(0), HAS_NO_VALUE(1), CONTAINS(2);

    private int id;
    MatchMode(int id)
    {
      this.id = id;
    }

    public int getID()
    {
      return this.id;
    }

    /**
     * Linear scan over the three constants; any stored id other than 0, 1 or 2 raises
     * EnumConstantNotPresentException instead of returning null.
     */
    public static MatchMode find(int id)
    {
      for (MatchMode matchMode : values())
      {
        if (matchMode.id == id)
          return matchMode;
      }
      throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
    }
  }

  QueryConditionCategories(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                           BaseManager.ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  public MatchMode getMatchMode()
  {
    // An unset option falls back to CONTAINS.
    return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id));
  }

  public void setMatchMode(MatchMode matchMode)
  {
    setOption(dataKeys[MATCH_MODE], matchMode.id);
  }

  /**
   * Two ints per item, for example items (3,10) and (3,11) are stored as [3,10,3,11]; an empty
   * list stores an empty array.
   */
  public void setCategories(List<ItemIdentifier> categories)
  {
    int toStore[] = new int[categories.size()*2];
    for (int i = 0; i < categories.size(); i++)
    {
      ItemIdentifier item = categories.get(i);
      toStore[i*2] = item.getCatalogID();
      toStore[i*2+1] = item.getItemID();
    }
    setOption(dataKeys[CATEGORIES], toStore);
  }

  public List<ItemIdentifier> getCategories()
  {
    List<ItemIdentifier> retval = new ArrayList<ItemIdentifier>();
    // A missing option yields an empty list.
    int fromStore[] = getOption(dataKeys[CATEGORIES], new int[0]);

    // Each pass consumes two entries, catalog ID then item ID, matching the layout written by
    // setCategories.
    for (int i = 0; i < fromStore.length; )
      retval.add(new ItemIdentifier(fromStore[i++], fromStore[i++]));

    return retval;
  }

  public void checkConfiguration(Locale locale) throws com.norridex.cumulus.utils.InvalidStateException
  {
    switch (getMatchMode())
    {
      // These modes need no categories, so they always pass.
      case HAS_VALUE : case HAS_NO_VALUE :
        break;
      
      case CONTAINS : 
        if (getCategories().isEmpty())
          throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.categories.checkerror.range"));
    }
  }

  public String toDisplayString(Locale locale, FieldDefinition fd, MultiItemCollection mic)
 {
    int clid = LanguageManager.getCumulusLanguageId(locale);
    StringBuilder retval = new StringBuilder(fd.getName(clid));
    retval.append(' ');
    switch (getMatchMode())
    {
      case HAS_VALUE : 
        retval.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
        break;
      
      case HAS_NO_VALUE : 
        retval.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
        break;
      
      case CONTAINS : 
      {
        List<ItemIdentifier> categories = getCategories();

        // we'll need a cache of AllCategoriesItemCollections... we can reuse
        // this if more than one CategoryItem is in the same catalog
        List<Integer> catalogIDlist = mic.getCatalogIDs();
        // Caches one AllCategoriesItemCollection per catalog, so two categories in catalog 3 cost
        // only one catalog lookup.
        Map<Integer, AllCategoriesItemCollection> cicCache = new HashMap<>(catalogIDlist.size());

        retval.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));
        String or = bundleCache.getStringFromBundle(locale, "querycondition.generic.or");
        boolean nonFirst = false;
        Integer catalogID;
        for (ItemIdentifier categoryItemID : categories)
        {
          catalogID = categoryItemID.getCatalogID();
          // Categories whose catalog is not part of mic are silently skipped.
          if (catalogIDlist.contains(catalogID))
          {
            AllCategoriesItemCollection cic = cicCache.get(catalogID);
            if (cic == null)
            {
              cic = mic.getItemCollection(catalogID).getCatalog().getAllCategoriesItemCollection();
              cicCache.put(catalogID, cic);
            }

            try
            {
              CategoryItem ci = cic.getCategoryItemByID(categoryItemID.getItemID());
              // The localized "or" goes before every name except the first one that is actually
              // found, so skipped categories leave no dangling separator.
              if (nonFirst)
              {
                retval.append(' ');
                retval.append(or);
              }
              retval.append(' ');
              retval.append('"');
              // A category without a name value prints as empty quotes.
              retval.append(ci.hasValue(GUID.UID_CAT_NAME) ? ci.getStringValue(GUID.UID_CAT_NAME) : "");
              retval.append('"');
              nonFirst = true;
            }
            catch (ItemNotFoundException e)
            {
              // categories that can no longer be found are left out
            }
          }
        }
      }
    }
    return retval.toString();
  }

  /**
   * Produces the smart collection query string of this condition.
   */
  @Override
  public String toQueryString(Locale locale, FieldDefinition fd)
  {
    StringBuilder retval = new StringBuilder("(");

    // The field is named by quoting its UID and its name joined by a colon; every branch reuses
    // this text.
    String nameAndValue = '"' + fd.getFieldUID().toString() + ':' + fd.getName() + '"';

    switch (getMatchMode())
    {
      case HAS_VALUE :
        retval.append(nameAndValue);
        retval.append(" *");
        break;

      case HAS_NO_VALUE :
        retval.append(nameAndValue);
        retval.append(" !*");
        break;

      case CONTAINS :
      {
        List<ItemIdentifier> categories = getCategories();
        boolean nonFirst = false;
        // Each category becomes its own parenthesized equality clause, joined by "||", for example
        // (A == "...") || (B == "...").
        for (ItemIdentifier categoryItemID : categories)
        {
          if (nonFirst)
            retval.append(" || ");

          retval.append('(');
          retval.append(nameAndValue);
          retval.append(" == ");
          retval.append('\"');

          retval.append(':');
          retval.append("U C");
          // The catalog ID and the item ID are appended, separated by a space, so each clause
          // matches one exact category.
          retval.append(categoryItemID.getCatalogID());
          retval.append(' ');
          retval.append(categoryItemID.getItemID());
          retval.append(':');

          retval.append('\"');
          retval.append(')');

          nonFirst = true;
        }
      }
    }
    // Closes the outer parenthesis; with CONTAINS and no categories the result is just "()".
    retval.append(')');
    return retval.toString();
  }
}
