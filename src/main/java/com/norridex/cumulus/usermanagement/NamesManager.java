/*
 * Keeps a two-way table between integer ids and object names, loaded from the pack's int keys and
 * string values at construction and written back by savePack. addName hands out the lowest free
 * id. clear, removeName and addName update both maps together so they stay inverse to each other.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The manager for names of objects.
 *
 */
class NamesManager extends BaseManager
  {

  private AuthenticationManager authenticationManager;
  private Map id2names;
  private Map names2id;

  NamesManager(JPack coreData, AuthenticationManager authenticationManager)
    {
    super(coreData, null);
    this.authenticationManager = authenticationManager;
    init();
    }

  private void init()
    {
    id2names = new HashMap();
    names2id = new HashMap();
    final int count = coreData.countItems();
    for (int i = 0; i < count; i++)
      {
      try
        {
        int key = coreData.getIndKey(i);
        // If two keys hold the same name, names2id keeps the later id while id2names keeps both.
        String value = coreData.getString(key);
        Integer keyObj = (Integer) key;
        id2names.put(keyObj, value);
        names2id.put(value, keyObj);
        } catch (JPack.NoSuchElementException e)
        {
        } // ignore
      }
    }

  /** Removes all names. */
  public void clear()
    {
    // Only the maps are emptied; the pack changes at the next savePack.
    id2names.clear();
    names2id.clear();
    }

  /** Writes all id/name pairs into a new pack. */
  protected JPack savePack()
    {
    coreData = JPack.newRecordPack();
    Iterator iterator = id2names.entrySet().iterator();
    while (iterator.hasNext())
      {
      Map.Entry entry = (Map.Entry) iterator.next();
      Integer key = (Integer) entry.getKey();
      String name = (String) entry.getValue();
      coreData.putString(key, name);
      }
    return coreData;
    }

  public int removeName(String name)
    {
    Integer keyObj = (Integer) names2id.remove(name);
    if (keyObj != null)
      {
      id2names.remove(keyObj);
      return (int) keyObj;
      }
    return -1;
    }

  public int addName(String name)
    {
    Integer oldKey = (Integer) names2id.get(name);
    if (oldKey == null)
      {
      Set keys = id2names.keySet();
      int tester = 0;
      // Finds the lowest unused non-negative id: with ids 0, 1 and 3 taken, tester stops at 2.
      while (keys.contains(tester))
        {
        tester++;
        }
      Integer testerObj = (Integer) tester;
      names2id.put(name, testerObj);
      id2names.put(testerObj, name);
      return tester;
      }
    return (int) oldKey;
    }

  public int countNames()
    {
    return names2id.size();
    }

  public Set getNames()
    {
    // Returns the map's live key view, not a copy.
    return names2id.keySet();
    }

  public int getIDForName(String name)
    {
    Integer keyObj = (Integer) names2id.get(name);
    if (keyObj != null)
      {
      return (int) keyObj;
      } else
      {
      // -1 marks an unknown name, as in removeName; getNameForID returns null for an unknown id.
      return -1;
      }
    }

  public String getNameForID(int id)
    {
    return (String) id2names.get((Integer) id);
    }
  }
