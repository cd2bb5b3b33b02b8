package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

/**
 * Represents the live filter settings of one catalog.
 */
public class CatalogLiveFilter extends BaseManager {

  /**
   * These keys must match the stored data. Changing them stops existing settings from being read.
   */
  private static final int KEY_NAME = JPack.buildKey("CNam"), KEY_LIVE_FILTERS = JPack.buildKey("Qeri");

  CatalogLiveFilter(JPack coreData) {
    super(coreData, null);
  }

  /**
   * Returns the name of the catalog this live filter belongs to.
   */
  public String getCatalogName() {
    return getOption(KEY_NAME, (String) null);
  }

  void setCatalogName(String catalog) {
    setOption(KEY_NAME, catalog);
  }

  /**
   * The live filter queries are stored as a list whose first item is a
   * record pack; that record backs the returned query.
   */
  public CatalogLiveFilterQuery getCatalogLiveFilterQuery() {
    CatalogLiveFilterQuery catalogLiveFilterQuery = (CatalogLiveFilterQuery) getBaseManager(KEY_LIVE_FILTERS);
    if (catalogLiveFilterQuery == null) {
      JPack core;
      try {
        // A catalog without stored live filters gets a fresh, empty list pack.
        core = coreData.getPackage(KEY_LIVE_FILTERS);
      } catch (JPack.NoSuchElementException e) {
        core = JPack.newListPack();
      }
      JPack firstRecord = null;
      // A stored list supplies its first record, and an empty list gets a new record pack. If
      // reading item 0 fails, firstRecord stays null and the query is built on null.
      if (core.countItems() > 0) {
        try {
          firstRecord = core.getPackageAt(0);
        } catch (JPack.NoSuchElementException e) {
          // firstRecord stays null
        }
      } else {
        firstRecord = JPack.newRecordPack();
      }
      catalogLiveFilterQuery = new CatalogLiveFilterQuery(firstRecord);
      final JPack listPack = core;
      final CatalogLiveFilterQuery query = catalogLiveFilterQuery;
      // Before every save, the list is emptied and the query's pack is put back, so the saved list
      // always holds exactly that one record. Any further stored records are dropped.
      addPackListener(new PackListener() {
        public void prepareToSavePack() {
          int size = listPack.countItems();
          for (int i = 0; i < size; ++i) {
            try {
              // Always index 0: deleting the first item size times empties the list.
              listPack.deleteItemAt(0);
            } catch (JPack.NoSuchElementException e) {
              // we should never catch this one
            }
          }
          listPack.putPackageAt(query.getPack());
        }
        public void packSaved() { }
      });
      register(KEY_LIVE_FILTERS, core);
    }

    return catalogLiveFilterQuery;
  }

  static String readName(JPack core) {
    if (core.hasItem(KEY_NAME)) {
      try {
        return core.getString(KEY_NAME);
      } catch (JPack.NoSuchElementException e) {
        // this will never happen as we are checking for existence above
      }
    }
    return null;
  }

}
