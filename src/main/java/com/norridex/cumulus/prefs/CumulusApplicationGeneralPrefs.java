/*
 * Exposes the general application preferences held in a JPack record as typed getters and setters,
 * each reading or writing one key with a fixed fallback. Nested record packs for simple asset
 * handling mode, printer settings and checkout location are wrapped lazily. Each of those
 * accessors first looks up a wrapper registered under the sub-pack's key. If none is found, it
 * wraps the stored sub-pack or a new record pack and registers it. Checkout settings are split per
 * operating system, chosen at each call, while per-catalog advanced asset handling entries live in
 * a list pack that registers entries by name and list position as they are found or created.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.MeasurementUnit;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the general application preferences pack.
 */
public class CumulusApplicationGeneralPrefs extends RecordPackWrapper {
	private static final int DOUBLE_CLICK_ON_RECORD = JPack.buildKey("DBOR");
	private static final int CHECKOUT_LOCATION = JPack.buildKey("COLO");
	/**
	 * These per-platform path keys and the use-flag keys below are read only inside the checkout
	 * location sub-pack, so each platform keeps its own path and its own switch side by side.
	 */
	private static final int CHECKOUT_LOCATION_WIN = JPack.buildKey("WIN ");
	private static final int CHECKOUT_LOCATION_MAC = JPack.buildKey("MAC ");
	private static final int CHECKOUT_LOCATION_UNIX = JPack.buildKey("UNIX");
	private static final int CHECKOUT_LOCATION_WIN_USE= JPack.buildKey("UWIN");
	private static final int CHECKOUT_LOCATION_MAC_USE= JPack.buildKey("UMAC");
	private static final int CHECKOUT_LOCATION_UNIX_USE= JPack.buildKey("UUNX");
	private static final int AFTER_CATALOGING = JPack.buildKey("AFCA");
	private static final int WHILE_CATALOGING = JPack.buildKey("WHCA");
	private static final int CATALOG_INTO_FRONTMOST_COLLECTION = JPack.buildKey("CACl");
	private static final int SHOW_AUTO_CATALOGING_WINDOW = JPack.buildKey("ShAC");
	private static final int MEASUREMENT = JPack.buildKey("MEAS");
	private static final int LANGUAGE = JPack.buildKey("LANG");
	private static final int AT_STARTUP = JPack.buildKey("ATST");
	
	private static final int ENABLE_AUTO_COLLECTION = JPack.buildKey("DACl");
	
	private static final int PRINTER_SETTINGS_CONTAINER = JPack.buildKey("PRSC");
	private static final int PRINTER_USE_HIRES = JPack.buildKey("HIRS");
	/**
	 * Shares its code with SIMPLE_ASSET_HANDLING_SET_CATALOGING, but this key is read from the
	 * top-level pack and that one only inside the simple mode sub-pack, so the two values do not
	 * collide.
	 */
	private static final int ASSET_HANDLING_SET_CHOICE = JPack.buildKey("AHSC");
	
	/**
	 * Sub pack holding the simple mode settings.
	 */
	private static final int SIMPLE_ASSET_HANDLING_SET_MODE = JPack.buildKey("AHSS");
	private static final int SIMPLE_ASSET_HANDLING_SET_CATALOGING = JPack.buildKey("AHSC");
	
	/**
	 * The permission template to be used for the simple mode.
	 */
	private static final int SIMPLE_PERMISSION_TEMPLATE_CATALOGING = JPack.buildKey("PeTC");
	private static final int SIMPLE_ASSET_HANDLING_SET_ACCESS = JPack.buildKey("AHSA");
	private static final int ASK_FOR_CATALOGIN_ASSET_HANDLING_SET = JPack.buildKey("AskC");
	
	/**
	 * Same code as SIMPLE_ASSET_HANDLING_SET_ACCESS, kept apart the same way: this key names the
	 * list pack at top level, the other a string inside the simple mode sub-pack.
	 */
	private static final int ADVANCED_ASSET_HANDLING_SET = JPack.buildKey("AHSA");
	
	private static final int FORCE_UPDATE = JPack.buildKey("FoUp");
	private static final int UPDATE_CONTAINED_ASSETS = JPack.buildKey("UpCA");
	private static final int DELETE_NO_LONGER_CONTAINED_ASSETS_AFTER_UPDATE = JPack.buildKey("DlNC");
	
