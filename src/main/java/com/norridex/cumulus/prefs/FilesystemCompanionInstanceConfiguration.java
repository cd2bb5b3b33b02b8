package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Settings for one instance: watched folders, active flag, timing values and exclusion patterns.
 */
public class FilesystemCompanionInstanceConfiguration extends BaseManager {


	private static final int FOLDERS = 0;
	private static final int IS_ACTIVE = 1;
	private static final int ACTION_TIMEOUT = 2;
	private static final int RESYNC_TIMEOUT = 3;
	private static final int RESYNC_ACTION_DELAY_TIMEOUT = 4;
	private static final int EXCLUSION_LIST = 5;
	private static final int RESYNC_CATEGORIES_TIMEOUT = 6;

	/**
	 * Order must match the index constants FOLDERS through RESYNC_CATEGORIES_TIMEOUT. No entry is
	 * a child class, so pathEntryToClass stays empty for this class.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("Fold", JPack.class, "Folders", false),
		new RegistryEntry("isAc", boolean.class, "Is Active", false),
		new RegistryEntry("AcTO", int.class, "Timeout between filesystem activity and Cumulus action", false),
		new RegistryEntry("ReTO", int.class, "Timeout between resync checks", false),
		new RegistryEntry("RADT", int.class, "Timeout between finding an invalid item and executing the according action", false),
		new RegistryEntry("Excl", JPack.class, "Exclusion list (regular expression)", false),
		new RegistryEntry("RCTO", int.class, "Timeout between category tree resync checks", false)
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<>();

	static {
		final int dataSize = registry.length;
		for(int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	protected FilesystemCompanionInstanceConfiguration(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	/**
	 * Reads false when nothing is stored. The getter and setter pass the same trailing true, so
	 * keep them paired.
	 */
	public boolean isActive() { return getOption(dataKeys[IS_ACTIVE], false, true); }
	public void setActive(boolean value) { setOption(dataKeys[IS_ACTIVE], value, true); }


	/**
	 * Reads 5000 when no value is stored.
	 */
	public int getActionTimeout() { return getOption(dataKeys[ACTION_TIMEOUT], 5000); }
	public void setActionTimeout(int value) { setOption(dataKeys[ACTION_TIMEOUT], value); }


	/**
	 * Both resync getters default to 3600000, but they use separate keys ("ReTO" and "RCTO").
	 * Setting one never changes the other.
	 */
	public int getResyncTimeout() { return getOption(dataKeys[RESYNC_TIMEOUT], 3600000); }
	public int getCategoriesResyncTimeout() { return getOption(dataKeys[RESYNC_CATEGORIES_TIMEOUT], 3600000); }
	public void setResyncTimeout(int value) { setOption(dataKeys[RESYNC_TIMEOUT], value); }


	/**
	 * Reads 600000 when no value is stored.
	 */
	public int getResyncActionDelayTimeout() { return getOption(dataKeys[RESYNC_ACTION_DELAY_TIMEOUT], 600000); }
	public void setResyncActionDelayTimeout(int value) { setOption(dataKeys[RESYNC_ACTION_DELAY_TIMEOUT], value); }


	public void setCategoriesResyncTimeout(int value) { setOption(dataKeys[RESYNC_CATEGORIES_TIMEOUT], value); }


	/**
	 * Returns a Set of FolderDescriptors representing this set's folders.
	 *
	 * @return folders.
	 */
	public Set<FolderDescriptor> getFolders() {
		// Sorted by folder path using a default-locale Collator. TreeSet drops any element the
		// comparator calls equal, so two stored folders whose paths collate as equal yield one
		// descriptor.
		Set<FolderDescriptor> result = new TreeSet<>(new Comparator<FolderDescriptor>() {
			Collator collator = Collator.getInstance();
			@Override
			public int compare(FolderDescriptor o1, FolderDescriptor o2) {
				return collator.compare(o1.getFolder(), o2.getFolder());
			}
		});
		// When no folder list is stored, the list-pack fallback is iterated instead.
		final JPack foldersPack = this.getOption(dataKeys[FOLDERS], FallbackProvider.getListPackFallback());
		final int cc = foldersPack.countItems();
		for(int i=0; i<cc; i++) {
			result.add(new FolderDescriptor(foldersPack.getPackageAt(i)));
		}
		return result;
	}

	/**
	 * Returns a Set of exclusion patterns (regular expressions) of this set,
	 * or the default exclusions if none are stored.
	 *
	 * @return exclusions
	 */
	public Set<String> getExclusions() {
		Set<String> result = new TreeSet<>();
		// Null marks "never set", which yields the defaults. A stored empty list yields an empty
		// set, not the defaults.
		final JPack exclusionsPack = this.getOption(dataKeys[EXCLUSION_LIST], (JPack) null);
		if (exclusionsPack == null) {
			result = this.getDefaultExclusions();
		} else {
			int cc = exclusionsPack.countItems();
			for (int i = 0; i < cc; i++) {
				result.add(exclusionsPack.getStringAt(i));
			}
		}
		return result;
	}


	/**
	 * Sets this set's exclusions to those represented by the given exclusions Set.
	 *
	 * @param value Set of exclusions
	 */
	public void setExclusions(Set<String> value) {
		// Replaces the whole list. The stored order is the iteration order of the given set. An
		// empty set stores an empty list, which getExclusions then returns as empty.
		final JPack exclusionsPack = JPack.newListPack();
		for(String s: value) {
			exclusionsPack.putStringAt(s);
		}
		this.setOption(dataKeys[EXCLUSION_LIST], exclusionsPack);
	}

