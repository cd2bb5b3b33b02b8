package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of restriction types, each identified by a GUID.
 * 
 *<br><br><pre><font size="+0"><b>
 * Structure of a RecordFilterRestrictionTypes (option key, name, type):</b>
 *
 *   - 'List' : Restriction Type (GUID)
 *       ...
 *</font></pre></p>
 */
class RecordFilterRestrictionTypes extends ListPackManager {
	
	// This class registry (only 1)
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", RecordFilterRestrictionType.class, "Restriction Type", true),
	};
				
	/**
	 * Mirrors the registered GUIDs in list order; the add and remove methods keep it in step with
	 * the packs.
	 */
	private List<GUID> restrictions;
	
	/**
	 * Constructor
	 * 
	 * @param coreData
	 * @param saver
	 * @param path
	 * @param preferences
	 * @param changeManager
	 */
	RecordFilterRestrictionTypes(JPack coreData, Saver saver, String path, PreferencesImpl preferences, 
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
		init();
	}
	
	/**
	 * Built eagerly at construction; each entry is registered under its GUID string at its list
	 * index.
	 */
	private void init() {
		restrictions = new ArrayList<GUID>();
		int count = countOptions();
		for (int i = 0; i<count; i++) {
			try {
				JPack packageAt = coreData.getPackageAt(i);
				RecordFilterRestrictionType restrictionType = new RecordFilterRestrictionType(
						packageAt,
						saver, 
						buildPath(path, RecordFilterRestrictionType.getPKKeys(), RecordFilterRestrictionType.getPKValues(packageAt)),
						preferences,
						changeManager);
				GUID foundUID = restrictionType.getGUID();
				register(foundUID.toString(), i, restrictionType);
				restrictions.add(foundUID);
			} catch (JPack.NoSuchElementException e) {
				// shouldn't happen
			}	
		}
	}
	
	/**
	 * Get a List containing all the restriction types as a List of <code>GUID</code>
	 * @return list of GUIDs
	 */
	public List<GUID> getRestrictions() {
		// This is the internal list itself, so changing it bypasses the packs.
		return restrictions;
	}
	
	/**
	 * Add a restriction type to this set of RecordFilterRestrictionType
	 *  
	 * @param type
	 */
	public void addRestrictedType(GUID type) {
		// Duplicate GUIDs are ignored, so each GUID appears at most once.
		if (!restrictions.contains(type)) {
			JPack restrictionTypeData = RecordFilterRestrictionType.createInstance(type);
			RecordFilterRestrictionType newType = new RecordFilterRestrictionType(restrictionTypeData, saver, 
					buildPath(path, RecordFilterRestrictionType.getPKKeys(), RecordFilterRestrictionType.getPKValues(restrictionTypeData)), 
					preferences, changeManager);
			int pos = append(newType.getPack());
			register(type.toString(), pos, newType);
			restrictions.add(type);
		}
	}
	
	/**
	 * Remove the given RecordFilterRestrictionType from the set
	 * @param type
	 */
	public void removeRestrictedType(GUID type) {
		if (restrictions.contains(type)) {
			// The GUID string is the registration key, the same one used when adding.
			remove(type.toString());
			restrictions.remove(type);
		}
	}	
}