	/**
	 * Only stores the pack; the simple mode, printer, checkout and advanced list wrappers are
	 * created on first access, not here.
	 */
	public CumulusApplicationGeneralPrefs(JPack coreData) {
		super(coreData);
	}

	/**
	 * Null is the fallback inside the sub-pack, so an unset cataloging set comes back as null
	 * rather than an empty string.
	 */
	public String getSimpleAssetHandlingSetForCataloging() {
		SimpleMode simpleMode = getSimpleMode();
		return simpleMode.getCatalogingAHS();
	}

	public String getSimplePermissionTemplateForCataloging() {
		SimpleMode simpleMode = getSimpleMode();
		return simpleMode.getCatalogingPermissionTemplate();
	}

	/**
	 * Looking up the registered wrapper first keeps every caller on the same SimpleMode object; on
	 * a miss the stored sub-pack, or a new record pack passed as fallback, is wrapped and
	 * registered so the next call finds it.
	 */
	private SimpleMode getSimpleMode() {
		SimpleMode simpleMode = (SimpleMode) get(SIMPLE_ASSET_HANDLING_SET_MODE);
		if (simpleMode == null) {
			JPack pack = getOption(SIMPLE_ASSET_HANDLING_SET_MODE, JPack.newRecordPack());
			simpleMode = new SimpleMode(pack);
			register(SIMPLE_ASSET_HANDLING_SET_MODE, simpleMode);
		}
		return simpleMode;
	}

	/**
	 * Same lookup-then-register pattern as getSimpleMode, applied to the printer settings
	 * sub-pack.
	 */
	private PrinterSettings getPrinterSettings() {
		PrinterSettings printerSettings = (PrinterSettings) get(PRINTER_SETTINGS_CONTAINER);
		if (printerSettings == null) {
			JPack pack = getOption(PRINTER_SETTINGS_CONTAINER, JPack.newRecordPack());
			printerSettings = new PrinterSettings(pack);
			register(PRINTER_SETTINGS_CONTAINER, printerSettings);
		}
		return printerSettings;
	}

	public boolean isAutoCollectionEnabled() {
		// True is passed as the fallback, so an unset option reads as enabled.
		return getOption(ENABLE_AUTO_COLLECTION, true);
	}

	public void setAutoCollectionEnabled(boolean enabled) {
		setOption(ENABLE_AUTO_COLLECTION, enabled);
	}
	
	public boolean isHiResPrintingEnabled() {
		PrinterSettings print = getPrinterSettings();
		return print.isHiResPrintingEnabled();
	}
	
	public void setHiResPrintingEnabled(boolean value) {
		PrinterSettings print = getPrinterSettings();
		print.setHiResPrintingEnabled(value);
	}

	public String getSimpleAssetHandlingSetForAccess() {
		SimpleMode simpleMode = getSimpleMode();
		return simpleMode.getSimpleAssetHandlingSetForAccess();
	}

	public void setSimpleAssetHandlingSetForCataloging(String value) {
		SimpleMode simpleMode = getSimpleMode();
		simpleMode.setSimpleAssetHandlingSetForCataloging(value);
	}

	public void setSimplePermissionTemplateForCataloging(String value) {
		SimpleMode simpleMode = getSimpleMode();
		simpleMode.setSimplePermissionTemplateForCataloging(value);
	}

	public void setSimpleAssetHandlingSetForAccess(String value) {
		SimpleMode simpleMode = getSimpleMode();
		simpleMode.setSimpleAssetHandlingSetForAccess(value);
	}

	public boolean getSimpleAskAssetHandlingSetForCataloging() {
		SimpleMode simpleMode = getSimpleMode();
		return simpleMode.getSimpleAskAssetHandlingSetForCataloging();
	}


	public void setSimpleAskAssetHandlingSetForCataloging(boolean value) {
		SimpleMode simpleMode = getSimpleMode();
		simpleMode.setSimpleAskAssetHandlingSetForCataloging(value);
	}

	/**
	 * Unlike the record sub-packs, the list is fetched straight from coreData, where a missing key
	 * surfaces as NoSuchElementException; the catch substitutes a new list pack, which is then
	 * wrapped and registered exactly like a stored one.
	 */
	public AssetHandlingSetsAdvancedSettingsList getAdvancedSettingsList() {
		AssetHandlingSetsAdvancedSettingsList assetHandlingSetsAdvancedSettingsList = (AssetHandlingSetsAdvancedSettingsList) get(ADVANCED_ASSET_HANDLING_SET);
		if (assetHandlingSetsAdvancedSettingsList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(ADVANCED_ASSET_HANDLING_SET);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			assetHandlingSetsAdvancedSettingsList = new AssetHandlingSetsAdvancedSettingsList(core);
			register(ADVANCED_ASSET_HANDLING_SET, assetHandlingSetsAdvancedSettingsList);
		}
		return assetHandlingSetsAdvancedSettingsList;
	}
	
