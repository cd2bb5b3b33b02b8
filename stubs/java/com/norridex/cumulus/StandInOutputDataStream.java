/*
 * Stand-in for the native client library: the natives of OutputDataStream, writing an asset's
 * file through its channel (stubs.StreamState).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.StreamState;

import java.nio.ByteBuffer;

final class StandInOutputDataStream {

    private static StreamState state(OutputDataStream self) {
        return Handles.of(self);
    }

    static CumulusSession getCumulusSession1(OutputDataStream self) {
        return state(self).session.cumulusSession();
    }

    static void write1(OutputDataStream self, int b) {
        write2(self, new byte[] { (byte) b }, 0, 1);
    }

    static void write2(OutputDataStream self, byte[] b, int off, int len) {
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        AssetFiles.io(() -> {
            while (buffer.hasRemaining())
                state(self).channel.write(buffer);
            return null;
        });
    }

    static void flush1(OutputDataStream self) {
        AssetFiles.io(() -> {
            state(self).channel.force(false);
            return null;
        });
    }

    static void close1(OutputDataStream self) {
        state(self).close();
    }

    static long getSize1(OutputDataStream self) {
        return state(self).size();
    }

    static long getPos1(OutputDataStream self) {
        return state(self).position();
    }

    static void setPos1(OutputDataStream self, long pos) {
        state(self).position(pos);
    }

    static void movePos1(OutputDataStream self, long delta) {
        setPos1(self, getPos1(self) + delta);
    }

    private StandInOutputDataStream() {
    }
}
