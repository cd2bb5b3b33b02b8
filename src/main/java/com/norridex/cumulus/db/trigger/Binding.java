package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.utils.InvalidParameterException;

/*
 * A Binding has context information for executing a trigger.
 */
public final class Binding {

  /**
   * The Source may either be a single item to bind to or a type.  For the latter,
   * this is represented by a source type and a catalog.
   */
  private Item item;    // A record or a category
  private Catalog catalog;
  private int sourceType;
  private Server server;

  // Session context, passed on to cloned bindings
  private CumulusSession cumulusSession;
  private UserContext userContext;

  /**
   * A fresh binding is server-scoped; the clone methods then set catalog, item and source type on
   * it.
   */
  Binding(Server server) {
    this.server = server;
    this.sourceType = Conditions.SOURCE_TYPE_SERVER;
  }

  /**
   * The derived binding shares this binding's server, session and user context. Only AssetRecords
   * and Categories tables are accepted; any other table throws InvalidParameterException.
   */
  Binding clone(Item item) {
    ItemCollection itemCollection = item.getItemCollection();
    String tableName = itemCollection.getTableName();
    Binding result = new Binding(server);
    result.item = item;
    result.catalog = itemCollection.getCatalog();
    result.cumulusSession = this.cumulusSession;
    result.userContext = this.userContext;
    if (tableName.equals("AssetRecords"))
      result.sourceType = Conditions.SOURCE_TYPE_RECORD;
    else if (tableName.equals("Categories"))
        result.sourceType = Conditions.SOURCE_TYPE_CATEGORY;
    else
      throw new InvalidParameterException("Invalid table for triggers");

    return result;
  }

  // Category as item is handled in the Item overload
  Binding clone(Category category)
  {
    return clone(category.getCategoryItem());
  }

  Binding clone(Record record)
  {
    return clone(record.getRecordItem());
  }

  /**
   * Catalog-level binding with source type CATALOG and no item.
   */
  Binding clone(Catalog catalog) {
    Binding result = new Binding(server);
    result.catalog = catalog;
    result.sourceType = Conditions.SOURCE_TYPE_CATALOG;
    result.cumulusSession = this.cumulusSession;
    result.userContext = this.userContext;
    return result;
  }

  /**
   * The caller chooses the source type, and it is not checked against the catalog.
   */
  Binding clone(Catalog catalog, int sourceType) {
    Binding result = new Binding(server);
    result.catalog = catalog;
    result.sourceType = sourceType;
    result.cumulusSession = this.cumulusSession;
    result.userContext = this.userContext;
    return result;
  }

  public final Catalog getCatalog() {
    return catalog;
  }

  public Item getItem() {
    return item;
  }

  public final Server getServer() {
    return server;
  }

  public final int getSourceType() {
    return sourceType;
  }

  public final CumulusSession getCumulusSession() {
    // The first call stores the server's session here; later calls reuse it, and clones made
    // afterwards share it.
    if (cumulusSession == null) // lazily obtained from the server
      cumulusSession = server.getCumulusSession();
    return cumulusSession;
  }

  public final UserContext getUserContext() {
    // Stored after the first lookup, which may in turn trigger the session lookup.
    if (userContext == null)  // lazily obtained from the session
      userContext = getCumulusSession().getUserContext();
    return userContext;
  }

}
