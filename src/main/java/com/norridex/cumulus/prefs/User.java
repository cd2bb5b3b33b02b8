/*
 * Holds one user's preference record: two plain string fields read straight from the core pack,
 * and fifteen child lists built lazily on first request. Each list getter first asks the
 * BaseManager cache by int key. Only on a miss does it pull the matching sub-package from
 * coreData, or an empty list pack when none exists, then wrap it in its manager class under a path
 * derived from the registry key and register it. Static helpers read the name and UID from a raw
 * pack, and the static tables drive key lookup, child-class resolution and the UID-based primary
 * key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry rows and index constants must stay in the same order, because each constant is the
 * position of its row and dataKeys is filled in that same order.
 */
public class User extends BaseManager
{
	// index within array by which data should be accessed
	private static final int	USER_NAME					= 0;
	private static final int	USER_UID					= 1;
	private static final int	ASSET_HANDLING_SETS			= 2;
	private static final int	RECORD_VIEW_SETS			= 3;
	private static final int	CATEGORY_VIEW_SETS			= 4;
	private static final int	USER_MODULE_SETTINGS		= 5;
	private static final int	USER_MODULE_LRU				= 6;
	private static final int	ASSET_ACTIONS				= 7;
	private static final int	METADATA_TEMPLATES			= 8;
	private static final int	PERMISSION_TEMPLATES		= 9;
	private static final int	RECORD_QUERIES				= 10;
	private static final int	CATEGORY_QUERIES			= 11;
	private static final int	PRINT_SETS					= 12;
	private static final int	COLLECTION_SETS				= 13;
	private static final int	RECORD_FILTERS				= 14;
	/**
	 * WORKSPACES is protected, unlike its neighbours, so subclasses and other classes in this
	 * package can index dataKeys or registry with it.
	 */
	protected static final int	WORKSPACES					= 15;
	private static final int	CATALOG_TEMPLATES			= 16;

	/**
	 * Each row gives the four-character record key, the value class, a display label and whether
	 * the entry is a child manager; only rows marked true can be resolved through getChildClass.
	 */
	protected static final RegistryEntry[] registry		= {
														new RegistryEntry("UNam", String.class, "User Name",false),
														new RegistryEntry("UUID", String.class, "User UID", false),
														new RegistryEntry("AHST", AssetHandlingSetList.class, "Asset Handling Sets", true),
														new RegistryEntry("RCVW", RecordViewSetList.class, "Record View Sets", true),
														new RegistryEntry("CTVW", CategoryViewSetList.class, "Category View Sets", true),
														new RegistryEntry("MoPr",ModulePreferencesList.class,"Module Preferences",true),
														new RegistryEntry("MLRU",UserModuleLRUList.class,"Module LRUs",true),
														new RegistryEntry("AASt", AssetActionsList.class, "Asset Actions", true),
														new RegistryEntry("MDTL", MetadataTemplatesList.class, "Metadata Templates", true),
														new RegistryEntry("PeTL", PermissionTemplatesList.class, "Permission Templates", true),
														new RegistryEntry("RQry", RecordQueriesList.class, "Record Queries",true),
														new RegistryEntry("CQry",CategoryQueriesList.class,"Category Queries",true),
														new RegistryEntry("PrtS",PrintSetsList.class,"Print Sets",true),
														new RegistryEntry("Cols", CollectionSetList.class, "Collections", true),
														new RegistryEntry("RecF", RecordFilterList.class, "Record Filters", true),
														new RegistryEntry("WrkS", WorkspaceList.class, "Workspaces", true),
														new RegistryEntry("CaTp", CatalogTemplateList.class, "Catalog Templates", true) };

	
	/**
	 * Parallel to registry: dataKeys[i] is the int form of registry[i].key, produced once by
	 * JPack.buildKey in the static block, and every getter indexes it with the constants above.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	/**
	 * Maps a registry key string to its manager class for the fifteen child-list rows only; the
	 * name and UID rows are left out, so looking them up yields null.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	/**
	 * Names of the primary-key fields: only the UID key string, so a user's path is built from its
	 * UID, not its name.
	 */
	private static String[] keys;

