package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager to sort a List pack to the BaseManager registry.
 */
public abstract class ListPackManager extends BaseManager {

    //pos 2 id
    private Map<Integer, Integer> pos2id;
    //id 2 pos
    private Map<Integer, Integer> id2pos;

    /**
     * Creates a <code>ListPackManager</code> along with all its underlying data structures.
     *
     * @param listpack pack as root, usually of the type jpack list
     * @param saver    saver object to use
     */
    protected ListPackManager(JPack listpack, Saver saver) {
        this(listpack, saver, null, null, null);
    }

    /**
     * Creates a <code>ListPackManager</code> along with all its underlying data structures.
     *
     * @param listPackRoot   pack as root, usually of the type jpack list
     * @param saver          saver object to use
     * @param path           current path
     * @param preferences    instance of PreferencesImpl
     * @param changeManager  instance of a change manager
     */
    protected ListPackManager(JPack listPackRoot, Saver saver, String path, PreferencesImpl preferences,
                              ChangeManager changeManager) {
        super(listPackRoot, saver, path, preferences, changeManager);
        // pos2id and id2pos are inverse maps between a list position and a key's hashCode; every
        // change below must keep both in step. Keys are identified only by hashCode, so two
        // strings with equal hashes share one entry.
        pos2id = new HashMap<Integer, Integer>();
        id2pos = new HashMap<Integer, Integer>();
    }

    protected void clear() {
        // Clears the parent registry and both position maps together so they stay consistent.
        super.clear();
        pos2id.clear();
        id2pos.clear();
    }

    /**
     * Registration of a particular <code>JPack</code> with the specified <code>key</code> value.
     *
     * @param key   The registration key.
     * @param pos   The position in the list.
     * @param item  The <code>JPack</code> to register.
     */
    protected final void register(final String key, final int pos, final JPack item) {
        final int hashCode = key.hashCode();
        super.register(hashCode, item);
        Integer keyHash = hashCode;
        Integer posObj = pos;
        pos2id.put(posObj, keyHash);
        id2pos.put(keyHash, posObj);
    }

    /**
     * Registration of a particular <code>BaseManager</code> with the specified <code>key</code> value.
     *
     * @param key      The registration key.
     * @param pos      The position in the list.
     * @param baseMgr  The <code>BaseManager</code> to register.
     */
    protected final void register(final String key, final int pos, final BaseManager baseMgr) {
        final int hashCode = key.hashCode();
        super.register(hashCode, baseMgr);
        Integer keyHash = hashCode;
        Integer posObj = pos;
        pos2id.put(posObj, keyHash);
        id2pos.put(keyHash, posObj);
    }

    /**
     * Test whether <code>key</code> is a known <code>JPack</code> or <code>BaseManager</code> registration key.
     *
     * @param key The registration key.
     * @return true if <code>key</code> is already registered, false otherwise.
     */
    protected final boolean isRegistered(String key) {
        // Checks only the parent registry, not the position maps.
        return (super.get(key.hashCode()) != null);
    }

    /**
     * Deregistration of a particular <code>JPack</code> or <code>BaseManager</code> with the specified
     * <code>key</code> value.
     *
     * @param key The registration key.
     */
    protected final void deregister(final String key) {
        // Call super implementation to deregister using the hash, then remove object from position index
        super.deregister(key.hashCode());
        // id2pos.remove returns the old position, which is then removed from pos2id; an unknown
        // key leaves both maps unchanged.
        pos2id.remove(id2pos.remove(key.hashCode()));
    }

    /**
     * Deregistration of a particular <code>JPack</code> or <code>BaseManager</code> with the specified
     * <code>key</code> value.
     *
     * @param pos The position in live package.
     */
    protected final void deregister(final int pos) {
        // retrieve hashCode for item at position
        Integer key = getKey(pos);

        // if no object registered under pos, do nothing...
        if (key != null) {
            // deregister the object in the parent's registry
            super.deregister(key);

            // remove position from pos2id and the returned identifier from id2pos
            Integer posObj = pos;
            // Mirror of deregister(String): pos2id.remove returns the hash, which is then dropped
            // from id2pos.
            id2pos.remove(pos2id.remove(posObj));
        }
    }

