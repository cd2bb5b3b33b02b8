/*
 * Exercises runtime-wide services after startup: tool and garbage-collection tuning, language and
 * token lookup, install-folder configuration, the shared byte encoding of Pack and JPack, GUID
 * creation and derivation, language locales and key-based encryption. The tuning test resets
 * automatic collection to 0 in a finally block so the setting does not carry into later tests.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.StandInRuntime;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.Encryption;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs A2, A3, A10, O1, O2, O3 and O5 on the started stand-in runtime. */
class RuntimeServicesTest extends CumulusStarted {

    @Test
    void tuningDrivesTheNativeGarbageCollection() {
        Cumulus.setMaxTools(4);
        Cumulus.setToolTimeout(30);
        // With automatic collection set to 2, two newRecordPack calls are expected to raise the
        // native count by exactly 1, and an explicit request adds one more.
        Cumulus.setAutomaticGarbageCollection(2);
        try {
            int before = StandInRuntime.garbageCollections();
            Pack.newRecordPack();
            Pack.newRecordPack();
            assertEquals(before + 1, StandInRuntime.garbageCollections());
            Cumulus.requestGarbageCollection();
            assertEquals(before + 2, StandInRuntime.garbageCollections());
        } finally {
            Cumulus.setAutomaticGarbageCollection(0);
        }
    }

    @Test
    void languageTokensAndVersion() {
        // The session-independent language ID must lie within the USEnglish to Korean range of
        // constants.
        assertTrue(Cumulus.getLanguageID() >= Cumulus.USEnglish && Cumulus.getLanguageID() <= Cumulus.Korean);
        assertEquals("boolean", Cumulus.findToken(Cumulus.getTokenID("boolean")));
        // An unknown token name maps to ID 0 instead of throwing.
        assertEquals(0, Cumulus.getTokenID("no such token"));
        CumulusSession session = Cumulus.newSession();
        session.setLanguageID(Cumulus.German);
        assertEquals(Cumulus.German, session.getLanguageID());
        assertTrue(Cumulus.getVersionNumber() > 0);
        assertFalse(Cumulus.getVersion().isEmpty());
    }

    @Test
    void configurationIsReadFromTheInstallFolder() {
        // Values come from the configuration in the install folder; an unknown key yields null.
        assertTrue(Configuration.getIntegerValue(Configuration.KEY_PORT_NUMBER) > 0);
        assertFalse(Configuration.getBooleanValue(Configuration.KEY_PREFS_LOG_OPTION_OPS));
        assertNull(Configuration.getStringValue("NoSuchKey"));
    }

    @Test
    void packAndJPackShareOneByteForm() {
        Pack pack = Pack.newRecordPack();
        pack.putString(Pack.buildKey("Name"), "a");
        pack.putShort(Pack.buildKey("Shrt"), (short) -2);
        Pack list = Pack.newListPack();
        // putIntAt(7) appends and putIntAt(5, 0) inserts at index 0, so the list holds two items
        // with 5 first, as checked after the round trip.
        list.putIntAt(7);
        list.putIntAt(5, 0);
        pack.putPackage(Pack.buildKey("List"), list);

        // Reading the Pack bytes as a JPack, and the JPack bytes back as a Pack, shows both
        // classes decode the same encoding in both directions.
        JPack jpack = new JPack(pack.getData());
        assertEquals("a", jpack.getString(JPack.buildKey("Name")));
        assertEquals(2, jpack.getPackage(JPack.buildKey("List")).countItems());

        Pack back = new Pack(jpack.getData());
        assertEquals(-2, back.getShort(Pack.buildKey("Shrt")));
        assertEquals(5, back.getPackage(Pack.buildKey("List")).getIntAt(0));
        // The toString form parses back into a Pack whose bytes give an equal JPack.
        assertEquals(jpack, new JPack(new Pack(back.toString()).getData()));
        // A missing key throws rather than returning a default value.
        assertThrows(CumulusException.class, () -> back.getInt(Pack.buildKey("none")));
    }

    @Test
    void guidsAreFreshOrDerived() {
        GUID a = new GUID(), b = new GUID();
        assertNotEquals(a, b);
        // The string form of a GUID parses back to an equal GUID.
        assertEquals(a, new GUID(a.toString()));
        // Language field GUIDs are derived deterministically: the same base and language number
        // give equal GUIDs, different numbers give different ones.
        assertEquals(GUID.UID_REC_NOTES.createLanguageFieldGUID(2), GUID.UID_REC_NOTES.createLanguageFieldGUID(2));
        assertNotEquals(GUID.UID_REC_NOTES.createLanguageFieldGUID(2), GUID.UID_REC_NOTES.createLanguageFieldGUID(3));
    }

    @Test
    void languagesComeWithTheirLocales() {
        LanguageManager languages = LanguageManager.getInstance();
        assertEquals(Locale.GERMAN, languages.getLocale(Cumulus.German));
        assertEquals(Cumulus.French, LanguageManager.getCumulusLanguageId(Locale.FRANCE));
        // The German descriptor names itself in German by default and for a German locale, and in
        // French for a French locale.
        assertEquals("Deutsch", languages.getLanguageDescriptor(Cumulus.German).getDisplayName());
        assertEquals("Deutsch", languages.getLanguageDescriptor(Cumulus.German).getDisplayLanguage(Locale.GERMAN));
        assertEquals("allemand", languages.getLanguageDescriptor(Cumulus.German).getDisplayLanguage(Locale.FRENCH));
    }

    @Test
    void encryptionNeedsTheSameKey() {
        byte[] sealed = Encryption.encrypt(42, "secret");
        assertEquals("secret", Encryption.decrypt(42, sealed));
        // Decrypting with key 43 instead of 42 throws rather than returning wrong text.
        assertThrows(CumulusException.class, () -> Encryption.decrypt(43, sealed));
    }
}
