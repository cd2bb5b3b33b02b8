package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class supplies getters / setters for the enum list sorting order
 * in the user preferences of Cumulus database documents.
 * Use it to inspect the order in which enum list entries are displayed.
 * The values, represented by integers, refer to the key value of the enum entry.
 * Example: if enum entry 0 is "A" and entry 1 is "B" then if OrderedInts is "[0, 1]"
 * it means A should be sorted before B.
 */
public class CatalogFieldEnumListSortOrders extends BaseManager
{
  /**
   * Default returned for any id without a stored order.
   */
  private static final int[] EMPTY_INT_ARRAY = new int[0];

  protected CatalogFieldEnumListSortOrders(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Returns the IDs for which sort orders are defined.
   *
   * @return the available IDs. Will never be null.
   */
  public Collection<Integer> getAvailableOrderIDs()
  {
    // Each item key in the pack is an order ID. Items whose key cannot be read are skipped, so the
    // result may be shorter than countItems().
    int counter = coreData.countItems();
    Collection<Integer> result = new ArrayList<Integer>(counter);
    for (int i = 0; i < counter; i++)
    {
      try
      {
        result.add(coreData.getIndKey(i));
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
    }
    return result;
  }

  /**
   * Returns the sort order for the provided ID.
   *
   * @param id the sort order identifier. If no sort order is defined for
   *           this ID, an empty array will be returned.
   * @return an int array with the IDs of the enum entries. Will never be null.
   */
  public int[] getSortOrder(int id)
  {
    return getOption(id, EMPTY_INT_ARRAY);
  }

  public void setSortOrder(int id, int[] order)
  {
    // The array is stored as given. Its entries are not checked against existing enum keys or for
    // duplicates.
    setOption(id, order);
  }

  protected static boolean hasChildClasses()
  {
    return false;
  }
}
