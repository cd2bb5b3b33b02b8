package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A RecordFilterList contains Filters. It is a group packed List.
 * For more information about Filter presets, see RecordFilter.
 *
 * <br><br><pre><font size="+0"><b>
 *   Structure of a RecordFilterList (option key, name, type):</b>
 *
 *   - 'List' : Record Filter
 *       ...
 *
 *</font></pre></p>
 */
public class RecordFilterList extends ListPackManager implements ItemManager {

	// This class registry (only 1)
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", RecordFilter.class, "Record Filter", true),
	};

	// Constructor
	protected RecordFilterList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, 
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Make a copy of the given record filter and give it a new name.
	 *
	 * @param newName	name for the new set
	 * @param copySource original to make a copy from
	 *
	 */	
	public synchronized RecordFilter copy(String newName, RecordFilter copySource)
		throws CumulusException, InvalidNameException {
		// Copies made through this overload drop the source's display names and descriptions.
		return copy(newName, copySource, false, false);
	}
	
	/**
	 * Make a copy of the given record filter and give it a new name.
	 *
	 * @param newName	name for the new set
	 * @param copySource original to make a copy from
	 * @param copyDisplayNames for keeping the display names (translations)
	 *                 of the source in the new set, set true
	 * @param copyDescriptions for keeping the descriptions of the source
	 * 				   in the new set, set true
	 *
	 */	
	public synchronized RecordFilter copy(String newName, RecordFilter copySource, boolean copyDisplayNames, boolean copyDescriptions) throws CumulusException, InvalidNameException {
		// ensure source & name are valid
		if (copySource == null || newName == null) {
			throw new NullPointerException("source or name is null");
		}
		// An empty name is rejected here, before the server is asked to create anything.
		if (Str.isEmpty(newName)) {
			throw new InvalidNameException("Empty name not allowed.");
		}
		// let server copy the substructure (only)
		JPack binary = preferences.createNamedSet(
			ServerSettings.dataKeys[ServerSettings.RECORD_FILTERS],
			newName, isShared(), copySource.getPack());
		
		// The pack returned by the server is wrapped, with its path keyed by the new name.
		RecordFilter newSet = new RecordFilter(binary, saver, 
			buildPath(path, RecordFilter.getPKKeys(), 
				RecordFilter.getPKValues(newName)),
			preferences, changeManager);
		newSet.setName(newName);
		// A copy is never the default set, even when its source is.
		newSet.setIsDefault(false);
		if (!copyDisplayNames) {
			newSet.clearDisplayNames();
		}
		if (!copyDescriptions) {
			newSet.clearDescriptions();
		}
		
		// register the new set
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}

	/**
	 * Only admins may import. When the server rejects the name with InvalidNameException,
	 * duplicatesMode decides the outcome. ADD_NUMBER retries with numbered names until one is
	 * accepted. REPLACE drops the existing set of that name and adds the imported one. Any other
	 * mode returns null.
	 */
	public synchronized RecordFilter importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		if (!preferences.getCumulusSession().getUserContext().isAdmin()) {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
		RecordFilter result = null;
		RecordFilter newSet = new RecordFilter(data, saver, 
				buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(data)),
				preferences, changeManager);
		// An imported set starts as non-default; only the REPLACE path can pass the flag on.
		newSet.setIsDefault(false);
		try {
			JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_FILTERS],
					newSet.getName(), isShared(), newSet.getPack());
			result = new RecordFilter(serverResult, saver, 
					buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(serverResult)),
					preferences, changeManager);
			int pos = append(result.getPack());
			register(result.getName(), pos, result);
		} catch (InvalidNameException e) {
			switch (duplicatesMode) {
				case ADD_NUMBER:
					boolean foundValidName = false;
					// For a base name "Photos" the attempts are "Photos 1", then "Photos 2", and
					// so on.
					int nameSuffix = 1;
					String baseName = newSet.getName();
					// The loop ends only when the server accepts a name; any exception other than
					// InvalidNameException leaves the method.
					while (!foundValidName) {
						try {
							String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
							// note SetImportDuplicatesMode != REPLACE therefore can't be default set, so no need to consider as with REPLACE
							newSet.setName(newName);
							JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_FILTERS],
									newSet.getName(), isShared(), newSet.getPack());
							result = new RecordFilter(newSetPackage, saver, 
									buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(newSetPackage)),
									preferences, changeManager);
							int pos = append(result.getPack());
							register(result.getName(), pos, result);
							
							foundValidName = true;
						} catch (InvalidNameException expectedIfInvalidName) {/* retry */} 
					}
					break;
				case REPLACE:
					RecordFilter existingSet = getRecordFilter(newSet.getName());
					// If the replaced set was the default, the imported set takes over the flag so
					// the list keeps a default.
					if (existingSet.isDefault()) {
						// transfer onto the overwritten set
						newSet.setIsDefault(true);
					}
					// no suitable replace feature so need to manually remove and re-add with standard save
					remove(newSet.getName());
					// The replacement goes to the end of the list, not to the old set's position.
					int pos = append(newSet.getPack());
					register(newSet.getName(), pos, newSet);
					// we need this final save here because we just re-added an existing set and
					// so the saving mechanism can't know this change needs to be saved.
					save(true);
					result = newSet;
			}
		}
		return result;
	}
	
	/**
	 * Rename a RecordFilter in this RecordFilterList.
	 *
	 * @param newName	new name of the RecordFilter
	 * @param setToRename    the record filter that must be renamed
	 *
	 */
	public synchronized void rename(String newName, RecordFilter setToRename)
		throws CumulusException, InvalidNameException {
		rename(newName, setToRename, false, false);
	}

	/**
	 * Rename a RecordFilter in this RecordFilterList.
	 *
	 * @param newName	new name of the RecordFilter
	 * @param setToRename    the record filter that must be renamed
	 * @param keepDisplayNames for keeping the current display names
	 * 	for the set, set true
	 * @param keepDescriptions for keeping the descriptions for the set
	 * 	in native languages, set true
	 *
	 */
	public synchronized void rename(String newName, RecordFilter setToRename, 
		boolean keepDisplayNames, boolean keepDescriptions) 
			throws CumulusException, InvalidNameException {
		// The position is read before anything changes so the renamed set can go back to the same
		// index.
		String oldName = setToRename.getName();
		int pos = getPos(oldName);
	
		// 1. Let server fix its internal structures, if any.
		preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_FILTERS], 
				oldName, 
				newName);
		// 2. fix our set itself
		setToRename.setName(newName);
		if (!keepDisplayNames) {
			setToRename.clearDisplayNames();
		}
		if (!keepDescriptions) {
			setToRename.clearDescriptions();
		}
		// 3. fix our container
		remove(oldName);
		// Removing and re-inserting at the old index keeps the list order while swapping the
		// registration key to the new name.
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);		
	}

	/**
	 * Delete a RecordFilter from this RecordFilterList.
	 * 
	 * @param setToDelete    the record filter that must be deleted
	 *
	 */
	public void delete(RecordFilter setToDelete) throws CumulusException {
		// The server deletes first; if that throws, the local list is left unchanged.
		preferences.deleteNamedSet(
			ServerSettings.dataKeys[ServerSettings.RECORD_FILTERS], 
			setToDelete.getName());

		remove(setToDelete.getName());
	}
	
	/**
	 * Get a List containing all names of the record filters.
	 *
	 * @return a List containing the names of all record filters, or the
	 *          empty List if this list contains no record filters.
	 */
	public List<String> getRecordFilterNames() {
		List<String> result = new ArrayList<String>();
		// Names are read straight from the packs in list order, without creating or registering
		// wrappers.
		int maxSize = coreData.countItems();
		for (int i=0; i<maxSize; i++) {
			JPack core = null;
			try {
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException e) {
				// shouldn't happen
			}	

			String foundName = RecordFilter.readName(core);
			result.add(foundName);			
		}//for	
		return result;
	}
	
	public List getRecordFilters() {
		List<String> names = getRecordFilterNames();
		List<RecordFilter> result = new ArrayList<RecordFilter>(names.size());
		for (String name : names) {
			result.add(getRecordFilter(name));
		}
		return result;
	}
	
	public RecordFilter getRecordFilter(String name) {
		// On a cache miss, one pass wraps and registers every unregistered pack so later lookups
		// hit the cache. The result is null when no name matches, and an empty name never matches.
		RecordFilter recordFilter = (RecordFilter) getBaseManager(name);
		if (recordFilter == null) {
			int maxSize = coreData.countItems();
			for (int i=0; i<maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					// shouldn't happen
				}	
	
				String foundName = RecordFilter.readName(core);
				if (!isRegistered(foundName)) {
					RecordFilter recordFilterTemp = new RecordFilter(core, saver, 
							buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(foundName)),
							preferences, changeManager);
					register(foundName, i, recordFilterTemp);
					// If names repeat, the first match in list order is returned.
					if (recordFilter == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						recordFilter = recordFilterTemp;
					}
				}			
			}//for
		}
		return recordFilter;
	}
	
	public void setAsDefault(RecordFilter newDefaultSet) {
		// Every filter's flag is cleared first, so the given set ends up as the only default among
		// those in this list.
		List<String> names = getRecordFilterNames();
		for (String name : names) {
			RecordFilter unsetDefault = getRecordFilter(name);
			unsetDefault.setIsDefault(false);
		}
		newDefaultSet.setIsDefault(true);
	}
	
	public Item copy(String id, Item item, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
		// The Item adaptor methods check the type first so a wrong item fails with
		// InvalidParameterException instead of ClassCastException.
		if (!(item instanceof RecordFilter)) {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
		RecordFilter recordFilter = (RecordFilter) item;
		return copy(id, recordFilter, copyDisplayNames, copyDescriptions);
	}

	public void delete(Item item) throws CumulusException {
		if (!(item instanceof RecordFilter)) {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
		RecordFilter recordFilter = (RecordFilter) item;
		delete(recordFilter);
	}

	public Item getItem(String id) {
		return getRecordFilter(id);
	}

	public Collection<String> getItemIDs() {
		return getRecordFilterNames();
	}

	public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
		if (!(item instanceof RecordFilter)) {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
		RecordFilter recordFilter = (RecordFilter) item;
		rename(newID, recordFilter, keepDisplayNames, keepDescriptions);
	}

	public void setAsDefault(Item item) {
		if (!(item instanceof RecordFilter)) {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
		RecordFilter recordFilter = (RecordFilter) item;
		setAsDefault(recordFilter);
	}

	// Return the class that describes the contents of a RecordFilterList.
	protected static Class getChildClass(PathEntry pathEntry) {
		// Every child of this list is a RecordFilter, whatever the path entry's key.
		checkType(pathEntry);
		return RecordFilter.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

}