	/**
	 * Runs once at class load, before any instance or static helper can use dataKeys,
	 * pathEntryToClass or keys.
	 */
	static
	{
		int dataSize = registry.length;
		
		for (int i = 0; i < dataSize; i++)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
		
		// A one-element array that getPKKeys hands out as is, the same array on every call.
		keys = new String[1];
		keys[0] = registry[USER_UID].key;
	}

	protected User(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getName()
	{
		// The String cast selects the String overload of getOption; null comes back when the
		// record holds no name.
		return getOption(dataKeys[USER_NAME], (String) null);
	}

	public String getUID()
	{
		return getOption(dataKeys[USER_UID], (String) null);
	}

	/**
	 * Returns the module preferences list, creating and caching it on the first call; repeated
	 * calls return the registered instance rather than a new wrapper.
	 */
	public ModulePreferencesList getUserModulePreferencesList()
	{
		ModulePreferencesList userModulePreferencesList = 
				(ModulePreferencesList) getBaseManager(dataKeys[USER_MODULE_SETTINGS]);
		
		// Null here means no manager has been registered under this key yet, not that the stored
		// data is missing.
		if (userModulePreferencesList == null)
		{
			JPack userModulePreferencesListPack;
			
			try
			{
				userModulePreferencesListPack = coreData.getPackage(dataKeys[USER_MODULE_SETTINGS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				// A user with no stored module preferences still gets a usable empty list instead
				// of an exception or null.
				userModulePreferencesListPack = JPack.newListPack();
			}
			
			// buildPath combines this user's path with the registry key, so the child's path sits
			// under its parent user.
			userModulePreferencesList = new ModulePreferencesList(userModulePreferencesListPack, saver,
					buildPath(registry[USER_MODULE_SETTINGS].key), preferences, changeManager);
			
			// Registering before returning is what makes the next call hit the cache; without it
			// every call would build a fresh wrapper.
			register(dataKeys[USER_MODULE_SETTINGS], userModulePreferencesList);
		}
		
		return userModulePreferencesList;
	}

	/**
	 * Module LRU list, loaded with the same cache-then-load steps as the module preferences list.
	 */
	public UserModuleLRUList getUserModuleLRUList()
	{
		UserModuleLRUList userModuleLRUList = (UserModuleLRUList) getBaseManager(dataKeys[USER_MODULE_LRU]);
		
		if (userModuleLRUList == null)
		{
			JPack userModuleLRUListPack;
			
			try
			{
				userModuleLRUListPack = coreData.getPackage(dataKeys[USER_MODULE_LRU]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				// With no stored key the list starts empty; entries are added through
				// UserModuleLRUList.createUserModuleLRU.
				userModuleLRUListPack = JPack.newListPack();
			}
			
			userModuleLRUList = new UserModuleLRUList(userModuleLRUListPack, saver, buildPath(registry[USER_MODULE_LRU].key),
					preferences, changeManager);
			
			register(dataKeys[USER_MODULE_LRU], userModuleLRUList);
		}
		
		return userModuleLRUList;
	}

	public AssetHandlingSetList getAssetHandlingSetList()
	{
		AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getBaseManager(dataKeys[ASSET_HANDLING_SETS]);
		
		if (assetHandlingSetList == null)
		{
			JPack assetHandlingListPack;
			
			try
			{
				// Only NoSuchElementException, meaning the key is absent, is handled here; any
				// other exception from getPackage propagates to the caller.
				assetHandlingListPack = coreData.getPackage(dataKeys[ASSET_HANDLING_SETS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				assetHandlingListPack = JPack.newListPack();
			}
			
			assetHandlingSetList = new AssetHandlingSetList(assetHandlingListPack, saver,
					buildPath(registry[ASSET_HANDLING_SETS].key), preferences, changeManager);
			
			register(dataKeys[ASSET_HANDLING_SETS], assetHandlingSetList);
		}
		
		return assetHandlingSetList;
	}

	/**
	 * Same lazy pattern, for the record view sets key.
	 */
	public RecordViewSetList getRecordViewSetList()
	{
		// The cast relies on only a RecordViewSetList ever being registered under this key; any
		// other type would fail here with ClassCastException.
		RecordViewSetList recordViewSetList = (RecordViewSetList) getBaseManager(dataKeys[RECORD_VIEW_SETS]);
		
		if (recordViewSetList == null)
		{
			JPack recordViewSetListPack;
			
			try
			{
				recordViewSetListPack = coreData.getPackage(dataKeys[RECORD_VIEW_SETS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				recordViewSetListPack = JPack.newListPack();
			}
			
			recordViewSetList = new RecordViewSetList(recordViewSetListPack, saver, 
					buildPath(registry[RECORD_VIEW_SETS].key), preferences, changeManager);
			
			register(dataKeys[RECORD_VIEW_SETS], recordViewSetList);
		}
		
		return recordViewSetList;
	}
	
	public CategoryViewSetList getCategoryViewSetList()
	{
		CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getBaseManager(dataKeys[CATEGORY_VIEW_SETS]);
		
		if (categoryViewSetList == null)
		{
			JPack categoryViewSetListPack;
			
			try
			{
				categoryViewSetListPack = coreData.getPackage(dataKeys[CATEGORY_VIEW_SETS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				categoryViewSetListPack = JPack.newListPack();
			}
			
			categoryViewSetList = new CategoryViewSetList(categoryViewSetListPack, saver, 
					buildPath(registry[CATEGORY_VIEW_SETS].key), preferences, changeManager);
			
			register(dataKeys[CATEGORY_VIEW_SETS], categoryViewSetList);
		}
		
		return categoryViewSetList;
	}

	public AssetActionsList getAssetActionsList()
	{
		AssetActionsList assetActionsList = (AssetActionsList) getBaseManager(dataKeys[ASSET_ACTIONS]);
		
		if (assetActionsList == null)
		{
			JPack assetActionsListPack;
			
			try
			{
				assetActionsListPack = coreData.getPackage(dataKeys[ASSET_ACTIONS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				assetActionsListPack = JPack.newListPack();
			}
			
			assetActionsList = new AssetActionsList(assetActionsListPack, saver,
					buildPath(registry[ASSET_ACTIONS].key), preferences, changeManager);
			
			register(dataKeys[ASSET_ACTIONS], assetActionsList);
		}
		
		return assetActionsList;
	}
	
	/**
	 * Metadata templates list; on the first call for a user with no stored templates it returns an
	 * empty list.
	 */
	public MetadataTemplatesList getMetadataTemplatesList()
	{
		MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getBaseManager(dataKeys[METADATA_TEMPLATES]);
		
		if (metadataTemplatesList == null)
		{
			JPack metadataTemplatesListPack;
			
			try
			{
				metadataTemplatesListPack = coreData.getPackage(dataKeys[METADATA_TEMPLATES]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				metadataTemplatesListPack = JPack.newListPack();
			}
			
			metadataTemplatesList = new MetadataTemplatesList(metadataTemplatesListPack, saver,
					buildPath(registry[METADATA_TEMPLATES].key), preferences, changeManager);
			
			register(dataKeys[METADATA_TEMPLATES], metadataTemplatesList);
		}
		
		return metadataTemplatesList;
	}
	
	public PermissionTemplatesList getPermissionTemplatesList()
	{
		PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getBaseManager(dataKeys[PERMISSION_TEMPLATES]);
		
		if (permissionTemplatesList == null)
		{
			JPack permissionTemplatesListPack;
			
			try
			{
				permissionTemplatesListPack = coreData.getPackage(dataKeys[PERMISSION_TEMPLATES]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				permissionTemplatesListPack = JPack.newListPack();
			}
			
			permissionTemplatesList = new PermissionTemplatesList(permissionTemplatesListPack, saver,
					buildPath(registry[PERMISSION_TEMPLATES].key), preferences, changeManager);
			
			register(dataKeys[PERMISSION_TEMPLATES], permissionTemplatesList);
		}
		
		return permissionTemplatesList;
	}
	
	/**
	 * Same lazy pattern, for the record queries key.
	 */
	public RecordQueriesList getRecordQueriesList()
	{
		RecordQueriesList recordQueriesList = (RecordQueriesList)getBaseManager(dataKeys[RECORD_QUERIES]);
		
		if(recordQueriesList == null)
		{
			JPack recordSearchListPack;
			try
			{
				recordSearchListPack = coreData.getPackage(dataKeys[RECORD_QUERIES]);
			}
			catch(JPack.NoSuchElementException nsee)
			{
				recordSearchListPack = JPack.newListPack();
			}
			
			recordQueriesList = new RecordQueriesList(recordSearchListPack,saver,buildPath(registry[RECORD_QUERIES].key),
					preferences,changeManager);
			
			register(dataKeys[RECORD_QUERIES],recordQueriesList);
		}
		
		return recordQueriesList;
	}
	
	/**
	 * Same lazy pattern, for the category queries key.
	 */
	public CategoryQueriesList getCategoryQueriesList()
	{
		CategoryQueriesList categoryQueriesList = (CategoryQueriesList)getBaseManager(dataKeys[CATEGORY_QUERIES]);
		
		if(categoryQueriesList == null)
		{
			JPack categoryQueriesListPack;
			try
			{
				categoryQueriesListPack = coreData.getPackage(dataKeys[CATEGORY_QUERIES]);
			}
			catch(JPack.NoSuchElementException nsee)
			{
				categoryQueriesListPack = JPack.newListPack();
			}
			
			categoryQueriesList = new CategoryQueriesList(categoryQueriesListPack,saver,buildPath(registry[CATEGORY_QUERIES].key),preferences,changeManager);
			
			register(dataKeys[CATEGORY_QUERIES],categoryQueriesList);
		}
		
		return categoryQueriesList;
	}
	
	/**
	 * Same lazy pattern, for the print sets key.
	 */
	public PrintSetsList getPrintSetsList()
	{
		PrintSetsList printSetsList = (PrintSetsList)getBaseManager(dataKeys[PRINT_SETS]);
		
		if(printSetsList == null)
		{
			JPack printSetsListPack;
			try
			{
				printSetsListPack = coreData.getPackage(dataKeys[PRINT_SETS]);
			}
			catch(JPack.NoSuchElementException nsee)
			{
				printSetsListPack = JPack.newListPack();
			}
			
			printSetsList = new PrintSetsList(printSetsListPack,saver,buildPath(registry[PRINT_SETS].key),preferences,changeManager);
			
			register(dataKeys[PRINT_SETS],printSetsList);
		}
		
		return printSetsList;
	}

	public RecordFilterList getRecordFiltersList()
	{
		RecordFilterList recordFilterList = (RecordFilterList) getBaseManager(dataKeys[RECORD_FILTERS]);
		
		if (recordFilterList == null)
		{
			JPack recordFiltersListPack;
			
			try
			{
				recordFiltersListPack = coreData.getPackage(dataKeys[RECORD_FILTERS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				recordFiltersListPack = JPack.newListPack();
			}
			
			recordFilterList = new RecordFilterList(recordFiltersListPack,saver,
					buildPath(registry[RECORD_FILTERS].key),preferences,changeManager);
			
			register(dataKeys[RECORD_FILTERS], recordFilterList);
		}
		
		return recordFilterList;
	}

	public CollectionSetList getCollectionsList()
	{
		CollectionSetList collectionSetList = (CollectionSetList) getBaseManager(dataKeys[COLLECTION_SETS]);
		
		if (collectionSetList == null)
		{
			JPack collectionsListPack;
			
			try
			{
				collectionsListPack = coreData.getPackage(dataKeys[COLLECTION_SETS]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				collectionsListPack = JPack.newListPack();
			}
			
			collectionSetList = new CollectionSetList(collectionsListPack,saver,buildPath(registry[COLLECTION_SETS].key),
					preferences, changeManager);
			
			register(dataKeys[COLLECTION_SETS], collectionSetList);
		}
		
		return collectionSetList;
	}

	public WorkspaceList getWorkspaces()
	{
		WorkspaceList workspaceList = (WorkspaceList) getBaseManager(dataKeys[WORKSPACES]);
		
		if (workspaceList == null)
		{
			JPack workspaceListPack;
			
			try
			{
				workspaceListPack = coreData.getPackage(dataKeys[WORKSPACES]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				workspaceListPack = JPack.newListPack();
			}
			
			workspaceList = new WorkspaceList(workspaceListPack,saver,buildPath(registry[WORKSPACES].key),preferences,
					changeManager);
			
			register(dataKeys[WORKSPACES], workspaceList);
		}
		
		return workspaceList;
	}
	
	public CatalogTemplateList getCatalogTemplates()
	{
		CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getBaseManager(dataKeys[CATALOG_TEMPLATES]);
		
		if (catalogTemplateList == null)
		{
			JPack catalogTemplatePack;
			
			try
			{
				catalogTemplatePack = coreData.getPackage(dataKeys[CATALOG_TEMPLATES]);
			}
			catch (JPack.NoSuchElementException nsee)
			{
				catalogTemplatePack = JPack.newListPack();
			}
			
			catalogTemplateList = new CatalogTemplateList(catalogTemplatePack,saver,
					buildPath(registry[CATALOG_TEMPLATES].key), preferences, changeManager);
			
			register(dataKeys[CATALOG_TEMPLATES], catalogTemplateList);
		}
		
		return catalogTemplateList;
	}
	
	/**
	 * Reads the UID straight from a raw user pack, with no User instance, so UserList can identify
	 * entries before wrapping them; returns null when the item is absent or the lookup throws.
	 */
	static String readUID(JPack core)
	{
		try
		{
			// The hasItem check covers the usual missing case; the catch still handles a lookup
			// that fails after it.
			if(!core.hasItem(dataKeys[USER_UID]))
				return null;
			return core.getString(dataKeys[USER_UID]);
		}
		catch(JPack.NoSuchElementException nsee)
		{
			return null;
		}
	}
	
	/**
	 * Name counterpart of readUID, used by UserList.getUser to match by name; null when the pack
	 * holds no name.
	 */
	static String readName(JPack core)
	{
		try
		{
			if (!core.hasItem(dataKeys[USER_NAME]))
				return null;
			return core.getString(dataKeys[USER_NAME]);
		}
		catch (JPack.NoSuchElementException nsee)
		{
			return null;
		}
	}

	/**
	 * After checkType validates the entry, its record key is looked up: for example, record key
	 * WrkS yields WorkspaceList, while UNam or an unknown key yields null.
	 */
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	/**
	 * Reports that User has child managers, which getChildClass resolves.
	 */
	protected static boolean hasChildClasses()
	{
		return true;
	}

	/**
	 * Returns the shared keys array rather than a copy, so callers must not modify it.
	 */
	protected static String[] getPKKeys()
	{
		return keys;
	}

	/**
	 * Pairs with getPKKeys: one value, the UID, in the same position as its key name.
	 */
	protected static String[] getPKValues(String uid)
	{
		return new String[] {uid};
	}
	
	/**
	 * If the pack holds no UID, the result is a one-element array containing null.
	 */
	protected static String[] getPKValues(JPack core)
	{
		return new String[] {readUID(core)};
	}
	
}
