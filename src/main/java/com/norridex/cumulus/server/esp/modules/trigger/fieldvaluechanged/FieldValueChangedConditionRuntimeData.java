/*
 * Read-only view of the runtime JPack handed to a field-value-changed action: catalog, old and new
 * record packs, record or category identity, field type and localized field names, each under a
 * four-character key. The table name decides whether a change is category or record related, and
 * field names come through a nested LanguageWrapper.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class FieldValueChangedConditionRuntimeData extends RecordPackWrapper
{
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_NAME = JPack.buildKey("Ctlg");
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_ID = JPack.buildKey("CtgI");
	private static final int KEY_TRIGGER_RUNTIME_TABLE_NAME = JPack.buildKey("Tabl");
	private static final int KEY_TRIGGER_RUNTIME_OLD_RECORD = JPack.buildKey("oRec");
	private static final int KEY_TRIGGER_RUNTIME_NEW_RECORD = JPack.buildKey("nRec");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_ID = JPack.buildKey("rcID");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_NAME = JPack.buildKey("RNam");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_ID = JPack.buildKey("ctID");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_NAME = JPack.buildKey("CNam");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_NAMES = JPack.buildKey("FNam");

	/**
	 * A runtime pack is category related only when its table name equals this value.
	 */
	private static final String CATEGORIES_TABLE_NAME = "Categories";

	public FieldValueChangedConditionRuntimeData(JPack coreData)
	{
		super(coreData);
	}

	public String getCatalogName()
	{
		return getOption(KEY_TRIGGER_RUNTIME_CATALOG_NAME, (String) null);
	}

	public int getCatalogID()
	{
		return getOption(KEY_TRIGGER_RUNTIME_CATALOG_ID, -1);
	}

	private String getTableName()
	{
		return getOption(KEY_TRIGGER_RUNTIME_TABLE_NAME, (String) null);
	}

	/**
	 * @return data with old data rows set, or null.
	 */
	public JPack getOldRecordData()
	{
		return getOption(KEY_TRIGGER_RUNTIME_OLD_RECORD, (JPack) null);
	}

	/**
	 * @return data with new data if set, or null.
	 */
	public JPack getNewRecordData()
	{
		return getOption(KEY_TRIGGER_RUNTIME_NEW_RECORD, (JPack) null);
	}

	/**
	 * A missing table name makes equals return false, so such a pack counts as record related, and
	 * isCategoryRelated is always the opposite.
	 */
	public boolean isRecordRelated() {
		return !CATEGORIES_TABLE_NAME.equals(getTableName());
	}

	public boolean isCategoryRelated() {
		return CATEGORIES_TABLE_NAME.equals(getTableName());
	}

	public int getRecordID() {
		return getOption(KEY_TRIGGER_RUNTIME_RECORD_ID, -1);
	}

	public String getRecordName() {
		return getOption(KEY_TRIGGER_RUNTIME_RECORD_NAME, (String) null);
	}

	public int getCategoryID() {
		return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_ID, -1);
	}

	public String getCategoryName() {
		return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_NAME, (String) null);
	}

	public int getFieldType() {
		return getOption(KEY_TRIGGER_RUNTIME_FIELD_TYPE, 0);
	}

	/**
	 * Builds the LanguageWrapper when none is registered, from the nested pack or a new empty
	 * record pack, then registers it under the key getPackWrapper is asked for.
	 */
	public LanguageWrapper getFieldNames()
	{
		LanguageWrapper nameData = (LanguageWrapper) getPackWrapper(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
		if (nameData == null) {
			JPack packNames = null;
			try {
				// If getPackage throws NoSuchElementException, it is ignored and packNames stays
				// null, so the empty-pack fallback applies.
				packNames = coreData.getPackage(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
			} catch (JPack.NoSuchElementException e) {
				// swallow
			}
			if (packNames == null) {
				packNames = JPack.newRecordPack();
			}
			nameData = new LanguageWrapper(packNames);
			register(KEY_TRIGGER_RUNTIME_FIELD_NAMES, nameData);
		}

		return nameData;
	}

	public static class LanguageWrapper extends RecordPackWrapper
	{
		private LanguageWrapper(JPack coreData)
		{
			super(coreData);
		}

		/**
		 * Looks up the name keyed by the language number and falls back to key 0 when that is
		 * null; language 3 with no entry yields the key-0 name, or null if both are absent.
		 */
		public String getName(int language)
		{
			String res = getOption(language, (String) null);
			if (res == null) {
				res = getOption(0, (String) null);
			}
			return res;
		}
	}
}
