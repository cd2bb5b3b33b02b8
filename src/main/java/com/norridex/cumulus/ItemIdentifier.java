/*
 * Holds a catalog ID and an item ID, set only in the constructor, with equality and hash based on
 * both, so instances can serve as map keys.
 */
package com.norridex.cumulus;

import java.io.Serializable;

public class ItemIdentifier implements Serializable
{
  private static final String TO_STRING_PREFIX = "ItemIdentifier [";
  
  private int catalogID;
  private int itemID;

  public ItemIdentifier(int catalogID, int itemID) {
    this.catalogID = catalogID;
    this.itemID = itemID;
  }

  public int getCatalogID() {
    return catalogID;
  }

  public int getItemID() {
    return itemID;
  }
  
  /**
   * Catalog 3 and item 42 give "ItemIdentifier [3:42]".
   */
  public String toString() {
    return new StringBuilder().append(TO_STRING_PREFIX)
                              .append(catalogID)
                              .append(':')
                              .append(itemID)
                              .append(']')
                              .toString();
  }
  
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // The getClass comparison means a subclass instance never equals a plain ItemIdentifier.
    if (o == null || getClass() != o.getClass())
      return false;

    ItemIdentifier that = (ItemIdentifier) o;

    return catalogID == that.catalogID && itemID == that.itemID;
  }
  
  public int hashCode() {
    int result = catalogID;
    // Catalog 3 and item 42 give 31*3+42 = 135.
    result = 31 * result + itemID;
    return result;
  }
}
