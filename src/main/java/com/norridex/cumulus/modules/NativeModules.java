/*
 * Wraps a native module list: it holds the list's handle, releases it in finalize, and exposes a
 * count, a lookup by index and a lookup by GUID, which may throw CumulusException.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;

class NativeModules 
{
private long m_native = 0;

private NativeModules(long ptr)
	{
	m_native = ptr;
	}

protected void finalize() { finalizeNative(); try {super.finalize();} catch (Throwable t) {} }
private native void finalizeNative();

	public native CumulusSession getCumulusSession();
	public native int countNativeModules();
	public native NativeModule getNativeModule(int index);
	public native NativeModule getNativeModuleByID(GUID id)  throws CumulusException;
}
