/*
 * Stand-in for the native client library: the natives of FileSystemWatchManager. Each manager
 * watches its folders with a JDK WatchService on a thread of its own, the folders below them too
 * for a recursive watch (also those made later), and calls the up-call fireWatchEvent for each
 * file created, changed, deleted or renamed (a deletion and a creation next to each other in one
 * folder's batch, with the old name). A watched folder that is itself deleted is reported deleted
 * and no longer watched.
 */
package com.norridex.cumulus.utils.filesystemwatchmanager;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.UpCalls;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

final class StandInFileSystemWatchManager {

    /** The event types, as WatchEventObject.EventType numbers them. */
    private static final int CREATED = 1, MODIFIED = 2, DELETED = 3, RENAMED = 4;

    /** One watch: its ID, the folder and whether the folders below it are watched too. */
    private static final class Watch {
        final int id;
        final Path folder;
        final boolean recursive;

        Watch(int id, Path folder, boolean recursive) {
            this.id = id;
            this.folder = folder;
            this.recursive = recursive;
        }
    }

    /** What a manager's handle stands for. */
    private static final class Watcher {
        final WatchService service;
        /** The watch each watched folder belongs to. */
        final Map<WatchKey, Watch> keys = new ConcurrentHashMap<>();
        final Map<Integer, Watch> watches = new ConcurrentHashMap<>();
        int lastID;

        Watcher() {
            try {
                service = FileSystems.getDefault().newWatchService();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        void register(Path folder, Watch watch) throws IOException {
            if (!watch.recursive) {
                keys.put(folder.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                        StandardWatchEventKinds.ENTRY_DELETE), watch);
                return;
            }
            try (Stream<Path> folders = Files.walk(folder)) {
                for (Path each : (Iterable<Path>) folders.filter(Files::isDirectory)::iterator)
                    keys.put(each.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                            StandardWatchEventKinds.ENTRY_DELETE), watch);
            }
        }

        void run() {
            try {
                while (true) {
                    WatchKey key = service.take();
                    Watch watch = keys.get(key);
                    List<WatchEvent<?>> events = new ArrayList<>(key.pollEvents());
                    if (!events.isEmpty() && events.get(events.size() - 1).kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                        Thread.sleep(50); // the creation of a rename may come a moment after its deletion
                        events.addAll(key.pollEvents());
                    }
                    for (int i = 0; i < events.size(); i++) {
                        WatchEvent<?> event = events.get(i);
                        if (watch == null || event.kind() == StandardWatchEventKinds.OVERFLOW)
                            continue;
                        Path file = ((Path) key.watchable()).resolve((Path) event.context()), old = null;
                        if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE && i + 1 < events.size()
                                && events.get(i + 1).kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                            old = file;
                            event = events.get(++i);
                            file = ((Path) key.watchable()).resolve((Path) event.context());
                        }
                        if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                            fire(watch, old == null ? CREATED : RENAMED, file, old == null ? "" : old.toString());
                            if (watch.recursive && Files.isDirectory(file))
                                registerMade(file, watch);
                        } else {
                            fire(watch, event.kind() == StandardWatchEventKinds.ENTRY_MODIFY ? MODIFIED : DELETED, file);
                        }
                    }
                    if (!key.reset()) {
                        keys.remove(key);
                        if (watch != null && key.watchable().equals(watch.folder) && watches.containsKey(watch.id))
                            fire(watch, DELETED, watch.folder);
                    }
                }
            } catch (ClosedWatchServiceException | InterruptedException e) {
                // the manager is gone
            }
        }

        /** Watches a folder made in a recursive watch, and reports what was made in it before that. */
        private void registerMade(Path folder, Watch watch) {
            try {
                register(folder, watch);
                try (Stream<Path> made = Files.walk(folder)) {
                    made.filter(path -> !path.equals(folder)).forEach(path -> fire(watch, CREATED, path));
                }
            } catch (IOException e) {
                // deleted again meanwhile: its deletion is reported
            }
        }

        private void fire(Watch watch, int type, Path file) {
            fire(watch, type, file, "");
        }

        private void fire(Watch watch, int type, Path file, String oldName) {
            if (watches.containsKey(watch.id))
                UpCalls.call(FileSystemWatchManager.class, "fireWatchEvent", Handles.put(this), watch.id, type,
                        file.toString(), oldName);
        }
    }

    static void initNative1(FileSystemWatchManager self) {
        Watcher watcher = new Watcher();
        Handles.attach(self, watcher);
        Thread thread = new Thread(watcher::run, "stand-in folder watch");
        thread.setDaemon(true);
        thread.start();
    }

    static int addWatch1(FileSystemWatchManager self, String folderName, boolean watchRecursive) {
        Watcher watcher = Handles.of(self);
        Watch watch;
        synchronized (watcher) {
            watch = new Watch(++watcher.lastID, Paths.get(folderName), watchRecursive);
        }
        watcher.watches.put(watch.id, watch);
        try {
            watcher.register(watch.folder, watch);
        } catch (IOException e) {
            removeWatch1(self, watch.id);
            throw new InvalidArgumentException("cannot watch " + folderName + ": " + e.getMessage());
        }
        return watch.id;
    }

    static void removeWatch1(FileSystemWatchManager self, int watchID) {
        Watcher watcher = Handles.of(self);
        Watch watch = watcher.watches.remove(watchID);
        if (watch == null)
            throw new InvalidArgumentException("no watch " + watchID);
        watcher.keys.entrySet().removeIf(entry -> {
            if (entry.getValue() != watch)
                return false;
            entry.getKey().cancel();
            return true;
        });
    }

    static void finalizeNative1(FileSystemWatchManager self) {
        try {
            Handles.<Watcher>of(self).service.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }

    private StandInFileSystemWatchManager() {
    }
}
