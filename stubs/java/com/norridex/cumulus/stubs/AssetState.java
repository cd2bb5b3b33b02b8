/*
 * Stand-in for the native client library: what an Asset's handle stands for: a file or folder on
 * this machine, seen in a session, and the version of it that the Asset looks at.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;

import java.io.File;

public final class AssetState {

    /** Absolute and normalized (normalized). */
    public volatile File file;
    public final SessionState session;
    public final String handlingSet;
    /** The version looked at (AssetVersions); 0 for the current one. */
    public volatile int version;

    public AssetState(File file, SessionState session, String handlingSet) {
        this.file = normalized(file);
        this.session = session;
        this.handlingSet = handlingSet;
    }

    /** Absolute and normalized, so that one file has one name. */
    public static File normalized(File file) {
        return file.getAbsoluteFile().toPath().normalize().toFile();
    }

    /** The bytes looked at: the file, or the kept bytes of a former version. */
    public File data() {
        return AssetVersions.bytes(AssetFiles.dataFile(file), version);
    }

    /** The file, which may change only where the Asset looks at its current version. */
    public File current() {
        if (version != 0 && version != AssetVersions.current(file))
            throw new CumulusException("version " + version + " of " + file + " is kept as it was and cannot change");
        return file;
    }
}
