/*
 * Writes bytes to a native stream object whose handle is held in m_native, forwarding each
 * OutputStream operation and the size and position calls to a native method of the same role. The
 * owning session is fetched from native code once and then cached.
 */
package com.norridex.cumulus;

import java.io.OutputStream;

public class OutputDataStream extends OutputStream {

    /**
     * Set only by the private constructor, which Java code outside this class cannot call.
     */
    private long m_native = 0;

    private OutputDataStream(long nativeObject) {
        m_native = nativeObject;
    }

    /**
     * Double-checked locking: the first call fetches the session under the object lock, and later
     * calls return the cached value without locking.
     */
    public CumulusSession getCumulusSession() {
        if (cumulusSession == null) {
            synchronized (this) {
                if (cumulusSession == null) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }

    /**
     * Volatile so a thread that sees a non-null value in the unlocked check also sees the fully
     * published session.
     */
    private volatile CumulusSession cumulusSession = null;

    private native CumulusSession getCumulusSession1();

    @Override
    public void write(int b) {
        write1(b);
    }

    private native void write1(int b);

    @Override
    public void write(byte[] b, int off, int len) {
        // Rejects a null array and any range outside the array before the bytes reach native code,
        // matching the OutputStream contract.
        if (null == b) throw new NullPointerException();
        if (off < 0 || off > b.length || len < 0 ||
                (off + len) > b.length) throw new IndexOutOfBoundsException();
        write2(b, off, len);
    }

    private native void write2(byte[] b, int off, int len);

    @Override
    public void flush() {
        flush1();
    }

    private native void flush1();

    @Override
    public void close() {
        close1();
    }

    private native void close1();

    public long getSize() {
        return getSize1();
    }

    private native long getSize1();

    public long getPos() {
        return getPos1();
    }

    private native long getPos1();

    public void setPos(long pos) {
        setPos1(pos);
    }

    private native void setPos1(long pos);

    public void movePos(long delta) {
        movePos1(delta);
    }

    private native void movePos1(long delta);

    @Override
    protected void finalize() {
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    private native void finalizeNative1();

}
