package com.norridex.cumulus.utils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * <class>TimeOnly</class> class encapsulation of a Cumulus Time <b>value</b>.
 * 
 */
public class TimeOnly {

	private static final MessageFormat MESSAGE_FORMAT = new MessageFormat(
			"{0,number,00}:{1,number,00}:{2,number,00}{3,choice,0#| 0<.{3,number,000}}");

	final int value;

	public TimeOnly(Integer timeOnly) {
		// A null argument throws NullPointerException on unboxing.
		this(timeOnly.intValue());
	}

	public TimeOnly(int timeOnly) {
		value = timeOnly;
	}

	public TimeOnly(int hour, int minute, int second, int millisecond) {
		// Gives milliseconds since midnight; for example, 1,2,3,4 gives (62*60+3)*1000+4 =
		// 3723004. There are no range checks, and int overflows past about 596 hours.
		value = ((((hour * 60) + minute) * 60) + second) * 1000 + millisecond;
	}

	/**
	 * returns the number of milliseconds from midnight.
	 * 
	 * @return the number of milliseconds from midnight.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * format the time value to a {@link String}.
	 * 
	 * @param timeOnly
	 *            the value to format
	 * @return the localized formatted string
	 */
	public static String format(TimeOnly timeOnly) {
		final int value = timeOnly.getValue();
		// 3723004 formats as 01:02:03.004, and a zero millisecond part is omitted.
		return MESSAGE_FORMAT.format(new Object[] { Integer.valueOf(getHour(value)),
				Integer.valueOf(getMinute(value)),
				Integer.valueOf(getSecond(value)), Integer.valueOf(getMilliSecond(value)) }, new StringBuffer(), null).toString();
	}

	private static int getHour(int value) {
		// There is no modulo here, so values of a day or more give hours of 24 and above.
		return value / (1000 * 60 * 60);
	}

	private static int getMinute(int value) {
		return value / (1000 * 60) % 60;
	}

	private static int getSecond(int value) {
		return value / (1000) % 60;
	}

	private static int getMilliSecond(int value) {
		return value % 1000;
	}

	public int getHour() {
		return getHour(value);
	}

	public int getMinute() {
		return getMinute(value);
	}

	public int getSecond() {
		return getSecond(value);
	}

	public int getMilliSecond() {
		return getMilliSecond(value);
	}

	public static TimeOnly parse(String value) throws ParseException {
		final StringTokenizer stringTokenizer = new StringTokenizer(value, ":.");
		final int[] coreTime = new int[] { 0, 0, 0, 0 };
		int i = 0;
		while (stringTokenizer.hasMoreTokens() && i < coreTime.length) {
			final String token = stringTokenizer.nextToken();
			// Missing parts stay 0 and extra tokens are ignored, so "12:30" gives 45000000. Digits
			// after '.' count as milliseconds as written, so ".5" is 5. A non-numeric token throws
			// ParseException.
			try {
				coreTime[i] = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				throw new ParseException(token, i);
			}
			i++;
		}
		return new TimeOnly(coreTime[0], coreTime[1], coreTime[2], coreTime[3]);
	}
}
