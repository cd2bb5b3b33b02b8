/*
 * Stand-in for the native client library: the natives of utils.MetadataExchange, its legacy
 * tab-text exporter and importer (MetadataExchange$Cumulus5Exporter) and its XMP export. The
 * tab text is a header (a line naming the table, "%UTF-8" for UTF-8 text, a "%Fields" line with
 * the UIDs of the columns, then "%Data"), then one line per item with its values of the columns,
 * tab-separated, as text (enum names, category paths, dates); a tab, line break or backslash in a
 * value is written as \t, \n, \r or \\. The columns are the table's fields that hold neither binary
 * data nor table rows and are not computed. The text is UTF-8, or else in this machine's encoding.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemHandle;
import com.norridex.cumulus.stubs.MultiCollectionState;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

final class StandInMetadataExchange {

    private static final String TABLE_LINE = "%Export\t", UTF8_LINE = "%UTF-8", FIELDS_LINE = "%Fields\t", DATA_LINE = "%Data";
    private static final String XMP_NAMESPACE = "http://www.vendor.example/ns/fields/1.0/";

    /** What an exporter's handle stands for: where it writes, in which encoding, and its columns. */
    private static final class Exporter {
        final OutputStream out;
        final boolean utf8;
        final int languageID;
        final List<GUID> columns = new ArrayList<>();

        Exporter(OutputStream out, boolean utf8, int languageID) {
            this.out = out;
            this.utf8 = utf8;
            this.languageID = languageID;
        }

        void write(String text) {
            try {
                out.write(text.getBytes(encoding(utf8)));
                out.flush();
            } catch (IOException e) {
                throw new CumulusException(e.getMessage());
            }
        }
    }

    /** What an importer's handle stands for: the data to read and the collection that takes the items. */
    private static final class Importer {
        final InputStream in;
        final long length;
        final String permissionTemplate;
        final CollectionState target;

        Importer(InputStream in, long length, String permissionTemplate, CollectionState target) {
            this.in = in;
            this.length = length;
            this.permissionTemplate = permissionTemplate;
            this.target = target;
        }
    }

    /** The encoding that the format names: UTF-8, or this machine's. */
    private static Charset encoding(boolean utf8) {
        return utf8 ? StandardCharsets.UTF_8 : Charset.defaultCharset();
    }

    /** A new exporter's handle, after the header with the columns of the table in these catalogs. */
    private static Object exporter(Exporter exporter, String table, List<CatalogState> catalogs) {
        Set<GUID> columns = new LinkedHashSet<>();
        for (CatalogState catalog : catalogs)
            for (Field field : Schema.fields(catalog, table, false))
                if (carried(field))
                    columns.add(field.uid());
        exporter.columns.addAll(columns);
        StringJoiner fields = new StringJoiner("\t", FIELDS_LINE, "\n");
        columns.forEach(uid -> fields.add(uid.toString()));
        exporter.write(TABLE_LINE + table + "\n" + (exporter.utf8 ? UTF8_LINE + "\n" : "") + fields + DATA_LINE + "\n");
        return Handles.make(exporterType(), exporter);
    }

    private static Class<?> exporterType() {
        try {
            return Class.forName(MetadataExchange.class.getName() + "$Cumulus5Exporter");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields whose values the text carries: neither binary data nor table rows, nor computed by a formula. */
    private static boolean carried(Field field) {
        int type = field.type();
        return type != Field.BINARY && type != Field.PICTURE && type != Field.AUDIO && type != Field.TABLE && !field.isFormula();
    }

    static Object createCumulus5Exporter1(ItemCollection itemCollection, boolean utf8Export, OutputStream outputStream) {
        CollectionState collection = Handles.of(itemCollection);
        return exporter(new Exporter(outputStream, utf8Export, collection.open.session.languageID), collection.table,
                Arrays.asList(collection.open.catalog));
    }

    static Object createCumulus5Exporter2(MultiItemCollection multiItemCollection, boolean utf8Export, OutputStream outputStream) {
        MultiCollectionState collection = Handles.of(multiItemCollection);
        List<CatalogState> catalogs = new ArrayList<>();
        for (int catalogID : collection.catalogIDs())
            catalogs.add(collection.part(catalogID).open.catalog);
        return exporter(new Exporter(outputStream, utf8Export, collection.session.languageID), collection.table, catalogs);
    }

    static Object createCumulus5Exporter3(InputStream inputStream, long length, String permissionTemplate, ItemCollection itemCollection) {
        return Handles.make(exporterType(), new Importer(inputStream, length, permissionTemplate, Handles.of(itemCollection)));
    }

    /** One line: the item's values of the columns; a column the item's catalog lacks stays empty. */
    static void exportItem1(Object self, Item i) {
        Exporter exporter = Handles.of(self);
        ItemHandle item = ItemHandle.of(i);
        StringJoiner line = new StringJoiner("\t", "", "\n");
        for (GUID uid : exporter.columns) {
            Field field = Schema.field(item.catalog(), item.table(), uid);
            line.add(field == null ? "" : escape(Values.text(field, item.value(uid), item.catalog(), exporter.languageID)));
        }
        exporter.write(line.toString());
    }

    /**
     * A new item per line, with the values of the columns that the target's table has. The lines
     * of categories come in tree order, so a parent ID not met before is that of the line just
     * before; a category goes under its parent's new ID.
     */
    static void importItems1(Object self) {
        Importer importer = Handles.of(self);
        String table = importer.target.table;
        if (!table.equals(Schema.RECORDS) && !table.equals(Schema.CATEGORIES))
            throw new CumulusException("stand-in: importItems1 reads records and categories only");
        byte[] data = read(importer.in, importer.length);
        List<String> header = Arrays.asList(new String(data, StandardCharsets.ISO_8859_1).split("\r?\n", -1));
        int dataLine = header.indexOf(DATA_LINE);
        String[] uids = header.subList(0, Math.max(dataLine, 0)).stream().filter(line -> line.startsWith(FIELDS_LINE))
                .map(line -> line.substring(FIELDS_LINE.length()).split("\t", -1)).findFirst().orElse(null);
        if (dataLine < 0 || uids == null || !header.subList(0, dataLine).contains(TABLE_LINE + table))
            throw new CumulusException("not a tab-text export of " + table + ": the " + TABLE_LINE.trim() + ", " + FIELDS_LINE.trim()
                    + " or " + DATA_LINE + " line is missing");
        String[] lines = new String(data, encoding(header.subList(0, dataLine).contains(UTF8_LINE))).split("\r?\n", -1);
        CatalogState catalog = importer.target.open.catalog;
        Map<Integer, Integer> parents = new HashMap<>();
        int previous = Schema.ROOT_CATEGORY;
        for (String line : Arrays.asList(lines).subList(dataLine + 1, lines.length)) {
            if (line.isEmpty())
                continue;
            String[] cells = line.split("\t", -1);
            Map<GUID, Object> values = new HashMap<>();
            for (int column = 0; column < Math.min(cells.length, uids.length); column++) {
                Field field = Schema.field(catalog, table, new GUID(uids[column]));
                if (field != null && carried(field) && !cells[column].isEmpty())
                    values.put(field.uid(), value(field, unescape(cells[column]), importer.target));
            }
            Object parent = values.get(GUID.UID_CAT_PARENT_ID);
            if (parent instanceof Integer && (Integer) parent != Schema.ROOT_CATEGORY) {
                parents.putIfAbsent((Integer) parent, previous);
                values.put(GUID.UID_CAT_PARENT_ID, parents.get(parent));
            }
            ItemHandle item = importer.target.create(importer.permissionTemplate);
            values.forEach(item::set);
            item.save();
            previous = item.id;
        }
    }

    /** A cell's text as a value of the field: category paths (made where missing) and several enum names read too. */
    private static Object value(Field field, String text, CollectionState target) {
        if (field.is(GUID.UID_REC_CATEGORIES))
            return Arrays.stream(text.split(", ")).mapToInt(path -> target.catalog.getAllCategoriesItemCollection()
                    .getCategoryTreeCatalogRootCategory().createCategoryItems(path).getID()).toArray();
        if (field.type() == Field.STRING_ENUM && field.interpretation() == Field.MULTIPLE_VALUES)
            return Arrays.stream(text.split(", ")).mapToInt(name -> ((int[]) Values.parse(field, name, Locale.ROOT))[0]).distinct().toArray();
        return Values.parse(field, text, Locale.ROOT);
    }

    /** The data to import: as many bytes as the length says, or all when it is 0. */
    private static byte[] read(InputStream in, long length) {
        try {
            return length > 0 ? in.readNBytes((int) length) : in.readAllBytes();
        } catch (IOException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String cell) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < cell.length(); i++) {
            char c = cell.charAt(i);
            if (c == '\\' && i + 1 < cell.length()) {
                char next = cell.charAt(++i);
                value.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }

    /** An XMP packet with the item's values of the fields the text formats carry, each with its UID and name. */
    static void exportToXMP1(Item i, OutputStream out) {
        ItemHandle item = ItemHandle.of(i);
        int languageID = item.collection.open.session.languageID;
        StringBuilder xmp = new StringBuilder("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
                .append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
                .append("<rdf:Description rdf:about=\"\" xmlns:fields=\"").append(XMP_NAMESPACE).append("\">\n<fields:values><rdf:Bag>\n");
        for (Field field : Schema.fields(item.catalog(), item.table(), false)) {
            Object value = item.value(field.uid());
            if (value != null && carried(field))
                xmp.append("<rdf:li rdf:parseType=\"Resource\"><fields:uid>").append(field.uid())
                        .append("</fields:uid><fields:name>").append(Str.escapeForXML11(field.name(languageID)))
                        .append("</fields:name><fields:value>").append(Str.escapeForXML11(Values.text(field, value, item.catalog(), languageID)))
                        .append("</fields:value></rdf:li>\n");
        }
        xmp.append("</rdf:Bag></fields:values>\n</rdf:Description>\n</rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>");
        try {
            out.write(xmp.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    private StandInMetadataExchange() {
    }
}
