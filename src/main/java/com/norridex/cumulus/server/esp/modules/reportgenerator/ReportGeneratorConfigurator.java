/*
 * Supplies a Swing configuration panel built from a JPack and environment map, and returns
 * configuration data as a JPack.
 */
package com.norridex.cumulus.server.esp.modules.reportgenerator;

import com.norridex.cumulus.utils.JPack;

import java.util.Map;

import javax.swing.JPanel;

public interface ReportGeneratorConfigurator
{
	JPanel getConfigurationPanel(JPack jesp, Map<ReportGeneratorESP.ParameterKey, ?> environment);

	JPack getConfigurationData();
}
