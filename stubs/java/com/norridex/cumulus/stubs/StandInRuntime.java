/*
 * Stand-in for the native client library: the runtime's own state. Started and stopped by
 * Cumulus.CumulusStart/CumulusStop; it keeps the install path, the configuration file read from
 * there, the tuning values, the language and the token table. While it runs, the server on this
 * machine answers discovery and its admin port on loopback port PortNumber.
 */
package com.norridex.cumulus.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInRuntime {

    /** The stand-in's language table: the library's language IDs 1..9 and their locales. */
    public static final String[] LOCALES = { "", "en_US", "de", "ja", "fr", "it", "pt_BR", "es", "nl", "ko" };

    /** The English tokens the stand-in translates; a token's ID is its index + 1. */
    private static final String[] TOKENS = { "string", "boolean", "integer", "double", "date", "binary",
            "picture", "string list", "audio", "long", "table", "record", "category", "catalog" };

    private static String installPath;
    private static final Properties CONFIGURATION = new Properties();
    private static int objectsPerGC;
    private static final AtomicInteger OBJECTS_SINCE_GC = new AtomicInteger();
    private static final AtomicInteger GC_REQUESTS = new AtomicInteger();
    private static final ScheduledExecutorService GC_TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in gc");
        t.setDaemon(true);
        return t;
    });
    private static ScheduledFuture<?> gcTask;
    private static DiscoveryResponder discovery;
    private static AdminServer admin;

    /** A null path (a restart in the same process) keeps the folder the libraries were loaded from. */
    public static synchronized void start(String path) {
        if (path != null)
            installPath = path;
        CONFIGURATION.clear();
        try (InputStream in = new FileInputStream(new File(installPath, "cumulus.properties"))) {
            CONFIGURATION.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: no configuration in " + installPath, e);
        }
        int port = Integer.parseInt(CONFIGURATION.getProperty("PortNumber"));
        try {
            if (discovery == null)
                discovery = DiscoveryResponder.start(StandInServers.thisMachine());
            if (admin == null)
                admin = new AdminServer(StandInServers.thisMachine(), port);
        } catch (IOException e) {
            // another program on this machine holds the port
        }
    }

    public static synchronized void stop() {
        setGarbageCollectionInterval(0);
        try (DiscoveryResponder closing = discovery; AdminServer closingAdmin = admin) {
            discovery = null;
            admin = null;
        } catch (IOException e) {
            // closed anyway
        }
    }

    public static synchronized String installPath() {
        return installPath;
    }

    public static synchronized String configuration(String key) {
        return CONFIGURATION.getProperty(key);
    }

    /** The language of this machine, as a language ID (USEnglish when it has none of them). */
    public static int languageOfMachine() {
        Locale locale = Locale.getDefault();
        for (int id = 1; id < LOCALES.length; id++)
            if (LOCALES[id].equals(locale.getLanguage()) || LOCALES[id].equals(locale.toString()))
                return id;
        return 1;
    }

    public static String token(int tokenID) {
        return tokenID >= 1 && tokenID <= TOKENS.length ? TOKENS[tokenID - 1] : null;
    }

    public static int tokenID(String token) {
        for (int i = 0; i < TOKENS.length; i++)
            if (TOKENS[i].equalsIgnoreCase(token))
                return i + 1;
        return 0;
    }

    public static synchronized void setObjectsPerGarbageCollection(int count) {
        objectsPerGC = count;
        OBJECTS_SINCE_GC.set(0);
    }

    public static synchronized void setGarbageCollectionInterval(int seconds) {
        if (gcTask != null)
            gcTask.cancel(false);
        gcTask = seconds > 0 ? GC_TIMER.scheduleAtFixedRate(StandInRuntime::collectGarbage, seconds, seconds, TimeUnit.SECONDS) : null;
    }

    /** Counts a new native object; every objectsPerGC-th one triggers a collection. */
    public static void objectCreated() {
        int every = objectsPerGC;
        if (every > 0 && OBJECTS_SINCE_GC.incrementAndGet() >= every) {
            OBJECTS_SINCE_GC.set(0);
            collectGarbage();
        }
    }

    public static void collectGarbage() {
        GC_REQUESTS.incrementAndGet();
        System.gc();
    }

    public static int garbageCollections() {
        return GC_REQUESTS.get();
    }

    private StandInRuntime() {
    }
}
