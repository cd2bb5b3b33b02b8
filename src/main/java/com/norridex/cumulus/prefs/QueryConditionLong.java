/*
 * Holds one query condition on a long-valued field as keyed options, and turns them into a check,
 * a localized phrase and a query expression. Each getter and setter reads or writes one option
 * through the key that dataKeys holds for its registry index. The match mode picks between a
 * presence test and a value comparison; only for MATCHES and DOESNT_MATCH does the comparison mode
 * pick one of range bounds, a list of longs or stored LongFieldData entries. checkConfiguration
 * rejects comparisons with no operands, and toDisplayString and toQueryString then render the same
 * choices as text and as an expression.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.LongFieldData;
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

/*
 * The QueryConditionLong represents a LONG condition in a set of query conditions.
 */
public class QueryConditionLong extends QueryConditionBase {

	/**
	 * Shared by every instance; it resolves the localized strings for the validation errors and
	 * display phrases below.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionLong
			.class.getClassLoader(), "cjc");

	/* Match modes */
	public static enum MatchMode {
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
		 * Linear scan over the four constants; an id outside 0 to 3, such as a corrupted stored
		 * value, throws instead of returning null, so getMatchMode can throw too.
		 */
		public static MatchMode find(int id) {
			for (MatchMode matchMode : values()) {
				if (matchMode.id == id) {
					return matchMode;
				}
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	};

	/* Comparison modes */
	public static enum ComparisonMode {
		RANGE(0),
		LIST(1),
		EXISTING_VALUES(2);

		private int id;

		ComparisonMode(int id) {
			this.id = id;
		}

		public int getID() {
			return id;
		}

		/**
		 * Same lookup as MatchMode.find: any id other than 0, 1 or 2 throws
		 * EnumConstantNotPresentException.
		 */
		public static ComparisonMode find(int id) {
			for (ComparisonMode comparisonMode : values()) {
				if (comparisonMode.id == id) {
					return comparisonMode;
				}
			}
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}

	/* Data storage constants / keys. */
	private static final int MATCH_MODE = 0;
	/**
	 * These indices address both registry and dataKeys, so they must follow registry order; moving
	 * an entry without renumbering here makes the accessors read and write another option.
	 */
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_RANGE_FROM_VALUE = 2;
	private static final int COMPARISON_RANGE_TO_VALUE = 3;
	private static final int COMPARISON_LIST_VALUES = 4;
	private static final int COMPARISON_EXISTING_VALUES = 5;

	/**
	 * Each entry's first argument is the four-character key; "To  " is padded with spaces to match
	 * the others' length.
	 */
	protected final static BaseManager.RegistryEntry[] registry = {
			new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
			new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
			new BaseManager.RegistryEntry("From", long.class, "From Value", false),
			new BaseManager.RegistryEntry("To  ", long.class, "To Value", false),
			new BaseManager.RegistryEntry("LVal", long[].class, "List of Long Values", false),
			new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing LongData Values", false) };

	/**
	 * Filled once by the static block below, with dataKeys[i] built from registry[i].key.
	 */
	protected final static int[] dataKeys = new int[registry.length];
	static {
		for (int i = 0, dataSize = registry.length; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
		}
	}

	protected static boolean hasChildClasses() {
		return false;
	}

	/* Map "This part of the path belongs to that class" */
	protected final static Map<String, Class> pathEntryToClass;
	static {
		pathEntryToClass = new HashMap<String, Class>();
		// Adds only entries whose childClass flag is set.
		for (int i = 0, dataSize = registry.length; i < dataSize; i++) {
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	/**
	 * Constructor.
	 */
	QueryConditionLong(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Get the match criterion.
	 *
	 * @return the match mode
	 * @see com.norridex.cumulus.prefs.QueryConditionLong.MatchMode
	 */
	public MatchMode getMatchMode() {
		// MATCHES's id is the default argument, so a condition with no stored match mode is read
		// as MATCHES.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.getID()));
	}

	/**
	 * Set the match criterion.
	 *
	 * @param matchMode the match mode
	 * @see com.norridex.cumulus.prefs.QueryConditionLong.MatchMode
	 */
	public void setMatchMode(MatchMode matchMode) {
		setOption(dataKeys[MATCH_MODE], matchMode.getID());
	}

	/**
	 * Get the from value for range mode.
	 *
	 * @return the from value
	 */
	public long getComparisonRangeFromValue() {
		// The 0L default means an unset bound reads as 0; callers tell "unset" from a real 0 with
		// isComparisonRangeFromValueValid, as both renderers do.
		return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0L);
	}

	/**
	 * Set the from value for range mode.
	 *
	 * @param fromValue the from value
	 */
	public void setComparisonRangeFromValue(long fromValue) {
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
	}

	/**
	 * Determine whether the comparison range from value is valid.
	 *
	 * @return true if the value is valid, false if not
	 */
	public boolean isComparisonRangeFromValueValid() {
		// "Valid" here only means the option exists; invalidateComparisonRangeFromValue deletes
		// it, which makes the range open at the lower end.
		return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	/**
	 * Invalidate the comparison range from value.
	 */
	public void invalidateComparisonRangeFromValue() {
		deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	/**
	 * Get the to value for range mode.
	 *
	 * @return the to value
	 */
	public long getComparisonRangeToValue() {
		return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0L);
	}

	/**
	 * Set the to value for range mode.
	 *
	 * @param toValue the to value
	 */
	public void setComparisonRangeToValue(long toValue) {
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
	}

	/**
	 * Determine whether the comparison range to value is valid.
	 *
	 * @return true if the value is valid, false if not
	 */
	public boolean isComparisonRangeToValueValid() {
		return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	/**
	 * Invalidate the comparison range to value.
	 */
	public void invalidateComparisonRangeToValue() {
		deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	/**
	 * Get the comparison mode.
	 *
	 * @return the comparison mode
	 * @see com.norridex.cumulus.prefs.QueryConditionLong.ComparisonMode
	 */
	public ComparisonMode getComparisonMode() {
		// LIST is the default argument, so a condition with no stored comparison mode is read as
		// list mode.
		return ComparisonMode.find(
				getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.getID()));
	}

	/**
	 * Set the comparison mode.
	 *
	 * @param mode the comparison mode
	 * @see com.norridex.cumulus.prefs.QueryConditionLong.ComparisonMode
	 */
	public void setComparisonMode(ComparisonMode mode) {
		setOption(dataKeys[COMPARISON_MODE], mode.getID());
	}

	/**
	 * Get the values to compare with if this query is in "list" mode.
	 */
	public List<Long> getComparisonListValues() {
		// The stored long[] is converted to a List<Long>; the default argument is an empty array.
		return CollectionUtilities.toList(getOption(dataKeys[COMPARISON_LIST_VALUES],
				new long[] {}));
	}

	/**
	 * Set the values to compare with if this query is in "list" mode.
	 *
	 * @param values a list of values
	 */
	public void setComparisonListValues(List<Long> values) {
		// The whole list is stored as one long[] option, so each call replaces the earlier list
		// rather than adding to it.
		setOption(dataKeys[COMPARISON_LIST_VALUES], CollectionUtilities.toLongArray(values));
	}

	/**
	 * Get the values to compare with if this query is in "existing values" mode.
	 */
	public List<LongFieldData> getComparisonExistingValues() {
		List<LongFieldData> result = new ArrayList<LongFieldData>();
		// Entries are read only when the option exists; otherwise the empty list is returned,
		// which checkConfiguration treats as not configured.
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES],
					FallbackProvider.getListPackFallback());

			for (int i = 0, valueCount = foundValueList.countItems(); i < valueCount; i++) {
				try {
					// An entry that throws JPack.NoSuchElementException is skipped, so the result
					// can hold fewer items than countItems reports.
					result.add(new LongFieldData(foundValueList.getPackageAt(i)));
				}
				catch (JPack.NoSuchElementException e) {}
			}
		}

		return result;
	}

	/**
	 * Set the values to compare with if this query is in "existing values" mode.
	 *
	 * @param values a list of values
	 */
	public void setComparisonExistingValues(List<LongFieldData> values) {
		// A new list pack is built on every call, so the stored list is replaced as a whole; a
		// null list throws NullPointerException in the loop.
		JPack listOfValues = JPack.newListPack();
		for (LongFieldData value : values) {
			listOfValues.putPackageAt(value.getPack());
		}
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	/* Overrides */
	public void checkConfiguration(Locale locale) throws InvalidStateException {
		// Only the two comparing modes need operands; HAS_VALUE and HAS_NO_VALUE pass with nothing
		// else set.
		if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
			// A range needs at least one bound; a single bound gives an open-ended test, such as
			// ">= 10" alone.
			if (getComparisonMode() == ComparisonMode.RANGE) {
				if (isComparisonRangeFromValueValid() == false
						&& isComparisonRangeToValueValid() == false) {
					throw new InvalidStateException(
							bundleCache.getStringFromBundle(locale,
									"querycondition.numeric.checkerror.range"));
				}
			}
			else if (getComparisonMode() == ComparisonMode.LIST) {
				if (getComparisonListValues().isEmpty()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale,
							"querycondition.numeric.checkerror.valuelist"));
				}
			}
			else if (getComparisonExistingValues().isEmpty()) {
				// Reached for EXISTING_VALUES, the only comparison mode left after RANGE and LIST.
				throw new InvalidStateException(
						bundleCache.getStringFromBundle(locale,
								"querycondition.numeric.checkerror.existingvaluefromtree"));
			}
		}
	}

	@Override
	public boolean isFieldDataMode() {
		// With getFieldData below, lets callers take the stored LongFieldData entries instead of
		// the range or list options.
		return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
	}

	@Override
	public List<? extends FieldData> getFieldData() {
		// Returns the stored entries whatever the comparison mode is, so callers should check
		// isFieldDataMode first.
		return getComparisonExistingValues();
	}

	@Override
	public boolean isDoesNotMatchMode() {
		return getMatchMode() == MatchMode.DOESNT_MATCH;
	}

	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		// The field name in the locale's language starts the text; each branch below appends
		// localized words after it.
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));

