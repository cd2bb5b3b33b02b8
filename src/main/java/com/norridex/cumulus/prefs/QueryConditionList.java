/*
 * Keeps an ordered list of query-condition records stored in the shared pack and hands out one
 * child manager per record. Each child is registered under a random GUID key, and
 * position2RegistryKey links a list position to that key, so a lookup goes from position to key to
 * registered child. Children not yet registered are built lazily by scanning the pack. Each delete
 * or move first calls the parent class, then rewrites the stored position of each affected child
 * and the position map so that both still agree.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryConditionList extends ListPackManager {

    /**
     * A single entry, which ties the name List to the QueryCondition class with the label Query
     * Condition.
     */
    protected static final RegistryEntry[] registry = new RegistryEntry[]{
            new RegistryEntry("List", QueryCondition.class, "Query Condition", true),};

    /**
     * Maps a position to a registry key. A key is created on first request and moves with its
     * condition when positions change, so the registered child stays reachable.
     */
    protected Map<Integer,String> position2RegistryKey = new HashMap<>();

    protected QueryConditionList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int countQueryConditions() {
        return coreData.countItems();
    }

    /**
     * Positions are read from the data stored in each package, in pack order, so the result need
     * not be sorted.
     */
    public List<Integer> getQueryConditionPositions() {
        int size = coreData.countItems();
        List<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            try {
                result.add(QueryCondition.readPosition(coreData.getPackageAt(i)));
            } catch (JPack.NoSuchElementException e) {
                // Items without a package are skipped.
            }
        }
        return result;
    }

    public List<QueryCondition> getQueryConditions() {
        List<Integer> poss = getQueryConditionPositions();
        List<QueryCondition> result = new ArrayList<>(poss.size());
        for (Integer posObj : poss) {
            result.add(getQueryCondition(posObj));
        }
        return result;
    }

    public void deleteQueryCondition(int row) {
        String key = getPosWrapper(row);
        super.remove(key);
        position2RegistryKey.remove(row);
        // A new map is built because keys are still read from the old one while entries above the
        // deleted row move down by one. For example, deleting row 1 of 0,1,2 gives {0: key of old
        // 0, 1: key of old 2}, and old 2 now stores position 1.
        Map<Integer,String> temp = new HashMap<>(position2RegistryKey.size());
        for (QueryCondition queryCondition: getQueryConditions()) {
            int posOfPro = queryCondition.getPosition();
            if (posOfPro > row) {
                temp.put(posOfPro-1, getPosWrapper(posOfPro));
                queryCondition.setPosition(posOfPro - 1);
            } else {
                temp.put(posOfPro, getPosWrapper(posOfPro));
            }
        }
        position2RegistryKey = temp;
        getPack();
    }

    public QueryCondition appendQueryCondition() {
        // The new condition goes after the last one, so with three conditions it gets position 3
        // and the primary-key values of 3 in its path.
        int newPos = countQueryConditions();
        QueryCondition queryCondition = new QueryCondition(JPack.newRecordPack(), saver,
                buildPath(path,
                        QueryCondition.getPKKeys(),
                        QueryCondition.getPKValues(newPos)),
                preferences, changeManager);
        queryCondition.setPosition(newPos);
        append(queryCondition.getPack());
        // getPosWrapper creates a fresh GUID for the new position unless the map still holds one
        // for it.
        register(getPosWrapper(newPos), newPos, queryCondition);
        return queryCondition;
    }

    /**
     * Never returns null: a new GUID is created and stored for any position without a key, even
     * one that no condition holds.
     */
    private String getPosWrapper(int newPos) {
        Integer posKey = (Integer)newPos;
        String key = position2RegistryKey.get(posKey);
        if(key == null) {
            key = new GUID().toString();
            position2RegistryKey.put(posKey, key);
        }
        return key;
    }

    public QueryCondition getQueryCondition(int pos) {
        String keyForPos = getPosWrapper(pos);
        QueryCondition queryCondition = (QueryCondition) getBaseManager(keyForPos);
        if (queryCondition == null) {
            // Cycle through the items of this CPF until we find the
            // one whose index is equal to the parameter.  Along the
            // way, register those seen so that if other are later
            // requested, we don't waste time looking again.
            int size = coreData.countItems();
            for (int i = 0; i < size; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Items without a package are skipped.
                    continue;
                }
                int posFound = QueryCondition.readPosition(core);
                String keyOfFoundPack = getPosWrapper(posFound);
                // Only children not yet registered are built, so an existing child object is never
                // replaced.
                if (!isRegistered(keyOfFoundPack)) {
                    QueryCondition queryconditionTemp = new QueryCondition(core, saver,
                            buildPath(path,
                                    QueryCondition.getPKKeys(),
                                    QueryCondition.getPKValues(posFound)),
                            preferences, changeManager);
                    register(keyOfFoundPack, posFound, queryconditionTemp);
                    if (posFound == pos)
                        queryCondition = queryconditionTemp;
                }
            }
        }
        // Stays null when no package stores the requested position.
        return queryCondition;
    }

    @Override
    public void moveUp(int row) throws JPack.NoSuchElementException {
        if(row > 0) {
            super.moveUp(row);
            // Keys and children are looked up before the map changes, so they still belong to the
            // old positions. The two map entries are then swapped so each key follows its
            // condition; for row 2, the condition at 2 moves to 1 and the one at 1 moves to 2.
            String keyForRow = getPosWrapper(row);
            String keyForRowBelow = getPosWrapper(row-1);
            QueryCondition conditionRow = getQueryCondition(row);
            QueryCondition conditionRowBelow = getQueryCondition(row-1);
            conditionRow.setPosition(row-1);
            conditionRowBelow.setPosition(row);
            position2RegistryKey.put(row-1, keyForRow);
            position2RegistryKey.put(row, keyForRowBelow);
        }
    }

    @Override
    public void moveUpToTop(int row) throws JPack.NoSuchElementException {
        if(row > 0) {
            super.moveUpToTop(row);
            // A new map is filled while the old one is read, so no key is overwritten before it is
            // used. For row 2 of 0..3, positions 0 and 1 become 1 and 2, position 2 becomes 0, and
            // 3 stays.
            Map<Integer,String> temp = new HashMap<>(position2RegistryKey.size());
            for (QueryCondition queryCondition: getQueryConditions()) {
                int posOfPro = queryCondition.getPosition();
                if (posOfPro < row) {
                    temp.put(posOfPro+1, getPosWrapper(posOfPro));
                    queryCondition.setPosition(posOfPro + 1);
                } else if (posOfPro == row) {
                    temp.put(0, getPosWrapper(row));
                    queryCondition.setPosition(0);
                } else {
                    temp.put(posOfPro, getPosWrapper(posOfPro));
                }
            }
            position2RegistryKey = temp;
        }
    }

    @Override
    public void moveDown(int row) throws JPack.NoSuchElementException {
        // Only rows with a row after them can move down; the last row and negative rows leave
        // everything unchanged.
        if(row > -1 && row < coreData.countItems()-1) {
            super.moveDown(row);
            String keyForRow = getPosWrapper(row);
            String keyForRowAfter = getPosWrapper(row+1);
            QueryCondition conditionRow = getQueryCondition(row);
            QueryCondition conditionRowAfter = getQueryCondition(row+1);
            conditionRow.setPosition(row+1);
            conditionRowAfter.setPosition(row);
            position2RegistryKey.put(row+1, keyForRow);
            position2RegistryKey.put(row, keyForRowAfter);
        }
    }

    @Override
    public void moveDownToEnd(int row) throws JPack.NoSuchElementException {
        if(row > -1 && row < coreData.countItems()-1) {
            super.moveDownToEnd(row);
            Map<Integer,String> temp = new HashMap<>(position2RegistryKey.size());
            for (QueryCondition queryCondition: getQueryConditions()) {
                int posOfPro = queryCondition.getPosition();
                if (posOfPro > row) {
                    temp.put(posOfPro-1, getPosWrapper(posOfPro));
                    queryCondition.setPosition(posOfPro - 1);
                } else if (posOfPro == row) {
                    // The moved condition takes the last position. With four conditions and row 1,
                    // old 1 becomes 3, old 2 and 3 become 1 and 2, and 0 stays.
                    int newpos = coreData.countItems() - 1;
                    temp.put(newpos, getPosWrapper(row));
                    queryCondition.setPosition(newpos);
                } else {
                    temp.put(posOfPro, getPosWrapper(posOfPro));
                }
            }
            position2RegistryKey = temp;
        }
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        // Every path entry that passes checkType maps to QueryCondition, the only class in the
        // registry.
        checkType(pathEntry);
        return QueryCondition.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
