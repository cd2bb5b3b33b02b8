/*
 * Stand-in for the native client library: a record's asset, the file its asset reference
 * (GUID.UID_REC_ASSET_REFERENCE) names. A checked-out record holds the date, the user's login and
 * the path of the local copy in its check-out fields. Usages of the asset are logged in the
 * record's asset usage history (GUID.UID_ASSET_USAGE_HISTORY), a table field that logs the
 * usages its catalog field lists (AUEL): a row each, with the usage's ID (UID_ASSET_USAGE) and
 * the additional information (UID_COMMENTS) in those of the two fields its rows have.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class RecordAsset {

    private static final int LOGGED_USAGES = JPack.buildKey("AUEL");

    /** The asset reference in a field of the item, as a copy (empty where the field has none). */
    public static ReferenceState reference(ItemHandle item, GUID fieldUID, String handlingSet) {
        Object parts = item.value(fieldUID);
        return new ReferenceState(item.collection.open.session,
                parts instanceof JPack ? new JPack(((JPack) parts).getData()) : JPack.newListPack(), handlingSet);
    }

    /** The file or folder that the record's asset reference resolves to. */
    public static File file(ItemHandle record) throws UnresolvableAssetReferenceException {
        return reference(record, GUID.UID_REC_ASSET_REFERENCE, "").file();
    }

    /** The record's file or folder; a reference that does not resolve is a CumulusException. */
    public static File resolved(ItemHandle record) {
        try {
            return file(record);
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    /** Refers the record to the file, on the server at once. */
    public static void refer(ItemHandle record, File file) {
        record.store(Collections.singletonMap(GUID.UID_REC_ASSET_REFERENCE, ReferenceState.forFile(file)));
    }

    public static boolean isCheckedOut(ItemHandle record) {
        return record.value(GUID.UID_REC_CHECKOUT_DATE) != null;
    }

    /** Marks the record checked out by the session's user to the local copy. */
    public static void checkedOut(ItemHandle record, File copy) {
        Map<GUID, Object> values = new HashMap<>();
        values.put(GUID.UID_REC_CHECKOUT_DATE, new Date());
        values.put(GUID.UID_REC_CHECKOUT_USER, record.collection.open.session.user.login);
        values.put(GUID.UID_REC_CHECKOUT_LOCATION, copy.getPath());
        record.store(values);
    }

    /** The local copy of a checked-out record's asset. */
    public static File checkoutCopy(ItemHandle record) {
        if (!isCheckedOut(record))
            throw new CumulusException("the asset of item " + record.id + " is not checked out");
        return new File((String) record.value(GUID.UID_REC_CHECKOUT_LOCATION));
    }

    /** Marks the record checked in. */
    public static void checkedIn(ItemHandle record) {
        Map<GUID, Object> values = new HashMap<>();
        for (GUID uid : new GUID[] { GUID.UID_REC_CHECKOUT_DATE, GUID.UID_REC_CHECKOUT_USER, GUID.UID_REC_CHECKOUT_LOCATION })
            values.put(uid, null);
        record.store(values);
    }

    /** Logs a usage of the record's asset in its asset usage history, where that field logs usages of the kind. */
    public static void logUsage(ItemHandle record, int usageID, String information) {
        AssetUsage.findAssetUsage(usageID);
        Field history = Schema.field(record.catalog(), record.table(), GUID.UID_ASSET_USAGE_HISTORY);
        if (history == null || !history.pack.hasItem(LOGGED_USAGES)
                || Arrays.stream(history.pack.getIntArray(LOGGED_USAGES)).noneMatch(logged -> logged == usageID))
            return;
        CollectionState rows = CollectionState.rows(record, history.expect(Field.TABLE));
        ItemHandle row = rows.create(null);
        rows.close();
        Map<GUID, Object> values = new HashMap<>();
        if (Schema.field(row.catalog(), row.table(), GUID.UID_ASSET_USAGE) != null)
            values.put(GUID.UID_ASSET_USAGE, usageID);
        if (Schema.field(row.catalog(), row.table(), GUID.UID_COMMENTS) != null && information != null)
            values.put(GUID.UID_COMMENTS, information);
        row.store(values);
        record.store(Collections.singletonMap(history.uid(), record.value(history.uid())));
    }

    private RecordAsset() {
    }
}
