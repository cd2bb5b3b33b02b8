package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>PrintSet</code> stores the page format, page layout options and print source settings.
 * <p>
 * The simple mode controls if either the current record view set or a specific record view set is used.
 * If the latter is chosen, the simple mode specific record view set name is used instead of the current record view set.
 */
public class PrintSet extends BaseManager implements Item {
  PrintSet(JPack coreData, Saver saver, String currentPath, PreferencesImpl prefs, ChangeManager changeManager) {
    super(coreData, saver, currentPath, prefs, changeManager);
  }
  
  public String getName() {
    // This is null when no name is stored.
    return this.getOption(dataKeys[NAME], (String)null);
  }
  
  public boolean getIsDefault() {
    // This reads the same stored option that setIsDefault writes. It is false when the option is
    // absent.
    return this.getOption(dataKeys[DEFAULT], false);
  }
  
  void setIsDefault(boolean value) {
    this.setOption(dataKeys[DEFAULT], value);
  }

  /**
   * Gets the width of the current page format.
   * 
   * @return a double value
   */
  public double getPageWidth() {
    // The default applies only while no width is stored; setPageWidth stores any value as given.
    return this.getOption(dataKeys[PAGE_WIDTH], 210.0);
  }
  
  /** 
   * Sets the page width.
   * 
   * @param pageWidth the width of the page
   */
  public void setPageWidth(double pageWidth) {
    this.setOption(dataKeys[PAGE_WIDTH], pageWidth);
  }
  
  /**
   * Gets the height of the current page format.
   * 
   * @return a double value
   */
  public double getPageHeight() {
    return getOption(dataKeys[PAGE_HEIGHT], 297.0);
  }
  
  /** 
   * Sets the height of the current page format.
   * 
   * @param pageHeight the (double) height of the page
   */
  public void setPageHeight(double pageHeight) {
    this.setOption(dataKeys[PAGE_HEIGHT], pageHeight);
  }

  /**
   * Gets the page format.
   * 
   * @return the format of the page
   */
  public String getPageFormat() {
    return getOption(dataKeys[PAGE_FORMAT], (String)null);
  }
  
  /** 
   * Sets the page format.
   * 
   * @param pageFormat the format of the page
   */
  public void setPageFormat(String pageFormat) {
    setOption(dataKeys[PAGE_FORMAT], pageFormat);
  }
  
  /**
   * Gets the top page margin.
   * 
   * @return a double
   */
  public double getPageMarginTop() {
    // All four margins share the same default until a value is stored.
    return this.getOption(dataKeys[PAGE_MARGIN_TOP], 20.0);
  }
  
  /** 
   * Sets the top page margin.
   * 
   * @param margin the margin
   */
  public void setPageMarginTop(double margin) {
    this.setOption(dataKeys[PAGE_MARGIN_TOP], margin);
  }
  
  /**
   * Gets the bottom page margin.
   * 
   * @return a double
   */
  public double getPageMarginBottom() {
    return this.getOption(dataKeys[PAGE_MARGIN_BOTTOM], 20.0);
  }
  
  /** 
   * Sets the bottom page margin.
   * 
   * @param margin the margin
   */
  public void setPageMarginBottom(double margin) {
    this.setOption(dataKeys[PAGE_MARGIN_BOTTOM], margin);
  }
  
  /**
   * Gets the left page margin.
   * 
   * @return a double
   */
  public double getPageMarginLeft() {
    return this.getOption(dataKeys[PAGE_MARGIN_LEFT], 20.0);
  }
  
  /** 
   * Sets the left page margin.
   * 
   * @param margin the margin
   */
  public void setPageMarginLeft(double margin) {
    this.setOption(dataKeys[PAGE_MARGIN_LEFT], margin);
  }

  /**
   * Gets the right page margin.
   * 
   * @return a double
   */
  public double getPageMarginRight() {
    return this.getOption(dataKeys[PAGE_MARGIN_RIGHT], 20.0);
  }
  
  /** 
   * Sets the right page margin.
   * 
   * @param margin the margin
   */
  public void setPageMarginRight(double margin) {
	this.setOption(dataKeys[PAGE_MARGIN_RIGHT], margin);
  }
  
