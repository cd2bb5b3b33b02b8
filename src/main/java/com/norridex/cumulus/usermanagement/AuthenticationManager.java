package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.usermanagement.event.AuthenticatorListener;
import com.norridex.cumulus.usermanagement.event.BaseUserManagementEventObject;
import com.norridex.cumulus.usermanagement.event.DepartmentStructureChangedEvent;
import com.norridex.cumulus.usermanagement.event.FieldEvent;
import com.norridex.cumulus.usermanagement.event.RoleEvent;
import com.norridex.cumulus.usermanagement.event.UserEvent;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Central class for accessing authentication settings such as product permissions,
 * roles, departments, available catalogs, and other global user management settings.
 * An instance of this class can be retrieved by calling
 * {@link com.norridex.cumulus.usermanagement.AuthenticationManager#getAuthenticationManager(com.norridex.cumulus.Server)}.
 *
 * @see com.norridex.cumulus.usermanagement.User
 * @see com.norridex.cumulus.usermanagement.Role
 * @see com.norridex.cumulus.usermanagement.UserFieldDefinition
 */
public class AuthenticationManager {
	/**
	 * Shared by all instances and resolved through this class's loader. Department.installNoValue
	 * reads its localized no-department label from here.
	 */
	private static final BundleCache	bundleHelper = BundleCache.getCacheInstance(
		AuthenticationManager.class.getClassLoader(), "cjc" );

	/**
	 * Static, so listeners of every manager share one registry, each keyed by its manager's
	 * m_native handle. The static fire helpers look up listeners here by that handle.
	 */
	private static EventManager<AuthenticationManager, AuthenticatorListener<AuthenticationManager>, BaseUserManagementEventObject<AuthenticationManager>> authenticationEventManager = new
		EventManager<>();

	/**
	 * Four-character tags become int keys through JPack.buildKey. They must match the tags used by
	 * the packs read with them.
	 */
	protected static final int KEY_FIELD_UID   = JPack.buildKey( "GUID" );
	protected static final int KEY_FIELD_VALUE = JPack.buildKey( "Valu" );
	protected static final int KEY_NAME        = JPack.buildKey( "LNam" );
	protected static final int KEY_FIELD_VALUES        = JPack.buildKey( "FVal" );
	/**
	 * Codes for the eventItemType argument of fireUserRoleItemEvent.
	 */
	private final static int    EVENT_ITEM_TYPE_USER = 0;
	private final static int    EVENT_ITEM_TYPE_ROLE = 1;

	/**
	 * Native Delimiter for Table-permission strings of the form getRoleTablePermissions():
	 * Consists of the concatenated form
	 * <tt>path{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}permission</tt>
	 */
	public static final String TABLE_PERMISSION_SEPARATOR = "{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}";

    /**
     * Handle to the native peer, set only by the constructor. It also serves as the key for
     * listener registration and is released by finalizeNative1.
     */
    private long m_native = 0;
    private Server server;
    /**
     * Lazily built map of field definitions by GUID; null means not yet loaded.
     * createFieldDefinition, saveFieldDefinition and deleteFieldDefinition do not touch it, so
     * call clearFieldDefinitionCache to see such changes.
     */
    private Map<GUID,UserFieldDefinition> userFieldDefinitionsCache = null;

    /**
     * Private, so code outside this class obtains instances only through getAuthenticationManager.
     * The native factory supplies ptr.
     */
    private AuthenticationManager( long ptr, Server server ) {
        m_native = ptr;
        this.server = server;
    }

	/**
	 * Used when in embedded mode. Open a connection to a server and
	 * create an authentication manager. The user specified will typically be
	 * <var>ROOT</var> for standard authentication mode
	 * and <var>SYSTEM</var> for enterprise mode.
	 * @param sServer Path to the server
	 * @param sLogin Username for login
	 * @param sPassword Password for login
	 * @throws CumulusException if database internal error occurred
	 * @throws ServerNotFoundException if server could not be found at the given path
	 * @throws LoginFailedException if the login did not succeed
	 * @throws PasswordExpiredException if the password of the user has expired
     * @deprecated use {@link #getAuthenticationManager(Server)} instead
	 */
	@Deprecated
	public static AuthenticationManager getAuthenticationManager( String sServer, String sLogin, String sPassword )
		throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException {
        // Opens a new server connection on every call, with the first two arguments fixed.
        Server server = Server.openConnection( "tbn-yjo-ilc-evo-gnw-mdl", true, sServer, sLogin, sPassword );
        return getAuthenticationManager( server );
    }

    /**
     * Creates a new authentication manager. The user specified will typically be
     * <var>ROOT</var> for standard authentication mode
     * and <var>SYSTEM</var> for enterprise mode.
     * @param server The server you want to work with.
     * @return Authentication manager connected to the given server.
     * @throws CumulusException If internal error occurred in database aspects
     */
	public static AuthenticationManager getAuthenticationManager( Server server ) throws CumulusException {
		return getAuthenticationManager1( server );
	}

    static private native AuthenticationManager getAuthenticationManager1( Server server ) throws
        CumulusException;

    /**
     * Gets the underlying session, which contains also the server.
     * @return session for this authentication manager
     */
    public CumulusSession getCumulusSession() {
        return server.getCumulusSession();
    }

    //---------------------------------------------------------------
    // Field definitions
    //---------------------------------------------------------------
	
	/**
	 * Returns an array of GUIDs for all available user field definitions.
	 * @return An array of all field definition's GUIDs.
	 * @throws CumulusException
	 */
	public GUID[] getFieldDefinitionGUIDsAsArray() throws CumulusException {
		return getFieldDefinitionGUIDs1();
	}

	private native GUID[] getFieldDefinitionGUIDs1();

    //---------------------------------------------------------------
    // Users
    //---------------------------------------------------------------

	/**
	 * Gets a list of full user names (aka login names) sorted according to the
	 * current locale.
	 * @return All known users of the current user database or an empty list if there are none.
	 * @throws CumulusException if internal error occurred in database aspects
	 */
	public String[] getUserNamesAsArray() throws CumulusException {
		return getUserNames1();
	}

	private native String[] getUserNames1();

    /**
     * Gets all role names as an array of strings.
     * @return All available roles of the current user database or an empty list if there is none.
	 * @throws CumulusException
     */
    public String[] getRoleNamesAsArray() throws CumulusException {
        return getRoleNames1();
    }

    private native String[] getRoleNames1();

    /**
     * Gets the roles the given user has as an array of role names.
     * @param sUser name of the user
     * @return The roles to which <var>user</var> belongs or an empty array if there are none.
	 * @throws CumulusException
     */
    public String[] getUserRoleNamesAsArray( String sUser ) throws CumulusException {
		// Loads the complete user only to read its role names. The array follows the set's
		// iteration order, which need not be sorted.
		Set<String> names = getUser( sUser ).getRoleNames().getNames();
        return names.toArray( new String[names.size()] );
    }

    private native JPack getUsersFieldValuesPack1( GUID[] fields ) throws CumulusException;

    /**
     * Builds User objects that hold only the values of the requested fields. Items the list pack
     * cannot return as packages are skipped, so the result may be shorter than the item count.
     */
    public List<User> getStrippedUsers( GUID[] guids ) throws CumulusException{
        JPack listOfUsers = getUsersFieldValuesPack1( guids );
		final int counter = listOfUsers.countItems();
        // Capacity matches the item count, which is an upper bound on the number of users added.
        List<User> result = new ArrayList<>( counter );
		for ( int i = 0; i < counter; i++ ) {
            try {
			    JPack user = listOfUsers.getPackageAt( i );
			    result.add( new User( this, user ) );
            } catch ( JPack.NoSuchElementException e ) {
                // just ignore
            }
		}
        return result;
    }


    /**
     * Returns a class containing different server settings.
     * The settings are off several maintained lists with the
     * ability to queries lists associated names.
     * @return A class containing many server settings and a few helper methods.
     * @throws CumulusException
     */
    public ServerSettings getServerSettings() throws CumulusException {
        // Each call builds a new ServerSettings from a fresh native read. Its lists are cached
        // only within that instance.
        return new ServerSettings( getServerSettingsData1() );
    }

    private native JPack getServerSettingsData1() throws CumulusException;

    /**
     * Gets an array of user field definition for further reference.
     * @return array of all field definition, or even an empty array if there
     * are none
     * @throws CumulusException
     */
    public UserFieldDefinition[] getFieldDefinitions() throws CumulusException {
        // get the raw field definition packs
        byte[][] fdefs = getFieldDefinitionsData1();
        // wrap each one into a field definition
        UserFieldDefinition[] fields = new UserFieldDefinition[fdefs.length];
        for (int i=0; i<fdefs.length; i++) {
            // Each raw byte array becomes its own JPack. The result keeps the native order and has
            // one entry per array.
            fields[i] = new UserFieldDefinition( this, new JPack( fdefs[i] ) );
        }
        return fields;
    }

    private native byte[][] getFieldDefinitionsData1() throws CumulusException;

    /**
     * Gets the user field definition corresponding to the given GUID.
     * The field definitions are cached on first access.
     * @param guid of the field definition to query
     * @return the field definition if it exists, or <var>null</var> otherwise
     * @throws CumulusException
     */
    public synchronized UserFieldDefinition getFieldDefinition( GUID guid ) throws CumulusException {
        // The first lookup loads every definition in one native call. Later lookups are map reads
        // that return null for unknown GUIDs until the cache is cleared.
        if ( null == userFieldDefinitionsCache ) {
            final UserFieldDefinition[] fieldDefinitions = getFieldDefinitions();
            userFieldDefinitionsCache = new HashMap<>( fieldDefinitions.length );
            for ( UserFieldDefinition fieldDefinition : fieldDefinitions ) {
                // If two definitions report the same GUID, the later one in native order replaces
                // the earlier.
                userFieldDefinitionsCache.put( fieldDefinition.getGUID(), fieldDefinition );
            }
        }
        return userFieldDefinitionsCache.get( guid );
    }

    /**
     * Clears the internal cache of this manager.
     * This can be usefull to get up-to date data for the fieldcache, for
     * example when changes have been done in an other client.
     */
    public synchronized void clearFieldDefinitionCache() {
        // The next getFieldDefinition call reloads all definitions from the server.
        userFieldDefinitionsCache = null;
    }

    /**
     * Creates a new Field Definition within your current database.
     *
     * @param sName Name of the field to be created.
     * @param type Type of the field, one of {@link com.norridex.cumulus.constants.FieldTypes FieldTypes}
     * @return New User Field Definition that can be edited and
     * can be persisted using the {@link #saveFieldDefinition(UserFieldDefinition)}
     * method.
     * @throws CumulusException If internal error occurred in database aspects.
     */
    public UserFieldDefinition createFieldDefinition( String sName,
                                                      int type ) throws
            CumulusException {
        // The GUID is created here on the Java side. The returned definition is persisted only
        // through saveFieldDefinition and is not added to the cache.
        return new UserFieldDefinition(this, createFieldDefinition1( new GUID(), sName, type ));    
    }

    private native JPack createFieldDefinition1( GUID guid, String sName, int type ) throws CumulusException;

    /**
	 * Deletes a field definition.
	 * @param guid the fields guid to delete
	 * @throws CumulusException if database internal error occurred
	 */
	public void deleteFieldDefinition( GUID guid ) throws CumulusException {
		deleteFieldDefinition1( guid );
	}

	private native void deleteFieldDefinition1( GUID guid ) throws CumulusException;
	
    //----------------------------------------------------------------
    // User management
    //----------------------------------------------------------------

    /**
     * User class for the given user.
     *
     * @param sUser clear text name of the user
     * @return preloaded user
     * @throws CumulusException if the user doesn't exist
     */
    public User getUser( String sUser ) throws CumulusException {
        // Every call reads from the server; User objects are not cached by this manager.
        return new User( this, getUserData1( sUser ) );
    }

    private native JPack getUserData1(
        String sUser ) throws CumulusException;

	/**
     * Creates a new user and returns the User class associated with it.
     */
    public User createUser( String sUserName ) throws CumulusException {
        return new User( this, createUser1( sUserName ) );
    }

    private native JPack createUser1(
        String sUserName ) throws CumulusException;

	/**
	 * Deletes the given user.
	 *
	 * @param sUserName the user to delete
	 */
	public void deleteUser( String sUserName ) throws CumulusException {
        deleteUser1( sUserName );
	}

    private native void deleteUser1( String sUserName ) throws
        CumulusException;

    //----------------------------------------------------------------
    // Role management
    //----------------------------------------------------------------

    /**
     * Gets the role with the given name from the database.
     *
     * @param sRole name of the role
     * @return Role class associated with the given name
     * @throws CumulusException if the role doesn't exist
     */
    public Role getRole( String sRole )
        throws CumulusException {
        return new Role( this, getRoleData1( sRole ) );
    }

    private native JPack getRoleData1( String sRole )
        throws CumulusException;

	/**
     * Creates a new role with the given name.
     * @param sRoleName name of the role to create
     * @return the new role
     * @throws CumulusException if the role couldn't be created or a role with the
     * same name already exists
     */
    public Role createRole( String sRoleName )
        throws CumulusException {
        return new Role( this, createRole1( sRoleName ) );
    }

    private native JPack createRole1( String sRoleName )
        throws CumulusException;

	/**
	 * Renames the given role.
	 * @param sRoleName The role's name
	 * @param sNewRoleName The role's new name
	 * @throws CumulusException if internal error occured in database aspects
	 */
	public void renameRole( String sRoleName, String sNewRoleName ) throws CumulusException {
		renameRole1( sRoleName, sNewRoleName );
	}

	private native void renameRole1( String sRoleName, String sNewRoleName ) throws CumulusException;

	/**
     * Deletes the role with the given name.
     *
     * @param sRoleName name of the role to delete
     */
    public void deleteRole( String sRoleName ) throws CumulusException {
        deleteRole1( sRoleName );
    }

    private native void deleteRole1( String sRoleName ) throws CumulusException;

	//----------------------------------------------------------------
	// Other Settings
	//----------------------------------------------------------------

    /**
     * Determines if the user of the current session is an administrator.
     * @return <var>true</var> if the user is an administrator, <var>false</var> otherwise
     * @throws CumulusException
     */
    public boolean isAdmin() throws CumulusException {
        return getCumulusSession().getUserContext().isAdmin();
    }

    /**
     * Checks if simple mode is active.
     *
     * @return <var>true</var> if simple mode is active and <var>false</var> otherwise
     * @throws CumulusException if database internal error occurred
     */
    public boolean isSimpleMode() throws CumulusException {
        return isSimpleMode1();
    }

    private native boolean isSimpleMode1();

    /**
     * Forces the given user manager to go into advanced mode.
     *
     * @throws CumulusException if user management is already in advanced mode or
     * there is not even one user field defined that can be used to switch to advanced mode
     */
    public void setAdvancedMode() throws CumulusException {
        setAdvancedMode1();
    }

    private native void setAdvancedMode1();

	/**
	 * Persists the given role. If the role does not already exist in the database,
     * it will be created.
	 * @param role The role to save
     * @throws CumulusException  if internal error occurred in database aspects
	 */
	public void saveRole( Role role ) throws CumulusException {
		// The role is addressed by its current name, while the pack carries its contents.
		saveRole1( role.getName(), role.getPack() );
	}

	private native void saveRole1( String roleName, JPack pack ) throws CumulusException;

	/**
	 * Persists the given user. If the user does not already exist in the database,
     * it will be created.
	 * @param user The user to save
     * @throws CumulusException  if internal error occurred in database aspects
	 */
	public void saveUser( User user ) throws CumulusException {
		// The user is addressed by its current name, while the pack carries its contents.
		saveUser1( user.getName(), user.getPack() );
	}

	private native void saveUser1( String userName, JPack pack ) throws CumulusException;

	/**
	 * Persists the given field definition. If the field definition does not already exist
     * in the database, it will be created.
	 * @param field The field definition to save
     * @throws CumulusException  if internal error occurred in database aspects
	 */
	public void saveFieldDefinition( UserFieldDefinition field ) throws CumulusException {
		// Addressed by GUID, so a renamed definition still saves to the same entry.
		saveFieldDefinition1( field.getGUID(), field.getPack() );
	}

	private native void saveFieldDefinition1( GUID guid, JPack pack ) throws CumulusException;

	/**
	 * Gets an overview of products supported by the server.
	 * This method is intended for product lists generation in user interfaces.
	 * @return a list of available products
	 * @throws CumulusException when database internal error occurred
	 */
	public ProductList getAvailableProductList() throws CumulusException {
		return new ProductList( getAvailableProductListData1() );
	}

	private native JPack getAvailableProductListData1() throws CumulusException;

    /**
     * Creatse a new (empty) openCatalog clientGroup
     * The name of the client group to save must not exist already.
     * @param name Name of the selected clientGroup
     * @return the client Group created
     * @throws CumulusException
     */
    public OpenCatalogClientGroup createOpenCatalogClientGroup( String name ) throws CumulusException {
        return new OpenCatalogClientGroup( createOpenCatalogClientGroup1( name ) );
    }

    private native JPack createOpenCatalogClientGroup1( String name ) throws CumulusException;

    /**
     * Duplicates the given {@code OpenCatalogClientGroup}.
     * Internally, this creates a new client group with the given name,
     * followed directly by a {@link #saveOpenCatalogClientGroup(OpenCatalogClientGroup)}.
     * The name of the client group to save must not exist already.
     * @param newName The new name of the {@code clientGroup}
     * @param clientGroup The {@code openCatalogClientGroup} which is to be duplicated. Of these, only the pack is relevant.
     * @return the newly created {@link OpenCatalogClientGroup}
     * @throws CumulusException if internal error occurred.
     */
    public OpenCatalogClientGroup duplicate( String newName, OpenCatalogClientGroup clientGroup ) throws CumulusException {
        // Creating the group first reserves the new name on the server. The result of that call is
        // discarded, and the saved data come from the source group's pack under the new name.
        createOpenCatalogClientGroup1( newName );
        OpenCatalogClientGroup openCatalogClientGroup = new OpenCatalogClientGroup( new JPack( clientGroup.getPack().getData() ) );
        openCatalogClientGroup.setName( newName );
        // Save is keyed by the new name set just above, so it writes to the group created at the
        // start of this method.
        saveOpenCatalogClientGroup( openCatalogClientGroup );
        return openCatalogClientGroup;
    }

    private native void renameOpenCatalogClientGroup1( String oldName, String newName ) throws CumulusException;
    /**
     * Renames an existing OpenCatalogClientGroup
     *
     * @param oldName old name of the clientGroup
     * @param newName new name of the clientGroup
     * @throws CumulusException
     */
    public void renameOpenCatalogClientGroup( String oldName, String newName ) throws CumulusException {
        renameOpenCatalogClientGroup1( oldName, newName );
    }

    private native void saveOpenCatalogClientGroup1( String name, JPack data ) throws CumulusException;

    /**
     * Saves the given {@code OpenCatalogClientGroup} settings to the given server
     *
     * @param clientGroup  the {@code clientGroup} to save
     * @throws CumulusException
     */
    public void saveOpenCatalogClientGroup( OpenCatalogClientGroup clientGroup ) throws CumulusException {
        saveOpenCatalogClientGroup1( clientGroup.getName(), clientGroup.getPack() );
    }

    /**
     * Delete clientGroup
     * @param name name of the clientGroup
     * @throws CumulusException
     */
    private native void deleteOpenCatalogClientGroup1( String name ) throws CumulusException;

    public void deleteOpenCatalogClientGroup( String name ) throws CumulusException {
        deleteOpenCatalogClientGroup1( name );
    }

    private native String[] getOpenCatalogClientGroupNames1() throws CumulusException;

    /**
     * Retrieves a list of all openCatalogClient names from the server
     *
     * @return  List of client names
     * @throws CumulusException
     */
    public List<String> getOpenCatalogClientGroupNames() throws CumulusException {
        // Arrays.asList returns a fixed-size list backed by the array: set works, but add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList( getOpenCatalogClientGroupNames1() );
    }

    /**
     * Retrieves a specific {@code OpenCatalogClientGroup} object from the server
     *
     * @param name name of the clientGroup
     * @return the {@code OpenCatalogClientGroup}
     * @throws CumulusException
     */
    public OpenCatalogClientGroup getOpenCatalogClientGroup( String name ) throws CumulusException {
        return new OpenCatalogClientGroup( getOpenCatalogClientGroupData1( name ) );
    }

    private native JPack getOpenCatalogClientGroupData1( String name ) throws CumulusException;

	//----------------------------------------------------------------
	// Department management
	//----------------------------------------------------------------

	/**
	 * Checks if the current Server/Client combination supports department functionality.
	 * @throws CumulusException if database internal error occurred
	 * @return <tt>true</tt> if the functionality is available. A return value
	 * of <tt>false</tt> does not mean that no departments exist on server side,
	 * only that no valid root department can be returned by {@link #getDepartments()}.
	 */
	public boolean supportsDepartments() {
		// Both conditions are required: simple mode rules out departments even on a server that
		// has the feature. isSimpleMode is evaluated first and short-circuits the feature query.
		return !isSimpleMode() && getHasFeature( Feature.DEPARTMENTS );
	}

	/**
	 * Gets the root department from the server. If the current server
	 * version does not support department functionality, <tt>null</tt>
	 * will be returned.
	 * @throws CumulusException if database internal error occurred
	 * @return The root department if it exists (not all servers have departments),
	 * <tt>null</tt> otherwise.
	 */
	public Department getDepartments() throws CumulusException {
		// Only the feature is checked here, not simple mode. This can return a tree even when
		// supportsDepartments returns false.
		if ( !server.getCumulusSession().getHasFeature( Feature.DEPARTMENTS ) ) {
			return null;
		}
		return new Department( getDepartments1() );
	}

	private native JPack getDepartments1() throws CumulusException;

	/**
	 * Saves the department hierarchy. Changes to the collection returned by
	 * {@link Department#getSubDepartments()} of the root department (see {@link #getDepartments()}),
	 * will affect the server data. As some servers do not handle department calls,
	 * this method must only be called when the current client version also supports
	 * departments.
	 * @throws CumulusException If an error occurs during server interaction.
	 */
	public void setDepartments( Department department ) throws CumulusException {
		// Only a department with a null or empty name counts as root and may be saved.
		// Sub-departments are sent as part of the root's pack.
		if ( !department.isRoot() ) {
			throw new IllegalArgumentException( "Unable to save non-root department." );
		}
		// getPack rebuilds the children entries from the current subDepartments lists, so
		// additions and removals made in Java are what is sent.
		setDepartments1( department.getPack() );
	}

	private native void setDepartments1( JPack data ) throws CumulusException;

	/**
	 * Depth-first walk. Departments sharing an ID overwrite each other's name, and those without
	 * an ID all land on key -1.
	 */
	private void addDepartmentIDs( Department department, Map<Integer, String> ids ) {
		ids.put( department.getID(), department.getName() );
		for ( Department subDepartment : department.getSubDepartments() ) {
			addDepartmentIDs( subDepartment, ids );
		}
	}

	/**
	 * This provides a mapping of fixed department IDs (Integers) to
	 * department names for all departments below the root department.
	 * @return Mapping of department IDs to names, may be empty - but will not be <tt>null</tt>.
	 */
	public Map<Integer, String> getDepartmentIDs() throws CumulusException {
		// The root department itself is never added, only its descendants. If the server lacks the
		// departments feature, the map stays empty rather than null.
		Map<Integer, String> result = new HashMap<>();
		Department departments = getDepartments();
		if( departments != null ) {
			for ( Department subDepartment : departments.getSubDepartments() ) {
				addDepartmentIDs( subDepartment, result );
			}
		}
		return result;
	}

	public User duplicateUser( String sOldName, String sNewname ) throws CumulusException {
		return new User( this, duplicateUser1( sOldName, sNewname ) );
	}

	private native JPack duplicateUser1( String sOldName, String sNewname ) throws CumulusException;

	public Role duplicateRole( String sOldName, String sNewname ) throws CumulusException {
		return new Role( this, duplicateRole1( sOldName, sNewname ) );
	}

	private native JPack duplicateRole1( String sOldName, String sNewname ) throws CumulusException;

	/**
	 * Gets information if the currently connected server is the enterprise
	 * (or MediaSite) version or a standalone server.
	 * @return True if the server is an enterprise server, false for standalone ones.
	 */
	@Deprecated
	public boolean isEnterpriseServer() {
		return server.getIsEnterpriseServer();
	}

	/**
	 * Retrieves the server connected with this authentication manager.
	 * @return the server
	 */
	public Server getServer() {
		return server;
	}

	/**
	 * Checks if this installation of CumulusEnterpriseServer supports the
	 * specified feature.
	 * @param featureID one of the constants defined in <tt>Feature</tt> which
	 * describe the supported features of Cumulus.
	 * @return <tt>true</tt> if the feature is supported, <tt>false</tt>
	 * otherwise.
     *
     * @deprecated use {@link #getHasFeature(Feature)} instead
	 */
	@Deprecated
	public boolean getHasFeature( int featureID ) {
		return getCumulusSession().getHasFeature( featureID );
	}

	/**
	 * Checks if this installation of CumulusEnterpriseServer supports the
	 * specified feature.
	 * @return <tt>true</tt> if the feature is supported, <tt>false</tt>
	 * otherwise.
	 */
	public boolean getHasFeature( Feature feature ) {
		return getCumulusSession().getHasFeature( feature );
	}

    /**
     * Copies the settings from one existing user, including Menu items,
     * pictures and other information set in the store method from one other to another user.
     * Restriction is: only existing users will be worked on.
     * @param sourceUserUID Guid of the source user, we will clone the settings obtained by a <code>Store</code> call from here.
     * @param targetUserUIDs Guid of the target user, we will use these users for settings and overwrite local option.
     */
    public void setUserSettings( String sourceUserUID, String[] targetUserUIDs ) {
       setUserSettings1( sourceUserUID, targetUserUIDs );
    }

    private native void setUserSettings1( String sourceUserUID, String[] targetUserUIDs );

    //----------------------------------------------------------------
	// EVENTS
	//----------------------------------------------------------------

	/**
	 * Registers a listener for authentication events.
	 * @param listener listener to register
	 * @see com.norridex.cumulus.usermanagement.event.AuthenticatorListener
	 */
	public void addAuthenticatorListener(
		AuthenticatorListener<AuthenticationManager> listener ) {
		// Registered under m_native, the same value the fire helpers receive as source. A listener
		// therefore sees only events for this manager's native peer.
		authenticationEventManager.addListener( m_native, this, listener );
	}

	/**
	 * Removes a previously added listener.
	 * @param listener to remove
	 */
	public void removeAuthenticatorListener(
		AuthenticatorListener<AuthenticationManager> listener ) {
		// The listener must be removed with the same manager, because lookup is keyed by this
		// instance's m_native.
		authenticationEventManager.removeListener( m_native, listener );
	}

	//----------------------------------------------------------------
	// Helper
	//----------------------------------------------------------------

	/**
	 * Builds a new table permission string of the defined format.
	 * If tablename is empty (or <var>null</var>), <var>forSubTables</var> must be
	 * <var>true</var> and the permission applies to the sub tables without a path prefix.
	 *  
	 * @param tableName (File)path name to the database to restrict (optional)
	 * @param forSubTables <var>true</var> if the permission should apply to all sub tables of
     * the given {@code tableName} as well
	 * @param permission Permission string, might be any of <ul>
	 * <li><tt>{@link Role#PERMISSION_RO_READ}</tt></li>
	 * <li><tt>{@link Role#PERMISSION_RO_OUTPUT}</tt></li>
	 * <li><tt>{@link Role#PERMISSION_RW_ALL}</tt></li></ul>
     * 
     * @return The resulting string, if the parameters are (semantically) correct.
     * @throws java.lang.NullPointerException when the permission is empty, or the table name
     * is empty and <var>forSubTables</var> is <var>false</var>
	 */
	public static String buildTablePermission( final String tableName, final boolean forSubTables, final String permission ) {
		// Either argument check throws NullPointerException, even for empty strings that are not
		// null. A table name may be empty only when forSubTables is true, and the permission must
		// never be empty.
		if( ( Str.isEmpty( tableName ) && !forSubTables ) || Str.isEmpty( permission ) ) {
			throw new NullPointerException( "Null parameter not allowed!" );
		}
		StringBuilder sb = new StringBuilder();
		if ( tableName != null ) {
			sb.append( tableName );
		}
		if ( sb.length() > 0 ) {
			sb.append( '/' );
		}
		if( forSubTables ) {
			sb.append( '*' );
		}
		sb.append( TABLE_PERMISSION_SEPARATOR );
		sb.append( permission );
		return sb.toString();
	}

	/**
	 * Helper method to add field item events.
	 */
	private static void fireFieldItemEvent( long source, int eventType, GUID guid ) {
		// No event object is built when nothing is registered for this source handle.
		if ( authenticationEventManager.hasListener( source ) ) {
			BaseUserManagementEventObject.EventType eventTypeEnum = BaseUserManagementEventObject.EventType.valueOf( eventType );
			// EventType.valueOf maps the native int code to the enum. A null result drops the
			// event silently.
			if ( eventTypeEnum != null ) {
				authenticationEventManager.fire( source, new FieldEvent( eventTypeEnum, guid ) );
			}
		}
	}

	/**
	 * Helper method to add User or Role item events.
	 */
	private static void fireUserRoleItemEvent( long source, int eventItemType, int eventType, String name1, String name2 ) {
		if ( authenticationEventManager.hasListener( source ) ) {
			BaseUserManagementEventObject.EventType eventTypeEnum = BaseUserManagementEventObject.EventType.valueOf( eventType );
			if ( eventTypeEnum == BaseUserManagementEventObject.EventType.RENAMED ) {
				authenticationEventManager.fire( source, new RoleEvent( name1, name2 ) );
			} else {
				BaseUserManagementEventObject<AuthenticationManager> event;
				// Any item type other than EVENT_ITEM_TYPE_USER produces a RoleEvent.
				if ( eventItemType == EVENT_ITEM_TYPE_USER ) {
					event = new UserEvent<>( eventTypeEnum, name1 );
				} else {
					event = new RoleEvent<>( eventTypeEnum, name1 );
				}

				authenticationEventManager.fire( source, event );
			}
		}
	}

	private static void fireDepartmentStructureChangedEvent( long source ) {
		// This event carries no payload; listeners must reload the tree through getDepartments.
		if ( authenticationEventManager.hasListener( source ) ) {
			authenticationEventManager.fire(
				source, new DepartmentStructureChangedEvent() );
		}
	}

	@Override
	protected void finalize() {
		// The native peer is released before super.finalize. Any Throwable from super.finalize is
		// swallowed, so the native release always happens first.
		finalizeNative1();
		try {
			super.finalize();
		} catch ( Throwable t ) {
			// just ignore
		}
	}

	private native void finalizeNative1();
    //----------------------------------------------------------------
    // nested class(es)
    //----------------------------------------------------------------

    /**
     * Contains different server settings such as known asset actions, metadata templates and so on.
     */
    public static class ServerSettings extends BaseManager {
        /**
         * Each list or map starts as null and is filled from the core pack on first access, then
         * reused. Later server changes are not seen by this instance.
         */
        List<String> ahs   = null;
        List<String> rvs   = null;
        List<String> cvs   = null;
        List<String> aa    = null;
        List<String> perms = null;
        List<String> catalogNames = null;
        List<String> userNames = null;
        List<String> roleNames = null;
        List<String> metadataTemplateNames = null;
        List<String> printSets = null;
        List<String> recordFilters = null;
        Map<String, String> recordQueries = null;
        Map<String, String> categoryQueries = null;
        List<String> permissionTemplateNames = null;
        List<String> collectionNames = null;
        List<String> schedulerJobNames = null;
        List<String> reportSetNames = null;
        List<String> catalogTemplateNames = null;

        ServerSettings( JPack coreData ) {
            super( coreData, null );
        }

        /**
         * Gets all asset handling set names as an un-modifiable list of strings.
         * @return All currently available asset handling set names and aliases or
         * an empty list if there are none.
         */
        public List<String> getAssetHandlingSetNames() {
            // A missing key falls back to an empty list pack, so the getter returns an empty list,
            // never null. Items that throw NoSuchElementException are skipped, and the read-only
            // view reflects the cached list.
            if( null == ahs ) {
                final JPack list = getOption( JPack.buildKey( "AHST" )
                    , JPack.newListPack() );
                final int counter = list.countItems();
                ahs = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        ahs.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( ahs );
        }

        /**
         * Gets all record view set names as an un-modifiable list of strings.
         * @return All currently available record view set names and aliases or
         * an empty list if there are none.
         */
        public List<String> getRecordViewSetNames() {
            // Same lazy load as getAssetHandlingSetNames, using the record view key.
            if( null == rvs ) {
                final JPack list = getOption( JPack.buildKey( "RCVW" )
                    , JPack.newListPack() );
                final int counter = list.countItems();
                rvs = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        rvs.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( rvs );
        }

        /**
         * Gets all category view set names as an un-modifiable list of strings.
         * @return All currently available category view set names and aliases or
         * an empty list if there are none.
         */
        public List<String> getCategoryViewSetNames() {
            // Same lazy load as getAssetHandlingSetNames, using the category view key.
            if( null == cvs ) {
                final JPack list = getOption( JPack.buildKey( "CTVW" )
                    , JPack.newListPack() );
                final int counter = list.countItems();
                cvs = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        cvs.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( cvs );
        }

        /**
         * Gets all names for asset actions as an un-modifiable list of strings.
         * @return All currently available asset actions, or an empty list
         * if there are none.
         */
        public List<String> getAssetActionNames() {
            // Same lazy load as getAssetHandlingSetNames, using the asset action key.
            if( null == aa ) {
                final JPack list = getOption( JPack.buildKey( "AASt" )
                    , JPack.newListPack() );
                final int counter = list.countItems();
                aa = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        aa.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( aa );
        }

        /**
         * Queries for all assigned metadata templates.
         * @return A list of assigned metadata templates
         */
        public List<String> getMetadataTemplateNames() {
            if( null == metadataTemplateNames ) {
                final JPack list = getOption( JPack.buildKey( "MDTL" )
                    , JPack.newListPack() );
                final int counter = list.countItems();
                metadataTemplateNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        metadataTemplateNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( metadataTemplateNames );
        }

        /**
         * Gets all database permissions that are available on the server.
         * Use the {@link AuthenticationManager#getHasFeature(Feature)}
         * method to check which features are available.
		 * @return names of all available permissions
		 * or empty list if there are none.
		 */
		public List<String> getPermissionNames() {
            // Loaded once per ServerSettings instance; the empty fallback applies when the key is
            // absent.
            if ( perms == null ) {
                final JPack list = getOption( JPack.buildKey( "PNms" ), JPack.newListPack() );
                final int counter = list.countItems();
                perms = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        perms.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( perms );
        }

        /**
		 * Gets all available catalog names as an un-modifiable list.
		 * @return names of all available catalog names or an empty list if there are
		 * none.
		 */
		public List<String> getCatalogNames() {
            if ( catalogNames == null ) {
                final JPack list = getOption( JPack.buildKey( "CNms" ), JPack.newListPack() );
                final int counter = list.countItems();
                catalogNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        catalogNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( catalogNames );
        }

        /**
		 * Gets all known user names as an un-modifiable list of Strings.
		 * @return An un-modifiable list of Strings containing just the user names,
		 * or an empty list if there are none.
		 */
		public List<String> getUserNames() {
            if ( userNames == null ) {
                final JPack list = getOption( JPack.buildKey( "UNms" ), JPack.newListPack() );
                final int counter = list.countItems();
                userNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        userNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( userNames );
        }

        /**
		 * Gets all known role names as an un-modifiable list of Strings.
		 * @return List of Strings containing just the known role names, or an empty list
		 * if there are none.
		 */
		public List<String> getRoleNames() {
            if ( roleNames == null ) {
                final JPack list = getOption( JPack.buildKey( "RNms" ), JPack.newListPack() );
                final int counter = list.countItems();
                roleNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        roleNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( roleNames );
        }

        /**
         * Gets all Record Queries known for this user
         * @return Map of record queries, including their names and body strings.
         * The Map is in the form <tt>{ name, value }</tt>
         */
        public Map getRecordQueries() {
            // Each item is a record pack holding a name and a query string. If any lookup for an
            // item throws NoSuchElementException, that whole entry is skipped.
            if ( recordQueries == null ) {
                final JPack list = getOption( JPack.buildKey( "RQry" ), JPack.newListPack() );
                final int counter = list.countItems();
                recordQueries = new HashMap<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        JPack recordPack = list.getPackageAt( i );
                        String name = recordPack.getString( JPack.buildKey( "SNam" ) );
                        String query = recordPack.getString( JPack.buildKey( "QryS" ) );
                        // Keyed by name, so a later query with the same name replaces the earlier
                        // one.
                        recordQueries.put( name, query );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            // Raw Map type; entries are String to String as filled above, and the map is
            // read-only.
            return Collections.unmodifiableMap( recordQueries );
        }

        /**
         * Gets all Category Queries known for this user
         * @return Map of category queries, including their names and body strings.
         * The Map is in the form <tt>{ name, value }</tt>
         */
        public Map getCategoryQueries() {
            // Same layout and skip rule as getRecordQueries, read from the category query key.
            if ( categoryQueries == null ) {
                final JPack list = getOption( JPack.buildKey( "CQry" ), JPack.newListPack() );
                final int counter = list.countItems();
                categoryQueries = new HashMap<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        JPack recordPack = list.getPackageAt( i );
                        String name = recordPack.getString( JPack.buildKey( "SNam" ) );
                        String query = recordPack.getString( JPack.buildKey( "QryS" ) );
                        // A later entry with a duplicate name overwrites the earlier one.
                        categoryQueries.put( name, query );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableMap( categoryQueries );
        }

		/**
		 * Gets all available print sets as an un-modifiable list of strings.
		 * @return A list of available print configurations and alias names or an empty
		 * list if there are none.
		 */
		public List<String> getPrintSets() {
            if ( printSets == null ) {
                final JPack list = getOption( JPack.buildKey( "PrtS" ), JPack.newListPack() );
                final int counter = list.countItems();
                printSets = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        printSets.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( printSets );
        }


        /**
		 * Gets all available record filter names as an un-modifiable list.
		 * @return Names of all available record filters or an empty list
		 * if there are none.
		 */
		public List<String> getRecordFilters() {
            if ( recordFilters == null ) {
                final JPack list = getOption( JPack.buildKey( "RecF" ), JPack.newListPack() );
                final int counter = list.countItems();
                recordFilters = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        recordFilters.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( recordFilters );
        }

        /**
         * Gets all the available permission templates
         * @return List of all permission template names
         */
        public List<String> getPermissionTemplateNames() {
            if ( permissionTemplateNames == null ) {
                final JPack list = getOption( JPack.buildKey( "PeTL" ), JPack.newListPack() );
                final int counter = list.countItems();
                permissionTemplateNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        permissionTemplateNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( permissionTemplateNames );
        }

        /**
         * Gets all the available collections
         * @return List of all collection names
         */
        public List<String> getCollections() {
            if ( collectionNames == null ) {
                final JPack list = getOption( JPack.buildKey( "Cols" ), JPack.newListPack() );
                final int counter = list.countItems();
                collectionNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        collectionNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( collectionNames );
        }

        /**
         * Gets all the available Server Jobs
         * @return List of all job names
         */
        public List<String> getSchedulerJobs() {
            if ( schedulerJobNames == null ) {
                final JPack list = getOption( JPack.buildKey( "Schd" ), JPack.newListPack() );
                final int counter = list.countItems();
                schedulerJobNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        schedulerJobNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( schedulerJobNames );
        }

        /**
         * Gets all the available Report Sets
         * @return List of all report set names
         */
        public List<String> getReportSets() {
            if ( reportSetNames == null ) {
                final JPack list = getOption( JPack.buildKey( "Repo" ), JPack.newListPack() );
                final int counter = list.countItems();
                reportSetNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        reportSetNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( reportSetNames );
        }

        /**
         * Gets all the available CatalogTemplates
         * @return List of all catalog template names
         */
        public List<String> getCatalogTemplates() {
            if ( catalogTemplateNames == null ) {
                final JPack list = getOption( JPack.buildKey( "CaTp" ), JPack.newListPack() );
                final int counter = list.countItems();
                catalogTemplateNames = new ArrayList<>( counter );
                for ( int i = 0; i < counter; i++ ) {
                    try {
                        catalogTemplateNames.add( list.getStringAt( i ) );
                    } catch ( JPack.NoSuchElementException e ) {
                        // just ignore
                    }
                }
            }
            return Collections.unmodifiableList( catalogTemplateNames );
        }
    }

    /**
	 * Represents a department within the current database.
	 */
	public static class Department extends RecordPackWrapper {
		private static final int KEY_DPT_NAME     = JPack.buildKey( "Name" );
		/**
		 * The tag is padded with two spaces to the four characters JPack.buildKey is given
		 * everywhere in this class.
		 */
		private static final int KEY_DPT_ID       = JPack.buildKey( "ID  " );
		private static final int KEY_DPT_CHILDREN = JPack.buildKey( "Kids" );

		/**
		 * The child objects live here, apart from the pack. The pack's children entry is rewritten
		 * only when getPack runs.
		 */
		private List<Department> subDepartments = new ArrayList<>();

		private Department( JPack pack ) {
			super( pack );
			// If the children key is missing, the empty list fallback applies and the department
			// is a leaf.
			final JPack kids = getOption( KEY_DPT_CHILDREN, FallbackProvider.getListPackFallback() );
			final int count = kids.countItems();
			for ( int i = 0; i < count; i++ ) {
				// Recurses, so the whole subtree is wrapped at construction. Unlike the
				// ServerSettings loops, no NoSuchElementException is caught here.
				subDepartments.add( new Department( kids.getPackageAt( i ) ) );
			}
		}

        //--
        // n.B. this is a private constructor for internal usage, basically used to
        // add further departments to the tree.
        //--
		private Department( String newName ) {
			// A department made here has a name but no ID entry, so getID returns -1 for it.
			super( JPack.newRecordPack() );
			setOption( KEY_DPT_NAME, newName );
		}

		/*
		 * Rebuilds the children list from the current sub-departments
		 * before returning the pack.
		 */
		@Override
		protected JPack getPack() {
			// The children list is rebuilt from subDepartments on every call, recursing into each
			// child's getPack. This makes in-memory edits to the tree part of what gets saved.
			final JPack pack = JPack.newListPack();
			for ( Department subDepartment : subDepartments ) {
				pack.putPackageAt( subDepartment.getPack() );
			}
			setOption( KEY_DPT_CHILDREN, pack );
			// Returns this wrapper's own core pack after overwriting its children entry, not a
			// separate copy.
			return coreData;
		}

		/**
		 * Returns <var>true</var> if the department is the root element of the department
		 * tree.
		 * From a developer point of view, the root element is the only Department-instance
		 * which can be used to store it to a server.
		 * A department without a name or with an empty string as name is considered
		 * the root department.
		 * @return <var>true</var> if the department is the root element of the department tree
		 */
		public boolean isRoot() {
			// Any department whose name is null or empty counts as root, including one created
			// through addSubDepartment with an empty name.
			return Str.isEmpty( getName() );
		}

		/**
		 * The name of the department. If this is a root department for some
		 * setups the name may not be populated.
		 * @return Either <tt>null</tt> if no name is set, or the department name.
		 */
		public String getName() {
			// Returns null rather than an empty string when no name is stored.
			return getOption( KEY_DPT_NAME, (String) null );
		}

		/**
		 * Updates the name of the given department in the department hierarchy.
         * @param name new department name
		 * @throws NullPointerException if the name of the department is not set.
		 */
		public void setName( String name ) {
			// An empty name is rejected with NullPointerException, the same as null.
			if ( Str.isEmpty( name ) ) {
				throw new NullPointerException();
			}
			setOption( KEY_DPT_NAME, name );
		}

		/**
		 * The department ID as Integer.
		 * @return The ID of this department, or <tt>-1</tt> if none is set.
		 */
		public int getID() {
			// -1 is the value when the pack has no ID entry, for example in departments created
			// through addSubDepartment.
			return getOption( KEY_DPT_ID, -1 );
		}

		/**
		 * Gets all possible sub-departments.
		 * @return A list which contains the next hierarchy level in the
		 * tree. From a developer point of view, this object is the only Department-instance
		 * which can/should be used to manipulate the list of sub-departments
		 * of the root-Department element.
		 * Although is is possible to store/modify instances of Department
		 * (or their sub-Departments) they do not have any meaning unless
		 * being attached to the root-department (or a sub department obtained
		 * from the root department).
		 */
		public List<Department> getSubDepartments() {
			// Returns the live list, not a copy. Changes to it alter what getPack sends to the
			// server.
			return subDepartments;
		}

        /**
         * In order to create the Department hierarchy, we need to create subDepartments
		 * (departments for the next level).
		 * @param name Name of the department to be added.
		 * @return the newly created department object
		 */
		public Department addSubDepartment( String name ) {
			Department department = new Department( name );
			// The child is added only in memory; it reaches the server when the root is passed to
			// setDepartments.
			subDepartments.add( department );
			return department;
		}

		/**
		 * In order to create the Department hierarchy, we need to remove subDepartments
		 * (departments for the next level).
		 * @param subDepartment The object which should be deleted.
		 */
		public void removeSubDepartment( Department subDepartment ) {
			// Removes the first element equal to the argument. If it is absent, the list is
			// unchanged.
			subDepartments.remove( subDepartment );
		}

        /**
		 * Inserts a "no department assigned" entry as the first sub-department,
		 * using the default locale.
		 */
		public void installNoValue() {
			installNoValue( Locale.getDefault() );
		}

		public void installNoValue( Locale locale ) {
			// Inserts at index 0 on each call, so calling twice adds two entries. The entry has a
			// localized, non-empty name and no ID, and it is included if the tree is saved.
			this.subDepartments.add( 0, new Department( bundleHelper.getStringFromBundle( locale,
					"authenticationmanager.no.department.assigned.message" ) ) );
		}

		/**
		 * Uses the department tree for calculating parent hierarchies.
		 * @param result The map the results are saved to. If <tt>null</tt>, a new
         * map will be created.
		 * @param parentIDs The parents of the current department, reflecting the
		 * current position in the tree. If <tt>null</tt>, a new set will be allocated.
		 * @return The parent hierarchy. Keys are the department ids, values are
		 * the parent department IDs up to the root department, both as Integers.
		 */
		public Map<Integer, Set<Integer>> getParentHierarchy( Map<Integer, Set<Integer>> result, Set<Integer> parentIDs ) {
			// Example: root ID 1 with child 2, which has child 3, gives {1: {}, 2: {1}, 3: {1,
			// 2}}. The starting department maps to the set passed in, or to a new empty set.
			if ( result == null ) {
				result = new HashMap<>();
			}
			if ( parentIDs == null ) {
				parentIDs = new HashSet<>();
			}
			// map my ID to my parents
			result.put( Integer.valueOf( getID() ), parentIDs );

			// now go down the tree with me added as a parent
			for ( Department subDepartment : subDepartments ) {
				// Each child gets its own copy of the parent set. With a shared set, the IDs of
				// siblings and their subtrees would pile into every entry.
				Set<Integer> childIDs = new HashSet<>( parentIDs );
				childIDs.add( Integer.valueOf( getID() ) );
				subDepartment.getParentHierarchy( result, childIDs );
			}
			return result;
		}

		/**
		 * Returns a set out of all department names starting with the first one out of the
		 * department tree.
		 *
		 * @return set, A list out of set which will have all the department names as string entries
		 */
		public Set<String> getAllNames() {
			// The root's null or empty name is left out. Equal names in different branches
			// collapse into one set entry.
			Set<String> result = new HashSet<>();

			if ( Str.isEmpty( getName() ) != true ) {
				result.add( this.getName() );
			}

			if ( subDepartments != null ) {
				for ( Department subDepartment : subDepartments ) {
					result.addAll( subDepartment.getAllNames() );
				}
			}
			return result;
		}

		/**
		 * Returns <var>true</var> if the parameter is a valid department name,
		 * i.e. it is not empty and not yet used in this department tree.
		 *
		 * @param departmentName the name to check
		 * @return <var>true</var> if the name is valid, <var>false</var> otherwise
		 */
		public boolean isValidName( String departmentName ) {
			// A name is rejected if it equals this department's name or any descendant's name.
			// Call this on the root to check the whole tree.
			if ( Str.isEmpty( departmentName ) || departmentName.equals( this.getName() ) ) {
				return false;
			}

			if ( subDepartments != null ) {
				for ( Department subDepartment : subDepartments ) {
					if ( subDepartment.isValidName( departmentName ) != true ) {
						return false;
					}
				}
			}
			return true;
		}
	}
}
