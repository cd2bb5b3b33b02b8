package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Each instance of this class represents an element of a Blib List of a print set.
 * It can either contain text or a formatted text Document contained within a
 * PrintSetDocumentStore.<br>
 */
public class PrintSetDocumentBlib extends BaseManager {

	/*
	======================================================================================
	P R O T E C T E D   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/

	protected static final int KEY = 0;
	/**
	 * These indices address both registry and dataKeys, so each must equal the position of its
	 * entry in registry. Reordering registry without renumbering them makes every accessor read
	 * the wrong field.
	 */
	protected static final int KEY_FONT = 1;
	protected static final int KEY_FONT_SIZE = 2;
	protected static final int KEY_FONT_COLOR = 3;
	protected static final int KEY_FONT_BOLD = 4;
	protected static final int KEY_FONT_ITALIC = 5;
	protected static final int KEY_FONT_UNDERLINE = 6;
	protected static final int KEY_TEXT = 7;
	protected static final int KEY_TABSET = 8;
	protected static final int KEY_DS = 9;
	protected static final int KEY_IMAGE_DATA = 10;
	protected static final int KEY_IMAGE_ALIGNMENT = 11;

	/**
	 * Each record key is four characters long; "Key " is padded with a space. Only "Tabs" and
	 * "DocS" are marked as child classes, so they are the only entries that end up in
	 * pathEntryToClass.
	 */
	protected static final BaseManager.RegistryEntry[] registry = {
	
		new RegistryEntry("Key ", String.class, "List Entry Key", false), // index 0
		new RegistryEntry("Font", String.class, "Font Name", false), // index 1
		new RegistryEntry("Size", int.class, "Font Size", false), // index 2
		new RegistryEntry("Colr", int.class, "Font Color", false), // index 3
		new RegistryEntry("Bold", int.class, "Bold Flag", false), // index 4
		new RegistryEntry("Itlc", int.class, "Italic Flag", false), // index 5
		new RegistryEntry("Undl", int.class, "Underline Flag", false), // index 6
		new RegistryEntry("Text", String.class, "Text Content", false), // index 7
		new RegistryEntry("Tabs", PrintSetTabSet.class, "TabSet", true), // index 8
		new RegistryEntry("DocS", PrintSetDocumentStore.class, "Document Store", true), // index 9
		new RegistryEntry("Imge", byte[].class, "Image Data", false), // index 10
		new RegistryEntry("ImgA", int.class, "Image Alignment", false) // index 11
		
	};
	
	/*
	======================================================================================
	P R O T E C T E D   C O N S T A N T S
	--------------------------------------------------------------------------------------
	*/

	// The dataKeys array is filled in the class initializer below for all registered data members.
	protected static final int[] dataKeys = new int[registry.length];
	/**
	 * This is filled from registry entries whose childClass flag is true. Any other record key
	 * maps to null.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	/**
	 * This holds the single primary key name, "Key ", that stores use to build each blib's path.
	 */
	private static String[] keys;


	/*
	======================================================================================
	C L A S S   I N I T I A L I Z E R
	--------------------------------------------------------------------------------------
	*/

	static {
		// registry is declared above dataKeys, so it is already initialized when this block sizes
		// and fills dataKeys.
		int i, dataSize = registry.length;

		for (i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}

		// The list entry key is the only primary key component, so paths carry one key/value pair.
		keys = new String[1];
		keys[0] = registry[KEY].key;
	}	
	
	/*
	======================================================================================
	C O N S T R U C T O R(S)
	--------------------------------------------------------------------------------------
	*/
	
