/*
 * Stores a rating query condition's match mode and selected enum IDs in packed preference data,
 * and renders them as localized display text and as a query expression. Getters read through
 * getOption with defaults and setters write through setOption, both using keys built once in the
 * static block from the registry. checkConfiguration demands at least one ID for the list modes,
 * and both render methods switch over the same match mode.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Functions for a QueryCondition preference record.
 */
public class QueryConditionRating extends QueryConditionBase {
	/**
	 * Shared localized-string cache, read with the caller's locale in checkConfiguration and
	 * toDisplayString.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionRating.class.getClassLoader(), "cjc");

	// Registry definition for all data values.
	private static final int MATCH_MODE = 0;
	/**
	 * Indexes into both registry and dataKeys, so they must follow the registry's entry order.
	 */
	private static final int ENUM_ID_LIST_VALUES = 1;

	/**
	 * Both entries have childClass false, so the static block adds nothing to pathEntryToClass.
	 */
	protected static final RegistryEntry[] registry = {
			new RegistryEntry("MaMo", int.class, "Match Mode", false),
			new RegistryEntry("LVal", int[].class, "List of Selected IDs", false)
	};

	/**
	 * Specifies an optional match mode for the query condition
	 */
	public enum MatchMode {
		/**
		 * The ids are the integers stored in the preference data, not the ordinals.
		 */
		HAS_VALUE(0), HAS_NO_VALUE(1), CONTAINS(2), DOESNT_CONTAIN(3);

		private int id;
		MatchMode(int id) { this.id = id; }
		public int getID() { return id; }

		/**
		 * Linear scan over the four constants; a stored id with no match, such as 7, throws, so
		 * getMatchMode throws rather than falling back to a default.
		 */
		public static MatchMode find(int id) {
			for (final MatchMode matchMode : values()) {
				if (matchMode.id == id) {
					return matchMode;
				}
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}

	// Computed internals for faster access
	protected static final int dataKeys[] = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();

	static {
		int dataSize = registry.length;

		for (int i = 0; i < dataSize; ++i) {
			// Converts each registry key string into the packed key used by getOption and
			// setOption.
			dataKeys[i] = JPack.buildKey(registry[i].key);

			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/**
	 * package constructor
	 * @param coreData the core data storage
	 * @param parent the parent object
	 * @param key the key name for this object to be stored on the parent
	 * @param prefs the containing preferences object
	 * @param mgr the change manager to use for this object
	 */
	QueryConditionRating(
			final JPack coreData,
			final Saver parent,
			final String key,
			final PreferencesImpl prefs,
			final ChangeManager mgr) {
		super(coreData, parent, key, prefs, mgr);
	}

	protected static boolean hasChildClasses() {
		return false;
	}
	
	public MatchMode getMatchMode() {
		// An unset match mode reads as CONTAINS.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id)); 
	}

	public void setMatchMode(MatchMode matchMode) {
		setOption(dataKeys[MATCH_MODE], matchMode.id);
	}

	public List<Integer> getEnumIDListValues() {
		// An unset list reads as an empty array, giving an empty list rather than null.
		return CollectionUtilities.toList(
				getOption(dataKeys[ENUM_ID_LIST_VALUES], new int[0]));
	}

	public void setEnumIDListValues(List<Integer> values) {
		setOption(dataKeys[ENUM_ID_LIST_VALUES], CollectionUtilities.toIntArray(values));
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException {
		// HAS_VALUE and HAS_NO_VALUE need no selected IDs, so only the two list modes are checked.
		if (getMatchMode() == MatchMode.CONTAINS || getMatchMode() == MatchMode.DOESNT_CONTAIN) {
			if (getEnumIDListValues().isEmpty()) {
				// Some search query properties are missing values
				throw new InvalidStateException(
						bundleCache.getStringFromBundle(locale, "querycondition.itemlist.checkerror.selectavalue"));
			}
		}
	}

	public String toDisplayString(Locale locale, final FieldDefinition fieldDef) {
		final int language = LanguageManager.getCumulusLanguageId(locale);
		final StringBuilder b = new StringBuilder(fieldDef.getName(language));
		MatchMode matchMode = getMatchMode();
		switch (matchMode) {
			case HAS_VALUE:
				b.append(' ').append(
						bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			case HAS_NO_VALUE:
				b.append(' ').append(
						bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			case CONTAINS:
			case DOESNT_CONTAIN:
				boolean containsMode = matchMode == MatchMode.CONTAINS;
				final List<Integer> listValues = getEnumIDListValues();
				// CONTAINS joins items with the localized "or" and "is"; DOESNT_CONTAIN with "and"
				// and "is not".
				final String currentSeparator = ' ' + (containsMode ?
						bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
					:	bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
				final String currentOperator = ' '
						+ (containsMode ?
							bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
						:	bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot"))
						+ ' ';
				boolean appended = false;
				for (final Integer enumId : listValues) {
					if (appended) {
						b.append(currentSeparator);
					}
					b.append(currentOperator);
					try {
						// The enum name is read as a star count: a name of "3" appends three star
						// images, while a non-numeric name appends none after the operator.
						String rating = fieldDef.getStringEnumName(enumId, language);
						int ratingStars = 0;
						try {
							ratingStars = Integer.valueOf(rating);
						} catch (NumberFormatException nfe) {
							// not a rating star then...
						}
						for (int i = 0; i < ratingStars; ++i) {
							b.append("<img src=\"images/star_on.png\" alt=\"Rating Star\" title=\"Rating Star\" />");
						}
						// Set only once the name lookup succeeds, so the separator is written only
						// after an earlier ID has resolved.
						appended = true;
					} catch (Exception e) {
						// maybe one of the enum values is invalid - just go on to the next
					}
				}
				break;
		}

		return b.toString();
	}

	@Override
	public String toQueryString(Locale locale, final FieldDefinition fieldDef) {
		final StringBuilder b = new StringBuilder("(");

		// The quoted "uid:name" token is written again before every operator after the first, so
		// each comparison names the field.
		final String fieldUID = '"' + fieldDef.getFieldUID().toString() + ':' + fieldDef.getName() + '"';
		b.append(fieldUID);

		MatchMode matchMode = getMatchMode();
		switch (matchMode) {
			case HAS_VALUE:
				b.append(" *");
				break;
			case HAS_NO_VALUE:
				b.append(" !*");
				break;
			case CONTAINS:
			case DOESNT_CONTAIN:
				boolean matchesMode = matchMode == MatchMode.CONTAINS;
				final List<Integer> listValues = getEnumIDListValues();
				// For CONTAINS with IDs [2, 5] this yields ("uid:name" == 2 || "uid:name" == 5);
				// an empty list yields just ("uid:name").
				final String currentSeparator = matchesMode ?" || " : " && ";
				final String currentOperator = matchesMode ?" == " : " != ";

				boolean appended = false;
				for (final Integer enumId : listValues) {
					if (appended) {
						b.append(currentSeparator);
						b.append(fieldUID);
					}
					b.append(currentOperator);
					b.append(enumId);
					appended = true;
				}
				break;
		}

		b.append(')');
		return b.toString();
	}
	
}
