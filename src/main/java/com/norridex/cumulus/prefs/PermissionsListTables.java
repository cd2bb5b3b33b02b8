/*
 * Keeps the list of per-table permission entries, each a PermissionsListTable keyed by its table
 * name. A lookup returns a registered wrapper, or else scans coreData and wraps and registers
 * every unregistered pack at its index. Creation reuses that lookup and only builds a new table
 * when none matches.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Set;
import java.util.TreeSet;

public class PermissionsListTables extends ListPackManager
{
    protected static final RegistryEntry[] registry = new RegistryEntry[]
    {
        new RegistryEntry("List",
                          PermissionsListTable.class,
                          "Table Specific Permission Template",
                          true)
    };

    PermissionsListTables (JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * An existing table is returned as found; its display name is not updated.
     */
    public PermissionsListTable createPermissionsListTable(String tableName, String tableDisplayString)
	{
		PermissionsListTable permissionsListTable = getPermissionsListTable(tableName);
		if(permissionsListTable == null)
		{
			permissionsListTable = new PermissionsListTable(JPack.newRecordPack(), saver,
				buildPath(path, PermissionsListTable.getPKKeys(), PermissionsListTable.getPKValues(tableName)),
				preferences, changeManager);
			permissionsListTable.setTableName(tableName);
			permissionsListTable.setTableDisplayName(tableDisplayString);
	        // The new table is registered at the current item count, one past the last pack in
	        // coreData.
	        register(tableName, coreData.countItems(), permissionsListTable);
		}
	    return permissionsListTable;
	}

	/**
	 * Same lazy scan as for permission templates: one miss registers every unregistered pack, and
	 * null is returned if no non-empty name equals tableName.
	 */
	public PermissionsListTable getPermissionsListTable(String tableName)
	{
		PermissionsListTable permissionsListTable = (PermissionsListTable)getBaseManager(tableName);
		if (permissionsListTable == null)
			for (int i = 0, maxSize = coreData.countItems(); i < maxSize; i++)
			{
				JPack core = null;
				try {core = coreData.getPackageAt(i);}
				catch (JPack.NoSuchElementException ignored) {continue;}
				String foundName = PermissionsListTable.readName(core);
				if (!isRegistered(foundName))
				{
					PermissionsListTable permissionsListTableTemp = new PermissionsListTable(core, saver,
						buildPath(path, PermissionsListTable.getPKKeys(), PermissionsListTable.getPKValues(foundName)),
						preferences, changeManager);
					register(foundName, i, permissionsListTableTemp);
					if (permissionsListTable == null && !Str.isEmpty(foundName) && foundName.equals(tableName))
						permissionsListTable = permissionsListTableTemp;
				}
			}
	    return permissionsListTable;
	}

	/**
	 * Only the local entry is removed, looked up by the table's stored name.
	 */
	public void deletePermissionsListTable(PermissionsListTable permissionsListTable)
	{
		remove(permissionsListTable.getTableName());
	}

	public Set<String> getPermissionsListTableNames()
	{
		// A TreeSet gives the names in sorted order with duplicates collapsed; unreadable packs
		// are skipped.
		Set<String> result = new TreeSet<String>();
		for (int i = 0, maxSize = coreData.countItems(); i < maxSize; i++)
			try {result.add(PermissionsListTable.readName(coreData.getPackageAt(i)));}
			catch (JPack.NoSuchElementException ignored) {}
		return result;
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return (PermissionsListTable.class);
	}

	protected static boolean hasChildClasses()
	{ return(true); }

}
