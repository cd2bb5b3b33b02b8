/*
 * Manages a list pack of CatalogLinkedField entries, each identified by a module GUID and a field
 * GUID joined into one key with CatalogLinkedField.createKey. Entries are wrapped lazily: a lookup
 * that misses scans the list and registers a wrapper for each not-yet-registered entry under its
 * key and index, so later lookups and removals find them by key. Creation goes through the same
 * lookup first, so an existing pair is returned rather than appended twice.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

public class FieldLinkingList extends ListPackManager {
	protected static final RegistryEntry[] registry = { 
		new RegistryEntry("List", CatalogLinkedField.class, "Catalog Template Linked Field", true)
	};
	
	protected static boolean hasChildClasses() {
		return true;
	}
	
	protected FieldLinkingList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Calls toString on both GUIDs, so null ones throw NullPointerException. A new record is
	 * filled through the wrapper's setters before being appended, and the position append returns
	 * is used for registration; if the pair already exists, the names passed in are ignored.
	 */
	public CatalogLinkedField createCatalogLinkedField(GUID moduleGUID, String moduleName, GUID fieldGUID, String fieldName) {
		String moduleGuid = moduleGUID.toString();
		String fieldGuid = fieldGUID.toString();
		CatalogLinkedField catalogLinkedField = getCatalogLinkedField(moduleGuid, fieldGuid);
		
		if (catalogLinkedField == null) {
			JPack pack = JPack.newRecordPack();
			catalogLinkedField = new CatalogLinkedField(pack, saver, buildPath(path, CatalogLinkedField.getPKKeys(), CatalogLinkedField.getPKValues(moduleGuid, fieldGuid)), preferences, changeManager);
			catalogLinkedField.setModuleGUID(moduleGUID);
			catalogLinkedField.setModuleName(moduleName);
			catalogLinkedField.setFieldGUID(fieldGUID);
			catalogLinkedField.setFieldName(fieldName);
			
			int pos = append(pack);
			
			register(CatalogLinkedField.createKey(moduleGuid, fieldGuid), pos, catalogLinkedField);
		}
		
		return catalogLinkedField;
	}
	
	/**
	 * Walks every item and resolves each entry that has both GUIDs through getCatalogLinkedField;
	 * items that cannot be fetched or lack either GUID are left out, so the result can be shorter
	 * than countItems.
	 */
	public List<CatalogLinkedField> getCatalogLinkedFields() {
		int maxSize = coreData.countItems();
		List<CatalogLinkedField> result = new ArrayList<CatalogLinkedField>(maxSize);
		
		for (int i = 0; i < maxSize; i++) {
			JPack corePack = null;
			
			try {
				corePack = coreData.getPackageAt(i);
				GUID fmguid = CatalogLinkedField.readModuleUID(corePack);
				GUID ffguid = CatalogLinkedField.readFieldUID(corePack);
				if (fmguid != null && ffguid != null) {
					result.add(getCatalogLinkedField(fmguid.toString(), ffguid.toString()));
				}
			} catch (JPack.NoSuchElementException e) {
				
			}
		}

		return result;
	}
	
	/**
	 * Returns the registered wrapper when present; otherwise the scan registers all unregistered
	 * entries and picks the one whose key equals the requested key ignoring case, or returns null
	 * if none does.
	 */
	public CatalogLinkedField getCatalogLinkedField(String moduleGuid, String fieldGuid) {
		String catalogLinkedFieldKey = CatalogLinkedField.createKey(moduleGuid, fieldGuid);
		CatalogLinkedField catalogLinkedField = (CatalogLinkedField)getBaseManager(catalogLinkedFieldKey);
		
		if (catalogLinkedField == null) {
			int maxSize = coreData.countItems();
			
			for (int i = 0; i < maxSize; i++) {
				JPack corePack = null;
				
				try {
					corePack = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					continue;
				}
				
				GUID fmguid = CatalogLinkedField.readModuleUID(corePack);
				GUID ffguid = CatalogLinkedField.readFieldUID(corePack);
				
				if (fmguid == null || ffguid == null) {
					continue;
				}
				
				String foundModuleUID = fmguid.toString();
				String foundFieldUID = ffguid.toString();
				String foundKey = CatalogLinkedField.createKey(foundModuleUID, foundFieldUID);

				if (!isRegistered(foundKey)) {
					CatalogLinkedField catalogLinkedFieldTemp = new CatalogLinkedField(corePack, saver, buildPath(path, CatalogLinkedField.getPKKeys(), CatalogLinkedField.getPKValues(foundModuleUID, foundFieldUID)), preferences, changeManager);

					register(foundKey, i, catalogLinkedFieldTemp);
					
					if (catalogLinkedField == null && catalogLinkedFieldKey.equalsIgnoreCase(foundKey)) {
						catalogLinkedField = catalogLinkedFieldTemp;
					}
				}
			}
		}

		return catalogLinkedField;
	}

	/**
	 * Removes by the same composite key used at registration, built from the field's own GUIDs.
	 */
	public void remove(CatalogLinkedField catalogLinkedField) {
		super.remove(CatalogLinkedField.createKey(catalogLinkedField.getModuleGUID().toString(), catalogLinkedField.getFieldGUID().toString()));
	}
	
	/**
	 * After checkType on the entry, returns CatalogLinkedField, the only child class in the
	 * registry.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return CatalogLinkedField.class;
	}
}
