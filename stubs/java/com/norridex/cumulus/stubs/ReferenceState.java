/*
 * Stand-in for the native client library: what a fieldvalue.AssetReference's handle stands for.
 * A reference is a list pack of parts, each a record of its asset storage UID (ClID), its level
 * (Levl) and its data (Data, type 'Byte': the bytes of the part's own record pack), the layout
 * that the legacy AssetReference's put...AssetRefPart methods edit and the part decoders read.
 * A file on this machine is referred to by one Unix file part at level 0 that holds its path
 * (Locl). The reference's XML is the pack's XML (JPack.getXML) and its data (legacy
 * AssetReference.getData) the pack's bytes. Only Unix file parts at level 0 resolve, to the file
 * their path (Locl) names.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;

public final class ReferenceState {

    public static final int CLASS = JPack.buildKey("ClID"), LEVEL = JPack.buildKey("Levl"), DATA = JPack.buildKey("Data");
    private static final int BYTES = JPack.buildKey("Byte"), LOCAL_PATH = JPack.buildKey("Locl"),
            URL = 0x12345678, WINDOWS_LOCAL_PATH = JPack.buildKey("LocP"), UNC_PATH = JPack.buildKey("UNCP"),
            MAC_FILE_NAME = JPack.buildKey("FNAM"), VAULT_ASSET_NAME = JPack.buildKey("Asst");
    private static final GUID[] STORAGES = { GUID.UID_AS_UNIX_FILE, GUID.UID_AS_WIN_FILE, GUID.UID_AS_MAC_FILE, GUID.UID_AS_URL,
            GUID.UID_AS_VAULT, GUID.UID_AS_ZIP };
    /** The names of the storages, as the legacy AssetReference.getPart(String) knows them. */
    private static final String[] NAMES = { "Unix", "Windows", "Mac OS", "URL", "Vault", "ZIP" };
    /** The item of each storage's data that names the asset, for display. */
    private static final int[][] NAMING_ITEMS = { { LOCAL_PATH }, { WINDOWS_LOCAL_PATH, UNC_PATH }, { MAC_FILE_NAME }, { URL },
            { VAULT_ASSET_NAME }, {} };

    /** What a fieldvalue.AssetReferencePart's handle stands for: a part of a reference, by its index. */
    public static final class Part {
        public final ReferenceState reference;
        public final int index;

        public Part(ReferenceState reference, int index) {
            this.reference = reference;
            this.index = index;
        }
    }

    public final SessionState session;
    public final String handlingSet;
    /** The parts; empty for a reference without a value. */
    public volatile JPack parts;

    public ReferenceState(SessionState session, JPack parts, String handlingSet) {
        this.session = session;
        this.parts = parts;
        this.handlingSet = handlingSet;
    }

    /** The parts of a reference given as a path or as the XML that getAsXML gives. */
    public static JPack parse(String pathOrXML) {
        if (!pathOrXML.trim().startsWith("<"))
            return forFile(new File(pathOrXML));
        Pack pack;
        try {
            pack = new Pack(pathOrXML);
        } catch (Exception e) {
            throw new CumulusException("not an asset reference: " + e.getMessage());
        }
        if (pack.getType() != Pack.PACK_TYPE_LIST)
            throw new CumulusException("not an asset reference: " + pathOrXML);
        return new JPack(pack.getData());
    }

    /** The parts of the reference to a file on this machine. */
    public static JPack forFile(File file) {
        JPack data = JPack.newRecordPack();
        data.putString(LOCAL_PATH, file.getAbsolutePath());
        return forData(GUID.UID_AS_UNIX_FILE, data.getData());
    }

    /** The parts of a reference of one part at level 0: an asset storage's data. */
    public static JPack forData(GUID storage, byte[] data) {
        JPack part = JPack.newRecordPack();
        part.putGUID(CLASS, storage);
        part.putInt(LEVEL, 0);
        part.putItemData(DATA, BYTES, data);
        JPack parts = JPack.newListPack();
        parts.putPackageAt(part);
        return parts;
    }

    public static UnresolvableAssetReferenceException unresolvable(String message) {
        return new UnresolvableAssetReferenceException(message, 0, 0, null, 0, null, null, null);
    }

    public JPack part(int index) {
        try {
            return parts.getPackageAt(index);
        } catch (JPack.NoSuchElementException e) {
            throw new CumulusException("the asset reference has no part " + index);
        }
    }

    public int index(GUID storage) {
        for (int i = 0; i < parts.countItems(); i++)
            if (part(i).getGUID(CLASS).equals(storage))
                return i;
        throw new CumulusException("the asset reference has no part of storage " + storage);
    }

    /** The data of a part: the record pack its decoder reads. */
    public static JPack data(JPack part) {
        return new JPack(AssetFiles.bytes(part, DATA));
    }

    public synchronized void setData(int index, byte[] data) {
        JPack part = part(index);
        part.putItemData(DATA, BYTES, data);
        parts.deleteItemAt(index);
        parts.putPackageAt(part, index);
    }

    public static String name(GUID storage) {
        for (int i = 0; i < STORAGES.length; i++)
            if (STORAGES[i].equals(storage))
                return NAMES[i];
        return storage.toString();
    }

    /** What a part names: its path, URL or asset name, or its storage's name where its data name nothing. */
    public static String display(JPack part) {
        GUID storage = part.getGUID(CLASS);
        JPack data = data(part);
        for (int i = 0; i < STORAGES.length; i++)
            if (STORAGES[i].equals(storage))
                for (int item : NAMING_ITEMS[i])
                    if (data.hasItem(item))
                        return data.getString(item);
        return name(storage);
    }

    /** The path that the reference's Unix file part at level 0 names, whether or not a file is there. */
    public static File path(JPack parts) throws UnresolvableAssetReferenceException {
        for (int i = 0; i < parts.countItems(); i++) {
            JPack part = parts.getPackageAt(i);
            if (part.getInt(LEVEL) == 0 && part.getGUID(CLASS).equals(GUID.UID_AS_UNIX_FILE)) {
                JPack data = data(part);
                if (data.hasItem(LOCAL_PATH))
                    return new File(data.getString(LOCAL_PATH));
            }
        }
        throw unresolvable("the asset reference names no file on this machine");
    }

    /** The file or folder on this machine that the reference resolves to. */
    public File file() throws UnresolvableAssetReferenceException {
        File file = path(parts);
        if (!file.exists())
            throw unresolvable("asset " + file + " not found");
        return file;
    }
}
