package com.norridex.cumulus.prefs;

/**
 * Implementation class
 */
class NotifyPrefsContainer {
    private long m_native = 0;

    // keep this signature: it is called by native code
    private NotifyPrefsContainer(long ptr) {
        m_native = ptr;
    }

    protected void finalize() {
        // call native finalizer
        finalizeNative1();

        // call java finalizer
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    void addPreferencesChangeListener(String listenerPath) {
        addPreferencesChangeListener1(listenerPath);
    }

    private native void addPreferencesChangeListener1(String listenerPath);

    void removePreferencesChangeListener(String listenerPath) {
        removePreferencesChangeListener1(listenerPath);
    }

    private native void removePreferencesChangeListener1(String listenerPath);


    // native finalizer
    private native void finalizeNative1();
}
