package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Each template exists twice: as a named set in the preferences, and as an entry in this list pack
 * registered by name and position. Every change below updates both.
 */
public class CatalogTemplateList extends ListPackManager implements ItemManager{
	
	protected static final RegistryEntry[] registry = {
			new RegistryEntry("List", CatalogTemplate.class, "Catalog Template", true)
	};
	
	// Fields that need to be removed when creating a catalog template based on an existing
	// catalog to not taint the template with information of the catalog that it was created from. 
	private static GUID[] FIELDS_TO_REMOVE_FOR_TEMPLATE = { 
			GUID.UID_ITEM_ID, 
			GUID.UID_REC_CATALOG_NAME 
	};
	
	protected CatalogTemplateList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Copies the source CatalogTemplate and assigns it the new given name.  The new CatalogTemplate is
	 * automatically added to the list and stored as a named set in the preferences.
	 * 
	 * @param newName
	 * @param copySource
	 * @return the new CatalogTemplate
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CatalogTemplate copy(String newName, CatalogTemplate copySource) throws CumulusException, InvalidNameException {
		// Display names and descriptions are dropped by default.
		return copy(newName, copySource, false, false);
	}

	/**
	 * Copies the source CatalogTemplate and assigns it the new given name.  The new CatalogTemplate is
	 * automatically added to the list and stored as a named set in the preferences.
	 * 
	 * @param newName
	 * @param copySource
	 * @param copyDisplayNames should the display names be copied over
	 * @param copyDescriptions should the descriptions be copied over
	 * @return the new CatalogTemplate
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CatalogTemplate copy(String newName, CatalogTemplate copySource, boolean copyDisplayNames, boolean copyDescriptions) throws CumulusException, InvalidNameException {
		if (copySource == null || newName == null)
			throw new NullPointerException("source or name is null");
		
		// An empty name is rejected before any named set is created, so nothing is left behind on
		// failure.
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");
		
		// The named set is created first. On a name clash createNamedSet throws
		// InvalidNameException, which importSet relies on, and nothing is appended to the list.
		JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], newName, isShared(), copySource.getPack());
		CatalogTemplate newSet = new CatalogTemplate(binary, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(newName)), preferences, changeManager);
		
		newSet.setName(newName);
		// A copy is never the default, so the list keeps at most the one default it had.
		newSet.setIsDefault(false);
		if(!copyDisplayNames){
			newSet.clearDisplayNames();
		}
		
		if(!copyDescriptions){
			newSet.clearDescriptions();
		}
		
		// The position returned by append is registered with the name, so name lookups resolve to
		// this entry.
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);

		return newSet;
	}
	
	/**
	 * Import a new CatalogTemplate to the list. Based on the content of the settings data passed into the method,
	 * the CatalogTemplate is added to the list or the existing CatalogTemplate is updated.
	 * 
	 * @param data The imported data of the new CatalogTemplate
	 * @param duplicatesMode Decides what happens with a clash of the CatalogTemplate's names
	 * @return The newly created imported CatalogTemplate, or null if nothing was imported.
	 * @throws CumulusException 
	 * @throws PermissionDeniedException if the current user is not admin
	 */
	public synchronized CatalogTemplate importSet(JPack data ,final SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Only admins may import. Nothing is built or sent before this check.
		if (preferences.getCumulusSession().getUserContext().isAdmin()) {
			CatalogTemplate result = null;

			CatalogTemplate newSet = new CatalogTemplate(data, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(data)), preferences, changeManager);
			// An imported template starts as non-default. Only REPLACE can restore the flag.
			newSet.setIsDefault(false);
			try {
				// Try to create without any name change
				JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], newSet.getName(), isShared(), newSet.getPack());
				result = new CatalogTemplate(serverResult, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(serverResult)), preferences, changeManager);
				int pos = append(result.getPack());
				register(result.getName(), pos, result);
			} catch (InvalidNameException ex) {
				// Any mode without a case here leaves result null, so nothing is imported.
				switch (duplicatesMode) {
					case ADD_NUMBER:
						// Try to add a number to the end of the new set's name.
						// Search for first (baseName + index) that is not taken. 
						boolean foundValidName = false;
						// The suffix starts at 1: "Report" is tried as "Report 1", "Report 2" and
						// so on. The loop ends only when createNamedSet accepts a name; any other
						// exception leaves it.
						int nameSuffix = 1;
						String baseName = newSet.getName();
						while(!foundValidName) {
							try {
								// The suffix is always added to the original base name, so failed
								// tries never build names like "Report 1 2".
								String newName = baseName+" "+nameSuffix++;
								newSet.setName(newName);
								JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], newSet.getName(), isShared(), newSet.getPack());
								result = new CatalogTemplate(newSetPackage, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(newSetPackage)), preferences, changeManager);
								int pos = append(result.getPack());
								register(result.getName(), pos, result);
								foundValidName = true;
							} catch (InvalidNameException invalidName) {}
						}
						break;
					case REPLACE:
						// The lookup matches names ignoring case.
						CatalogTemplate existingSet = getCatalogTemplate( newSet.getName() );
						// Keep the default flag if the existing template was the default one 
						if(existingSet.isDefault()) {
							newSet.setIsDefault(true);
						}
						// "Overwrite" the existing template data by deleting the 
						// existing template and adding the new one with the same name  
						remove(newSet.getName());
						int pos = append(newSet.getPack());
						register(newSet.getName(), pos, newSet);
						save(true);
						result = newSet;
						break;
					default:
						break;
				}
			}
			return result;
		} else {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
	}
	
	/**
	 * Copies a <code>CatalogSettingsRoot</code> object as a <code>CatalogTemplate</code>.
	 * @param newName
	 * @param copySource
	 * @return the new CatalogTemplate
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CatalogTemplate copy(String newName, CatalogSettingsRoot copySource) throws CumulusException, InvalidNameException {
		return copy(newName, copySource, false, false);
	}

	/**
	 * Copies a <code>CatalogSettingsRoot</code> object as a <code>CatalogTemplate</code>. This makes sure, not
	 * all catalog specific fields, e.g. catalog location, are copied over.  
	 * @param newName
	 * @param copySource
	 * @return the new CatalogTemplate
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CatalogTemplate copy(String newName, CatalogSettingsRoot copySource, boolean copyDisplayNames, boolean copyDescriptions) throws CumulusException, InvalidNameException {
		// Both the source and the name must be non-null.
		if (copySource == null || newName == null)
			throw new NullPointerException("source or name is null");
		
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");

		// First copy only the Package[CatalogSettings] from the CatalogSettingsRoot source
		JPack temp = JPack.newRecordPack();
		// Deletions go to a separate JPack built from the source data, not to copySource's own
		// pack object.
		JPack sourcePack = new JPack( copySource.getPack().getData() );
		// Remove catalog specific fields that don't make sense in a template
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_CATALOG_LOCATION] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_CATALOG_NAME] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_STATISTICS] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_MIRRORING] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_CENTRAL_ASSET_LOCATION] );
		// Sharing and publishing flags are dropped as well. Journaling, the keep-unique flags and
		// the field lists stay in the template.
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_SHARE_CATALOG] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_PUBLISH_TO_INTERNET] );
		sourcePack.deleteItem( CatalogTemplateLayout.dataKeys[CatalogTemplateLayout.KEY_CENTRAL_ASSET_LOCATION_SETTING] );

		// The settings are nested inside a new record pack before the named set is created from
		// it.
		temp.putPackage(CatalogTemplate.dataKeys[CatalogTemplate.LAYOUT], sourcePack);
		// And create a correct CatalogTemplate saved pack
		JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], newName, isShared(), temp);
		// Then create the CatalogTemplate pack that will be registered/saved
		CatalogTemplate newSet = new CatalogTemplate(binary, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(newName)), preferences, changeManager);
        
		// Lastly, after creating the saved/registered catalog template object check if any field definitions
		// that don't belong to a (new) catalog template need to be removed 
		try {
			// Field removal runs after newSet exists, because the field lists are reached through
			// its layout. If any step fails, the template is kept with whatever fields remain.
			CatalogTemplateLayout catalogTemplateLayout = newSet.getLayout();
			CatalogFieldList recordFieldList = catalogTemplateLayout.getCatalogRecordFieldList();
			CatalogFieldList categoryFieldList = catalogTemplateLayout.getCatalogCategoryFieldList();
			// Each GUID is checked in both the record and the category field list, and fields that
			// are absent are skipped.
			for(GUID guid : FIELDS_TO_REMOVE_FOR_TEMPLATE) {
				String guid1 = guid.toString();
				CatalogField field;
				field = recordFieldList.getCatalogField(guid1);
				if(field != null) {
					recordFieldList.remove(field);
				}
				
				field = categoryFieldList.getCatalogField(guid1);
				if(field != null) {
					categoryFieldList.remove(field);
				}
			}
		} catch(Exception e) {
			// Ignore any error while changing the field definitions 
		}
		
		newSet.setName(newName);
        
		if(!copyDisplayNames){
			newSet.clearDisplayNames();
		}
		if(!copyDescriptions){
			newSet.clearDescriptions();
		}

		int pos = append(newSet.getPack());
		register(newName, pos, newSet);

		return newSet;
	}	
	
	/**
	 * Renames the given catalog template to <code>newName</code> 
	 * 
	 * @throws CumulusException
	 * @throws InvalidNameException 
	 */
	public synchronized void rename(String newName, CatalogTemplate setToRename) throws CumulusException, InvalidNameException{
		rename(newName, setToRename, false, false);
	}

	/**
	 * Renames the given catalog template to <code>newName</code> 
	 * 
	 * @throws CumulusException
	 * @throws InvalidNameException 
	 */
	public synchronized void rename(String newName, CatalogTemplate setToRename, boolean keepDisplayNames, boolean keepDescriptions) throws CumulusException, InvalidNameException{
		// The old position is read before the entry is removed, so the renamed template keeps its
		// place in the list.
		String oldName = setToRename.getName();
		int pos = getPos(oldName);

		// The server rename comes first. If it throws, the local name and list are unchanged.
		preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], oldName, newName);
		
		setToRename.setName(newName);
		
		if(!keepDisplayNames){
			setToRename.clearDisplayNames();
		}
		
		if(!keepDescriptions){
			setToRename.clearDescriptions();
		}
		
		// The entry is removed under the old name, reinserted at the same position, and registered
		// under the new name.
		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}
	
		
	public void delete(CatalogTemplate setToDelete) throws CumulusException {
		// The named set is deleted before the list entry. If the server call throws, the list
		// still holds the template.
		preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.CATALOG_TEMPLATES], setToDelete.getName());
		remove(setToDelete.getName());
	}
	
	
	
	/**
	 * Returns the names of the contained CatalogTemplates  
	 * 
	 * @return the template names
	 */
	public List<String> getCatalogTemplateNames(){
		List<String> result = new ArrayList<String>();
		
		// This reads the stored packs, not the registered managers. Entries whose name cannot be
		// read are skipped, so the result can be shorter than countItems.
		final int maxSize = this.coreData.countItems();
		for(int i=0; i<maxSize; i++){
			try {
				result.add(CatalogTemplate.readName(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException e) {
				
			}
		}
		
		return result;
	}
	
	/**
	 * Changes the default setting of this CatalogTemplate list. I.e. sets the given CatalogTemplate as default
	 * and every other CatalogTemplate to not default. 
	 *  
	 * @param newDefaultSet
	 */
	public void setAsDefault(CatalogTemplate newDefaultSet){
		// Find all our templates and set them all to not default
		List<String> names = getCatalogTemplateNames();
		// Every template is loaded and cleared, which registers any managers not yet created.
		for(String name : names){
			CatalogTemplate unsetDefault = getCatalogTemplate(name);
			unsetDefault.setIsDefault(false);
		}

		// And set our default template 
		newDefaultSet.setIsDefault(true);
	}
	
	
	/**
	 * Returns the CatalogTemplate with the name of the parameter.
	 * 
	 * @param name
	 * @return the CatalogTemplate of the given name
	 */
	public CatalogTemplate getCatalogTemplate(String name){
		// The cache is checked first. On a miss, every unregistered entry is registered while
		// scanning, and the first one whose name matches ignoring case is returned.
		CatalogTemplate catalogTemplate = (CatalogTemplate)getBaseManager(name);
		if (catalogTemplate == null) {
			final int maxSize = this.coreData.countItems();
			for(int i=0; i<maxSize; i++){
				try {
					final JPack core = this.coreData.getPackageAt(i);
					final String foundName = CatalogTemplate.readName(core);
					
					if (!isRegistered(foundName)) {
						final CatalogTemplate temp = new CatalogTemplate(
								core, this.saver, 
								buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(foundName)), 
								this.preferences, 
								this.changeManager);
						register(foundName, i, temp);
						// An empty stored name never matches, even when the requested name is
						// empty.
						if (catalogTemplate == null && !Str.isEmpty(foundName) && foundName.equalsIgnoreCase(name)) {
							catalogTemplate = temp;
						}
					}
				} catch (JPack.NoSuchElementException e) {
					
				}
			}
		}
		
		return catalogTemplate; // might be null
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#copy(java.lang.String, com.norridex.cumulus.prefs.Item, boolean, boolean)
	 */
	@Override
	public Item copy(String id, Item item,
			boolean copyDisplayNames, boolean copyDescriptions)
			throws InvalidNameException, CumulusException {
		// The ItemManager overloads accept only a CatalogTemplate. Any other item type gets an
		// InvalidParameterException.
		if (item instanceof CatalogTemplate) {
			CatalogTemplate catalogTemplate = (CatalogTemplate) item;
			return copy(id, catalogTemplate, copyDisplayNames, copyDescriptions);
		} else {
			throw new InvalidParameterException("Given item is not of type CatalogTemplate");
		}
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#delete(com.norridex.cumulus.prefs.Item)
	 */
	@Override
	public void delete(Item item) throws CumulusException {
		if (item instanceof CatalogTemplate) {
			CatalogTemplate catalogTemplate = (CatalogTemplate) item;
			delete(catalogTemplate);			
		} else {
			throw new InvalidParameterException("Given item is not of type CatalogTemplate");
		}
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#getItem(java.lang.String)
	 */
	@Override
	public Item getItem(String id) {
		return getCatalogTemplate(id);
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#getItemIDs()
	 */
	@Override
	public Collection<String> getItemIDs() {
		return getCatalogTemplateNames();
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#rename(java.lang.String, com.norridex.cumulus.prefs.Item, boolean, boolean)
	 */
	@Override
	public void rename(String newID, Item item, boolean keepDisplayNames,
			boolean keepDescriptions) throws InvalidNameException,
			CumulusException {
		if (item instanceof CatalogTemplate) {
			CatalogTemplate catalogTemplate = (CatalogTemplate) item;
			rename(newID, catalogTemplate, keepDisplayNames, keepDescriptions);
		} else {
			throw new InvalidParameterException("Given item is not of type CatalogTemplate");
		}
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.ItemManager#setAsDefault(com.norridex.cumulus.prefs.Item)
	 */
	@Override
	public void setAsDefault(Item item) {
		if (item instanceof CatalogTemplate) {
			CatalogTemplate catalogTemplate = (CatalogTemplate) item;
			setAsDefault(catalogTemplate);
		} else {
			throw new InvalidParameterException("Given item is not of type CatalogTemplate");
		}
	}
	
	
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every child of this list is a CatalogTemplate, whatever the path entry holds.
		return CatalogTemplate.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}
}
