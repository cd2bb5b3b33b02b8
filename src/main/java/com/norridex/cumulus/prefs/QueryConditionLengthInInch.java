/*
 * Keeps a length-in-inch query condition as keyed options in a JPack, read and written through the
 * base class's getOption, setOption, hasOption and deleteOption with keys built once from the
 * registry. The match mode decides whether the condition tests for presence, absence, or a
 * comparison. For comparisons, the comparison mode picks a from/to range, a literal list of
 * doubles, or stored field-data ranges. checkConfiguration rejects comparisons that have no usable
 * values. toDisplayString and toQueryString both walk the same stored options, one to build
 * localized text and one to build a parenthesized query expression.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.text.NumberFormatter;

public class QueryConditionLengthInInch extends QueryConditionBase {
	/**
	 * Supplies the localized words and error messages used by checkConfiguration and
	 * toDisplayString, looked up by key and locale.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionLengthInInch.class
		.getClassLoader(), "cjc");

	/**
	 * Indices into registry and dataKeys, so their values must follow the order of the registry
	 * array; for example COMPARISON_RANGE_TO_VALUE = 3 selects the "To  " entry.
	 */
	private static final int MATCH_MODE = 0;
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_RANGE_FROM_VALUE = 2;
	private static final int COMPARISON_RANGE_TO_VALUE = 3;
	private static final int COMPARISON_LIST_VALUES = 4;
	private static final int COMPARISON_EXISTING_VALUES = 5;

	public static enum MatchMode {
		/**
		 * The ids, not the constants, are stored as int options, so changing an id makes
		 * previously stored conditions read back as a different mode or fail in find.
		 */
		HAS_VALUE(0), HAS_NO_VALUE(1), MATCHES(2), DOESNT_MATCH(3);
		
		private int id;
		
		private MatchMode(int id) {
			this.id = id;
		}
		
		public int getID() {
			return this.id;
		}
		
		/**
		 * A linear search over the constants; an id that matches none throws
		 * EnumConstantNotPresentException, which then propagates out of getMatchMode.
		 */
		public static MatchMode find(int id) {
			for (MatchMode matchMode : MatchMode.values()) {
				if (matchMode.id == id) {
					return matchMode;
				}
			}
			
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	};

	/**
	 * Stored and resolved by id in the same way as MatchMode.
	 */
	public static enum ComparisonMode {
		RANGE(0), LIST(1), EXISTING_VALUES(2);
		
		private int id;
		
		private ComparisonMode(int id) {
			this.id = id;
		}
		
		public int getID() {
			return this.id;
		}
		
		public static ComparisonMode find(int id) {
			for (ComparisonMode comparisonMode : ComparisonMode.values()) {
				if (comparisonMode.id == id) {
					return comparisonMode;
				}
			}
			
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	};

	/**
	 * Each entry describes one stored option: its key, value type and description. All keys are
	 * four characters long, and "To  " keeps its two trailing spaces to reach that length.
	 */
	protected static final BaseManager.RegistryEntry[] registry = { 
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("NMod", int.class, "Number Comparison Mode", false),
		new BaseManager.RegistryEntry("From", double.class, "From Value", false),
		new BaseManager.RegistryEntry("To  ", double.class, "To Value", false),
		new BaseManager.RegistryEntry("LVal", double[].class, "List of Double Values", false), 
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing DoubleData Values (Length in Inch)", false), };

	/**
	 * Holds the packed key for each registry entry at the same index, so dataKeys[MATCH_MODE] is
	 * the key built from "MaMo".
	 */
	protected static final int dataKeys[] = new int[registry.length];
	/**
	 * Maps registry keys to their classes, but only for entries flagged as child classes.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static {
		// Runs once at class load, before any accessor can read dataKeys.
		int dataSize = registry.length;
		
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	// Constructor
	QueryConditionLengthInInch(JPack coreData, 
							 Saver saver, 
							 String path,
							 PreferencesImpl preferences, 
							 BaseManager.ChangeManager changeManager) {
		// All option storage, saving and change tracking is handled by the base class with the
		// given pack and path.
		super(coreData, saver, path, preferences, changeManager);
	}

	public MatchMode getMatchMode() {
		// An absent option reads as MATCHES, so a fresh condition is a comparison until set
		// otherwise.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
	}

	public void setMatchMode(MatchMode matchMode) {
		setOption(dataKeys[MATCH_MODE], matchMode.id);
	}

	public double getComparisonRangeFromValue() {
		// Returns 0.0 when unset, which cannot be told apart from a stored zero;
		// isComparisonRangeFromValueValid makes that distinction.
		return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0.0);
	}

	public void setComparisonRangeFromValue(double fromValue) {
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], fromValue);
	}

	public boolean isComparisonRangeFromValueValid() {
		// A range end counts as valid only when its option is stored; deleting it leaves that end
		// of the range open.
		return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public void invalidateComparisonRangeFromValue() {
		deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public double getComparisonRangeToValue() {
		return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0.0);
	}

	public void setComparisonRangeToValue(double toValue) {
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], toValue);
	}

	public boolean isComparisonRangeToValueValid() {
		return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	public void invalidateComparisonRangeToValue() {
		deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	public ComparisonMode getComparisonMode() {
		// An absent option reads as LIST.
		return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.LIST.id));
	}

	public void setComparisonMode(ComparisonMode mode) {
		setOption(dataKeys[COMPARISON_MODE], mode.id);
	}

	public List<LengthInInchFieldValue> getComparisonListValues() {
		// Builds the values with a null session.
		return getComparisonListValues(null);
	}	
	
	public List<LengthInInchFieldValue> getComparisonListValues(CumulusSession cumulusSession) {
		// The list is stored as a plain double array and reads as empty when absent; each double
		// is wrapped in a new value bound to the given session.
		double[] doubles = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
		List<LengthInInchFieldValue> result = new ArrayList<LengthInInchFieldValue>(doubles.length);
		
		for (double d : doubles) {
			result.add(new LengthInInchFieldValue(cumulusSession, d));			
		}

		return result;
	}

	public void setComparisonListValues(List<LengthInInchFieldValue> values) {
		// Copies each value's core double in list order and replaces the whole stored array.
		double[] doubles = new double[values.size()];
		int index = 0;

		for (LengthInInchFieldValue value : values) {
			doubles[index++] = value.getCoreValue();
		}

		setOption(dataKeys[COMPARISON_LIST_VALUES], doubles);
	}

	public List<LengthInInchFieldData> getComparisonExistingValues() {
		List<LengthInInchFieldData> result = new ArrayList<LengthInInchFieldData>();

		// Returns an empty list when the option is absent, so the fallback pack is only used if
		// the option cannot be read as a pack.
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES])) {
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();

			for (int i = 0; i < valueCount; ++i) {
				try {
					// An item that is missing is skipped without notice, so the result can be
					// shorter than countItems.
					result.add(new LengthInInchFieldData(foundValueList.getPackageAt(i)));
				} catch (JPack.NoSuchElementException exception) {
				}
			}
		}

		return result;
	}

	public void setComparisonExistingValues(List<LengthInInchFieldData> values) {
		// Builds a fresh list pack from each value's pack, replacing any earlier list in full.
		JPack listOfValues = JPack.newListPack();
		for (LengthInInchFieldData value : values) {
			listOfValues.putPackageAt(value.getPack());
		}
		
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException {
		// Only the comparison modes need values; HAS_VALUE and HAS_NO_VALUE always pass.
		if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
			if (getComparisonMode() == ComparisonMode.RANGE) {
				// A range fails only when both ends are unset, so a range with one open end is
				// accepted.
				if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid()) {
					throw new InvalidStateException(
						bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.range"));
				}
			} else if (getComparisonMode() == ComparisonMode.LIST) {
				if (getComparisonListValues().isEmpty()) {
					throw new InvalidStateException(
						bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.valuelist"));
				}
			} else {
				if (getComparisonExistingValues().isEmpty()) {
					throw new InvalidStateException(
						bundleCache.getStringFromBundle(locale, "querycondition.numeric.checkerror.existingvaluefromtree"));
				}
			}
		}
	}

	public boolean isFieldDataMode() {
		return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
	}

	public List<? extends FieldData> getFieldData() {
		return getComparisonExistingValues();
	}

	public boolean isDoesNotMatchMode() {
		return getMatchMode() == MatchMode.DOESNT_MATCH;
	}

	// toDisplayString
	// Creates a user friendly representation of this condition.
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
		// The language id selects the field name's language; the locale selects the bundle words.
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		CumulusSession cumulusSession = fieldDefinition.getCumulusSession();
		// A single value object is reused, given each range end with setCoreValue before it is
		// formatted.
		LengthInInchFieldValue lengthInInchFieldValue = new LengthInInchFieldValue(cumulusSession);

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
			// MATCHES describes values inside the range or list, and DOESNT_MATCH describes values
			// outside it, so each word pair below is swapped.
			boolean matchesMode = (matchMode == MatchMode.MATCHES ? true : false);
			boolean rangeFromValueValid;
			boolean rangeToValueValid;

			switch (getComparisonMode()) {
			case RANGE:
				rangeFromValueValid = isComparisonRangeFromValueValid();
				rangeToValueValid = isComparisonRangeToValueValid();

				double fromValue = getComparisonRangeFromValue();
				double toValue = getComparisonRangeToValue();

				// With MATCHES from 2 to 5 the text reads like "Name from 2 and up to 5";
				// DOESNT_MATCH gives "Name under 2 or over 5", using the bundle's localized words.
				if (rangeFromValueValid) {
					stringBuilder.append(' ');

					stringBuilder
						.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
							: bundleCache.getStringFromBundle(locale, "querycondition.generic.under"));

					stringBuilder.append(' ');

					lengthInInchFieldValue.setCoreValue(fromValue);
					stringBuilder.append(lengthInInchFieldValue.getDisplayString(locale));
				}

				if (rangeToValueValid) {
					// The joining word is written only when both ends are set; a lone end starts
					// directly with its own word.
					if (rangeFromValueValid) {
						stringBuilder.append(' ');

						stringBuilder.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.and")
							: bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
					}

					stringBuilder.append(' ');

					stringBuilder
						.append(matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto")
							: bundleCache.getStringFromBundle(locale, "querycondition.generic.over"));

					stringBuilder.append(' ');

					lengthInInchFieldValue.setCoreValue(toValue);
					stringBuilder.append(lengthInInchFieldValue.getDisplayString(locale));
				}

				break;

			case LIST:
				List<LengthInInchFieldValue> listValues = getComparisonListValues(cumulusSession);

				// Matching joins the values with "or" ("is 1 or is 2"), while not matching joins
				// them with "and" ("is not 1 and is not 2").
				String currentSeparator = ' '
					+ (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache
						.getStringFromBundle(locale, "querycondition.generic.and"));

				String currentOperator = ' '
					+ (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache
						.getStringFromBundle(locale, "querycondition.generic.isnot"))
					+ ' ';

				boolean appended = false;

				for (LengthInInchFieldValue listValue : listValues) {
					if (appended) {
						stringBuilder.append(currentSeparator);
					}

					stringBuilder.append(currentOperator);
					stringBuilder.append(listValue.getDisplayString(locale));

					appended = true;
				}

				break;

			case EXISTING_VALUES:
				List<LengthInInchFieldData> comparisonExistingValues = getComparisonExistingValues();

				currentSeparator = ' '
					+ (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache
						.getStringFromBundle(locale, "querycondition.generic.and"));

				currentOperator = ' '
					+ (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache
						.getStringFromBundle(locale, "querycondition.generic.isnot"))
					+ ' ';

				appended = false;

				// Existing values are shown with their own display string rather than through the
				// reusable value object.
				for (LengthInInchFieldData listValue : comparisonExistingValues) {
					if (appended) {
						stringBuilder.append(currentSeparator);
					}

					stringBuilder.append(currentOperator);
					stringBuilder.append(listValue.getDisplayString());

					appended = true;
				}

				break;

			default:
			}

			break;
		}

		return stringBuilder.toString();
	}

	// toQueryString
	// Returns a string representing the query.
	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
		// Formats numbers for the query; a ParseException from it is swallowed below, so that
		// number is left out of the expression.
		NumberFormatter displayFormatter = queryNumberFormatter();

		StringBuilder stringBuilder = new StringBuilder("(");
		// The field is referenced as a quoted "uid:name" pair, repeated before each comparison.
		String fieldUID = '"' + fieldDefinition.getFieldUID().toString() + ':' + fieldDefinition.getName() + '"';

		MatchMode matchMode = getMatchMode();

		switch (matchMode) {
		// Writes "*" to test for presence and "!*" for absence, for example ("uid:Name" *).
		case HAS_VALUE:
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
			boolean matchesMode = (matchMode == MatchMode.MATCHES ? true : false);
			boolean rangeFromValueValid;
			boolean rangeToValueValid;

			switch (getComparisonMode()) {
			case RANGE:
				rangeFromValueValid = isComparisonRangeFromValueValid();
				rangeToValueValid = isComparisonRangeToValueValid();

				double fromValue = getComparisonRangeFromValue();
				double toValue = getComparisonRangeToValue();

				// With MATCHES from 2 to 5 this yields (f >= 2 && f <= 5), and DOESNT_MATCH yields
				// (f < 2 || f > 5), with f the quoted field reference.
				stringBuilder.append(fieldUID);

				if (rangeFromValueValid) {
					stringBuilder.append(matchesMode ? " >= " : " < ");

					try {
						stringBuilder.append(displayFormatter.valueToString(Double.valueOf(fromValue)));
					} catch (ParseException exception) {
					}
				}

				if (rangeToValueValid) {
					// The field reference is written again only when a lower bound precedes it;
					// otherwise it was already written above.
					if (rangeFromValueValid) {
						stringBuilder.append(matchesMode ? " && " : " || ");

						stringBuilder.append(fieldUID);
					}

					stringBuilder.append(matchesMode ? " <= " : " > ");

					try {
						stringBuilder.append(displayFormatter.valueToString(Double.valueOf(toValue)));
					} catch (ParseException exception) {
					}
				}

				stringBuilder.append(')');

				break;

			case LIST:
				List<LengthInInchFieldValue> listValues = getComparisonListValues(fieldDefinition.getCumulusSession());

				String currentSeparator = (matchesMode ? " || " : " && ");
				String currentOperator = (matchesMode ? " == " : " != ");

				boolean appended = false;

				// With two values, MATCHES yields (f == 1 || f == 2) and DOESNT_MATCH yields (f !=
				// 1 && f != 2).
				stringBuilder.append(fieldUID);

				for (LengthInInchFieldValue listValue : listValues) {
					if (appended) {
						stringBuilder.append(currentSeparator);
						stringBuilder.append(fieldUID);
					}

					stringBuilder.append(currentOperator);

					try {
						stringBuilder.append(displayFormatter.valueToString(Double.valueOf(listValue.getCoreValue())));
					} catch (ParseException exception) {
					}

					appended = true;
				}

				stringBuilder.append(')');

				break;

			case EXISTING_VALUES:
				List<LengthInInchFieldData> existingValues = getComparisonExistingValues();

				currentSeparator = (matchesMode ? " || " : " && ");
				String currentSeparatorInternal = (matchesMode ? " && " : " || ");
				String currentOperatorLower = (matchesMode ? " >= " : " < ");
				String currentOperatorUpper = (matchesMode ? " <= " : " > ");

				appended = false;

				// Each stored value becomes its own bracketed sub-range from min to max, for
				// example ( f >= 1.0 && f <= 2.0 ) joined with || when matching. The bounds are
				// appended with StringBuilder.append(double), not the query formatter.
				for (LengthInInchFieldData listValue : existingValues) {
					if (appended) {
						stringBuilder.append(currentSeparator);
					}

					stringBuilder.append(" ( ");
					stringBuilder.append(fieldUID);
					stringBuilder.append(currentOperatorLower);
					stringBuilder.append(listValue.getMinValue().getCoreValue());
					stringBuilder.append(currentSeparatorInternal);
					stringBuilder.append(fieldUID);
					stringBuilder.append(currentOperatorUpper);
					stringBuilder.append(listValue.getMaxValue().getCoreValue());
					stringBuilder.append(" ) ");

					appended = true;
				}

				stringBuilder.append(')');

				break;

			// Closes the opening parenthesis so the expression stays balanced.
			default:			
				stringBuilder.append(')');
			}

			break;

		default:			
			stringBuilder.append(')');
		}

		return stringBuilder.toString();
	}

	/**
	 * Reports to callers that this condition has no child condition classes.
	 */
	protected static boolean hasChildClasses() {
		return false;
	}
}
