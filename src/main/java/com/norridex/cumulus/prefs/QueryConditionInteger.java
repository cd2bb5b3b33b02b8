/*
 * Holds one saved integer query condition and turns it into a localized display text and a query
 * string. Every option is read and written through the base class under keys built once from the
 * registry, so a stored match mode and comparison mode decide which other options matter. A
 * condition either tests only for presence or absence, or it matches or excludes values in one of
 * three ways: an inclusive range with optional bounds, a list of exact values, or a list of
 * existing value ranges. checkConfiguration rejects a matching condition that has nothing to
 * compare against; the two string builders still run and emit a partial expression.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionInteger extends QueryConditionBase {
	/* BundleCache */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionInteger.class.getClassLoader(), "cjc");

	/* Constants */
	private static final int MATCH_MODE = 0;
	/**
	 * These indices point into both registry and dataKeys, so each constant must keep the position
	 * of its registry entry.
	 */
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_RANGE_FROM_VALUE = 2; // >= (inclusive)
	private static final int COMPARISON_RANGE_TO_VALUE = 3; // <= (inclusive)
	private static final int COMPARISON_LIST_VALUES = 4; // EQUALS (each value)
	private static final int COMPARISON_EXISTING_VALUES = 5; // >= && <= within range.


	/* Option registry */
	protected static final BaseManager.RegistryEntry[] registry = new BaseManager.RegistryEntry[] {
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
		new BaseManager.RegistryEntry("From", int.class, "From Value", false),
		new BaseManager.RegistryEntry("To  ", int.class, "To Value", false),
		new BaseManager.RegistryEntry("LVal", int[].class, "List of Integer Values", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing IntData Values", false)
	};
	/**
	 * Filled by the static block; dataKeys[i] is the packed key of registry[i].
	 */
	protected static final int[] dataKeys = new int[registry.length];
	/**
	 * Every registry entry passes false for the child flag, so the static block never adds
	 * anything here.
	 */
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String, Class>();


	/* Static initializer - populate keys array */
	static {
		// Builds each key once at class load, so getters and setters only index the array.
		int dataSize = registry.length;
		for(int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if(registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}


	/* Match mode enum */
	public enum MatchMode {
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		MATCHES(2),
		DOESNT_MATCH(3);

		private int id;
		MatchMode(int id) { this.id = id; }
		public int getID() { return id; }
		/**
		 * Linear search by stored id; an unknown id throws, so a stored mode outside 0 to 3 makes
		 * getMatchMode throw instead of guessing a mode.
		 */
		public static MatchMode find(int id) {
			for(MatchMode matchMode : values()) {
				if(matchMode.id == id)
					return matchMode;
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}


	/* Comparison mode enum */
	public enum ComparisonMode {
		RANGE(0),
		LIST(1),
		EXISTING_VALUES(2);

		private int id;
		ComparisonMode(int id) { this.id = id; }
		public int getID() { return id; }
		public static ComparisonMode find(int id) {
			for(ComparisonMode comparisonMode : values()) {
				if(comparisonMode.id == id)
					return comparisonMode;
			}
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}


	/* Constructor */
	QueryConditionInteger(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		// All state stays in the base class options; this class adds no fields of its own.
		super(coreData, saver, path, preferences, changeManager);
	}


	/* Getters/Setters for query condition */

	// Match Mode
	public MatchMode getMatchMode() { return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.getID())); }
	/**
	 * getMatchMode above returns MATCHES when no mode has been stored yet.
	 */
	public void setMatchMode(MatchMode matchMode) { setOption(dataKeys[MATCH_MODE], matchMode.getID()); }

	// Comparison Range (from/to)
	public int getComparisonRangeFromValue() { return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0); }
	/**
	 * A bound counts as set only when its option exists; the getter returns 0 when it is missing,
	 * so callers must check validity to tell an unset bound from a real 0.
	 */
	public void setComparisonRangeFromValue(int fromValue) { setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue); }
	public boolean isComparisonRangeFromValueValid() { return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]); }
	/**
	 * Deleting the option makes the string builders leave out that side of the range.
	 */
	public void invalidateComparisonRangeFromValue() { deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]); }
	public int getComparisonRangeToValue() { return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0); }
	public void setComparisonRangeToValue(int toValue) { setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue); }
	public boolean isComparisonRangeToValueValid() { return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]); }
	public void invalidateComparisonRangeToValue() { deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]); }

	// Comparison mode
	public ComparisonMode getComparisonMode() { return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.getID())); }
	/**
	 * When no mode is stored, getComparisonMode falls back to LIST.
	 */
	public void setComparisonMode(ComparisonMode mode) { setOption(dataKeys[COMPARISON_MODE], mode.getID()); }
	
	// Comparison list values
	public List<Integer> getComparisonListValues() { return CollectionUtilities.toList(getOption(dataKeys[COMPARISON_LIST_VALUES], new int[0])); }
	/**
	 * Stored as a plain int array; getComparisonListValues converts it back and returns an empty
	 * list when nothing is stored.
	 */
	public void setComparisonListValues(List<Integer> values) { setOption(dataKeys[COMPARISON_LIST_VALUES], CollectionUtilities.toIntArray(values)); }

	// Comparison existing values
	public List<IntFieldData> getComparisonExistingValues() {
		// If there are no data values, return an empty list. 
		List<IntFieldData> result = new ArrayList<IntFieldData>();
		// The presence check keeps the fallback pack from being parsed when the option was never
		// set.
		if(hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			// Each item of the list pack is one serialized IntFieldData.
			int valueCount = foundValueList.countItems();
			for(int i = 0; i < valueCount; i++) {
				try {
					// An item that cannot be read is skipped, so the result may hold fewer entries
					// than countItems reports.
					result.add(new IntFieldData(foundValueList.getPackageAt(i)));
				} catch(JPack.NoSuchElementException e) {}
			}
		}
		return result;
	}
	/**
	 * Replaces the whole stored list with a new list pack built from each value's pack, in the
	 * given order.
	 */
	public void setComparisonExistingValues(List<IntFieldData> values) {
		JPack listOfValues = JPack.newListPack();
		for(IntFieldData value : values)
			listOfValues.putPackageAt(value.getPack());
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}


	/* Custom methods */
	public void checkConfiguration(Locale locale) throws InvalidStateException {
		// Presence tests need no operands, so only matching and non-matching conditions are
		// checked.
		if(getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
			if(getComparisonMode() == ComparisonMode.RANGE) {
				// One bound is enough: a range open at one end is accepted, and only a range with
				// no bounds at all fails.
				if(!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid())
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
			} else if(getComparisonMode() == ComparisonMode.LIST) {
				if(getComparisonListValues().isEmpty())
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
			} else {
				// The else branch covers EXISTING_VALUES, the only other comparison mode.
				if(getComparisonExistingValues().isEmpty())
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
			}
		}
	}

	@Override
	public boolean isFieldDataMode() {
		// Only the existing-values mode hands its data out through getFieldData.
		return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
	}

	@Override
	public List<? extends FieldData> getFieldData() {
		// Read fresh from the stored options on each call, with any unreadable items left out.
		return getComparisonExistingValues();
	}

	@Override
	public boolean isDoesNotMatchMode() {
		// Lets callers tell an inverted condition apart from HAS_NO_VALUE, which is a separate
		// mode.
		return (getMatchMode() == MatchMode.DOESNT_MATCH);
	}

	/**
	 * Builds text from the field name in the locale's language and then localized words from the
	 * bundle, one space before each; an unset range or an empty list yields the field name alone.
	 */
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));

		MatchMode matchMode = getMatchMode();
		switch(matchMode) {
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
				// For DOESNT_MATCH the wording is inverted, so a range reads as under/or/over
				// instead of from/and/upto.
				boolean matchesMode = (matchMode == MatchMode.MATCHES);

				switch(getComparisonMode()) {
					case RANGE:
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						int fromValue = getComparisonRangeFromValue();
						int toValue = getComparisonRangeToValue();
						if(rangeFromValueValid) {
							stringBuilder.append(' ');
							stringBuilder.append(matchesMode
										  			? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
										  			: bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));
							stringBuilder.append(' ');
							stringBuilder.append(fromValue);
						}
						if(rangeToValueValid) {
							// The joining word is only written when both bounds are present,
							// giving for example name, from, 5, and, upto, 10.
							if(rangeFromValueValid) {                                                                        
								stringBuilder.append(' ');
								stringBuilder.append(matchesMode
															? bundleCache.getStringFromBundle(locale, "querycondition.generic.and")
															: bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
							}
							stringBuilder.append(' ');
							stringBuilder.append(matchesMode
										  			? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto")
										  			: bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));
							stringBuilder.append(' ');
							stringBuilder.append(toValue);
						}
						break;
					case LIST:
						List<Integer> listValues = getComparisonListValues();
						// For exclusion the items are joined with and instead of or, so values 1
						// and 2 read as name, is not, 1, and, is not, 2.
						String currentSeparator = ' ' + (matchesMode
												   		 ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
												   		 : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode
															   ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
															   : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						// Keeps the separator from coming before the first item.
						boolean appended = false;
						for(Integer listValue : listValues) {
							if(appended)
								stringBuilder.append(currentSeparator);
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.intValue());
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						List<IntFieldData> comparisonExistingValues = getComparisonExistingValues();

						currentSeparator = ' ' + (matchesMode
													   ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
													   : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						currentOperator = ' ' + (matchesMode
															 ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
															 : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						appended = false;
						for(IntFieldData listValue : comparisonExistingValues) {
							if(appended)
								stringBuilder.append(currentSeparator);
							stringBuilder.append(currentOperator);
							// Each existing value is shown through its own display string instead
							// of its minimum and maximum.
							stringBuilder.append(listValue.getDisplayString());
							appended = true;
						}
						break;
					// no default
				}
				break;
			// no default
		}

		return stringBuilder.toString();
	}


	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
		// The whole expression sits inside one pair of parentheses; every branch below appends the
		// closing one itself.
		StringBuilder stringBuilder = new StringBuilder("(");

		// quoted field UID and field name, separated by ':'
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';

		// The field is named in the query by its quoted UID and name, unlike the localized name
		// used in the display text.
		MatchMode matchMode = getMatchMode();
		switch(matchMode) {
			case HAS_VALUE:
				stringBuilder.append(fieldUID);
				// ' *' asks for any value in the field and ' !*' for none.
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
				boolean matchesMode = (matchMode == MatchMode.MATCHES);

				switch(getComparisonMode()) {
					case RANGE:
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						int fromValue = getComparisonRangeFromValue();
						int toValue = getComparisonRangeToValue();

						// Field written once up front; with neither bound set the result is just
						// the quoted field in parentheses.
						stringBuilder.append(fieldUID);
						if(rangeFromValueValid) {
							// Exclusion flips each comparison and the connective, so from 5 to 10
							// gives >= 5 && <= 10 when matching and < 5 || > 10 when not.
							stringBuilder.append(matchesMode ? " >= " : " < ");
							stringBuilder.append(fromValue);
						}
						if(rangeToValueValid) {
							if(rangeFromValueValid) {
								// The field is repeated after the connective because each
								// comparison needs its own left-hand side.
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= " : " > ");
							stringBuilder.append(toValue);
						}
						stringBuilder.append(')');
						break;
					case LIST:
						List<Integer> listValues = getComparisonListValues();
						// Matching any listed value joins equalities with ||; exclusion joins
						// inequalities with &&, so [1, 2] gives == 1 || == 2 or != 1 && != 2.
						String currentSeparator = matchesMode ? " || " : " && ";
						String currentOperator = matchesMode ? " == " : " != ";
						boolean appended = false;
						// Written before the loop, so an empty list still yields the quoted field
						// in parentheses.
						stringBuilder.append(fieldUID);
						for(Integer listValue : listValues) {
							if(appended) {
								stringBuilder.append(currentSeparator);
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.intValue());
							appended = true;
						}
						stringBuilder.append(')');
						break;
					case EXISTING_VALUES:
						List<IntFieldData> comparisonExistingValues = getComparisonExistingValues();

						currentSeparator = matchesMode ? " || " : " && ";
						// Each existing value becomes a range test, min and max inclusive when
						// matching; when excluding, the test is inverted with < and > joined by
						// ||, and the groups are then joined with &&.
						String currentSeparatorInternal = matchesMode ? " && " : " || ";
						String currentOperatorLower = matchesMode ? " >= " : " < ";
						String currentOperatorUpper = matchesMode ? " <= " : " > ";
						appended = false;
						// Unlike the list case the field is not written first, so an empty list of
						// existing values yields just the outer parentheses.
						for(IntFieldData listValue : comparisonExistingValues) {
							if(appended)
								stringBuilder.append(currentSeparator);
							stringBuilder.append(" ( ");
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperatorLower);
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
					// Only closes the parenthesis, keeping the output balanced.
					default:
						stringBuilder.append(')');
						break;
				}
				break;
			default:
				stringBuilder.append(')');
				break;
		}

		// Example: MATCHES, range from 5 with no upper bound, gives the quoted UID:name followed
		// by >= 5, all inside one pair of parentheses.
		return stringBuilder.toString();
	}

	/* Child manager methods */
	protected static boolean hasChildClasses() { return false; }	

}
