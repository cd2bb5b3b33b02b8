package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * Manages a list of permissions this role has, either globally or in specific catalogs
 */
public class RolePermissions extends GenericObjects
{

	/**
	 * Permissions are kept either globally (null context) or per catalog name within the same
	 * data.
	 */
	RolePermissions(AuthenticationManager authenticationManager, JPack data)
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
	 * Grant a permission to this role.
	 * 
	 * @param sPermission
	 *            the name of the permission to grant
	 */
	public void addPermission(String sPermission)
	{
		addObject(sPermission);
	}

	/**
	 * Revoke a global permission from this role
	 * 
	 * @param sPermission
	 *            the permission to remove
	 */
	public void removePermission(String sPermission)
	{
		removeObject(sPermission);
	}

	/**
	 * Returns a list of all global permissions.
	 * 
	 * @return a list of permission names
	 */
	public List getPermissions()
	{
		// Passing null selects the global permissions only. Catalog-specific ones are read via
		// getPermissions(String).
		return getObjectNames(getIDsForObject(null));
	}

	/**
	 * Add a specific permissions to a role. The set of permissions is stored per catalog in this role
	 * 
	 * @param catalogName
	 *            the catalog that should be secured with the given permission
	 * @param sPermission
	 *            the permission
	 */
	public void addPermission(String catalogName, String sPermission)
	{
		addObject(catalogName, sPermission);
	}

	/**
	 * Removes a catalog specific permission from the set of permissions of this role
	 * 
	 * @param catalogName
	 *            the catalog that should no longer be secured with the given permission
	 * @param sPermission
	 *            permission to omit
	 */
	public void removePermission(String catalogName, String sPermission)
	{
		// Only the entry for this catalog is removed. A global permission of the same name is
		// unaffected.
		removeObject(catalogName, sPermission);
	}

	/**
	 * Get the permissions that are to be applied on a specific catalog
	 * 
	 * @param catalogName
	 *            the catalog for which the permission list applies
	 * @return a list of permissions for the given catalog
	 */
	public List<String> getPermissions(String catalogName)
	{
		return getObjectNames(getIDsForObject(catalogName));
	}
}