		MatchMode matchMode = getMatchMode();
		switch (matchMode) {
			case HAS_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale,
						"querycondition.generic.hasvalue"));
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale,
						"querycondition.generic.hasnovalue"));
				break;
			case MATCHES:
			case DOESNT_MATCH:

				// For DOESNT_MATCH the words are swapped for their complement: "from/up to/and"
				// becomes "under/over/or" and "is/or" becomes "is not/and".
				boolean currentlyIn = (matchMode == MatchMode.MATCHES);
				switch (getComparisonMode()) {
					case RANGE:
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						long fromValue = getComparisonRangeFromValue();
						long toValue = getComparisonRangeToValue();

						// Example: a field "Size" in MATCHES mode with bounds 10 and 20 reads
						// "Size from 10 and up to 20"; in DOESNT_MATCH it reads "Size under 10 or
						// over 20", each word taken from the bundle.
						if (rangeFromValueValid) {
							stringBuilder.append(' ');
							stringBuilder.append(currentlyIn ? bundleCache.getStringFromBundle(
									locale, "querycondition.generic.from") : bundleCache
									.getStringFromBundle(locale, "querycondition.generic.under"));
							stringBuilder.append(' ');
							stringBuilder.append(fromValue);
						}
						if (rangeToValueValid) {
							// The joining word is added only when both bounds are set, so a single
							// bound reads as "Size up to 20".
							if (rangeFromValueValid) {
								stringBuilder.append(' ');
								stringBuilder
										.append(currentlyIn ? bundleCache.getStringFromBundle(
												locale, "querycondition.generic.and")
												: bundleCache.getStringFromBundle(locale,
														"querycondition.generic.or"));
							}
							stringBuilder.append(' ');
							stringBuilder.append(currentlyIn ? bundleCache.getStringFromBundle(
									locale, "querycondition.generic.upto") : bundleCache
									.getStringFromBundle(locale, "querycondition.generic.over"));
							stringBuilder.append(' ');
							stringBuilder.append(toValue);
						}

						break;
					case LIST:
						List<Long> listValues = getComparisonListValues();
						// currentSeparator starts with a space and currentOperator is wrapped in
						// spaces, so [3, 5] in MATCHES reads "Size is 3 or is 5"; an empty list
						// leaves only the field name.
						String currentSeparator = ' '
								+ (currentlyIn ? bundleCache.getStringFromBundle(locale,
										"querycondition.generic.or")
										: bundleCache.getStringFromBundle(locale,
												"querycondition.generic.and"));
						String currentOperator = ' '
								+ (currentlyIn ? bundleCache.getStringFromBundle(locale,
										"querycondition.generic.is")
										: bundleCache.getStringFromBundle(locale,
												"querycondition.generic.isnot")) + ' ';
						boolean appended = false;
						for (Long listValue : listValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
							}
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.longValue());
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						List<LongFieldData> listValues2 = getComparisonExistingValues();
						// Same layout as the list branch, but each entry is shown through its own
						// getDisplayString.
						String currentSeparator2 = ' '
								+ (currentlyIn ? bundleCache.getStringFromBundle(locale,
										"querycondition.generic.or")
										: bundleCache.getStringFromBundle(locale,
												"querycondition.generic.and"));
						String currentOperator2 = ' '
								+ (currentlyIn ? bundleCache.getStringFromBundle(locale,
										"querycondition.generic.is")
										: bundleCache.getStringFromBundle(locale,
												"querycondition.generic.isnot")) + ' ';
						boolean appended2 = false;
						for (LongFieldData listValue : listValues2) {
							if (appended2) {
								stringBuilder.append(currentSeparator2);
							}
							stringBuilder.append(currentOperator2);
							stringBuilder.append(listValue.getDisplayString());
							appended2 = true;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return stringBuilder.toString();
	}

	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
		StringBuilder stringBuilder = new StringBuilder("(");
		// Every operand is the quoted pair of field UID and name, repeated before each comparison;
		// getName() takes no language id here, unlike toDisplayString.
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':'
				+ fieldDefinition.getName() + '"';

		MatchMode matchMode = getMatchMode();
		switch (matchMode) {
			case HAS_VALUE:
				// Gives ("uid:name" *) for HAS_VALUE and, below, ("uid:name" !*) for HAS_NO_VALUE.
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

				boolean currentlyIn = (matchMode == MatchMode.MATCHES);
				switch (getComparisonMode()) {
					case RANGE:
						boolean rangeFromValueValid = isComparisonRangeFromValueValid();
						boolean rangeToValueValid = isComparisonRangeToValueValid();
						long fromValue = getComparisonRangeFromValue();
						long toValue = getComparisonRangeToValue();

						// Example with bounds 10 and 20: MATCHES gives ("F" >= 10 && "F" <= 20)
						// and DOESNT_MATCH the complement ("F" < 10 || "F" > 20), where "F" stands
						// for the quoted operand.
						stringBuilder.append(fieldUID);
						if (rangeFromValueValid) {
							stringBuilder.append(currentlyIn ? " >= " : " < ");
							stringBuilder.append(fromValue);
						}
						if (rangeToValueValid) {
							// The operand is repeated only when a from clause came before; with
							// neither bound set the result is just ("F"), a case
							// checkConfiguration rejects.
							if (rangeFromValueValid) {
								stringBuilder.append(currentlyIn ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(currentlyIn ? " <= " : " > ");
							stringBuilder.append(toValue);
						}
						stringBuilder.append(')');
						break;
					case LIST:
						List<Long> listValues = getComparisonListValues();
						// Values [3, 5] give ("F" == 3 || "F" == 5) in MATCHES and ("F" != 3 &&
						// "F" != 5) in DOESNT_MATCH; an empty list gives ("F").
						String currentSeparator = (currentlyIn ? " || " : " && ");
						String currentOperator = (currentlyIn ? " == " : " != ");

						stringBuilder.append(fieldUID);
						boolean appended = false;
						for (Long listValue : listValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.longValue());
							appended = true;
						}
						stringBuilder.append(')');
						break;
					case EXISTING_VALUES:
						List<LongFieldData> listValues2 = getComparisonExistingValues();
						String currentSeparator2 = (currentlyIn ? " || " : " && ");
						// Each entry becomes a closed interval from its min to its max value:
						// MATCHES joins the two tests with && and the intervals with ||, and
						// DOESNT_MATCH flips all of them.
						String currentSeparator3 = (currentlyIn ? " && " : " || ");
						String currentOperator2 = (currentlyIn ? " >= " : " < ");
						String currentOperator3 = (currentlyIn ? " <= " : " > ");

						boolean appended2 = false;
						for (LongFieldData listValue : listValues2) {
							if (appended2) {
								stringBuilder.append(currentSeparator2);
							}
							// The operand is written inside each group rather than once before the
							// loop, so entries with min 1, max 4 and min 9, max 9 give ( ( "F" >=
							// 1 && "F" <= 4 )  || ( "F" >= 9 && "F" <= 9 ) ).
							stringBuilder.append(" ( ");
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperator2);
							stringBuilder.append(listValue.getMinValue());
							stringBuilder.append(currentSeparator3);
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperator3);
							stringBuilder.append(listValue.getMaxValue());
							stringBuilder.append(" ) ");
							appended2 = true;
						}

						stringBuilder.append(')');
						break;
					default:
						// No ComparisonMode constant reaches this branch, but it still closes the
						// parenthesis opened at the start, as every other branch does.
						stringBuilder.append(')');
						break;
				}
				break;
			default:
				stringBuilder.append(')');
				break;
		}
		return stringBuilder.toString();
	}
}
