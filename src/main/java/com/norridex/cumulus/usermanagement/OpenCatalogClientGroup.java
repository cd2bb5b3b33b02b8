package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.utils.JPack;

/**
 * An {@link OpenCatalogClientGroup} represents a client group in the Open
 * Catalog module, with client group name and product list (assigned
 * products).
 *
 */
public class OpenCatalogClientGroup extends BaseManager
  {

  private static final int KEY_NAME = JPack.buildKey("Name");
  private static final int KEY_PRODUCT_LIST = JPack.buildKey("CGPL");

  OpenCatalogClientGroup(JPack coreData)
    {
    super(coreData, null);
    }

  /** Returns the name of the open catalog client group. */
  public String getName()
    {
    // An empty string is returned when no name is stored.
    return getOption(KEY_NAME, "");
    }

  /** Returns the {@link ProductList} of the open catalog client group. */
  public ProductList getProductList()
    {
    // The list is built once, from the stored list pack or an empty fallback, and registered, so
    // every call returns the same instance and edits go to one object.
    ProductList productList = (ProductList) getBaseManager(KEY_PRODUCT_LIST);
    if (productList == null)
      {
      JPack core = getOption(KEY_PRODUCT_LIST, FallbackProvider.getListPackFallback());
      productList = new ProductList(core);
      register(KEY_PRODUCT_LIST, productList);
      }
    return productList;
    }

  /** Sets the name of the open catalog client group. */
  void setName(String newName)
    {
    setOption(KEY_NAME, newName);
    }
  }