  /**
   * The orientation can either be portrait or landscape. 
   * 
   * @return the orientation of the page as one of the constants in this class (e.g. PAGE_ORIENTATION_OPTION_PORTRAIT)
   */
  public int getPageOrientation() {
    // A missing value reads as 0, which is PAGE_ORIENTATION_OPTION_PORTRAIT. No range check is
    // made on read or write.
    return this.getOption(dataKeys[PAGE_ORIENTATION], 0);
  }
  
  /** 
   * Sets the orientation portrait or landscape.
   * 
   * @param pageOrientation the orientation of the page as either PAGE_ORIENTATION_OPTION_PORTRAIT 
   * or PAGE_ORIENTATION_OPTION_LANDSCAPE
   */
  public void setPageOrientation(int pageOrientation) {
    this.setOption(dataKeys[PAGE_ORIENTATION], pageOrientation);
  }
  
  /**
   * The unit for displaying the page size can be either centimeters or inches.
   * 
   * @return the current unit for displaying the page size as one of the constants in this class (e.g. UNIT_DISPLAY_OPTION_CM)
   */
  public int getDisplayUnit() {
    // A missing value reads as 0, which is UNIT_DISPLAY_OPTION_CM.
    return this.getOption(dataKeys[UNIT_DISPLAY], 0);
  }
  
  /** 
   * Sets the current unit for displaying the page size to centimeters or inches
   * 
   * @param unitDisplay the current unit for displaying the page size as one of the constants in this class 
   * (e.g. UNIT_DISPLAY_OPTION_CM)
   */
  public void setDisplayUnit(int unitDisplay) {
    this.setOption(dataKeys[UNIT_DISPLAY], unitDisplay);
  }

  /**
   * Returns the print mode, either simple or advanced.
   * 
   * @return the current print mode as one of the constants in this class (e.g. PRINT_MODE_OPTION_SIMPLE)
   */
  public int getPrintMode() {
    // A missing value reads as 0, which is PRINT_MODE_OPTION_SIMPLE.
    return this.getOption(dataKeys[PRINT_MODE], 0);
  }
  
  /** 
   * Set the print mode.
   * 
   * @param printMode the mode for printing as one of the constants in this class 
   * (e.g. PRINT_MODE_OPTION_SIMPLE)
   * @see #PRINT_MODE_OPTION_SIMPLE
   * @see #PRINT_MODE_OPTION_ADVANCED
   */
  public void setPrintMode(int printMode) {
    this.setOption(dataKeys[PRINT_MODE], printMode);
  }

  /**
   * The simple print mode can either be set to the current record view set or to the value set with method {@link #setSimpleModeRecordViewSet(String)}.
   * 
   * @return the current simple print mode as one of the constants in this class (e.g., PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS)
   * @see #getPrintMode()
   */
  public int getSimpleMode() {
    // A missing value reads as 0, which is SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS. In that mode
    // the specific record view set name is not used.
    return this.getOption(dataKeys[SIMPLE_MODE_RVS_MODE], 0);
  }
  
  /** 
   * Set the simple print mode.
   * 
   * @param simplePrintMode the simple print mode as one of the constants in this class (e.g., PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS)
   * @see #setPrintMode(int)
   * @see #SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS
   * @see #SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS
   */
  public void setSimpleMode(int simplePrintMode) {
    this.setOption(dataKeys[SIMPLE_MODE_RVS_MODE], simplePrintMode);
  }

  /**
   * Gets the name of the specific simple mode record view set.
   * 
   * @return the name of the record view set used when in simple mode and when the simple mode is set to print the specific record view set
   */
  public String getSimpleModeRecordViewSet() {
    return this.getOption(dataKeys[SIMPLE_MODE_SPECIFIC_RVS], (String)null);
  }
  
  /** 
   * Sets the name of the record view set used when printing in simple mode with a record view set that isn't the current one.
   * 
   * @param recordViewSet the name of the record view set to be selected when printing in simple mode and when the simple mode is set to print the specific record view set
   */
  public void setSimpleModeRecordViewSet(String recordViewSet) {
    this.setOption(dataKeys[SIMPLE_MODE_SPECIFIC_RVS], recordViewSet);
  }