    /**
     * Get registered object.
     *
     * @return A <code>JPack</code> or a <code>BaseManager</code> instance.
     */
    protected synchronized Object get(final int index) {
        // A position with nothing registered yields null.
        Integer key = getKey(index);
        return get(key);
    }

    /**
     * Overloads are chosen by the argument type: Integer means a key hash, int means a list
     * position, and String is hashed first.
     */
    private synchronized Object get(Integer key) {
        if (key != null) {
            return super.get(key);
        }
        return null;
    }

    protected synchronized Object get(String key) {
        if (key != null) {
            return super.get(key.hashCode());
        }
        return null;
    }

    /**
     * Retrieve previously generated and registered <code>JPack</code> object.
     *
     * @return The <code>JPack</code>.
     */
    protected synchronized JPack getPack(int index) {
        Integer key = getKey(index);
        return getPack(key);
    }

    protected synchronized JPack getPack(String key) {
        if (key != null) {
            return super.getPack(key.hashCode());
        }
        return null;
    }

    private synchronized JPack getPack(Integer key) {
        if (key != null) {
            return super.getPack(key);
        }
        return null;
    }

    /**
     * Retrieve previously generated and registered <code>BaseManager</code> object.
     *
     * @return The <code>BaseManager</code>.
     */
    protected synchronized BaseManager getBaseManager(int index) {
        Integer key = getKey(index);
        return getBaseManager(key);
    }

    private synchronized BaseManager getBaseManager(Integer key) {
        if (key != null) {
            return super.getBaseManager(key);
        }
        return null;
    }

    protected synchronized BaseManager getBaseManager(String key) {
        if (key != null) {
            return super.getBaseManager(key.hashCode());
        }
        return null;
    }

    /**
     * Position is resorted moved upwards.
     *
     * @param pos position
     * @throws JPack.NoSuchElementException
     */
    protected void moveUp(int pos) throws JPack.NoSuchElementException {
        // Position 0 cannot move up, so the call does nothing; an index past the end makes
        // getPackageAt throw.
        if (pos > 0) {
            //swap the packages and keep the index maps in sync
            JPack toMove = coreData.getPackageAt(pos - 1);
            // Deleting slot pos-1 shifts the item at pos down one, and reinserting at pos swaps
            // the two. For example, [A,B,C] with moveUp(2) becomes [A,C,B].
            coreData.deleteItemAt(pos - 1);
            coreData.putPackageAt(toMove, pos);
            // Both keys are read before either map changes; a slot with no registered object has
            // its entry removed so no stale position remains.
            Integer keyToMove = getKey(pos);
            Integer keyToReplace = getKey(pos - 1);
            Integer keyObj = pos - 1;
            Integer posObj = pos;
            if (keyToMove != null) {
                pos2id.put(keyObj, keyToMove);
                id2pos.put(keyToMove, keyObj);
            } else {
                pos2id.remove(keyObj);
            }
            if (keyToReplace != null) {
                pos2id.put(posObj, keyToReplace);
                id2pos.put(keyToReplace, posObj);
            } else {
                pos2id.remove(posObj);
            }

            changeManager.addChange(path, this);
        }
    }