	public int getDoubleClickOnRecord() {
		// The int is stored as given, with no range check, and 0 is the fallback.
		return getOption(DOUBLE_CLICK_ON_RECORD, 0);
	}

	public void setDoubleClickOnRecord(int value) {
		setOption(DOUBLE_CLICK_ON_RECORD, value);
	}

	public MeasurementUnit getMeasurement() {
		// The stored value is a unit ID mapped back through MeasurementUnit.find; INCH's ID is the
		// fallback, so an unset option is resolved through find from INCH's ID.
		return MeasurementUnit.find(getOption(MEASUREMENT, MeasurementUnit.INCH.getID()));
	}

	public void setMeasurement(MeasurementUnit value) {
		// Only the unit's ID is stored, the form getMeasurement reads back; a null unit fails with
		// a NullPointerException on getID.
		setOption(MEASUREMENT, value.getID());
	}

	public int getLanguage() {
		return getOption(LANGUAGE, 1);
	}

	public void setLanguage(int value) {
		setOption(LANGUAGE, value);
	}

	public boolean getAfterCataloging() {
		return getOption(AFTER_CATALOGING, false);
	}

	public void setAfterCataloging(boolean value) {
		setOption(AFTER_CATALOGING, value);
	}

	public boolean isCatalogIntoFrontmostCollection() {
		return getOption(CATALOG_INTO_FRONTMOST_COLLECTION, true);
	}

	public void setCatalogIntoFrontmostCollection(boolean value) {
		setOption(CATALOG_INTO_FRONTMOST_COLLECTION, value);
	}

	public boolean isShowAutoCatalogingWindow() {
		return getOption(SHOW_AUTO_CATALOGING_WINDOW, true);
	}

	public void setShowAutoCatalogingWindow(boolean value) {
		setOption(SHOW_AUTO_CATALOGING_WINDOW, value);
	}

	public boolean getShowProgressWhileCataloging() {
		return getOption(WHILE_CATALOGING, false);
	}

	public void setShowProgressWhileCataloging(boolean value) {
		setOption(WHILE_CATALOGING, value);
	}

	public boolean getForceUpdate() {
		return getOption(FORCE_UPDATE, false);
	}

	public void setForceUpdate(boolean value) {
		setOption(FORCE_UPDATE, value);
	}

	public boolean getUpdateContainedAsset() {
		return getOption(UPDATE_CONTAINED_ASSETS, false);
	}

	public void setUpdateContainedAsset(boolean value) {
		setOption(UPDATE_CONTAINED_ASSETS, value);
	}

	public boolean getDeleteNoLongerContainedAssetAfterUpdate() {
		return getOption(DELETE_NO_LONGER_CONTAINED_ASSETS_AFTER_UPDATE, true);
	}

	public void setDeleteNoLongerContainedAssetAfterUpdate(boolean value) {
		setOption(DELETE_NO_LONGER_CONTAINED_ASSETS_AFTER_UPDATE, value);
	}

	/**
	 * A plain int with 0 as fallback; no accessor in this class consults it, so the simple mode
	 * sub-pack and the advanced list are kept whatever it holds.
	 */
	public int getAssetHandlingSetModeChoice() {
		return getOption(ASSET_HANDLING_SET_CHOICE, 0);
	}

	public void setAssetHandlingSetModeChoice(int value) {
		setOption(ASSET_HANDLING_SET_CHOICE, value);
	}

	/**
	 * Same lazy lookup-then-register pattern, applied to the checkout location sub-pack that the
	 * four platform-dependent accessors below share.
	 */
	private CheckoutLocation getCheckoutLocationObj() {
		CheckoutLocation checkoutLocation = (CheckoutLocation) get(CHECKOUT_LOCATION);
		if (checkoutLocation == null) {
			JPack pack = getOption(CHECKOUT_LOCATION, JPack.newRecordPack());
			checkoutLocation = new CheckoutLocation(pack);
			register(CHECKOUT_LOCATION, checkoutLocation);
		}
		return checkoutLocation;
	}