	/**
	 * Builds a new sorted set on each call, so callers may modify the result.
	 */
	public Set<String> getDefaultExclusions() {
		Set<String> result = new TreeSet<>();
		result.add("\\..*" );
		result.add(".*\\.lay");
		result.add(".*\\.tag");
		result.add(".*\\.thm");
		result.add(".*\\.xmd");
		result.add(".*\\.xmp");
		result.add(".*\\.xpv");
		result.add(".*\\.AutoSave");
		result.add(".DS_Store");
		result.add("Thumbs.db");
		result.add("THUMBS.DB");
		result.add("Icon\\r");
		result.add("Icon\\^0");
		result.add("ICON\\^0d");
		result.add("Icon\\^0d");
		result.add("Icon:0");
		return result;
	}


	/**
	 * Sets this set's folders to those represented by the given folders Set.
	 *
	 * @param folders Set of folders
	 */
	public void setFolders(Set<FolderDescriptor> folders) {
		// Replaces the whole stored folder list with the given descriptors, in the set's iteration
		// order.
		final JPack foldersPack = JPack.newListPack();
		for(FolderDescriptor folder: folders) {
			foldersPack.putPackageAt(folder.getPack());
		}
		this.setOption(dataKeys[FOLDERS], foldersPack);
	}


	/**
	 * Represents a folder to sync with a Cumulus set.
	 */
	public static class FolderDescriptor extends RecordPackWrapper {

		/**
		 * Four-character record keys. The trailing space in "AHS " is part of that key and must be
		 * kept.
		 */
		private final int KEY_FOLDER = JPack.buildKey("Fold");
		private final int KEY_CATALOG = JPack.buildKey("Cata");
		private final int KEY_AHS = JPack.buildKey("AHS ");
		private final int KEY_PT = JPack.buildKey("Perm");

		/**
		 * Creates a folder descriptor from an existing record pack.
		 *
		 * @param pack record-pack containing the 'raw' folder descriptor data.
		 */
		public FolderDescriptor(JPack pack) {
			super(pack);
		}

		public JPack getPack() {
			return super.getPack();
		}

		/**
		 * Creates a new empty folder descriptor.
		 *
		 * @param folder string containing the pathname of the folder to be
		 *		synced.
		 */
		public FolderDescriptor(String folder) {
			// Starts from an empty record pack, so every field except the folder reads its ""
			// default.
			super(JPack.newRecordPack());
			setFolder(folder);
		}


		/**
		 * Returns the asset handling set that will be used for assets in this
		 * folder.
		 *
		 * @return asset handling set name
		 */
		public String getAssetHandlingSet() { return getOption(KEY_AHS, ""); }

		/**
		 * Sets the asset handling set that will be used for assets in this
		 * folder.
		 *
		 * @param assetHandlingSet asset handling set name
		 */
		public void setAssetHandlingSet(String assetHandlingSet) {
			setOption(KEY_AHS, assetHandlingSet);
		}

		/**
		 * Returns the permission template set that will be used for assets in this
		 * folder.
		 *
		 * @return permission template set name
		 */
		public String getPermissionTemplate() { return getOption(KEY_PT, ""); }

		/**
		 * Sets the permission template set that will be used for assets in this
		 * folder.
		 *
		 * @param permissionTemplate permission template set name
		 */
		public void setPermissionTemplate(String permissionTemplate) {
			setOption(KEY_PT, permissionTemplate);
		}


		/**
		 * Returns the catalog that will be used for assets in this folder.
		 *
		 * @return catalog name.
		 */
		public String getCatalog() { return getOption(KEY_CATALOG, ""); }


		/**
		 * Sets the catalog that will be used for assets in this folder.
		 *
		 * @param catalog catalog name.
		 */
		public void setCatalog(String catalog) { setOption(KEY_CATALOG, catalog); }


		/**
		 * Returns the folder to sync with.
		 *
		 * @return string containing the pathname of the folder to be synced.
		 */
		public String getFolder() { return getOption(KEY_FOLDER, ""); }

		/**
		 * Sets the folder to sync with.
		 *
		 * @param folder string containing the pathname of the folder to be synced.
		 */
		public void setFolder(String folder) { setOption(KEY_FOLDER, folder); }


		/**
		 * Returns true if the specified object is equal to this object.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FolderDescriptor that = (FolderDescriptor) o;

			// Identity is the folder path alone. Catalog, asset handling set and permission
			// template are ignored, and hashCode uses the same field.
			return getFolder().equals(that.getFolder());
		}

		/**
		 * Returns the hash code for this object.
		 */
		@Override
		public int hashCode() { return getFolder().hashCode(); }

	}


	/**
	 * Returns true if this object contains the same configuration as the
	 * specified object.
	 *
	 * <p>Two configurations are equal if their underlying record-pack
	 * structures are identical.
	 *
	 * @param configuration the object to compare to.
	 * @return true if this object contains the same configuration as the specified object.
	 */
	public boolean sameConfiguration(FilesystemCompanionInstanceConfiguration configuration) {
		// Compares the entire underlying packs, so any stored difference makes the configurations
		// unequal. Null always gives false.
		return configuration != null && this.getPack().equals(configuration.getPack());
	}


	/**
	 * The map is empty for this class, so a lookup that gets past checkType returns null.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}


	protected static boolean hasChildClasses() {
		return true;
	}

}