	PrintSetDocumentBlib(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/*
	======================================================================================
	P U B L I C   I N T E R F A C E
	--------------------------------------------------------------------------------------
	*/
	
	void setKey(String key) {
		// This is package-private. The store calls it right after construction with a fresh GUID.
		setOption(dataKeys[KEY], key);
	}
	
	public String getText() {
		return getOption(dataKeys[KEY_TEXT], (String)null);
	}
	
	public void setText(String text) {
		setOption(dataKeys[KEY_TEXT], text);
	}
	
	public String getFont() {
		return getOption(dataKeys[KEY_FONT], (String)null);
	}
	
	public void setFont(String font) {
		setOption(dataKeys[KEY_FONT], font);
	}
	
	public int getFontSize() {
		// When no size is stored, 12 is returned.
		return getOption(dataKeys[KEY_FONT_SIZE], 12);
	}
	
	public void setFontSize(int size) {
		setOption(dataKeys[KEY_FONT_SIZE], size);
	}
	
	public int getFontColor() {
		// getRGB includes the alpha byte, so the default is 0xFF000000, which is -16777216 as an
		// int.
		return getOption(dataKeys[KEY_FONT_COLOR], Color.black.getRGB());
	}

	public void setFontColor(int color) {
		setOption(dataKeys[KEY_FONT_COLOR], color);
	}
	
	/**
	 * The flags are declared as int in registry but are read and written through the boolean
	 * overloads.
	 */
	public boolean getBold() {
		return getOption(dataKeys[KEY_FONT_BOLD], false);
	}
	
	public void setBold(boolean value) {
		setOption(dataKeys[KEY_FONT_BOLD], value);
	}

	public boolean getItalic() {
		return getOption(dataKeys[KEY_FONT_ITALIC], false);
	}
	
	public void setItalic(boolean value) {
		setOption(dataKeys[KEY_FONT_ITALIC], value);
	}

	public boolean getUnderline() {
		return getOption(dataKeys[KEY_FONT_UNDERLINE], false);
	}
	
	public void setUnderline(boolean value) {
		setOption(dataKeys[KEY_FONT_UNDERLINE], value);
	}
	
	/**
	 * The parameter shadows the coreData field, so inside this method coreData is the image bytes.
	 */
	public void setImageData(byte[] coreData) {
		setOption(dataKeys[KEY_IMAGE_DATA], coreData);
	}
	
	public byte[] getImageData() {
		return getOption(dataKeys[KEY_IMAGE_DATA], (byte[])null);
	}
	
	public void setImageAlignment(int alignment) {
		setOption(dataKeys[KEY_IMAGE_ALIGNMENT], alignment);
	}
	
	public int getImageAlignment() {
		// When no alignment is stored, 50 is returned.
		return getOption(dataKeys[KEY_IMAGE_ALIGNMENT], 50);
	}
	
	/**
	 * This always succeeds. If no TabSet has been written out, an empty PrintSetTabSet
	 * <b>object</b> is fabricated as a wrapper for an empty TabSet.
	 * @return PrintSetTabSet
	 */
	public PrintSetTabSet getPrintSetTabSet() {
		// A registered wrapper is reused, so repeated calls return the same object. Otherwise one
		// is built from the stored pack, or from an empty list pack, and registered under "Tabs".
		PrintSetTabSet tabSets = (PrintSetTabSet)getBaseManager(dataKeys[KEY_TABSET]);

		if (tabSets == null) {
			tabSets = new PrintSetTabSet(getOption(dataKeys[KEY_TABSET], FallbackProvider.getListPackFallback()), saver, buildPath(registry[KEY_TABSET].key), preferences, changeManager);
			register(dataKeys[KEY_TABSET], tabSets);
		}
		
		return tabSets;
	}

	/**
	 * Do not actually use this unless you really know what you do,
	 * since it kills an entire TabSet and writes out a new one with
	 * the TabStops in the given TabSet.
	 * @param tabSet
	 */
	public void setTabSet(TabSet tabSet) {
		// The old wrapper is deregistered before the option is deleted. Otherwise
		// getPrintSetTabSet below would hand back the cached wrapper instead of building a new one
		// from the empty fallback.
		deregister(dataKeys[KEY_TABSET]);
		deleteOption(dataKeys[KEY_TABSET]);
		// With a null argument, no tab set remains, and a later getPrintSetTabSet fabricates an
		// empty one.
		if (tabSet != null) {
			PrintSetTabSet printSetTabSet = getPrintSetTabSet();
			int i, count = tabSet.getTabCount();
			// Stops are appended in the TabSet's index order.
			for (i = 0; i < count; i++) {
				TabStop stop = tabSet.getTab(i);
				printSetTabSet.addTabStop(stop);
			}
		}
	}

	
	
	/**
	 * Returns true if there is a PrintSetDocumentStore object associated with
	 * this object.
	 * @return boolean
	 */
	public boolean isStore() {
		// A store registered by getDocumentStore counts even if nothing has been written into
		// coreData yet. Just calling getDocumentStore therefore makes this return true.
		return coreData.hasItem(dataKeys[KEY_DS]) || isRegistered(dataKeys[KEY_DS]);
	}
	
	/**
	 * This always succeeds. If no document store was created yet, one object
	 * is fabricated from an empty pack.
	 * @return PrintSetDocumentStore
	 */
	public PrintSetDocumentStore getDocumentStore() {
		// This works like getPrintSetTabSet. The first call builds and registers the store under
		// "DocS", and later calls return that same object.
		PrintSetDocumentStore documentStore = (PrintSetDocumentStore)getBaseManager(dataKeys[KEY_DS]);
		if (documentStore == null) {
			JPack core = getOption(dataKeys[KEY_DS], FallbackProvider.getListPackFallback());
			documentStore = new PrintSetDocumentStore(core, saver, buildPath(registry[KEY_DS].key), preferences, changeManager);
			register(dataKeys[KEY_DS], documentStore);
		}
		return documentStore;
	}

	/*
	======================================================================================
	P R O T E C T E D   I N T E R F A C E
	--------------------------------------------------------------------------------------
	*/
	
	static String readKey(JPack core) {
		// This returns null when the pack has no key entry or reading it fails, so callers must
		// accept a null key.
		try {
			if (core.hasItem(dataKeys[KEY])) {
				return core.getString(dataKeys[KEY]);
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
	 * The single element is null for packs without a readable key.
	 */
	protected static String[] getPKValues(JPack core) {
		return new String[] { readKey(core)};
	}
	
	protected static boolean hasChildClasses() {
		return true;
	}
	
	/**
	 * The lookup uses the record key, so it returns null for entries other than "Tabs" and "DocS".
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}
	
}
