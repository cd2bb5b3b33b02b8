/*
 * Packs a calendar date into one int, which may hold a year alone, a month and year, or a full
 * date. Day 0 or month 0 marks the coarser forms. format writes each form as text, a full date in
 * the locale's short style, and appends " B.C." for negative years. parse accepts the same forms
 * and returns the packed value.
 */
package com.norridex.cumulus.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateOnly
{
	/**
	 * Added to the year before shifting so that negative years stay non-negative in the upper bits
	 * and unpack by subtraction.
	 */
	private static int UIU_YEAR_OFFSET = 4000000;
	
	private int dateOnly;
	
	public DateOnly(int dateOnly)
	{
		this.dateOnly = dateOnly;
	}
	
	public DateOnly(Integer dateOnly)
	{
		this.dateOnly = dateOnly.intValue();
	}
	
	public DateOnly(int year, int month, int day)
	{
		if (month == 0)
			day = 0;
		
		// The day occupies bits 0 to 4, the month bits 5 to 8, and the offset year bits 9 and up.
		// Example: 2024-03-15 packs as (4002024 << 9) | (3 << 5) | 15 = 2049036399. Forcing day to
		// 0 when month is 0 keeps a year-only value free of a stray day.
		dateOnly = (((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day);
	}
	
	public void setValue(int value)
	{
		dateOnly = value;
	}
	
	public int getValue()
	{
		return dateOnly;
	}

	public int getYear()
	{
		return (dateOnly >> 9) - UIU_YEAR_OFFSET;
	}
	
	public int getMonth()
	{
		// The month gets four bits, so values up to 15 survive packing.
		return (dateOnly >> 5) & 0x0f;
	}
	
	public int getDay()
	{
		return (dateOnly & 0x1f);
	}

	public static String format(DateOnly dateOnly, Locale locale)
	{
		int day = dateOnly.getDay();
		int month = dateOnly.getMonth();
		int year = dateOnly.getYear();
		StringBuffer s = null;
		
		// Month 0 prints only the year, and day 0 prints month/year. The sign is dropped with abs
		// and shown instead by the B.C. suffix.
		if (month == 0)
			s = new StringBuffer(String.valueOf(Math.abs(year)));
		else if (day == 0)
			s = new StringBuffer(String.valueOf(month)).append("/").append(Math.abs(year));
		else
		{		
			Calendar cal = Calendar.getInstance(locale);
			// Calendar months count from 0, hence month - 1.
			cal.set(Math.abs(year), month - 1, day);
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			// Always write the full year so the century survives reparsing.
			if (df instanceof SimpleDateFormat)
				((SimpleDateFormat) df).applyPattern(((SimpleDateFormat) df).toPattern().replaceAll("y+", "yyyy"));
			s = new StringBuffer(df.format(cal.getTime()));
		}
		
		if (year < 0)
			s.append(" B.C.");

		return s.toString();
	}

	public static String format(DateOnly dateOnly)
	{
		return format(dateOnly, Locale.getDefault());
	}

	public static DateOnly parse(String sDateOnly, Locale locale) throws ParseException
	{
		int day = 0;
		int month = 0;
		int year;
		
		// The suffix is stripped first so the remaining text parses like a positive date.
		int bcPos = sDateOnly.lastIndexOf(" B.C.");
		
		if (bcPos != -1)
			sDateOnly = sDateOnly.substring(0, bcPos);
		
		boolean bYearOnly = true;
		// Text made only of digits, including the empty string, is treated as a year. Empty text
		// fails in Integer.valueOf and surfaces as ParseException.
		for (int i = 0; i < sDateOnly.length(); i++)
			if ((sDateOnly.charAt(i) < '0') || (sDateOnly.charAt(i) > '9'))
				bYearOnly = false;

		if (bYearOnly)
		{
			try
			{
				year = Integer.valueOf(sDateOnly);
			}
			catch (NumberFormatException nfe)
			{
				throw new ParseException(sDateOnly, 0);
			}
		}
		else
		{
			int pos = sDateOnly.indexOf('/');
			
			// Exactly one '/' means month/year, so "3/2024" gives month 3, year 2024 and day 0.
			// Text with two slashes falls through to the locale date parser.
			if ((pos != -1) && (pos == sDateOnly.lastIndexOf('/')))
			{
				try
				{
					year = Integer.valueOf(sDateOnly.substring(pos + 1)).intValue();
				}
				catch (NumberFormatException nfe)
				{
					throw new ParseException(sDateOnly, pos + 1);
				}

				try
				{
					month = Integer.valueOf(sDateOnly.substring(0, pos));
				}
				catch (NumberFormatException nfe)
				{
					throw new ParseException(sDateOnly, 0);
				}
				// Mirrors the 4-bit month field, so month 0 is accepted and yields a year-only
				// value.
				if ((month < 0) || (month > 15))
					throw new ParseException(sDateOnly, 0);
			}
			else
			{
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
				Calendar cal = Calendar.getInstance(locale);
				// df.parse throws ParseException itself when the text does not match the locale's
				// short date.
				cal.setTime(df.parse(sDateOnly));
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
		}
		
		// years before Christ are stored as negative years
		return new DateOnly(bcPos != -1 ? -year : year, month, day);
	}

	public static DateOnly parse(String sDateOnly) throws ParseException
	{
		return parse(sDateOnly, Locale.getDefault());
	}

	public String toString()
	{
		return format(this);
	}
}
