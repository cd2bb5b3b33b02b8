package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.TabStop;

/**
 * This class represents another branch for a PrintSetDocumentBlib
 * and must not be used otherwise.
 */
public class PrintSetTabSet extends ListPackManager {

	/*
	======================================================================================
	P R O T E C T E D   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/

	protected static final BaseManager.RegistryEntry[] registry = {
	
		new RegistryEntry("List", PrintSetTabStop.class, "Print Set Tab Stops", true) // index 0
		
	};
	
	
	/*
	======================================================================================
	C O N S T R U C T O R(S)
	--------------------------------------------------------------------------------------
	*/
	
	PrintSetTabSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/*
	======================================================================================
	P U B L I C   I N T E R F A C E
	--------------------------------------------------------------------------------------
	*/

	/**
	 * Appends a TabStop to the end of the list. The argument must not be null.
	 * @param tabStop
	 * @return PrintSetTabStop
	 */

	public PrintSetTabStop addTabStop(TabStop tabStop) {
		// Each new entry gets a fresh GUID as its key.
		String key = new GUID().toString();
		// This mirrors PrintSetDocumentStore.appendText. The GUID key is set before the pack is
		// appended, and the tab is registered at the index append returns.
		PrintSetTabStop tab = new PrintSetTabStop(
							JPack.newRecordPack(),
							saver,
							buildPath(path, PrintSetTabStop.getPKKeys(), PrintSetTabStop.getPKValues(key)),
							preferences,
							changeManager
						);
		tab.setKey(key);
		// The Swing alignment value is stored unchanged. Its ALIGN_LEFT, ALIGN_RIGHT and
		// ALIGN_CENTER values (0, 1, 2) coincide with PrintSetTabStop's constants, but other Swing
		// alignments are stored as is.
		tab.setAlignment(tabStop.getAlignment());
		tab.setLeader(tabStop.getLeader());
		tab.setPosition(tabStop.getPosition());
		int idx = append(tab.getPack());
		register(key, idx, tab);
		
		return tab;
	}

	/**
	 * Looks up the tab stop for the requested key, registering all not yet registered
	 * entries on the way. Returns null if no entry has the key.
	 * @param key
	 * @return PrintSetTabStop
	 */
	public PrintSetTabStop getPrintSetTabStop(String key) {
		// On a miss, every unregistered entry is wrapped and registered. Only the first entry with
		// a non-empty, equal key is returned, and null means no match.
		PrintSetTabStop printSetTabStop = (PrintSetTabStop)getBaseManager(key);
	
		if (printSetTabStop == null) {
			int i, maxSize = coreData.countItems();
	
			for (i = 0; i < maxSize; i++) {
				JPack core;
				try {
					// An unreadable entry becomes an empty record pack. Its key reads as null, and
					// it is still registered at index i.
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					core = JPack.newRecordPack();
				}
				
				String foundKey = PrintSetTabStop.readKey(core);
	
				if (!isRegistered(foundKey)) {
					PrintSetTabStop printSetTabStopTemp = new PrintSetTabStop(
						core,
						saver,
						buildPath(path, PrintSetTabStop.getPKKeys(), PrintSetTabStop.getPKValues(foundKey)),
						preferences,
						changeManager
					);
					register(foundKey, i, printSetTabStopTemp);
	
					if (printSetTabStop == null && !Str.isEmpty(foundKey) && foundKey.equals(key)) {
						printSetTabStop = printSetTabStopTemp;
					}
				}
			}
		}
		
		return printSetTabStop;
	}
	
	public List<String> getTabStopKeys() {
		ArrayList<String> result = new ArrayList<String>();
		// Unreadable entries are skipped and keyless ones add null, so the size may differ from
		// countItems.
		int i, maxSize = coreData.countItems();
		for (i = 0; i < maxSize; i++) {
			try {
				result.add(PrintSetTabStop.readKey(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException e) {}
		}
		return result;
	}

	/**
	 * The raw List holds PrintSetTabStop objects. An element is null where the key is null or
	 * empty.
	 */
	public List getPrintSetTabStops() {
		List<String> keys = getTabStopKeys();
		List<PrintSetTabStop> result = new ArrayList<PrintSetTabStop>(keys.size());
		for (String key : keys) {
			result.add(getPrintSetTabStop(key));
		}
		return result;
	}

	/*
	======================================================================================
	P R O T E C T E D   I N T E R F A C E
	--------------------------------------------------------------------------------------
	*/

	protected static boolean hasChildClasses() {
		return true;
	}
	
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every path entry below a tab set maps to PrintSetTabStop once checkType accepts it.
		return PrintSetTabStop.class;
	}
	
}
