package com.norridex.cumulus.server.esp.modules.trigger;

import javax.swing.JPanel;

public interface ActionConfigurator
{
	String getDisplayString();

	/**
	 * Tells if this configurator has a config panel which can be used to configure the trigger
	 * action.
	 */
	boolean hasConfigurationPanel();

	JPanel getConfigurationPanel();

	boolean configurationIsValid();

	/**
	 * success tells the configurator whether the configuration ends accepted or cancelled.
	 */
	void finishConfiguration(boolean success);
}
