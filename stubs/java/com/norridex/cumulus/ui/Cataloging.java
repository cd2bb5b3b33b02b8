/*
 * Stand-in for the desktop client host: one cataloging run of the client. It catalogs files one by
 * one into a catalog, one record each, and calls the private methods of cataloger.CatalogerProgress
 * as the client does while it catalogs: started, the counts, whether the user canceled, each new
 * record (saved or skipped as the progress dialog answers), finished.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.cataloger.CatalogerProgress;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemState;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.TableState;
import com.norridex.cumulus.stubs.UpCalls;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class Cataloging {

    private static final AtomicLong NEXT_PROCESS_ID = new AtomicLong(1);

    private final long processID = NEXT_PROCESS_ID.getAndIncrement();
    private final int catalogID;
    private final TableState records;
    private final List<File> files;
    private int next;
    /** The records saved and the ones skipped so far. */
    public int added;
    public int ignored;

    Cataloging(CumulusSession session, String assetHandlingSetName, Catalog catalog, List<File> files) {
        OpenCatalog open = Handles.of(catalog);
        this.catalogID = catalog.getID();
        this.records = open.catalog.table("AssetRecords");
        this.files = files;
        progress("catalogingStarted", processID, session, assetHandlingSetName);
        reportCounts();
    }

    /** Catalogs the next file; false when every file is done or the user has canceled. */
    public boolean catalogNext() {
        if (next == files.size() || (Boolean) progress("isCanceled", processID))
            return false;
        ItemState record = records.newItem();
        record.values.put(GUID.UID_REC_RECORD_NAME, files.get(next++).getName());
        RecordItem item = Handles.make(RecordItem.class, record, catalogID, record.id);
        if ((Integer) progress("processItem", processID, item) == CatalogerProgress.ProcessingResult.SAVE_ITEM.getID()) {
            added++;
        } else {
            records.remove(record.id);
            ignored++;
        }
        reportCounts();
        return true;
    }

    public void finish() {
        progress("catalogingFinished", processID);
    }

    private void reportCounts() {
        progress("countingAssets", processID, files.size(), added, 0, ignored, 0);
    }

    private static Object progress(String method, Object... args) {
        return UpCalls.call(CatalogerProgress.class, method, args);
    }
}
