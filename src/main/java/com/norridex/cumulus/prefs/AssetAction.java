package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Representation of an asset action set. The assets gets processed with the configuration of {@link AssetActionProcessors}, 
 * packed with {@link AssetActionPackers} and saved with {@link AssetActionSavers}
 * @see BaseManager
 */

public class AssetAction extends BaseManager implements Item {

	/**
	 * Indices into registry and dataKeys. Each must equal its entry's position in registry, or
	 * reads and writes silently hit the wrong key.
	 */
	private static final int NAME = 0;
	private static final int DEFAULT_SET = 1;
	private static final int USE_AHS = 2;
	private static final int AHS_NAME = 3;
	private static final int PROCESSORS = 4;
	private static final int PACKERS = 5;
	private static final int SAVERS = 6;
	private static final int DESCRIPTION = 7;
	private static final int DISPLAY_NAME = 8;
	private static final int ERROR_MODE = 9;
	private static final int USE_FILE_FORMAT_FILTER = 10;
	private static final int FILE_FORMAT_FILTER_LIST = 11;
	private static final int INVALID_FILE_FORMATS_ERROR_MODE = 12;

	/**
	 * @exclude
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("SNam", String.class, "Name", false),
		new RegistryEntry("IDEF", int.class, "Default Set", false),
		new RegistryEntry("UAHS", int.class, "Use Specific Asset Handling Set", false),
		new RegistryEntry("AHS ", String.class, "Asset Handling Set Name", false),
		new RegistryEntry("AAPr", AssetActionProcessors.class, "Processors", true),
		new RegistryEntry("AAPa", AssetActionPackers.class, "Packers", true),
		new RegistryEntry("AASa", AssetActionSavers.class, "Savers", true),
		new RegistryEntry("Desc", String.class, "Description", true),
		new RegistryEntry("DNam", String.class, "Display Name", false),
		new RegistryEntry("OnEr", int.class, "Error Mode", false),
		new RegistryEntry("UFFF", int.class, "Use File Format Filter", false),
		new RegistryEntry("FFFL", String.class, "File Format Filter List", false),
		new RegistryEntry("FFEM", int.class, "Error Mode for invalid file format assets", false)
	};
		
	/**
	 * @exclude
	 */
	protected static final int[] dataKeys = new int[registry.length];

