package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

/**
 * Wraps one audio pack; each getter reads a single value from it by a four-character key.
 */
public class Audio {
    private JPack coreData;

    public Audio(byte[] pack) {
        coreData = new JPack(pack);
    }

    public Audio(Pack pack) {
        coreData = new JPack(pack.getData());
    }

    /**
     * These tags must match the ones in the pack; a missing or mistyped tag makes the getters fail
     * instead of returning a default.
     */
    private static final int KEY_COMPRESSOR = JPack.buildKey("COMP");
    private static final int KEY_RATE = JPack.buildKey("RATE");
    private static final int KEY_BITS_PER_SAMPLE = JPack.buildKey("SIZE");
    private static final int KEY_NB_CHANNELS = JPack.buildKey("CHAN");
    private static final int KEY_DATA = JPack.buildKey("DATA");
    private static final int KEY_DURATION = JPack.buildKey("MSEC");

    /**
     * Retrieves the identifier of the compressor used for compressing the data contained in this Audio pack.
     *
     * @return the identifier of the compressor used for the data.
     */
    public int getCompressor() throws CumulusException {
        return coreData.getInt(KEY_COMPRESSOR);
    }

    /**
     * Retrieves the sample rate in Hz.
     *
     * @return the sample rate in Hz.
     */
    public int getRate() throws CumulusException {
        return coreData.getInt(KEY_RATE);
    }

    /**
     * Retrieves the number of bits per sample.
     *
     * @return the number of bits per sample (<i>0</i> if unspecified, or usually <i> 8</i> or <i>16</i>).
     */
    public int getBitsPerSample() throws CumulusException {
        return coreData.getInt(KEY_BITS_PER_SAMPLE);
    }

    public int getNbChannel() throws CumulusException {
        return coreData.getInt(KEY_NB_CHANNELS);
    }

    public byte[] getAudio() throws CumulusException {
        try {
            // the second argument is the expected item type code
            return coreData.getItemData(KEY_DATA, 1115255909);
        } catch (InvalidTypeException e) {
            // Rethrown as CumulusException so every getter reports one exception type; only the
            // message is carried over.
            throw new CumulusException(e.getMessage());
        }
    }

    public int getDuration() throws CumulusException {
        return coreData.getInt(KEY_DURATION);
    }

    public byte[] getData() {
        return coreData.getData();
    }
}
