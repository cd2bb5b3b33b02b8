/*
 * Stand-in for the native client library: the file work behind assets, done on this machine's
 * files, and the byte items of the packs that describe them.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class AssetFiles {

    private static final int BYTES = JPack.buildKey("Byte");

    public interface Work<T> {
        T run() throws IOException;
    }

    /** Runs file work; a failure reaches the caller as the CumulusException that the natives throw. */
    public static <T> T io(Work<T> work) {
        try {
            return work.run();
        } catch (IOException e) {
            throw new CumulusException(e.toString());
        }
    }

    public static File existing(File file) {
        if (!file.exists())
            throw new CumulusException("asset " + file + " not found");
        return file;
    }

    /** A file that holds data: it must exist and not be a folder. */
    public static File dataFile(File file) {
        if (existing(file).isDirectory())
            throw new CumulusException("asset " + file + " is a folder, where a file is needed");
        return file;
    }

    public static File folder(File file) {
        if (!existing(file).isDirectory())
            throw new CumulusException("asset " + file + " is not a folder");
        return file;
    }

    /** The name in the folder if it is free, else the name with a number before its extension: a1.jpg, a2.jpg... */
    public static File freeName(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int number = 1; file.exists(); number++)
            file = new File(folder, base + number + extension);
        return file;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        io(() -> {
            try (Stream<Path> paths = Files.walk(existing(file).toPath())) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                    Files.delete(path);
            }
            return null;
        });
    }

    /** The item of type 'Byte' under the key, or null where the pack has none. */
    public static byte[] bytes(JPack pack, int key) {
        try {
            return pack.hasItem(key) ? pack.getItemData(key, BYTES) : null;
        } catch (InvalidTypeException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    private AssetFiles() {
    }
}
