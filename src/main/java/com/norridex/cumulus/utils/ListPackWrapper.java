package com.norridex.cumulus.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Wraps a list <b>JPack</b>: the list counterpart of {@link RecordPackWrapper}, as
 * <code>prefs.ListPackManager</code> is of <code>prefs.BaseManager</code>. Sub-wrappers are
 * registered under a string key (by its hashCode) and a list position; savePack writes each one
 * back at its position.
 */
public class ListPackWrapper extends RecordPackWrapper {

  // key hash -> list position
  private Map<Integer, Integer> id2pos = new HashMap<Integer, Integer>();

  protected ListPackWrapper(JPack listPack) {
    super(listPack);
  }

  private static int hash(String key) {
    return Objects.hashCode(key);
  }

  protected void register(String key, int pos, RecordPackWrapper wrapper) {
    super.register(hash(key), wrapper);
    id2pos.put(hash(key), pos);
  }

  protected boolean isRegistered(String key) {
    return super.get(hash(key)) != null;
  }

  protected Object get(String key) {
    return super.get(hash(key));
  }

  protected RecordPackWrapper getPackWrapper(String key) {
    return super.getPackWrapper(hash(key));
  }

  /** Unboxing the map value means an unregistered key throws NullPointerException. */
  protected int getPos(String key) {
    return id2pos.get(hash(key));
  }

  /** Deregisters the key, deletes its list item and moves later positions up by one. */
  protected void remove(String key) {
    Integer pos = id2pos.remove(hash(key));
    if (pos != null) {
      super.deregister(hash(key));
      try {
        coreData.deleteItemAt(pos);
      } catch (JPack.NoSuchElementException e) {
      }
      shift(pos + 1, -1);
    }
  }

  /** Adds the pack at the end of the list and returns its position. */
  protected int append(JPack pack) {
    int newPos = coreData.countItems();
    insert(pack, newPos);
    return newPos;
  }

  /** Inserts the pack at <code>newPos</code>; registered items from there on move down by one. */
  protected void insert(JPack pack, int newPos) {
    if (newPos > -1 && newPos <= coreData.countItems()) {
      coreData.putPackageAt(pack, newPos);
      shift(newPos, 1);
    }
  }

  private void shift(int from, int by) {
    for (Map.Entry<Integer, Integer> entry : id2pos.entrySet())
      if (entry.getValue() >= from)
        entry.setValue(entry.getValue() + by);
  }

  protected Iterator<JPack> getSubPackagesIterator() {
    return coreData.getListItemsIterator();
  }

  /** Writes each registered wrapper back into the list at its position. */
  @Override
  protected JPack savePack() {
    for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
      int pos = id2pos.get(entry.getKey());
      try {
        coreData.deleteItemAt(pos);
      } catch (JPack.NoSuchElementException e) {
      }
      coreData.putPackageAt(entry.getValue().getPackWrapper().getPack(), pos);
    }
    return coreData;
  }
}
