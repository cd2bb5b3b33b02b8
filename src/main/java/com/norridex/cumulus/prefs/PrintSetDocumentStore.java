package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.TabSet;

/**
 * This is a branch containing all Blibs for a Print Set.
 * It should not be used otherwise.
 */

public class PrintSetDocumentStore extends ListPackManager {

	/*
	======================================================================================
	P R O T E C T E D   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/
	
	
	protected static final BaseManager.RegistryEntry[] registry = {
	
		new RegistryEntry("List", PrintSetDocumentBlib.class, "Print Set Document Blibs", true) // index 0
		
	};
	
	
	/*
	======================================================================================
	C O N S T R U C T O R(S)
	--------------------------------------------------------------------------------------
	*/
	
	PrintSetDocumentStore(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/*
	======================================================================================
	P U B L I C   I N T E R F A C E
	--------------------------------------------------------------------------------------
	*/

	/**
	 * Appends another paragraph to the end of the list.
	 * @param text
	 * @return PrintSetDocumentBlib
	 */
	public PrintSetDocumentBlib appendText(String text) {
		// Every paragraph gets a new GUID, so keys stay unique within the list. The same key is
		// written into the blib and used in its path.
		String key = new GUID().toString();
		PrintSetDocumentBlib documentBlip = new PrintSetDocumentBlib(
			JPack.newRecordPack(),
			saver,
			buildPath(path, PrintSetDocumentBlib.getPKKeys(), PrintSetDocumentBlib.getPKValues(key)),
			preferences,
			changeManager
		);
		// Key and text are written before the pack is appended. The blib is registered under the
		// index that append returns, so key lookups match the list position.
		documentBlip.setKey(key);
		documentBlip.setText(text);
		int idx = append(documentBlip.getPack());
		register(key, idx, documentBlip);
		return documentBlip;
	}
	
	/**
	 * Appends a PrintSetDocumentBlib with an empty text attached to the given TabSet,
	 * then returns the PrintSetDocumentStore object attached to the new blib.
	 * @param tabSet
	 * @return PrintSetDocumentStore
	 */
	public PrintSetDocumentStore appendDocumentStore(TabSet tabSet) {
		// The new blib has empty text. A null tabSet leaves it without tab stops.
		PrintSetDocumentBlib documentBlib = appendText("");
		documentBlib.setTabSet(tabSet);
		return documentBlib.getDocumentStore();
	}

	/**
	 * Looks up the blib for the requested key, registering all not yet registered
	 * entries on the way. Returns null if no entry has the key.
	 * @param key
	 * @return PrintSetDocumentBlib
	 */
	public PrintSetDocumentBlib getPrintSetDocumentBlib(String key) {
		// On a cache miss, every not yet registered entry is wrapped and registered, so later
		// lookups for any key hit the cache.
		PrintSetDocumentBlib printSetDocumentBlib = (PrintSetDocumentBlib)getBaseManager(key);
	
		if (printSetDocumentBlib == null) {
			int i, maxSize = coreData.countItems();
	
			for (i = 0; i < maxSize; i++) {
				JPack core;
				try {
					// An entry that cannot be read is replaced by an empty record pack. Its key
					// reads as null, and it still gets registered at index i.
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					core = JPack.newRecordPack();
				}
				
				String foundKey = PrintSetDocumentBlib.readKey(core);
	
				if (!isRegistered(foundKey)) {
					PrintSetDocumentBlib printSetDocumentBlibTemp = new PrintSetDocumentBlib(
						core,
						saver,
						buildPath(path, PrintSetDocumentBlib.getPKKeys(), PrintSetDocumentBlib.getPKValues(foundKey)),
						preferences,
						changeManager
					);
					register(foundKey, i, printSetDocumentBlibTemp);
	
					// Only the first entry with a non-empty, equal key is returned. A null or
					// empty key never matches, so it yields null.
					if (printSetDocumentBlib == null && !Str.isEmpty(foundKey) && foundKey.equals(key)) {
						printSetDocumentBlib = printSetDocumentBlibTemp;
					}
				}
			}
		}
		
		return printSetDocumentBlib;
	}
	
	public List<String> getPrintSetDocumentBlibKeys() {
		ArrayList<String> result = new ArrayList<String>();
		// Entries whose read throws are skipped, so the list can be shorter than countItems.
		// Entries without a key contribute null.
		int i, maxSize = coreData.countItems();
		for (i = 0; i < maxSize; i++) {
			try {
				result.add(PrintSetDocumentBlib.readKey(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException e) {}
		}
		return result;
	}

	public List<PrintSetDocumentBlib> getPrintSetDocumentBlibs() {
		// After the first lookup has registered every entry, the remaining lookups are cache hits.
		// Null or empty keys produce null elements.
		List<String> keys = getPrintSetDocumentBlibKeys();
		List<PrintSetDocumentBlib> result = new ArrayList<PrintSetDocumentBlib>(keys.size());
		for (String key : keys) {
			result.add(getPrintSetDocumentBlib(key));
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
	
	/**
	 * Every path entry below a store maps to PrintSetDocumentBlib once checkType accepts it.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return PrintSetDocumentBlib.class;
	}
	
}
