/*
 * Stand-in for the native client library: the natives of InputDataStream, reading an asset's
 * file through its channel (stubs.StreamState).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.StreamState;

import java.nio.ByteBuffer;

final class StandInInputDataStream {

    private static StreamState state(InputDataStream self) {
        return Handles.of(self);
    }

    static CumulusSession getCumulusSession1(InputDataStream self) {
        return state(self).session.cumulusSession();
    }

    static int read1(InputDataStream self) {
        byte[] one = new byte[1];
        return read2(self, one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    static int read2(InputDataStream self, byte[] b, int off, int len) {
        return len == 0 ? 0 : AssetFiles.io(() -> state(self).channel.read(ByteBuffer.wrap(b, off, len)));
    }

    static long skip1(InputDataStream self, long n) {
        StreamState stream = state(self);
        long from = stream.position(), to = Math.max(from, Math.min(stream.size(), from + n));
        stream.position(to);
        return to - from;
    }

    static int available1(InputDataStream self) {
        StreamState stream = state(self);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, stream.size() - stream.position()));
    }

    static void close1(InputDataStream self) {
        state(self).close();
    }

    static long getSize1(InputDataStream self) {
        return state(self).size();
    }

    static long getPos1(InputDataStream self) {
        return state(self).position();
    }

    static void setPos1(InputDataStream self, long pos) {
        state(self).position(pos);
    }

    static void movePos1(InputDataStream self, long offset) {
        setPos1(self, getPos1(self) + offset);
    }

    private StandInInputDataStream() {
    }
}
