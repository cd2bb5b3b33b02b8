package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

/**
 * All ESP configurators should implement this interface in order to provide
 * configuration for an associated {@link DBMirrorESP ESP} instance.
 */
public interface DBMirrorConfigurator
{
	/**
	 * Supply the object to be configured. 
	 * <p>The data object should be considered read-only (no changes are to be persisted).
	 * 
	 * @param data the configuration data.
	 */
	public void setData(JPack data);
	
	/**
	 * Can the configuration panel be displayed?
	 * 
	 * @return <code>true</code> if a config panel is available, <code>false</code> if this config is basically read-only.  
	 */
	public boolean hasConfigurationPanel();
	
	/**
	 * Supply the panel which the admin (user) can use to edit the configuration.
	 * 
	 * @return the panel to be included in the admin's UI.
	 * 
	 * @see #hasConfigurationPanel() 
	 */
	public JPanel getConfigurationPanel();
	
	/**
	 * Is the configuration "valid". Valid in this case means that the admin 
	 * can dismiss the config dialog, and thereby persist the configuration.
	 *  
	 * @return <code>true</code> if dialog can be dismissed, <code>false</code> otherwise.
	 */
	public boolean configurationIsValid();
	
	/**
	 * Called by the admin UI's main config dialog when it is dismissed. 
	 * Use this method to persist the configuration.
	 * 
	 * @param accepted <code>true</code> if the OK button was pressed, <code>false</code> if the dialog was cancelled.
	 * 
	 * @see #configurationIsValid()
	 */
	public void finishConfiguration(boolean accepted);
}
