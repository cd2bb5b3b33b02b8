/*
 * Root record of the server preferences, holding the current user's name and UID as strings plus
 * two child managers, the user list and the server settings. Each child is created on first access
 * from its stored pack, or from an empty pack when the key is missing, and is then registered so
 * later calls return the cached object.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class ServerRoot extends BaseManager {
  /**
   * Indices into registry and dataKeys; they must match the registry order.
   */
  private static final int CURRENT_USER_NAME = 0;
  private static final int CURRENT_USER_UID = 1;
  private static final int USERS = 2;
  private static final int SERVER_SETTINGS = 3;

  /**
   * Only USRS and SSET are child classes, so only they end up in pathEntryToClass.
   */
  protected static final RegistryEntry[] registry = new RegistryEntry[] {
      new RegistryEntry("CUSR", String.class, "Current Username", false), // $NON-NLS-1$ $NON-NLS-2$
      new RegistryEntry("CUID", String.class, "Current User UID", false), // $NON-NLS-1$ $NON-NLS-2$
      new RegistryEntry("USRS", UserList.class, "Users", true), // $NON-NLS-1$ $NON-NLS-2$
      new RegistryEntry("SSET", ServerSettings.class, "Server Settings", true), // $NON-NLS-1$ $NON-NLS-2$
  };

  protected static final int[] dataKeys = new int[registry.length];
  protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

  static {
    int dataSize = registry.length;
    for (int i = 0; i < dataSize; i++) {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if (registry[i].childClass) {
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
  }

  protected ServerRoot(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  public String getCurrentActiveUser() {
    // Returns null when no current user name is stored.
    return getOption(dataKeys[CURRENT_USER_NAME], (String) null);
  }

  public String getCurrentActiveUserUID() {
    return getOption(dataKeys[CURRENT_USER_UID], (String) null);
  }

  /**
   * When the USRS key is absent, the list starts from a new empty list pack.
   */
  public UserList getUsers() {
    UserList users = (UserList) getBaseManager(dataKeys[USERS]);
    if (users == null) {
      JPack usersCore;
      try {
        usersCore = coreData.getPackage(dataKeys[USERS]);
      } catch (JPack.NoSuchElementException x) {
        usersCore = JPack.newListPack();
      }
      users = new UserList(usersCore, saver, buildPath(registry[USERS].key), preferences, changeManager);
      register(dataKeys[USERS], users);
    }
    return users;
  }

  /**
   * When the SSET key is absent, the settings start from a new empty record pack.
   */
  public ServerSettings getServerSettings() {
    ServerSettings serverSettings = (ServerSettings) getBaseManager(dataKeys[SERVER_SETTINGS]);
    if (serverSettings == null) {
      JPack serverSettingsCore;
      try {
        serverSettingsCore = coreData.getPackage(dataKeys[SERVER_SETTINGS]);
      } catch (JPack.NoSuchElementException x) {
        serverSettingsCore = JPack.newRecordPack();
      }
      serverSettings = new ServerSettings(serverSettingsCore, saver, buildPath(registry[SERVER_SETTINGS].key), preferences, changeManager);
      register(dataKeys[SERVER_SETTINGS], serverSettings);
    }
    return serverSettings;
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    // Returns null for record keys that are not child classes, such as CUSR and CUID.
    return pathEntryToClass.get(pathEntry.getRecordKey());
  }

  protected static boolean hasChildClasses() {
    return true;
  }
}
