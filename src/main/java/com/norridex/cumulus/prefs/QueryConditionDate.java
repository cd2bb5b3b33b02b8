/*
 * Stores the settings of a date query condition in the option storage inherited from
 * QueryConditionBase, and turns them into a localized description and a query string. Each setting
 * lives under a JPack key built once from the registry table. The integer constants index both
 * registry and dataKeys, so the three must stay in the same order. Nested enums map the stored
 * integers back to choices, and their find methods throw for an id they do not know.
 * checkConfiguration, toDisplayString and toQueryString read the same settings: the match mode
 * chooses between presence tests and comparisons, and the comparison mode chooses which value
 * options count.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class QueryConditionDate extends QueryConditionBase {

	/**
	 * Shared by the class and all nested enums for localized text; StaticRange reads it while its
	 * constants are created, so it must be initialized before the enum is first used.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDate.class.getClassLoader(), "cjc");
	
	/**
	 * Positions into registry and dataKeys, not stored values; each constant must equal the index
	 * of the matching registry entry, or a getter reads another setting's key.
	 */
	private static final int MATCH_MODE = 0;
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_MODE_DATE_TIME_FROM_VALUE = 2;
	private static final int COMPARISON_MODE_DATE_TIME_TO_VALUE = 3;
	private static final int COMPARISON_MODE_DATE_FROM_VALUE = 4;
	private static final int COMPARISON_MODE_DATE_TO_VALUE = 5;
	private static final int COMPARISON_MODE_STATIC_RANGE = 6;
	private static final int COMPARISON_MODE_CUSTOM_DIRECTION = 7;
	private static final int COMPARISON_MODE_CUSTOM_RANGE_AMOUNT = 8;
	private static final int COMPARISON_MODE_CUSTOM_RANGE_UNIT = 9;
	private static final int COMPARISON_MODE_EXISTING_VALUES = 10;
	
	/**
	 * Order defines the constant indices above; the short string is the storage key, the class is
	 * the stored value type, and the text describes the setting.
	 */
	protected static final BaseManager.RegistryEntry[] registry = {
		new BaseManager.RegistryEntry("MaMo",   int.class,    "Match Mode", false),
		new BaseManager.RegistryEntry("Comp",   int.class,    "Comparison Mode", false),
		new BaseManager.RegistryEntry("FrDt",   long.class,   "Date / Time From Value", false),
		new BaseManager.RegistryEntry("ToDt",   long.class,   "Date / Time To Value", false),
		new BaseManager.RegistryEntry("FrVa",   long.class,   "Date From Value", false),
		new BaseManager.RegistryEntry("ToVa",   long.class,   "Date To Value", false),
		new BaseManager.RegistryEntry("SRng",   int.class,    "Static Range", false),
		new BaseManager.RegistryEntry("LsNx",   int.class,    "Custom Range: Last or Next", false),
		new BaseManager.RegistryEntry("RAmo",   int.class,    "Custom Range: Range Amount", false),
		new BaseManager.RegistryEntry("RUnt",   int.class,    "Custom Range: Range Unit", false),
		new BaseManager.RegistryEntry("EVal",   JPack.class,  "List of existing Date Values", false),
	};

	/**
	 * Filled in the static block with one packed key per registry entry, so dataKeys[i] is the key
	 * of registry[i].
	 */
	protected static final int[] dataKeys = new int[registry.length];
	
	/**
	 * Only entries flagged as child classes are added here; with this registry the map is filled
	 * only by such entries.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	
	static {
		int dataSize = registry.length;
	
		// Runs once at class load; building the keys here spares every getter and setter from
		// packing the key string again.
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}
	
	/**
	 * Tells the base machinery that this condition has no nested child condition objects.
	 */
	protected static boolean hasChildClasses() { return false; }

	/**
	 * The numeric id, not the ordinal, is what gets stored, so reordering constants is harmless
	 * but changing an id breaks saved settings.
	 */
	public enum MatchMode {
		
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		MATCHES(2),
		DOESNT_MATCH(3);
		
		private int id;
		
		MatchMode(int id) {
			this.id = id;
		}
		
		public int getID() {
			return id;
		}
		
		/**
		 * Linear search over the constants; an unknown stored id throws
		 * EnumConstantNotPresentException instead of returning null, so getMatchMode fails loudly
		 * on bad data.
		 */
		public static MatchMode find(int id) {
			for (MatchMode matchMode : MatchMode.values()) {
				if (matchMode.id == id) {
					return matchMode;
				}
			}
			
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}
	
	/**
	 * DATE and DATE_TIME use the from/to options, STATIC_RANGE and CUSTOM_RANGE use the range
	 * options, and EXISTING_VALUES uses the stored list of field values.
	 */
	public enum ComparisonMode {
		
		DATE(0),
		DATE_TIME(1),
		STATIC_RANGE(2),
		CUSTOM_RANGE(3),
		EXISTING_VALUES(4);
		
		private int id;
		
		ComparisonMode(int id) {
			this.id = id;
		}
		
		public int getID() {
			return id;
		}
		
		public static ComparisonMode find(int id) {
			for (ComparisonMode comparisonMode : ComparisonMode.values()) {
				if (comparisonMode.id == id) {
					return comparisonMode;
				}
			}

			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}
	
	/**
	 * Display strings are fetched from the bundle once, when the enum class is first loaded,
	 * without a locale argument, so toString does not follow the locale passed to later calls.
	 */
	public enum StaticRange {
		
		IN_THE_LAST_HOUR(0, bundleCache.getStringFromBundle("querycondition.date.staticrange.in.the.last.hour")),
		TODAY(1, bundleCache.getStringFromBundle("querycondition.date.staticrange.today")),
		THIS_WEEK(2, bundleCache.getStringFromBundle("querycondition.date.staticrange.this.week")),
		THIS_MONTH(3, bundleCache.getStringFromBundle("querycondition.date.staticrange.this.month")),
		THIS_YEAR(4, bundleCache.getStringFromBundle("querycondition.date.staticrange.this.year")),
		YESTERDAY(5, bundleCache.getStringFromBundle("querycondition.date.staticrange.yesterday")),
		LAST_WEEK(6, bundleCache.getStringFromBundle("querycondition.date.staticrange.last.week")),
		LAST_MONTH(7, bundleCache.getStringFromBundle("querycondition.date.staticrange.last.month")),
		LAST_YEAR(8, bundleCache.getStringFromBundle("querycondition.date.staticrange.last.year")),
		TOMORROW(9, bundleCache.getStringFromBundle("querycondition.date.staticrange.tomorrow")),
		NEXT_WEEK(10, bundleCache.getStringFromBundle("querycondition.date.staticrange.next.week")),
		NEXT_MONTH(11, bundleCache.getStringFromBundle("querycondition.date.staticrange.next.month")),
		NEXT_YEAR(12, bundleCache.getStringFromBundle("querycondition.date.staticrange.next.year"));
		
		private int id;
		private String displayString;
		
		StaticRange(int id, String displayString) {
			this.id = id;
			this.displayString = displayString;
		}
		
		public int getID() {
			return id;
		}

		public String toString() {
			return displayString;
		}
		
		public static StaticRange find(int id) {
			for (StaticRange staticRange : StaticRange.values()) {
				if (staticRange.id == id) {
					return staticRange;
				}
			}

			throw new EnumConstantNotPresentException(StaticRange.class, String.valueOf(id));
		}
	}
	
	/**
	 * Plain units end at the start of the current unit, UP_TO_NOW units end at the current moment,
	 * and PLUS_CURRENT units include the whole current unit, as toQueryString shows.
	 */
	public enum CustomRangeUnit {
		
		HOURS(0),
		HOURS_UP_TO_NOW(1),
		HOURS_PLUS_CURRENT(2),
		DAYS(3),
		DAYS_UP_TO_NOW(4),
		DAYS_PLUS_CURRENT(5),
		WEEKS(6),
		WEEKS_UP_TO_NOW(7),
		WEEKS_PLUS_CURRENT(8),
		MONTHS(9),
		MONTHS_UP_TO_NOW(10),
		MONTHS_PLUS_CURRENT(11),
		YEARS(12),
		YEARS_UP_TO_NOW(13),
		YEARS_PLUS_CURRENT(14);
		
		private int id;
		
		CustomRangeUnit(int id) {
			this.id = id;
		}
		
		/**
		 * Builds the bundle key from both ids and passes the amount as a format argument; for
		 * BACKWARDS (0), DAYS (3) and value 2 it looks up
		 * "querycondition.date.customrange.0.3.label" with 2 as its argument.
		 */
		public String getDisplayString(CustomRangeDirection direction, int value) {
			StringBuilder stringBuilder = new StringBuilder("querycondition.date.customrange.");
			
			stringBuilder.append(direction.getID());
			stringBuilder.append('.');
			stringBuilder.append(id);
			stringBuilder.append(".label");
			
			return bundleCache.getStringFromBundle(stringBuilder.toString(), new Object[] { value });
		}
		
		public static CustomRangeUnit find(int id) {
			for (CustomRangeUnit customRangeUnit : CustomRangeUnit.values()) {
				if (customRangeUnit.id == id) {
					return customRangeUnit;
				}
			}

			throw new EnumConstantNotPresentException(CustomRangeUnit.class, String.valueOf(id));
		}
		
		public int getID() {
			return id;
		}
	}
	
	/**
	 * BACKWARDS builds a range ending at or before now, and FORWARD builds one starting at or
	 * after now.
	 */
	public enum CustomRangeDirection {
		
		BACKWARDS(0),
		FORWARD(1);
		
		private int id;
		
		CustomRangeDirection(int id) {
			this.id = id;
		}
		
		public static CustomRangeDirection find(int id) {
			for (CustomRangeDirection rangeDirection : CustomRangeDirection.values()) {
				if (rangeDirection.id == id) {
					return rangeDirection;
				}
			}

			throw new EnumConstantNotPresentException(CustomRangeDirection.class, String.valueOf(id));
		}
		
		public int getID() {
			return id;
		}
	}

    /**
     * Package-private, so the condition is only created from within this package; all state is
     * kept by the base class.
     */
    QueryConditionDate(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

    /**
     * With no stored value the default is MATCHES, so a fresh condition compares values instead of
     * testing presence.
     */
    public MatchMode getMatchMode() {
    	return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
    }
    
    public void setMatchMode(MatchMode matchMode) {
    	setOption(dataKeys[MATCH_MODE], matchMode.id);
    }
    
    /**
     * Defaults to DATE when nothing has been stored.
     */
    public ComparisonMode getComparisonMode() {
    	return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.DATE.id));
    }

    public void setComparisonMode(ComparisonMode comparisonMode) {
    	setOption(dataKeys[COMPARISON_MODE], comparisonMode.id);
    }
    
    /**
     * With no stored value this returns the current time, not null, so callers that must know
     * whether a bound exists check hasComparisonModeDateTimeFromValue first.
     */
    public Date getComparisonModeDateTimeFromValue() {
    	if (hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE])) {
        	return new Date(getOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE], 0L));
    	} else {
    		return new Date();
    	}
    }

    /**
     * Stores the time as epoch milliseconds; unlike the date-only setters there is no null branch
     * here.
     */
    public void setComparisonModeDateTimeFromValue(Date date) {
    	setOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE], date.getTime());
    }
    
    public Date getComparisonModeDateTimeToValue() {
    	if (hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE])) {
    		return new Date(getOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE], 0L));
    	} else {
    		return new Date();
    	}
    }

    public void setComparisonModeDateTimeToValue(Date date) {
    	setOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE], date.getTime());
    }
    
    /**
     * The has methods are what decide whether a bound applies; the get methods cannot tell, since
     * they substitute the current time.
     */
    public boolean hasComparisonModeDateFromValue() {
    	return hasOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE]);
    }
    
    public void clearComparisonModeDateFromValue() {
    	deleteOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE]);
    }
    
    public boolean hasComparisonModeDateToValue() {
    	return hasOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE]);
    }
    
    public void clearComparisonModeDateToValue() {
    	deleteOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE]);
    }
    
    public boolean hasComparisonModeDateTimeFromValue() {
    	return hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE]);
    }
    
    public void clearComparisonModeDateTimeFromValue() {
    	deleteOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE]);
    }
    
    public boolean hasComparisonModeDateTimeToValue() {
    	return hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE]);
    }
    
    public void clearComparisonModeDateTimeToValue() {
    	deleteOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE]);
    }
    
    public Date getComparisonModeDateFromValue() {
    	if (hasOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE])) {
        	return new Date(getOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE], 0L));
    	} else {
    		return new Date();
    	}
    }

    /**
     * A null date deletes the option instead of storing anything, making the bound absent for
     * hasComparisonModeDateFromValue.
     */
    public void setComparisonModeDateFromValue(Date date) {
    	if (date != null) {
    		setOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE], date.getTime());
    	} else {
    		clearComparisonModeDateFromValue();
    	}
    }
    
    public Date getComparisonModeDateToValue() {
    	if (hasOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE])) {
        	return new Date(getOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE], 0L));
    	} else {
    		return new Date();
    	}
    }

    public void setComparisonModeDateToValue(Date date) {
    	if (date != null) {
    		setOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE], date.getTime());
    	} else {
    		clearComparisonModeDateToValue();
    	}
    }
    
    /**
     * Defaults to IN_THE_LAST_HOUR when no range has been stored.
     */
    public StaticRange getComparisonModeStaticRange() {
    	return StaticRange.find(getOption(dataKeys[COMPARISON_MODE_STATIC_RANGE], StaticRange.IN_THE_LAST_HOUR.id));
    }
    
    public void setComparisonModeStaticRange(StaticRange staticRange) {
    	setOption(dataKeys[COMPARISON_MODE_STATIC_RANGE], staticRange.id);
    }
    
    /**
     * Defaults to BACKWARDS, a range looking into the past.
     */
    public CustomRangeDirection getComparisonModeCustomRangeDirection() {
    	return CustomRangeDirection.find(getOption(dataKeys[COMPARISON_MODE_CUSTOM_DIRECTION], CustomRangeDirection.BACKWARDS.id));
    }
    
    public void setComparisonModeCustomRangeDirection(CustomRangeDirection direction) {
    	setOption(dataKeys[COMPARISON_MODE_CUSTOM_DIRECTION], direction.id);
    }
    
    /**
     * Defaults to 1; the value is used as stored, with no range check, and toQueryString writes it
     * straight into the query.
     */
    public int getComparisonModeCustomRangeAmount() {
    	return getOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_AMOUNT], 1);
    }
    
    public void setComparisonModeCustomRangeAmount(int amount) {
    	setOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_AMOUNT], amount);
    }
    
    /**
     * Defaults to WEEKS, so an untouched custom range reads as one week backwards.
     */
    public CustomRangeUnit getComparisonModeCustomRangeUnit() {
    	return CustomRangeUnit.find(getOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_UNIT], CustomRangeUnit.WEEKS.id));
    }
    
    public void setComparisonModeCustomRangeUnit(CustomRangeUnit rangeUnit) {
    	setOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_UNIT], rangeUnit.id);
    }

    /**
     * Returns a new list on each call; with no stored option the list is empty, which
     * checkConfiguration treats as a configuration error.
     */
    public List<DateFieldData> getComparisonExistingValues() {
    	List<DateFieldData> result = new ArrayList<DateFieldData>();
    	
    	if (hasOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES])) {
    		// The fallback only matters if the option vanishes between the has check and this
    		// read.
    		JPack foundValueList = getOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES], FallbackProvider.getListPackFallback());
    		
    		int valueCount = foundValueList.countItems();
    		
    		// Each item is the pack of one DateFieldData; items that cannot be read are dropped,
    		// so the result may hold fewer entries than countItems reports.
    		for (int i = 0; i < valueCount; i++) {
    			try {
    				result.add(new DateFieldData(foundValueList.getPackageAt(i)));
    			} catch (JPack.NoSuchElementException ex) {
    				// Skip entries that cannot be read
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Replaces the whole stored list, storing each value as its own pack in list order; an empty
     * input stores an empty list instead of removing the option.
     */
    public void setComparisonExistingValues(List<DateFieldData> values) {
    	JPack listOfValues = JPack.newListPack();
    	
    	for (DateFieldData value : values) {
    		listOfValues.putPackageAt(value.getPack());
    	}
    	
    	setOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES], listOfValues);
    }
    
	/**
	 * Only the comparing match modes need values: DATE and DATE_TIME need at least one of the two
	 * bounds, and EXISTING_VALUES needs a non-empty list. Presence tests and both range modes
	 * always pass, since their settings have defaults.
	 */
	public void checkConfiguration(Locale locale) throws InvalidStateException {
		if (getMatchMode() == QueryConditionDate.MatchMode.MATCHES || getMatchMode() == QueryConditionDate.MatchMode.DOESNT_MATCH) {
			if (getComparisonMode() == QueryConditionDate.ComparisonMode.DATE) {
				if (!hasComparisonModeDateFromValue() && !hasComparisonModeDateToValue()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.range"));
				}
			} else if (getComparisonMode() == QueryConditionDate.ComparisonMode.DATE_TIME) {
				if (!hasComparisonModeDateTimeFromValue() && !hasComparisonModeDateTimeToValue()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.range"));
				}
			} else if (getComparisonMode() == QueryConditionDate.ComparisonMode.EXISTING_VALUES) {				
				// Counts only entries that could be read back, so a list made only of unreadable
				// entries also fails.
				if (getComparisonExistingValues().isEmpty()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.existingvaluefromtree"));
				}
			}
		}
	}
	
   	/**
   	 * True exactly for the mode in which toQueryString throws, so a caller can detect that mode
   	 * and take the field data from getFieldData instead.
   	 */
   	public boolean isFieldDataMode() {
    	return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
    }

    /**
     * Returns the same readable entries as getComparisonExistingValues, typed as the base
     * FieldData.
     */
    public List<? extends FieldData> getFieldData() {
    	return getComparisonExistingValues();
    }
    
    public boolean isDoesNotMatchMode() {
    	return getMatchMode() == MatchMode.DOESNT_MATCH;
    }

    /**
     * Starts from the field name in the language mapped from the locale, then appends localized
     * words and dates chosen by the match and comparison modes.
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
    	int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
    	
    	StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
    	
    	// Medium date for whole days, month and year for month-level values, year alone for
    	// year-level values, and medium date-time for DATE_TIME bounds.
    	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    	DateFormat dateMonthFormat = new SimpleDateFormat("MMMM yyyy", locale);
    	DateFormat dateYearFormat = new SimpleDateFormat("yyyy", locale);
    	DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
    	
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
			// For DOESNT_MATCH each phrase is inverted: "from" becomes "prior to", "up to" becomes
			// "after", and "and" becomes "or".
			boolean matchesMode = (matchMode == MatchMode.MATCHES);
			
			switch (getComparisonMode()) {
			case DATE:
				// The has flags decide which parts appear; the dates read next are the current
				// time when a bound is missing, but they are then never formatted.
				boolean rangeFromValueValid = hasComparisonModeDateFromValue();
				boolean rangeToValueValid = hasComparisonModeDateToValue();
				
				Date fromValue = getComparisonModeDateFromValue();
				Date toValue = getComparisonModeDateToValue();
				
				if (rangeFromValueValid) {
			    	stringBuilder.append(' ');
			    	stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from") : 
							bundleCache.getStringFromBundle(locale, "querycondition.generic.priorto"));
			    	stringBuilder.append(' ');
			    	stringBuilder.append(dateFormat.format(fromValue));
				}
				
				if (rangeToValueValid) {					
					// The joining word is added only when both bounds exist, giving for example
					// "Name from A and up to B" or, when not matching, "Name prior to A or after
					// B".
					if (rangeFromValueValid) {
				    	stringBuilder.append(' ');
				    	stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and") :
				    		bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
					}
					
			    	stringBuilder.append(' ');
			    	stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") :
		    			bundleCache.getStringFromBundle(locale, "querycondition.generic.after"));
			    	stringBuilder.append(' ');
			    	stringBuilder.append(dateFormat.format(toValue));
				}
			
				break;

			// Reuses the variables declared in the DATE case, which share the scope of the switch
			// block.
			case DATE_TIME:
				rangeFromValueValid = hasComparisonModeDateTimeFromValue();
				rangeToValueValid = hasComparisonModeDateTimeToValue();
				
				fromValue = getComparisonModeDateTimeFromValue();
				toValue = getComparisonModeDateTimeToValue();
				
				if (rangeFromValueValid) {
			    	stringBuilder.append(' ');
					stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from") :
							bundleCache.getStringFromBundle(locale, "querycondition.generic.priorto"));
					stringBuilder.append(' ');
					stringBuilder.append(dateTimeFormat.format(fromValue));
				}
				
				if (rangeToValueValid) {					
					if (rangeFromValueValid) {
				    	stringBuilder.append(' ');
				    	stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and") :
				    		bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
					}
					
			    	stringBuilder.append(' ');
			    	stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto") :
		    			bundleCache.getStringFromBundle(locale, "querycondition.generic.after"));
			    	stringBuilder.append(' ');
			    	stringBuilder.append(dateTimeFormat.format(toValue));
				}
				
				break;
				
			case STATIC_RANGE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));
				stringBuilder.append(" '");
				stringBuilder.append(getComparisonModeStaticRange().toString());
				stringBuilder.append('\'');

				break;
			
			case CUSTOM_RANGE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));
				stringBuilder.append(" '");
				stringBuilder.append(getComparisonModeCustomRangeUnit().getDisplayString(getComparisonModeCustomRangeDirection(),
					getComparisonModeCustomRangeAmount()));
				stringBuilder.append('\'');

				break;
				
			// Lists each stored value with its own operator, for example "Name is A or is B" when
			// matching and "Name is not A and is not B" otherwise.
			case EXISTING_VALUES:
				List<DateFieldData> comparisonExistingValues = getComparisonExistingValues();
				
				// Both strings carry their leading space, and the operator also a trailing one, so
				// the loop appends them without adding spaces.
				String currentSeparator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : 
					bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));

				String currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : 
					bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';

				boolean appended = false;
				
				// appended stays false until the first value is written, so no separator comes
				// before the first entry.
				for (DateFieldData listValue : comparisonExistingValues) {
					if (appended) {
						stringBuilder.append(currentSeparator);
					}
					
	            	stringBuilder.append(currentOperator);
	            
	            	Date minValue = listValue.getMinValue();
	            	
	            	// Shift the value by the difference between the stored and the current time zone offset
	            	int timeZoneOffsetForCurrentDate = TimeZone.getDefault().getOffset(minValue.getTime()) / 1000;
	            	int timeZoneOffsetStoredInListValue = listValue.getTimeZoneOffset();
	            			            	
	            	// getOffset returns milliseconds, so the division above gives seconds like the
	            	// stored offset; a value stored at 3600 and shown where the default zone gives
	            	// 7200 yields diff = -3600, and the time moves back one hour before
	            	// formatting.
	            	int diff = timeZoneOffsetStoredInListValue - timeZoneOffsetForCurrentDate;
	            	
	            	minValue = new Date(minValue.getTime() + diff * 1000L);
	            	
	            	// Level 1 prints only the year, level 2 the month and year, and any other
	            	// level the full medium date.
	            	switch (listValue.getLevel()) {
	            	case 1:
		            	stringBuilder.append(dateYearFormat.format(minValue));
	            		break;
	            		
	            	case 2:
	            		stringBuilder.append(dateMonthFormat.format(minValue));
	            		break;
	            		
	            	default:
		            	stringBuilder.append(dateFormat.format(minValue));
	            		break;
	            	}
	            	
	            	appended = true;
				}
				
				break;
			}
			
			break;
		}
		
		return stringBuilder.toString();
    }

	/**
	 * Produces "(" + quoted field + test + ")", repeating the quoted field before a second test,
	 * for example "(\"uid:name\" >= from && \"uid:name\" <= to)". EXISTING_VALUES comparisons
	 * cannot be expressed here and throw.
	 */
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {	
		StringBuilder stringBuilder = new StringBuilder("(");
		
		// The field is named by its UID and name inside double quotes, and this same text is
		// appended again before the second comparison of a range.
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';
		
    	// Created without a locale or zone, so both formats use the JVM defaults; bounds are
    	// written as yyyy-MM-dd and HH:mm:ss.
    	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		
		stringBuilder.append(fieldUID);

    	MatchMode matchMode = getMatchMode();
    	
		switch (matchMode) {
		case HAS_VALUE:
			stringBuilder.append(" *");
			break;
			
		case HAS_NO_VALUE:
			stringBuilder.append(" !*");
			break;

		case MATCHES:
		case DOESNT_MATCH:
			boolean matchesMode = (matchMode == MatchMode.MATCHES);
			
			switch (getComparisonMode()) {
			case DATE:
				boolean rangeFromValueValid = hasComparisonModeDateFromValue();
				boolean rangeToValueValid = hasComparisonModeDateToValue();
				
				Date fromValue = getComparisonModeDateFromValue();
				Date toValue = getComparisonModeDateToValue();
				
				if (rangeFromValueValid) {
	               	// DOESNT_MATCH inverts each bound and joins them with "||", so the query
	               	// matches values outside the range instead of inside it.
	               	stringBuilder.append(matchesMode ? " >= " : " < ");
	               	stringBuilder.append(sdfDate.format(fromValue));
				}
				
				if (rangeToValueValid) {					
					// The field is repeated because each comparison in the query names its own
					// field.
					if (rangeFromValueValid) {
		               	stringBuilder.append(matchesMode ? " && " : " || ");
		               	stringBuilder.append(fieldUID);
					}
					
	               	stringBuilder.append(matchesMode ? " <= " : " > ");
	               	stringBuilder.append(sdfDate.format(toValue));
				}
			
				break;

			case DATE_TIME:
				rangeFromValueValid = hasComparisonModeDateTimeFromValue();
				rangeToValueValid = hasComparisonModeDateTimeToValue();
				
				fromValue = getComparisonModeDateTimeFromValue();
				toValue = getComparisonModeDateTimeToValue();
				
				if (rangeFromValueValid) {
	               	// Date-time values are double-quoted because they hold a space between the
	               	// date and time parts.
	               	stringBuilder.append(matchesMode ? " >= \"" : " < \"");
	               	stringBuilder.append(sdfDate.format(fromValue));
	               	stringBuilder.append(' ');
	               	stringBuilder.append(sdfTime.format(fromValue));
	               	stringBuilder.append('\"');
				}
				
				if (rangeToValueValid) {					
					if (rangeFromValueValid) {
		               	stringBuilder.append(matchesMode ? " && " : " || ");
		               	stringBuilder.append(fieldUID);
					}
					
	               	stringBuilder.append(matchesMode ? " <= \"" : " > \"");
	               	stringBuilder.append(sdfDate.format(toValue));
	               	stringBuilder.append(' ');
	               	stringBuilder.append(sdfTime.format(toValue));
	               	stringBuilder.append('\"');
				}
				
				break;
				
			case STATIC_RANGE:
				// Each static range becomes a pair of relative expressions, a start included and
				// an end excluded, in the query language's own functions.
				String startRange = null;
				String endRange = null;
				
				StaticRange staticRange = getComparisonModeStaticRange();
				
				// Every StaticRange constant has a case here, so both strings are set before they
				// are appended; a new constant without a case would append "null".
				switch (staticRange) {
				case IN_THE_LAST_HOUR:
					startRange = "now() - hours(1)";
					endRange = "now()";
					break;
					
				case LAST_MONTH:
					startRange = "startofmonth() - months(1)";
					endRange = "startofmonth()";
					break;
					
				case LAST_WEEK:
					startRange = "startofweek() - weeks(1)";
					endRange = "startofweek()";
					break;
					
				case LAST_YEAR:
					startRange = "startofyear() - years(1)";
					endRange = "startofyear()";
					break;
					
				case NEXT_MONTH:
					startRange = "startofmonth() + months(1)";
					endRange = "startofmonth() + months(2)";
					break;

				case NEXT_WEEK:
					startRange = "startofweek() + weeks(1)";
					endRange = "startofweek() + weeks(2)";
					break;

				case NEXT_YEAR:
					startRange = "startofyear() + years(1)";
					endRange = "startofyear() + years(2)";
					break;

				case THIS_MONTH:
					startRange = "startofmonth()";
					endRange = "startofmonth() + months(1)";
					break;

				case THIS_WEEK:
					startRange = "startofweek()";
					endRange = "startofweek() + weeks(1)";
					break;

				case THIS_YEAR:
					startRange = "startofyear()";
					endRange = "startofyear() + years(1)";
					break;
					
				case TODAY:
					startRange = "startofday()";
					endRange = "startofday() + days(1)";
					break;
					
				case TOMORROW:
					startRange = "startofday() + days(1)";
					endRange = "startofday() + days(2)";
					break;
					
				case YESTERDAY:
					startRange = "startofday() - days(1)";
					endRange = "startofday()";
					break;
				}
				
				// DOESNT_MATCH negates the range: ">= start && < end" becomes "< start || >= end".
				stringBuilder.append(matchesMode ? " >= '" : " < '");
				stringBuilder.append(startRange);
				stringBuilder.append(matchesMode ? "' && " : "' || ");
				stringBuilder.append(fieldUID);
				stringBuilder.append(matchesMode ? " < '" : " >= '");
				stringBuilder.append(endRange);
				stringBuilder.append('\'');
				
				break;
			
			case CUSTOM_RANGE:
				// Builds the start and end expressions from the direction, unit and stored amount,
				// then writes them with the same half-open pattern as STATIC_RANGE.
				StringBuilder startRange2 = new StringBuilder();
				StringBuilder endRange2 = new StringBuilder();
				
				CustomRangeDirection customRangeDirection = getComparisonModeCustomRangeDirection();
				CustomRangeUnit customRangeUnit = getComparisonModeCustomRangeUnit();
				
				switch (customRangeDirection) {
				// Backwards ranges start the amount of units before the start of the current unit;
				// the unit variant only changes the end, for example DAYS with amount 3 gives
				// "startofday() - days(3)" to "startofday()".
				case BACKWARDS:
					switch (customRangeUnit) {
					case DAYS:
						startRange2.append("startofday() - days(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofday()");
						break;
						
					case DAYS_PLUS_CURRENT:
						startRange2.append("startofday() - days(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofday() + days(1)");
						break;
						
					case DAYS_UP_TO_NOW:
						startRange2.append("startofday() - days(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("now()");
						break;

					case HOURS:
						startRange2.append("startofhour() - hours(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofhour()");
						break;
						
					case HOURS_PLUS_CURRENT:
						startRange2.append("startofhour() - hours(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofhour() + hours(1)");
						break;
						
					case HOURS_UP_TO_NOW:
						startRange2.append("startofhour() - hours(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("now()");
						break;

					case MONTHS:
						startRange2.append("startofmonth() - months(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofmonth()");
						break;
						
					case MONTHS_PLUS_CURRENT:
						startRange2.append("startofmonth() - months(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofmonth() + months(1)");
						break;
						
					case MONTHS_UP_TO_NOW:
						startRange2.append("startofmonth() - months(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("now()");
						break;

					case WEEKS:
						startRange2.append("startofweek() - weeks(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofweek()");
						break;
						
					case WEEKS_PLUS_CURRENT:
						startRange2.append("startofweek() - weeks(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofweek() + weeks(1)");
						break;
						
					case WEEKS_UP_TO_NOW:
						startRange2.append("startofweek() - weeks(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("now()");
						break;

					case YEARS:
						startRange2.append("startofyear() - years(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofyear()");
						break;
						
					case YEARS_PLUS_CURRENT:
						startRange2.append("startofyear() - years(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("startofyear() + years(1)");
						break;
						
					case YEARS_UP_TO_NOW:
						startRange2.append("startofyear() - years(").append(getComparisonModeCustomRangeAmount()).append(')');
						endRange2.append("now()");
						break;
					}

					break;
					
				// Forward ranges end amount + 1 units after the start of the current unit, because
				// the range counts the units after the current one; DAYS with amount 3 gives
				// "startofday() + days(1)" to "startofday() + days(4)".
				case FORWARD:
					switch (customRangeUnit) {
					case DAYS:
						startRange2.append("startofday() + days(1)");
						endRange2.append("startofday() + days(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case DAYS_PLUS_CURRENT:
						startRange2.append("startofday()");
						endRange2.append("startofday() + days(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case DAYS_UP_TO_NOW:
						startRange2.append("now()");
						endRange2.append("startofday() + days(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;

					case HOURS:
						startRange2.append("startofhour() + hours(1)");
						endRange2.append("startofhour() + hours(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case HOURS_PLUS_CURRENT:
						startRange2.append("startofhour()");
						endRange2.append("startofhour() + hours(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case HOURS_UP_TO_NOW:
						startRange2.append("now()");
						endRange2.append("startofhour() + hours(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;

					case MONTHS:
						startRange2.append("startofmonth() + months(1)");
						endRange2.append("startofmonth() + months(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case MONTHS_PLUS_CURRENT:
						startRange2.append("startofmonth()");
						endRange2.append("startofmonth() + months(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case MONTHS_UP_TO_NOW:
						startRange2.append("now()");
						endRange2.append("startofmonth() + months(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;

					case WEEKS:
						startRange2.append("startofweek() + weeks(1)");
						endRange2.append("startofweek() + weeks(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case WEEKS_PLUS_CURRENT:
						startRange2.append("startofweek()");
						endRange2.append("startofweek() + weeks(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case WEEKS_UP_TO_NOW:
						startRange2.append("now()");
						endRange2.append("startofweek() + weeks(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;

					case YEARS:
						startRange2.append("startofyear() + years(1)");
						endRange2.append("startofyear() + years(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case YEARS_PLUS_CURRENT:
						startRange2.append("startofyear()");
						endRange2.append("startofyear() + years(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
						
					case YEARS_UP_TO_NOW:
						startRange2.append("now()");
						endRange2.append("startofyear() + years(").append(getComparisonModeCustomRangeAmount() + 1).append(')');
						break;
					}

					break;
				}
				
				// Same shape as the static range: ">= start && < end" when matching, "< start ||
				// >= end" when not.
				stringBuilder.append(matchesMode ? " >= '" : " < '");
				stringBuilder.append(startRange2);
				stringBuilder.append(matchesMode ? "' && " : "' || ");
				stringBuilder.append(fieldUID);
				stringBuilder.append(matchesMode ? " < '" : " >= '");
				stringBuilder.append(endRange2);
				stringBuilder.append('\'');
				
				break;
				
			case EXISTING_VALUES:
				// Existing values have no query form here; isFieldDataMode is true in this mode,
				// so a caller can check it before calling.
				throw new UnsupportedOperationException("Unsupported for EXISTING_VALUES");
			}
			
			break;
		}
		
		// Closes the parenthesis opened with the builder, so every returned string is wrapped,
		// including the presence tests " *" and " !*".
		stringBuilder.append(')');
		
		return stringBuilder.toString();
	}
}
