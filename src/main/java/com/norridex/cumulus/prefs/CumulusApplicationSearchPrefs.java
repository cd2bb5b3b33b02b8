/*
 * Exposes the search preferences held in one JPack record as typed getters and setters. Each one
 * reads or writes a single option under a four-character key built with JPack.buildKey, and falls
 * back to a fixed default when the option is absent. The quick search field list is a nested list
 * pack that getQuickSeachFieldList wraps and registers once, so later calls share one
 * QuickSeachFieldList. That wrapper keeps a lazily built cache of lowercased field UIDs and wraps
 * entries as QuickSearchField records registered by UID and position. Lookups, additions and
 * removals go through it so the cache and the pack stay in step.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CumulusApplicationSearchPrefs extends RecordPackWrapper {
	/**
	 * Option keys, each derived from a four-character tag; changing a tag points the accessor at a
	 * different stored option, so values already stored under the old tag would no longer be read.
	 */
	private static final int KEY_MATCH_AT_LEAST_ONE_OR_ALL = JPack.buildKey("CSMa");
	private static final int KEY_CAT_SEARCH_FINDS_ABOVE = JPack.buildKey("CSFA");
	private static final int KEY_CAT_SEARCH_FINDS_BELOW = JPack.buildKey("CSFB");
	private static final int KEY_CAT_SEARCH_FINDS_RELATED = JPack.buildKey("CSFR");
	private static final int KEY_SORT_KEEP_SORTING_OVER_NEW_SEARCH = JPack.buildKey("KSPS");
	private static final int KEY_SORT_KEEP_SELECTION_OVER_NEW_SEARCH = JPack.buildKey("KSel");
	private static final int KEY_ALWAYS_SORT_NEWLY_OPENED_CATALOG = JPack.buildKey("AlSt");
	private static final int KEY_ALWAYS_SORT_FIELD_NAME = JPack.buildKey("DSFN");
	private static final int KEY_ALWAYS_SORT_FIELD_GUID = JPack.buildKey("DSFG");
	private static final int KEY_DEFAULT_SORT_DIRECTION = JPack.buildKey("DSDr");
	private static final int KEY_USE_QUICK_SEARCH_FIELD_LIST = JPack.buildKey("UQuS");
	private static final int KEY_QUICK_SEARCH_FIELD_LIST = JPack.buildKey("QuSe");
	private static final int KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES = JPack.buildKey("FIAL");

	public CumulusApplicationSearchPrefs(JPack core) {
		super(core);
	}

	/**
	 * Returns the stored int as is, or 0 when the option was never set; no range check is applied
	 * on read or on write.
	 */
	public int getMatchAtLeastOneOrAll() {
		return getOption(KEY_MATCH_AT_LEAST_ONE_OR_ALL, 0);
	}

	/**
	 * Defaults differ per direction: above is off unless set, while below and related are on
	 * unless set.
	 */
	public boolean getSearchFindsAbove() {
		return getOption(KEY_CAT_SEARCH_FINDS_ABOVE, false);
	}

	public boolean getSearchFindsBelow() {
		return getOption(KEY_CAT_SEARCH_FINDS_BELOW, true);
	}

	public boolean getSearchFindsRelated() {
		return getOption(KEY_CAT_SEARCH_FINDS_RELATED, true);
	}

	public boolean getQuickSearchFindInAllLanguages() {
		return getOption(KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES, true);
	}

	public void setQuickSearchFindInAllLanguages(boolean value) {
		setOption(KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES, value);
	}

	public void setMatchAtLeastOneOrAll(int val) {
		setOption(KEY_MATCH_AT_LEAST_ONE_OR_ALL, val);
	}

	public void setSearchFindsBelow(boolean val) {
		setOption(KEY_CAT_SEARCH_FINDS_BELOW, val);
	}

	public void setSearchFindsAbove(boolean val) {
		setOption(KEY_CAT_SEARCH_FINDS_ABOVE, val);
	}

	public void setSearchFindsRelated(boolean val) {
		setOption(KEY_CAT_SEARCH_FINDS_RELATED, val);
	}

	public boolean isKeepSorting() {
		return getOption(KEY_SORT_KEEP_SORTING_OVER_NEW_SEARCH, true);
	}

	public void setKeepSorting(boolean keepSorting) {
		setOption(KEY_SORT_KEEP_SORTING_OVER_NEW_SEARCH, keepSorting);
	}

	public boolean isKeepSelection() {
		return getOption(KEY_SORT_KEEP_SELECTION_OVER_NEW_SEARCH, false);
	}

	public void setKeepSelection(boolean keepSelection) {
		setOption(KEY_SORT_KEEP_SELECTION_OVER_NEW_SEARCH, keepSelection);
	}

	public boolean automaticallySortNewlyOpenedCatalog() {
		return getOption(KEY_ALWAYS_SORT_NEWLY_OPENED_CATALOG, false);
	}

	public void setAutomaticallySortNewlyOpenedCatalog(boolean value) {
		setOption(KEY_ALWAYS_SORT_NEWLY_OPENED_CATALOG, value);
	}

	public String getAutomaticallySortNewlyOpenedCatalogFieldName() {
		return getOption(KEY_ALWAYS_SORT_FIELD_NAME, (String)null);
	}

	public void setAutomaticallySortNewlyOpenedCatalogFieldName(String value) {
		setOption(KEY_ALWAYS_SORT_FIELD_NAME, value);
	}
	
	public String getAutomaticallySortNewlyOpenedCatalogFieldGUID() {
		return getOption(KEY_ALWAYS_SORT_FIELD_GUID, (String)null);
	}

	public void setAutomaticallySortNewlyOpenedCatalogFieldGUID(String value) {
		setOption(KEY_ALWAYS_SORT_FIELD_GUID, value);
	}
	
	public boolean useQuickSearchFieldList() {
		return getOption(KEY_USE_QUICK_SEARCH_FIELD_LIST, false);
	}

	public void setUseQuickSearchFieldList(boolean value) {
		setOption(KEY_USE_QUICK_SEARCH_FIELD_LIST, value);
	}

	/**
	 * The direction is stored as its int ID and mapped back through SortDirection.find; with
	 * nothing stored, the ASCENDING ID is what gets looked up.
	 */
	public SortDirection getDefaultSortDirection() {
		return SortDirection.find(getOption(KEY_DEFAULT_SORT_DIRECTION, SortDirection.ASCENDING.getID()));
	}
	
	/**
	 * Stores only the ID; a null direction throws NullPointerException at getID before anything is
	 * written.
	 */
	public void setDefaultSortDirection(SortDirection sortDirection) {
		setOption(KEY_DEFAULT_SORT_DIRECTION, sortDirection.getID());
	}

	/**
	 * Returns the wrapper registered under the list key if there is one; otherwise it builds one
	 * around the nested pack and registers it, so the wrapper and its UID cache are created once
	 * per registration.
	 */
	public QuickSeachFieldList getQuickSeachFieldList() {
		QuickSeachFieldList quickSeachFieldList = (QuickSeachFieldList)get(KEY_QUICK_SEARCH_FIELD_LIST);
		
		if (quickSeachFieldList == null) {
			JPack quickSeachFieldListCore = null;
			
			try {
				quickSeachFieldListCore = coreData.getPackage(KEY_QUICK_SEARCH_FIELD_LIST);
			} catch (JPack.NoSuchElementException e) {
				// With no stored list, a fresh empty list pack is wrapped instead, so callers
				// always receive a usable list.
				quickSeachFieldListCore = JPack.newListPack();
			}
			
			quickSeachFieldList = new QuickSeachFieldList(quickSeachFieldListCore);
			
			register(KEY_QUICK_SEARCH_FIELD_LIST, quickSeachFieldList);
		}
			
		return quickSeachFieldList;
	}

	/**
	 * Writes an int under any caller-supplied key, bypassing the named constants above; the key is
	 * not checked against them.
	 */
	public void setPlainOption(int i, int value) {
		setOption(i, value);
	}
	
	/**
	 * Declared public and only delegates to the superclass.
	 */
	@Override
	public JPack getPack() {
		return super.getPack();
	}
	
	/**
	 * Wraps the list pack of quick search fields; the UID cache holds lowercased values, so
	 * membership checks against it compare lowercased UIDs.
	 */
	public static class QuickSeachFieldList extends ListPackWrapper {
		/**
		 * Lowercased UIDs in list order; null until the first getFieldUIDs call, then kept in step
		 * by addField and removeField rather than rebuilt.
		 */
		private List<String> namesCache = null;

		QuickSeachFieldList(JPack core) {
			super(core);
		}

		/**
		 * Builds the cache on first call by reading the UID of each entry. An entry without a UID
		 * contributes null, and an entry whose pack cannot be fetched is skipped, so the cache can
		 * be shorter than countItems.
		 */
		public List<String> getFieldUIDs() {
			if (namesCache == null) {
				namesCache = new ArrayList<String>();
				
				int maxSize = coreData.countItems();
				
				for (int i = 0; i < maxSize; i++) {
					JPack core = null;
					
					try {
						core = coreData.getPackageAt(i);
					} catch (JPack.NoSuchElementException e) {
						continue;
					}
					
					String foundName = QuickSearchField.readUID(core);
					namesCache.add(foundName);
				}
			}
			
			// The returned list is a read-only view of the cache, so it reflects later addField
			// and removeField calls.
			return Collections.unmodifiableList(namesCache);
		}
		
		/**
		 * Resolves each cached UID through getField, so the result follows cache order with one
		 * slot per UID.
		 */
		public List<QuickSearchField> getFields() {
			List<String> names = getFieldUIDs();
			List<QuickSearchField> result = new ArrayList<QuickSearchField>(names.size());
			
			for (String name : names) {
				result.add(getField(name));
			}
		
			return result;
		}
		
		/**
		 * Returns the registered wrapper for the UID if present. On a miss it scans the whole
		 * list, wrapping and registering every not-yet-registered entry under its lowercased UID
		 * and its index, and returns the one whose UID equals guid ignoring case. For example,
		 * guid "ABC" against a stored "Abc": readUID gives "abc", which matches. A null or empty
		 * stored UID never matches, and with no match the result is null.
		 */
		public QuickSearchField getField(String guid) {
			QuickSearchField quickSearchField = (QuickSearchField)get(guid);
			
			if (quickSearchField == null) {
				int maxSize = coreData.countItems();
				
				for (int i = 0; i < maxSize; i++) {
					JPack core = null;
					
					try {
						core = coreData.getPackageAt(i);
					} catch (JPack.NoSuchElementException e) {
						continue;
					}
					
					String tempUID = QuickSearchField.readUID(core);

					if (!isRegistered(tempUID)) {
						QuickSearchField tempQuickSearchField = new QuickSearchField(core);

						register(tempUID, i, tempQuickSearchField);
						
						if (quickSearchField == null && !Str.isEmpty(tempUID) && tempUID.equalsIgnoreCase(guid)) {
							quickSearchField = tempQuickSearchField;
						}
					}
				}
			}
			
			return quickSearchField;
		}
		
		/**
		 * Adds a field unless its lowercased UID is already cached, in which case the existing
		 * wrapper from getField is returned and fieldName is ignored. getFieldUIDs runs first, so
		 * the cache exists before it is appended to below.
		 */
		public QuickSearchField addField(String fieldUID, String fieldName) {
			List list = getFieldUIDs();
			
			if (list.contains(toCacheUID(fieldUID))) {
				return getField(fieldUID);
			}

			JPack newPack = JPack.newRecordPack();
			QuickSearchField rf = new QuickSearchField(newPack);
			rf.setUID(fieldUID);
			rf.setName(fieldName);
			
			// The new record is written into the list pack first; the position append returns is
			// used to register the wrapper under the UID as given.
			int newpos = super.append(rf.getPack());
			
			register(fieldUID, newpos, rf);

			// Keeps the cache consistent with the pack without rebuilding it; the UID is
			// lowercased to match the entries readUID produces.
			namesCache.add(toCacheUID(fieldUID));

			return rf;
		}

		/**
		 * Lowercases a UID for cache comparisons, e.g. "AbC" becomes "abc"; null stays null.
		 */
		private static String toCacheUID(String uid) {
			return uid == null ? null : uid.toLowerCase();
		}

		/**
		 * Removes the entry registered under the field's stored GUID, then drops the GUID's
		 * lowercased form from the cache.
		 */
		public void removeField(QuickSearchField quickSeachField) {
			String uid = quickSeachField.getGUID();
			
			super.remove(uid);
			// The cache is only built on demand by getFieldUIDs()
			if (namesCache != null) {
				namesCache.remove(toCacheUID(uid));
			}
		}
	}
	
	/**
	 * Record wrapper holding one quick search field's GUID and display name.
	 */
	public static class QuickSearchField extends RecordPackWrapper {
		private static final int KEY_GUID = JPack.buildKey("GUID");
		private static final int KEY_NAME = JPack.buildKey("FNam");

		public QuickSearchField(JPack coreData) {
			super(coreData);
		}

		/**
		 * Reads an entry's GUID straight from a raw pack, lowercased; returns null when the key is
		 * absent or the read throws NoSuchElementException, so callers must allow null.
		 */
		static String readUID(JPack core){
			try {
				if(!core.hasItem(KEY_GUID)) {
					return null;
				}
				
				return core.getString(KEY_GUID).toLowerCase();
			} catch (JPack.NoSuchElementException e) {
				return null;
			}
		}
		
		/**
		 * Returns the stored GUID with its original case, unlike readUID.
		 */
		public String getGUID() {
			return getOption(KEY_GUID, (String)null);
		}

		/**
		 * Package-private, used by addField to fill a new record before it is appended.
		 */
		void setUID(String fieldUID) {
			setOption(KEY_GUID, fieldUID);
		}
		
		public String getName() {
			return getOption(KEY_NAME, (String)null);
		}

		void setName(String name) {
			setOption(KEY_NAME, name);
		}

		@Override
		public JPack getPack() {
			return super.getPack();
		}
	}
}
