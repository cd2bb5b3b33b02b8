/*
 * Discovers the native modules once, wraps each in a Java implementation for every type it
 * supports, and serves them from in-memory caches, along with cached, sorted lists of the record
 * and category fields those modules offer. getModules builds the module caches on first use, and
 * every other lookup goes through it, including the field-cache builders, which iterate all
 * modules. Asset format lists and module licences are handled by native calls, with pack results
 * copied back into the caller's pack. All caches are dropped after application shutdown, so the
 * first call after a restart rebuilds them from the native side.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.StartStopListener;
import com.norridex.cumulus.prefs.AssetFormatsList;
import com.norridex.cumulus.prefs.ModulePreferencesList;
import com.norridex.cumulus.utils.JPack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds one set of caches for the whole process; they are instance fields of the single registry,
 * not kept per session.
 */
public class ModuleRegistry {

	// Singleton
	private static ModuleRegistry instance = null;
	
	/**
	 * Lazily creates the single instance; synchronized so two threads racing on the first call
	 * cannot create two registries, each registering its own shutdown listener.
	 */
	public static synchronized ModuleRegistry getInstance() {
		if (instance == null) {
			instance = new ModuleRegistry();
		}
		return instance;
	}
	
	/**
	 * Private so instances come only from getInstance; the registered listener does work only
	 * after shutdown.
	 */
	private ModuleRegistry() {
		Cumulus.addStartStopListener(new StartStopListener() {
			public void beforeStartup(boolean firstStart) {
			}
			
			public void afterStartup() {
			}
			
			public void beforeShutdown() {
			}
			
			// Nulling applicationModule makes getModules rebuild, and nulling the field lists
			// makes the field getters rebuild; without this a restarted application would keep
			// serving the wrappers and field lists built before shutdown.
			public void afterShutdown() {
				applicationModule = null;
				moduleCache = null;
			    modulesCacheForFilters = null;
			    modulesCacheForAS = null;
			    modulesCacheForAP = null;
			    modulesCacheForMD = null;
			    modulesCacheForAssetActionsProcessors = null;
			    modulesCacheForAssetActionsPacker = null;
			    modulesCacheForAssetActionsSaver = null;
			    availableRecordFields = null;
			    availableDistinctNamedRecordFields = null;
			    availableDistinctNamedSortableRecordFields = null;
			    availableCategoryFields = null;
			    availableDistinctNamedCategoryFields = null;
			    availableDistinctNamedSortableCategoryFields = null;
			}
		});
	}
	
	/**
	 * Doubles as the "caches built" flag: getModules rebuilds every module cache whenever this is
	 * null.
	 */
	private Module applicationModule = null;
    /**
     * Maps each native module GUID to one wrapper; when a module supports several types, the
     * wrapper created last in getModules is the one kept here.
     */
    private Map<GUID, Module> moduleCache = null;
    /**
     * One list per module type, filled in native enumeration order; a module supporting several
     * types appears in several lists, as a different wrapper object in each.
     */
    private List<FilterModule> modulesCacheForFilters = null;
    private List<AssetStorageModule> modulesCacheForAS = null;
    private List<Module> modulesCacheForAP = null;
    private List<AssetMetadataModule> modulesCacheForMD = null;
    private List<AssetActionProcessorModule> modulesCacheForAssetActionsProcessors = null;
    private List<AssetActionPackerModule> modulesCacheForAssetActionsPacker = null;
    private List<AssetActionSaverModule> modulesCacheForAssetActionsSaver = null;
    private List<FieldListEntry> availableRecordFields = null;
    private List<FieldListEntry> availableDistinctNamedRecordFields = null;
    private List<FieldListEntry> availableDistinctNamedSortableRecordFields = null;
    private List<FieldListEntry> availableCategoryFields = null;
    private List<FieldListEntry> availableDistinctNamedCategoryFields = null;
    private List<FieldListEntry> availableDistinctNamedSortableCategoryFields = null;
    
    /**
     * Native entry points: the first lists the GUIDs of all modules, the second returns the native
     * module for one of those GUIDs.
     */
    private native GUID[] getNativeModuleUIDs1();
    private native NativeModule getNativeModule1(GUID moduleUID);
    