    /**
     * Position is resorted moved to top.
     *
     * @param row position
     * @throws JPack.NoSuchElementException
     */
    protected void moveUpToTop(int row) throws JPack.NoSuchElementException {
        // Row 0 is already at the top, so the call does nothing.
        if (row > 0) {
            JPack toMove = coreData.getPackageAt(row);
            coreData.deleteItemAt(row);
            coreData.putPackageAt(toMove, 0);
            //move things in block between row and 0
            Integer idToMove = getKey(row);
            // The moved entry is removed first so the loop does not shift it. Entries at 0..row-1
            // move up by one and later entries stay. For example, with row 3, positions 0,1,2
            // become 1,2,3 and the moved item takes 0.
            pos2id.remove(row);
            // The new maps are built completely and then swapped in, so the old maps are not
            // changed while they are being iterated.
            Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
            Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());
            for (Map.Entry<Integer, Integer> entry : pos2id.entrySet()) {
                Integer pos = entry.getKey();
                Integer id = entry.getValue();
                if (pos < 0 || pos >= row) {
                    tempPos2Id.put(pos, id);
                    tempId2Pos.put(id, pos);
                } else {
                    tempPos2Id.put(pos + 1, id);
                    tempId2Pos.put(id, pos + 1);
                }
            }
            if (idToMove != null) {
                Integer pos = 0;
                tempId2Pos.put(idToMove, pos);
                tempPos2Id.put(pos, idToMove);
            }
            id2pos = tempId2Pos;
            pos2id = tempPos2Id;
            changeManager.addChange(path, this);

        }
    }

    /**
     * Position is resorted moved downwards.
     *
     * @param pos position
     * @throws JPack.NoSuchElementException
     */
    protected void moveDown(int pos) throws JPack.NoSuchElementException {
        // Negative positions and the last item are ignored.
        if (pos > -1 && pos < coreData.countItems() - 1) {
            //swap the packages and keep the index maps in sync
            JPack toMove = coreData.getPackageAt(pos);
            // For example, [A,B,C] with moveDown(0) becomes [B,A,C].
            coreData.deleteItemAt(pos);
            coreData.putPackageAt(toMove, pos + 1);
            Integer keyToMove = getKey(pos);
            Integer keyToReplace = getKey(pos + 1);
            Integer posToMoveObj = pos + 1;
            Integer posObj = pos;
            if (keyToMove != null) {
                pos2id.put(posToMoveObj, keyToMove);
                id2pos.put(keyToMove, posToMoveObj);
            } else {
                pos2id.remove(posToMoveObj);
            }

            if (keyToReplace != null) {
                pos2id.put(posObj, keyToReplace);
                id2pos.put(keyToReplace, posObj);
            } else {
                pos2id.remove(posObj);
            }
            changeManager.addChange(path, this);
        }
    }

    /**
     * Position is resorted moved to end.
     *
     * @param row position
     * @throws JPack.NoSuchElementException
     */
    protected void moveDownToEnd(int row) throws JPack.NoSuchElementException {
        // Negative rows and the last row are ignored.
        if (row > -1 && row < coreData.countItems() - 1) {
            JPack toMove = coreData.getPackageAt(row);
            coreData.deleteItemAt(row);
            // Appends at the end. Entries after row move down by one, and the moved item gets the
            // last index. For example, with 4 items and row 1, positions 2,3 become 1,2 and the
            // moved item takes 3.
            coreData.putPackageAt(toMove);
            //move things in block between row and end
            Integer idToMove = getKey(row);
            pos2id.remove(row);
            Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
            Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());
            for (Map.Entry<Integer, Integer> entry : pos2id.entrySet()) {
                Integer pos = entry.getKey();
                Integer id = entry.getValue();
                if (pos <= row) {
                    tempPos2Id.put(pos, id);
                    tempId2Pos.put(id, pos);
                } else {
                    tempPos2Id.put(pos - 1, id);
                    tempId2Pos.put(id, pos - 1);
                }
            }
            if (idToMove != null) {
                Integer pos = coreData.countItems() - 1;
                tempId2Pos.put(idToMove, pos);
                tempPos2Id.put(pos, idToMove);
            }
            id2pos = tempId2Pos;
            pos2id = tempPos2Id;
            changeManager.addChange(path, this);

        }
    }

    /**
     * Writes each registered object back into the list at the position recorded for its hash.
     */
    protected JPack savePack() {
        for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
            int hashKey = entry.getKey();
            ObjContainer objContainer = entry.getValue();
            int pos = this.getPos(hashKey);
            try {
                coreData.deleteItemAt(pos);
            } catch (JPack.NoSuchElementException e) {
            }

            if (objContainer.isPack()) {
                coreData.putPackageAt(objContainer.getPack(), pos);
                if (objContainer.hasChanged()) {
                    changeManager.addChange(path, this);
                }
            } else {
                // Managers are written back whether or not they changed.
                BaseManager baseManager = objContainer.getBaseManager();
                JPack core = baseManager.getPack();
                coreData.putPackageAt(core, pos);
            }
        }
        return coreData;
    }

    /**
     * a specified <code>JPack</code> is added at the end of the list
     *
     * @param pack <code>JPack</code> to be put.
     * @return int, the position at which it was put.
     */
    protected int append(JPack pack) {
        // The count is read before inserting, so it equals the index the pack ends up at.
        int newPos = coreData.countItems();
        insert(pack, newPos);
        changeManager.addChange(path, this);
        return newPos;
    }

    /**
     * a specified <code>JPack</code> is put at position <code>newPos</code>.
     * <p>
     * All items in the list starting at the specified
     * position will be moved down by one and the new <code>JPack</code> will be inserted there.
     * Positions outside the list are ignored.
     *
     * @param pack   <code>JPack</code> to be inserted.
     * @param newPos a position inside the JPack's list, at which <code>pack</code> is put.
     */
    protected void insert(JPack pack, int newPos) {
        // newPos equal to the count appends; any other out-of-range value is ignored without
        // flagging a change. The pack is not registered here; only existing entries at or after
        // newPos shift by one. For example, 0,1,2 with an insert at 1 become 0,2,3.
        if (newPos > -1 && newPos <= coreData.countItems()) {
            coreData.putPackageAt(pack, newPos);
            Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
            Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());
            for (Map.Entry<Integer, Integer> entry : pos2id.entrySet()) {
                Integer pos = entry.getKey();
                Integer id = entry.getValue();
                if (pos < newPos) {
                    tempPos2Id.put(pos, id);
                    tempId2Pos.put(id, pos);
                } else {
                    tempPos2Id.put(pos + 1, id);
                    tempId2Pos.put(id, pos + 1);
                }
            }
            id2pos = tempId2Pos;
            pos2id = tempPos2Id;
            changeManager.addChange(path, this);
        }
    }

    /**
     * Returns null if no object is registered at pos.
     */
    protected Integer getKey(int pos) {
        return pos2id.get(pos);
    }

    protected int getPos(String key) {
        return getPos(key.hashCode());
    }

    protected int getPos(int key) {
        // Unboxing the map value means an unregistered key throws NullPointerException.
        return id2pos.get(key);
    }

    protected void remove(String key) {
        // determine hash key for object identifier
        Integer keyHash = key.hashCode();

        // An unknown key leaves the list and the maps unchanged.
        Integer posValue = id2pos.get(keyHash);
        if (posValue != null) {
            int pos = posValue;

            // first deregister the element
            deregister(pos);

            // remove entry from JPack
            try {
                // Deregistration runs before this delete, while the maps still hold the old
                // position; the delete then moves later items up one slot.
                coreData.deleteItemAt(pos);
            } catch (JPack.NoSuchElementException e) {
            }

            // Shift elements to update pos2id registry
            Map<Integer, Integer> newPos2Id = new HashMap<Integer, Integer>(pos2id.size());
            Map<Integer, Integer> newId2Pos = new HashMap<Integer, Integer>(pos2id.size());
            for (Map.Entry<Integer, Integer> entry : pos2id.entrySet()) {
                Integer posI = entry.getKey();
                Integer idI = entry.getValue();
                // Later positions close the gap. For example, removing position 1 from 0,1,2,3
                // turns 2,3 into 1,2.
                if (posI > pos) {
                    posI--;
                }
                newPos2Id.put(posI, idI);
                newId2Pos.put(idI, posI);
            }

            // finally, replace pos2id registry with new one
            pos2id = newPos2Id;
            id2pos = newId2Pos;

            // flag state change
            changeManager.addChange(path, this);

        }
    }

    // -------------- Static PathEntry check method ------------------------

    /**
     * Check that <code>pathEntry</code> refers to a list and not to a record.
     *
     * @param pathEntry Path entry initialized by the call to the <code>PathParser</code> <code>parse</code> method.
     * @throws InvalidParameterException If the path entry is a record.
     */
    protected static void checkType(final PathEntry pathEntry) {
        // Only list path entries are accepted; a record throws InvalidParameterException.
        if (pathEntry.isRecord()) {
            throw new InvalidParameterException("Given path entry is not the expected type list");
        }
    }
}
