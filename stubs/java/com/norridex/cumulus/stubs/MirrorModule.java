/*
 * Stand-in for the catalog server, which cannot be had: the status side of its database mirroring
 * module, for db.dbmirror.DBMirrorManager: the mirror plug-ins installed with ServerPlugins (Mirr) and the mirroring
 * info of a catalog (MiIn, by the mirroring UID (CUID) in the catalog's mirroring settings). The
 * status is not the running mirroring's: the records of a catalog whose mirroring is on count as
 * waiting in its queue, none as processed, and the error names a mirror plug-in that is not
 * installed. As the server does, it hands each record added, updated or deleted in a catalog whose
 * mirroring is on to the worker of the mirror plug-in (server.esp.modules.dbmirror.MirroringHost).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringHost;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringTask;
import com.norridex.cumulus.utils.JPack;

import java.util.AbstractMap;
import java.util.Map;
import java.util.WeakHashMap;

final class MirrorModule implements ModuleHandler {

    static final String NAME = ServerPlugins.MIRROR_MODULE;
    private static final int MESSAGE = JPack.buildKey("Mess"), MIRRORING_UID = JPack.buildKey("CUID"),
            MIRRORING = JPack.buildKey("Mirr"), USE_MIRRORING = JPack.buildKey("UseM"), MIRROR = JPack.buildKey("MMod"),
            QUEUE_SIZE = JPack.buildKey("QuSz"), ERROR = JPack.buildKey("Erro"), CONFIGURATION = JPack.buildKey("MCnf");
    /** The mirroring running for each catalog, with the mirroring settings it was started for. */
    private static final Map<CatalogState, Map.Entry<JPack, MirroringHost>> RUNNING = new WeakHashMap<>();

    private final ServerAdministration administration;

    MirrorModule(ServerAdministration administration) {
        this.administration = administration;
    }

    @Override
    public byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack request = new JPack(data);
        switch (JPack.keyToString(request.getInt(MESSAGE))) {
        case "Mirr":
            JPack mirrors = JPack.newListPack();
            ServerPlugins.of(administration.server).uids(NAME).forEach(mirrors::putGUIDAt);
            return mirrors.getData();
        case "MiIn":
            return info(request.getGUID(MIRRORING_UID)).getData();
        default:
            throw new CumulusException("the mirroring module takes no message " + JPack.keyToString(request.getInt(MESSAGE)));
        }
    }

    /** The mirroring settings of a catalog; null for none. */
    private static JPack mirroring(CatalogState catalog) {
        synchronized (catalog) {
            return catalog.settings.hasItem(MIRRORING) ? catalog.settings.getPackage(MIRRORING) : null;
        }
    }

    /** Whether mirroring settings switch mirroring on. */
    private static boolean mirroringOn(JPack settings) {
        return settings != null && settings.hasItem(USE_MIRRORING) && settings.getInt(USE_MIRRORING) != 0;
    }

    /** The info of the catalog with that mirroring UID; empty when its mirroring is off. */
    private JPack info(GUID mirroringUID) {
        for (CatalogState catalog : administration.server.catalogList()) {
            JPack settings = mirroring(catalog);
            if (settings == null || !settings.hasItem(MIRRORING_UID) || !settings.getGUID(MIRRORING_UID).equals(mirroringUID))
                continue;
            JPack info = JPack.newRecordPack();
            if (!mirroringOn(settings))
                return info;
            info.putLong(QUEUE_SIZE, catalog.table("AssetRecords").itemList().size());
            GUID mirror = settings.hasItem(MIRROR) ? settings.getGUID(MIRROR) : null;
            if (mirror == null || !ServerPlugins.of(administration.server).uids(NAME).contains(mirror))
                info.putString(ERROR, "mirror plug-in " + mirror + " is not installed");
            return info;
        }
        throw new CumulusException("no catalog with mirroring UID " + mirroringUID);
    }

    /**
     * The server's part after a record was added, updated or deleted (MirroringTask.TASK_TYPE_*_ENTRY):
     * where the catalog's mirroring is on with an installed mirror, the task goes to the mirror's
     * worker, started for the catalog's mirroring settings and stopped when they change.
     */
    static void recordChanged(Connection connection, ItemHandle item, int taskType) {
        if (connection == null || !item.table().equals(Schema.RECORDS))
            return;
        CatalogState catalog = item.catalog();
        JPack settings = mirroring(catalog);
        ItemState record = item.stored();
        Object name = record.values.get(GUID.UID_REC_RECORD_NAME);
        try {
            synchronized (RUNNING) {
                Map.Entry<JPack, MirroringHost> running = RUNNING.get(catalog);
                if (running != null && !running.getKey().equals(settings)) {
                    RUNNING.remove(catalog).getValue().stop();
                    running = null;
                }
                if (running == null) {
                    if (!mirroringOn(settings) || !settings.hasItem(MIRROR))
                        return;
                    GUID uid = settings.getGUID(MIRROR);
                    DBMirrorESP mirror = ServerPlugins.of(connection.server).instances(NAME, DBMirrorESP.class).stream()
                            .filter(esp -> esp.getID().equals(uid)).findFirst().orElse(null);
                    if (mirror == null)
                        return;
                    MirroringHost host = new MirroringHost(mirror,
                            settings.hasItem(CONFIGURATION) ? settings.getPackage(CONFIGURATION) : JPack.newRecordPack());
                    host.start(false);
                    running = new AbstractMap.SimpleEntry<>(settings, host);
                    RUNNING.put(catalog, running);
                }
                running.getValue().enqueue(taskType, MirroringTask.TABLE_TYPE_MASTER_TABLE, name instanceof String ? (String) name : "", record.id,
                        taskType == MirroringTask.TASK_TYPE_DELETE_ENTRY ? null : record.toPack());
                running.getValue().process();
            }
        } catch (Exception e) {
            // the server, a process of its own, logs a task that failed, which stays in the queue, and the change stands
            System.err.println("stand-in server: mirroring failed: " + e);
        }
    }
}
