/*
 * Verifies that runtime starts and stops nest by count: only the outermost start and stop notify
 * listeners, listeners are called last-added first, and they are removed in a finally block so
 * they do not leak into other tests.
 */
package com.norridex.cumulus;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job A1: starting and stopping the runtime. */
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
            assertEquals(new java.io.File(System.getProperty("com.norridex.cumulus.path")).getAbsolutePath(), Cumulus.getInstallPath());
            Cumulus.CumulusStop();
            // Four calls after two starts and one stop: the inner start and the first stop only
            // changed the count.
            assertEquals(List.of("second before start", "first before start", "second after start", "first after start"), calls);
            Cumulus.CumulusStop();
            assertEquals("first after stop", calls.get(calls.size() - 1));
            // The final stop adds four more calls, ending with the first-registered listener's
            // after-stop hook.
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
}
