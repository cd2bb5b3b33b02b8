package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

import java.util.Collection;

/**
 * The interface for a preferences module.
 * <p>
 * In Cumulus, a preferences module is represented by an object that implements this interface.
 * <p>
 * A preferences module stores the {@link com.norridex.cumulus.prefs.User User} information as well as database
 * specific information.
 */
public interface Preferences {
  /**
   * Returns the <code>CumulusSession</code> this object belongs to.
   * 
   * @return the <code>CumulusSession</code>
   */
  public CumulusSession getCumulusSession();

  /**
   * Returns a Java object for the specified option.
   * 
   * @param name the name of the option (e.g., <code>UserFirstName</code> or <code>LastSearch</code>)
   * @return a Java object containing the return value of the specified option
   */
  public Object getPreferences(String name);

  /**
   * Returns a list of defined Asset Handling sets.
   * 
   * @return a Collection containing Strings representing the defined asset handling sets
   */
  public Collection<String> getAssetHandlingSetNames();

  /**
   * Returns a list of defined Record View sets.
   * 
   * @return a Collection containing Strings representing the defined view sets 
   */
  public Collection<String> getRecordViewSetNames();

  /**
   * Returns a list of defined Category View sets.
   * 
   * @return a Collection containing Strings representing the defined view sets 
   */
  public Collection<String> getCategoryViewSetNames();

  /**
   * Returns a list of defined Asset Actions.
   * 
   * @return a Collection containing Strings representing the defined asset actions
   */
  public Collection<String> getAssetActionNames();

  /**
   * Returns a list of defined metadata templates.
   * 
   * @return a Collection containing Strings representing the defined metadata templates
   */
  public Collection<String> getMetadataTemplateNames();

  /**
   * Returns the names of the defined record queries.
   * 
   * @return a list of query names
   */
  public Collection<String> getRecordQueryNames();

  /**
   * Returns the names of the defined category queries.
   * 
   * @return a list of query names
   */
  public Collection<String> getCategoryQueryNames();

  /**
   * Returns the Asset Handling set that is default.
   * 
   * @return the name of the Asset Handling set
   */
  public String getDefaultAssetHandlingSet();

  /**
   * Returns the Record View set that is default.
   * 
   * @return the name of the View set
   */
  public String getDefaultRecordViewSet();

  /**
   * Returns the Asset Action that is default.
   * 
   * @return the Asset Action
   */
  public String getDefaultAssetAction();

  /**
   * Returns the metadata template that is default.
   * 
   * @return the metadata template
   */
  public String getDefaultMetadataTemplate();

  /**
   * Returns the names of the print sets defined for printing.
   * 
   * @return a collection of the Strings
   */
  public Collection<String> getPrintSetNames();

  /**
   * Returns the default print set.
   * 
   * @return a String
   */
  public String getDefaultPrintSet();

  /**
   * Registers an object to be notified when this object changes.
   * 
   * @param listener an object implementing the <code>PreferencesChangeListener</code> interface
   * @param name the name of the object with which to register
   */
  public void addPreferencesChangeListener(PreferencesChangeListener listener, String name);

  /**
   * Unregisters an object previously registered with <code>addPreferencesChangeListener</code>.
   * 
   * @param listener an object implementing the <code>PreferencesChangeListener</code> interface
   * @param name the name of the object with which to unregister
   */
  public void removePreferencesChangeListener(PreferencesChangeListener listener, String name);

  /**
   * Returns the default Asset Handling set name for the given use.
   * 
   * @param use the use of the default set desired 
   * @param edit if true, get the default set for edit operations; otherwise, get the default set for all other 
   * operations
   * @return the name of the Asset Handling set
   */
  public String getDefaultAssetHandlingSet(String use, boolean edit);

  /**
   * Returns the default permission template for the given name.
   * 
   * @param name the name to look up the default permission template for
   * @return the name of the permission template
   */
  public String getDefaultPermissionTemplate(String name);

  /**
   * Returns the default permission template.
   * 
   * @return the name of the default permission template
   */
  public String getDefaultPermissionTemplate();

  /**
   * Returns the defined permission templates.
   * 
   * @return a Collection containing Strings representing names of the defined permission templates
   */
  public Collection<String> getPermissionTemplateNames();

  /**
   * Returns the named Record View set.
   * 
   * @param name the name of the view set
   * @return the view set
   */
  public RecordViewSet getRecordViewSet(String name);

  /**
   * Returns the named Category View set.
   * 
   * @param name the name of the view set
   * @return the view set
   */
  public CategoryViewSet getCategoryViewSet(String name);

