package com.norridex.cumulus.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/** Manages languages and locales
 */
public final class LanguageManager 
{
	/**
	 * Sorted by display name and unmodifiable once built. It can hold fewer entries than
	 * languageIDToDescriptor (see the comparator in prepareForWork).
	 */
	private List<LanguageDescriptor> languages;
	private Map<Integer, LanguageDescriptor> languageIDToDescriptor;
	/**
	 * Created lazily under the class lock in getInstance. The first call loads all language data
	 * through native calls.
	 */
	private static LanguageManager instance;
	/**
	 * -1 means not yet computed. volatile lets the unlocked first read in getCumulusLanguageID see
	 * the value written under the lock.
	 */
	private volatile int currentLanguageID = -1;
	
	private LanguageManager() 
	{
		prepareForWork();
	}
	
	public synchronized static LanguageManager getInstance()
	{
		if( instance == null )
			instance = new LanguageManager();
		return instance;
	}
	
	/**
	 * Accesses  LanguageManager's available languages IDs
	 * @return	ID's of available languages
	 */
	private native int[] getAvailableLanguageIDs1();
	
	/**
	 * Accesses  LanguageManager's language descriptions
	 * @param		languageID	ID of the language
	 * @return	LanguageDescriptor of the given language
	 */
	private native LanguageDescriptor getLocaleDescriptorLanguageID1(int languageID);
	
	/**
	 * Accesses  LanguageManager's language and country names in the given localized form.
	 * @return	the localized language name and country name
	 */
	private native String[] getLocaleDisplayLanguageCountry1(int languageID, String localeString);
	
	/**
	 * Called one time upon construction to load internal data structures
	 */
	private void prepareForWork() 
	{
		// Languages sorted by display name
		List<LanguageDescriptor> languages 			= new ArrayList<LanguageDescriptor>();
		languageIDToDescriptor			= new HashMap<Integer, LanguageDescriptor>();
		// The TreeSet keeps only one of any descriptors whose display names compare equal under
		// the default-locale collator. Such a language stays reachable by ID but appears once in
		// the list.
		Set<LanguageDescriptor> set 				= new TreeSet<LanguageDescriptor>(new Comparator<LanguageDescriptor>() {
			Collator collator;
			
			{ collator = Collator.getInstance(Locale.getDefault()); }

			/**
			 * Implements Comparator.compare() for LanguageDescriptor objects
			 * @param arg0		First object to be compared
			 * @param arg1		Second object to be compared
			 * @return			Comparison result
			 */
			@Override
			public int compare(LanguageDescriptor arg0, LanguageDescriptor arg1) 
			{
				// Null descriptors sort after all non-null ones.
				if (arg0 == null && arg1 == null)
					return 0;
				else if (arg0 == null)
					return 1;
				else if (arg1 == null)
					return -1;	
				else 
					return collator.compare(arg0.getDisplayName(), arg1.getDisplayName());
			}
		});
		
		// Fill internal objects with data
		int[] languageIds = getAvailableLanguageIDs1();
		for (int languageID : languageIds)
		{
			LanguageDescriptor languageDescriptor = getLocaleDescriptorLanguageID1(languageID);
			set.add(languageDescriptor);
			languageIDToDescriptor			.put(languageID, languageDescriptor);
		}
		languages.addAll(set);
		this.languages							= Collections.unmodifiableList(languages);
	}
	
	/** The number of available languages in the LanguageManager
	 * @return		Number of available languages
	 */
    public int getAvailableLanguages()
    {
    	// Counts the sorted list, so languages with colliding display names count once.
    	return languages.size();
    }

    /**  
     * @return		List of LanguageDescriptor objects for all supported languages,
	 * 		  		sorted by display name
	 */
	public List<LanguageDescriptor> getLanguages()
	{
		return languages;
	}
	
