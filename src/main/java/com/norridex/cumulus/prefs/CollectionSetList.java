package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Class to read server sets
 * 
 * If you would like to take a look into a collection set list setting, call
 * ServerSettings.getCollectionSetList().
 */
public class CollectionSetList extends ListPackManager {

	protected static final RegistryEntry[] registry = { 
		new RegistryEntry("List", CollectionSet.class, "Collection Set", true)
	};

	protected CollectionSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Get names of available collection sets 
	 * @return Set names
	 */
	public List<String> getCollectionSetNames() {
		// Unreadable items are skipped, so the list can be shorter than countItems().
		List<String> result = new ArrayList<String>();

		int maxSize = coreData.countItems();
		for (int i=0; i<maxSize; i++) {
			try {
				result.add(CollectionSet.readName(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException ignored) {}
		}

		return result;
	}

	/**
	 * Create new collection set from a catalog collection
	 * @param newName Name of the new collection set
	 * @param type Type of the collection
	 * @param multiCatalogCollection Collection to create the new collection set from
	 * @return New collection set object
	 */
	public synchronized CollectionSet create(String newName, int type, MultiCatalogCollection multiCatalogCollection) throws CumulusException, InvalidNameException {
		// The int type is mapped with CollectionType.findType before delegating.
		return create(newName, CollectionType.findType(type), multiCatalogCollection.getMultiRecordItemCollection());
	}

	/**
	 * Create new collection set from record collection.
	 * @param newName Name of the new collection set. If the collection is an auto-collection name is not used
	 * @param collectionType Type of the collection
	 * @param multiRecordItemCollection Collection to create the new collection set from
	 * @return The new collection set
	 */
	public synchronized CollectionSet create(String newName, CollectionType collectionType, MultiRecordItemCollection multiRecordItemCollection) throws CumulusException, InvalidNameException {
		boolean isAutoCollection = (collectionType == CollectionType.AUTO_COLLECTION);

		// A null collection always fails. A null or empty name fails only for non-auto
		// collections. Both cases raise NullPointerException with the same message.
		if (multiRecordItemCollection == null || (!isAutoCollection && Str.isEmpty(newName)))
			throw new NullPointerException("source or name is null");
		
		// Auto collections are named with a fresh GUID string, so newName is ignored for them.
		String collectionSetName = isAutoCollection ? (new GUID()).toString() : newName;

		// The second argument is true only when this list's path starts with "/SSET".
		JPack binary = multiRecordItemCollection.save(collectionSetName, path.startsWith("/SSET"), collectionType);
		CollectionSet newSet = new CollectionSet(binary, saver, buildPath(path, CollectionSet.getPKKeys(), CollectionSet.getPKValues(collectionSetName)), preferences, changeManager);

		// The saved binary is appended, and the set is registered at that position under
		// collectionSetName.
		int pos = append(newSet.getPack());
		register(collectionSetName, pos, newSet);
		
		return newSet;
	}

	/**
	 * Delete the given collection set
	 * @param collectionSetToDelete The collection set object to delete
	 */
	public void delete(CollectionSet collectionSetToDelete) throws CumulusException {
		// The server delete runs before the local removal, so a failure leaves the local entry in
		// place.
		preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.COLLECTION_SETS], collectionSetToDelete.getName());
		remove(collectionSetToDelete.getName());
	}

	/**
	 * Get collection set object
	 * @param name Name of the collection set
	 * @return The collection set object
	 */
	public CollectionSet getCollectionSet(String name) {
		CollectionSet collectionSet = (CollectionSet)getBaseManager(name);
		
		// On a registry miss, every unregistered item is wrapped and registered at its index.
		// Unreadable items are skipped.
		if (collectionSet == null) {
			int maxSize = coreData.countItems();
	
			for (int i=0; i<maxSize; i++) {
				try {
					JPack core = coreData.getPackageAt(i);
					String foundName = CollectionSet.readName(core);
		
					if (isRegistered(foundName)) 
						continue;
		
					CollectionSet collectionSetTemp = new CollectionSet(core, saver, buildPath(path, CollectionSet.getPKKeys(), CollectionSet.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, collectionSetTemp);

					// Unlike category view set lookup, this match ignores case, and the first
					// match found wins.
					if (collectionSet == null && !Str.isEmpty(foundName) && foundName.equalsIgnoreCase(name))
						collectionSet = collectionSetTemp;
				} catch (JPack.NoSuchElementException ignored) {}
			}
		}
	
		return collectionSet;
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return CollectionSet.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

}
