/*
 * Stand-in for the desktop client host: one cataloging run of the client. It catalogs files one by
 * one into a catalog as the asset handling set says (stubs.CatalogingRun, which also tells the
 * collection's cataloging listeners), and calls the private methods of cataloger.CatalogerProgress
 * as the client does while it catalogs: started, the counts, whether the user canceled, each new
 * record (saved or skipped as the progress dialog answers), finished.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.cataloger.CatalogerProgress;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.CatalogingRun;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.UpCalls;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class Cataloging {

    private static final AtomicLong NEXT_PROCESS_ID = new AtomicLong(1);

    private final long processID = NEXT_PROCESS_ID.getAndIncrement();
    private final SessionState session;
    private final String assetHandlingSetName;
    private final CollectionState records;
    private final List<File> files;
    private int next;
    private boolean canceled;
    /** What the run has done so far. */
    public final CatalogingRun run;

    Cataloging(CumulusSession session, String assetHandlingSetName, Catalog catalog, List<File> files) {
        this.session = Handles.of(session);
        this.assetHandlingSetName = assetHandlingSetName;
        this.records = CollectionState.of(Handles.of(catalog), Schema.RECORDS, catalog, false);
        this.files = files;
        run = new CatalogingRun(records, new GUID(), assetHandlingSetName, 0);
        run.start(CatalogingRun.CATALOG);
        progress("catalogingStarted", processID, session, assetHandlingSetName);
        run.count(files.size());
        reportCounts();
    }

    /** Catalogs the next file; false when every file is done or the user has canceled. */
    public boolean catalogNext() {
        if (next == files.size())
            return false;
        canceled = (Boolean) progress("isCanceled", processID);
        if (canceled)
            return false;
        run.catalog(new AssetState(files.get(next++), session, assetHandlingSetName), null, new int[0],
                record -> (Integer) progress("processItem", processID, record) == CatalogerProgress.ProcessingResult.SAVE_ITEM.getID());
        reportCounts();
        return true;
    }

    public void finish() {
        run.finish(canceled);
        records.close();
        progress("catalogingFinished", processID);
    }

    private void reportCounts() {
        progress("countingAssets", processID, files.size(), run.added, run.updated, run.ignored, run.failed);
    }

    private static Object progress(String method, Object... args) {
        return UpCalls.call(CatalogerProgress.class, method, args);
    }
}
