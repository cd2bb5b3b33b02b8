/*
 * Stand-in for the native client library: one cataloging process on a record collection. Files
 * are cataloged one record each, with the file's name (Record Name), size, dates, asset reference
 * and, for images, their width, height, format and a thumbnail; records are updated from their
 * files. The process follows the asset handling set: whether a file that a record of the catalog
 * refers to already is updated,
 * added again or ignored (Add and Update, Add or Ignore Duplicates); whether files of formats the
 * stand-in does not know (those without an ImageIO reader for their extension) are cataloged; the
 * thumbnail size (small 64, medium 128, large 256 pixels, or else the set's own). The cataloging flags
 * skip the thumbnails (filters), the files in sub-folders of a folder (sub-assets) and the count.
 * A file of a known format that ImageIO cannot read, a missing file and a folder where a file is
 * needed fail. The collection's cataloging listeners are told, through the private fire* methods
 * of ItemCollection, of the start, the count, each file added, updated, ignored or failed, and the
 * finish; the asset index of these events counts from 0.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.constants.CatalogingFlag;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.utils.JPack;

import javax.imageio.ImageIO;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CatalogingRun {

    /** The purposes of a process, as CatalogingEventObject.CatalogingPurpose numbers them. */
    public static final int CATALOG = 0, UPDATE = 1, CHECKIN = 2, ROLLBACK = 3;
    private static final int[] THUMBNAIL_SIZES = { 64, 128, 256 };

    private final CollectionState records;
    private final GUID processID;
    private final AssetHandlingSet handlingSet;
    private final EnumSet<CatalogingFlag> flags;
    private int next;
    /** What the process has done so far. */
    public int added, updated, ignored, failed;

    /** A process on the records of a collection, with the named asset handling set (none: the default) and the flags' bits. */
    public CatalogingRun(CollectionState records, GUID processID, String handlingSetName, int flags) {
        if (!records.table.equals(Schema.RECORDS))
            throw new CumulusException("assets are cataloged into records, not into " + records.table);
        this.records = records;
        this.processID = processID;
        this.handlingSet = SettingsTree.assetHandlingSet(records.open.session, handlingSetName);
        this.flags = CatalogingFlag.findAll(flags);
    }

    /** Catalogs the assets (of a folder, the files in it) from start to finish. */
    public static void catalog(CollectionState records, GUID processID, List<AssetState> assets, String handlingSetName,
            String permissionTemplate, int flags, int[] categoryIDs) {
        CatalogingRun run = new CatalogingRun(records, processID, handlingSetName, flags);
        List<AssetState> files = new ArrayList<>();
        for (AssetState asset : assets)
            files.addAll(run.files(asset));
        run.start(CATALOG);
        run.count(files.size());
        for (AssetState file : files)
            run.catalog(file, permissionTemplate, categoryIDs, null);
        run.finish(false);
    }

    /** Updates the records from their files from start to finish (always: changed or not); the IDs of the records updated. */
    public static int[] update(CollectionState records, GUID processID, int purpose, List<ItemHandle> items, String handlingSetName,
            boolean always, GUID[] fieldUIDs) {
        CatalogingRun run = new CatalogingRun(records, processID, handlingSetName, 0);
        run.start(purpose);
        run.count(items.size());
        int[] updated = items.stream().filter(item -> run.updateRecord(item, always, fieldUIDs)).mapToInt(item -> item.id).toArray();
        run.finish(false);
        return updated;
    }

    /** A file, or the files in a folder (and in its sub-folders, unless sub-assets are skipped), by name. */
    private List<AssetState> files(AssetState asset) {
        if (!asset.file.isDirectory())
            return List.of(asset);
        int depth = flags.contains(CatalogingFlag.CATALOGING_FLAG_SKIP_SUBASSETS) ? 1 : Integer.MAX_VALUE;
        return AssetFiles.io(() -> {
            try (Stream<Path> paths = Files.walk(asset.file.toPath(), depth)) {
                return paths.filter(Files::isRegularFile).sorted()
                        .map(path -> new AssetState(path.toFile(), asset.session, asset.handlingSet)).collect(Collectors.toList());
            }
        });
    }

    public void start(int purpose) {
        fire("fireCatalogingStarted", purpose);
    }

    public void count(int total) {
        if (!flags.contains(CatalogingFlag.CATALOGING_FLAG_SKIP_COUNTING_ASSETS))
            fire("fireCountingAssets", total);
    }

    public void finish(boolean canceled) {
        fire("fireCatalogingFinished", canceled);
    }

    /**
     * Catalogs a file as the asset handling set says; a new record gets the permission template
     * and the categories, and is saved unless keep (null: keep all) turns it down, which makes
     * the file ignored.
     */
    public void catalog(AssetState asset, String permissionTemplate, int[] categoryIDs, Predicate<Item> keep) {
        int index = next++;
        String name = asset.file.getName();
        try {
            Map<GUID, Object> values = values(asset.file);
            ItemHandle known = record(asset.file);
            int mode = handlingSet.getAddAndUpdate();
            if (!knownFormat(asset.file) && !handlingSet.getCatalogUnknownFormats()) {
                ignored(index, name);
            } else if (known != null && mode != AssetHandlingSet.ADD_AND_UPDATE_OPTION_ADD_ONLY) {
                known.store(values);
                updated(index, name, known.id);
            } else if (mode == AssetHandlingSet.ADD_AND_UPDATE_OPTION_UPDATE_ONLY
                    || known != null && handlingSet.getAddOrIgnoreDuplicates() == AssetHandlingSet.ADD_OR_IGNORE_DUPLICATES_OPTION_IGNORE) {
                ignored(index, name);
            } else {
                ItemHandle record = records.create(permissionTemplate);
                values.put(GUID.UID_REC_RECORD_NAME, name);
                if (categoryIDs.length > 0)
                    values.put(GUID.UID_REC_CATEGORIES, categoryIDs.clone());
                values.forEach(record::set);
                if (keep == null || keep.test(record.wrapper())) {
                    record.save();
                    added++;
                    fire("fireAssetAdded", index, name, record.id);
                } else {
                    record.delete();
                    ignored(index, name);
                }
            }
        } catch (CumulusException e) {
            failed(index, name, e.getMessage());
        }
    }

    /** Updates a record from its file, if the file changed since (or always): the values of the fields given, or all; false if not updated. */
    private boolean updateRecord(ItemHandle record, boolean always, GUID[] fieldUIDs) {
        int index = next++;
        String name = Objects.toString(record.value(GUID.UID_REC_RECORD_NAME), "");
        try {
            Map<GUID, Object> values = values(RecordAsset.resolved(record));
            if (!always && values.get(GUID.UID_REC_ASSET_MODIFICATION_DATE).equals(record.value(GUID.UID_REC_ASSET_MODIFICATION_DATE))
                    && values.get(GUID.UID_REC_ASSET_DATA_SIZE_64BIT).equals(record.value(GUID.UID_REC_ASSET_DATA_SIZE_64BIT))) {
                ignored(index, name);
                return false;
            }
            if (fieldUIDs != null)
                values.keySet().retainAll(Arrays.asList(fieldUIDs));
            record.store(values);
            updated(index, name, record.id);
            return true;
        } catch (CumulusException e) {
            failed(index, name, e.getMessage());
            return false;
        }
    }

    /**
     * What a record holds of a file: its reference, size, dates and, for a known format, its width
     * and height (in inches, 72 pixels each) and format, and its thumbnail unless filters are skipped.
     */
    private Map<GUID, Object> values(File file) {
        BasicFileAttributes attributes = AssetFiles.io(() -> Files.readAttributes(AssetFiles.dataFile(file).toPath(), BasicFileAttributes.class));
        Map<GUID, Object> values = new HashMap<>();
        values.put(GUID.UID_REC_ASSET_REFERENCE, ReferenceState.forFile(file));
        values.put(GUID.UID_REC_ASSET_DATA_SIZE_64BIT, attributes.size());
        values.put(GUID.UID_REC_ASSET_CREATION_DATE, new Date(attributes.creationTime().toMillis()));
        values.put(GUID.UID_REC_ASSET_MODIFICATION_DATE, new Date(attributes.lastModifiedTime().toMillis()));
        if (knownFormat(file)) {
            JPack info = Images.info(file, false);
            values.put(GUID.UID_REC_WIDTH, info.getInt(Images.WIDTH) / 72.0);
            values.put(GUID.UID_REC_HEIGHT, info.getInt(Images.HEIGHT) / 72.0);
            values.put(GUID.UID_REC_FORMAT, info.getString(Images.FORMAT));
            if (!flags.contains(CatalogingFlag.CATALOGING_FLAG_SKIP_FILTERS)) {
                int size = handlingSet.getThumbnailSize();
                values.put(GUID.UID_REC_THUMBNAIL, Images.thumbnail(file,
                        size >= 0 && size < THUMBNAIL_SIZES.length ? THUMBNAIL_SIZES[size] : handlingSet.getThumbnailSizeOther(), 0).getData());
            }
        }
        return values;
    }

    /** A format the stand-in knows: one that ImageIO has a reader for, by the file's extension. */
    private static boolean knownFormat(File file) {
        int dot = file.getName().lastIndexOf('.');
        return dot > 0 && ImageIO.getImageReadersBySuffix(file.getName().substring(dot + 1)).hasNext();
    }

    /** The first record of the catalog that refers to the file; null if none does. */
    private ItemHandle record(File file) {
        for (ItemState item : records.open.catalog.table(Schema.RECORDS).itemList()) {
            Object parts = item.values.get(GUID.UID_REC_ASSET_REFERENCE);
            try {
                if (parts instanceof JPack && AssetState.normalized(ReferenceState.path((JPack) parts)).equals(file))
                    return records.item(item.id);
            } catch (UnresolvableAssetReferenceException e) {
                // refers to no file on this machine
            }
        }
        return null;
    }

    private void updated(int index, String name, int id) {
        updated++;
        fire("fireAssetUpdated", index, name, id);
    }

    private void ignored(int index, String name) {
        ignored++;
        fire("fireAssetIgnored", index, name);
    }

    private void failed(int index, String name, String message) {
        failed++;
        fire("fireAssetFailed", index, name, message);
    }

    /** Calls a private static fire method of ItemCollection with the collection's handle and the process ID first. */
    private void fire(String method, Object... arguments) {
        Object[] all = new Object[arguments.length + 2];
        all[0] = Handles.put(records);
        all[1] = processID;
        System.arraycopy(arguments, 0, all, 2, arguments.length);
        UpCalls.call(ItemCollection.class, method, all);
    }
}
