package com.norridex.cumulus.server.esp.modules.reportgenerator;

import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.utils.JPack;

import java.util.Map;

/**
 * A report plug-in. It names itself, gives a configurator for its settings, and builds a result
 * from that JPack configuration and an environment map.
 */
public interface ReportGeneratorESP extends BaseESP
{
	/**
	 * This is the enum for the parameter keys that can be passed to the execute method of
	 * the ReportGeneratorESP. The parameter map can contain keys/values of this enum.
	 */
	enum ParameterKey
	{
		/**
		 * provides access to the current Cumulus server session, eg to get database data or
		 * additional metadata (field names etc.)
		 */
		CUMULUS_SERVER
	}


	/**
	 * This method has to return a name for this report. The name is used to display the
	 * items in e.g. lists.
	 *
	 * @param language The language that is used to display the name. It is -1, if the name
	 * 	is used to persist some data.
	 *
	 * @return The English name or the name in the given language.
	 * 	The returned string has to be not null and not empty.
	 */
	String getName(int language);

	/**
	 * Creates the configurator the user uses to configure this report.
	 *
	 * @return configurator
	 */
	ReportGeneratorConfigurator createConfigurator();

	/**
	 * Get the class of the result object of the report. This allows the UI to handle
	 * different result data types differently (eg. more/less general or specialized display
	 * options, so the UI can display the best suited representation of the report result).
	 *
	 * @param jesp The report configuration. Extract the parameter you need from this.
	 * @param environment Some additional information, stored under the keys of
	 * 	ReportGeneratorESP.ParameterKey.
	 *
	 * @return e.g. ResultDataItemList.class
	 */
	Class getResultClass(JPack jesp, Map<ParameterKey, ?> environment);

	/**
	 * Runs the report. May run long.
	 *
	 * @param jesp The report configuration. Extract the parameter you need from this.
	 * @param environment Some additional information, stored under the keys of
	 * 	ReportGeneratorESP.ParameterKey.
	 *
	 * @return The result of the report in the proper format.
	 */
	ResultData2D execute(JPack jesp, Map<ParameterKey, ?> environment);
}
