/*
 * Exposes a report result as rows of item identifiers from one named table.
 */
package com.norridex.cumulus.server.esp.modules.reportgenerator;

import com.norridex.cumulus.ItemIdentifier;

public interface ResultDataItemList
{
	int getRowCount();

	String getTableName();

	ItemIdentifier getItemIdentifierAt(int row);
}