  /**
   * The name is the primary key and the ID of the set. Only package code can change it.
   */
  void setName(String name) {
    this.setOption(dataKeys[NAME], name);
  }
  
  /**
   * Returns the name of the specific simple mode view mode.
   * 
   * @return the name of the view mode used for printing in simple mode
   */
  public String getSimpleModeViewModeName() {
    return this.getOption(dataKeys[SIMPLE_MODE_VIEW_MODE], (String)null);
  }
  
  /** 
   * Sets the name of the specific simple mode view mode.
   * 
   * @param viewModeName the name of the view mode selected for printing in simple mode
   */
  public void setSimpleModeViewModeName(String viewModeName) {
    this.setOption(dataKeys[SIMPLE_MODE_VIEW_MODE], viewModeName);
  }
  
  /**
   * Returns the set of advanced PrintSet properties.
   * 
   * @return the set of advanced PrintSet properties
   */
  public PrintSetAdvanced getPrintSetAdvanced() {
    // The advanced settings child is built once and registered under the key looked up here, so
    // later calls find it through getBaseManager instead of building a second wrapper over the
    // same data.
    PrintSetAdvanced printSetAdvanced = (PrintSetAdvanced)this.getBaseManager(dataKeys[ADVANCED_SETTINGS]);
    if (printSetAdvanced == null) {
      JPack packToUse = null;
      try {
        // A print set with no stored advanced settings starts from an empty record pack, so this
        // method never returns null.
        packToUse = this.coreData.getPackage(dataKeys[ADVANCED_SETTINGS]);
      } catch (JPack.NoSuchElementException e) {
        // no stored advanced settings yet, start with an empty pack
        packToUse = JPack.newRecordPack();
      }

      // The child's path is this set's path extended by the advanced settings record key, so its
      // changes are saved under this print set.
      printSetAdvanced = new PrintSetAdvanced(packToUse, this.saver, buildPath(registry[ADVANCED_SETTINGS].key), this.preferences, this.changeManager);
      this.register(this.dataKeys[ADVANCED_SETTINGS], printSetAdvanced);
    }
    
    return printSetAdvanced;
  }

  public String getID() {
    // The ID is the name, which matches the single primary key part.
    return getName();
  }

  public boolean isDefault() {
    return getIsDefault();
  }
  
  /**
   * Returns the description for the specified language.
   * 
   * @param languageID the number representing the language
   * @return the description specified for the language (could be the empty String)
   */
  public String getDescription(int languageID) {
    // Descriptions are kept in one pack keyed by language ID. If no pack is stored, an empty one
    // is used.
    JPack descriptions = this.getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
    if (descriptions.hasItem(languageID)) {
      try {
    	return descriptions.getString(languageID);
      } catch (JPack.NoSuchElementException e) {
      }
    }
    
    // This method never returns null. A missing or unreadable entry yields the empty String.
    return "";
  }

  /**
   * Sets the description for the given language; an empty description removes it.
   * 
   * @param languageID the number representing the language
   * @param description the description
   */
  public void setDescription(int languageID, String description) {
    // The whole descriptions pack is read, changed and written back with setOption, so the stored
    // option always holds the updated pack.
    JPack descriptions = this.getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
    // An empty description removes the language entry instead of storing an empty String.
    if (Str.isEmpty(description) == false) {
      descriptions.putString(languageID, description);
    } else {
      descriptions.deleteItem(languageID);
    }
    this.setOption(dataKeys[DESCRIPTION], descriptions);
  }
  
