/*
 * Tests Asset against files written into JUnit temporary folders. It covers names and dates,
 * seekable data streams, creating, converting, renaming, moving, copying and deleting files, the
 * version history kept on each check-in, and asset references built from paths, XML, data and
 * hand-made packs. It also checks the catalog's central asset location. The helpers write and read
 * text as UTF-8, so file contents can be compared as strings.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs E1-E5: assets on files that the tests write, their streams, file work, versions and references. */
class AssetTest extends CumulusStarted {

    /**
     * Every asset below is tied to this session; the first test checks that getCumulusSession
     * returns it.
     */
    private final CumulusSession session = Cumulus.newSession();

    /**
     * Returns the file, so a test can create it and pass it on in one expression.
     */
    static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(Asset asset) throws Exception {
        // try-with-resources closes the stream even when an assertion fails.
        try (InputDataStream in = asset.openInputDataStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void anAssetIsAFileWithItsPathNamesDatesAndContainer(@TempDir File dir) throws Exception {
        File file = write(new File(dir, "photo.JPG"), "data");
        // A fixed time lets getModificationDate be compared exactly. setLastModified reports
        // failure by returning false, hence assertTrue.
        assertTrue(file.setLastModified(1_600_000_000_000L));
        Asset asset = new Asset(session, file);

        assertEquals(file.getPath(), asset.getFilePath());
        assertEquals(file, asset.getAsFile());
        assertEquals("photo.JPG", asset.getNameInContainer());
        assertEquals("photo.JPG", asset.getOriginalName());
        assertEquals("JPG", asset.getFileNameExtension());
        assertEquals(new Date(1_600_000_000_000L), asset.getModificationDate());
        assertNotNull(asset.getCreationDate());
        assertTrue(asset.hasDataStream());
        // The container is the temp folder. It has no data stream and an empty extension.
        Asset container = asset.getContainer();
        assertEquals(dir.getPath(), container.getFilePath());
        assertFalse(container.hasDataStream());
        assertEquals("", container.getFileNameExtension());
        // A path through ".." that reaches the same file counts as the same asset.
        assertTrue(asset.isSameAsset(new Asset(session, dir.getPath() + "/../" + dir.getName() + "/photo.JPG")));
        assertTrue(asset.isSameAsset(asset.getHostAsset()));
        assertFalse(asset.isSameAsset(container));
        assertEquals(session, asset.getCumulusSession());

        // A missing File throws FileNotFoundException. A missing path string, or a string that is
        // neither a path nor a readable reference, throws UnresolvableAssetReferenceException.
        assertThrows(FileNotFoundException.class, () -> new Asset(session, new File(dir, "none")));
        assertThrows(InvalidArgumentException.class, () -> new Asset(session, file, "None"));
        assertThrows(UnresolvableAssetReferenceException.class, () -> new Asset(session, new File(dir, "none").getPath()));
        assertThrows(UnresolvableAssetReferenceException.class, () -> new Asset(session, "<pack"));
    }

    @Test
    void bytesGoThroughTheDataStreamsWithSeek(@TempDir File dir) throws Exception {
        Asset asset = new Asset(session, write(new File(dir, "a.txt"), "old content that is longer"));
        try (OutputDataStream out = asset.openOutputDataStream()) {
            // The 26-byte old content is gone: after "hello world" the size is 11. Then setPos(0),
            // write 'H' (pos 1), movePos(5) (pos 6), write 'W' (pos 7), which overwrites without
            // growing the file.
            out.write("hello world".getBytes(StandardCharsets.UTF_8));
            out.setPos(0);
            out.write('H');
            out.movePos(5);
            out.write('W');
            assertEquals(7, out.getPos());
            assertEquals(11, out.getSize());
        }
        assertEquals("Hello World", read(asset));

        try (InputDataStream in = asset.openInputDataStream()) {
            assertEquals(11, in.getSize());
            // Reading 'W' at 6 leaves pos 7. movePos(-7) goes back to 0, and skip(2) leaves 9
            // bytes, "llo World".
            in.setPos(6);
            assertEquals('W', in.read());
            in.movePos(-7);
            assertEquals(2, in.skip(2));
            assertEquals(9, in.available());
            byte[] rest = new byte[20];
            assertEquals(9, in.read(rest, 0, 20));
            assertEquals("llo World", new String(rest, 0, 9, StandardCharsets.UTF_8));
            // At the end, read gives -1 and skip moves 0 bytes.
            assertEquals(-1, in.read());
            assertEquals(0, in.skip(5));
        }
        // Opening a stream on a folder fails in every case.
        Asset folder = new Asset(session, dir);
        assertThrows(CumulusException.class, folder::openInputDataStream);
        assertThrows(CumulusException.class, folder::openOutputDataStream);
        assertThrows(CumulusException.class, folder::openInputRsrcStream);
    }

    @Test
    void filesAreCopiedRenamedMovedConvertedAndDeleted(@TempDir File dir) throws Exception {
        File png = new File(dir, "red.png");
        javax.imageio.ImageIO.write(ImageTest.picture(6, 4), "png", png);
        Asset folder = new Asset(session, dir);
        // The given modification date is applied to the new folder.
        Asset out = folder.createSubContainerAsset("out", null, new Date(1_500_000_000_000L));
        assertEquals(new Date(1_500_000_000_000L), out.getModificationDate());
        // Name "notes" plus extension "txt" produces notes.txt, which getSubAsset finds below.
        Asset notes = out.createSubAsset("notes", "txt", null, null, null, null,
                new ByteArrayInputStream("n".getBytes(StandardCharsets.UTF_8)), null);
        Asset copy = out.createSubAsset(new Asset(session, png));
        assertEquals("n", read(out.getSubAsset("notes.txt")));
        assertThrows(CumulusException.class, () -> out.getSubAsset("none"));
        // A plain file cannot hold sub-assets.
        assertThrows(CumulusException.class, () -> notes.createSubAsset(copy));

        List<String> names = new ArrayList<>();
        for (AssetEnumeration e = out.getSubAssets(); e.hasMoreAssets();)
            names.add(e.nextAsset().getNameInContainer());
        assertEquals(Arrays.asList("notes.txt", "red.png"), names);
        List<String> collected = new ArrayList<>();
        for (Asset asset : AssetCollection.create(notes, copy))
            collected.add(asset.getNameInContainer());
        assertEquals(Arrays.asList("notes.txt", "red.png"), collected);

        // The converted copy takes the new extension and keeps the 6-pixel width.
        Asset converted = copy.convert(out, "jpeg", GUID.UID_AS_PIXEL_CONVERTER);
        assertEquals("red.jpeg", converted.getNameInContainer());
        assertEquals(6, javax.imageio.ImageIO.read(converted.getAsFile()).getWidth());
        // red.jpeg already exists, so a second conversion is named red1.jpeg; a null converter
        // also works here.
        assertEquals("red1.jpeg", copy.convert(out, "jpeg", null).getNameInContainer());
        // A text file cannot be converted to PNG, and the target must be a container.
        assertThrows(CumulusException.class, () -> notes.convert(out, "png", null));
        assertThrows(CumulusException.class, () -> copy.convert(notes, "png", null));

        // With true, a taken name becomes unique, so red.png becomes red1.png. Without the flag,
        // the taken name throws.
        notes.rename("red.png", true);
        assertEquals("red1.png", notes.getNameInContainer());
        assertThrows(CumulusException.class, () -> notes.rename("red.png"));
        // The original object also follows the move and still reads "n".
        Asset moved = notes.redirect(dir.getPath(), null);
        assertEquals(new File(dir, "red1.png"), moved.getAsFile());
        assertEquals("n", read(notes));

        copy.copyFrom(moved);
        assertEquals("n", read(copy));
        assertThrows(CumulusException.class, () -> out.copyFrom(moved));
        // Deleting the folder removes its contents, so copy no longer exists.
        out.deleteAsset();
        assertFalse(new File(dir, "out").exists());
        assertThrows(CumulusException.class, copy::getCreationDate);
    }

    @Test
    void eachCheckInKeepsTheFormerBytesAsAVersion(@TempDir File dir) throws Exception {
        File file = new File(dir, "a.png");
        javax.imageio.ImageIO.write(ImageTest.picture(4, 2), "png", file);
        File next = new File(dir, "b.png");
        javax.imageio.ImageIO.write(ImageTest.picture(8, 4), "png", next);
        byte[] first = Files.readAllBytes(file.toPath());
        Asset asset = new Asset(session, file);
        assertTrue(asset.supportsVersioning());
        // A fresh file has only version 1 and no check-in date.
        assertArrayEquals(new int[] { 1 }, asset.getVersionNumbers());
        assertNull(asset.getCheckinDate());

        // copyFrom checks in the other file's bytes as version 2.
        asset.copyFrom(new Asset(session, next));
        assertArrayEquals(new int[] { 1, 2 }, asset.getVersionNumbers());
        assertArrayEquals(Files.readAllBytes(next.toPath()), Files.readAllBytes(file.toPath()));
        asset.setCheckinComment("bigger");
        assertEquals("bigger", asset.getCheckinComment());
        // The check-in user is the JVM's user.name.
        assertEquals(System.getProperty("user.name"), asset.getCheckinUser());
        assertNotNull(asset.getCheckinDate());
        // The thumbnail comes from the 8x4 picture now in the file.
        assertEquals(8, new Pixmap(asset.getCheckinThumbnail()).getWidth());

        Asset former = new Asset(session, file);
        // A second Asset on the same file can view version 1. That view is read-only, and a
        // version that does not exist throws.
        assertEquals(1, former.useVersion(1));
        assertArrayEquals(first, former.openInputDataStream().readAllBytes());
        assertNull(former.getCheckinComment());
        assertThrows(CumulusException.class, former::openOutputDataStream);
        assertThrows(CumulusException.class, () -> former.useVersion(9));

        // Copying the old view checks in its bytes as version 3, and version 2 keeps its comment.
        asset.copyFrom(former);
        assertArrayEquals(new int[] { 1, 2, 3 }, asset.getVersionNumbers());
        assertArrayEquals(first, Files.readAllBytes(file.toPath()));
        assertEquals(2, former.useVersion(2));
        assertEquals("bigger", former.getCheckinComment());
        asset.rename("c.png");
        // The history follows the rename to c.png, and folders do not support versioning.
        assertArrayEquals(new int[] { 1, 2, 3 }, new Asset(session, new File(dir, "c.png")).getVersionNumbers());
        assertFalse(new Asset(session, dir).supportsVersioning());
    }

    @Test
    void referencesAreBuiltFromPathsAndXmlTheirPartsReadAndResolvedToTheirAsset(@TempDir File dir) throws Exception {
        File file = write(new File(dir, "a.txt"), "a"), other = write(new File(dir, "b.txt"), "b");
        Asset asset = new Asset(session, file);
        // The field-value AssetReference, which is separate from this package's AssetReference
        // used below.
        com.norridex.cumulus.fieldvalue.AssetReference core = asset.newAssetReference("");
        assertTrue(core.hasValue());
        assertEquals(1, core.countParts());
        assertEquals(1, core.countLevels());
        assertEquals(file.getPath(), core.getDisplayString());
        assertTrue(core.supportsVersioning());
        // The XML form resolves back to the same asset.
        assertTrue(new com.norridex.cumulus.fieldvalue.AssetReference(session, core.getAsXML(), "").getAsset(false).isSameAsset(asset));

        AssetReference reference = new AssetReference(session, asset);
        // The byte form resolves back to the same asset.
        assertTrue(new AssetReference(session, reference.getData()).getAsset().isSameAsset(asset));
        AssetReferencePart part = reference.getPart("Unix");
        assertEquals(GUID.UID_AS_UNIX_FILE, part.getAssetStorageUID());
        assertEquals("Unix", part.getName());
        assertEquals(0, part.getLevel());
        UnixFileAssetRefPart unix = new UnixFileAssetRefPart(part);
        assertEquals(file.getPath(), unix.getLocalPath());
        // Changing the part's path changes the reference, which now resolves to b.txt.
        unix.setLocalPath(other.getPath());
        assertEquals("b", read(reference.getAsset()));
        // The exception is java.security.InvalidParameterException, from the import, not the
        // library's own class: a Unix part cannot be read as a Vault part.
        assertThrows(InvalidParameterException.class, () -> new VaultAssetRefPart(part));
        assertThrows(CumulusException.class, () -> reference.getPart("Vault"));

        // Each put returns new data, which is wrapped again. The result holds Unix, Vault and URL
        // parts at levels 0 to 2.
        AssetReference more = new AssetReference(session, new AssetReference(session,
                reference.putVaultAssetRefPart(1, "srv", "jo", "alt", "a.txt")).putURLAssetRefPart(2, "http://h/a.txt"));
        assertEquals(3, more.countParts());
        // Putting a Vault part again at level 1 replaces the old one, so the count stays 3.
        assertEquals(3, new AssetReference(session, more.putVaultAssetRefPart(1, "new", "jo", "alt", "a.txt")).countParts());
        VaultAssetRefPart vault = new VaultAssetRefPart(more.getPart("Vault"));
        assertEquals("srv", vault.getServerAddress());
        assertEquals("a.txt", vault.getAssetName());
        assertEquals("http://h/a.txt", new URLAssetRefPart(more.getPart("URL")).getURL());
        assertEquals("http://h/a.txt", more.getPart(2).getDisplayString());
        // The Unix part still resolves to b.txt.
        assertEquals("b", read(more.getAsset()));

        // A reference built by hand: a list of two part records, each with a class ID, level 0,
        // and an empty record stored as raw bytes.
        JPack windows = JPack.newRecordPack(), mac = JPack.newRecordPack(), parts = JPack.newListPack();
        windows.putGUID(AssetReference.KEY_CLID, GUID.UID_AS_WIN_FILE);
        mac.putGUID(AssetReference.KEY_CLID, GUID.UID_AS_MAC_FILE);
        for (JPack p : new JPack[] { windows, mac }) {
            p.putInt(AssetReference.KEY_LEVEL, 0);
            p.putItemData(AssetReference.KEY_DATA, Pack.PACK_TYPE_BYTE, JPack.newRecordPack().getData());
            parts.putPackageAt(p);
        }
        AssetReference foreign = new AssetReference(session, parts.getData());
        // Each wrapper writes into foreign's parts, so a part fetched again shows the values.
        new WindowsFileAssetRefPart(foreign.getPart("Windows")).setLocalPath("C:\\a.txt");
        new WindowsFileAssetRefPart(foreign.getPart("Windows")).setFileID(1L << 40);
        new MacOSFileAssetRefPart(foreign.getPart("Mac OS")).setFileType("TEXT");
        WindowsFileAssetRefPart windowsPart = new WindowsFileAssetRefPart(foreign.getPart("Windows"));
        assertEquals("C:\\a.txt", windowsPart.getLocalPath());
        assertEquals(1L << 40, windowsPart.getFileID());
        assertEquals("TEXT", new MacOSFileAssetRefPart(foreign.getPart("Mac OS")).getFileTypeAsString());
        assertEquals("C:\\a.txt", foreign.getPart(0).getDisplayString());
        // Neither the Windows part nor the Mac OS part resolves to an asset in this test.
        assertThrows(CumulusException.class, foreign::getAsset);

        // After b.txt is deleted, both the reference and a path-built field reference fail to
        // resolve.
        assertTrue(other.delete());
        assertThrows(CumulusException.class, reference::getAsset);
        assertThrows(UnresolvableAssetReferenceException.class,
                () -> new com.norridex.cumulus.fieldvalue.AssetReference(session, other.getPath(), "").getAsset(false));
        core.clearValue();
        assertFalse(core.hasValue());
    }

    @Test
    void theCentralAssetLocationRoundTripsThroughTheCatalogSettings(@TempDir File dir) {
        Server server = login(newServer(), "admin");
        Catalog catalog = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(dir, "c.cat").getPath()));
        // A new catalog has no central asset location; after the XML is set, it resolves to the
        // temp folder.
        assertFalse(catalog.getCentralAssetLocationReference().hasValue());
        catalog.setCentralAssetLocationXML(new AssetReference(catalog.getCumulusSession(), dir.getPath()).getAsXML());
        assertEquals(dir.getPath(), catalog.getCentralAssetLocation().getAsset().getFilePath());
        assertEquals(dir.getPath(), catalog.getCentralAssetLocationReference().getDisplayString());
    }
}
