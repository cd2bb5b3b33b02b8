/*
 * Stand-in for the catalog server, which cannot be had: one catalog in memory. Its name,
 * location, sharing, descriptions and the other catalog settings live in its settings pack (the
 * pack that Catalog.getProperties wraps), under the keys that prefs.CatalogTemplateLayout reads.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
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

    public final int id;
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

    /** A copy of the settings (those of another catalog, a catalog file or a catalog template's layout), with this catalog's ID, name and location. */
    public synchronized void useSettings(JPack source) {
        JPack copy = new JPack(source.getData());
        copy.putInt(ID, id);
        copy.putString(NAME, name());
        copy.putString(LOCATION, location());
        settings = copy;
    }

    /** Writes the catalog (settings and items) to a file, as a backup. */
    public void write(File file) {
        JPack pack = JPack.newRecordPack();
        pack.putPackage(SETTINGS, settings);
        pack.putPackage(TABLES, tablesPack());
        try {
            Files.write(file.toPath(), pack.getData());
        } catch (IOException e) {
            throw new CumulusException("cannot write " + file + ": " + e.getMessage());
        }
    }

    /** Reads the settings and items of a catalog file written by write, keeping this catalog's ID, name and location. */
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
