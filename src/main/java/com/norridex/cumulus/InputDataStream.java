/*
 * Exposes a native stream handle as a java.io.InputStream with extra size and position calls. Each
 * public method forwards to a private native counterpart that works on the handle in m_native. The
 * session is fetched from native code once and cached, and finalize releases the native side.
 */
package com.norridex.cumulus;

import java.io.InputStream;

public class InputDataStream extends InputStream 
{
  private long m_native = 0;
  
  private InputDataStream(long nativeObj) {
    m_native = nativeObj;
  }
  
  private volatile CumulusSession cumulusSession = null;

  public CumulusSession getCumulusSession() {
    // The volatile field lets the unlocked check see a fully set value, and the lock keeps the
    // native lookup to one call when threads race.
    if (cumulusSession == null) {
      synchronized (this) {
        if (cumulusSession == null) {
          cumulusSession = getCumulusSession1();
        }
      }
    }
    return cumulusSession;
  }

  private native CumulusSession getCumulusSession1();

  public int read() {
    return read1();
  }

  private native int read1();

  public int read(byte[] b, int off, int len) {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || len < 0 || off + len > b.length) {
      throw new IndexOutOfBoundsException();
    }
    return read2(b, off, len);
  }
  
  private native int read2(byte[] b, int off, int len);
  
  public long skip(long n) {
    return skip1(n);
  }
  
  private native long skip1(long n);

  public int available() {
    return available1();
  }
  
  private native int available1();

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

  public void movePos(long offset) {
    movePos1(offset);
  }

  private native void movePos1(long offset);
  
  protected void finalize() {
    finalizeNative1();
 
    // Swallows any Throwable from the superclass finalizer after the native release.
    try {
      super.finalize();
    } catch (Throwable doNothing) {
    }
  }
    
  private native void finalizeNative1();
}