  /**
   * Returns a display name for the specified language.
   * 
   * @param languageID an integer identifying the language
   * @param useNameIfDisplayNameEmtpy if no display name is set for <code>languageID</code>,
   * return the PrintSet's name instead
   * @return a display name, possibly the <code>PrintSet</code>'s 
   * name (if the argument <code>useNameIfDisplayNameEmtpy</code> is set to <code>true</code>) or 
   * <code>null</code>
   */
  public String getDisplayName(int languageID, boolean useNameIfDisplayNameEmtpy) {
    // Display names are kept in one pack keyed by language ID, like the descriptions.
    JPack displayNames = this.getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
    String displayName = null;
    if (displayNames.hasItem(languageID)) {
      try {
    	displayName = displayNames.getString(languageID);
      } catch (JPack.NoSuchElementException e) {
      }
    }
    // An empty stored display name is treated like a missing one. With the flag set, the name is
    // returned, which is itself null if no name is stored.
    if (Str.isEmpty(displayName) && useNameIfDisplayNameEmtpy) {
      displayName = this.getName();
    }

    // Without the flag this is null when no display name is stored for the language.
    return displayName;
  }

  /**
   * Sets the display name for the specified language; an empty display name removes it.
   * 
   * @param languageID an integer identifying the language
   * @param displayName the new display name for <code>languageID</code>
   */
  public void setDisplayName(int languageID, String displayName) {
    // The whole display name pack is replaced through setOption after the entry is changed.
    JPack displayNames = this.getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
    // An empty display name deletes the language entry, so getDisplayName then falls back as if
    // none had been set.
    if (Str.isEmpty(displayName) == false) {
      displayNames.putString(languageID, displayName);
    } else {
      displayNames.deleteItem(languageID);
    }
    this.setOption(dataKeys[DISPLAY_NAME], displayNames);
  }

  /**
   * Clears any display names in the PrintSet.
   */
  void clearDisplayNames() {
    // This removes the option for all languages at once. Later reads start again from an empty
    // pack.
    this.deleteOption(dataKeys[DISPLAY_NAME]);
  }

  /**
   * Clears all descriptions in the PrintSet.
   */
  void clearDescriptions() {
    this.deleteOption(dataKeys[DESCRIPTION]);
  }

  /**
   * Returns a complete JPack of the print settings in this <code>PrintSet</code>.
   * 
   * @return a JPack version of the <code>PrintSet</code>.
   */
  public JPack exportSet() {
    return this.getPack();
  }
  
  static String readName(JPack jpack) {
    try {
      // This returns null both when the name item is absent and when reading it fails, so callers
      // get no exception.
      return jpack.hasItem(dataKeys[NAME]) ? jpack.getString(dataKeys[NAME]) : null;
    } catch (JPack.NoSuchElementException e) {
      return null;
    }
  }

  
  //======================================================================
  // static
  //======================================================================
  private static final int NAME = 0;


  /**
   * Each constant is the position of its entry in registry. NAME is 0, so DISPLAY_NAME ends up as
   * 17, the last of the 18 entries.
   */
  private static final int DEFAULT				     = NAME + 1;
  private static final int ADVANCED_SETTINGS           = DEFAULT + 1;
  private static final int PAGE_FORMAT                 = ADVANCED_SETTINGS + 1;
  private static final int PAGE_WIDTH                  = PAGE_FORMAT + 1;
  private static final int PAGE_HEIGHT                 = PAGE_WIDTH + 1;
  private static final int PAGE_MARGIN_TOP             = PAGE_HEIGHT + 1;
  private static final int PAGE_MARGIN_LEFT            = PAGE_MARGIN_TOP + 1;
  private static final int PAGE_MARGIN_BOTTOM          = PAGE_MARGIN_LEFT + 1;
  private static final int PAGE_MARGIN_RIGHT           = PAGE_MARGIN_BOTTOM + 1;
  private static final int PAGE_ORIENTATION            = PAGE_MARGIN_RIGHT + 1;
  private static final int UNIT_DISPLAY                = PAGE_ORIENTATION + 1;
  private static final int PRINT_MODE                  = UNIT_DISPLAY + 1;
  private static final int SIMPLE_MODE_RVS_MODE        = PRINT_MODE + 1;
  private static final int SIMPLE_MODE_SPECIFIC_RVS    = SIMPLE_MODE_RVS_MODE + 1;
  private static final int SIMPLE_MODE_VIEW_MODE       = SIMPLE_MODE_SPECIFIC_RVS + 1;
  private static final int DESCRIPTION                 = SIMPLE_MODE_VIEW_MODE + 1;
  private static final int DISPLAY_NAME                = DESCRIPTION + 1;