	public boolean getUseCheckoutLocation() {
		// Mac is tested first, then Windows, and anything else falls through to the UNIX keys; for
		// example, where neither test holds, the flag is read from CHECKOUT_LOCATION_UNIX_USE with
		// false as fallback.
		CheckoutLocation coloc = getCheckoutLocationObj();
		if (OSTools.isMac()) {
			return coloc.getOption(CHECKOUT_LOCATION_MAC_USE, false);
		} else if (OSTools.isWin()) {
			return coloc.getOption(CHECKOUT_LOCATION_WIN_USE, false);
		} else {
			return coloc.getOption(CHECKOUT_LOCATION_UNIX_USE, false);
		}
	}

	/**
	 * Writes only the current platform's flag and leaves the other two untouched, so one
	 * preferences pack can carry a separate setting per platform.
	 */
	public void setUseCheckoutLocation(boolean value) {
		CheckoutLocation coloc = getCheckoutLocationObj();
		if (OSTools.isMac()) {
			coloc.setOption(CHECKOUT_LOCATION_MAC_USE, value);
		} else if (OSTools.isWin()) {
			coloc.setOption(CHECKOUT_LOCATION_WIN_USE, value);
		} else {
			coloc.setOption(CHECKOUT_LOCATION_UNIX_USE, value);
		}
	}

	/**
	 * An empty string is the fallback for an unset path, so this never returns null on account of
	 * a missing key.
	 */
	public String getCheckoutLocation() {
		CheckoutLocation coloc = getCheckoutLocationObj();
		if (OSTools.isMac()) {
			return coloc.getOption(CHECKOUT_LOCATION_MAC, "");
		} else if (OSTools.isWin()) {
			return coloc.getOption(CHECKOUT_LOCATION_WIN, "");
		} else {
			return coloc.getOption(CHECKOUT_LOCATION_UNIX, "");
		}
	}

	/**
	 * Uses the same Mac, then Windows, then UNIX order as the getter, so a value written here is
	 * the one getCheckoutLocation reads back on the same platform.
	 */
	public void setCheckoutLocation(String value) {
		CheckoutLocation coloc = getCheckoutLocationObj();
		if (OSTools.isMac()) {
			coloc.setOption(CHECKOUT_LOCATION_MAC, value);
		} else if (OSTools.isWin()) {
			coloc.setOption(CHECKOUT_LOCATION_WIN, value);
		} else {
			coloc.setOption(CHECKOUT_LOCATION_UNIX, value);
		}
	}

	public boolean getReopenAtAtartup() {
		return getOption(AT_STARTUP, true);
	}

	public void setReopenAtAtartup(boolean value) {
		setOption(AT_STARTUP, value);
	}

	@Override
	public JPack getPack() {
		return super.getPack();
	}

	/**
	 * Represents the options used in the simple asset handling set mode.
	 */
	private static class SimpleMode extends RecordPackWrapper {

		private SimpleMode(JPack coreData) {
			super(coreData);
		}

		/**
		 * @return - The name of an Asset Handling Set to be used for cataloging.
		 */
		public String getCatalogingAHS() {
			// The null fallback is cast to String so the call picks the String overload of
			// getOption; a bare null would also match the JPack overload used elsewhere.
			return getOption(SIMPLE_ASSET_HANDLING_SET_CATALOGING, (String)null);
		}

		public String getSimpleAssetHandlingSetForAccess() {
			return getOption(SIMPLE_ASSET_HANDLING_SET_ACCESS, (String)null);
		}
		
		public void setSimpleAssetHandlingSetForCataloging(String value) {
			setOption(SIMPLE_ASSET_HANDLING_SET_CATALOGING, value);
		}

		public void setSimpleAssetHandlingSetForAccess(String value) {
			setOption(SIMPLE_ASSET_HANDLING_SET_ACCESS, value);
		}

		public boolean getSimpleAskAssetHandlingSetForCataloging() {
			// True is the fallback, so asking for a set is on until a choice is stored in the
			// sub-pack.
			return getOption(ASK_FOR_CATALOGIN_ASSET_HANDLING_SET, true);
		}

		public void setSimpleAskAssetHandlingSetForCataloging(boolean value) {
			setOption(ASK_FOR_CATALOGIN_ASSET_HANDLING_SET, value);
		}

		public void setSimplePermissionTemplateForCataloging(String value) {
			setOption(SIMPLE_PERMISSION_TEMPLATE_CATALOGING, value);
		}

