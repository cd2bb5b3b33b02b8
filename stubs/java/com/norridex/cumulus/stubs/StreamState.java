/*
 * Stand-in for the native client library: what an InputDataStream's or OutputDataStream's handle
 * stands for: an open channel on an asset's file (or on the kept bytes of one of its versions).
 */
package com.norridex.cumulus.stubs;

import java.nio.channels.FileChannel;

public final class StreamState {

    public final FileChannel channel;
    public final SessionState session;

    public StreamState(FileChannel channel, SessionState session) {
        this.channel = channel;
        this.session = session;
    }

    public long size() {
        return AssetFiles.io(channel::size);
    }

    public long position() {
        return AssetFiles.io(channel::position);
    }

    public void position(long position) {
        AssetFiles.io(() -> channel.position(position));
    }

    public void close() {
        AssetFiles.io(() -> {
            channel.close();
            return null;
        });
    }
}
