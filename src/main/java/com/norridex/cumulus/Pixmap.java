package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.InputStream;
import java.util.Arrays;

/**
 Represents a pixmap. A pixmap is a bitmapped image with meta-data.
 The actual bitmap data can be present in an uncompressed form or in an compressed form
 (e.g. JPEG, PNG). This class provides convenient methods to create and access pixmaps.
 */
public class Pixmap
{
    //  keys contained in a pixmap pack buffer
    private static final int KEY_WIDTH = JPack.buildKey("TWid");
    /**
     * Each key is built by JPack.buildKey from a four-character tag. JPEGInfo reads the same
     * width, height and bit-depth keys, so changing a tag changes what both classes read.
     */
    private static final int KEY_HEIGHT = JPack.buildKey("THei");
    private static final int KEY_BITS_PER_PIXEL = JPack.buildKey("TBpp");
    private static final int KEY_COLOR_MODE = JPack.buildKey("TCol");
    private static final int KEY_COMPRESS_METHOD = JPack.buildKey("TCom");
    private static final int KEY_PIXELS = JPack.buildKey("TDat");
    private static final int KEY_QUALITY = JPack.buildKey("TQua");
    /**
     * The two resolution keys are only read by JPEGInfo, and as doubles rather than ints.
     */
    private static final int KEY_HORIZONTAL_RESOLUTION = JPack.buildKey("THRs");
    private static final int KEY_VERTICAL_RESOLUTION = JPack.buildKey("TVRs");


    /**
     * Null only after the no-argument constructor. The dimension, color, compression, quality and
     * data getters check it and return fixed defaults instead of reading.
     */
    private JPack m_pack;

    /**
     * @param packData the bytes to create the pixmap object from. The bytes may be
     * obtained from the Pack object of the {@link com.norridex.cumulus.fieldvalue.BinaryFieldValue}.
     */
    public Pixmap(byte[] packData)
    {
    	m_pack = new JPack(packData);
    }

    public Pixmap(Pack pack)
    {
        // Builds a new JPack from the given pack's bytes instead of keeping the caller's object;
        // optimize and rotate later replace this field.
        m_pack = new JPack(pack.getData());
    }

    public Pixmap(JPack pack)
    {
        m_pack = new JPack(pack.getData());
    }

    /**
     * Creates an empty instance of Pixmap, i.e. creates a pixmap that has no data.
     * {@link #hasValue} will return false.
     */
    public Pixmap()
    {
        m_pack = null;
    }

    /**Returns <code>true</code> if this instance has any data (either compressed or uncompressed).
     * Only an empty Pixmap object (one created through {@link #Pixmap()}) will return false.
     * @return <code>true</code> if this instance has any data (either compressed or uncompressed).
     */
    public boolean hasValue()
    {
        return m_pack != null;
    }

    /**
     Creates a pixmap from the given jpeg bytes buffer.
     @param jpgBytes the jpeg bytes.
     */
    public static Pixmap createPixmapFromJPEG(byte[] jpgBytes)
    {
    	return new Pixmap(createPixmapPackFromJPEG1(jpgBytes));
    }

    private static native JPack createPixmapPackFromJPEG1(byte[] jpgBytes);


    /**
     Creates a pixmap from png data.
     @param PNGStream an inputstream containing png data.
     @return a Pixmap or <code>null</code> if reading the stream failed
     */
    public static Pixmap createPixmapFromPNG(InputStream PNGStream)
    {
        try {
    	    // available() only sizes the first buffer; the stream is read until its end and the
    	    // buffer grows as needed.
    	    int left = PNGStream.available();

            int offset = 0;
    	    int read = 0;
    	    byte[] pngBytes = new byte[Math.max(left, 1)];
    	    // Loops because one read may return fewer bytes than asked. offset counts the bytes
    	    // read so far: with a first read of 600, offset becomes 600.
    	    while ((read = PNGStream.read(pngBytes, offset, pngBytes.length - offset)) != -1)
            {
    	    	offset += read;
    	    	if (offset == pngBytes.length) pngBytes = Arrays.copyOf(pngBytes, pngBytes.length * 2);
    	    }
    	    pngBytes = Arrays.copyOf(pngBytes, offset);
    	    return new Pixmap(createPixmapPackFromPNG1(pngBytes));
        }
        catch (Exception e) {
            // Any failure, from the stream or from native PNG decoding, comes back as null rather
            // than as an exception.
            return null;
        }
    }

    /**
     Creates a pixmap from the given png bytes buffer.
     @param pngBytes the png bytes.
     */
    public static Pixmap createPixmapFromPNG(byte[] pngBytes)
    {
    	return new Pixmap(createPixmapPackFromPNG1(pngBytes));
    }

