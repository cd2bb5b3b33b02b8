package com.norridex.cumulus.server.esp.modules.validator;

import javax.swing.JPanel;

/**
 * A validator configurator is used to configure a validator. On configuration,
 * an instance of this class is created by calling the module's createConfigurator() method,
 * a dialog is opened containing this configurator's configuration panel, the
 * dialog is closed and finishConfiguration() is called when the user presses the OK button.
 *  <p> An implementation of this interface has to be a
 *  descendant of javax.swing.JPanel, for example:<br>
 *  <code>public class MyValidatorConfiguration extends javax.swing.JPanel ...</code><br>
 *  <p> All settings that have been collected in the configurator are then
 *  written into the configuration JPack provided in the constructor.
 */
@SuppressWarnings("unused")
public interface ValidatorConfigurator {

	/**
	 * Returns this configurator's configuration panel.
	 * @return a JPanel containing the configuration elements
	 */
	JPanel getConfigurationPanel();

	/**
	 * Called when the user has pressed the OK button in a configuration
	 * dialog. The configurator is responsible for writing the configuration
	 * data into the configuration pack that has been provided in the constructor.
	 */
	void finishConfiguration();


} // ValidatorConfigurator
