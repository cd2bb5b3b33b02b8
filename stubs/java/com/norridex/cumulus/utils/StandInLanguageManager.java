/*
 * Stand-in for the native client library: the natives of utils.LanguageManager, from the
 * stand-in's language table and the JDK's locale data.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.stubs.StandInRuntime;

import java.util.Locale;

final class StandInLanguageManager {

    static int[] getAvailableLanguageIDs1(LanguageManager self) {
        int[] ids = new int[StandInRuntime.LOCALES.length - 1];
        for (int i = 0; i < ids.length; i++)
            ids[i] = i + 1;
        return ids;
    }

    static LanguageManager.LanguageDescriptor getLocaleDescriptorLanguageID1(LanguageManager self, int languageID) {
        String localeString = StandInRuntime.LOCALES[languageID];
        Locale locale = LanguageManager.createLocale(localeString);
        return new LanguageManager.LanguageDescriptor(languageID, localeString, locale.getDisplayName(locale), true);
    }

    /** The display language and country of languageID's locale, in the language of a locale. */
    static String[] getLocaleDisplayLanguageCountry1(LanguageManager self, int languageID, String localeString) {
        Locale locale = LanguageManager.createLocale(StandInRuntime.LOCALES[languageID]);
        Locale in = LanguageManager.createLocale(localeString);
        return new String[] { locale.getDisplayLanguage(in), locale.getDisplayCountry(in) };
    }

    private StandInLanguageManager() {
    }
}
