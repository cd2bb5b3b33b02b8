/*
 * Stand-in for the native client library: the modules it has installed on this machine, and what
 * a modules.NativeModule's handle stands for: one module with its UID, name, the kinds it is
 * (Module.MODULE_* bits), the record and category fields it offers (in catalog field form, see
 * stubs.Field) and the file formats it reads. The set is plain, one module of each kind the
 * registry sorts by that has work of its own: the application, an asset storage for files on this
 * machine, the pixel converter (an asset processor), a metadata module and a filter module for the
 * image formats of the JDK's ImageIO, and a ZIP packer. The modules run in a session of this
 * machine.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.utils.JPack;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ModuleState {

    /** A file format that a module reads: the one that an ImageIO reader reads, at its index in the module's list. */
    public static final class Format {
        public final int index;
        public final String name, extension, identifier;
        /** The compression quality that the format's ImageIO writer uses by default; negative where it writes none. */
        public final float defaultQuality;

        Format(int index, ImageReaderSpi reader) {
            this.index = index;
            this.name = reader.getFormatNames()[0].toUpperCase();
            this.extension = reader.getFileSuffixes()[0];
            this.identifier = reader.getMIMETypes()[0];
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
            ImageWriteParam param = writers.hasNext() ? writers.next().getDefaultWriteParam() : null;
            if (param != null && param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                if (param.getCompressionType() == null)
                    param.setCompressionType(param.getCompressionTypes()[0]);
                this.defaultQuality = param.getCompressionQuality();
            } else {
                this.defaultQuality = -1;
            }
        }

        /** A format has settings (its compression quality) where its writer compresses. */
        public boolean hasSettings() {
            return defaultQuality >= 0;
        }
    }

    /** The UIDs of the two modules that GUID has no constant for. */
    public static final GUID IMAGE_METADATA = new GUID("{8B0F3C52-5D1E-4A47-9C36-2F7E1A9D4B61}"),
            IMAGE_FORMATS = new GUID("{C4E2A7D9-3B58-4F16-A0C1-6D9E8F2B7A35}");
    private static final GUID WIDTH = new GUID("{0E5A77C1-8D2B-4C3E-9F41-7A6B5C4D3E21}"),
            HEIGHT = new GUID("{0E5A77C2-8D2B-4C3E-9F41-7A6B5C4D3E21}"), FORMAT = new GUID("{0E5A77C3-8D2B-4C3E-9F41-7A6B5C4D3E21}"),
            METADATA = new GUID("{0E5A77C4-8D2B-4C3E-9F41-7A6B5C4D3E21}"), FILE_PATH = new GUID("{0E5A77C5-8D2B-4C3E-9F41-7A6B5C4D3E21}"),
            FOLDER_PATH = new GUID("{0E5A77C6-8D2B-4C3E-9F41-7A6B5C4D3E21}");
    /** The flags of module fields (FieldListEntry): read from the asset when it is added. */
    private static final int READ_WHEN_ADDING = 0x0008;

    /** The session of this machine that the modules run in. */
    public static final SessionState SESSION = new SessionState(false, null);

    private static final List<ModuleState> INSTALLED = Collections.unmodifiableList(Arrays.asList(
            new ModuleState(GUID.UID_MOD_APPLICATION, "Application", Module.MODULE_APPLICATION, fields(), fields(), false),
            new ModuleState(GUID.UID_AS_UNIX_FILE, "Files on this machine", Module.MODULE_ASSET_STORAGE,
                    fields(field(FILE_PATH, "File Path", Field.STRING)), fields(field(FOLDER_PATH, "Folder Path", Field.STRING)), false),
            new ModuleState(GUID.UID_AS_PIXEL_CONVERTER, "Pixel Converter", Module.MODULE_ASSET_PROCESSOR, fields(), fields(), false),
            new ModuleState(IMAGE_METADATA, "Image Metadata", Module.MODULE_ASSET_METADATA,
                    fields(field(WIDTH, "Image Width", Field.INTEGER), field(HEIGHT, "Image Height", Field.INTEGER),
                            field(FORMAT, "Image Format", Field.STRING), field(METADATA, "Image Metadata", Field.BINARY)), fields(), false),
            new ModuleState(IMAGE_FORMATS, "Image Formats", Module.MODULE_FILTER,
                    fields(field(WIDTH, "Image Width", Field.INTEGER), field(HEIGHT, "Image Height", Field.INTEGER)), fields(), true),
            new ModuleState(GUID.UID_AS_ZIP_PROCESSOR, "ZIP Packer", Module.MODULE_ASSET_ACTION_PACKER, fields(), fields(), false)));

    public final GUID uid;
    public final int kinds;
    public final List<Format> formats;
    /** The names by language ID (0: the default name). */
    private final JPack names = JPack.newRecordPack();
    private final JPack recordFields, categoryFields;

    private ModuleState(GUID uid, String name, int kinds, JPack recordFields, JPack categoryFields, boolean readsImages) {
        this.uid = uid;
        this.names.putString(0, name);
        this.kinds = kinds;
        this.recordFields = recordFields;
        this.categoryFields = categoryFields;
        this.formats = readsImages ? imageFormats() : Collections.<Format>emptyList();
    }

    public static List<ModuleState> installed() {
        return INSTALLED;
    }

    public static ModuleState find(GUID uid) {
        for (ModuleState module : INSTALLED)
            if (module.uid.equals(uid))
                return module;
        throw new CumulusException("no module " + uid + " is installed");
    }

    public boolean is(int kind) {
        return (kinds & kind) != 0;
    }

    /** The module if it is of the kind; else the CumulusException that the native side throws. */
    public ModuleState expect(int kind) {
        if (!is(kind))
            throw new CumulusException("module " + name(0) + " has no such function");
        return this;
    }

    /** The name in a language, else the default name. */
    public String name(int languageID) {
        return names.getString(names.hasItem(languageID) ? languageID : 0);
    }

    public FieldListEntry[] recordFields() {
        return entries(recordFields);
    }

    public FieldListEntry[] categoryFields() {
        return entries(categoryFields);
    }

    private FieldListEntry[] entries(JPack fields) {
        FieldListEntry[] entries = new FieldListEntry[fields.countItems()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = ModuleFieldState.entry(SESSION, uid, fields.getPackageAt(i), names, READ_WHEN_ADDING, null);
        return entries;
    }

    private static JPack fields(JPack... fields) {
        JPack list = JPack.newListPack();
        for (JPack field : fields)
            list.putPackageAt(field);
        return list;
    }

    private static JPack field(GUID uid, String name, int type) {
        JPack field = JPack.newRecordPack();
        field.putGUID(Field.UID, uid);
        JPack fieldNames = JPack.newRecordPack();
        fieldNames.putString(0, name);
        field.putPackage(Field.NAMES, fieldNames);
        field.putInt(Field.TYPE, type);
        return field;
    }

    /** The formats that ImageIO reads, by name. */
    private static List<Format> imageFormats() {
        List<ImageReaderSpi> readers = new ArrayList<>();
        IIORegistry.getDefaultInstance().getServiceProviders(ImageReaderSpi.class, true).forEachRemaining(readers::add);
        readers.sort(Comparator.comparing(reader -> reader.getFormatNames()[0].toUpperCase()));
        List<Format> formats = new ArrayList<>();
        for (ImageReaderSpi reader : readers)
            formats.add(new Format(formats.size(), reader));
        return Collections.unmodifiableList(formats);
    }
}