  /**
   * Returns a list of defined Collection sets.
   * 
   * @return a Collection containing Strings representing the defined collection sets
   */
  public Collection<String> getCollectionSetNames();

  /**
   * Returns the named Collection set.
   * 
   * @param name the name of the Collection set
   * @return the CollectionSet
   */
  public CollectionSet getCollectionSet(String name);

  /**
   * Returns the named record Filter.
   * 
   * @param name the name of the Filter
   * @return the Filter
   */
  public RecordFilter getRecordFilter(String name);

  /**
   * Returns the names of the defined record Filters.
   * 
   * @return a list of Filter names
   */
  public Collection<String> getRecordFilterNames();

  /**
   * Returns a <code>User</code> object representing the current user of the application.
   * 
   * @return a <code>User</code> object containing information about the current user
   */
  public User getUserSettings();

  /**
   * Returns a <code>PermissionTemplate</code> object representing the given permission template.
   * 
   * @param permTemplateName the name of the permission template
   * @return a <code>PermissionTemplate</code> object representing the given permission template
   */
  public PermissionTemplate getPermissionTemplate(String permTemplateName);

  /**
   * Returns the named Query.
   * 
   * @param name the name of the query
   * @return the query
   */
  public Query getQuery(String name);

  /**
   * Returns the named category Query.
   * 
   * @param name the name of the query
   * @return the query
   */
  public Query getCategoryQuery(String name);

  /**
   * Returns the metadata template corresponding to metadata template name.
   * 
   * @param name the name of the metadata template
   * @return the metadata template
   */
  public MetadataTemplate getMetadataTemplate(String name);

  /**
   * Returns the named print set.
   * 
   * @param name the name of the print set
   * @return the PrintSet
   */
  public PrintSet getPrintSet(String name);

  /**
   * Returns the Asset Handling set.
   * 
   * @param name the name of the Asset Handling set
   * @return the Asset Handling set
   */
  public AssetHandlingSet getAssetHandlingSet(String name);

  /**
   * Returns the Asset Action.
   * 
   * @param name the name of the Asset Action
   * @return the Asset Action
   */
  public AssetAction getAssetAction(String name);

  /**
   * Returns the stored record query with the given name.
   * 
   * @param name the name of the query
   * @return the query
   */
  public Query getRecordQuery(String name);

  /**
   * Returns the names of defined workspaces.
   * 
   * @return the names of defined workspaces
   */
  public Collection<String> getWorkspaceNames();

  /**
   * Returns the named Workspace.
   * 
   * @param name the name of the Workspace
   * @return the Workspace
   */
  public Workspace getWorkspace(String name);

  /**
   * Returns the names of defined report sets.
   * 
   * @return a Collection containing Strings representing the defined report sets
   */
  public Collection<String> getReportSetNames();

  /**
   * Returns the named report set.
   * 
   * @param name the name of the ReportSet
   * @return the reports set
   */
  public ReportSet getReportSet(String name);

  /**
   * Returns a <code>CumulusApplicationGeneralPrefs</code> object representing the current user's general preferences.
   * 
   * @return a <code>CumulusApplicationGeneralPrefs</code> object containing the current user's preferences
   */
  public CumulusApplicationGeneralPrefs getCumulusApplicationGeneralPrefs();

  /**
   * Returns a <code>CumulusApplicationDisplayPrefs</code> object representing the current user's display preferences.
   * 
   * @return a <code>CumulusApplicationDisplayPrefs</code> object containing the current user's preferences
   */
  public CumulusApplicationDisplayPrefs getCumulusApplicationDisplayPrefs();

  /**
   * Returns a <code>CumulusApplicationSearchPrefs</code> object representing the current user's search preferences.
   * 
   * @return a <code>CumulusApplicationSearchPrefs</code> object containing the current user's preferences
   */
  public CumulusApplicationSearchPrefs getCumulusApplicationSearchPrefs();

  /**
   * Returns a JPack of preferences of the given module.
   * 
   * @param moduleName the name of the module
   * @param noDefaultOnFirstTry flag controlling whether default preferences are returned
   * @return a JPack of preferences
   */
  public JPack getModulePreferences(String moduleName, boolean noDefaultOnFirstTry);

  /**
   * Stores the JPack of preferences for the given module. 
   * 
   * @param moduleName the name of the module
   * @param personal flag selecting which preferences of the module are stored
   * @param prefs the JPack of preferences to store
   */
  public void setModulePreferences(String moduleName, boolean personal, JPack prefs);
}
