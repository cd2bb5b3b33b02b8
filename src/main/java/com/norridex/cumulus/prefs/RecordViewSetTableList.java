package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * List of record view set tables.
 * </p>
 */
public class RecordViewSetTableList extends ListPackManager {

    /**
     * The registry used for performance optimization.
     */
    protected static final RegistryEntry[] registry = new RegistryEntry[] { new RegistryEntry("List", // NORES
            com.norridex.cumulus.prefs.RecordViewSetTable.class, "Table Record View Set Settings", true) //NORES
    };

    /**
     * Creates a new <code>RecordViewSetTableList</code>. Has to have the same signature as
     * <code>ListPackManager</code> so it can be created via reflection.
     */
    protected RecordViewSetTableList(
            JPack data,
            Saver saver,
            String path,
            PreferencesImpl preferences,
            ChangeManager changeManager)
    {
        super(data, saver, path, preferences, changeManager);
    }

    /**
     * Method to access or create <code>RecordViewSetTable</code> items.
     * 
     * @param tableName Table name.
     * @param tableDisplayName Table display name.
     */
    public RecordViewSetTable createRecordViewSetTable(String tableName, String tableDisplayName)
    {
        // An existing table of that name is returned unchanged. tableDisplayName is applied only
        // when a new table is made.
        RecordViewSetTable recordViewSetTable = getRecordViewSetTable(tableName);
        if (recordViewSetTable == null) {
            // A new table starts from an empty record pack.
            recordViewSetTable = new RecordViewSetTable(JPack.newRecordPack(), saver, buildPath(path,
                    RecordViewSetTable.getPKKeys(), RecordViewSetTable.getPKValues(tableName)),
                    preferences, changeManager);
            recordViewSetTable.setTableName(tableName);
            recordViewSetTable.setTableDisplayName(tableDisplayName);
            // Registered at coreData.countItems(), one past the last current index. Example: with
            // 3 packages the new table is registered at index 3.
            register(tableName, coreData.countItems(), recordViewSetTable);
        }
        return recordViewSetTable;
    }

    /**
     * Deletes a <code>RecordViewSetTable</code> item.
     * 
     * @param recordViewSetTable View set to delete.
     */
    public void deleteRecordViewSetTable(RecordViewSetTable recordViewSetTable)
    {
        // Removal is by table name, so the name must still match the one the table was registered
        // under.
        remove(recordViewSetTable.getTableName());
    }

    /**
     * Method to access <code>RecordViewSetTable</code> items.
     * 
     * @param tableName Name.
     * @return RecordViewSetTable item.
     */
    public RecordViewSetTable getRecordViewSetTable(String tableName)
    {
        RecordViewSetTable recordViewSetTable = (RecordViewSetTable) getBaseManager(tableName);
        if (recordViewSetTable == null) {
            // On a cache miss every unregistered package is wrapped and registered at its index.
            // An empty or null found name never matches.
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack pack = null;
                try {
                    pack = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Can never happen!
                }
                String foundName = RecordViewSetTable.readName(pack);
                if (!isRegistered(foundName)) {
                    RecordViewSetTable recordViewSetTableTemp = new RecordViewSetTable(pack, saver, buildPath(
                            path, RecordViewSetTable.getPKKeys(), RecordViewSetTable
                                    .getPKValues(foundName)), preferences, changeManager);
                    register(foundName, i, recordViewSetTableTemp);
                    if ((recordViewSetTable == null) && !Str.isEmpty(foundName) && foundName.equals(tableName)) {
                        recordViewSetTable = recordViewSetTableTemp;
                    }
                }
            }
        }
        return recordViewSetTable;
    }

    /**
     * Method to access <code>RecordViewSetTable</code> items names.
     * 
     * @return Set of table names.
     */
    public Set<String> getRecordViewSetTableNames()
    {
        // TreeSet returns the names in natural String order with duplicates merged, unlike the
        // list order used by the lookups.
        Set<String> result = new TreeSet<String>();
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            try {
                String foundName = RecordViewSetTable.readName(coreData.getPackageAt(i));
                if (foundName != null) {
                    result.add(foundName);
                }
            } catch (JPack.NoSuchElementException e) {
                // Can never happen!
            }
        }
        return result;
    }

    // Implementation of pseudo-abstract methods

    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Every child of this list is a RecordViewSetTable, whatever the path entry.
        return RecordViewSetTable.class;
    }

    protected static boolean hasChildClasses()
    {
        return true;
    }
}