    private static native JPack createPixmapPackFromPNG1(byte[] pngBytes);


    /**
     Returns the pack that is encapsulated by this object.
     @return the pack for this pixmap.
     */
    public Pack getPack() {
    	return m_pack != null ? new Pack(m_pack.getData()) : null;
    }

    /**
     Returns the java-pack that is encapsulated by this object.
     @return the java-pack for this pixmap.
     */
    public JPack getJPack()
    {
        return m_pack;
    }

    /**
     Returns the width of the pixmap in pixels.
     @return the width.
     */
    public int getWidth() throws CumulusException
    {
    	// An empty pixmap reports 0 here and in getHeight and getBitsPerPixel.
    	return m_pack != null ? m_pack.getInt(KEY_WIDTH) : 0;
    }

    /**
     Returns the height of the pixmap in pixels.
     @return the height.
     */
    public int getHeight() throws CumulusException
    {
    	return m_pack != null ? m_pack.getInt(KEY_HEIGHT) : 0;
    }

    /**
     Returns the number of bits for each pixel. 1 bit per pixel means that the
     color of the pixel is stored in one bit (i.e. a monochrome image). 24 bits per
     pixel means that three bytes (one for red, green and blue each) are
     stored per pixel (i.e. a RGB image).
     @return the number of bits per pixel.
     */
    public int getBitsPerPixel() throws CumulusException
    {
        return m_pack != null ? m_pack.getInt(KEY_BITS_PER_PIXEL) : 0;
    }

    //  color modes of a pixmap
    public static final int Monochrome = 1;
    public static final int RGBColor = 2;

    /**
     Returns the color mode of the pixmap.
     @return the color mode (Monochrome or RGBColor).
     */
    public int getColorMode() throws CumulusException
    {
        // The empty default is Monochrome, not 0; 0 is not one of the color mode constants.
        return m_pack != null ? m_pack.getInt(KEY_COLOR_MODE) : Monochrome;
    }

    //	kinds of compression methods used
    public static final int UNCOMPRESSED = 0;
    public static final int LZW = 1;
    public static final int JPEG = 2;
    public static final int PNG = 3;

    /**
     Returns the type of compression for the data returned by {@link #getData}.
     @return the compressions method: UNCOMPRESSED, LZW, JPEG or PNG.
     */
    public int getCompressMethod() throws CumulusException
    {
    	// The empty default is JPEG, while getData returns null for the same empty instance.
    	return m_pack != null ? m_pack.getInt(KEY_COMPRESS_METHOD) : JPEG;
    }

