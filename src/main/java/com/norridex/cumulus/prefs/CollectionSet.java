package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a collection in a preference set. It represents settings of the guided searches and the collection basket.
 * 
 * To get collection set object, you can use CollectionSetList.getCollectionSet() or
 * CollectionSetList.getCollectionSetNames().
 */
public class CollectionSet extends BaseManager {

	/**
	 * These are bit flags combined in "Flgs". For example, 5 marks both an auto collection and a
	 * PIN collection.
	 */
	public static final int FLAGS_OPTION_AUTO_COLLECTION = 1;
	public static final int FLAGS_OPTION_COLLECTION_BASKET_COLLECTION = 2;
	public static final int FLAGS_OPTION_PIN_COLLECTION = 4;

	/**
	 * These indexes address registry and dataKeys and must follow the registry order.
	 */
	private static final int NAME = 0;
	private static final int DEFAULT = 1;
	private static final int FLAGS = 2;
	private static final int LINKED_COLLECTION_ORIGINAL = 3;
	private static final int CUSTOM_DATA = 4;
	
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("SNam", String.class, "Filter Name", false),
		new RegistryEntry("IDEF", int.class, "Default Template", false),
		new RegistryEntry("Flgs", int.class, "Flags", false),
		new RegistryEntry("Orig", String.class, "Linked Collection Name", false),
		new RegistryEntry("Cust", CustomData.class, "Custom Data", true)
	};

	/**
	 * dataKeys[i] is the packed key of registry[i].key. Only "Cust" is a child class here.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		for (int i=0, dataSize = registry.length; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	/**
	 * The name is the only primary-key field used in paths.
	 */
	private static String[] keys = new String[1];
	static {
		keys[0] = registry[NAME].key;
	}
	
	protected CollectionSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns true if this flag set is an auto-collection.
	 * @return the isAutoCollection
	 */
	public boolean isAutoCollection() {
		return (getFlags() & FLAGS_OPTION_AUTO_COLLECTION) > 0;
	}

	/**
	 * Returns true if this flag set is a collection basket collection.
	 * @return the isCollectionBasketCollection
	 */
	public boolean isCollectionBasketCollection() {
		return (getFlags() & FLAGS_OPTION_COLLECTION_BASKET_COLLECTION) > 0;
	}

	/**
	 * Returns true if this flag set is a PIN collection.
	 * @return the isPINCollection
	 */
	public boolean isPINCollection() {
		return (getFlags() & FLAGS_OPTION_PIN_COLLECTION) > 0;
	}

	/**
	 * Returns true if this flag set has no flag and it is an original
	 * Cumulus preferences collection.
	 * @return the isUserCollection
	 */
	public boolean isUserCollection() {
		// Any set bit, known or not, makes this false.
		return getFlags() == 0;
	}

	private int getFlags() {
		// A missing "Flgs" item counts as 0, so such a set is treated as a user collection.
		return getOption(dataKeys[FLAGS], 0);
	}
	
	void setFlags(int flags) {
		setOption(dataKeys[FLAGS], flags);
	}
	
	/**
	 * Name of the collection set
	 * @return the name
	 */
	public String getName() {
		return getOption(dataKeys[NAME], (String)null);
	}

	void setName(String newName) {
		setOption(dataKeys[NAME], newName);
	}

	/**
	 * Get information if this collection should be default
	 * @return Preference set is default
	 */
	public boolean getIsDefault() {
		// A missing "IDEF" item means the set is not the default.
		return getOption(dataKeys[DEFAULT], false);
	}

	/**
	 * Get information if this collection has been created as a recollection of a given collection
	 * @return Whether or not this is a recollection
	 */
	public boolean isLinkedCollection() {
		// A set is linked exactly when the "Orig" item is present.
		return getOption(dataKeys[LINKED_COLLECTION_ORIGINAL], (String)null) != null;
	}

	/**
	 * Get name of the collection the collection has been created as a recollection to
	 * @return Name of the linked collection
	 */
	public String getLinkedCollection() {
		return getOption(dataKeys[LINKED_COLLECTION_ORIGINAL], (String)null);
	}

	/**
	 * Get custom data object
	 * @return The custom data object
	 */
	public CustomData getCustomData() {
		CustomData customData = (CustomData) get(dataKeys[CUSTOM_DATA]);
		if (customData == null) {
			// When no "Cust" record is stored, the data comes from
			// FallbackProvider.getRecordPack(). The object is registered, so later calls return
			// the same instance.
			customData = new CustomData(getOption(dataKeys[CUSTOM_DATA], FallbackProvider.getRecordPack()), saver, buildPath(registry[CUSTOM_DATA].key), preferences, changeManager);
			register(dataKeys[CUSTOM_DATA], customData);
		}

		return customData;
	}

	static String readName(JPack core) {
		try {
			if (!core.hasItem(dataKeys[NAME]))
				return null;
			return core.getString(dataKeys[NAME]);
		} catch (JPack.NoSuchElementException e) {}

		return null;
	}

	/**
	 * Returns false, and this class defines no getChildClass.
	 */
	protected static boolean hasChildClasses() {
		return false;
	}

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String name) {
		return new String[] {name};
	}
	
	protected static String[] getPKValues(JPack core) {
		return new String[] {CollectionSet.readName(core)};
	}

}
