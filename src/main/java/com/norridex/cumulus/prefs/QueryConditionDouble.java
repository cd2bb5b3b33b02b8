package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.text.NumberFormatter;

/**
 * Represents a query condition (or query expression) for a Double field.
 */
public class QueryConditionDouble extends QueryConditionBase {

    /** BundleCache for QueryConditionDouble resources. */
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDouble.class.getClassLoader(), "cjc");

	/**
	 * Indices into the registry and dataKeys arrays.
	 */
	private static final int MATCH_MODE = 0;
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_RANGE_FROM_VALUE = 2;
	private static final int COMPARISON_RANGE_TO_VALUE = 3;
	private static final int COMPARISON_LIST_VALUES = 4;
	private static final int COMPARISON_EXISTING_VALUES = 5;
	
	/** The RegistryEntry array describing the package entries for a Double query condition. */
	protected static final BaseManager.RegistryEntry[] registry =
		{
			new BaseManager.RegistryEntry("MaMo", int.class, 		 "Match Mode", false),
			new BaseManager.RegistryEntry("NMod", int.class,         "Number Comparison Mode", false),
			new BaseManager.RegistryEntry("From", double.class,      "From Value", false),
			new BaseManager.RegistryEntry("To  ", double.class,      "To Value", false),
			new BaseManager.RegistryEntry("LVal", double[].class,    "List of Double Values", false),
			new BaseManager.RegistryEntry("EVal", JPack.class,       "List of existing DoubleData Values", false),
		};
	
	/** A tuple of tags corresponding to each entry() in the registry. */
	protected static final int[] dataKeys = new int[registry.length];

	/** A map specifying the entry names of child classes. */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static {
		int dataSize = registry.length;
		
		for (int i = 0; i < dataSize; i++) {
			// Each dataKeys slot is built from the registry entry at the same position, so the
			// index constants above must stay in registry order. The keys are stored as written,
			// including the two trailing spaces in "To  ", and changing a key string changes the
			// key that is built.
			dataKeys[i] = JPack.buildKey(registry[i].key);

			// No registry entry sets childClass, so this map stays empty, which agrees with
			// hasChildClasses returning false.
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	/**
	 * The assertion mode for this query term.
	 */
	public enum MatchMode {
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		MATCHES(2),
		DOESNT_MATCH(3);
		
		private int id;
		
		MatchMode(int id)
		{
			this.id = id;
		}
		
		public int getID()
		{
			return id;
		}

		/**
		 * Finds the MatchMode constant from the given id.
		 * @param id the id to find.
		 * @return the MatchMode constant.
		 */
		static public MatchMode find(int id)
		{
			// Ids are matched by their stored number, not by ordinal, so reordering the constants
			// does not change what is persisted.
			for (MatchMode mm : values()) {
				if (mm.id == id) {
					return mm;
				}
			}
			
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}
	
	/**
	 * The comparison mode to determine if values match.
	 */
	public enum ComparisonMode {
		/** the value must be within a numeric range */
		RANGE(0),
		/** the value must be in a user-specified list of values */
		LIST(1),
		/** the value must be within a range based on an existing field value */
		EXISTING_VALUES(2);
		
		private int id;
		
		ComparisonMode(int id)
		{
			this.id = id;
		}
		
		public int getID()
		{
			return id;
		}
		
		/**
		 * Finds the ComparisonMode constant from the given id.
		 * @param id the id to find.
		 * @return the ComparisonMode constant.
		 */
		static public ComparisonMode find(int id)
		{
			// Ids are matched by their stored number, not by ordinal, so reordering the constants
			// does not change what is persisted.
			for (ComparisonMode cm : values()) {
				if (cm.id == id) {
					return cm;
				}
			}
			
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}
	
    /**
     * Constructs a QueryConditionDouble object.
     *
	 * @param coreData the JPack to hold data for this query condition.
	 * @param saver The saver to handle persistence of this query condition.
	 * @param path The pack path from the root JPack container to the coreData parameter.
     * @param preferences The preferences for this query condition.
     * @param changeManager The ChangeManager for this query condition.
     */
    QueryConditionDouble(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

	/**
	 * Returns whether this condition matches a value or does not match.
	 * @return the MatchMode constant.
	 */
	public MatchMode getMatchMode()
	{
		// When no match mode is stored this defaults to MATCHES. A stored id with no matching
		// constant makes find throw EnumConstantNotPresentException instead of falling back.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], QueryConditionDouble.MatchMode.MATCHES.id));
	}
	
	/**
	 * Sets whether this condition matches a value or does not match.
	 * @param matchMode the MatchMode constant.
	 */
	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.id);
	}
	
	/**
	 * Returns the inclusive range "from" value.
	 * @return the inclusive "from" value.
	 */
	public double getComparisonRangeFromValue()
	{
		// Returns 0.0 when no value is stored, which cannot be told apart from a stored zero. Use
		// isComparisonRangeFromValueValid to check whether a bound exists.
		return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0.0);
	}
	
	/**
	 * Sets the inclusive range "from" value.
	 * @param fromValue the inclusive "from" value.
	 */
	public void setComparisonRangeFromValue(double fromValue)
	{
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
	}
	
	/**
	 * Returns whether this condition has a valid "from" value for comparison.
	 * Empty values are invalid.
	 * @return whether this condition has a valid "from" value for comparison.
	 */
	public boolean isComparisonRangeFromValueValid()
	{
		// Validity means only that the entry is present; the stored number itself is never
		// checked.
		return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}
	
	/**
	 * Removes the inclusive range "from" value.
	 */
	public void invalidateComparisonRangeFromValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}
	
	/**
	 * Returns the inclusive range "to" value.
	 * @return the inclusive "to" value.
	 */
	public double getComparisonRangeToValue()
	{
		// Returns 0.0 when no value is stored, which cannot be told apart from a stored zero. Use
		// isComparisonRangeToValueValid to check whether a bound exists.
		return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0.0);
	}
	
	/**
	 * Sets the inclusive range "to" value.
	 * @param toValue the inclusive "to" value.
	 */
	public void setComparisonRangeToValue(double toValue)
	{
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
	}
	
	/**
	 * Returns whether this condition has a valid "to" value for comparison.
	 * Empty values are invalid.
	 * @return whether this condition has a valid "to" value for comparison.
	 */
	public boolean isComparisonRangeToValueValid()
	{
		return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}
	
	/**
	 * Removes the inclusive range "to" value.
	 */
	public void invalidateComparisonRangeToValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}
	
	/**
	 * Returns whether this condition uses a list of values or a range for comparison.
	 * @return the ComparisonMode constant.
	 */
	public ComparisonMode getComparisonMode()
	{
		// When no comparison mode is stored this defaults to LIST, not RANGE.
		return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], QueryConditionDouble.ComparisonMode.LIST.id));
	}
	
	/**
	 * Sets whether this condition uses a list of values or a range for comparison.
	 * @param mode the ComparisonMode constant.
	 */
	public void setComparisonMode(ComparisonMode mode)
	{
		setOption(dataKeys[COMPARISON_MODE], mode.id);
	}
	
	/**
	 * Returns the list of values for comparison.
	 * NOTE: This returned list of Double's is not backed by the internal arrays of the
	 * comparison list values such that modifying the returned list does not modify the
	 * comparison list. The returned list must be passed to setComparisonListValues to
	 * modify the internal arrays.
	 * @return the list of values for comparison.
	 */
	public List<Double> getComparisonListValues()
	{
		// With no stored array the empty default gives an empty list, which checkConfiguration
		// rejects for MATCHES and DOESNT_MATCH.
		return CollectionUtilities.toList(getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]));
	}
	
	/**
	 * Sets the list of comparison values.
	 * @param values the list of values for comparison.
	 */
	public void setComparisonListValues(List<Double> values)
	{
		// Replaces the whole stored array. Changes to a list returned by the getter only take
		// effect when they are passed back through here.
		setOption(dataKeys[COMPARISON_LIST_VALUES], CollectionUtilities.toDoubleArray(values));
	}
	
	/**
	 * Returns the list of values for comparison based on an existing field value.
	 * NOTE: This returned list of DoubleFieldData's is not backed by the internal data of the
	 * comparison list values such that modifying the returned list does not modify the
	 * comparison list. The returned list must be passed to setComparisonExistingValues to
	 * modify the internal data.
	 * @return the list of values for comparison based on an existing field value.
	 */
	public List<DoubleFieldData> getComparisonExistingValues()
	{
		List<DoubleFieldData> result = new ArrayList<DoubleFieldData>();
		
		// An absent entry returns an empty list without reading the fallback pack.
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			
			int valueCount = foundValueList.countItems();
			
			for (int i = 0; i < valueCount; i++) {
				try {
					// Entries that throw NoSuchElementException are skipped, so the result can be
					// shorter than countItems.
					result.add(new DoubleFieldData(foundValueList.getPackageAt(i)));
				} catch (JPack.NoSuchElementException e) {
					// Invalid value.  Ignore it.
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sets the list of comparison values based on existing field values.
	 * @param values the list of values for comparison based on existing field values.
	 */
	public void setComparisonExistingValues(List<DoubleFieldData> values)
	{
		JPack listOfValues = JPack.newListPack();
		
		// Replaces the whole stored list. A null list throws NullPointerException from the loop
		// before anything is stored.
		for (DoubleFieldData value : values) {
			listOfValues.putPackageAt(value.getPack());
		}
		
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);		
	}
	
    /**
     * Checks the query condition for consistency.
     *
     * @throws InvalidStateException if the query condition is in an invalid state.
     *
     */
    public void checkConfiguration(Locale locale) throws InvalidStateException
    {
    	// The other match modes do not require any extra information.
    	// They have only a single field to search for.
    	if (getMatchMode() == QueryConditionDouble.MatchMode.MATCHES ||
    		getMatchMode() == QueryConditionDouble.MatchMode.DOESNT_MATCH) {
    		// Confirm that there are values for comparison.
    		if (getComparisonMode() == QueryConditionDouble.ComparisonMode.RANGE) {
    			// Only a range with both bounds missing is rejected, so a range open on one side
    			// passes the check.
    			if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid()) {
    				throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
    						"querycondition.numeric.checkerror.range"));
    			}
    		} else if (getComparisonMode() == QueryConditionDouble.ComparisonMode.LIST) {
    			if (getComparisonListValues().isEmpty()) {
    				throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
    						"querycondition.numeric.checkerror.valuelist"));
    			}
    		} else {
    			if (getComparisonExistingValues().isEmpty()) {
    				throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
    						"querycondition.numeric.checkerror.existingvaluefromtree"));
    			}
    		}
    	}
    }

	/**
	 * Returns whether this query condition uses FieldData as its basis.
	 * @return whether the comparison mode is EXISTING_VALUES.
	 */
	@Override
	public boolean isFieldDataMode()
	{
		return getComparisonMode() == QueryConditionDouble.ComparisonMode.EXISTING_VALUES;
	}

	/**
	 * Returns the DoubleFieldData for this query condition.
	 * @return the list of existing values used for comparison.
	 */
	@Override
	public List<? extends FieldData> getFieldData()
	{
		return getComparisonExistingValues();
	}
	
	/**
	 * Returns whether this query condition is using the DOESNT_MATCH MatchMode.
	 * @return whether this query condition is using the DOESNT_MATCH MatchMode.
	 */
	@Override
	public boolean isDoesNotMatchMode()
	{
		return getMatchMode() == QueryConditionDouble.MatchMode.DOESNT_MATCH;
	}

    /**
     * Returns a user friendly display string for this query expression.
     *
     * @param locale the locale for which the string is generated
     * @param fieldDefinition the field definition for the field used in this query condition
     * @return the display string
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
    {
    	// The field name in the display string uses the language id for this locale, while the
    	// query string uses getName() with no argument.
    	int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getNumberInstance(locale));
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
		
		MatchMode matchMode = getMatchMode();
		
		switch (matchMode) {
			case HAS_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			case MATCHES:
			case DOESNT_MATCH:
			{
				boolean matchesMode = matchMode == QueryConditionDouble.MatchMode.MATCHES;
				
				// Generate a human readable string for this query term.
				switch (getComparisonMode()) {
					case RANGE:
					{
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						// Both bounds are read even when absent, giving 0.0, but each is only
						// appended when its valid flag is set.
						double fromValue = getComparisonRangeFromValue();
						double toValue = getComparisonRangeToValue();
						
						if (rangeFromValueValid) {
							stringBuilder.append(' ');
							// DOESNT_MATCH shows the negated range. From 1 to 5 reads "from 1 and
							// up to 5" when matching, and "under 1 or over 5" when not matching.
							stringBuilder.append(matchesMode ?
												 bundleCache.getStringFromBundle(locale, "querycondition.generic.from") :
												 bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
							stringBuilder.append(' ');
							
							// If formatting fails, the number is left out while the keyword before
							// it stays in the text.
							try {
								stringBuilder.append(displayFormatter.valueToString(fromValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
						}
						
						if (rangeToValueValid) {
							if (rangeFromValueValid) {
								stringBuilder.append(' ');
								stringBuilder.append(matchesMode ?
													 bundleCache.getStringFromBundle(locale, "querycondition.generic.and") :
													 bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
							}
							
							stringBuilder.append(' ');
							stringBuilder.append(matchesMode ?
												 bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") :
												 bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));
							stringBuilder.append(' ');
							
							try {
								stringBuilder.append(displayFormatter.valueToString(toValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
						}
						
						break;
					}
					case LIST:
					{
						List<Double> listValues = getComparisonListValues();
						// The separator flips with the mode. Matching reads "is 1 or is 2", and
						// not matching reads "is not 1 and is not 2".
						String currentSeparator = ' ' +
							(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
								bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
									 bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						boolean appended = false;
							
						for (Double listValue : listValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
							}
								
							stringBuilder.append(currentOperator);
								
							try {
								stringBuilder.append(displayFormatter.valueToString(listValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
								
							appended = true;
						}
							
						break;
					}
					case EXISTING_VALUES:
					{										
						List<DoubleFieldData> comparisonExistingValues = getComparisonExistingValues();
						String currentSeparator = ' ' + (matchesMode ?
										 bundleCache.getStringFromBundle(locale, "querycondition.generic.or") :
										 bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode ?
										 bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
										 bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						boolean appended = false;
							
						for (DoubleFieldData listValue : comparisonExistingValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
							}
									
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.getDisplayString());
								
							appended = true;
						}
							
						break;
					}
				}
					
				break;
			}
		}
		
        return stringBuilder.toString();
    }

    /**
     * Returns a Cumulus Query Language query string for this query expression.
     *
     * @param locale the locale for which the string is generated
     * @param fieldDefinition the field definition for the field used in this query condition
     * @return the query string
	 */
    @Override
    public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
    {
		NumberFormatter displayFormatter = queryNumberFormatter();
		StringBuilder stringBuilder = new StringBuilder("(");
		// The field is referenced as its UID and name joined by a colon inside double quotes, and
		// it is repeated before every comparison.
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';
		MatchMode matchMode = getMatchMode();
		
		switch (matchMode) {
			case HAS_VALUE:
				// HAS_VALUE and HAS_NO_VALUE ignore the comparison mode and stored values
				// entirely.
				stringBuilder.append(fieldUID);
				stringBuilder.append(" *");
				stringBuilder.append(')');
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(fieldUID);
				stringBuilder.append(" !*");
				stringBuilder.append(')');
				break;
			case MATCHES:
			case DOESNT_MATCH:
			{
				boolean matchesMode = matchMode == QueryConditionDouble.MatchMode.MATCHES;
				String currentSeparator;
				String currentOperator;
				
				// Generate the query string for this query term.
				switch (getComparisonMode()) {
					case RANGE:
					{
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						double fromValue = getComparisonRangeFromValue();
						double toValue = getComparisonRangeToValue();
						
						stringBuilder.append(fieldUID);
						
						if (rangeFromValueValid) {
							// With from 1 and to 5, matching gives (field >= 1 && field <= 5) and
							// not matching gives (field < 1 || field > 5), with field being the
							// quoted reference.
							stringBuilder.append(matchesMode ? " >= " : " < ");
							
							try {
								stringBuilder.append(displayFormatter.valueToString(fromValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
						}
						
						if (rangeToValueValid) {
							// The field reference is repeated only when both bounds are present.
							// With one bound the reference appended above is used.
							if (rangeFromValueValid) {
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							
							stringBuilder.append(matchesMode ? " <= " : " > ");
							
							try {
								stringBuilder.append(displayFormatter.valueToString(toValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
						}
						
						// Closes the parenthesis opened when stringBuilder was created.
						stringBuilder.append(')');
						break;
					}
					case LIST:
					{
						List<Double> listValues = getComparisonListValues();
						// Matching values give field == 1 || field == 2. Not matching gives field
						// != 1 && field != 2.
						currentSeparator = matchesMode ? " || " : " && ";
						currentOperator = matchesMode ? " == " : " != ";
						boolean appended = false;
							
						// The first comparison uses this reference, and each later one adds its
						// own reference after the separator.
						stringBuilder.append(fieldUID);
						
						for (Double listValue : listValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
								stringBuilder.append(fieldUID);
							}
							
							stringBuilder.append(currentOperator);
							
							try {
								stringBuilder.append(displayFormatter.valueToString(listValue));
							} catch (ParseException e) {
								// Ignore this parsing exception.
							}
								
							appended = true;
						}

						stringBuilder.append(')');
							
						break;
					}
					case EXISTING_VALUES:
					{										
						List<DoubleFieldData> listValues = getComparisonExistingValues();
						// Each existing value becomes an inclusive min..max range. With ranges
						// 1..2 and 5..6, matching gives ( f >= 1 && f <= 2 ) || ( f >= 5 && f <= 6
						// ). Not matching swaps to < and > inside each range, joined by ||, and
						// joins the ranges with &&.
						String currentSeparatorOuter = matchesMode ? " || " : " && ";
						String currentSeparatorInternal = matchesMode ? " && " : " || ";
						String currentOperatorLower = matchesMode ? " >= " : " < ";
						String currentOperatorUpper = matchesMode ? " <= " : " > ";
						boolean appended = false;
							
						for (DoubleFieldData listValue : listValues) {
							if (appended) {
								stringBuilder.append(currentSeparatorOuter);
							}
									
							stringBuilder.append(" ( ");
							
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperatorLower);
							// Unlike the other branches, the min and max are appended directly and
							// not through the locale formatter.
							stringBuilder.append(listValue.getMinValue());
							
							stringBuilder.append(currentSeparatorInternal);
							
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperatorUpper);
							stringBuilder.append(listValue.getMaxValue());
							
							stringBuilder.append(" ) ");
								
							appended = true;
						}
							
						stringBuilder.append(')');
						break;
					}
					// Every ComparisonMode constant has its own case, so this branch only closes
					// the parenthesis.
					default:
						stringBuilder.append(')');
						break;
				}
					
				break;
			}
			// Every MatchMode constant has its own case, so this branch only closes the
			// parenthesis.
			default:
				stringBuilder.append(')');
				break;
		}
		
        return stringBuilder.toString();
    }

    /**
     * Returns whether this class has child classes.
     *
     * @return false as this class has no child classes
     */
	protected static boolean hasChildClasses()
	{
		// Kept consistent with the registry, where no entry is marked as a child class.
		return false;
	}
}
