/*
 * Manages lists of entity names, kept either in a global list or in per-catalog lists, through the
 * generic object storage it extends. Each single-argument method works on the global list, and
 * each overload with a catalog name works on that catalog's list.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * Holds a list of entity names, either globally or per catalog.
 */
public class EntityRestrictor extends GenericObjects {

  EntityRestrictor(com.norridex.cumulus.usermanagement.AuthenticationManager authenticationManager, JPack data) {
    super(authenticationManager, data); // hide constructor
  }

  public void addEntity(String entity) {
    addObject(entity);
  }

  /**
   * @see EntityRestrictor#addEntity(String)
   */
  public void removeEntity(String entity) {
    removeObject(entity);
  }

  /**
   * @see EntityRestrictor#addEntity(String)
   */
  public List<String> getEntities() {
    // Looks up the global list by passing null as the catalog name, the same lookup the
    // per-catalog overload does with a name.
    return getObjectNames(getIDsForObject(null));
  }

  public void addEntity(String catalogName, String entity) {
    addObject(catalogName, entity);
  }

  public void removeEntity(String catalogName, String entity) {
    removeObject(catalogName, entity);
  }

  /**
   * Entities added only to the global list are not returned for a catalog through this lookup.
   */
  public List<String> getEntities(String catalogName) {
    return getObjectNames(getIDsForObject(catalogName));
  }

}