    /**
     Returns the pixmap as a byte buffer. This can be the pixels in an uncompressed form
     or a compressed form. See {@link #getCompressMethod()} on what the compression method is.
     @return the pixmap data.
     */
    public byte[] getData () throws CumulusException
    {
    	// An InvalidTypeException for the pixel item is rethrown as a CumulusException that keeps
    	// only its message.
    	try {
            // item type 'Byte'
            return m_pack != null ? m_pack.getItemData(KEY_PIXELS, 1115255909) : null;
        }
        catch (InvalidTypeException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    /**
     Returns the pixmap as jpeg bytes without any rotation and a default quality value of 10.
     @return the pixmap as jpeg bytes.
     */
    public byte[] getAsJPEG() throws CumulusException
    {
        // The null session selects the uncolor-managed conversion described on the four-argument
        // overload.
        return getAsJPEG(null, 0, 0, 10);
    }

    /**
     Returns the pixmap as jpeg bytes without any rotation and a default quality value of 10.
     @return the pixmap as jpeg bytes.
     @param maxSize the longer side of the image will be scaled down to this value.
     */
    public byte[] getAsJPEG(int maxSize) throws CumulusException
    {
        return getAsJPEG(null, maxSize, 0, 10);
    }

    /**
     Returns the pixmap as jpeg bytes.
     @param rotation the clockwise rotation (in multiples of 90)
     @param quality the quality of the jpeg image
     @return the pixmap as jpeg bytes.
     */
    public byte[] getAsJPEG(int maxSize, int rotation, int quality) throws CumulusException
    {
        return getAsJPEG(null, maxSize, rotation, quality);
    }

    /**
     Returns the pixmap as jpeg bytes.
     @param session the session to get the jpeg for. If this is <code>null</code> an uncolor-managed
     conversion will be performed.
     @param maxSize the longer side of the image will be scaled down to this value. If this is
     {@link Integer#MAX_VALUE}, no scaling will be applied.
     @param rotation the clockwise rotation (in multiples of 90)
     @param quality the quality of the jpeg image
     @return the pixmap as jpeg bytes.
     */
    public byte[] getAsJPEG(CumulusSession session, int maxSize, int rotation, int quality)
        throws CumulusException
    {
        // An empty pixmap yields null here and never reaches native code.
        if (m_pack == null) return null;
        return getAsJPEG1(session, m_pack, maxSize, rotation, quality);
    }

    private native byte[] getAsJPEG1(CumulusSession session, JPack pack, int maxSize, int rotation, int quality)
        throws CumulusException;


    /**
     * Returns the pixmap as a PNG with an optional rotation.
     *
     * @param rotation The clockwise rotation  (in multiples of 90).
     * @param maxSize  The maximum size of the result image along the larger
     *                 dimension. To specify no scaling use {@link java.lang.Integer#MAX_VALUE}.
     * @return A PNG of the pixmap.
     */
    public byte[] getAsPNG(int maxSize, int rotation) throws CumulusException
    {
        return getAsPNG1(m_pack, maxSize, rotation);
    }

    private native byte[] getAsPNG1(JPack pack, int maxSize, int rotation) throws CumulusException;



    //  quality of a thumbnail
    public static final int Normal = 0;
    public static final int High = 1;

    /**
     Returns the quality of the pixmap. {@link #Normal} represents a pixmap optimized
     for the Cumulus thumbnail view screen. {@link #High} represents a pixmap that
     is uncompressed and optimized for color and dithering algorithms.
     @return the quality: Normal or High.
     */
    public int getQuality() throws CumulusException
    {
        // An empty pixmap reports Normal.
        return m_pack != null ? m_pack.getInt(KEY_QUALITY) : Normal;
    }

    /**
     Reads a jpeg-file from the streams <code>source</code>, does a lossless crop and/or rotation, and
     writes the new jpeg-file to the stream <code>destination</code>.
     @param source The stream with the jpeg-file that you wish to crop and/or rotate
     @param destination The stream to which the jpeg-file will be written
     @param rotation the clockwise rotation of the image
     @param quality the quality of the written jpeg image
     */
    public static void rotateJpeg(InputDataStream source, OutputDataStream destination, int rotation, int quality) throws CumulusException
    {
    	rotateJPEG1(source, destination, rotation, quality);
    }

    private static native void rotateJPEG1(InputDataStream source, OutputDataStream destination, int rotation, int quality) throws CumulusException;


    /**
     Encapsulates meta-data of a jpeg image.
     */
    public static class JPEGInfo
    {
        /**
         * -1 marks a value the pack did not supply, and each getter passes it through unchanged.
         */
        private int width = -1;
        private int height = -1;
        private int bitDepth = -1;
        private double verticalResolution = -1;
        private double horizontalResolution = -1;

        JPEGInfo(JPack core)
        {
            // hasItem is checked first and NoSuchElementException is still caught, so a missing or
            // unreadable entry leaves the -1 default instead of failing construction.
            if (core.hasItem(KEY_WIDTH))
            {
                try { width = core.getInt(KEY_WIDTH); }
                catch (JPack.NoSuchElementException ignored) {}
            }
            if (core.hasItem(KEY_HEIGHT))
            {
                try { height = core.getInt(KEY_HEIGHT); }
                catch (JPack.NoSuchElementException ignored) {}
            }
            if (core.hasItem(KEY_BITS_PER_PIXEL))
            {
                try { bitDepth = core.getInt(KEY_BITS_PER_PIXEL); }
                catch (JPack.NoSuchElementException ignored) {}
            }
            if (core.hasItem(KEY_HORIZONTAL_RESOLUTION))
            {
                // Resolutions are read as doubles, unlike the integer size fields.
                try { horizontalResolution = core.getDouble(KEY_HORIZONTAL_RESOLUTION); }
                catch (JPack.NoSuchElementException ignored) {}
            }
            if (core.hasItem(KEY_VERTICAL_RESOLUTION))
            {
                try { verticalResolution = core.getDouble(KEY_VERTICAL_RESOLUTION); }
                catch (JPack.NoSuchElementException ignored) {}
            }
        }

        /**
         * Returns the width of the jpeg image or -1 if not known.
         * @return the width.
         */
        public int getWidth() { return width; }

        /**
         * Returns the height of the jpeg image or -1 if not known.
         * @return the height.
         */
        public int getHeight() { return height; }

        /**
         * Returns the bit depth of the jpeg image or -1 if not known.
         * @return the bit depth.
         */
        public int getBitDepth() { return bitDepth; }

        /**
         * Returns the vertical resolution of the jpeg image or -1 if not known.
         * @return the vertical resolution.
         */
        public double getVerticalResolution() { return verticalResolution; }

        /**
         *Returns the horizontal resolution of the jpeg image or -1 if not known.
         * @return the horizontal resolution.
         */
        public double getHorizontalResolution() { return horizontalResolution; }
    }

    /**
     * Encapsulates JPEG meta-data and contains additionally meta-data related to image editing
     * that Cumulus holds for a jpeg image.
     */
    public static class AssetInfo extends JPEGInfo
    {
        AssetInfo(JPack core)
        {
            // Reads exactly the fields JPEGInfo reads; nothing further is taken from the pack
            // here.
            super(core);
        }
    }

    public static JPEGInfo readJPEGInfoFromAsset(Asset asset) throws CumulusException
    {
        // Fields absent from the returned pack stay at -1 in the result.
        return new JPEGInfo(readJPEGInfoFromAsset1(asset));
    }

    private static native JPack readJPEGInfoFromAsset1(Asset asset) throws CumulusException;

    public static AssetInfo getAssetInfo(Asset asset) throws CumulusException
    {
        return new AssetInfo(getAssetInfo1(asset));
    }

    private static native JPack getAssetInfo1(Asset asset) throws CumulusException;

    /**
     * Creates a Pixmap from the specified asset and process it with the rules of <code>assetHandlingSetName</code>.
     * @param asset the asset to create the Pixmap from
     * @param assetHandlingSetName the name of an asset handling set
     * @return the Pixmap for the specified asset
     * @throws CumulusException if an error occurs
     */
    public static Pixmap createFromAsset(Asset asset, String assetHandlingSetName)
        throws CumulusException
    {
        // Passes 0 for both maxSize and rotation.
        return new Pixmap(createFromAsset1(asset, assetHandlingSetName, 0, 0));
    }

    /**
     * Creates a Pixmap from the specified asset and process it with the rules of <code>assetHandlingSetName</code>.
     * The resulting Pixmap is optionally scaled and rotated.
     * @param asset the asset to create the Pixmap from
     * @param assetHandlingSetName the name of an asset handling set
     * @param maxSize the maximum width and height of the resulting Pixmap
     * @param rotation the clockwise rotation of the resulting Pixmap
     * @return the Pixmap for the specified asset
     * @throws CumulusException if an error occurs
     */
    public static Pixmap createFromAsset(Asset asset, String assetHandlingSetName, int maxSize, int rotation)
        throws CumulusException
    {
        return new Pixmap(createFromAsset1(asset, assetHandlingSetName, maxSize, rotation));
    }

    private static native JPack createFromAsset1(Asset asset, String assetHandlingSetName, int maxSize, int rotation)
        throws CumulusException;

    /**
     * Optimizes a JPEG-compressed Pixmap for Cumulus' thumbnail presentation.
     * (calls {@link #optimizeJPEG1} internally).
     */
    public void optimize()
    {
        // Every CumulusException is swallowed, so callers get no signal when optimization does not
        // happen.
        try
        {
            // Only JPEG-compressed data is rewritten. An empty pixmap or any other compression
            // method leaves the pack untouched.
            if (m_pack != null && getCompressMethod() == JPEG)
            {
                byte[] jpegData = getData();
                // Quality 10 is the same value the getAsJPEG overloads use by default.
                jpegData = optimizeJPEG1(jpegData, 10/*quality*/);
                // The new pack is built only from the JPEG bytes, so the quality entry has to be
                // written afterwards.
                m_pack = createPixmapPackFromJPEG1(jpegData);
                m_pack.putInt(KEY_QUALITY, Pixmap.High);
            }
        }
        catch (CumulusException ignored) {}
    }

    /**
     * Rotates this Pixmap clockwise, repacking it as a jpeg marked with {@link #High} quality.
     * @param rotation the clockwise rotation (in multiples of 90)
     */
    public void rotate(int rotation)
    {
        // An empty pixmap stays empty.
        if (m_pack == null) return;

        try
        {
            // The larger current side is passed as maxSize so the image is re-encoded at its own
            // size; a 160x120 pixmap passes 160.
            int maxSize = Math.max(getWidth(), getHeight());
            byte[] jpegData = getAsJPEG(maxSize, rotation, 10);
            m_pack = createPixmapPackFromJPEG1(jpegData);
            // As in optimize, the rebuilt pack gets its quality entry set explicitly.
            m_pack.putInt(KEY_QUALITY, High);
        }
        catch (CumulusException ignored) {}
    }

    private static native byte[] optimizeJPEG1(byte[] data, int quality);

}
