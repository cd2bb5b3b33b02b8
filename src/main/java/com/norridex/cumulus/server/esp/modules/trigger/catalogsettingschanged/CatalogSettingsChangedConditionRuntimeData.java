/*
 * Read-only view of the runtime JPack handed to a catalog-settings-changed action, giving the
 * catalog name and numeric ID with null and -1 as defaults. Both keys are built from the same
 * four-character tags that FieldValueChangedConditionRuntimeData uses for its catalog entries.
 */
package com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class CatalogSettingsChangedConditionRuntimeData extends RecordPackWrapper
{
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_NAME = JPack.buildKey("Ctlg");
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_ID = JPack.buildKey("CtgI");

	public CatalogSettingsChangedConditionRuntimeData(JPack coreData)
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
}