    public Collection<Module> getAssetStorageModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_STORAGE);
    }
    
    public Collection<Module> getAssetProcessorModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_PROCESSOR);
    }
    
    public Collection<Module> getAssetMetadataModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_METADATA);
    }
    
    public Collection<Module> getFilterModules(CumulusSession session) {
        return getModules(session, Module.MODULE_FILTER);
    }
    
	/**
	 * Returns a new list on each call, so callers may change it without touching the caches,
	 * though the wrapper objects in it are shared. typeMask is a bit mask of Module type
	 * constants; a mask of 0 returns an empty list. Synchronized so two callers cannot build the
	 * caches at the same time.
	 */
	public synchronized Collection<Module> getModules(CumulusSession session, int typeMask) {
        // Every cache is recreated together here, so a rebuild never appends onto contents from an
        // earlier build.
        if (applicationModule == null) {
            moduleCache = new HashMap<GUID, Module>();
            modulesCacheForFilters = new ArrayList<FilterModule>();
            modulesCacheForAS = new ArrayList<AssetStorageModule>();
            modulesCacheForAP = new ArrayList<Module>();
            modulesCacheForMD = new ArrayList<AssetMetadataModule>();
            modulesCacheForAssetActionsProcessors = new ArrayList<AssetActionProcessorModule>();
            modulesCacheForAssetActionsPacker = new ArrayList<AssetActionPackerModule>();
            modulesCacheForAssetActionsSaver = new ArrayList<AssetActionSaverModule>();
            // collect all module GUIDs
            GUID moduleUIDs[] = getNativeModuleUIDs1();
            // instantiate and cache module implementation classes
            for (int i=0; i<moduleUIDs.length; i++) {
            	GUID moduleUID = moduleUIDs[i];
        		// nativeModule is used without a null check, so the native side must return a
        		// module for each GUID it listed.
        		NativeModule nativeModule = getNativeModule1(moduleUID);
                // The type tests are independent, not else-if: a module supporting storage and
                // filter types gets an AssetStorageModuleImpl in modulesCacheForAS and a
                // FilterModuleImpl in modulesCacheForFilters, and moduleCache ends up holding the
                // FilterModuleImpl because it is put later.
                if (nativeModule.supportsType(Module.MODULE_APPLICATION)) {
                	applicationModule = new ModuleImpl(nativeModule, Module.MODULE_APPLICATION);
                	moduleCache.put(moduleUID, applicationModule);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_STORAGE)) {
                	// The MPEG storage module gets its own implementation class; every other
                	// storage module uses the generic one.
                	if (nativeModule.getGUID().equals(GUID.UID_AS_MPEG)) {
                		AssetStorageMPEGModuleImpl module = new AssetStorageMPEGModuleImpl(nativeModule, Module.MODULE_ASSET_STORAGE);
                		modulesCacheForAS.add(module);
                		moduleCache.put(moduleUID, module);
                	}
                	else {
                		AssetStorageModuleImpl module = new AssetStorageModuleImpl(nativeModule, Module.MODULE_ASSET_STORAGE);
                		modulesCacheForAS.add(module);
                		moduleCache.put(moduleUID, module);
                	}
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_PROCESSOR)) {
                	ModuleImpl module = new ModuleImpl(nativeModule, Module.MODULE_ASSET_PROCESSOR);
                	modulesCacheForAP.add(module);
                	moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_METADATA)) {
                	AssetMetadataModuleImpl module = new AssetMetadataModuleImpl(nativeModule, Module.MODULE_ASSET_METADATA);
                	modulesCacheForMD.add(module);
                	moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_FILTER)) {
                	FilterModuleImpl module = new FilterModuleImpl(nativeModule, Module.MODULE_FILTER);
                	modulesCacheForFilters.add(module);
                	moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_PROCESSOR)) {
                	AssetActionProcessorModuleImpl module = new AssetActionProcessorModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_PROCESSOR);
                	modulesCacheForAssetActionsProcessors.add(module);
                	moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_PACKER)) {
                	AssetActionPackerModuleImpl module = new AssetActionPackerModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_PACKER);
                	modulesCacheForAssetActionsPacker.add(module);
                	moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_SAVER)) {
                	AssetActionSaverModuleImpl module = new AssetActionSaverModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_SAVER);
                	modulesCacheForAssetActionsSaver.add(module);
                	moduleCache.put(moduleUID, module);
                }
            }
        }
        // Results are appended in this fixed type order whatever the mask, e.g. MODULE_FILTER |
        // MODULE_ASSET_STORAGE yields all storage modules first, then all filters; a module
        // matching two requested types is listed twice.
        ArrayList<Module> list = new ArrayList<Module>();
        if ((typeMask & Module.MODULE_APPLICATION)!=0) {
        	list.add(applicationModule);
        }
        if ((typeMask & Module.MODULE_ASSET_STORAGE)!=0) {
        	list.addAll(modulesCacheForAS);
        }
        if ((typeMask & Module.MODULE_ASSET_PROCESSOR)!=0) {
        	list.addAll(modulesCacheForAP);
        }
        if ((typeMask & Module.MODULE_ASSET_METADATA)!=0) {
        	list.addAll(modulesCacheForMD);
        }
        if ((typeMask & Module.MODULE_FILTER)!=0) {
        	list.addAll(modulesCacheForFilters);
        }
        if ((typeMask & Module.MODULE_ASSET_ACTION_PROCESSOR)!=0) {
        	list.addAll(modulesCacheForAssetActionsProcessors);
        }
        if ((typeMask & Module.MODULE_ASSET_ACTION_PACKER)!=0) {
        	list.addAll(modulesCacheForAssetActionsPacker);
        }
        if ((typeMask & Module.MODULE_ASSET_ACTION_SAVER)!=0) {
        	list.addAll(modulesCacheForAssetActionsSaver);
        }
        return list;
	}
	
	// also initializes cache if necessary
	public Module getModule(GUID moduleUID) {
		// Mask 0 selects nothing, so this call only builds the caches when needed; an unknown GUID
		// yields null from the map.
		getModules(null, 0);
		return moduleCache.get(moduleUID);
	}

	/**
	 * Matches the module ID case-insensitively; the first match in getModules order wins, and null
	 * is returned when nothing matches. type may combine several bits.
	 */
	public Module findModuleByID(CumulusSession session, String id, int type) {
		Collection<Module> foundModules = getModules(session, type);
		for (Module module : foundModules) {
			if (module.getID().equalsIgnoreCase(id)) {
				return module;
			}
		}
		return null;
	}
	
	/**
	 * The native side returns a new pack, whose data then replaces the contents of the caller's
	 * pack in place, so the assetFormatsList object itself carries the update.
	 */
	public void updateAssetFormatsList(CumulusSession session, AssetFormatsList assetFormatsList, boolean addNewFormatsAutomatically, ModulePreferencesList modulePreferencesList) {
        JPack aflPack = assetFormatsList.getPack();
        JPack mplPack = modulePreferencesList.getPack();
        JPack newAflPack = updateAssetFormatsList1(aflPack, addNewFormatsAutomatically, mplPack);
        aflPack.initializeFromData(newAflPack.getData());
	}
	private native JPack updateAssetFormatsList1(JPack aflPack, boolean addNewFormatsAutomatically, JPack mplPack);

	/**
	 * Unlike updateAssetFormatsList, the current formats are not passed to native code: the list
	 * is built from the module preferences alone and overwrites whatever assetFormatsList held.
	 */
	public void getAvailableAssetFormats(CumulusSession session, AssetFormatsList assetFormatsList, ModulePreferencesList modulePreferencesList) {
        JPack aflPack = assetFormatsList.getPack();
        JPack mplPack = modulePreferencesList.getPack();
        JPack newAflPack = getAvailableAssetFormats1(mplPack);
        aflPack.initializeFromData(newAflPack.getData());
	}
	private native JPack getAvailableAssetFormats1(JPack mplPack);
	
	/**
	 * Wraps the shared cached list in a new FieldList on each call.
	 */
	public FieldList getAvailableRecordFields(CumulusSession session) {
		return new ModuleFieldListImpl(session, getAvailableRecordFieldsAsList(session));
	}	

	/**
	 * The null check runs without the lock; initRecordFieldCaches checks again under it, so only
	 * the first caller builds the lists. Callers receive the cached list instance itself.
	 */
	public List<FieldListEntry> getAvailableRecordFieldsAsList(CumulusSession session) {
		if (availableRecordFields == null) {
			initRecordFieldCaches(session);
		}
		return availableRecordFields;
	}	

	public List<FieldListEntry> getAvailableDistinctNamedRecordFieldsAsList(CumulusSession session) {
		if (availableDistinctNamedRecordFields == null) {
			initRecordFieldCaches(session);
		}
		return availableDistinctNamedRecordFields;
	}	
	
	public List<FieldListEntry> getAvailableDistinctNamedSortableRecordFieldsAsList(CumulusSession session) {
		if (availableDistinctNamedSortableRecordFields == null) {
			initRecordFieldCaches(session);
		}
		return availableDistinctNamedSortableRecordFields;
	}	
	
	public List<FieldListEntry> getAvailableCategoryFieldsAsList(CumulusSession session) {
		if (availableCategoryFields == null) {
			initCategoryFieldCaches(session);
		}
		return availableCategoryFields;
	}	

	public List<FieldListEntry> getAvailableDistinctNamedCategoryFieldsAsList(CumulusSession session) {
		if (availableDistinctNamedCategoryFields == null) {
			initCategoryFieldCaches(session);
		}
		return availableDistinctNamedCategoryFields;
	}	

	public List<FieldListEntry> getAvailableDistinctNamedSortableCategoryFieldsAsList(CumulusSession session) {
		if (availableDistinctNamedSortableCategoryFields == null) {
			initCategoryFieldCaches(session);
		}
		return availableDistinctNamedSortableCategoryFields;
	}	

	/**
	 * Builds all three record field lists in one pass, guarded by availableRecordFields alone;
	 * session is not used, and modules of every type are queried.
	 */
	private synchronized void initRecordFieldCaches(CumulusSession session) {
		if (availableRecordFields == null) {
			// With this comparator the set keeps one entry per module class UID and field UID
			// pair, sorted by that pair; an entry comparing equal to one already present is not
			// added, so the first one stays.
			Set<FieldListEntry> allFields = new TreeSet<FieldListEntry>(new ModuleFieldListComparator());
			// This comparator ignores the module, so the same field offered by two modules (same
			// name and field UID) collapses to one entry, while fields sharing a name but with
			// different UIDs both stay, ordered by name.
			Set<FieldListEntry> setOfDistinctNamesOfFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
			Set<FieldListEntry> setOfDistinctlyNamedSortableFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
			// A module with several types appears once per type in this collection, so its fields
			// are read several times; the sets absorb the repeats.
			Collection<Module> modules = getModules(null, Module.MODULE_TYPE_MASK_ALL);
			for (Module module : modules) {
				FieldListEntry[] fields = module.getAvailableRecordFields();
				List<FieldListEntry> fieldList = Arrays.asList(fields);
				allFields.addAll(fieldList);
				setOfDistinctNamesOfFields.addAll(fieldList);
				// only fields of sortable types
				for (FieldListEntry f : fields) {
					// Only the types listed below count as sortable; a field of any other type is
					// left out of the sortable list but still lands in the other two.
					switch (f.getFieldType()) {
					case Cumulus.FieldTypeString:
					case Cumulus.FieldTypeBool:
					case Cumulus.FieldTypeInteger:
					case Cumulus.FieldTypeDouble:
					case Cumulus.FieldTypeDate:
					case Cumulus.FieldTypeEnum:
					case Cumulus.FieldTypeLong:
						setOfDistinctlyNamedSortableFields.add(f);
						break;
					default:
						break;
					}
				}
			}
			// The full list is a plain ArrayList while the two distinct lists are wrapped
			// unmodifiable; all three are shared by every caller until shutdown clears them.
			availableRecordFields = new ArrayList<FieldListEntry>(allFields);
			availableDistinctNamedRecordFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctNamesOfFields));
			availableDistinctNamedSortableRecordFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctlyNamedSortableFields));
		}
	}
	
	/**
	 * Same build as initRecordFieldCaches, but over the modules' category fields, filling the
	 * three category caches.
	 */
	private synchronized void initCategoryFieldCaches(CumulusSession session) {
		if (availableCategoryFields == null) {
			Set<FieldListEntry> allFields = new TreeSet<FieldListEntry>(new ModuleFieldListComparator());
			Set<FieldListEntry> setOfDistinctNamesOfFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
			Set<FieldListEntry> setOfDistinctlyNamedSortableFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
			Collection<Module> modules = getModules(null, Module.MODULE_TYPE_MASK_ALL);
			for (Module module : modules) {
				FieldListEntry[] fields = module.getAvailableCategoryFields();
				List<FieldListEntry> fieldList = Arrays.asList(fields);
				allFields.addAll(fieldList);
				setOfDistinctNamesOfFields.addAll(fieldList);
				// only fields of sortable types
				for (FieldListEntry f : fields) {
					switch (f.getFieldType()) {
					case Cumulus.FieldTypeString:
					case Cumulus.FieldTypeBool:
					case Cumulus.FieldTypeInteger:
					case Cumulus.FieldTypeDouble:
					case Cumulus.FieldTypeDate:
					case Cumulus.FieldTypeEnum:
					case Cumulus.FieldTypeLong:
						setOfDistinctlyNamedSortableFields.add(f);
						break;
					default:
						break;
					}
				}
			}
			availableCategoryFields = new ArrayList<FieldListEntry>(allFields);
			availableDistinctNamedCategoryFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctNamesOfFields));
			availableDistinctNamedSortableCategoryFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctlyNamedSortableFields));
		}
	}
	
	/**
	 * Category counterpart of getAvailableRecordFields, wrapping the shared cached category list.
	 */
	public FieldList getAvailableCategoryFields(CumulusSession session) {
		return new ModuleFieldListImpl(session, getAvailableCategoryFieldsAsList(session));
	}	

	/**
	 * Delegates to native code and returns its result unchanged; releaseModuleLicense below takes
	 * the same session and productID.
	 */
	public boolean allocateModuleLicense(CumulusSession session, int productID) {
		return allocateModuleLicense1(session, productID);
	}
	private native boolean allocateModuleLicense1(CumulusSession session, int productID);

	public void releaseModuleLicense(CumulusSession session, int productID) {
		releaseModuleLicense1(session, productID);
	}
	private native void releaseModuleLicense1(CumulusSession session, int productID);
	
	/**
	 * Orders entries by module class UID string, then field UID string, using the default-locale
	 * collator; entries equal on both compare as 0, which a TreeSet treats as one element.
	 */
	protected static class ModuleFieldListComparator implements Comparator<FieldListEntry> {
		Collator coll = Collator.getInstance();
		
		public int compare(FieldListEntry f1, FieldListEntry f2) {
			// order by moduleClassUID
			int result = coll.compare(f1.getModuleClassUID().toString(), f2.getModuleClassUID().toString());
			if (result == 0) {
				// secondary order by field UID
				result = coll.compare(f1.getFieldUID().toString(), f2.getFieldUID().toString());
			}
			return result;
		}
	}
	
	/**
	 * Orders by field name with the default-locale collator, then by field UID string, so entries
	 * with equal names but different UIDs stay distinct and adjacent.
	 */
	protected class FieldListEntryComparator implements Comparator<FieldListEntry> {
		Collator coll = Collator.getInstance();
		
		public int compare(FieldListEntry f1, FieldListEntry f2) {
			// order by name (i.e. ignore modules)
			int result = coll.compare(f1.getName(), f2.getName());
			if (result == 0) {
				// secondary order by field UID
				result = coll.compare(f1.getFieldUID().toString(), f2.getFieldUID().toString());
			}
			return result;
		}
	}
}
