package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an element of a ListPack'd List of TabStops to be used
 * in a PrintSetTabSet class which in turn is attached to a PrintSetDocumentBlib.
 * It should not be used otherwise.
 */
public class PrintSetTabStop extends BaseManager {

	/*
	======================================================================================
	P U B L I C   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/
	
	// -- the tab alignment values
	public static final int TAB_ALIGNMENT_OPTION_LEFT = 0;
	/**
	 * These values equal Swing's TabStop.ALIGN_LEFT, ALIGN_RIGHT and ALIGN_CENTER, which
	 * PrintSetTabSet.addTabStop copies unchanged.
	 */
	public static final int TAB_ALIGNMENT_OPTION_RIGHT = 1;
	public static final int TAB_ALIGNMENT_OPTION_CENTER = 2;
	
	/*
	======================================================================================
	P R I V A T E   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/
	
	
	private static final int KEY = 0;
	/**
	 * These indices address both registry and dataKeys and must match the entry order in registry.
	 */
	private static final int TAB_ALIGNMENT = 1;
	private static final int TAB_LEADER = 2;
	private static final int TAB_POSITION = 3;

	/**
	 * "Key " and "Pos " are padded with a space to four characters. No entry is a child class.
	 */
	protected static final BaseManager.RegistryEntry[] registry = {
	
		new RegistryEntry("Key ", String.class, "List Entry Key", false), // index 0
		new RegistryEntry("Algn", int.class, "TabStop Alignment", false), // index 1
		new RegistryEntry("Lead", int.class, "TabStop Leader", false), // index 2
		new RegistryEntry("Pos ", double.class, "TabStop Position", false) // index 3
		
	};
	
	/*
	======================================================================================
	P R O T E C T E D   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/

	// The dataKeys array is filled in the class initializer below for all registered data members.
	protected static final int[] dataKeys = new int[registry.length];
	/**
	 * No registry entry here has childClass set, so this map stays empty.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	/**
	 * This holds the single primary key name, "Key ", that PrintSetTabSet uses in each tab stop's
	 * path.
	 */
	private static String[] keys;

	
	/*
	======================================================================================
	C L A S S   I N I T I A L I Z E R
	--------------------------------------------------------------------------------------
	*/

	static {
		// registry is declared above dataKeys, so it is initialized before this block fills
		// dataKeys.
		int i, dataSize = registry.length;
		for (i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}

		keys = new String[1];
		keys[0] = registry[KEY].key;
	}
	
	/*
	======================================================================================
	C O N S T R U C T O R(S)
	--------------------------------------------------------------------------------------
	*/

	PrintSetTabStop(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	// -- public instance interface --

	void setKey(String key) {
		setOption(dataKeys[KEY], key);
	}
	
	/**
		* Returns the Tab alignment
	*/
	public int getAlignment() {
		// When nothing is stored, this returns left alignment (0).
		return getOption(dataKeys[TAB_ALIGNMENT], TAB_ALIGNMENT_OPTION_LEFT);
	}

	/**
		* Sets the Tab alignment
		* @param align Tab alignment
	*/
	public void setAlignment(int align) {
		setOption(dataKeys[TAB_ALIGNMENT], align);
	}

	/**
		* Returns the Tab leader
	*/
	public int getLeader() {
		// The default 0 equals Swing's TabStop.LEAD_NONE.
		return getOption(dataKeys[TAB_LEADER], 0);
	}

	/**
		* Sets the Tab leader
		* @param leader Tab leader
	*/
	public void setLeader(int leader) {
		setOption(dataKeys[TAB_LEADER], leader);
	}


	/**
		* Returns the Tab position
	*/
	public float getPosition() {
		// The double literal selects the double overload, and the result is narrowed to float. A
		// value written from a float widens exactly, so it comes back unchanged.
		return (float)getOption(dataKeys[TAB_POSITION], 0.0);
	}

	/**
		* Sets the Tab position
		* @param pos Tab position
	*/
	public void setPosition(float pos) {
		setOption(dataKeys[TAB_POSITION], pos);
	}


	// -- protected interface --
	
	static String readKey(JPack coreData) {
		// This returns null when no key is stored or reading it fails.
		try {
			if (coreData.hasItem(dataKeys[KEY])) {
				return coreData.getString(dataKeys[KEY]);
			} else {
				return null;
			}
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}

	protected static String[] getPKKeys() {
		return keys;
	}
	
	protected static String[] getPKValues(String name) {
		return new String[] {name};
	}
	
	/**
	 * The element is null for packs without a readable key.
	 */
	protected static String[] getPKValues(JPack core) {
		return new String[] { readKey(core)};
	}
	
}
