package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

import java.util.HashSet;
import java.util.Set;

/**
 * A role backed by packed data. Each nested section (permissions, conversions, user names,
 * catalogs, restrictors) gets a sub-manager on first access. It is registered under its key, so
 * later calls return the same instance and its edits are part of what this role holds. save()
 * hands the whole role to the authentication manager.
 */
public class Role extends BaseManager
{
	protected static final int KEY_NAME = JPack.buildKey("RNam");
	protected static final int KEY_PERMISSIONS = JPack.buildKey("Perm");
	protected static final int KEY_CONVERSIONS = JPack.buildKey("Conv");
	protected static final int KEY_SERVER_PERMISSIONS = JPack.buildKey("SPrm");
	protected static final int KEY_NAMES = JPack.buildKey("Name");
	protected static final int KEY_GLOBAL_OBJ = JPack.buildKey("Glob");
	protected static final int KEY_CATALOGS = JPack.buildKey("Cata");
	protected static final int KEY_CATALOG_NAME = JPack.buildKey("CNam");
	protected static final int KEY_CATALOG_OBJ = JPack.buildKey("CObj");
	protected static final int KEY_ROLE_CATALOGS = JPack.buildKey("Cats");
	protected static final int KEY_USER_NAMES = JPack.buildKey("UNms");
	protected static final int KEY_AHS = JPack.buildKey("AHST");
	protected static final int KEY_RVS = JPack.buildKey("RCVW");
	protected static final int KEY_CVS = JPack.buildKey("CTVW");
	protected static final int KEY_AA = JPack.buildKey("AASt");
	protected static final int KEY_METADATA_TEMPLATES = JPack.buildKey("MDTL");
	protected static final int KEY_PERMISSION_TEMPLATES = JPack.buildKey("PeTL");
	protected static final int KEY_RECORD_QUERIES = JPack.buildKey("RQry");
	protected static final int KEY_CATEGORY_QUERIES = JPack.buildKey("CQry");
	protected static final int KEY_PRINT_SETS = JPack.buildKey("PrtS");
	protected static final int KEY_RECORD_FILTERS = JPack.buildKey("RecF");
	protected static final int KEY_CATALOG_TEMPLATES = JPack.buildKey("CaTp");
	protected static final int KEY_COLLECTIONS = JPack.buildKey("Cols");
	protected static final int KEY_SCHEDULER_JOBS = JPack.buildKey("Schd");
	protected static final int KEY_REPORT_SETS = JPack.buildKey("Repo");
	protected static final int KEY_LIVE_FILTERING = JPack.buildKey("LQer");
	protected static final int KEY_DEPARTMENT_ID = JPack.buildKey("Dept");
	private AuthenticationManager m_mgr;

	/**
	 * this constructor is only used internally.
	 * 
	 * @param mgr
	 *            the authentication manager this role belongs to
	 * @param data
	 *            the packed role data
	 */
	Role(AuthenticationManager mgr, JPack data)
	{
		super(data, null);
		m_mgr = mgr;
	}
	
	/** @see BaseManager#save */
	@Override
	public void save()
	{
		// A CumulusException from the manager is rethrown, so save() returns normally only when
		// the role was stored.
		try
		{
			m_mgr.saveRole(this);
		}
		catch (CumulusException e)
		{
			throw e;
		}
	}

	/**
	 * sets the name of this role
	 * 
	 * @param value
	 *            the name to use
	 */
	void setName(String value)
	{
		setOption(KEY_NAME, value);
	}

	/**
	 * get the role name
	 * 
	 * @return the name of the role
	 */
	public String getName()
	{
		// An empty string is returned when no name is stored.
		return getOption(KEY_NAME, "");
	}
	
	public int getDepartmentID()
	{
		// -1 is returned when no department is stored.
		return getOption(KEY_DEPARTMENT_ID, -1);
	}
	
	public void setDepartmentID(int id)
	{
		setOption(KEY_DEPARTMENT_ID, id);
	}
	

