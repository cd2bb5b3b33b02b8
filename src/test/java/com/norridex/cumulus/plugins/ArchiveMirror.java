/*
 * Acts as a database mirror plug-in and as its own worker: createWorker returns this, so every
 * worker shares one archive map. Adds and updates put the task's data under its record ID, and
 * deletes remove that ID. Rebuild replays the map into the DBRebuild as one master table in
 * ascending record ID order. Each lifecycle and entry call appends a marker to the shared test
 * log, so tests can check the order of calls.
 */
package com.norridex.cumulus.plugins;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.ServerPluginsTest;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorConfigurator;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorWorker;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBRebuild;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringTask;
import com.norridex.cumulus.utils.JPack;

import java.util.Map;
import java.util.TreeMap;

/** A database mirror plug-in whose worker keeps the mirrored entries by record ID and notes its calls in the test's log. */
public class ArchiveMirror implements DBMirrorESP, DBMirrorWorker {

    /**
     * TreeMap keeps the entries ordered by record ID, so rebuild emits them in ascending ID order.
     */
    private final Map<Integer, JPack> archive = new TreeMap<>();

    public GUID getID() {
        return new GUID("{B47C2E19-8A35-4D06-9F1B-E3D5027A6C84}");
    }

    public String getName(int type) {
        return "Archive";
    }

    public DBMirrorWorker createWorker(JPack config) {
        return this;
    }

    public DBMirrorConfigurator createConfigurator() {
        return null;
    }

    public void prepareMirroring() {
        ServerPluginsTest.LOG.add("prepare");
    }

    public void rebuild(DBRebuild details) {
        // The table is opened with the current entry count, so the entries added next must match
        // that count, and it is closed once they are all added.
        details.beginTable(MirroringTask.TABLE_TYPE_MASTER_TABLE, "Archive", archive.size());
        archive.forEach(details::addTableEntry);
        details.endTable();
    }

    public void prepareMirroringFinished(MirroringTask task) {
        ServerPluginsTest.LOG.add("prepared " + task.getTaskType());
    }

    public void startMirroring(boolean ignore) {
        ServerPluginsTest.LOG.add("start");
    }

    public void addTableEntry(MirroringTask task) {
        ServerPluginsTest.LOG.add("add " + task.getRecordName());
        // An add for an ID that already exists replaces the stored data, just as an update would.
        archive.put(task.getRecordID(), task.getData());
    }

    public void updateTableEntry(MirroringTask task) {
        ServerPluginsTest.LOG.add("update " + task.getRecordName());
        archive.put(task.getRecordID(), task.getData());
    }

    public void deleteTableEntry(MirroringTask task) {
        ServerPluginsTest.LOG.add("delete " + task.getRecordName());
        // Deleting an ID that is not stored leaves the map unchanged and still logs the call.
        archive.remove(task.getRecordID());
    }

    public void stopMirroring() {
        ServerPluginsTest.LOG.add("stop");
    }
}
