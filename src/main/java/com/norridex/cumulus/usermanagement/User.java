package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.UserContextPredefinedFields;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

import java.util.HashSet;
import java.util.Set;

/**
 * This class holds information about a single user
 * 
 * <p>
 * Users cannot be instantiated in the program directly, they have to be retrieved from the AuthenticationManager.
 * </p>
 * 
 * <p>
 * the tags under which user information is packed are as following: <blockquote><code>
 * <xmp>
 * <LNam> User Name ('Jane Sample') <FVal> Field Values <Rols> Role names as list-pack: (counters) <Dept> Department ID
 * </xmp>
 * </code></blockquote>
 * </p>
 */
public class User extends BaseManager
{
	private static final int KEY_NAME = JPack.buildKey("LNam");
	private static final int KEY_FIELD_VALUES = JPack.buildKey("FVal");
	private static final int KEY_ROLES = JPack.buildKey("Rols");
	private static final int KEY_DEPARTMENT_ID = JPack.buildKey("Dept");
	private AuthenticationManager authenticationManager;
	/**
	 * This caches the stored login name after the first getName() call. It is reset to null
	 * whenever setName() changes the stored value.
	 */
	private String name = null;

	User(AuthenticationManager mgr, JPack data)
	{
		super(data, null);
		this.authenticationManager = mgr;
	}

	/**
	 * @return returns the name of this user
	 */
	public String getName()
	{
		// An unset name is cached as the empty string.
		if (name == null)
		{
			name = getOption(KEY_NAME, "");
		}
		return name;
	}

	/**
	 * Sets the name of this user
	 * 
	 * @param value
	 *            the new name to use
	 */
	void setName(String value)
	{
		// The cache is cleared before the new value is stored, so the next getName() reads the
		// updated option.
		this.name = null; // remove cached value
		setOption(KEY_NAME, value);
		// The login name field value is updated along with the option, so getName() and the field
		// values report the same name.
		getFieldValues().getFieldValue(UserContextPredefinedFields.FID_LOGIN_NAME).setFieldValue(value);
	}

	/**
	 * Returns the department id the user is assigned to
	 * 
	 * @return the department id
	 */
	public int getDepartmentID()
	{
		return getOption(KEY_DEPARTMENT_ID, -1);
	}

	/**
	 * 
	 * Sets the department id
	 * 
	 * @param id
	 *            the department id
	 */
	public void setDepartmentID(int id)
	{
		setOption(KEY_DEPARTMENT_ID, id);
	}

	/**
	 * Returns whether or not this user is active
	 * 
	 * @return true or false
	 */
	public boolean isActive()
	{
		// The result is false when the login active field is absent or holds null. A non-Boolean
		// value would fail the cast with a ClassCastException.
		boolean result = false;
		FieldValues fieldValues = getFieldValues();
		FieldValue fieldValue = fieldValues.getFieldValue(UserContextPredefinedFields.FID_LOGIN_ACTIVE);
		if (fieldValue != null)
		{
			Boolean bool = (Boolean) fieldValue.getValue();
			if (bool != null)
			{
				result = bool.booleanValue();
			}
		}
		return result;
	}

	/**
	 * Returns the user specific field values
	 * 
	 * @return a FieldValues object
	 */
	public FieldValues getFieldValues()
	{
		// Created on first access and cached under KEY_FIELD_VALUES, so changes to field values
		// persist across calls.
		FieldValues fieldValues = (FieldValues) getBaseManager(KEY_FIELD_VALUES);
		if (fieldValues == null)
		{
			JPack values;
			try
			{
				values = coreData.getPackage(KEY_FIELD_VALUES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newListPack(); // empty package just to prevent null pointer exception
			}
			fieldValues = new FieldValues(values, authenticationManager);
			register(KEY_FIELD_VALUES, fieldValues);
		}
		return fieldValues;
	}

	/**
	 * Returns a RoleNames object, the way to access roles the user has
	 * 
	 * @return RoleNames object
	 */
	public RoleNames getRoleNames()
	{
		return getRoleNamesManager();
	}

	private RoleNames getRoleNamesManager()
	{
		RoleNames roleNames = (RoleNames) getBaseManager(KEY_ROLES);
		if (roleNames == null)
		{
			JPack values;
			try
			{
				values = coreData.getPackage(KEY_ROLES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newListPack(); // empty package just to prevent null pointer exception
			}
			roleNames = new RoleNames(values, authenticationManager);
			register(KEY_ROLES, roleNames);
		}
		return roleNames;
	}

	/**
	 * Adds the name of the given role to the roles of this user
	 * 
	 * @param role
	 *            the role to add
	 */
	public void addRole(Role role)
	{
		RoleNames roleNames = getRoleNamesManager();
		// Only the role's name is stored. Renaming the role afterwards leaves this user pointing
		// at the old name.
		roleNames.addRole(role.getName());
	}

	public void removeRole(String roleName)
	{
		RoleNames roleNames = getRoleNamesManager();
		roleNames.removeRole(roleName);
	}

	/** @see BaseManager#save */
	@Override
	public void save()
	{
		try
		{
			authenticationManager.saveUser(this);
		}
		catch (CumulusException e)
		{
			throw e;
		}
	}

	/**
	 * This class is a ListPackManager object. Since roles are not stored by index, this object uses a set. The savePack()
	 * method has been overridden to do things by name instead of adding on to an index.
	 */
	public static class RoleNames extends ListPackManager
	{
		/**
		 * Role names are loaded once into this set. Duplicates in the stored list collapse, and
		 * stored order is not kept.
		 */
		Set<String> names = null;
		private AuthenticationManager authenticationManager;

		RoleNames(JPack coreData, AuthenticationManager authenticationManager)
		{
			super(coreData, null);
			this.authenticationManager = authenticationManager;
			names = new HashSet<String>();
			int count = coreData.countItems();
			for (int i = 0; i < count; ++i)
			{
				try
				{
					names.add(coreData.getStringAt(i));
				}
				catch (JPack.NoSuchElementException e)
				{
					// we checked against countItems, so this should never happen and we can ignore it. still the compiler complains
				}
			}
		}

		/** @return a set of role names */
		public Set<String> getNames()
		{
			// A copy is returned, so changes to it do not alter this user's roles. Use addRole()
			// and removeRole() instead.
			return new HashSet<String>(names);
		}

		public void addRole(String roleName)
		{
			names.add(roleName);
		}

		public void removeRole(String roleName)
		{
			names.remove(roleName);
		}

		@Override
		public synchronized JPack savePack()
		{
			// coreData is rebuilt from the set on every save, in HashSet iteration order.
			coreData = JPack.newListPack();
			for (String name : names)
			{
				coreData.putStringAt(name);
			}
			return coreData;
		}
	}
}
