/*
 * Stores one permission template as a keyed record: its name, a default flag, per-language
 * descriptions and display names, and sub-managers for names, permission grants and permission
 * removals. Users, roles and permissions are never stored as strings inside the grant data.
 * Instead the Names registry maps each string to an integer ID, and the two PermissionAssignments
 * sets map a permission ID to a sorted array of user or role IDs. Public methods turn strings into
 * IDs through Names before calling into a set. Sub-managers are built lazily from the stored data
 * and registered, so later calls reuse them. Before the template is packed, IDs that nothing
 * references are pruned.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionTemplate extends BaseManager implements Item {
	public String getID() { return getName(); }
	public boolean isDefault() { return getIsDefault(); }

	private final static String PERMISSION_NAMES_PREFIX = "P:";

	/**
	 * Indexes into registry and dataKeys; each constant must match the position of its entry in
	 * registry.
	 */
	private final static int
			NAME = 0, // (BaseManager.RegistryEntry[])registry为[0]名称,[1]默认信息,[2]名称注册表,[3]权限属性，[4]取消属性，，[5]表权限，，[6]描述信息，，[7]显示名称
			DEFAULT = 1,
			NAMES = 2,
			ASSIGNMENTS = 3,
			REMOVEMENTS = 4,
			TABLE_SPECIFIC_PERMISSIONS = 5,
			DESCRIPTION = 6,
			DISPLAY_NAME = 7;

	/**
	 * Each entry gives the short storage key, the value type, a label and whether the entry is a
	 * child-class attribute; array order defines the index constants above.
	 */
	protected static final RegistryEntry[] registry = { // (static变量不属于某个对象，属于这个类了)每个对象共享的内容
													// 第一个部分：库信息#1:属性名称
													// 第二部分：库信息#2:属性类型
													// 第三部分：库信息#3:属性描述
													// 第四部分：库信息#4:是否子类属性
			new RegistryEntry("SNam", String.class, "Template Name", false),
			new RegistryEntry("IDEF", int.class, "Default Template", false),
			//names of users, roles and permissions are stored here with an ID value
			new RegistryEntry("Name", Names.class, "Name Registry (ID -> Name)", false),
			new RegistryEntry("Perm", PermissionAssignments.class, "Permission Assignments (Permission ID -> UID[]))", false),
			new RegistryEntry("-Per", PermissionAssignments.class, "Permission Removals (Permission ID -> UID[])", false),
			new RegistryEntry("TbSp", PermissionsListTables.class, "Permission for a specific tables", false),
			new RegistryEntry("Desc", String.class, "Description", true),
			new RegistryEntry("DNam", String.class, "Display Name", false)
	};

	/**
	 * Holds the packed numeric form of each registry key, at the same index as its registry entry,
	 * so accessors use dataKeys[NAME] rather than rebuilding keys.
	 */
	protected static final int[] dataKeys = new int[PermissionTemplate.registry.length];
	//将子类属性的key映射到对应的类
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		// Runs once at class load, so dataKeys is filled before any instance reads an option; only
		// the description entry is flagged as a child class, so the map gets that single entry.
		int i, dataSize = registry.length;
		for (i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if ( registry[i].childClass )
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/**
	 * The primary key is the template name alone, as returned by getPKKeys and paired with
	 * getPKValues.
	 */
	private static String[] keys;
	static {
		keys = new String[1];
		keys[0] = PermissionTemplate.registry[NAME].key;
	}

	protected PermissionTemplate( JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns null when no name has been stored.
	 */
	public String getName() {
		return getOption(dataKeys[NAME], (String) null);
	}

	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT], false);
	}

	void setIsDefault( boolean value ) {
		setOption(dataKeys[DEFAULT], value);
	}

	void setName( String value ) {
		setOption(dataKeys[NAME], value);
	}

	/**
	 * Shared by grant and removal: the pair is added to the first set and taken out of the second,
	 * so these calls never leave one user/role and permission pair in both sets. Permission names
	 * are stored with the "P:" prefix, so a permission called "edit" is registered as "P:edit" and
	 * cannot clash with a user or role name. getID registers any unknown name, creating a new ID.
	 */
	private void addPermission( String userOrRole, String permission,
			PermissionAssignments permissionAssignments, PermissionAssignments removeAssignments) {
		Names names = getNames();
		int userOrRoleID = names.getID(userOrRole);
		int permissionID = names.getID(PERMISSION_NAMES_PREFIX+permission);

		permissionAssignments.addPermission(userOrRoleID, permissionID);
		removeAssignments.removePermission(userOrRoleID, permissionID);
	}

	public void addPermission( String userOrRole, String permission) {
		addPermission(userOrRole, permission, getPermissionAssignments(), getPermissionRemovals());
	}

	public void addPermissionRemoval( String userOrRole, String permission) {
		// Same as addPermission with the two sets swapped, so recording a removal also withdraws a
		// matching grant.
		addPermission(userOrRole, permission, getPermissionRemovals(), getPermissionAssignments());
	}

	/**
	 * Clears the ID from both sets before its name is dropped from the registry, because the ID is
	 * looked up by name and cannot be found afterwards.
	 */
	private void removeAllPermissions( String userOrRole,
			PermissionAssignments permissionAssignments, PermissionAssignments permissionRemovals) {
		Names names = getNames();
		int userOrRoleID = names.getID(userOrRole);

		permissionAssignments.removeAllPermissions(userOrRoleID);
		permissionRemovals.removeAllPermissions(userOrRoleID);
		names.removeName(userOrRole);
	}

	public void removeUserOrRole( String userOrRole) {
		removeAllPermissions(userOrRole, getPermissionAssignments(), getPermissionRemovals());
	}

	/**
	 * Looks names up with getID, so a name not yet known is registered with a fresh ID even though
	 * nothing gets removed.
	 */
	private void removePermission( String userOrRole, String permission,
			PermissionAssignments permissionAssignments) {
		Names names = getNames();
		int userOrRoleID = names.getID(userOrRole);
		int permissionID = names.getID(PERMISSION_NAMES_PREFIX+permission);

		permissionAssignments.removePermission(userOrRoleID, permissionID);
	}

	public void removePermission( String userOrRole, String permission) {
		removePermission(userOrRole, permission, getPermissionAssignments());
	}

	public void removePermissionRemoval( String userOrRole,
			String permission) {
		removePermission(userOrRole, permission, getPermissionRemovals());
	}

	/**
	 * Checks hasID before getID so that a query for unknown names returns false without allocating
	 * IDs for them.
	 */
	private boolean hasPermission( String userOrRole, String permission,
			PermissionAssignments permissionAssignments) {
		Names names = getNames();
		String internalPermission = PERMISSION_NAMES_PREFIX+permission;

		if ( names.hasID(userOrRole) && names.hasID(internalPermission) ) {
			int userOrRoleID = names.getID(userOrRole);
			int permissionID = names.getID(internalPermission);
			return permissionAssignments.hasPermission(userOrRoleID, permissionID);
		} else {
			return false;
		}
	}

	public boolean hasPermission( String userOrRole, String permission) {
		return hasPermission(userOrRole, permission, getPermissionAssignments());
	}

	public boolean hasPermissionRemoval( String userOrRole,
			String permission) {
		return hasPermission(userOrRole, permission, getPermissionRemovals());
	}

	/**
	 * Loads the table-specific permissions lazily: the stored package is used if present,
	 * otherwise an empty list pack. If reading the package throws, nothing is registered and null
	 * is returned.
	 */
	public PermissionsListTables getPermissionsListTables() {
		PermissionsListTables permissionsListTables = (PermissionsListTables)getBaseManager(dataKeys[TABLE_SPECIFIC_PERMISSIONS]);
		if ( permissionsListTables == null ) {
			try {
				JPack pack;
				if ( coreData.hasItem(dataKeys[TABLE_SPECIFIC_PERMISSIONS]) ) {
					pack = coreData.getPackage(dataKeys[TABLE_SPECIFIC_PERMISSIONS]);
				} else {
					pack = JPack.newListPack();
				}
				permissionsListTables = new PermissionsListTables(pack, saver, buildPath(registry[TABLE_SPECIFIC_PERMISSIONS].key), preferences, changeManager);
				register(dataKeys[TABLE_SPECIFIC_PERMISSIONS], permissionsListTables);
			} catch ( JPack.NoSuchElementException e ) {}
		}

		return permissionsListTables;
	}

	/**
	 * Maps each permission ID back to its name and strips the "P:" prefix, so "P:edit" comes back
	 * as "edit"; IDs with no registered name are skipped. An unknown user or role gives an empty
	 * collection.
	 */
	private Collection<String> getPermissions( String userOrRole, PermissionAssignments permissionAssignments) {
		Collection<String> result = new ArrayList<String>();
		Names names = getNames();

		if ( names.hasID(userOrRole) ) {
			int userOrRoleID = names.getID(userOrRole);
			Collection<Integer> permissionIDs = permissionAssignments.getPermissions(userOrRoleID);

			for ( Integer permID : permissionIDs ) {
				String name = names.getName(permID);
				if ( name != null )
					result.add(name.substring(PERMISSION_NAMES_PREFIX.length()));
			}
		}

		return result;
	}

	public Collection<String> getPermissions( String userOrRole) {
		return getPermissions(userOrRole, getPermissionAssignments());
	}

	public Collection<String> getPermissionRemovals( String userOrRole) {
		return getPermissions(userOrRole, getPermissionRemovals());
	}

	public Collection<String> getUserAndRoleNames() {
		return getNames().getUserAndRoleNames();
	}

	/**
	 * Starts from every registered ID, and each set then drops from that list the IDs it still
	 * uses. Whatever is left, for example an ID whose last grant was removed, has its name deleted
	 * from the registry. Both sets must run before removeNames, or names still used by one set
	 * would be deleted.
	 */
	void cleanPermissions() {
		Names names = getNames();
		Collection iDs = names.getIDs();

		getPermissionAssignments().removeUnassignedIDs(iDs);
		getPermissionRemovals().removeUnassignedIDs(iDs);
		names.removeNames(iDs);
	}

	/**
	 * Built lazily from the stored package or a new empty record; once registered, getBaseManager
	 * returns the same instance. On a read failure it returns null.
	 */
	private Names getNames() {
		Names names = (Names)getBaseManager(dataKeys[NAMES]);
		if ( names == null ) {
			try {
				JPack namesPack;
				if ( coreData.hasItem(dataKeys[NAMES]) ) {
					namesPack = coreData.getPackage(dataKeys[NAMES]);
				} else {
					namesPack = JPack.newRecordPack();
				}
				names = new Names(namesPack, saver, buildPath(registry[NAMES].key), preferences, changeManager);
				register(dataKeys[NAMES], names);
			} catch ( JPack.NoSuchElementException e ) {}
		}
		return names;
	}

	/**
	 * Same lazy pattern as getNames, storing grants under the ASSIGNMENTS key.
	 */
	private PermissionAssignments getPermissionAssignments() {
		PermissionAssignments permissionAssignments = (PermissionAssignments)getBaseManager(dataKeys[ASSIGNMENTS]);
		if ( permissionAssignments == null ) {
			try {
				JPack permissionAssignmentsPack;
				if ( coreData.hasItem(dataKeys[ASSIGNMENTS]) ) {
					permissionAssignmentsPack = coreData.getPackage(dataKeys[ASSIGNMENTS]);
				} else {
					permissionAssignmentsPack = JPack.newRecordPack();
				}
				permissionAssignments = new PermissionAssignments(permissionAssignmentsPack, saver, buildPath(registry[ASSIGNMENTS].key), preferences, changeManager);
				register(dataKeys[ASSIGNMENTS], permissionAssignments);
			} catch ( JPack.NoSuchElementException e ) { }
		}

		return permissionAssignments;
	}

	/**
	 * Same pattern again, but under the REMOVEMENTS key, so removals persist apart from grants.
	 */
	private PermissionAssignments getPermissionRemovals() {
		PermissionAssignments permissionAssignments = (PermissionAssignments)getBaseManager(dataKeys[REMOVEMENTS]);
		if ( permissionAssignments == null ) {
			try {
				JPack permissionAssignmentsPack;
				if ( coreData.hasItem(dataKeys[REMOVEMENTS]) ) {
					permissionAssignmentsPack = coreData.getPackage(dataKeys[REMOVEMENTS]);
				} else {
					permissionAssignmentsPack = JPack.newRecordPack();
				}
				permissionAssignments = new PermissionAssignments(permissionAssignmentsPack, saver, buildPath(registry[REMOVEMENTS].key), preferences, changeManager);
				register(dataKeys[REMOVEMENTS], permissionAssignments);
			} catch ( JPack.NoSuchElementException e ) { }
		}

		return permissionAssignments;
	}

	public JPack exportSet() {
		return getPack();
	}

	/**
	 * Prunes unreferenced IDs before every pack, so exportSet also returns pruned data.
	 */
	@Override
	public JPack getPack() {
		cleanPermissions();
		return super.getPack();
	}

	/**
	 * Maps permission ID to the user and role IDs it covers. Each permission is stored as an
	 * option whose key is the permission ID and whose value is an int array. Every array in the
	 * cache is kept sorted, because all lookups here use binary search.
	 */
	static class PermissionAssignments extends BaseManager {
		/**
		 * Lazy cache of the stored options; null until first use, and swapped whole by
		 * removeAllPermissions.
		 */
		private Map<Integer, int[]> permID2assignments = null;

		PermissionAssignments( JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
		}

		/**
		 * A permission with no entry, or a user or role missing from its array, gives false.
		 */
		boolean hasPermission( int userOrRole, int permission) {
			boolean hasPermission = false;
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			//check if this permID has any assigned users or roles
			int[] assignmentsForPermission = permID2assignments.get(permission);
			if ( assignmentsForPermission!=null ) {
				hasPermission = (java.util.Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0);
			}
			return hasPermission;
		}

		/**
		 * Scans every permission, so the cost grows with the number of permissions.
		 */
		Collection<Integer> getPermissions( int userOrRole) {
			Collection<Integer> result = new ArrayList<Integer>();
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			//check if this userOrRole is contained in any permission
			for (Map.Entry<Integer, int[]> entry : permID2assignments.entrySet()) {
				Integer permissionID = entry.getKey();
				int[] assignedUsersOrRoles = entry.getValue();
				if ( assignedUsersOrRoles!=null && (java.util.Arrays.binarySearch(assignedUsersOrRoles, userOrRole) >= 0) )
					result.add(permissionID);
			}

			return result;
		}

		private synchronized void setPermissionsToAssignments(Map<Integer, int[]> map) {
			permID2assignments = map;
		}

		/**
		 * Reads each stored option by index; its key is the permission ID. Arrays are sorted on
		 * load because binary search needs sorted data. Entries that fail to read are skipped.
		 */
		private synchronized Map<Integer, int[]> getPermissionsToAssignments() {
			if ( permID2assignments==null ) {
				Map<Integer, int[]> tempPermAssignments;
				int i, count = countOptions();
				tempPermAssignments = new HashMap<Integer, int[]>(count);

				for ( i = 0; i < count; i++ ) {
					try {
						int key = coreData.getIndKey(i);

						int[] intArray = getOption(key, new int[] {});
						Arrays.sort(intArray);

						tempPermAssignments.put(key, intArray);
					} catch( JPack.NoSuchElementException e ) { }
				}

				permID2assignments = tempPermAssignments;
			}

			return permID2assignments;
		}

		/**
		 * Does nothing if the ID is already present. Otherwise it appends the ID and re-sorts:
		 * adding 4 to [2,5] gives [2,4,5]. The new array replaces the cached one and is written to
		 * storage.
		 */
		synchronized void addPermission( int userOrRole, int permission) {
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			Integer permKey = permission;
			int[] assignmentsForPermission = permID2assignments.get(permKey);
			int[] newdata;

			if ( assignmentsForPermission==null ) {
				assignmentsForPermission = new int[0];
			} else if ( java.util.Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0 ) {
				return;
			}
			newdata = new int[assignmentsForPermission.length+1];
			System.arraycopy(assignmentsForPermission, 0, newdata, 0, assignmentsForPermission.length);
			newdata[assignmentsForPermission.length] = userOrRole;
			Arrays.sort(newdata);
			permID2assignments.put(permKey, newdata);
			setOption(permission, newdata);
		}

		/**
		 * Removes one ID by copying around its index. Removing 5 from [2,5,9] finds index 1,
		 * copies [2], then copies 9 into place, giving [2,9]. An empty array is still stored and
		 * is only deleted later by removeUnassignedIDs.
		 */
		synchronized void removePermission( int userOrRole, int permission) {
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			Integer permKey = permission;
			int[] assignmentsForPermission = permID2assignments.get(permKey);
			if ( assignmentsForPermission==null ) return;

			int idxOfEntry = java.util.Arrays.binarySearch(assignmentsForPermission, userOrRole);
			if ( idxOfEntry<0 ) return;
			int[] newdata = new int[assignmentsForPermission.length-1];
			System.arraycopy(assignmentsForPermission, 0, newdata,           0,        idxOfEntry);
			if ( idxOfEntry<assignmentsForPermission.length-1 )
				System.arraycopy(assignmentsForPermission, idxOfEntry+1, newdata, idxOfEntry, assignmentsForPermission.length-1-idxOfEntry);
			permID2assignments.put(permKey, newdata);
			setOption(permission, newdata);
		}

		/**
		 * Builds a fresh map instead of changing the one being iterated. A permission whose only
		 * member is this ID is deleted from storage and left out of the new map. Other arrays lose
		 * the ID, or are carried over unchanged.
		 */
		synchronized void removeAllPermissions(int userOrRoleID) {
			int[] assignmentsForPermission, newdata;
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			int idxOfEntry;
			Map<Integer, int[]> tempMap = new HashMap<Integer, int[]>(permID2assignments.size());
			for ( Map.Entry<Integer, int[]> entry : permID2assignments.entrySet() ) {
				Integer permKey = entry.getKey();
				assignmentsForPermission = entry.getValue();

				idxOfEntry = java.util.Arrays.binarySearch(assignmentsForPermission, userOrRoleID);
				if ( idxOfEntry>=0 ) {
					if ( assignmentsForPermission.length==1 )
							deleteOption(permKey);
					else {
						newdata = new int[assignmentsForPermission.length-1];
						System.arraycopy(assignmentsForPermission, 0, newdata,           0,        idxOfEntry);
						if ( idxOfEntry<assignmentsForPermission.length-1 )
							System.arraycopy(assignmentsForPermission, idxOfEntry+1, newdata, idxOfEntry, assignmentsForPermission.length-1-idxOfEntry);
						tempMap.put(permKey, newdata);

						setOption(permKey.intValue(), newdata);
					}
				} else {
					tempMap.put(permKey, assignmentsForPermission);
				}
			}
			setPermissionsToAssignments(tempMap);
		}

		/**
		 * Removes from iDs every permission ID and member ID used by a non-empty entry. Empty
		 * entries are dropped from the cache and from storage through the iterator, which avoids a
		 * concurrent modification. The caller's collection is modified in place.
		 */
		synchronized void removeUnassignedIDs(Collection iDs) {
			Set<Integer> foundIDs = new HashSet<Integer>();
			Map<Integer, int[]> permID2assignments = getPermissionsToAssignments();
			int[] assignmentsForPermission;
			for ( Iterator iterator = permID2assignments.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Integer permKey = (Integer) entry.getKey();

				assignmentsForPermission = (int[]) entry.getValue();
				if ( assignmentsForPermission.length>0 ) {
					foundIDs.add(permKey);
					for ( int i : assignmentsForPermission )
						foundIDs.add(i);
				} else {
					iterator.remove();
					deleteOption(permKey);
				}
			}

			iDs.removeAll(foundIDs);
		}
	}

	/**
	 * Two-way registry between names and integer IDs. Each name is stored as an option keyed by
	 * its ID. The cache maps name to ID, and maxKey tracks the highest ID so far.
	 */
	static class Names extends BaseManager {
		private Map<String, Integer> nameToID = null;
		private int maxKey = 0;

		Names( JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
		}

		/**
		 * Returns a copy, so callers such as cleanPermissions can trim it without touching the
		 * cache.
		 */
		synchronized Collection<Integer> getIDs() {
			initCache();
			return new ArrayList<Integer>(nameToID.values());
		}

		/**
		 * Only names with the "R:" or "U:" prefix count as users or roles; "P:" permission entries
		 * are left out.
		 */
		synchronized Collection<String> getUserAndRoleNames() {
			initCache();

			List<String> result = new ArrayList<String>();
			for ( String name : nameToID.keySet() ) {
				if ( name.startsWith("R:") || name.startsWith("U:") ) {
					result.add(name);
				}
			}
			return result;
		}

		synchronized boolean hasID( String name) {
			initCache();

			return nameToID.get(name)!=null;
		}

		/**
		 * Unknown names get maxKey plus one, so IDs start at 1 in an empty registry and are not
		 * reused while the cache is loaded. The new name is written to storage right away.
		 */
		synchronized int getID( String name) {
			initCache();

			Integer idObj = nameToID.get(name);
			if ( idObj==null ) {
				idObj = ++maxKey;
				nameToID.put(name, idObj);
				setOption(maxKey, name);
			}

			return idObj.intValue();
		}

		/**
		 * Raises maxKey to the largest stored key, so new IDs stay above existing ones even where
		 * there are gaps.
		 */
		private synchronized void initCache() {
			if ( nameToID==null ) {
				int i, count = countOptions();
				Map<String, Integer> tempMap = new HashMap<String, Integer>(count);

				for ( i = 0; i < count; i++ ) {
					try {
						int key = coreData.getIndKey(i);
						maxKey = Math.max(maxKey, key);
						tempMap.put(getOption(key, (String)null), key);
					} catch( JPack.NoSuchElementException e ) { }
				}

				nameToID = tempMap;
			}
		}

		/**
		 * Deletes every name whose ID is in iDs, from storage and from the cache, through the
		 * iterator.
		 */
		synchronized void removeNames(Collection iDs) {
			Integer key;

			initCache();

			for ( Iterator iterator = nameToID.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				key = (Integer) entry.getValue();
				if ( iDs.contains(key) ) {
					deleteOption(key);
					iterator.remove();
				}
			}
		}

		/**
		 * Removes a user or role name from the nameToID mapping
		 */
		public synchronized void removeName(String userOrRole) {
			initCache();

			//remove the name from the underlying data too
			Integer id = nameToID.remove(userOrRole);
			if ( id!=null ){
				deleteOption(id);
			}
		}

		/**
		 * Linear search over the cache for the ID; returns null if no name has it.
		 */
		public synchronized String getName(int id) {
			String result=null;
			initCache();

			for ( Map.Entry<String, Integer> entry : nameToID.entrySet() ) {
				if ( entry.getValue()==id ) {
					result = entry.getKey();
					break;
				}
			}
			return result;
		}

	}

	/**
	 * Descriptions are a record pack keyed by language ID; a missing or unreadable entry gives an
	 * empty string.
	 */
	public String getDescription(int languageID) {
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		if ( pack.hasItem(languageID) ) {
			try {
				return pack.getString(languageID);
			} catch( JPack.NoSuchElementException e ) { }
		}

		return "";
	}

	/**
	 * An empty description deletes that language's entry rather than storing it, and the whole
	 * pack is written back.
	 */
	public void setDescription(int languageID, String description) {
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		if ( !Str.isEmpty(description) ) {
			pack.putString(languageID, description);
		} else {
			pack.deleteItem(languageID);
		}

		setOption(dataKeys[DESCRIPTION], pack);
	}

	/**
	 * If there is no text for the language and fallbackToDefaultName is true, the template name is
	 * used; otherwise the result can be null.
	 */
	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		String result = null;

		if ( pack.hasItem(languageID) ) {
			try {
				result = pack.getString(languageID);
			} catch( JPack.NoSuchElementException e ) {
			}
		}
		if ( Str.isEmpty(result) && fallbackToDefaultName ) {
			result = getName();
		}
		return result;
	}

	/**
	 * Same storage pattern as setDescription, under the display-name key.
	 */
	public void setDisplayName(int languageID, String displayName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());

		if ( !Str.isEmpty(displayName) ) {
			pack.putString(languageID, displayName);
		} else {
			pack.deleteItem(languageID);
		}

		setOption(dataKeys[DISPLAY_NAME], pack);
	}

	void clearDisplayNames() {
		deleteOption(dataKeys[DISPLAY_NAME]);
	}

	void clearDescriptions() {
		deleteOption(dataKeys[DESCRIPTION]);
	}

	/**
	 * Reads the name straight from a raw package, without an instance; a missing name gives null.
	 */
	static String readName( JPack core) {
        try {
        	if ( !core.hasItem(dataKeys[NAME]) )
        		return null;
			return core.getString(dataKeys[NAME]);
		} catch( JPack.NoSuchElementException e ) {
			return null;
		}
	}

	protected static boolean hasChildClasses() {
		return false;
	}

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String name) {
		return new String[]{name};
	}

	/**
	 * Uses readName, so the single primary-key value can be null when the package has no name.
	 */
	protected static String[] getPKValues(JPack core) {
		return new String[]{readName(core)};
	}


}
