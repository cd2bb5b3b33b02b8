/*
 * Manages a list of named query sets kept both on the server, through the preferences' named-set
 * calls, and in the local list pack, with the set kind chosen by each subclass's getNamedSetKey.
 * Creating or importing a set first asks the server to create it, then wraps the pack in a Query,
 * appends it to the local list and registers it under its name at the appended position. Lookups
 * register Query wrappers lazily, so a wrapper exists only after a create, an import or a getQuery
 * scan.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

public abstract class BaseQueriesList extends ListPackManager
{
  protected BaseQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                            BaseManager.ChangeManager changeManager)
  {
    super(coreData, saver, path, preferences, changeManager);
  }

  public synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException
  {
    // An empty name is rejected before any server call, so nothing is created, appended or
    // registered.
    if (Str.isEmpty(newName)) throw new InvalidNameException("Empty name not allowed.");
    JPack randomSetPack = preferences.createNamedSet(getNamedSetKey(), newName, isShared(), JPack.newRecordPack());
    Query newSet = new Query(randomSetPack, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newName)), preferences, changeManager);
    newSet.setName(newName);
    newSet.setQuery(queryString);
    newSet.setComplexQuery(isComplex);
    int pos = append(newSet.getPack());
    register(newName, pos, newSet);
    return newSet;
  }

  public synchronized Query importSet(JPack pack, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException
  {
    // The admin check runs before any pack is wrapped or sent, so an import by a non-admin leaves
    // both the server and the list unchanged.
    if (!preferences.getCumulusSession().getUserContext().isAdmin()) throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
    Query result = null;
    Query newSet = new Query(pack, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(pack)), preferences, changeManager);
    try
    {
      JPack serverResult = preferences.createNamedSet(getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
      // The wrapper is rebuilt from the server's reply, so its path and name follow what the
      // server stored rather than the imported pack.
      result = new Query(serverResult, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(serverResult)), preferences, changeManager);
      int pos = append(result.getPack());
      register(result.getName(), pos, result);
    }
    catch (InvalidNameException ignored)
    {
      // Reached only when the server rejects the name; any mode other than the two handled leaves
      // result null.
      switch (duplicatesMode)
      {
        case ADD_NUMBER:
          boolean foundValidName = false;
          int nameSuffix = 1;
          String baseName = newSet.getName();
          while (!foundValidName)
          {
            try
            {
              // Each try appends the next number to the unchanged base name: base Report gives
              // Report 1, then Report 2, never Report 1 2.
              String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
              newSet.setName(newName);
              JPack newSetPackage = preferences.createNamedSet(getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
              result = new Query(newSetPackage, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newSetPackage)), preferences, changeManager);
              int pos = append(result.getPack());
              register(result.getName(), pos, result);
              foundValidName = true;
            }
            catch (InvalidNameException ignored2)
            {
            }
          }
          break;
        // REPLACE works only on the local list. The lookup registers the old entry, which is then
        // removed by name; the imported pack is appended and registered, and the list is saved at once.
        case REPLACE:
          getQuery(newSet.getName());
          remove(newSet.getName());
          int pos = append(newSet.getPack());
          register(newSet.getName(), pos, newSet);
          save(true);
          result = newSet;
          break;
        default:
          break;
      }
    }
    return result;
  }

  protected abstract int getNamedSetKey();

  public void delete(Query setToDelete) throws CumulusException
  {
    // The server set is deleted first; if that call throws, the local entry is kept.
    preferences.deleteNamedSet(getNamedSetKey(), setToDelete.getName());
    remove(setToDelete.getName());
  }

  public List<String> getQueriesNames()
  {
    List<String> result = new ArrayList<String>();
    int maxSize = coreData.countItems();
    for (int i = 0; i < maxSize; i++)
    {
      JPack core = null;
      try
      {
        core = coreData.getPackageAt(i);
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
      result.add(Query.readName(core));
    }
    return result;
  }

  public Query getQuery(String name)
  {
    // On a cache miss, every unregistered item is wrapped and registered at its index, and the
    // first one whose non-empty name equals the argument is returned. After one full scan all
    // items are registered, so a later miss returns null.
    Query query = (Query)getBaseManager(name);
    if (query == null)
    {
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++)
      {
        JPack core = null;
        try
        {
          core = coreData.getPackageAt(i);
        }
        catch (JPack.NoSuchElementException ignored)
        {
        }
        String foundName = Query.readName(core);
        if (!isRegistered(foundName))
        {
          Query queryTemp = new Query(core, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(foundName)), preferences, changeManager);
          register(foundName, i, queryTemp);
          if (query == null && !Str.isEmpty(foundName) && foundName.equals(name)) query = queryTemp;
        }
      }
    }
    return query;
  }

  protected static Class getChildClass(PathEntry pathEntry)
  {
    checkType(pathEntry);
    // Every path entry accepted by checkType maps to Query.
    return Query.class;
  }

  protected static boolean hasChildClasses()
  {
    return true;
  }
}