  /**
   * The page is in portrait mode.
   */
  public static final int PAGE_ORIENTATION_OPTION_PORTRAIT                   = 0;
  /**
   * The page is in landscape mode.
   */
  public static final int PAGE_ORIENTATION_OPTION_LANDSCAPE                  = 1;

  /**
   * The unit string is in centimeters
   */
  public static final int UNIT_DISPLAY_OPTION_CM							 = 0;
  /**
   * The unit string is in Inches
   */
  public static final int UNIT_DISPLAY_OPTION_INCH                          = 1;
  
  /**
   * The simple print mode.
   */
  public static final int PRINT_MODE_OPTION_SIMPLE							= 0;
  /**
   * The advanced print mode.
   */
  public static final int PRINT_MODE_OPTION_ADVANCED						= 1;

  /**
   * The simple print mode uses the current record view set.
   */
  public static final int SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS			= 0;
  /**
   * The simple print mode uses the specified record view set.
   */
  public static final int SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS			= 1;

  /**
   * The order of these entries must match the index constants above, because dataKeys is filled by
   * position. Adding or moving an entry means renumbering the constants as well.
   */
  protected static final BaseManager.RegistryEntry[] registry = {
    new BaseManager.RegistryEntry("SNam", String.class, "Filter Name", false),
    new BaseManager.RegistryEntry("IDEF", int.class, "Default Template", false),
    new BaseManager.RegistryEntry("Advc", PrintSetAdvanced.class, "Advanced Settings", true),
    new BaseManager.RegistryEntry("PgFt", String.class, "Page Format", false),
    new BaseManager.RegistryEntry("PgWt", double.class, "Page Width", false),
    new BaseManager.RegistryEntry("PgHt", double.class, "Page Height", false),
    new BaseManager.RegistryEntry("PMTp", double.class, "Page Margins: Top", false),
    new BaseManager.RegistryEntry("PMLf", double.class, "Page Margins: Left", false),
    new BaseManager.RegistryEntry("PMBt", double.class, "Page Margins: Bottom", false),
    new BaseManager.RegistryEntry("PMRt", double.class, "Page Margins: Right", false),
    new BaseManager.RegistryEntry("POrt", int.class, "Page Orientation", false),
    new BaseManager.RegistryEntry("Unit", int.class, "Display Unit", false),
    new BaseManager.RegistryEntry("Mode", int.class, "Print Mode", false),
    new BaseManager.RegistryEntry("SpMd", int.class, "Simple Mode", false),
    new BaseManager.RegistryEntry("SSpS", String.class, "Simple Mode: Specific Record View Set", false),
    new BaseManager.RegistryEntry("SSpV", String.class, "Simple Mode: View Mode", false),
    new BaseManager.RegistryEntry("Desc", String.class, "Description", false),
    new BaseManager.RegistryEntry("DNam", String.class, "Display Name", false)
  };
  
  protected static final int[] dataKeys;
  protected static final Map<String, Class> pathEntryToClass;

  static {
    // Each four-character registry key becomes the int key used for every option lookup, at the
    // same index as its entry.
    dataKeys = new int[registry.length];
    pathEntryToClass = new HashMap<String, Class>();
    for (int i = 0, dataSize = registry.length; i < dataSize; i++) {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      // Only entries flagged as children go into pathEntryToClass, so getChildClass returns null
      // for any other key.
      if (registry[i].childClass) {
    	pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
  }
  
  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    
    return pathEntryToClass.get(pathEntry.getRecordKey());
  }
  
  /**
   * This is true because the advanced settings entry is registered as a child class.
   */
  protected static boolean hasChildClasses() {
    return true;
  }

  private static String[] keys;

  static {
    // The primary key has one part, the name, so getPKValues always returns a one-element array in
    // the same order.
    keys = new String[1];
    keys[0] = registry[NAME].key;
  }
  
  protected static String[] getPKKeys() {
    return keys;
  }
  
  protected static String[] getPKValues(String key) {
    return new String[] { key };
  }
  
  protected static String[] getPKValues(JPack corePack) {
    // The value is null when the pack has no name, since readName returns null in that case.
    return new String[] { readName(corePack) };
  }

}
