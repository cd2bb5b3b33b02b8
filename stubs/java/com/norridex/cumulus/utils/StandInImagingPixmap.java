/*
 * Stand-in for the native client library: the natives of utils.ImagingPixmap: the image of a
 * record's asset (the file that its asset reference, GUID.UID_REC_ASSET_REFERENCE, resolves to),
 * read with ImageIO and edited with Java 2D (stubs.Images). The stand-in has one way to crop and
 * rotate, whatever version is asked for. crop takes left, top, width and height, as
 * ImagingPixmap.crop computes them. Where an operation is given the pixels of a BufferedImage of
 * the pixmap's size, it changes those and leaves the pixmap as it is. Brightness and contrast run
 * from -1 to 1 (0: unchanged), gamma is a power (1: unchanged), and the values of adjustColors
 * are factors for red, green and blue; keeping the colours changes each pixel's lightness and
 * keeps its hue. Filters: average, median and Gauss over a window of windowSize pixels,
 * sharpening and unsharp masking by strength, and noise of up to strength levels. save writes the
 * formats ImageIO has (JPEG, TIFF, BMP, PNG, GIF) in RGB, RGBA or greyscale, with a JPEG quality
 * from 0 to 10 (the best) and the TIFF compressions; a bounding box above 0 limits the longer
 * side.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.Images;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;
import java.util.function.UnaryOperator;

final class StandInImagingPixmap {

    private static final String[] FORMATS = { "jpeg", "tiff", "bmp", null, null, "png", null, "gif" };
    private static final String[] TIFF_COMPRESSIONS = { null, "Deflate", "PackBits", "JPEG" };

    /** What an ImagingPixmap's handle stands for: its image (int RGB or ARGB), null once closed. */
    private static final class Picture {
        BufferedImage image;
        final int depth;
        final ImagingPixmap.ColorSpace colorSpace;

        Picture(BufferedImage source) {
            boolean alpha = source.getColorModel().hasAlpha(), lineArt = source.getColorModel().getPixelSize() == 1,
                    grey = source.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY;
            depth = alpha ? 32 : lineArt ? 1 : grey ? 8 : 24;
            colorSpace = alpha ? ImagingPixmap.ColorSpace.RGBA : lineArt ? ImagingPixmap.ColorSpace.LINEART
                    : grey ? ImagingPixmap.ColorSpace.GRAYSCALE : ImagingPixmap.ColorSpace.RGB;
            image = Images.copy(source, Images.workingType(source));
        }
    }

    private interface Channel {
        double map(int channel, double value);
    }

    private interface PixelRule {
        int apply(int x, int y, int argb);
    }

    private static Picture picture(ImagingPixmap self) {
        Picture picture = Handles.of(self);
        if (picture.image == null)
            throw new CumulusException("the pixmap is closed");
        return picture;
    }

    static ImagingPixmap getPixmap1(Item item, String handlingSet, int cropAndRotateVersion) {
        try {
            AssetState asset = Handles.of(item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(false));
            return Handles.make(ImagingPixmap.class, new Picture(Images.read(asset.data())));
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    static void close1(ImagingPixmap self) {
        Handles.<Picture>of(self).image = null;
    }

    static int getHeight1(ImagingPixmap self) {
        return picture(self).image.getHeight();
    }

    static int getWidth1(ImagingPixmap self) {
        return picture(self).image.getWidth();
    }

    static int getColorDepth1(ImagingPixmap self) {
        return picture(self).depth;
    }

    static int getColorSpace1(ImagingPixmap self) {
        return picture(self).colorSpace.getID();
    }

    static void copyTo1(ImagingPixmap self, int[] buffer) {
        BufferedImage image = picture(self).image;
        image.getRGB(0, 0, image.getWidth(), image.getHeight(), buffer, 0, image.getWidth());
    }

    static void crop1(ImagingPixmap self, int left, int top, int width, int height) {
        Picture picture = picture(self);
        BufferedImage image = picture.image;
        int right = Math.min(image.getWidth(), left + width), bottom = Math.min(image.getHeight(), top + height);
        if (right <= left || bottom <= top)
            throw new CumulusException("the crop rectangle lies outside the image");
        picture.image = Images.copy(image.getSubimage(left, top, right - left, bottom - top), image.getType());
    }

    static void rotate1(ImagingPixmap self, int quarterTurns) {
        Picture picture = picture(self);
        picture.image = Images.turn(picture.image, quarterTurns);
    }

    static void flip1(ImagingPixmap self, int direction) {
        Picture picture = picture(self);
        picture.image = Images.mirror(picture.image, direction == ImagingPixmap.FlipDirection.HORIZONTAL.getID());
    }

    static void scale1(ImagingPixmap self, int width, int height, int options) {
        Picture picture = picture(self);
        picture.image = Images.resize(picture.image, width, height);
    }

    /** Runs the operation on the pixmap, or on the given pixels of an image of its size. */
    private static void apply(ImagingPixmap self, int[] pixels, UnaryOperator<BufferedImage> operation) {
        Picture picture = picture(self);
        if (pixels == null) {
            picture.image = operation.apply(picture.image);
            return;
        }
        int width = picture.image.getWidth(), height = picture.image.getHeight();
        if (pixels.length != width * height)
            throw new CumulusException("the pixels are not those of an image of the pixmap's size");
        BufferedImage image = new BufferedImage(width, height, picture.image.getType());
        image.setRGB(0, 0, width, height, pixels, 0, width);
        operation.apply(image).getRGB(0, 0, width, height, pixels, 0, width);
    }

    private static BufferedImage eachPixel(BufferedImage image, PixelRule rule) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                result.setRGB(x, y, rule.apply(x, y, image.getRGB(x, y)));
        return result;
    }

    /** The pixel with each colour channel (red 0, green 1, blue 2; levels 0 to 255) mapped; alpha kept. */
    private static int mapChannels(int argb, Channel channel) {
        int result = argb & 0xFF000000;
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            result |= (int) Math.round(Math.max(0, Math.min(255, channel.map(c, (argb >> shift) & 0xFF)))) << shift;
        }
        return result;
    }

    /** A tone curve on each channel, or on the lightness where the colours are kept. */
    private static BufferedImage tone(BufferedImage image, boolean keepColors, DoubleUnaryOperator curve) {
        return eachPixel(image, (x, y, argb) -> {
            if (!keepColors)
                return mapChannels(argb, (c, value) -> curve.applyAsDouble(value));
            double lightness = 0.299 * ((argb >> 16) & 0xFF) + 0.587 * ((argb >> 8) & 0xFF) + 0.114 * (argb & 0xFF);
            double toned = curve.applyAsDouble(lightness);
            return mapChannels(argb, (c, value) -> lightness == 0 ? toned : value * toned / lightness);
        });
    }

    private static BufferedImage convolve(BufferedImage image, int size, float[] weights) {
        return new ConvolveOp(new Kernel(size, size, weights), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
    }

    private static BufferedImage gauss(BufferedImage image, int size) {
        float[] weights = new float[size * size];
        double sigma = Math.max(0.5, size / 4.0), sum = 0;
        for (int i = 0; i < weights.length; i++) {
            int dx = i % size - size / 2, dy = i / size - size / 2;
            weights[i] = (float) Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
            sum += weights[i];
        }
        for (int i = 0; i < weights.length; i++)
            weights[i] /= sum;
        return convolve(image, size, weights);
    }

    private static BufferedImage median(BufferedImage image, int size) {
        return eachPixel(image, (x, y, argb) -> mapChannels(argb, (c, value) -> {
            int shift = 16 - 8 * c, count = 0;
            int[] levels = new int[size * size];
            for (int dy = -size / 2; dy <= size / 2; dy++)
                for (int dx = -size / 2; dx <= size / 2; dx++)
                    if (x + dx >= 0 && y + dy >= 0 && x + dx < image.getWidth() && y + dy < image.getHeight())
                        levels[count++] = (image.getRGB(x + dx, y + dy) >> shift) & 0xFF;
            Arrays.sort(levels, 0, count);
            return levels[count / 2];
        }));
    }

    private static BufferedImage filtered(BufferedImage image, ImagingPixmap.Filter filter, double windowSize, double strength) {
        int size = Math.max(1, (int) Math.round(windowSize)) | 1;
        float s = (float) strength;
        switch (filter) {
        case AVERAGE:
            float[] box = new float[size * size];
            Arrays.fill(box, 1f / box.length);
            return convolve(image, size, box);
        case MEDIAN:
            return median(image, size);
        case GAUSS:
            return gauss(image, size);
        case SHARP:
            return convolve(image, 3, new float[] { 0, -s, 0, -s, 1 + 4 * s, -s, 0, -s, 0 });
        case UNSHARP:
            BufferedImage blurred = gauss(image, size);
            return eachPixel(image, (x, y, argb) -> {
                int blur = blurred.getRGB(x, y);
                return mapChannels(argb, (c, value) -> value + strength * (value - ((blur >> (16 - 8 * c)) & 0xFF)));
            });
        default:
            Random random = new Random();
            return eachPixel(image, (x, y, argb) -> mapChannels(argb, (c, value) -> value + (2 * random.nextDouble() - 1) * strength));
        }
    }

    static void filter1(ImagingPixmap self, int filter, double windowSize, double strength, int[] pixels) {
        ImagingPixmap.Filter which = ImagingPixmap.Filter.find(filter);
        apply(self, pixels, image -> filtered(image, which, windowSize, strength));
    }

    static void adjustBrightnessContrast1(ImagingPixmap self, double brightness, double contrast, boolean keepColors, int[] pixels) {
        apply(self, pixels, image -> tone(image, keepColors, value -> (value - 127.5) * (1 + contrast) + 127.5 + brightness * 255));
    }

    static void adjustGamma1(ImagingPixmap self, double gamma, boolean keepColors, int[] pixels) {
        if (gamma <= 0)
            throw new CumulusException("a gamma must be above 0, not " + gamma);
        apply(self, pixels, image -> tone(image, keepColors, value -> 255 * Math.pow(value / 255, 1 / gamma)));
    }

    static void adjustColors1(ImagingPixmap self, double[] factors, int[] pixels) {
        if (factors.length < 3)
            throw new CumulusException("adjustColors needs factors for red, green and blue");
        apply(self, pixels, image -> eachPixel(image, (x, y, argb) -> mapChannels(argb, (c, value) -> value * factors[c])));
    }

    private static BufferedImage overChessBoard(BufferedImage image) {
        BufferedImage board = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = board.createGraphics();
        for (int y = 0; y < image.getHeight(); y += 8)
            for (int x = 0; x < image.getWidth(); x += 8) {
                g.setColor((x + y) / 8 % 2 == 0 ? Color.WHITE : Color.LIGHT_GRAY);
                g.fillRect(x, y, 8, 8);
            }
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return board;
    }

    static void save1(ImagingPixmap self, String path, int format, int colorSpace, int compression, int quality,
            boolean addChessBoard, int boundingBox) {
        String name = format >= 0 && format < FORMATS.length ? FORMATS[format] : null;
        int type = colorSpace == ImagingPixmap.ColorSpace.RGB.getID() ? BufferedImage.TYPE_INT_RGB
                : colorSpace == ImagingPixmap.ColorSpace.RGBA.getID() ? BufferedImage.TYPE_INT_ARGB
                : colorSpace == ImagingPixmap.ColorSpace.GRAYSCALE.getID() ? BufferedImage.TYPE_BYTE_GRAY : -1;
        if (name == null || type == -1)
            throw new CumulusException("ImageIO writes no format " + format + " in colour space " + colorSpace);
        BufferedImage image = Images.fit(picture(self).image, boundingBox);
        if (addChessBoard && image.getColorModel().hasAlpha())
            image = overChessBoard(image);
        byte[] data = Images.encode(Images.copy(image, type), name, "jpeg".equals(name) ? quality / 10f : -1,
                "tiff".equals(name) ? TIFF_COMPRESSIONS[compression] : null);
        AssetFiles.io(() -> Files.write(Paths.get(path), data));
    }

    private StandInImagingPixmap() {
    }
}
