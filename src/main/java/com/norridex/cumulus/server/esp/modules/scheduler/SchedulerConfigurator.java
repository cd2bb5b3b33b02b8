/*
 * Configures a scheduler module: setData receives a JPack and a parameter map whose keys may
 * include the three string constants, a panel is offered when hasConfigurationPanel says so, and
 * finishConfiguration receives whether to save.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

import com.norridex.cumulus.utils.JPack;

import java.util.Map;

import javax.swing.JPanel;

public interface SchedulerConfigurator
{
	String PARAM_CUMULUS_SESSION = "PARAM_CUMULUS_SESSION";
	String PARAM_CUMULUS_SERVER = "PARAM_CUMULUS_SERVER";
	String PARAM_CUMULUS_CONFIGURED_CATALOGS = "PARAM_CUMULUS_CONFIGURED_CATALOGS";

	void setData(JPack data, Map parameters);

	/**
	 * Decides if this configurator has GUI for its configuration.
	 */
	boolean hasConfigurationPanel();

	JPanel getConfigurationPanel();

	boolean configurationIsValid();

	void finishConfiguration(boolean save);
}
