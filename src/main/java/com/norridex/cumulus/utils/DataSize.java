/*
 * Holds a byte count in an int and converts it to and from text with B, kB, MB or GB units, whose
 * labels come from the resource bundle. The format overloads all funnel into format(long), which
 * picks the unit and fraction digits from the size. parse reverses this by finding a unit label in
 * the text and multiplying. Equality and hashing use the raw int.
 */
package com.norridex.cumulus.utils;

import java.text.NumberFormat;
import java.text.ParseException;

public class DataSize
{
	/**
	 * Binary multiples: a kilobyte is 1024 bytes, a megabyte 1024 kilobytes and a gigabyte 1024
	 * megabytes.
	 */
	static final long KILO_BYTE = 1024;
	static final long MEGA_BYTE = 1024 * KILO_BYTE;
	static final long GIGA_BYTE = 1024 * MEGA_BYTE; 

    private final static BundleCache bundleCache = BundleCache.getCacheInstance(DataSize.class.getClassLoader(), "cjc");
	
	private int value;

	public DataSize(int dataSize)
	{
		value = dataSize;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public String format()
	{
		return format(value);
	}

	public static String format(DataSize dataSize)
	{
		return dataSize.format();
	}

	public static String format(int dataSize)
	{
		// Masking with 0xFFFFFFFFL reads the int as unsigned, so -1 becomes 4294967295 bytes,
		// which lands in the GB branch and prints as 4 GB.
		return format(dataSize & 0xFFFFFFFFL);
	}

	public static String format(long dataSize)
	{
		double fNumber = dataSize;
	
		String unit;
		StringBuffer s  = new StringBuffer();
		int maxFracDigits = 0;
		
		// Values up to 9999 stay in bytes with no fraction. Above that, each unit is kept until
		// the value passes 9999 of it, and fraction digits shrink as the integer part grows.
		// Example: 15000 bytes is in the kB branch and at most 99.99 kB, so it gets 2 digits, and
		// 15000/1024 = 14.6484375 prints as 14.65 kB.
		if (fNumber <= 9999)
			unit = bundleCache.getStringFromBundle("units.B");
		else if (fNumber <= 9999 * KILO_BYTE)
		{
			unit = bundleCache.getStringFromBundle("units.kB");
	
			if (fNumber <= 9.999 * KILO_BYTE)
				maxFracDigits = 3;
			else if (fNumber <= 99.99 * KILO_BYTE)
				maxFracDigits = 2;
			else if (fNumber <= 999.9 * KILO_BYTE)
				maxFracDigits = 1;
			else
				maxFracDigits = 0;
	
			fNumber /= (double) KILO_BYTE;
		}
		else if (fNumber <= 9999 * MEGA_BYTE)
		{
			unit = bundleCache.getStringFromBundle("units.MB");
	
			if (fNumber <= 9.999 * MEGA_BYTE)
				maxFracDigits = 3;
			else if (fNumber <= 99.99 * MEGA_BYTE)
				maxFracDigits = 2;
			else if (fNumber <= 999.9 * MEGA_BYTE)
				maxFracDigits = 1;
			else
				maxFracDigits = 0;
	
			fNumber /= (double) MEGA_BYTE;
		}
		else
		{
			unit = bundleCache.getStringFromBundle("units.GB");
	
			if (fNumber <= 9.999 * GIGA_BYTE)
				maxFracDigits = 3;
			else if (fNumber <= 99.99 * GIGA_BYTE)
				maxFracDigits = 2;
			else if (fNumber <= 999.9 * GIGA_BYTE)
				maxFracDigits = 1;
			else
				maxFracDigits = 0;
	
			fNumber /= (double) GIGA_BYTE;
		}
	
		// getInstance uses the default locale, so the decimal and grouping separators depend on
		// it.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(maxFracDigits);
		s.append(nf.format(fNumber));
		s.append(" ");
		s.append(unit);
		
		return s.toString();
	}

	public static DataSize parse(String dataSizeParam) throws ParseException
	{
		long ullCount;
		NumberFormat numberFormat = NumberFormat.getNumberInstance();

		String dataSize = dataSizeParam.toLowerCase();
		
		try
		{
			// Units are tried from GB down to B on the lowercased text, and the first label found
			// ends the number. Errors from NumberFormat.parse propagate as its own ParseException.
			int idx = dataSize.indexOf(bundleCache.getStringFromBundle("units.GB").toLowerCase());
			if (idx > -1)
				ullCount = (long) (numberFormat.parse(dataSize.substring(0, idx).trim()).doubleValue() * GIGA_BYTE);
			else
			{
				idx = dataSize.indexOf(bundleCache.getStringFromBundle("units.MB").toLowerCase());
				if (idx > -1)
					ullCount = (long) (numberFormat.parse(dataSize.substring(0, idx).trim()).doubleValue() * MEGA_BYTE);
				else
				{	
					idx = dataSize.indexOf(bundleCache.getStringFromBundle("units.kB").toLowerCase());
					if (idx > -1)
						ullCount = (long) (numberFormat.parse(dataSize.substring(0, idx).trim()).doubleValue() * KILO_BYTE);
					else
					{
						idx = dataSize.indexOf(bundleCache.getStringFromBundle("units.B").toLowerCase());
						if (idx > -1)
							dataSize = dataSize.substring(0, idx);

						// With no larger unit, the bytes form goes through Long.parseLong, so a
						// fraction or grouping separator raises NumberFormatException, which
						// becomes the ParseException below.
						ullCount = Long.parseLong(dataSize.trim());
					}
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Error parsing " + dataSize, -1);
		}

		// The cast keeps only the low 32 bits, which format(int) later reads back as unsigned.
		return new DataSize((int) ullCount);
	}

	public String toString()
	{
		return format();
	}
	
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof DataSize))
			return false;
	
		DataSize dataSize = (DataSize) obj;

		if (value != dataSize.value)
			return false;
		
		return true;
	}

	public int hashCode()
	{
		return value;
	}
}