		public String getCatalogingPermissionTemplate() {
			return getOption(SIMPLE_PERMISSION_TEMPLATE_CATALOGING, (String)null);
		}
		
	}

	/**
	 * Wraps the printer settings sub-pack and exposes only the hi-res flag, with false as
	 * fallback.
	 */
	private static class PrinterSettings extends RecordPackWrapper {
		private PrinterSettings(JPack coreData) {
			super(coreData);
		}
		
		public boolean isHiResPrintingEnabled() {
			return getOption(PRINTER_USE_HIRES, false);
		}

		public void setHiResPrintingEnabled(boolean value) {
			setOption(PRINTER_USE_HIRES, value);
		}
		
	}

	private class CheckoutLocation extends RecordPackWrapper {

		private CheckoutLocation(JPack coreData) {
			super(coreData);
		}

		/**
		 * These protected re-declarations sit in this package, which lets the enclosing class call
		 * getOption and setOption on a CheckoutLocation reference; the inherited protected methods
		 * live in another package and would not be reachable through that reference.
		 */
		@Override
		protected boolean getOption(int key, boolean fallback) {
			return super.getOption(key, fallback);
		}

		@Override
		protected void setOption(int key, boolean value) {
			super.setOption(key, value);
		}

		@Override
		protected String getOption(int key, String fallback) {
			return super.getOption(key, fallback);
		}

		@Override
		protected void setOption(int key, String value) {
			super.setOption(key, value);
		}
		
	}

	/**
	 * Wraps the list pack of per-catalog entries; each item is a record pack keyed by catalog
	 * name, and wrappers are registered with both name and list index.
	 */
	public static class AssetHandlingSetsAdvancedSettingsList extends ListPackWrapper {
		
		public AssetHandlingSetsAdvancedSettingsList(JPack core) {
			super(core);
		}

		/**
		 * Reads names straight from the raw items without creating wrappers; an item that cannot
		 * be fetched is skipped after its stack trace is printed, and an item without a name adds
		 * null.
		 */
		public List<String> getAssetHandlingSetAdvancedEntryNames() {
			List<String> result = new ArrayList<String>();
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				try {
					result.add(AssetHandlingSetAdvancedEntry.readName(coreData.getPackageAt(i)));
				} catch (JPack.NoSuchElementException e) {
					e.printStackTrace();
				}
			}
			 
			return result;
		}

		/**
		 * Each name goes through the lookup method, so this also registers wrappers for every item
		 * as a side effect.
		 */
		public List<AssetHandlingSetAdvancedEntry> getAssetHandlingSetAdvancedEntries() {
			List<String> names = getAssetHandlingSetAdvancedEntryNames();
			List<AssetHandlingSetAdvancedEntry> result = new ArrayList<AssetHandlingSetAdvancedEntry>(names.size());
			for (String name : names) {
				result.add(getAssetHandlingSetAdvancedEntry(name));
			}
			return result;
		}

		/**
		 * Example: with items "A" at index 0 and "B" at index 1 and nothing registered, asking for
		 * "B" misses the registry, registers "A" at 0 and "B" at 1 during the scan, and returns
		 * B's wrapper; asking for an absent name registers the others and returns null.
		 */
		public AssetHandlingSetAdvancedEntry getAssetHandlingSetAdvancedEntry(String name) {
			AssetHandlingSetAdvancedEntry assetHandlingSetAdvancedEntry = (AssetHandlingSetAdvancedEntry) get(name);
			if (assetHandlingSetAdvancedEntry == null) {
				JPack core = null;
				// Register every entry not yet registered while looking for the requested name.
				int maxSize = coreData.countItems();
				for (int i = 0; i < maxSize; i++) {
					try {
						core = coreData.getPackageAt(i);
					} catch (JPack.NoSuchElementException e) {
						e.printStackTrace();
						continue;
					}
					String foundName = AssetHandlingSetAdvancedEntry.readName(core);
					if (!isRegistered(foundName)) { // If we did not already register this element
						AssetHandlingSetAdvancedEntry entryTemp = new AssetHandlingSetAdvancedEntry(core);
						// Registration happens before the empty-name check, so unnamed items are
						// registered too but can never be matched and returned.
						register(foundName, i, entryTemp);
						if (Str.isEmpty(foundName)) {
							continue;
						}
						if (foundName.equals(name)) {
							// Since an already registered name is skipped by the check above, a
							// second item with the same name never gets a wrapper and the first
							// match is kept.
							if (assetHandlingSetAdvancedEntry == null) {
								assetHandlingSetAdvancedEntry = entryTemp;
							}
						}
					}
				}

			}
			return assetHandlingSetAdvancedEntry;
		}
		
