package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * List of instances keyed by name. Each registration ties a name to its index in the list pack.
 */
public class FilesystemCompanionInstanceList extends ListPackManager {

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", FilesystemCompanionInstance.class, "Filesystem Companion Instance", true)
	};

	public FilesystemCompanionInstanceList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	/**
	 * Creates an empty set in the list.
	 * <p>The set has a given name and contains no folders. Folders can be added
	 * through the set's configuration.
	 *
	 * @param name name of the new set
	 *		(<code>java.lang.String</code>).
	 * @return the newly created set.
	 * @throws InvalidNameException name is empty.
	 */
	public synchronized FilesystemCompanionInstance create(String name) throws CumulusException, InvalidNameException {
		// An empty name is rejected before anything is appended.
		if(Str.isEmpty(name)) { throw new InvalidNameException("Empty name not allowed."); }
		FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(
				JPack.newRecordPack(),
				saver,
				buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(name)),
				preferences,
				changeManager);
		// The name is set before appending, so the stored pack carries it.
		newSet.setName(name);
		// append returns the new index. Registering under that index keeps the name-to-position
		// cache aligned with the pack.
		final int pos = append(newSet.getPack());
		register(name, pos, newSet);
		return newSet;
	}


	/**
	 * Imports a set, based on a pack exported by
	 * FilesystemCompanionInstance.exportSet().
	 *
	 * <p>If the exported set already exists on the Server, the outcome depends on the duplicatesMode argument:
	 * <ul>
	 * <li><code>SKIP</code>: nothing is imported and <code>null</code> is returned.
	 * <li><code>REPLACE</code>: the existing set on the Server is replaced by the imported one.
	 * <li><code>ADD_NUMBER</code>: the import succeeds, but the imported set's name is extended with " x", where x is a number.
	 * </ul>
	 *
	 * <p>This method can only be executed by the server admin user.
	 *
	 * @param data JPack containing the set export.
	 * @param duplicatesMode import mode for duplicate names
	 * @return the imported set.
	 * @throws CumulusException an error occurred while importing the set.
	 * @throws PermissionDeniedException import is not allowed (security reasons).
	 */
	public synchronized FilesystemCompanionInstance importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Only admin users reach the import. Everyone else gets PermissionDeniedException.
		if(preferences.getCumulusSession().getUserContext().isAdmin()) {
			FilesystemCompanionInstance result = null;
			FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(
					data,
					saver,
					buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(data)),
					preferences,
					changeManager
			);
			try {
				// A name clash on the server arrives as InvalidNameException, which selects the
				// duplicatesMode branch below.
				final JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[1], newSet.getName(), isShared(), newSet.getPack());
				result = new FilesystemCompanionInstance(serverResult, saver, buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(serverResult)), preferences, changeManager);
			} catch (InvalidNameException ignored) {
				switch(duplicatesMode) {
					case ADD_NUMBER:
						boolean foundValidName = false;
						// Tries "base 1", "base 2", ... until the server accepts one. For example,
						// if "Photos" and "Photos 1" both exist, the result is "Photos 2". The
						// loop has no upper bound and ends only on success, and newSet keeps the
						// last name tried.
						int nameSuffix=1;
						final String baseName = newSet.getName();
						while (!foundValidName) {
							try {
								String newName = new StringBuilder(baseName).append(' ').append((nameSuffix++)).toString();
								newSet.setName(newName);
								final JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[1], newSet.getName(), isShared(), newSet.getPack());
								result = new FilesystemCompanionInstance(newSetPackage, saver, buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(newSetPackage)), preferences, changeManager);
								foundValidName = true;
							}
							catch (InvalidNameException ignored2) {
							}
						}
						break;
					case REPLACE:
						// replace the existing set with the same name by the imported one
						@SuppressWarnings("unused") FilesystemCompanionInstance foundSet = getFilesystemCompanionInstance(newSet.getName());	// auto-registers
						remove(newSet.getName());
						final int pos = append(newSet.getPack());
						register(newSet.getName(), pos, newSet);
						this.save(true);	// needs saving NOW
						result = newSet;
						break;
					default:
						// SKIP: result stays null
						break;
				}
			}
			return result;
		} else {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
	}


	/**
	 * Duplicates a filesystem set from the list.
	 *
	 * @param newName name of the created set.
	 * @param copySource source set to copy.
	 * @return the newly created set.
	 * @throws InvalidNameException name is invalid.
	 * @throws NullPointerException source is null.
	 */
	public synchronized FilesystemCompanionInstance copy(String newName, FilesystemCompanionInstance copySource) throws CumulusException, InvalidNameException {
		if(copySource == null || newName == null) { throw new NullPointerException("source or name is null"); }
		if(Str.isEmpty(newName)) { throw new InvalidNameException("Empty name not allowed."); }
		// The JPack should not be shared
		JPack pack = copySource.getPack();
		JPack binary = new JPack(pack.getData());
		FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(
				binary,
				saver,
				buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(newName)),
				preferences,
				changeManager);
		// Copied data still holds the source's name, so it is overwritten before appending.
		newSet.setName(newName);
		final int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}

	/**
	 * Removes by the set's current name.
	 */
	public void delete(FilesystemCompanionInstance setToDelete) throws CumulusException {
		remove(setToDelete.getName());
	}


	/**
	 * Returns a list of all filesystem sets registered with the filesystem companion module.
	 *
	 * @return a <code>java.util.List</code> containing names of all filesystem
	 *		sets registered with the filesystem companion module.
	 */
	public List<String> getFilesystemCompanionInstanceNames() {
		// Unreadable or nameless entries add null, so the result has one element per list item and
		// may contain nulls.
		List<String> result = new ArrayList<>();
		final int maxSize = coreData.countItems();
		for(int i=0; i<maxSize; i++) {
			JPack core = null;
			try { core = coreData.getPackageAt(i); } catch (JPack.NoSuchElementException ignored) { }
			result.add(FilesystemCompanionInstance.readName(core));
		}
		return result;
	}


	/**
	 * Returns a filesystem set with the given name from the list.
	 *
	 * @param name name of the filesystem set to return.
	 * @return the named filesystem set, or <code>null</code> if no set with
	 *		the specified name could be found.
	 */
	public FilesystemCompanionInstance getFilesystemCompanionInstance(String name) {
		// Checks the cache first. On a miss, it scans the whole list and registers every
		// unregistered entry, not just the match, so later lookups hit the cache.
		FilesystemCompanionInstance instance = (FilesystemCompanionInstance) getBaseManager(name);	// try regMap first
		if(instance == null) {
			final int maxSize = coreData.countItems();
			for(int i=0; i<maxSize; i++) {
				JPack core = null;
				try { core = coreData.getPackageAt(i); } catch (JPack.NoSuchElementException ignored) { }
				String foundName = FilesystemCompanionInstance.readName(core);
				if(!isRegistered(foundName)) {
					FilesystemCompanionInstance instanceTemp = new FilesystemCompanionInstance(core, saver, buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, instanceTemp);
					// Keeps the first match. An empty stored name never matches.
					if(instance == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						instance = instanceTemp;
					}
				}
			}
		}
		return instance;
	}


	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every element of this list is an instance, regardless of the path entry.
		return FilesystemCompanionInstance.class;
	}


	protected static boolean hasChildClasses() {
		return true;
	}

}