	/**
	 * Creates a locale object from a locale name of the form language_COUNTRY_variant.
	 * @return A Locale object with the specified parameters
	 */
	public static Locale createLocale(String localeName)
	{
		// StringTokenizer skips empty tokens, so "de__CH" parses like "de_CH".
		StringTokenizer stringTokenizer = new StringTokenizer(localeName, "_");
		String[] tokens = new String[stringTokenizer.countTokens()];
		int i = 0;
		Locale locale = null;
		while (stringTokenizer.hasMoreTokens())
			tokens[i++] = stringTokenizer.nextToken();
		
		// For example, "de_CH" gives language de, country CH and an empty variant. Four or more
		// tokens fall to the last branch and keep only the language. An empty name yields no
		// tokens, so tokens[0] throws ArrayIndexOutOfBoundsException.
		if (tokens.length == 3)
			locale = new Locale(tokens[0], tokens[1], tokens[2]);
		else if (tokens.length == 2)
			locale = new Locale(tokens[0], tokens[1], "");	// Variant MUST be ""
		else
			locale = new Locale(tokens[0], "", "");
		return locale;
	}

	/**
	 * Accesses  LanguageManager's available collators
	 * @return The Java standard <tt>Collator</tt> object for the given language ID.
	 */	
	public Collator getCollator(int languageId)
	{
		// Returns null for an ID not reported by the native side.
		LanguageDescriptor languageDescriptor	= languageIDToDescriptor.get(languageId);
		if( languageDescriptor != null )
			return languageDescriptor.getCollator();
		return null;
	}
	
	/**
	 * Accesses  LanguageManager's available locale
	 * @return The Java standard <tt>Locale</tt> object for the given language ID, or <tt>null</tt> if
	 * no corresponding locale can be found.
	 */
	public Locale getLocale(int languageId) 
	{
		LanguageDescriptor languageDescriptor = languageIDToDescriptor.get(languageId);
		if( languageDescriptor != null )
			return languageDescriptor.getLocale();
		return null;
	}
	
	
	public LanguageDescriptor getLanguageDescriptor(int languageId)
	{
		return languageIDToDescriptor.get(languageId);
	}
	
	
	/**
	 * Finds the Cumulus language corresponding to the given Java standard locale
	 * @return Cumulus language ID, or 1 if no corresponding language was found
	 */
	public static int getCumulusLanguageId(Locale javaLocale)
	{
		// Only the language and country of javaLocale are compared; the variant is ignored.
		LanguageManager lm = LanguageManager.getInstance();
		List<LanguageDescriptor> cumulusLanguages = lm.getLanguages();
		// We need to check both 1-component and 2-component locales
		Locale test0 = new Locale(javaLocale.getLanguage());
		Locale test1 = new Locale(javaLocale.getLanguage(), javaLocale.getCountry());
		// The first match in display-name order wins, not the most specific one. For en_US, a
		// plain "en" descriptor that sorts before "en_US" is the one returned.
		for (LanguageDescriptor info : cumulusLanguages) 
		{
			if (info.getLocale().equals(test0) || info.getLocale().equals(test1))
			{
				return info.getLanguageID();
			}
		}
		// 1 is returned without checking that ID 1 exists.
		return 1;
	}
	
	
	/**
	 * Finds the Cumulus language locale corresponding to the given Java standard locale
	 * @return Matching locale, or the locale of language 1 if no corresponding language was found
	 */
	public static Locale getCumulusLanguageLocale(Locale javaLocale)
	{
		LanguageManager lm = LanguageManager.getInstance();
		List<LanguageDescriptor> cumulusLanguages = lm.getLanguages();
		// We need to check both 1-component and 2-component locales
		Locale test1 = new Locale(javaLocale.getLanguage());
		Locale test2 = new Locale(javaLocale.getLanguage(), javaLocale.getCountry());
		for (LanguageDescriptor info : cumulusLanguages) 
		{
			Locale cand = info.getLocale();
			// The probe locale is returned; it equals the descriptor's locale.
			if (cand.equals(test1))
			{
				return test1;
			}
			else if(cand.equals(test2))
			{
				return test2;
			}
		}
		// Null if no descriptor has ID 1.
		return LanguageManager.getInstance().getLocale(1);
	}
	
	
	public int getCumulusLanguageID(){
		// Computed once, from the default locale at the first call. Later changes to
		// Locale.getDefault() are not picked up.
		if(currentLanguageID == -1){
			synchronized (this) {
				if(currentLanguageID == -1){
					currentLanguageID = getCumulusLanguageId(Locale.getDefault());
				}
			}
		}
		return currentLanguageID;
	}
	
	
	/**
	 * Fields are set only in the constructor. The per-locale name cache is the only state that
	 * changes.
	 */
	public static class LanguageDescriptor
	{
		private int languageID;
		private boolean isFullySupported;
		private Locale locale;
		private Collator collator;
		private String displayName;
		private String localeString;
		/**
		 * Caches the native [language, country] names, keyed by the target locale's toString().
		 * Guarded by the synchronized getters.
		 */
		private Map<String, String[]> localeDisplayLanguageCountry = new HashMap<String, String[]>();
		