		/**
		 * Returns the existing entry when the name is found; otherwise it builds a record pack
		 * holding only the name, appends it to the list and registers it at the position append
		 * returns.
		 */
		public AssetHandlingSetAdvancedEntry createAssetHandlingSetAdvancedEntry(String name) {
			AssetHandlingSetAdvancedEntry entry = getAssetHandlingSetAdvancedEntry(name);
			if (entry == null) {
				entry = new AssetHandlingSetAdvancedEntry(JPack.newRecordPack());
				entry.setName(name);
				int newpos = append(entry.getPack());
				register(name, newpos, entry);
			}
			return entry;
		}

		/**
		 * Removal goes by the entry's stored name, so an entry whose name is null or was never
		 * registered is handed to the name-based removal as is.
		 */
		public void remove(AssetHandlingSetAdvancedEntry entry) {
			super.remove(entry.getName());
		}
	}

	/**
	 * Its keys reuse the simple mode codes for cataloging set, permission template, access set and
	 * ask flag, plus a catalog name, so each entry mirrors the simple mode layout per catalog.
	 */
	public static class AssetHandlingSetAdvancedEntry extends RecordPackWrapper {
		public static final int CATALOG_NAME = JPack.buildKey("CNam");
		public static final int SET_FOR_CAT = JPack.buildKey("AHSC");
		public static final int PERMISSION_TEMPLATE_FOR_CAT = JPack.buildKey("PeTC");
		public static final int SET_FOR_ACCESS = JPack.buildKey("AHSA");
		public static final int ASK_FOR_CAT_SET = JPack.buildKey("AskC");

		/**
		 * Set by every value setter except setName and setCatalogOpen and never reset in this
		 * class, so it reports whether any such setter ran on this wrapper.
		 */
		private boolean hasChanged = false;
		/**
		 * Held only in memory on this wrapper; it is not written to the pack.
		 */
		private boolean catalogIsOpen = false;

		AssetHandlingSetAdvancedEntry(JPack coreData) {
			super(coreData);
		}

		public void setCatalogOpen(boolean value) {
			catalogIsOpen = value;
		}

		public boolean getCatalogIsOpen() {
			return catalogIsOpen;
		}
		public String getName() {
			return getOption(CATALOG_NAME, (String)null);
		}
		
		/**
		 * Package-private and does not touch hasChanged, so naming an entry, as
		 * createAssetHandlingSetAdvancedEntry does, does not mark it changed.
		 */
		void setName(String name) {
			setOption(CATALOG_NAME, name);
		}

		public String getAssetHandlingSetForCataloging() {
			return getOption(SET_FOR_CAT, (String)null);
		}
		
		public String getPermissionTemplateForCataloging() {
			return getOption(PERMISSION_TEMPLATE_FOR_CAT, (String)null);
		}
		
		public String getAssetHandlingSetForAccess() {
			return getOption(SET_FOR_ACCESS, (String)null);
		}

		public void setAssetHandlingSetForCataloging(String value) {
			hasChanged = true;
			setOption(SET_FOR_CAT, value);
		}

		public void setPermissionTemplateForCataloging(String value) {
			hasChanged = true;
			setOption(PERMISSION_TEMPLATE_FOR_CAT, value);
		}


		public void setAssetHandlingSetForAccess(String value) {
			hasChanged = true;
			setOption(SET_FOR_ACCESS, value);
		}

		public boolean getAskAssetHandlingSetForCataloging() {
			return getOption(ASK_FOR_CAT_SET, true);
		}

		public void setAskAssetHandlingSetForCataloging(boolean value) {
			hasChanged = true;
			setOption(ASK_FOR_CAT_SET, value);
		}

		public boolean hasChanged() {
			return hasChanged;
		}

		@Override
		public JPack getPack() {
			return super.getPack();
		}

		/**
		 * Works on a raw item pack without wrapping it, returning null both when the name key is
		 * absent and when reading it throws.
		 */
		public static String readName(JPack core) {
			if (core.hasItem(CATALOG_NAME)) {
				try {
					return core.getString(CATALOG_NAME);
				} catch (JPack.NoSuchElementException e) {
					return null;
				}
			}
			return null;
		}
	}

}