	public CatalogNames getCatalogNames()
	{
		// The first call builds the manager from the stored package and registers it. Later calls
		// return that registered instance, so its in-memory changes are not lost between calls.
		CatalogNames catalogNames = (CatalogNames) getBaseManager(KEY_CATALOGS);
		if (catalogNames == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_CATALOGS);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			catalogNames = new CatalogNames(values);
			// Registering under KEY_CATALOGS ties this manager to that key, so a later call does
			// not rebuild it from the stored package.
			register(KEY_CATALOGS, catalogNames);
		}
		return catalogNames;
	}

	/**
	 * Returns the server permissions granted to this role
	 * 
	 * @return the permissions stored in a ServerPermissions object
	 */
	public ServerPermissions getServerPermissions()
	{
		// This follows the same lazy pattern as getCatalogNames(), but the manager also receives
		// the authentication manager.
		ServerPermissions serverPermissions = (ServerPermissions) getBaseManager(KEY_SERVER_PERMISSIONS);
		if (serverPermissions == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_SERVER_PERMISSIONS);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			serverPermissions = new ServerPermissions(m_mgr, values);
			register(KEY_SERVER_PERMISSIONS, serverPermissions);
		}
		return serverPermissions;
	}

	/**
	 * Returns the permissions for this role
	 * 
	 * @return RolePermissions object
	 */
	public RolePermissions getRolePermissions()
	{
		// This manager is keyed by KEY_PERMISSIONS, not KEY_SERVER_PERMISSIONS.
		RolePermissions rolePermissions = (RolePermissions) getBaseManager(KEY_PERMISSIONS);
		if (rolePermissions == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_PERMISSIONS);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			rolePermissions = new RolePermissions(m_mgr, values);
			register(KEY_PERMISSIONS, rolePermissions);
		}
		return rolePermissions;
	}

	/**
	 * Returns an object which is used to configure and store the live filtering settings of this role
	 * 
	 * @return the LiveFiltering object
	 */
	public LiveFiltering getLiveFiltering()
	{
		LiveFiltering liveFiltering = (LiveFiltering) getBaseManager(KEY_LIVE_FILTERING);
		if (liveFiltering == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_LIVE_FILTERING);
			}
			catch (JPack.NoSuchElementException e)
			{
				// Unlike the other sections, a missing live filtering package falls back to an
				// empty list pack rather than a record pack.
				values = JPack.newListPack();
			}
			liveFiltering = new LiveFiltering(m_mgr, values);
			register(KEY_LIVE_FILTERING, liveFiltering);
		}
		return liveFiltering;

	}


	/**
	 * Returns the object holding names of conversions this role is allowed to use
	 * 
	 * @return the RoleConversions object
	 */
	public RoleConversions getRoleConversions()
	{
		// This is created and cached like the other sections, keyed by KEY_CONVERSIONS.
		RoleConversions roleConversions = (RoleConversions) getBaseManager(KEY_CONVERSIONS);
		if (roleConversions == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_CONVERSIONS);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			roleConversions = new RoleConversions(m_mgr, values);
			register(KEY_CONVERSIONS, roleConversions);
		}
		return roleConversions;
	}
	
	/**
	 * Returns an object that holds the usernames bound to this role.
	 * @return object that holds user names
	 */
	public UserNames getUserNames()
	{
		UserNames userNames = (UserNames) getBaseManager(KEY_USER_NAMES);
		if (userNames == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(KEY_USER_NAMES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			userNames = new UserNames(values);
			register(KEY_USER_NAMES, userNames);
		}
		return userNames;
	}
	
	//--------------------------------------EntityRestrictors---------------------------------------
	protected EntityRestrictor getEntityRestrictor(int key)
	{
		EntityRestrictor manager = (EntityRestrictor) getBaseManager(key);
		if (manager == null)
		{
			JPack values = null;
			try
			{
				values = coreData.getPackage(key);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();// this will probably not be used. just to prevent null pointer exception
			}
			manager = new EntityRestrictor(m_mgr, values);
			register(key, manager);
		}
		return manager;
	}
	
	/**
	 * @return the AssetHandlingSets entityRestrictor
	 */
	public EntityRestrictor getAssetHandlingSets()
	{
		return getEntityRestrictor(KEY_AHS);
	}
	
	/**
	 * @return the RecordViewSets entityRestrictor
	 */
	public EntityRestrictor getRecordViewSets()
	{
		return getEntityRestrictor(KEY_RVS);
	}
	
	/**
	 * @return the CategoryViewSets entityRestrictor
	 */
	public EntityRestrictor getCategoryViewSets()
	{
		return getEntityRestrictor(KEY_CVS);
	}
	
	/**
	 * @return the AssetActions entityRestrictor
	 */
	public EntityRestrictor getAssetActions()
	{
		return getEntityRestrictor(KEY_AA);
	}
	
	/**
	 * @return the Metadata Templates entityRestrictor
	 */
	public EntityRestrictor getMetadataTemplates()
	{
		return getEntityRestrictor(KEY_METADATA_TEMPLATES);
	}

	/**
	 * @return the Permission templates entityRestrictor
	 */
	public EntityRestrictor getPermissionTemplates()
	{
		return getEntityRestrictor(KEY_PERMISSION_TEMPLATES);
	}
	
	/**
	 * @return the Record query entityRestrictor
	 */
	public EntityRestrictor getRecordQueries()
	{
		return getEntityRestrictor(KEY_RECORD_QUERIES);
	}
	
	/**
	 * @return the PrintSets entityRestrictor
	 */
	public EntityRestrictor getPrintSets()
	{
		return getEntityRestrictor(KEY_PRINT_SETS);
	}
	
	/**
	 * @return the RecordFilters entityRestrictor
	 */
	public EntityRestrictor getRecordFilters()
	{
		return getEntityRestrictor(KEY_RECORD_FILTERS);
	}
	
	/**
	 * @return the CategoryQueries entityRestrictor
	 */
	public EntityRestrictor getCategoryQueries()
	{
		return getEntityRestrictor(KEY_CATEGORY_QUERIES);
	}
	
	/**
	 * @return the Catalog Templates entityRestrictor
	 */
	public EntityRestrictor getCatalogTemplates()
	{
		return getEntityRestrictor(KEY_CATALOG_TEMPLATES);
	}
	
	/**
	 * @return the Collections entityRestrictor
	 */
	public EntityRestrictor getCollections()
	{
		return getEntityRestrictor(KEY_COLLECTIONS);
	}
	
	/**
	 * @return the Scheduler Jobs entityRestrictor
	 */
	public EntityRestrictor getSchedulerJobs()
	{
		return getEntityRestrictor(KEY_SCHEDULER_JOBS);
	}
	
	/**
	 * @return the ReportSets entityRestrictor
	 */
	public EntityRestrictor getReportSets()
	{
		return getEntityRestrictor(KEY_REPORT_SETS);
	}
	
	
	/**
	 * Holds the user names as a set. savePack() is overridden because the names are not
	 * inserted by index, so generating the packed value is handled in this method
	 */
	public class UserNames extends ListPackManager
	{
		Set<String> usernames = new HashSet<String>();
		UserNames(JPack coreData)
		{
			super(coreData, null);
			init();
		}
		
		//fill our set of usernames
		private void init()
		{
			// An entry that cannot be read as a string is skipped, so the set may hold fewer names
			// than countItems().
			int count = coreData.countItems();
			for(int i=0;i<count;++i)
			{
				try
				{
					String name = coreData.getStringAt(i);
					usernames.add(name);
				}
				catch (JPack.NoSuchElementException e)
				{
				}
			}
		}
		
		/**
		 * @return a set containing all users bound to this role
		 */
		public Set<String> getUsernames()
		{
			//user may want to change this set, so don't give a direct reference to it
			return new HashSet<String>(usernames); 
		}
		
		/**
		 * @param name
		 *            the login name of a user that should be bound to this role
		 */
		public void addUser(String name)
		{
			// The change is kept only in the set and reaches coreData only when savePack()
			// rebuilds it.
			usernames.add(name);
		}
		
		/**
		 * @param name
		 *            the login name of a user that should no longer be bound to this role
		 */
		public void removeUser(String name)
		{
			usernames.remove(name);
		}

		@Override
		public synchronized JPack savePack()
		{
			// coreData is replaced by a fresh list pack on every save. Items come out in HashSet
			// iteration order, so positions can differ from the loaded data.
			coreData = JPack.newListPack();
			for(String s : usernames)
			{
				coreData.putStringAt(s);
			}
			return coreData;
		}
	}
	
	/**
	 * Catalog names are held as a set with the same load and save behaviour as UserNames. Adding a
	 * name does not check that such a catalog exists.
	 */
	public class CatalogNames extends ListPackManager
	{
		Set<String> catalogNames = new HashSet<String>();
		CatalogNames(JPack coreData)
		{
			super(coreData, null);
			init();
		}
		
		//fill our set of catalog names
		private void init()
		{
			// An entry that cannot be read as a string is skipped.
			int count = coreData.countItems();
			for(int i=0;i<count;++i)
			{
				try
				{
					String name = coreData.getStringAt(i);
					catalogNames.add(name);
				}
				catch (JPack.NoSuchElementException e)
				{
				}
			}
		}
		
		/**
		 * @return a set containing all catalognames that this role can access
		 */
		public Set<String> getCatalogNames()
		{
			//user may want to change this set, so don't give a direct reference to it
			return new HashSet<String>(catalogNames); 
		}
		
		/**
		 * grant access on a catalog to this role. this does not help to create a catalog
		 * 
		 * @param name
		 *            the name of an existing catalog
		 */
		public void addCatalog(String name)
		{
			catalogNames.add(name);
		}
		
		/**
		 * revoke access on a catalog from this role
		 * 
		 * @param name
		 *            the name of the catalog
		 */
		public void removeCatalog(String name)
		{
			catalogNames.remove(name);
		}

		@Override
		public synchronized JPack savePack()
		{
			// coreData is rebuilt from the set on each save, in HashSet iteration order.
			coreData = JPack.newListPack();
			for(String s : catalogNames)
			{
				coreData.putStringAt(s);
			}
			return coreData;
		}
		
		
	}
}
