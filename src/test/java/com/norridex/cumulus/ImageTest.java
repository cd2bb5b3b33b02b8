/*
 * Exercises image handling against pictures the tests draw and write to temporary folders: the
 * first test turns PNG and JPEG files into thumbnails, previews, JPEG info and a rotated copy, and
 * reads an audio pack, while the second loads a catalog record's image through ImagingPixmap and
 * edits and saves it. Both depend on the API that CumulusStarted starts before the class. The red
 * and blue halves drawn by picture let the assertions check orientation by sampling pixel colours
 * after each transformation.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.utils.ImagingPixmap;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs E8 and E9: thumbnails, previews and image editing on image files that the tests write. */
class ImageTest extends CumulusStarted {

    /**
     * 24-bit values without alpha, compared only against rgb(), which masks the alpha byte away.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF;
    private final CumulusSession session = Cumulus.newSession();

    /** Red on the left half, blue on the right. */
    static BufferedImage picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        // width - width / 2 lets the blue half cover an odd leftover column: a width of 41 gives
        // 20 red and 21 blue columns.
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        return image;
    }

    private static BufferedImage image(byte[] data) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(data));
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // getRGB returns ARGB with alpha set, so the mask keeps just the colour bytes for
        // comparison with RED and BLUE.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void thumbnailsAndPreviewsAreMadeFromImageFiles(@TempDir File dir) throws Exception {
        File png = new File(dir, "a.png"), jpeg = new File(dir, "a.jpg"), turned = new File(dir, "b.jpg");
        ImageIO.write(picture(40, 20), "png", png);
        ImageIO.write(picture(40, 20), "jpeg", jpeg);
        // The empty file exists so that an output stream can be opened on it for rotateJpeg
        // further down.
        Files.createFile(turned.toPath());
        Asset pngAsset = new Asset(session, png), jpegAsset = new Asset(session, jpeg);

        Pixmap thumbnail = Pixmap.createFromAsset(pngAsset, "", 10, 1);
        assertEquals(5, thumbnail.getWidth());
        assertEquals(10, thumbnail.getHeight());
        assertEquals(Pixmap.JPEG, thumbnail.getCompressMethod());
        assertEquals(Pixmap.RGBColor, thumbnail.getColorMode());
        BufferedImage preview = image(thumbnail.getAsPNG(Integer.MAX_VALUE, 0));
        // In the 5 by 10 JPEG-compressed thumbnail, red is expected near the top (y 1) and blue
        // near the bottom (y 8); a threshold of 200 tolerates compression loss where exact values
        // would not.
        assertTrue(new Color(preview.getRGB(2, 1)).getRed() > 200 && new Color(preview.getRGB(2, 8)).getBlue() > 200);
        assertEquals(40, Pixmap.createFromAsset(pngAsset, "").getWidth());

        Pixmap fromPNG = Pixmap.createPixmapFromPNG(Files.readAllBytes(png.toPath()));
        assertEquals(Pixmap.PNG, fromPNG.getCompressMethod());
        assertEquals(20, image(fromPNG.getAsJPEG(20)).getWidth());
        // a stream that reports no bytes available up front, as a network stream does
        assertEquals(40, Pixmap.createPixmapFromPNG(java.nio.channels.Channels.newInputStream(
                java.nio.channels.Channels.newChannel(new ByteArrayInputStream(Files.readAllBytes(png.toPath()))))).getWidth());
        // The 40 by 20 picture becomes 20 wide, so rotate(1) swaps width and height.
        fromPNG.rotate(1);
        assertEquals(20, fromPNG.getWidth());
        assertEquals(Pixmap.High, fromPNG.getQuality());
        Pixmap fromJPEG = Pixmap.createPixmapFromJPEG(Files.readAllBytes(jpeg.toPath()));
        fromJPEG.optimize();
        assertEquals(Pixmap.High, fromJPEG.getQuality());

        Pixmap.JPEGInfo info = Pixmap.readJPEGInfoFromAsset(jpegAsset);
        assertEquals(40, info.getWidth());
        assertEquals(20, info.getHeight());
        assertEquals(24, info.getBitDepth());
        assertEquals(40, Pixmap.getAssetInfo(pngAsset).getWidth());
        assertThrows(CumulusException.class, () -> Pixmap.readJPEGInfoFromAsset(pngAsset));

        try (InputDataStream in = jpegAsset.openInputDataStream(); OutputDataStream out = new Asset(session, turned).openOutputDataStream()) {
            // The rotated copy written to the empty file reads back 20 wide, the dimensions of the
            // 40 by 20 source swapped.
            Pixmap.rotateJpeg(in, out, 3, 10);
        }
        assertEquals(20, ImageIO.read(turned).getWidth());

        File broken = AssetTest.write(new File(dir, "broken.jpg"), "no image");
        assertThrows(CumulusException.class, () -> Pixmap.createFromAsset(new Asset(session, broken), ""));
        assertThrows(CumulusException.class, () -> Pixmap.createFromAsset(new Asset(session, dir), ""));
        // Unreadable PNG data yields null here, whereas createFromAsset on an unreadable file or a
        // folder throws.
        assertNull(Pixmap.createPixmapFromPNG(new ByteArrayInputStream("no image".getBytes(StandardCharsets.UTF_8))));
        assertNull(new Pixmap().getAsJPEG());

        JPack sound = JPack.newRecordPack();
        sound.putInt(JPack.buildKey("RATE"), 44100);
        sound.putInt(JPack.buildKey("MSEC"), 1500);
        sound.putItemData(JPack.buildKey("DATA"), Pack.PACK_TYPE_BYTE, new byte[] { 1, 2 });
        Audio audio = new Audio(sound.getData());
        assertEquals(44100, audio.getRate());
        assertEquals(1500, audio.getDuration());
        assertArrayEquals(new byte[] { 1, 2 }, audio.getAudio());
        // The pack holds no channel count, so reading it raises JPack's NoSuchElementException.
        assertThrows(JPack.NoSuchElementException.class, audio::getNbChannel);
    }

    @Test
    void aRecordsImageIsCroppedTurnedScaledAdjustedFilteredAndSaved(@TempDir File dir) throws Exception {
        File png = new File(dir, "a.png");
        ImageIO.write(picture(40, 20), "png", png);
        // A fresh server per test keeps the catalog "images.cat" from meeting one left by another
        // test.
        Server server = login(newServer(), "admin");
        RecordItem record = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, "images.cat")).newRecordItemCollection(false).createRecordItem();
        record.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new Asset(session, png).newAssetReference(""));
        record.save();
        ImagingPixmap pixmap = ImagingPixmap.getPixmap(record);
        assertEquals(40, pixmap.getWidth());
        assertEquals(24, pixmap.getColorDepth());
        assertEquals(ImagingPixmap.ColorSpace.RGB, pixmap.getColorSpace());

        // The rectangle starts 10 columns left of the image and is clipped: 40 - 10 = 30 columns
        // remain, red 0 to 19 and blue 20 to 29.
        pixmap.crop(-10, 0, 40, 20);
        assertEquals(30, pixmap.getWidth());
        pixmap.flip(ImagingPixmap.FlipDirection.HORIZONTAL);
        // The horizontal flip puts blue on the left and the clockwise turn moves that left edge to
        // the top, giving 20 by 30 with blue at y 2 and red at y 20.
        pixmap.rotate(ImagingPixmap.RotateAngle.CW_90);
        BufferedImage image = pixmap.getBufferedImage();
        assertEquals(20, image.getWidth());
        assertEquals(BLUE, rgb(image, 5, 2));
        assertEquals(RED, rgb(image, 5, 20));
        pixmap.scale(10, 15);

        BufferedImage preview = pixmap.getBufferedImage();
        // The change goes into the preview image only: red 0xFF0000 gains 0.2 × 255 = 51 (0x33) in
        // green and blue, while the pixmap itself stays pure red.
        pixmap.adjustBrightnessContrast(0.2, 0, false, preview);
        assertEquals(0xFF3333, rgb(preview, 5, 10));
        assertEquals(RED, rgb(pixmap.getBufferedImage(), 5, 10));
        pixmap.adjustColors(new double[] { 0.5, 1, 1 });
        pixmap.adjustGamma(2, false);
        // 0xB5 is 181, which matches 255 × √(128/255) for a red that adjustColors halved to about
        // 128.
        assertEquals(0xB50000, rgb(pixmap.getBufferedImage(), 5, 10));
        pixmap.filter(ImagingPixmap.Filter.AVERAGE, 3, 1);
        // Row 5 of the 10 by 15 image borders the blue rows 0 to 4, so averaging mixes in both
        // colours.
        Color edge = new Color(pixmap.getBufferedImage().getRGB(5, 5));
        assertTrue(edge.getRed() > 0 && edge.getBlue() > 0);

        File saved = new File(dir, "out.jpg");
        // Saving with the GRAYSCALE colour space makes the file read back as TYPE_BYTE_GRAY.
        pixmap.save(saved, ImagingPixmap.Format.JPEG, ImagingPixmap.ColorSpace.GRAYSCALE, ImagingPixmap.Compression.JPEG, 8, false, 0);
        BufferedImage written = ImageIO.read(saved);
        assertEquals(15, written.getHeight());
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, written.getType());
        // Pairing PNG with HSV fails the parameter check, while a PDF target fails as a
        // CumulusException.
        assertThrows(InvalidParameterException.class, () -> pixmap.save(saved, ImagingPixmap.Format.PNG,
                ImagingPixmap.ColorSpace.HSV, ImagingPixmap.Compression.NONE, 0, false, 0));
        assertThrows(CumulusException.class, () -> pixmap.save(saved, ImagingPixmap.Format.PDF,
                ImagingPixmap.ColorSpace.RGB, ImagingPixmap.Compression.NONE, 0, false, 0));
        pixmap.close();
        // After close the pixmap can no longer be queried.
        assertThrows(CumulusException.class, pixmap::getWidth);
    }
}
