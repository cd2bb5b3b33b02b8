package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.utils.JPack;

/**
 * Implement this interface (including its sub-interfaces) in order to mirror a Cumulus
 * database to a 3rd party system in an ESP plugin.
 */
public interface DBMirrorESP extends BaseESP
{
	/**
	 * Supply the 3rd party name for the ESP (which will be displayed in the admin UI).
	 * 
	 * @param type the 3rd party system to mirror to.
	 * @return the name for the ESP, or <code>null</code> if this ESP is not compatible with that type. 
	 */
	public String getName(int type);

	/**
	 * Called when Cumulus wants to have the worker active ("open the connection"). If the system
	 * can not be reached, the returned object should throw {@link MirroringException} instances.
	 * 
	 * @return the worker for this ESP type, or <code>null</code> if an error occurs.
	 */
	public DBMirrorWorker createWorker(JPack config);

	/**
	 * This will only be called in order to supply the UI for the admin panel. It can be called if no
	 * worker instance was ever created as this may be called by the admin UI so a user can configure
	 * a vault which does not involve the 3rd party system to be "up".
	 * 
	 * @return a UI component which allows the admin (user) to configure the ESP
	 */
	public DBMirrorConfigurator createConfigurator();
}