	/**
	 * @exclude
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	/**
	 * Runs after registry is built, because static initializers run in textual order. It packs
	 * each key into dataKeys at the same index and maps the keys of entries flagged as children to
	 * their classes for getChildClass.
	 */
	static
	{
		int dataSize = registry.length;

		for (int i = 0;i < dataSize;++i)
		{
			dataKeys [i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
		}
	}

    /**
	 * Specifies the ways to handle file format related problems for the processor module.
	 */
	public enum ErrorModeFileFormats {
		/**
		 * Fail the import.
		 */
		FAIL(0),
		/**
		 * Ignore this asset and continue.
		 */
		SKIP_AND_IGNORE_ASSET(1),
		/**
		 * Do not process this asset.
		 */
		SKIP_PROCESSORS(2),
		/**
		 * Do not process or pack this asset.
		 */
		SKIP_PROCESSORS_AND_PACKERS(3);

		private int id;

		/**
		 * The id is the stored value, so changing an existing id breaks reading saved settings.
		 */
		ErrorModeFileFormats(int id) {
			this.id = id;
	}

		/**
		 * Unknown stored ids, such as 4, throw EnumConstantNotPresentException rather than falling
		 * back to FAIL.
		 */
		public static ErrorModeFileFormats find(int id) {
            for (ErrorModeFileFormats errorMode : values()) {
				if (errorMode.id == id) {
                    return errorMode;
				}
			}
			throw new EnumConstantNotPresentException(ErrorModeFileFormats.class, String.valueOf(id));
		}
	}

    /**
     * Specifies the ways to handle an actions processing result.
     */
	public enum ErrorMode
	{
		/**
		 * Fail the import.
		 */
		FAIL(0),
		/**
		 * Ignore this asset and continue.
		 */
		SKIP(1);

		private int id;

        ErrorMode(int id)
		{
			this.id = id;
		}

		/**
		 * Only ids 0 and 1 are accepted; any other stored id throws
		 * EnumConstantNotPresentException.
		 */
		public static ErrorMode find(int id)
		{
            for (ErrorMode errorMode : values())
			{
                if (errorMode.id == id)
				{
                    return errorMode;
				}
			}
			throw new EnumConstantNotPresentException(ErrorMode.class, String.valueOf(id));
		}
	}

	/**
	 * @exclude
	 */
	protected AssetAction(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns the name of the asset action set.
	 * @return name of the set
	 */
	public String getName() {
		return getOption(dataKeys[NAME], (String) null);
    }

	void setName(String name) {
		setOption(dataKeys[NAME], name);
	}

	/**
	 * Returns if this asset action set is the default set.
	 * @return true - this set is the default
	 */
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT_SET], false);
	}

	void setIsDefault(boolean isDefault) {
		setOption(dataKeys[DEFAULT_SET], isDefault);
	}

	/**
	 * Returns true if this asset action set use the configuration of an asset handling set.
	 * Otherwise all the processors, packers and savers are configured locally inside this asset handling set. 
	 * @return true - use an asset handling set
	 */
    public boolean useAssetHandlingSet()
    {
		return getOption(dataKeys[USE_AHS], false);
	}

	/**
	 * Sets, if the asset action set should use the configuration of an asset handling set.
	 * Otherwise all the processors, packers and savers are configured locally inside the asset handling set. 
	 * @param useSpecificAHS - use an asset handling set
	 */
    public void setUseAssetHandlingSet(boolean useSpecificAHS)
    {
		setOption(dataKeys[USE_AHS], useSpecificAHS);
	}

    /**
     * Get the error mode for the processing modules configured as part of this asset handling set.
     * @return    Error mode for this asset handling set.
     */
	public ErrorMode getErrorMode() {
		// A missing option reads as FAIL's id 0. A stored id outside ErrorMode throws from find.
		return ErrorMode.find(getOption(dataKeys[ERROR_MODE], ErrorMode.FAIL.id));
	}

    /**
     * Set the error mode for the processing modules configured as part of this asset handling set.
     * @param mode    Error mode for this asset handling set.
     */
	public void setErrorMode(ErrorMode mode) {
		// A null mode throws NullPointerException before anything is written.
		setOption(dataKeys[ERROR_MODE], mode.id);
	}

	/**
	 * Gets the error mode for the assets, which are not in the *included* list of 
	 * file extensions.
	 * @return The error mode to apply.
	 */
	public ErrorModeFileFormats getInvalidFileFormatsErrorMode() {
		return ErrorModeFileFormats.find(getOption(dataKeys[INVALID_FILE_FORMATS_ERROR_MODE], ErrorModeFileFormats.FAIL.id));
	}

	/**
	 * Sets the error mode for the assets, which are not in the *included* list of 
	 * file extensions.
	 * @param mode The error mode to apply.
	 */
	public void setInvalidFileFormatsErrorMode(ErrorModeFileFormats mode) {
		setOption(dataKeys[INVALID_FILE_FORMATS_ERROR_MODE], mode.id);
	}

	/**
	 * Gets if the file format filter should be used to restrict
	 * the file formats which will be processed through this asset handling set.
	 * @return true when only files of the included file formats should be 
	 * processed with this asset handling set.
	 */
	public boolean getUseFileFormatFilter() {
		return getOption(dataKeys[USE_FILE_FORMAT_FILTER], false);
	}

	/**
	 * Sets if the file format filter should be used to restrict
	 * the file formats which will be processed through this asset handling set.
	 * @param use When true, only files of the included file formats will be 
	 * processed with this asset handling set.
	 */
	public void setUseFileFormatFilter(boolean use) {
		setOption(dataKeys[USE_FILE_FORMAT_FILTER], use);
	}

	/**
	 * Gets the list of file formats to process through this asset handling
	 * set. Only applies if the entry point is set to filter file formats.
	 * @return A Set with file formats
	 */
	public Set<String> getFileFormatFilterList() {
		// A missing list reads as the fallback list pack, giving an empty set. Duplicate entries
		// collapse and the stored order is lost.
		JPack listPack = getOption(dataKeys[FILE_FORMAT_FILTER_LIST],
				FallbackProvider.getListPackFallback());
		int nrItems = listPack.countItems();
		Set<String> fileFormats = new HashSet<String>(nrItems);
		for (int idx = 0;idx < nrItems;idx++)
			fileFormats.add(listPack.getStringAt(idx));
		return fileFormats;
	}

	/**
	 * Sets the list of file formats to process through this asset handling
	 * set. Only applies if the entry point is set to filter file formats.
	 * @param set - the set of file formats
	 */
	public void setFileFormatFilterList(Set<String> set) {
		// The stored list is replaced entirely, in the iteration order of the given set. A null
		// set throws NullPointerException.
		JPack listPack = JPack.newListPack();
		Iterator<String> iterator = set.iterator();
		String fileFormat;
		while (iterator.hasNext()) {
			fileFormat = iterator.next();
			listPack.putStringAt(fileFormat);
		}
		setOption(dataKeys[FILE_FORMAT_FILTER_LIST], listPack);
	}

	/**
	 * Returns the name of the asset handling set, which should be used for
	 * the processing of the asset action set.
	 * @return the name of the asset handling set
	 */
	public String getAssetHandlingSet() {
		return getOption(dataKeys[AHS_NAME], (String) null);
	}

	/**
	 * Set the name of the asset handling set, which should be used for
	 * the processing of the asset action set.
	 * @param name - the name of the asset handling set
	 */
	public void setAssetHandlingSet(String name) {
		setOption(dataKeys[AHS_NAME], name);
	}

	/**
	 * Returns the processors of this asset handling set, creating them if they do not exist.
	 * They are only used, if no external asset handling set is referenced.
	 * @return the processors as {@link AssetActionProcessors}
	 */
	public AssetActionProcessors getAssetActionProcessors() {
		// Created lazily from the stored list, or the empty fallback, and then registered. Later
		// calls therefore return the same instance, and edits go through it. The cast assumes that
		// whatever is registered under this key is an AssetActionProcessors.
		AssetActionProcessors processors = (AssetActionProcessors) getBaseManager(dataKeys[PROCESSORS]);
		if (processors == null)
		{
			JPack core = getOption(dataKeys[PROCESSORS],
					FallbackProvider.getListPackFallback());
			processors = new AssetActionProcessors(core, saver, buildPath(registry[PROCESSORS].key), preferences,
					changeManager);
			register(dataKeys[PROCESSORS],processors);
		}
		return  processors;
	}

	/**
	 * Returns the packers of this asset handling set, creating them if they do not exist.
	 * They are only used, if no external asset handling set is referenced.
	 * @return the packers as {@link AssetActionPackers}
	 */
	public AssetActionPackers getAssetActionPackers() {
		// Uses the same lazy creation and registration as getAssetActionProcessors.
		AssetActionPackers packers = (AssetActionPackers) getBaseManager(dataKeys[PACKERS]);
		if (packers == null) {
			JPack core = getOption(dataKeys[PACKERS], FallbackProvider.getListPackFallback());
			packers = new AssetActionPackers(core, saver, buildPath(registry[PACKERS].key), preferences,
					changeManager);
			register(dataKeys[PACKERS], packers);
		}
		return packers;
	}

	/**
	 * Returns the savers of this asset handling set, creating them if they do not exist.
	 * They are only used, if no external asset handling set is referenced.
	 * @return the savers as {@link AssetActionSavers}
	 */
	public AssetActionSavers getAssetActionSavers() {
		// Uses the same lazy creation and registration as getAssetActionProcessors.
		AssetActionSavers savers = (AssetActionSavers) getBaseManager(dataKeys[SAVERS]);
		if (savers == null) {
			JPack core = getOption(dataKeys[SAVERS],
					FallbackProvider.getListPackFallback());
			savers = new AssetActionSavers(core, saver,
					buildPath(registry[SAVERS].key), preferences, changeManager);
			register(dataKeys[SAVERS], savers);
		}
		return savers;
	}

    /**
     * Static so a name can be read from raw data before an AssetAction exists, as getPKValues
     * does. A missing or unreadable name yields null instead of an exception.
     */
    static String readName(JPack core) 
    {
    	try
    	{
    		if (core.hasItem(dataKeys[NAME]) == false)
    			return null;
		
    		return core.getString(dataKeys[NAME]);
    	}
    	catch (JPack.NoSuchElementException e)
    	{
    	}

    	return null;
	}

	/**
	 * Returns the name of the asset action set.
	 * @return name of the asset action set
	 */
	public String getID() {
		return getName();
	}

	/**
	 * Returns true if this set is the default one.
	 * @return true - this set is the default one
	 */
	public boolean isDefault() {
		return getIsDefault();
	}

	/**
	 * Exports the asset handling set as {@link JPack}.
	 * @return A {@link JPack} representing the asset handling set.
	 */
	public JPack exportSet() {
		return getPack();
	}

	/**
	 * Returns the description of the asset handling set for the given languageID.
	 * @param languageID The language for the description
	 * @return String description of the asset handling set for the given language.
	 */
	public String getDescription(int languageID) {
		// A missing description pack or language gives "" rather than null. The fallback pack is
		// not stored here.
		JPack languagePack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		if (languagePack.hasItem(languageID)) {
			try {
				return languagePack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
			}
		}

		return "";
	}

	/**
	 * Sets the description of the asset handling set for a given languageID.
	 * An empty description removes the entry for that language.
	 * @param languageID ID to set the descripton
	 * @param description the description to set.
	 */
	public void setDescription(int languageID, String description) {
		// The whole language pack is edited and written back. A null or empty description deletes
		// the language entry instead of storing an empty string.
		JPack languagePack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());

		if (!Str.isEmpty(description))
			languagePack.putString(languageID, description);
		else
			languagePack.deleteItem(languageID);

		setOption(dataKeys[DESCRIPTION], languagePack);
	}

	/**
	 * Gets the display name of this asset handling set in the given language.
	 * @param languageID ID of the language
	 * @param fallbackToDefaultName if the display name for the given language is not set, the default name is used
	 * @return The display name of the asset handling set for the given language
	 */
	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		JPack languagePack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());

		String displayName = null;
		if (languagePack.hasItem(languageID)) {
			try {
				displayName =  languagePack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
			}
		}

		// An empty stored display name counts as unset. Without fallback the result may be null or
		// empty, and with fallback getName may still return null.
		if (Str.isEmpty(displayName) && fallbackToDefaultName) {
			displayName = getName();
		}

		return displayName;
	}

	/**
	 * Set the display name of the asset handling set for a given languageID.
	 * If the display name is empty, it will be removed.
	 * @param languageID ID of the language
	 * @param displayName the display name
	 */
	public void setDisplayName(int languageID, String displayName) {
		JPack languagePack = getOption(dataKeys[DISPLAY_NAME],
				JPack.newRecordPack());

		if (!Str.isEmpty(displayName))
			languagePack.putString(languageID, displayName);
		else
			languagePack.deleteItem(languageID);

		setOption(dataKeys[DISPLAY_NAME], languagePack);
	}	

	/**
	 * @exclude
	 */
	void clearDisplayNames() {
		deleteOption(dataKeys[DISPLAY_NAME]);
	}

	/**
	 * @exclude
	 */
	void clearDescriptions() {
		deleteOption(dataKeys[DESCRIPTION]);
	}

    /**
     * @exclude
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return AssetAction.pathEntryToClass.get(pathEntry.getRecordKey());
	}

    /**
     * @exclude
     */
    protected static boolean hasChildClasses() {
        return true;
	}

	/**
	 * The primary key is the name alone. The same array is returned to every caller.
	 */
	private static String[] keys = { registry[NAME].key };

    /**
     * @exclude
     */
	protected static String[] getPKKeys()
	{
		return keys;
	}

    /**
     * @exclude
     */
    protected static String[] getPKValues(String name) {
		return new String[] {name};
	}

    /**
     * @exclude
     */
	protected static String[] getPKValues(JPack core) {
		// Yields a one-element array holding null when the data has no readable name.
		return new String[] {readName(core)};
	}
}
