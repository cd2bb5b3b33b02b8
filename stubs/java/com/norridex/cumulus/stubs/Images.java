/*
 * Stand-in for the native client library's imaging: images read and written with the JDK's
 * ImageIO, scaled, turned and mirrored with Java 2D, and the pixmap packs that Pixmap reads
 * (TWid, THei, TBpp, TCol, TCom, TDat, TQua; THRs, TVRs and the format's name, TFmt, for image
 * information).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.utils.JPack;
import org.w3c.dom.NodeList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

public final class Images {

    /** The longer side of a thumbnail where no size is asked for (the native library takes it from the asset handling set). */
    public static final int THUMBNAIL_SIZE = 256;

    static final int WIDTH = JPack.buildKey("TWid"), HEIGHT = JPack.buildKey("THei"),
            BITS_PER_PIXEL = JPack.buildKey("TBpp"), COLOR_MODE = JPack.buildKey("TCol"),
            COMPRESS_METHOD = JPack.buildKey("TCom"), PIXELS = JPack.buildKey("TDat"), QUALITY = JPack.buildKey("TQua"),
            HORIZONTAL_RESOLUTION = JPack.buildKey("THRs"), VERTICAL_RESOLUTION = JPack.buildKey("TVRs"),
            FORMAT = JPack.buildKey("TFmt"), BYTES = JPack.buildKey("Byte");

    public static BufferedImage read(File file) {
        BufferedImage image = AssetFiles.io(() -> ImageIO.read(AssetFiles.dataFile(file)));
        if (image == null)
            throw new CumulusException(file + " is not an image that ImageIO can read");
        return image;
    }

    public static BufferedImage read(byte[] data) {
        BufferedImage image = AssetFiles.io(() -> ImageIO.read(new ByteArrayInputStream(data)));
        if (image == null)
            throw new CumulusException("the data are not an image that ImageIO can read");
        return image;
    }

    /**
     * The image in the format ImageIO names (jpeg, png, bmp, gif, tiff), drawn without alpha where
     * the format has none. quality (0 to 1) and compression (a compression type of the format's
     * writer) apply where given (quality &lt; 0, compression null: the writer's defaults).
     */
    public static byte[] encode(BufferedImage image, String format, float quality, String compression) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext())
            throw new CumulusException("ImageIO writes no " + format);
        ImageWriter writer = writers.next();
        BufferedImage written = writer.getOriginatingProvider().canEncodeImage(image) ? image : copy(image, BufferedImage.TYPE_INT_RGB);
        ImageWriteParam param = writer.getDefaultWriteParam();
        if ((quality >= 0 || compression != null) && param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            if (compression != null || param.getCompressionType() == null)
                param.setCompressionType(compression != null ? compression : param.getCompressionTypes()[0]);
            if (quality >= 0)
                param.setCompressionQuality(Math.min(quality, 1f));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AssetFiles.io(() -> {
            try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
                writer.setOutput(out);
                writer.write(null, new IIOImage(written, null, null), param);
            } finally {
                writer.dispose();
            }
            return null;
        });
        return bytes.toByteArray();
    }

    /** The image drawn into a new one of the given type. */
    public static BufferedImage copy(BufferedImage image, int type) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    /** The type the stand-in edits images in: int ARGB where the image has alpha, else int RGB. */
    public static int workingType(BufferedImage image) {
        return image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    }

    private static BufferedImage transformed(BufferedImage image, int width, int height, AffineTransform transform) {
        BufferedImage result = new BufferedImage(width, height, workingType(image));
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, transform, null);
        g.dispose();
        return result;
    }

    public static BufferedImage resize(BufferedImage image, int width, int height) {
        return transformed(image, width, height,
                AffineTransform.getScaleInstance((double) width / image.getWidth(), (double) height / image.getHeight()));
    }

    /** Scaled down so that its longer side is at most maxSize (0 or less: as it is). */
    public static BufferedImage fit(BufferedImage image, int maxSize) {
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (maxSize <= 0 || longer <= maxSize)
            return image;
        double scale = (double) maxSize / longer;
        return resize(image, Math.max(1, (int) Math.round(image.getWidth() * scale)),
                Math.max(1, (int) Math.round(image.getHeight() * scale)));
    }

    /** Turned clockwise by a number of quarter turns. */
    public static BufferedImage turn(BufferedImage image, int quarterTurns) {
        int turns = Math.floorMod(quarterTurns, 4), w = image.getWidth(), h = image.getHeight();
        if (turns == 0)
            return image;
        AffineTransform transform = new AffineTransform();
        transform.translate(turns == 3 ? 0 : turns == 1 ? h : w, turns == 1 ? 0 : turns == 2 ? h : w);
        transform.quadrantRotate(turns);
        return turns == 2 ? transformed(image, w, h, transform) : transformed(image, h, w, transform);
    }

    /** Mirrored left to right (horizontal) or top to bottom. */
    public static BufferedImage mirror(BufferedImage image, boolean horizontal) {
        AffineTransform transform = horizontal ? new AffineTransform(-1, 0, 0, 1, image.getWidth(), 0)
                : new AffineTransform(1, 0, 0, -1, 0, image.getHeight());
        return transformed(image, image.getWidth(), image.getHeight(), transform);
    }

    /** A pixmap pack holding JPEG or PNG data (method Pixmap.JPEG or Pixmap.PNG). */
    public static JPack pixmap(byte[] data, int method) {
        BufferedImage image = read(data);
        JPack pack = JPack.newRecordPack();
        pack.putInt(WIDTH, image.getWidth());
        pack.putInt(HEIGHT, image.getHeight());
        int bits = image.getColorModel().getPixelSize();
        pack.putInt(BITS_PER_PIXEL, bits);
        pack.putInt(COLOR_MODE, bits == 1 ? Pixmap.Monochrome : Pixmap.RGBColor);
        pack.putInt(COMPRESS_METHOD, method);
        pack.putItemData(PIXELS, BYTES, data);
        pack.putInt(QUALITY, Pixmap.Normal);
        return pack;
    }

    /** The image that a pixmap pack holds. */
    public static BufferedImage image(JPack pixmap) {
        if (pixmap == null)
            throw new CumulusException("the pixmap is empty");
        int method = pixmap.getInt(COMPRESS_METHOD);
        if (method != Pixmap.JPEG && method != Pixmap.PNG)
            throw new CumulusException("the stand-in reads JPEG and PNG pixmaps only, not method " + method);
        return read(AssetFiles.bytes(pixmap, PIXELS));
    }

    /** A JPEG thumbnail pixmap of an image file: maxSize 0 or less gives THUMBNAIL_SIZE. */
    public static JPack thumbnail(File file, int maxSize, int quarterTurns) {
        BufferedImage image = turn(fit(read(file), maxSize > 0 ? maxSize : THUMBNAIL_SIZE), quarterTurns);
        return pixmap(encode(image, "jpeg", -1, null), Pixmap.JPEG);
    }

    /** Size, bit depth, format name and resolution (dots per inch, where the file tells them) of an image file; of JPEG files only if jpegOnly. */
    public static JPack info(File file, boolean jpegOnly) {
        return AssetFiles.io(() -> {
            try (ImageInputStream in = ImageIO.createImageInputStream(AssetFiles.dataFile(file))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext())
                    throw new CumulusException(file + " is not an image that ImageIO can read");
                ImageReader reader = readers.next();
                if (jpegOnly && !"jpeg".equalsIgnoreCase(reader.getFormatName()))
                    throw new CumulusException(file + " is not a JPEG file");
                reader.setInput(in);
                JPack info = JPack.newRecordPack();
                info.putInt(WIDTH, reader.getWidth(0));
                info.putInt(HEIGHT, reader.getHeight(0));
                info.putInt(BITS_PER_PIXEL, reader.getImageTypes(0).next().getColorModel().getPixelSize());
                info.putString(FORMAT, reader.getFormatName().toUpperCase());
                IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
                putResolution(info, HORIZONTAL_RESOLUTION, tree.getElementsByTagName("HorizontalPixelSize"));
                putResolution(info, VERTICAL_RESOLUTION, tree.getElementsByTagName("VerticalPixelSize"));
                reader.dispose();
                return info;
            }
        });
    }

    /** The standard metadata give millimetres per pixel. */
    private static void putResolution(JPack info, int key, NodeList sizes) {
        if (sizes.getLength() > 0)
            info.putDouble(key, 25.4 / Double.parseDouble(((IIOMetadataNode) sizes.item(0)).getAttribute("value")));
    }

    private Images() {
    }
}