		public LanguageDescriptor(int languageID, String localeString, String displayName, boolean isFullySupported) 
		{
			// localeString is parsed with createLocale, so its token rules and exceptions apply
			// here.
			this(languageID,  createLocale(localeString), localeString, displayName, isFullySupported);
		}
		
		public LanguageDescriptor(int languageID, Locale locale, String localeString, String displayName, boolean isFullySupported) 
		{
			super();
			this.languageID = languageID;
			this.locale = locale;
			this.localeString = localeString;
			this.displayName = displayName;
			this.isFullySupported = isFullySupported;
			this.collator = Collator.getInstance(locale);
		}

		/**
		 * Returns <tt>true</tt> if the given language is fully supported.
		 */
		public boolean isFullySupported(){
			return isFullySupported;
		}
		
		/**
		 *  The language ID
		 */
		public int getLanguageID(){
			return languageID;
		}
		
		/**
		 * The locale object
		 */
		public Locale getLocale(){
			return locale;
		}
		
		
		/**
		 * The collator object
		 */
		public Collator getCollator(){
			return collator;
		}
		
		/**
		 * Returns the display name of the language
		 */
		public String getDisplayName(){
			return displayName;
		}
		
		/**
		 * @param targetLocale Locale in which the result should be localized
		 * @return the name of this language localized for <tt>targetLocale</tt>; results are cached per
		 * target locale. Falls back to the Java locale's display language if no name is available.
		 */
		public synchronized String getDisplayLanguage(Locale targetLocale) {
			String targetLocaleString				= targetLocale.toString();
			String[] languageCountry = localeDisplayLanguageCountry.get(targetLocaleString);
			if( languageCountry == null ){
				// The native lookup runs only when the cache has no entry for this target.
				languageCountry						= LanguageManager.getInstance().getLocaleDisplayLanguageCountry1(getLanguageID(), targetLocaleString);
				localeDisplayLanguageCountry.put(targetLocaleString, languageCountry);
			}
			// Index 0 is the language name. Without it, the Java locale's own display language is
			// used.
			if( languageCountry != null && languageCountry.length >=1 )
				return languageCountry[0];
			return locale.getDisplayLanguage(targetLocale);
		}

		/**
		 * @param targetLocale Locale in which the result should be localized
		 * @return the name of this language's country localized for <tt>targetLocale</tt>, or
		 * <tt>null</tt> if no name is available; results are cached per target locale.
		 */
		public synchronized String getDisplayCountry(Locale targetLocale){
			String targetLocaleString				= targetLocale.toString();
			String[] languageCountry = localeDisplayLanguageCountry.get(targetLocaleString);
			if( languageCountry == null ){
				languageCountry						= LanguageManager.getInstance().getLocaleDisplayLanguageCountry1(getLanguageID(), targetLocaleString);
				localeDisplayLanguageCountry.put(targetLocaleString, languageCountry);
			}
			// Index 1 is the country name. A missing or shorter array yields null.
			if( languageCountry != null && languageCountry.length >= 2 )
				return languageCountry[1];
			return null;
		}

		/**
		 * Always returns <tt>null</tt>.
		 * @deprecated
		 */
		@Deprecated
		public String getInfoPList(){
			return null;
		}		

		/**
		 * The language locale string in the format language_COUNTRY
		 */
		public String getLocaleString(){
			return localeString;
		}
		

		/**
		 * The display name of the language
		 */
		public String toString(){
			return getDisplayName();
		}
	}
}
