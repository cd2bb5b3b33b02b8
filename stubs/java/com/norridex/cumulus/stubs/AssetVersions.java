/*
 * Stand-in for the native client library: the versions of assets, kept in memory by file. Every
 * file is version 1 until a check-in: each check-in keeps the former bytes as the numbered
 * version they were (copied to a file of the stand-in's own in the temporary folder, deleted when
 * the JVM ends) and makes the new bytes the next version, with its version information: Date
 * (seconds), User, Comt and, for images, Pict (a thumbnail pixmap), as Asset.VersionInformation
 * reads it. Renaming or moving an asset takes its versions along; deleting it drops them.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetVersions {

    private static final int DATE = JPack.buildKey("Date"), USER = JPack.buildKey("User"),
            COMMENT = JPack.buildKey("Comt"), THUMBNAIL = JPack.buildKey("Pict"), BYTES = JPack.buildKey("Byte");

    private static final class Version {
        final int number;
        /** The kept bytes; null for the current version, whose bytes are the asset's file. */
        File bytes;
        final JPack info;

        Version(int number, JPack info) {
            this.number = number;
            this.info = info;
        }
    }

    /** By the asset's file; a file without an entry has version 1 only, without information. */
    private static final Map<File, List<Version>> VERSIONS = new HashMap<>();
    private static Path store;

    private static List<Version> versions(File file) {
        return VERSIONS.computeIfAbsent(file, f -> {
            List<Version> versions = new ArrayList<>();
            versions.add(new Version(1, JPack.newRecordPack()));
            return versions;
        });
    }

    private static Version version(File file, int number) {
        List<Version> versions = versions(file);
        if (number == 0)
            return versions.get(versions.size() - 1);
        for (Version version : versions)
            if (version.number == number)
                return version;
        throw new CumulusException(file + " has no version " + number);
    }

    public static synchronized int[] numbers(File file) {
        return versions(file).stream().mapToInt(version -> version.number).toArray();
    }

    public static synchronized int current(File file) {
        return version(file, 0).number;
    }

    /** The bytes of a version (0: the current one, the file itself). */
    public static synchronized File bytes(File file, int number) {
        Version version = version(file, number);
        return version.bytes == null ? file : version.bytes;
    }

    public static synchronized JPack info(File file, int number) {
        return new JPack(version(file, number).info.getData());
    }

    /** Changes the information of a version; a null value leaves that item as it is. */
    public static synchronized void setInfo(File file, int number, Date date, String user, String comment) {
        JPack info = version(file, number).info;
        if (date != null)
            info.putInt(DATE, (int) (date.getTime() / 1000));
        if (user != null)
            info.putString(USER, user);
        if (comment != null)
            info.putString(COMMENT, comment);
    }

    /** Makes the bytes of content the file's next version, keeping its former bytes. */
    public static synchronized void checkin(File file, File content, String user, String comment) {
        Version former = version(AssetFiles.dataFile(file), 0);
        AssetFiles.io(() -> {
            if (store == null) {
                store = Files.createTempDirectory("cumulus-versions");
                store.toFile().deleteOnExit();
            }
            Path kept = Files.createTempFile(store, "version", "");
            kept.toFile().deleteOnExit();
            Files.copy(file.toPath(), kept, StandardCopyOption.REPLACE_EXISTING);
            Files.copy(content.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            former.bytes = kept.toFile();
            return null;
        });
        Version checkedIn = new Version(former.number + 1, JPack.newRecordPack());
        versions(file).add(checkedIn);
        setInfo(file, checkedIn.number, new Date(), user, comment);
        try {
            checkedIn.info.putItemData(THUMBNAIL, BYTES, Images.thumbnail(file, 0, 0).getData());
        } catch (CumulusException notAnImage) {
            // versions of other files have no thumbnail
        }
    }

    public static synchronized void move(File from, File to) {
        List<Version> versions = VERSIONS.remove(from);
        if (versions != null)
            VERSIONS.put(to, versions);
    }

    public static synchronized void drop(File file) {
        VERSIONS.remove(file);
    }

    private AssetVersions() {
    }
}
