package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;

/**
 * Represents a user role in the list of all valid permission user roles.
 *
 * @see User
 */
public final class Role extends UserRoleBase {
	/**
	 * Roles are built only from stored role packs.
	 */
	Role(JPack coreData)
	{
		super(coreData);
	}
}
