package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecordViewList contains RecordViews.
 * It is a group packed List.
 * 
 * <br><br><pre><font size="+0"><b>
 *   Structure of a RecordViewList (option key, name, type):</b>
 *
 *   - 'List' : Record View : (Defined by RecordView.getPKKeys())
 *       ... etc.
 *
 *</font></pre>
 * 
 * @see RecordView 
 * 
 */
public class RecordViewList extends ListPackManager {

	// This class registry (only 1)
	protected static final RegistryEntry[] registry = { new RegistryEntry(
			"List", RecordView.class, "Record View", true), };
	
	protected RecordViewList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, 
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Get a collection of all VUIDs in this list.
	 */
	public Collection<String> getRecordViewUIDs() {
		// One entry per pack in list order; an entry is null for a pack without a VUID.
		int count = countOptions();
		List<String> result = new ArrayList<String>(count);
		for (int i = 0; i<count; i++) {
			try {
				result.add(RecordView.readVUID(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException e) {
				// shouldn't happen
			}	
		}
		return result;
	}
	
	/**
	 * Create a RecordView with the given VUID and type, unless one with that
	 * VUID already exists.
	 * 
	 * @param vuid
	 * @param type
	 * @return the existing or new RecordView
	 */
	public RecordView createRecordView(String vuid, int type) {
		// The lookup ignores case. An existing view whose VUID differs only in case is returned
		// unchanged, and the type argument is not applied.
		RecordView recordView = getRecordView(vuid);
		if (recordView == null) {
			JPack pack = JPack.newRecordPack();
			recordView = new RecordView(pack, saver, 
					buildPath(path, RecordView.getPKKeys(), RecordView.getPKValues(vuid)), 
					preferences, changeManager);
			recordView.setUID(vuid);
			recordView.setType(type);
			// append comes before register because register needs the index that append returns.
			int pos = append(pack);
			register(vuid, pos, recordView);
		}
		return recordView;
	}
	/** 
	 * Get a recordView by vuid.
	 * 
	 * @param vuid that identifies the record view.
	 * @return the RecordView.
	 */
	public RecordView getRecordView(String vuid) {
		// The cache key is the vuid as passed; the fallback scan below matches without regard to
		// case.
		RecordView recordView = (RecordView) getBaseManager(vuid);
		if (recordView == null) {
			int maxSize = coreData.countItems();		
			for (int i=0; i<maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					// shouldn't happen
				}	
				String foundVUID = RecordView.readVUID(core);
				if (recordView == null && isRegistered(foundVUID) && !Str.isEmpty(foundVUID) && foundVUID.equalsIgnoreCase(vuid)) {
					recordView = (RecordView) getBaseManager(foundVUID);
				}
				if (!isRegistered(foundVUID)) {
					RecordView recordViewTemp = new RecordView(core, saver, 
							buildPath(path, RecordView.getPKKeys(), RecordView.getPKValues(foundVUID)),
							preferences, changeManager);
					register(foundVUID, i, recordViewTemp);
					// The first case-insensitive match wins, and an empty VUID never matches.
					if (recordView == null && !Str.isEmpty(foundVUID) && foundVUID.equalsIgnoreCase(vuid)) {
						recordView = recordViewTemp;
					}
				}			
			}//for
		}
	return recordView;
	}

	
	
	// Return the class that describes the contents of a RecordViewList.
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return RecordView.class;
	}

	// In Class RecordViewList, there are descendants.
	protected static boolean hasChildClasses() {
		return true;
	}
}
