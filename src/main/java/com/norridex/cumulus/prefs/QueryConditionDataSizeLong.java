/*
 * Stores the settings of a query condition on a data-size field and turns them into a check, a
 * localized display text and a query string. Settings are kept as keyed options through the base
 * class's getOption, setOption, hasOption and deleteOption. The static registry lists six option
 * keys, and the static block turns each one into an int key in dataKeys. The index constants pick
 * those keys, so the registry order must match the constants. toDisplayString and toQueryString
 * both read the same options, and each uses the match mode first and then the comparison mode.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionDataSizeLong extends QueryConditionBase
{
	/**
	 * Shared lookup of localized strings by locale and key, used for error messages and the words
	 * of the display text.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDataSizeLong.class.getClassLoader(), "cjc");

	/**
	 * Indexes into dataKeys, and so into registry. Each must equal the position of its registry
	 * entry, e.g. COMPARISON_RANGE_TO_VALUE = 3 selects the "To  " entry.
	 */
	private static final int MATCH_MODE = 0;
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_RANGE_FROM_VALUE = 2;
	private static final int COMPARISON_RANGE_TO_VALUE = 3;
	private static final int COMPARISON_LIST_VALUES = 4;
	private static final int COMPARISON_EXISTING_VALUES = 5;

	/**
	 * The id, not the ordinal, is what gets stored as the option value, and find maps it back.
	 */
	public enum MatchMode {
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		MATCHES(2),
		DOESNT_MATCH(3);

		private int id;

		private MatchMode(int id)
		{
			this.id = id;
		}

		public int getID() {return id;}

		/**
		 * Linear search over the four constants. An unknown stored id throws
		 * EnumConstantNotPresentException, so getMatchMode throws too.
		 */
		public static MatchMode find(int id)
		{
			for(MatchMode matchMode : MatchMode.values())
			{
				if(matchMode.id == id) return matchMode;
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}

	/**
	 * Stored by id like MatchMode, and an unknown id makes getComparisonMode throw the same way.
	 */
	public enum ComparisonMode {
		RANGE(0),
		LIST(1),
		EXISTING_VALUES(2);

		private int id;

		private ComparisonMode(int id)
		{
			this.id = id;
		}

		public int getID() {return id;}

		public static ComparisonMode find(int id)
		{
			for(ComparisonMode comparisonMode : ComparisonMode.values())
			{
				if(comparisonMode.id == id) return comparisonMode;
			}
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}

	/**
	 * Package-private, so instances are created only from this package. Every argument goes
	 * unchanged to the base class.
	 */
	QueryConditionDataSizeLong(final JPack coreData, final Saver saver, final String path,
			final PreferencesImpl preferences, final BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public MatchMode getMatchMode()
	{
		// With no stored option, the mode defaults to MATCHES.
		return(MatchMode.find(this.getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id)));
	}
	public void setMatchMode(MatchMode matchMode)
	{
		this.setOption(dataKeys[MATCH_MODE], matchMode.id);
	}

	/**
	 * Returns 0 when unset, so callers must check isComparisonRangeFromValueValid to tell a
	 * missing bound from a bound of 0.
	 */
	public long getComparisonRangeFromValue()
	{
		return(this.getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0L));
	}
	public void setComparisonRangeFromValue(long fromValue)
	{
		this.setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
	}
	/**
	 * A bound counts as valid only because its option is present.
	 * invalidateComparisonRangeFromValue deletes it to make the bound open again.
	 */
	public boolean isComparisonRangeFromValueValid()
	{
		return(this.hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]));
	}
	public void invalidateComparisonRangeFromValue()
	{
		this.deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public long getComparisonRangeToValue()
	{
		return(this.getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0L));
	}
	public void setComparisonRangeToValue(long toValue)
	{
		this.setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
	}
	public boolean isComparisonRangeToValueValid()
	{
		return(this.hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]));
	}
	public void invalidateComparisonRangeToValue()
	{
		this.deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	public ComparisonMode getComparisonMode()
	{
		// With no stored option, the mode defaults to LIST.
		return(ComparisonMode.find(this.getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.id)));
	}
	public void setComparisonMode(ComparisonMode mode)
	{
		this.setOption(dataKeys[COMPARISON_MODE], mode.id);
	}

	public List<DataSizeFieldValue> getComparisonListValues()
	{
		// Values are stored as a plain array of core longs, with an empty array when absent. Each
		// long is wrapped in a new DataSizeFieldValue, keeping the stored order.
		long[] longs = this.getOption(dataKeys[COMPARISON_LIST_VALUES], new long[0]);
		List<DataSizeFieldValue> result = new ArrayList<DataSizeFieldValue>(longs.length);
		for(long l : longs)
		{
			result.add(new DataSizeFieldValue(l));
		}
		return(result);
	}
	public void setComparisonListValues(List<DataSizeFieldValue> values)
	{
		// Replaces the whole stored list with the core values in iteration order.
		long[] longs = new long[values.size()];
		int index = 0;
		for(DataSizeFieldValue value : values)
		{
			longs[index++] = value.getCoreValue();
		}
		this.setOption(dataKeys[COMPARISON_LIST_VALUES], longs);
	}

	public List<DataSizeFieldData> getComparisonExistingValues()
	{
		List<DataSizeFieldData> result = new ArrayList<DataSizeFieldData>();
		// Nothing is read unless the option exists, so an unset option gives an empty list.
		if(this.hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
		{
			JPack foundValueList = this.getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for(int i = 0; i < valueCount; i++)
			{
				try
				{
					result.add(new DataSizeFieldData(foundValueList.getPackageAt(i)));
				}
				catch(JPack.NoSuchElementException ignored) {}
			}
		}
		return(result);
	}
	public void setComparisonExistingValues(List<DataSizeFieldData> values)
	{
		// Builds a new list pack from each value's pack in order, replacing any earlier list.
		JPack listOfValues = JPack.newListPack();
		for(DataSizeFieldData value : values)
		{
			listOfValues.putPackageAt(value.getPack());
		}
		this.setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	/**
	 * Only MATCHES and DOESNT_MATCH need comparison data, so HAS_VALUE and HAS_NO_VALUE always
	 * pass. The error keys used here are the numeric ones.
	 */
	public void checkConfiguration(final Locale locale) throws InvalidStateException
	{
		if(this.getMatchMode() == MatchMode.MATCHES || this.getMatchMode() == MatchMode.DOESNT_MATCH)
		{
			if(this.getComparisonMode() == ComparisonMode.RANGE)
			{
				// One bound alone is enough and gives an open-ended range. It fails only when both
				// are missing.
				if(!this.isComparisonRangeFromValueValid() && !this.isComparisonRangeToValueValid())
				{
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
				}
			}
			else if(this.getComparisonMode() == ComparisonMode.LIST)
			{
				List<DataSizeFieldValue> listValues = this.getComparisonListValues();
				if(listValues.isEmpty()) throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
			}
			else
			{
				List<DataSizeFieldData> existingValues = this.getComparisonExistingValues();
				if(existingValues.isEmpty()) throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
			}
		}
	}

	/**
	 * True only when the condition uses stored existing-value entries, which getFieldData then
	 * returns.
	 */
	@Override
	public boolean isFieldDataMode()
	{
		return(this.getComparisonMode() == ComparisonMode.EXISTING_VALUES);
	}
	@Override
	public List<? extends FieldData> getFieldData()
	{
		return(this.getComparisonExistingValues());
	}
	@Override
	public boolean isDoesNotMatchMode()
	{
		return(this.getMatchMode() == MatchMode.DOESNT_MATCH);
	}

	/**
	 * Starts with the field name in the language id mapped from the locale. For DOESNT_MATCH the
	 * wording is negated: "is not" joined by "and" instead of "is" joined by "or", and
	 * "under"/"over" joined by "or" instead of "from"/"up to" joined by "and".
	 */
	public String toDisplayString(final Locale locale, final FieldDefinition fieldDefinition)
	{
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		// One reusable value object. setCoreValue is called before each getDisplayString so that
		// it formats the current bound.
		DataSizeFieldValue dataSizeFieldValue = new DataSizeFieldValue();
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
		MatchMode matchMode = this.getMatchMode();
		switch(matchMode)
		{
			case HAS_VALUE:
				 stringBuilder.append(' ').append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(' ').append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			case DOESNT_MATCH:
			case MATCHES:
			{
				boolean matchesMode = (matchMode == MatchMode.MATCHES);
				switch(this.getComparisonMode())
				{
					case EXISTING_VALUES:
					{
						String currentSeparator = ' ' + (matchesMode ?
								bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
								bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode ?
								bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
								bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						// The flag puts a separator only between entries. An empty list leaves
						// just the field name.
						boolean appended = false;
						for(DataSizeFieldData listValue : this.getComparisonExistingValues())
						{
							if(appended) stringBuilder.append(currentSeparator);
							stringBuilder.append(currentOperator).append(listValue.getDisplayString());
							appended = true;
						}
						break;
					}
					case LIST:
					{
						String currentSeparator = ' ' + (matchesMode ?
								bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
								bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode ?
								bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
								bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						boolean appended = false;
						for(DataSizeFieldValue listValue : this.getComparisonListValues())
						{
							if(appended) stringBuilder.append(currentSeparator);
							stringBuilder.append(currentOperator).append(listValue.getDisplayString(locale));
							appended = true;
						}
						break;
					}
					case RANGE:
					{
						boolean rangeFromValueValid = this.isComparisonRangeFromValueValid();
						boolean rangeToValueValid = this.isComparisonRangeToValueValid();
						long fromValue = this.getComparisonRangeFromValue();
						long toValue = this.getComparisonRangeToValue();
						// With MATCHES, from 100 and to 200, the text becomes the field name, then
						// "from", the formatted 100, "and", "up to" and the formatted 200, with
						// words from the bundle. If only the to value is set, only the "up to"
						// part appears.
						if(rangeFromValueValid)
						{
							stringBuilder.append(' ').append(matchesMode ?
									bundleCache.getStringFromBundle(locale, "querycondition.generic.from") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.under")).append(' ');
							dataSizeFieldValue.setCoreValue(fromValue);
							stringBuilder.append(dataSizeFieldValue.getDisplayString(locale));
						}
						if(rangeToValueValid)
						{
							if(rangeFromValueValid)
							{
								stringBuilder.append(' ').append(matchesMode ?
										bundleCache.getStringFromBundle(locale, "querycondition.generic.and") :
										bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
							}
							stringBuilder.append(' ').append(matchesMode ?
									bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.over")).append(' ');
							dataSizeFieldValue.setCoreValue(toValue);
							stringBuilder.append(dataSizeFieldValue.getDisplayString(locale));
						}
					}
				}
			}
		}

		return(stringBuilder.toString());
	}

	/**
	 * Wraps the condition in parentheses and refers to the field as a quoted "uid:name" token.
	 * HAS_VALUE gives ("uid:name" *) and HAS_NO_VALUE gives ("uid:name" !*).
	 */
	@Override
	public String toQueryString(final Locale locale, final FieldDefinition fieldDefinition)
	{
		StringBuilder stringBuilder = new StringBuilder("(");
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';
		MatchMode matchMode = this.getMatchMode();
		switch(matchMode)
		{
			case HAS_VALUE:
				stringBuilder.append(fieldUID).append(" *)");
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(fieldUID).append(" !*)");
				break;
			case DOESNT_MATCH:
			case MATCHES:
			{
				boolean matchesMode = (matchMode == MatchMode.MATCHES);
				switch(this.getComparisonMode())
				{
					case EXISTING_VALUES:
					{
						// Each existing value is a min..max interval. MATCHES gives ( f >= min &&
						// f <= max ) joined by ||. DOESNT_MATCH negates each one to ( f < min || f
						// > max ) joined by &&.
						String currentSeparator = matchesMode ? " || " : " && ";
						String currentSeparatorInternal = matchesMode ? " && " : " || ";
						String currentOperatorLower = matchesMode ? " >= " : " < ";
						String currentOperatorUpper = matchesMode ? " <= " : " > ";
						boolean appended = false;
						for(DataSizeFieldData listValue : this.getComparisonExistingValues())
						{
							if(appended) stringBuilder.append(currentSeparator);
							stringBuilder.append(" ( ").append(fieldUID).append(currentOperatorLower).
									append(listValue.getMinValue().getCoreValue()).append(currentSeparatorInternal).
									append(fieldUID).append(currentOperatorUpper).append(listValue.getMaxValue().getCoreValue()).
									append(" ) ");
							appended = true;
						}
						stringBuilder.append(')');
						break;
					}
					case LIST:
					{
						String currentSeparator = matchesMode ? " || " : " && ";
						String currentOperator = matchesMode ? " == " : " != ";
						boolean appended = false;
						// The field is written once before the loop and again after each
						// separator. For MATCHES with 10 and 20 the result is ("uid:name" == 10 ||
						// "uid:name" == 20), and an empty list gives ("uid:name").
						stringBuilder.append(fieldUID);
						for(DataSizeFieldValue listValue : this.getComparisonListValues())
						{
							if(appended) stringBuilder.append(currentSeparator).append(fieldUID);
							stringBuilder.append(currentOperator).append(listValue.getCoreValue());
							appended = true;
						}
						stringBuilder.append(')');
						break;
					}
					case RANGE:
					{
						boolean rangeFromValueValid = this.isComparisonRangeFromValueValid();
						boolean rangeToValueValid = this.isComparisonRangeToValueValid();
						long fromValue = this.getComparisonRangeFromValue();
						long toValue = this.getComparisonRangeToValue();
						// With from 5 and to 9, MATCHES gives ("f" >= 5 && "f" <= 9) and
						// DOESNT_MATCH gives ("f" < 5 || "f" > 9). With only a to bound it gives
						// ("f" <= 9).
						stringBuilder.append(fieldUID);
						if(rangeFromValueValid)
						{
							stringBuilder.append(matchesMode ? " >= " : " < ").append(fromValue);
						}
						if(rangeToValueValid)
						{
							if(rangeFromValueValid)
							{
								stringBuilder.append(matchesMode ? " && " : " || ").append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= " : " > ").append(toValue);
						}
						stringBuilder.append(')');
					}
				}
				break;
			}
			default:
				stringBuilder.append(')');
		}

		return(stringBuilder.toString());
	}

	/**
	 * Each entry holds a four-character key, the value type, a description and a flag. The order
	 * must match the index constants above. It is declared before dataKeys because dataKeys takes
	 * its length from registry during static initialization.
	 */
	protected static final BaseManager.RegistryEntry[] registry = {
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
		new BaseManager.RegistryEntry("From", long.class, "From Value", false),
		new BaseManager.RegistryEntry("To  ", long.class, "To Value", false),
		new BaseManager.RegistryEntry("LVal", long[].class, "List of long values", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing LongData Values (Data Size)", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	/**
	 * Converts each registry key into the int key used for option access. Only entries whose
	 * childClass flag is set are added to pathEntryToClass.
	 */
	static
	{
		for(int i = 0, dataSize = registry.length; i < dataSize; i++)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if(registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/**
	 * Reports that this condition type has no child classes, whatever the registry holds.
	 */
	protected static boolean hasChildClasses()
	{
		return(false);
	}
}
