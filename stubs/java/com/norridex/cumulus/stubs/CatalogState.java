/*
 * Stand-in for the catalog server, which cannot be had: one catalog in memory. Its name,
 * location, sharing, descriptions, mirroring record (with its own mirroring UID) and the other
 * catalog settings live in its settings pack (the pack that Catalog.getProperties wraps), under
 * the keys that prefs.CatalogTemplateLayout reads.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CatalogState {

    public static final int ID = JPack.buildKey("CUID"), NAME = JPack.buildKey("CNam"), LOCATION = JPack.buildKey("CLoc"),
            SHARED = JPack.buildKey("SHAR"), INTERNET = JPack.buildKey("PCTI"), DESCRIPTION = JPack.buildKey("Desc"),
            DISPLAY_NAME = JPack.buildKey("DiNm");
    private static final int MIRRORING = JPack.buildKey("Mirr");

    public final int id;
    /** The UID by which the mirroring module knows the catalog (CUID in its mirroring record). */
    private final GUID mirroringUID = new GUID();
    /** The catalog settings. */
    public volatile JPack settings = JPack.newRecordPack();
    public final Map<String, TableState> tables = new ConcurrentHashMap<>();
    public volatile boolean readOnly;
    public volatile boolean damaged;

    CatalogState(int id, String name, String location) {
        this.id = id;
        settings.putInt(ID, id);
        settings.putString(NAME, name);
        settings.putString(LOCATION, location);
        putMirroringUID(settings);
        tables.put("AssetRecords", new TableState("AssetRecords"));
        tables.put("Categories", new TableState("Categories"));
        Schema.install(this);
    }

    /** The name a catalog takes from its location: the file name without its extension. */
    public static String nameOf(String location) {
        String name = new File(location).getName();
        int extension = name.lastIndexOf('.');
        return extension > 0 ? name.substring(0, extension) : name;
    }

    public synchronized String name() {
        return settings.getString(NAME);
    }

    public synchronized String location() {
        return settings.getString(LOCATION);
    }

    public synchronized boolean flag(int key) {
        return settings.hasItem(key) && settings.getInt(key) > 0;
    }

    public synchronized void setFlag(int key, boolean value) {
        settings.putInt(key, value ? 1 : 0);
    }

    /** The text for a language from a per-language settings entry (DESCRIPTION, DISPLAY_NAME); "" if none. */
    public synchronized String text(int key, int languageID) {
        if (!settings.hasItem(key))
            return "";
        JPack texts = settings.getPackage(key);
        return texts.hasItem(languageID) ? texts.getString(languageID) : "";
    }

    private static final int SETTINGS = JPack.buildKey("Sett"), TABLES = JPack.buildKey("Tabl"), TABLE_NAME = JPack.buildKey("Name"),
            ITEMS = JPack.buildKey("Itms");

    /** A copy of the settings (those of another catalog, a catalog file or a catalog template's layout), with this catalog's ID, name, location and mirroring UID. */
    public synchronized void useSettings(JPack source) {
        JPack copy = new JPack(source.getData());
        copy.putInt(ID, id);
        copy.putString(NAME, name());
        copy.putString(LOCATION, location());
        putMirroringUID(copy);
        settings = copy;
    }

    /** Puts this catalog's mirroring UID in the mirroring record of the settings, made if missing. */
    private void putMirroringUID(JPack settings) {
        JPack mirroring = settings.hasItem(MIRRORING) ? settings.getPackage(MIRRORING) : JPack.newRecordPack();
        mirroring.putGUID(ID, mirroringUID);
        settings.putPackage(MIRRORING, mirroring);
    }

    /** Writes the catalog (settings and items) to a file, as a backup. */
    public void write(File file) {
        try {
            Files.write(file.toPath(), data());
        } catch (IOException e) {
            throw new CumulusException("cannot write " + file + ": " + e.getMessage());
        }
    }

    private byte[] data() {
        JPack pack = JPack.newRecordPack();
        pack.putPackage(SETTINGS, settings);
        pack.putPackage(TABLES, tablesPack());
        return pack.getData();
    }

    private static final int FORMAT_VERSION = JPack.buildKey("FVer"), FORMAT_VERSION_NUMBER = JPack.buildKey("FVe#"),
            CURRENT_SIZE = JPack.buildKey("CSiz");
    /** The one format of the stand-in's catalogs: that of write. */
    private static final int FORMAT = 1;

    /** The catalog statistics (prefs.CatalogInfo): the format version and the size of the catalog's data as write writes it. */
    public synchronized JPack statistics() {
        JPack statistics = JPack.newRecordPack();
        statistics.putString(FORMAT_VERSION, String.valueOf(FORMAT));
        statistics.putInt(FORMAT_VERSION_NUMBER, FORMAT);
        statistics.putLong(CURRENT_SIZE, data().length);
        return statistics;
    }

    /** Reads the settings and items of a catalog file written by write, keeping this catalog's ID, name, location and mirroring UID. */
    public void read(File file) {
        try {
            JPack pack = new JPack(Files.readAllBytes(file.toPath()));
            useSettings(pack.getPackage(SETTINGS));
            readTables(pack.getPackage(TABLES));
        } catch (IOException | RuntimeException e) {
            throw new CumulusException("cannot read a catalog from " + file + ": " + e.getMessage());
        }
    }

    private JPack tablesPack() {
        JPack list = JPack.newListPack();
        for (TableState table : tables.values()) {
            JPack tablePack = JPack.newRecordPack();
            tablePack.putString(TABLE_NAME, table.name);
            JPack items = JPack.newListPack();
            for (ItemState item : table.itemList())
                items.putPackageAt(item.toPack());
            tablePack.putPackage(ITEMS, items);
            list.putPackageAt(tablePack);
        }
        return list;
    }

    private void readTables(JPack list) {
        for (int t = 0; t < list.countItems(); t++) {
            JPack tablePack = list.getPackageAt(t);
            TableState table = tables.computeIfAbsent(tablePack.getString(TABLE_NAME), TableState::new);
            JPack items = tablePack.getPackage(ITEMS);
            for (int i = 0; i < items.countItems(); i++) {
                try {
                    table.put(ItemState.idOf(items.getPackageAt(i))).readValues(items.getPackageAt(i));
                } catch (InvalidTypeException e) {
                    throw new CumulusException("damaged item data: " + e.getMessage());
                }
            }
        }
    }

    public TableState table(String name) {
        TableState table = tables.get(name);
        if (table == null)
            throw new CumulusException("table " + name + " not found");
        return table;
    }
}
