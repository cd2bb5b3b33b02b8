package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * Manages a list of conversion names this role may access. The names may either be bound to the role globally or to be used in
 * specific catalogs this role has access to.
 */
public class RoleConversions extends GenericObjects
{
	/**
	 * Global entries and per-catalog entries live in the same data. The catalog name, or null for
	 * global, selects between them.
	 */
	RoleConversions(AuthenticationManager authenticationManager, JPack data)
	{
		super(authenticationManager, data);
	}

	/** @see GenericObjects#getObjectNames */
	@Override
	public List getObjectNames()
	{
		return super.getObjectNames();
	}

	/**
	 * Globally grant access to a conversion by name to the current role. A conversion name is the command that invokes the
	 * conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @param sConversion
	 *            the conversion name as it appears in the XML file
	 */
	public void addConversion(String sConversion)
	{
		addObject(sConversion);
	}

	/**
	 * Revoke global access to a conversion by name from the current role. A conversion name is the command that invokes the
	 * conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @param sConversion
	 *            the conversion name as it appears in the XML file
	 */
	public void removeConversion(String sConversion)
	{
		removeObject(sConversion);
	}

	/**
	 * Returns a list of all conversions that are globally available to this role. A conversion name is the command that invokes
	 * the conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @return a list of conversion names
	 */
	public List getConversions()
	{
		// A null context selects the globally granted conversions. Per-catalog grants are not
		// included here.
		return getObjectNames(getIDsForObject(null));
	}

	/**
	 * Grant access to a conversion by name in a specific catalog to the current role. A conversion name is the command that
	 * invokes the conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @param catalogName
	 *            the catalog name on which this role should get access
	 * @param sConversion
	 *            the conversion name as it appears in the XML file
	 */
	public void addConversion(String catalogName, String sConversion)
	{
		// A grant made here applies only to the named catalog and does not show up in
		// getConversions().
		addObject(catalogName, sConversion);
	}

	/**
	 * Revoke access of a conversion by name in a specific catalog from the current role. A conversion name is the command that
	 * invokes the conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @param catalogName
	 *            the catalog name on which this role should lose access
	 * @param sConversion
	 *            the conversion name as it appears in the XML file
	 */
	public void removeConversion(String catalogName, String sConversion)
	{
		// Only the grant for this catalog is removed. A global grant of the same conversion stays
		// in place.
		removeObject(catalogName, sConversion);
	}

	/**
	 * Returns a list of all conversions that are available to this role in a specific catalog. A conversion name is the command
	 * that invokes the conversion in the XML data, e.g. "1", "full", "ogg", etc
	 * 
	 * @param catalogName
	 *            the catalog name for which the conversions should get returned
	 * @return a list of conversion names
	 */
	public List getConversions(String catalogName)
	{
		// This returns only the conversions granted for this catalog, not the global ones.
		return getObjectNames(getIDsForObject(catalogName));
	}

}
