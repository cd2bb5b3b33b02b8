/*
 * Stand-in for the native client library: the natives of Asset. An asset is a file or folder on
 * this machine (stubs.AssetState), given by its path or by an asset reference (stubs.
 * ReferenceState); the stand-in reads, writes, copies, moves, converts and deletes the real
 * files. Copying into a file that exists is a check-in: its former bytes stay a version
 * (stubs.AssetVersions). convert writes the image in the ImageIO format that its parameters name
 * (jpeg, png, bmp, gif, tiff) through the pixel converter (GUID.UID_AS_PIXEL_CONVERTER, or null);
 * redirect moves the asset into the folder, or to the path, that its path or XML names, keeping
 * its file format (the format UID it is given is not used). Files on
 * this machine have no Mac file type, creator or resource fork: createSubAsset keeps none.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.AssetVersions;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.Images;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.StreamState;
import com.norridex.cumulus.utils.JPack;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

final class StandInAsset {

    static AssetState state(Asset asset) {
        return Handles.of(asset);
    }

    static Asset asset(AssetState state) {
        return Handles.make(Asset.class, state);
    }

    /** Another file, seen as the given asset is. */
    private static Asset asset(Asset like, File file) {
        AssetState state = state(like);
        return asset(new AssetState(file, state.session, state.handlingSet));
    }

    static void initNativeFromString1(Asset self, CumulusSession session, String pathOrXML, String handlingSet)
            throws UnresolvableAssetReferenceException {
        SessionState sessionState = StandInCumulusSession.state(session);
        JPack parts;
        try {
            parts = ReferenceState.parse(pathOrXML);
        } catch (CumulusException e) {
            throw ReferenceState.unresolvable(e.getMessage());
        }
        try {
            SettingsTree.assetHandlingSet(sessionState, handlingSet);
        } catch (CumulusException e) {
            throw new InvalidArgumentException(e.getMessage());
        }
        Handles.attach(self, new AssetState(new ReferenceState(sessionState, parts, handlingSet).file(), sessionState, handlingSet));
    }

    static CumulusSession getCumulusSession1(Asset self) {
        return state(self).session.cumulusSession();
    }

    static com.norridex.cumulus.fieldvalue.AssetReference newAssetReference1(Asset self, String handlingSet) {
        AssetState state = state(self);
        return Handles.make(com.norridex.cumulus.fieldvalue.AssetReference.class,
                new ReferenceState(state.session, ReferenceState.forFile(state.file), handlingSet));
    }

    static String getAsPathOrXMLAssetReference1(Asset self) {
        return state(self).file.getPath();
    }

    static void copyFrom1(Asset self, Asset source) {
        AssetState target = state(self);
        File from = state(source).data(), to = target.current();
        if (to.isDirectory())
            throw new CumulusException("asset " + to + " is a folder, where a file is needed");
        if (to.exists())
            AssetVersions.checkin(to, from, target.session.user.login, null);
        else
            AssetFiles.io(() -> Files.copy(from.toPath(), to.toPath()));
    }

    static Asset convert1(Asset self, Asset destinationContainer, GUID converter, String format) {
        if (converter != null && !converter.equals(GUID.UID_AS_PIXEL_CONVERTER))
            throw new CumulusException("no converter " + converter);
        File source = state(self).data(), folder = AssetFiles.folder(state(destinationContainer).file);
        byte[] converted = Images.encode(Images.read(source), format, -1, null);
        String name = source.getName().replaceFirst("\\.[^.]*$", "") + "." + format;
        File target = AssetFiles.freeName(folder, name);
        AssetFiles.io(() -> Files.write(target.toPath(), converted));
        return asset(self, target);
    }

    static Asset redirect1(Asset self, String pathOrXML, GUID fileFormat) {
        AssetState state = state(self);
        File to;
        try {
            to = ReferenceState.path(ReferenceState.parse(pathOrXML));
        } catch (UnresolvableAssetReferenceException e) {
            throw new CumulusException(e.getMessage());
        }
        move(state, to.isDirectory() ? new File(to, state.file.getName()) : to);
        return asset(state);
    }

    private static void move(AssetState state, File to) {
        File from = AssetFiles.existing(state.current());
        AssetFiles.io(() -> Files.move(from.toPath(), to.toPath()));
        state.file = AssetState.normalized(to);
        AssetVersions.move(from, state.file);
    }

    static void rename1(Asset self, String name, boolean addNumberIfExists) {
        AssetState state = state(self);
        File folder = state.file.getParentFile();
        move(state, addNumberIfExists ? AssetFiles.freeName(folder, name) : new File(folder, name));
    }

    static void deleteAsset1(Asset self) {
        AssetState state = state(self);
        AssetFiles.delete(state.current());
        AssetVersions.drop(state.file);
    }

    static Asset createSubAsset1(Asset self, Asset template) {
        File from = state(template).data(), to = new File(AssetFiles.folder(state(self).file), state(template).file.getName());
        AssetFiles.io(() -> Files.copy(from.toPath(), to.toPath()));
        return asset(self, to);
    }

    static Asset createSubAsset2(Asset self, String name, String extension, String macFileType, String macFileCreator,
            Date created, Date modified, InputStream dataFork, InputStream resourceFork) {
        File file = new File(AssetFiles.folder(state(self).file), extension == null || extension.isEmpty() ? name : name + "." + extension);
        AssetFiles.io(() -> {
            if (dataFork == null)
                Files.createFile(file.toPath());
            else
                Files.copy(dataFork, file.toPath());
            return null;
        });
        setDates(file, created, modified);
        return asset(self, file);
    }

    static Asset createSubContainerAsset1(Asset self, String name, Date created, Date modified) {
        File folder = new File(AssetFiles.folder(state(self).file), name);
        AssetFiles.io(() -> Files.createDirectory(folder.toPath()));
        setDates(folder, created, modified);
        return asset(self, folder);
    }

    /** Where this machine's file system keeps no creation date, it keeps the modification date only. */
    static void setDates(File file, Date created, Date modified) {
        AssetFiles.io(() -> {
            Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class).setTimes(
                    modified == null ? null : FileTime.fromMillis(modified.getTime()), null,
                    created == null ? null : FileTime.fromMillis(created.getTime()));
            return null;
        });
    }

    static boolean isSameAsset1(Asset self, Asset anotherAsset) {
        return state(self).file.equals(state(anotherAsset).file);
    }

    static String getFilePath1(Asset self) {
        return state(self).file.getPath();
    }

    static String getNameInContainer1(Asset self) {
        return state(self).file.getName();
    }

    static String getOriginalName1(Asset self) {
        return state(self).file.getName();
    }

    static String getFileNameExtension1(Asset self) {
        File file = state(self).file;
        int dot = file.getName().lastIndexOf('.');
        return file.isDirectory() || dot <= 0 ? "" : file.getName().substring(dot + 1);
    }

    static Asset getContainer1(Asset self) {
        File folder = state(self).file.getParentFile();
        if (folder == null)
            throw new CumulusException("asset " + state(self).file + " has no container");
        return asset(self, folder);
    }

    static boolean supportsVersioning1(Asset self) {
        return state(self).file.isFile();
    }

    static int[] getVersionNumbers1(Asset self) {
        return AssetVersions.numbers(AssetFiles.dataFile(state(self).file));
    }

    /** Looks at the version (0: the current one); returns its number. */
    static int useVersion1(Asset self, int number) {
        AssetState state = state(self);
        AssetVersions.bytes(AssetFiles.dataFile(state.file), number);
        state.version = number;
        return number == 0 ? AssetVersions.current(state.file) : number;
    }

    static JPack getVersionInformation1(Asset self) {
        AssetState state = state(self);
        return AssetVersions.info(AssetFiles.dataFile(state.file), state.version);
    }

    static void setVersionInformation1(Asset self, Date date, String user, String comment) {
        AssetState state = state(self);
        AssetVersions.setInfo(AssetFiles.dataFile(state.file), state.version, date, user, comment);
    }

    private static BasicFileAttributes attributes(Asset self) {
        return AssetFiles.io(() -> Files.readAttributes(AssetFiles.existing(state(self).file).toPath(), BasicFileAttributes.class));
    }

    static Date getCreationDate1(Asset self) {
        return new Date(attributes(self).creationTime().toMillis());
    }

    static Date getModificationDate1(Asset self) {
        return new Date(attributes(self).lastModifiedTime().toMillis());
    }

    static boolean hasDataStream1(Asset self) {
        return state(self).file.isFile();
    }

    static InputDataStream openInputDataStream1(Asset self) {
        AssetState state = state(self);
        File data = state.data();
        return Handles.make(InputDataStream.class, new StreamState(AssetFiles.io(() -> FileChannel.open(data.toPath())), state.session));
    }

    /** Files on this machine have no Mac file type or creator. */
    static String getMacFileType1(Asset self) {
        state(self);
        return null;
    }

    static String getMacFileCreator1(Asset self) {
        state(self);
        return null;
    }

    static InputDataStream openInputRsrcStream1(Asset self) {
        throw new CumulusException("files on this machine have no resource fork: " + state(self).file);
    }

    static OutputDataStream openOutputRsrcStream1(Asset self) {
        throw new CumulusException("files on this machine have no resource fork: " + state(self).file);
    }

    /** Writes the asset's bytes anew. */
    static OutputDataStream openOutputDataStream1(Asset self) {
        AssetState state = state(self);
        File file = state.current();
        if (file.isDirectory())
            throw new CumulusException("asset " + file + " is a folder, where a file is needed");
        return Handles.make(OutputDataStream.class, new StreamState(AssetFiles.io(() -> FileChannel.open(file.toPath(),
                StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)), state.session));
    }

    /** A file holds its own data: it is its own host. */
    static Asset getHostAsset1(Asset self) {
        return asset(self, AssetFiles.existing(state(self).file));
    }

    static void showInContainer1(Asset self) {
        File file = AssetFiles.existing(state(self).file);
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR))
            throw new CumulusException("this machine has no desktop to show " + file + " on");
        Desktop.getDesktop().browseFileDirectory(file);
    }

    /** An asset holds no open file. */
    static void close1(Asset self) {
    }

    static Asset getSubAsset1(Asset self, String name) {
        return asset(self, AssetFiles.existing(new File(AssetFiles.folder(state(self).file), name)));
    }

    static AssetCollection getSubAssets1(Asset self) {
        AssetState state = state(self);
        File[] files = AssetFiles.folder(state.file).listFiles();
        Arrays.sort(files);
        return StandInAssetCollection.collection(state.session, Arrays.stream(files)
                .map(file -> new AssetState(file, state.session, state.handlingSet)).collect(Collectors.toList()));
    }

    static boolean hasSubAssets1(Asset self) {
        String[] names = state(self).file.list();
        return names != null && names.length > 0;
    }

    private StandInAsset() {
    }
}
