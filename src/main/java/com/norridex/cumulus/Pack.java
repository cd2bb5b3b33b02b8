/*
 * Wraps a native data container, referenced by the m_native handle, that holds typed items tagged
 * with four-character type codes and reached either by zero-based index or by int key. Instances
 * are built from raw bytes or an XML string, or start empty through the factories, which set the
 * native side up as a record or a list. Most accessors are native. The Java code adds end-position
 * defaults for the indexed puts and converts long and double arrays to and from big-endian byte
 * runs stored as a single item.
 */
package com.norridex.cumulus;

public class Pack {
    /**
     * Position passed by the one-argument put overloads in place of an index, so those calls hand
     * -1 to the native put.
     */
    private static final int PACK_PUT_AT_END = -1;

    /**
     * Handle to the native object; the no-argument constructor leaves it zero, and the factories
     * then call an initialize method on it.
     */
    private long m_native = 0;


    private Pack() {
        m_native = 0;
    }

    private Pack(long nativeObject) {
        m_native = nativeObject;
    }

    /**
     * Releases the native object when the pack is collected; a Throwable from the superclass
     * finalizer is swallowed so that it cannot interrupt this step.
     */
    @Override
    protected void finalize() {
        finalizeNative();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    private native void finalizeNative();

    /************************************ INTERNAL CONSTANTS ************************************/
    public static final int     PACK_TYPE_LIST              = Pack.buildKey("list");
    /**
     * Each type code packs four ASCII characters into an int through buildKey; for example "Long"
     * gives 0x4C6F6E67.
     */
    public static final int     PACK_TYPE_RECORD            = Pack.buildKey("reco");
    public static final int     PACK_TYPE_STRING            = Pack.buildKey("UChr");
    public static final int     PACK_TYPE_INT               = Pack.buildKey("Long");
    public static final int     PACK_TYPE_LONG              = Pack.buildKey("Lo64");
    public static final int     PACK_TYPE_SHORT             = Pack.buildKey("Shrt");
    public static final int     PACK_TYPE_BYTE              = Pack.buildKey("Byte");
    public static final int     PACK_TYPE_BOOL              = Pack.buildKey("Bool");
    public static final int     PACK_TYPE_GUID              = Pack.buildKey("gUid");
    public static final int     PACK_TYPE_DOUBLE            = Pack.buildKey("Dble");
    public static final int     PACK_TYPE_ALIAS             = Pack.buildKey("alis");
    public static final int     PACK_TYPE_LOCAL_CHARS       = 0x74657874;   // 'text' - local character set text
    public static final int     NETWORK_BYTE_ORDER          = 0;
    public static final int     INTEL_BYTE_ORDER            = 1;
    public static final int     NATIVE_BYTE_ORDER           = 2;

    /**
     * Places the low byte of each of the first four characters into one int, with the first
     * character in the top byte. Characters past the fourth are ignored, and a key shorter than
     * four characters makes charAt throw StringIndexOutOfBoundsException. With characters below
     * 0x80, as in every key here, each byte lands unchanged in its slot.
     */
    public static int buildKey(String key) {
        byte a = (byte)key.charAt(0);
        byte b = (byte)key.charAt(1);
        byte c = (byte)key.charAt(2);
        byte d = (byte)key.charAt(3);
        return (a << 24) | (b << 16) | (c << 8) | d;
    }

    public Pack(byte[] data) {
        initNativeFromData(data);
    }

    private native void initNativeFromData(byte[] data);

    public Pack(String xml) {
        initNativeFromString(xml);
    }

    private native void initNativeFromString(String xml);

    /**
     * Each factory runs the matching initializer right after the private constructor, so the
     * returned pack is already set up as a record or a list.
     */
    public static Pack newRecordPack() {
        Pack p = new Pack();
        p.initializeAsRecord();
        return p;
    }

    public static Pack newListPack() {
        Pack p = new Pack();
        p.initializeAsList();
        return p;
    }

    public native void initializeFromData(byte[] data) throws CumulusException;

    public native void initializeAsRecord();

    public native void initializeAsList();

    public native int getDataSize();

    public native byte[] getData(int index);

    public byte[] getData() {
        return getData(0);
    }

    /************************************ TYPE ************************************/
    public native int getType();

    /************************************ SIZE ************************************/
    public native int getSize();

    public native int countItems();

    /************************************ ZERO-BASED INDEX ************************************/
    public native int getItemTypeAt(int index);

    public native int getItemSizeAt(int index);

    public native byte[] getItemDataAt(int index, int type);

    public native Pack getPackageAt(int index);

    public native boolean getBooleanAt(int index) throws CumulusException;

    public native byte getByteAt(int index) throws CumulusException;

    public native short getShortAt(int index) throws CumulusException;

    public native int getIntAt(int index) throws CumulusException;

    public native long getLongAt(int index) throws CumulusException;

    public native GUID getGuidAt(int index) throws CumulusException;

    public native double getDoubleAt(int index) throws CumulusException;

    public native String getStringAt(int index) throws CumulusException;

    public native void deleteItemAt(int index);

    /**
     * Appends by passing PACK_PUT_AT_END; the other one-argument put methods below follow the same
     * pattern.
     */
    public void putItemDataAt(int type, byte[] data) {
        putItemDataAt(type, data, PACK_PUT_AT_END);
    }

    public native void putItemDataAt(int type, byte[] data, int at);

    public void putPackageAt(Pack package_) { putPackageAt(package_, PACK_PUT_AT_END);}
    public native void putPackageAt(Pack package_, int at);

    public void putBooleanAt(boolean value) {
        putBooleanAt(value, PACK_PUT_AT_END);
    }

    public native void putBooleanAt(boolean value, int at);

    public void putByteAt(byte value) {
        putByteAt(value, PACK_PUT_AT_END);
    }

    public native void putByteAt(byte value, int at);

    public void putShortAt(short value) {
        putShortAt(value, PACK_PUT_AT_END);
    }

    public native void putShortAt(short value, int at);

    public void putIntAt(int value) {
        putIntAt(value, PACK_PUT_AT_END);
    }

    public native void putIntAt(int value, int at);

    public void putLongAt(long value) {
        putLongAt(value, PACK_PUT_AT_END);
    }

    public native void putLongAt(long value, int at);

    public void putGUIDAt(GUID value) {
        putGUIDAt(value, PACK_PUT_AT_END);
    }

    public native void putGUIDAt(GUID value, int at);

    public void putDoubleAt(double value) {
        putDoubleAt(value, PACK_PUT_AT_END);
    }

    public native void putDoubleAt(double value, int at);

    public void putStringAt(String value) {
        putStringAt(value, PACK_PUT_AT_END);
    }

    public native void putStringAt(String value, int at);

    /************************************ KEYED ACCESS ONLY************************************/
    public native int getIndKey(int index);

    public native boolean hasItem(int key);

    public native int getItemType(int key) throws CumulusException;

    public native int getItemSize(int key) throws CumulusException;

    public native byte[] getItemData(int key, int type) throws CumulusException;

    public native Pack getPackage(int key) throws CumulusException;

    public native boolean getBoolean(int key) throws CumulusException;

    public native byte getByte(int key) throws CumulusException;

    public native short getShort(int key) throws CumulusException;

    public native int getInt(int key) throws CumulusException;

    public native int[] getIntArray(int key) throws CumulusException;

    public native long getLong(int key) throws CumulusException;

    public native GUID getGUID(int key) throws CumulusException;

    public native double getDouble(int key) throws CumulusException;

    public native String getString(int key) throws CumulusException;

    public native void deleteItem(int key) throws CumulusException;

    public native void putItemData(int key, int type, byte[] data);

    /**
     * Reads one PACK_TYPE_LONG item as consecutive 8-byte big-endian values. Trailing bytes beyond
     * a multiple of eight are dropped by the integer division, and an empty item gives an empty
     * array.
     */
    public final long[] getLongArray(int key) throws CumulusException  // as PACK_TYPE_LONG
    {
        byte[] aData = getItemData(key, PACK_TYPE_LONG);
        final int aCount = aData.length / 8;
        long[] anArray = new long[aCount];
        int aI = 0;
        for (int aII = 0; aII < aCount; aII++) {
            long aU64 = 0;
            for (int bsh = 56; bsh >= 0; bsh -= 8) {   // big-endian
                // Masking with 0xFF stops sign extension, so byte 0x80 becomes 128 before the
                // shift rather than -128. For example, bytes 00 00 00 00 00 00 01 02 give 258.
                aU64 |= ((long) aData[aI++] & 0xFF) << bsh;
            }
            anArray[aII] = aU64;
        }
        return anArray;
    }

    /**
     * Inverse of getLongArray: each value becomes eight bytes, most significant first, and all of
     * them are stored as one PACK_TYPE_LONG item under key. An empty array stores zero bytes.
     */
    public final void putLongArray(int key, long[] array) {
        byte aArrayData[] = new byte[8 * array.length];
        int aI = 0;
        for (final long aU64 : array) {
            for (int bsh = 56; bsh >= 0; bsh -= 8) {   // big-endian
                // The cast keeps only the low eight bits of each shift, so 258 yields 01 and then
                // 02 in the last two slots.
                aArrayData[aI++] = (byte) (aU64 >> bsh);
            }
        }
        putItemData(key, PACK_TYPE_LONG, aArrayData);
    }

    /**
     * Uses the same byte layout as getLongArray, with each 64-bit pattern turned back into a
     * double by Double.longBitsToDouble.
     */
    public final double[] getDoubleArray(int key) throws CumulusException  // as PACK_TYPE_DOUBLE
    {
        byte[] aData = getItemData(key, PACK_TYPE_DOUBLE);
        final int aCount = aData.length / 8;
        double[] anArray = new double[aCount];
        int aI = 0;
        for (int aII = 0; aII < aCount; aII++) {
            long aU64 = 0;
            for (int bsh = 56; bsh >= 0; bsh -= 8) {   // big-endian
                aU64 |= ((long) aData[aI++] & 0xFF) << bsh;
            }
            anArray[aII] = Double.longBitsToDouble(aU64);
        }
        return anArray;
    }

    /**
     * Stores doubles by their IEEE 754 bit patterns so that getDoubleArray restores them exactly;
     * doubleToLongBits folds every NaN to one canonical pattern.
     */
    public final void putDoubleArray(int key, double[] array) {
        byte aArrayData[] = new byte[8 * array.length];
        int aI = 0;
        for (final double aDouble : array) {
            final long aU64 = Double.doubleToLongBits(aDouble);
            for (int bsh = 56; bsh >= 0; bsh -= 8) {   // big-endian
                aArrayData[aI++] = (byte) (aU64 >> bsh);
            }
        }
        putItemData(key, PACK_TYPE_DOUBLE, aArrayData);
    }

    /************************************ EXTRA************************************/
    public native void putPackage(int key, Pack package_);

    public native void putBoolean(int key, boolean value);

    public native void putByte(int key, byte value);

    public native void putShort(int key, short value);

    public native void putInt(int key, int value);

    public native void putIntArray(int key, int[] value);

    public native void putLong(int key, long value);

    public native void putGUID(int key, GUID value);

    public native void putDouble(int key, double value);

    public native void putString(int key, String value);

    public native void swap(boolean nativeByteOrder);

    @Override
    public native String toString();
}
