package com.norridex.cumulus;

import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.Encryption;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs A1-A3, A10, O1-O3 and O5 on the stand-in runtime. */
class RuntimeTest {

    @Test
    void nestedStartsAndStopsAreCountedAndListenersRunInReverse() {
        List<String> calls = new ArrayList<>();
        StartStopListener first = listener("first", calls), second = listener("second", calls);
        Cumulus.addStartStopListener(first);
        Cumulus.addStartStopListener(second);
        try {
            Cumulus.CumulusStart();
            Cumulus.CumulusStart();
            Cumulus.CumulusStop();
            assertEquals(List.of("second before start", "first before start", "second after start", "first after start"), calls);
            Cumulus.CumulusStop();
            assertEquals("first after stop", calls.get(calls.size() - 1));
            assertEquals(8, calls.size());
        } finally {
            Cumulus.removeStartStopListener(first);
            Cumulus.removeStartStopListener(second);
        }
    }

    private static StartStopListener listener(String name, List<String> calls) {
        return new StartStopListener() {
            public void beforeStartup(boolean reloadPlugins) { calls.add(name + " before start"); }
            public void afterStartup() { calls.add(name + " after start"); }
            public void beforeShutdown() { calls.add(name + " before stop"); }
            public void afterShutdown() { calls.add(name + " after stop"); }
        };
    }

    @Test
    void runtimeServicesWorkOnceStarted() {
        Cumulus.CumulusStart();
        try {
            // A3
            assertTrue(Cumulus.getLanguageID() >= Cumulus.USEnglish && Cumulus.getLanguageID() <= Cumulus.Korean);
            assertEquals("boolean", Cumulus.findToken(Cumulus.getTokenID("boolean")));
            assertEquals(0, Cumulus.getTokenID("no such token"));
            CumulusSession session = Cumulus.newSession();
            session.setLanguageID(Cumulus.German);
            assertEquals(Cumulus.German, session.getLanguageID());
            // A10
            assertTrue(Configuration.getIntegerValue(Configuration.KEY_PORT_NUMBER) > 0);
            assertFalse(Configuration.getBooleanValue(Configuration.KEY_PREFS_LOG_OPTION_OPS));
            // A2: every second new native object triggers a collection
            Cumulus.setMaxTools(4);
            Cumulus.setAutomaticGarbageCollection(2);
            int before = com.norridex.cumulus.stubs.StandInRuntime.garbageCollections();
            Pack.newRecordPack();
            Pack.newRecordPack();
            assertEquals(before + 1, com.norridex.cumulus.stubs.StandInRuntime.garbageCollections());
            Cumulus.setAutomaticGarbageCollection(0);
            // O2
            GUID a = new GUID(), b = new GUID();
            assertNotEquals(a, b);
            assertEquals(a, new GUID(a.toString()));
            assertEquals(GUID.UID_REC_NOTES.createLanguageFieldGUID(2), GUID.UID_REC_NOTES.createLanguageFieldGUID(2));
            assertNotEquals(GUID.UID_REC_NOTES.createLanguageFieldGUID(2), GUID.UID_REC_NOTES.createLanguageFieldGUID(3));
            // O3
            LanguageManager languages = LanguageManager.getInstance();
            assertEquals(Locale.GERMAN, languages.getLocale(Cumulus.German));
            assertEquals(Cumulus.French, LanguageManager.getCumulusLanguageId(Locale.FRANCE));
            assertEquals("Deutsch", languages.getLanguageDescriptor(Cumulus.German).getDisplayName());
            // O5
            byte[] sealed = Encryption.encrypt(42, "secret");
            assertEquals("secret", Encryption.decrypt(42, sealed));
            assertThrows(CumulusException.class, () -> Encryption.decrypt(43, sealed));
        } finally {
            Cumulus.CumulusStop();
        }
    }

    @Test
    void packAndJPackShareOneByteForm() {
        Cumulus.CumulusStart();
        try {
            Pack pack = Pack.newRecordPack();
            pack.putString(Pack.buildKey("Name"), "a");
            pack.putShort(Pack.buildKey("Shrt"), (short) -2);
            Pack list = Pack.newListPack();
            list.putIntAt(7);
            list.putIntAt(5, 0);
            pack.putPackage(Pack.buildKey("List"), list);

            JPack jpack = new JPack(pack.getData());
            assertEquals("a", jpack.getString(JPack.buildKey("Name")));
            assertEquals(2, jpack.getPackage(JPack.buildKey("List")).countItems());

            Pack back = new Pack(jpack.getData());
            assertEquals(-2, back.getShort(Pack.buildKey("Shrt")));
            assertEquals(5, back.getPackage(Pack.buildKey("List")).getIntAt(0));
            assertEquals(jpack, new JPack(new Pack(back.toString()).getData()));
            assertThrows(CumulusException.class, () -> back.getInt(Pack.buildKey("none")));
        } finally {
            Cumulus.CumulusStop();
        }
    }
}
