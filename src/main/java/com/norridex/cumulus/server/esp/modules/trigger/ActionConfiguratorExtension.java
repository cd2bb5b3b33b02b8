package com.norridex.cumulus.server.esp.modules.trigger;

import java.util.Map;

/**
 * The configurators of action ESPs can additionally implement this interface to access the objects
 * given in the environment. Will be passed to configurators which implement this interface.
 */
public interface ActionConfiguratorExtension
{
	/**
	 * Key of the server entry in the map passed to setEnvironment. Look it up in the map at each
	 * use instead of keeping the object.
	 */
	String ENV_KEY_SERVER = "ENV_KEY_SERVER";

	/**
	 * Sets the environment. Just stores the environment Map. Please don't store references to
	 * particular objects in the environment map.
	 *
	 * @param environment is a Map containing various objects under the following
	 * 	environment keys:
	 * 	<ul>
	 * 	<li>ENV_KEY_SERVER: Relevant methods from Server.</li>
	 * 	</ul>
	 */
	void setEnvironment(Map environment);
}
