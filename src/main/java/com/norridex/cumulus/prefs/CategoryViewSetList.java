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
 * Provides information about server setting of the category view set list. 
 * 
 * If you would like to take a look into category view set list setting, call
 * ServerSettings.getCategoryViewSetList().
 */
public class CategoryViewSetList extends ListPackManager implements ItemManager {

	/**
	 * The single "List" entry makes every child of this list a CategoryViewSet.
	 */
	protected static final RegistryEntry[] registry = { 
		new RegistryEntry("List", CategoryViewSet.class, "Category View Set", true)
	};
	
	protected CategoryViewSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Save copy of a category view set to server settings with the new name. Display names
	 * and descriptions are not copied.
	 * @param newName Name of the new item
	 * @param copySource Source to be copied
	 * @return New category view set
	 */
	public synchronized CategoryViewSet copy(String newName, CategoryViewSet copySource) throws CumulusException, InvalidNameException {
		// Display names and descriptions are cleared on the copy by default.
		return copy(newName, copySource, false, false);
	}

	/**
	 * Save copy of a category view set to server settings with the new name.
	 * @param newName Name of the new item
	 * @param copySource Source to be copied
	 * @param copyDisplayNames Copy display names
	 * @param copyDescriptions Copy descriptions
	 * @return New category view set
	 */
	public synchronized CategoryViewSet copy(String newName, CategoryViewSet copySource, boolean copyDisplayNames, boolean copyDescriptions) throws CumulusException, InvalidNameException {
		// A null name or source raises NullPointerException; an empty name raises
		// InvalidNameException instead.
		if (copySource == null || newName == null)
			throw new NullPointerException("source or name is null");
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");
	
		// The server-side set is created first, so a name clash stops the copy before anything is
		// appended or registered locally.
		preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATEGORY_VIEW_SETS], newName, isShared(), copySource.getPack());
	
		// The copy wraps a new JPack built from the source's data, not the source's own pack
		// object.
		JPack binary = new JPack(copySource.getPack().getData());
		CategoryViewSet newSet = new CategoryViewSet(binary, saver, buildPath(path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues(newName)), preferences, changeManager);
		newSet.setName(newName);
		// A copy never takes over the default flag, even when the source is the default set.
		newSet.setIsDefault(false);

		if (!copyDisplayNames)		
			newSet.clearDisplayNames();
		
		if (!copyDescriptions)
			newSet.clearDescriptions();
		
		// Registering at the position returned by append keeps the registry index in step with the
		// list entry.
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);

		return newSet;
	}


	/**
	 * Import a category view set and save it to server settings. 
	 * @param data The binary data to be imported
	 * @param duplicatesMode Defines how to handle naming duplicates
	 * @return Imported category view set
	 * @throws PermissionDeniedException User has insufficient rights
	 */
	public synchronized CategoryViewSet importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Only admin sessions may import, and the check runs before anything is built from the
		// data.
		if (!preferences.getCumulusSession().getUserContext().isAdmin())
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
				
		CategoryViewSet result = null;
		CategoryViewSet newSet = new CategoryViewSet(data, saver,
			buildPath(path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues(data)), preferences, changeManager);
		newSet.setIsDefault(false);

		// If the server rejects the name with InvalidNameException, duplicatesMode decides what
		// happens. Any mode other than ADD_NUMBER or REPLACE returns null.
		try {
			JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATEGORY_VIEW_SETS], newSet.getName(), isShared(), newSet.getPack());
			result = new CategoryViewSet(serverResult, saver,
				buildPath(path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues(serverResult)), preferences, changeManager);
			int pos = append(result.getPack());
			register(result.getName(), pos, result);
		} catch (InvalidNameException ignored) {
			switch (duplicatesMode) {
			case ADD_NUMBER:
				boolean foundValidName = false;
				int nameSuffix = 1;
				String baseName = newSet.getName();
				// This tries "Name 1", "Name 2" and so on until the server accepts one. For
				// example, if "Photos" and "Photos 1" exist, the result is "Photos 2".
				while (!foundValidName) {
					try {
						String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
						newSet.setName(newName);
						JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATEGORY_VIEW_SETS], newSet.getName(), isShared(), newSet.getPack());
						result = new CategoryViewSet(newSetPackage, saver,
							buildPath(path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues(newSetPackage)), preferences, changeManager);
						int pos = append(result.getPack());
						register(result.getName(), pos, result);
						foundValidName = true;
					} catch (InvalidNameException e) {}
				}
				break;

			case REPLACE:
				// REPLACE keeps the default flag of the set it replaces. The new set goes to the
				// end of the list.
				CategoryViewSet existingSet = getCategoryViewSet(newSet.getName());

				if (existingSet.isDefault())
					newSet.setIsDefault(true);

				remove(newSet.getName());
				
				int pos = append(newSet.getPack());
				register(newSet.getName(), pos, newSet);

				// Unlike the other paths, REPLACE does not call createNamedSet; the change is
				// written through save(true).
				save(true);
				result = newSet;
				break;
			}
		}

		return result;
	}

	/**
	 * Ensures that given set has the default setting and all the other sets not
	 * @param newDefaultSet Set to become the default
	 */
	public void setAsDefault(CategoryViewSet newDefaultSet) {
		// Every set in the list is cleared first, so only newDefaultSet ends up flagged as
		// default.
		List<String> names = getCategoryViewSetNames();
		
		for (String name : names) {
			CategoryViewSet unsetDefault = getCategoryViewSet(name);
			unsetDefault.setIsDefault(false);
		}
		
		newDefaultSet.setIsDefault(true);
	}

	/**
	 * Rename category view set. All display names and descriptions are removed.
	 * @param newName New name of the item.
	 * @param setToRename Set to be renamed
	 */
	public synchronized void rename(String newName, CategoryViewSet setToRename) throws CumulusException, InvalidNameException {
		rename(newName, setToRename, false, false);
	}

	/**
	 * Rename category view set.
	 * @param newName New name of the item.
	 * @param setToRename Set to be renamed
	 * @param keepDisplayNames Should be the original display names kept
	 * @param keepDescriptions Should be the original descriptions kept
	 */
	public synchronized void rename(String newName, CategoryViewSet setToRename, boolean keepDisplayNames, boolean keepDescriptions) throws CumulusException, InvalidNameException {
		String oldName = setToRename.getName();
		// The position is read before removal so the renamed set returns to its original slot.
		int pos = getPos(oldName);
		
		// The server rename runs first; if it throws, the local name and list stay unchanged.
		preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.CATEGORY_VIEW_SETS], oldName, newName);
		setToRename.setName(newName);

		if (!keepDisplayNames)		
			setToRename.clearDisplayNames();
		
		if (!keepDescriptions)
			setToRename.clearDescriptions();
		
		// Removing, inserting at pos and registering under the new name keeps the list order and
		// the registry index aligned.
		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);		
	}
	
	/**
	 * Delete given category view set from server settings
	 * @param setToDelete Set to delete
	 */
	public void delete(CategoryViewSet setToDelete) throws CumulusException {
		// The server delete runs before the local removal, so a failure leaves the local entry in
		// place.
		preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.CATEGORY_VIEW_SETS], setToDelete.getName());
		remove(setToDelete.getName());
	}

	/**
	 * Get names of available category view sets 
	 * @return Set names
	 */
	public List<String> getCategoryViewSetNames() {
		List<String> result = new ArrayList<String>();

		int maxSize = coreData.countItems();
		for (int i=0; i<maxSize; i++) {
			JPack core = null;
			try {
				// On NoSuchElementException core stays null and is still passed to readName, so
				// one entry is added per item.
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException ignored) {}
			result.add(CategoryViewSet.readName(core));
		}

		return result;
	}

	/**
	 * Return an category view set.
	 * @param name Name of the set. If there is no such a set in the list null is returned.
	 * @return CategoryViewSet object
	 */
	public CategoryViewSet getCategoryViewSet(String name) {
		// On a registry miss, every unregistered item is wrapped and registered at its index, not
		// only the matching one. Matching is exact and case-sensitive, and an empty found name
		// never matches.
		CategoryViewSet categoryViewSet = (CategoryViewSet)getBaseManager(name);
	
		if (categoryViewSet == null) {
			int maxSize = coreData.countItems();
	
			for (int i=0; i<maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {}
				String foundName = CategoryViewSet.readName(core);
	
				if (isRegistered(foundName)) 
					continue;
	
				CategoryViewSet categoryViewSetTemp = new CategoryViewSet(core, saver, buildPath(path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues(foundName)), preferences, changeManager);
				register(foundName, i, categoryViewSetTemp);

				if (categoryViewSet == null && !Str.isEmpty(foundName) && foundName.equals(name))
					categoryViewSet = categoryViewSetTemp;
			}
		}
	
		return categoryViewSet;
	}
	
	/*
	 * ItemManager implementation
	 */
	
	@Override
	public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
		// Anything other than a CategoryViewSet, including null, raises InvalidParameterException.
		if (src instanceof CategoryViewSet) {
			CategoryViewSet categoryViewSet = (CategoryViewSet) src;
			return copy(newID, categoryViewSet, copyDisplayNames, copyDescriptions);
		}
		else
			throw new InvalidParameterException("Given item is not of type CategoryViewSet");
	}

	@Override
	public void delete(Item item) throws CumulusException {
		if (item instanceof CategoryViewSet) {
			CategoryViewSet categoryViewSet = (CategoryViewSet) item;
			delete(categoryViewSet);
		}
		else
			throw new InvalidParameterException("Given item is not of type CategoryViewSet");
	}

	@Override
	public Item getItem(String id) {
		return getCategoryViewSet(id);
	}

	@Override
	public Collection<String> getItemIDs() {
		return getCategoryViewSetNames();
	}

	@Override
	public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
		if (item instanceof CategoryViewSet) {
			CategoryViewSet categoryViewSet = (CategoryViewSet) item;
			rename(newID, categoryViewSet, keepDisplayNames, keepDescriptions);
		}
		else
			throw new InvalidParameterException("Given item is not of type CategoryViewSet");
	}

	@Override
	public void setAsDefault(Item item) {
		if (item instanceof CategoryViewSet) {
			CategoryViewSet categoryViewSet = (CategoryViewSet) item;
			setAsDefault(categoryViewSet);
		}
		else
			throw new InvalidParameterException("Given item is not of type CategoryViewSet");
	}
	
	/**
	 * checkType validates the path entry; every child of this list is a CategoryViewSet.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return CategoryViewSet.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

}
