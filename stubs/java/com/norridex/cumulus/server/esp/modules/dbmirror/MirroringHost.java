/*
 * Stand-in for the catalog server's mirroring engine, which cannot be had: it drives the worker of
 * one database mirror plug-in as the server does. Starting prepares the mirroring, takes a rebuild
 * through DBRebuild when asked, hands over the prepared task and starts the worker. The table
 * entries added, updated and deleted wait in the queue in their external form, as the server
 * keeps them, until they are processed. Stopping stops the worker.
 */
package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MirroringHost {

    /** A table that the worker sent in a rebuild. */
    public static final class RebuiltTable {
        public final int type;
        public final String displayName;
        final int declaredEntries;
        /** Entries by name or by ID, in the order sent. */
        public final Map<Object, JPack> entries = new LinkedHashMap<>();
        boolean ended;

        RebuiltTable(int type, String displayName, int declaredEntries) {
            this.type = type;
            this.displayName = displayName;
            this.declaredEntries = declaredEntries;
        }
    }

    private final DBMirrorWorker worker;
    private final Deque<byte[]> queue = new ArrayDeque<>();

    public MirroringHost(DBMirrorESP mirror, JPack configuration) throws MirroringException {
        worker = mirror.createWorker(configuration);
        if (worker == null)
            throw new MirroringException("mirror " + mirror.getID() + " has no worker for this configuration");
    }

    /** Prepares and starts the mirroring. Returns the tables of the rebuild when one is asked for. */
    public List<RebuiltTable> start(boolean rebuild) throws MirroringException {
        List<RebuiltTable> tables = new ArrayList<>();
        worker.prepareMirroring();
        if (rebuild)
            worker.rebuild(Handles.make(DBRebuild.class, tables));
        worker.prepareMirroringFinished(new MirroringTask(MirroringTask.TASK_TYPE_PREPARE_DB_FINISHED,
                MirroringTask.TABLE_TYPE_MASTER_TABLE, "", -1, null));
        worker.startMirroring(false);
        return tables;
    }

    /** Queues a table entry added, updated or deleted (task type MirroringTask.TASK_TYPE_*_ENTRY). */
    public void enqueue(int taskType, int tableType, String recordName, int recordID, JPack data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            new MirroringTask(taskType, tableType, recordName, recordID, data).writeExternal(out);
        }
        queue.add(bytes.toByteArray());
    }

    /** Hands the queued tasks to the worker in order. A task that the worker fails stays first in the queue. */
    public void process() throws MirroringException, IOException, ClassNotFoundException {
        while (!queue.isEmpty()) {
            MirroringTask task = new MirroringTask();
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(queue.peek()))) {
                task.readExternal(in);
            }
            switch (task.getTaskType()) {
            case MirroringTask.TASK_TYPE_ADD_ENTRY:
                worker.addTableEntry(task);
                break;
            case MirroringTask.TASK_TYPE_UPDATE_ENTRY:
                worker.updateTableEntry(task);
                break;
            case MirroringTask.TASK_TYPE_DELETE_ENTRY:
                worker.deleteTableEntry(task);
                break;
            default:
                throw new CumulusException("not a table entry task: " + task);
            }
            queue.remove();
        }
    }

    public void stop() {
        worker.stopMirroring();
    }
}
