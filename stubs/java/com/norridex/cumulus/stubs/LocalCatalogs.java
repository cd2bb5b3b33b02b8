/*
 * Stand-in for the native client library: the catalogs that sessions open from catalog files on
 * this machine (CumulusSession.openCatalog). A file holds a catalog as CatalogState.write writes it
 * (Catalog.backup writes one); while the runtime runs, the catalog opened from a file is kept in
 * memory, the same one each time, and it is written back to its file when the runtime stops.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalCatalogs {

    private static final Map<File, CatalogState> OPEN = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** The catalog of a file, named after the file; a file that holds none raises CumulusException. */
    public static CatalogState open(File file) {
        return OPEN.computeIfAbsent(file.getAbsoluteFile().toPath().normalize().toFile(), path -> {
            if (!path.isFile())
                throw new CumulusException("no catalog file " + path);
            CatalogState catalog = new CatalogState(NEXT_ID.getAndIncrement(), CatalogState.nameOf(path.getPath()), path.getPath());
            catalog.read(path);
            return catalog;
        });
    }

    /** Writes every open catalog back to its file and closes it. */
    public static void closeAll() {
        for (Map.Entry<File, CatalogState> open : OPEN.entrySet())
            open.getValue().write(open.getKey());
        OPEN.clear();
    }

    private LocalCatalogs() {
    }
}
