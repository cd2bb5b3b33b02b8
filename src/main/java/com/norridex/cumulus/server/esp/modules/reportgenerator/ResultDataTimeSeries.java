/*
 * Describes a time-series report result by its start date and a single time unit, from
 * milliseconds to years.
 */
package com.norridex.cumulus.server.esp.modules.reportgenerator;

import java.util.Date;

public interface ResultDataTimeSeries
{
	enum Unit
	{
		MILLISECOND,
		SECOND,
		MINUTE,
		HOUR,
		DAY,
		WEEK,
		MONTH,
		YEAR
	}

	Unit getUnit();
	Date getStartDate();
}
