/*
 * Holds a byte count as a long and converts it to and from text with B, kB, MB or GB units taken
 * from the resource bundle. format(long) chooses the unit and fraction digits from the size. parse
 * finds the largest unit label present and scales the number before it. Equality compares the
 * stored long, and hashing folds its two halves.
 */
package com.norridex.cumulus.utils;

import java.text.NumberFormat;
import java.text.ParseException;

public class DataSizeLong
{
	static final long KILO_BYTE = 1024;
	static final long MEGA_BYTE = 1024 * KILO_BYTE;
	static final long GIGA_BYTE = 1024 * MEGA_BYTE; 

    private final static BundleCache bundleCache = BundleCache.getCacheInstance(DataSizeLong.class.getClassLoader(), "cjc");
	
	private long value;

	public DataSizeLong(long dataSize)
	{
		value = dataSize;
	}
	
	public long getValue()
	{
		return value;
	}
	
	public String format()
	{
		return format(value);
	}

	public static String format(DataSizeLong dataSize)
	{
		return dataSize.format();
	}

	public static String format(long dataSize)
	{
		double fNumber = dataSize;
	
		String unit;
		StringBuffer s  = new StringBuffer();
		int maxFracDigits = 0;
		
		// Each unit is used until the value passes 9999 of it, with fewer fraction digits as the
		// integer part grows. Example: 5368709120 bytes is at most 9999 MB but above 999.9 MB, so
		// it gets 0 digits, and 5368709120/1048576 = 5120 prints as 5,120 MB in a locale that
		// groups with commas.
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
	
		// The number is formatted in the default locale, and trailing zeros are dropped because
		// only the maximum digits are set.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(maxFracDigits);
		s.append(nf.format(fNumber));
		s.append(' ');
		s.append(unit);
		
		return s.toString();
	}

	public static DataSizeLong parse(String dataSizeParam) throws ParseException
	{
		long ullCount;
		NumberFormat numberFormat = NumberFormat.getNumberInstance();

		String dataSize = dataSizeParam.toLowerCase();
		
		try
		{
			// Units are checked GB first, then MB, kB and B, on lowercased text. The scaled double
			// is truncated to whole bytes: "1.5 gb" gives 1.5 × 1073741824 = 1610612736, and
			// "1.001 kb" gives 1025.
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

						// The plain-bytes form needs an integer, since Long.parseLong accepts no
						// fraction or grouping separator. Its NumberFormatException is rethrown as
						// ParseException with offset -1.
						ullCount = Long.parseLong(dataSize.trim());
					}
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Error parsing " + dataSize, -1);
		}

		return new DataSizeLong(ullCount);
	}

	public String toString()
	{
		return format();
	}
	
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof DataSizeLong))
			return false;
	
		DataSizeLong dataSize = (DataSizeLong) obj;
		
		return (value == dataSize.value);
	}

	public int hashCode()
	{
		// Folds the high 32 bits into the low 32 bits so that sizes differing only above bit 31
		// still hash differently.
		return (int) (value ^ (value >>> 32));
	}
}
