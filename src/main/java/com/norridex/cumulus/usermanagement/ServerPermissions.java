package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * Manages the server permissions of a role
 */
public class ServerPermissions extends GenericObjects
{
	ServerPermissions(AuthenticationManager authenticationManager, JPack data)
	{
		super(authenticationManager, data);
	}

	/**
	 * Grant a server permission to this role.
	 * 
	 * @param sPermission
	 *            the name of the server permission to grant
	 */
	public void addServerPermission(String sPermission)
	{
		addObject(sPermission);
	}

	/**
	 * Revoke a server permission
	 * 
	 * @param sPermission
	 *            the permission to remove
	 */
	public void removeServerPermission(String sPermission)
	{
		removeObject(sPermission);
	}

	/**
	 * Returns a list of all server permissions associated with this role
	 * 
	 * @return a list of all server permission names
	 */
	public List<String> getServerPermissions()
	{
		return getObjectNames(getIDsForObject(null));
	}

	/**
	 * No context IDs are set up here, so all server permissions are read and written without a
	 * catalog context, using null.
	 */
	@Override
	protected void initObjectIDs()
	{
		/*
		 * we skip the init phase here because we don't need context IDs for the server permissions
		 */
	}
}
