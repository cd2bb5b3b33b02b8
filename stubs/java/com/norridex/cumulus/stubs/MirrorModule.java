/*
 * Stand-in for the catalog server, which cannot be had: the status side of its database mirroring
 * module, for db.dbmirror.DBMirrorManager: the mirror plug-ins installed with ServerPlugins (Mirr) and the mirroring
 * info of a catalog (MiIn, by the mirroring UID (CUID) in the catalog's mirroring settings). The
 * stand-in runs no mirroring: the records of a catalog whose mirroring is on wait in its queue,
 * none has been processed, and the error names a mirror plug-in that is not installed.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

final class MirrorModule implements ModuleHandler {

    static final String NAME = ServerPlugins.MIRROR_MODULE;
    private static final int MESSAGE = JPack.buildKey("Mess"), MIRRORING_UID = JPack.buildKey("CUID"),
            MIRRORING = JPack.buildKey("Mirr"), USE_MIRRORING = JPack.buildKey("UseM"), MIRROR = JPack.buildKey("MMod"),
            QUEUE_SIZE = JPack.buildKey("QuSz"), ERROR = JPack.buildKey("Erro");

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

    /** The info of the catalog with that mirroring UID; empty when its mirroring is off. */
    private JPack info(GUID mirroringUID) {
        for (CatalogState catalog : administration.server.catalogList()) {
            JPack settings;
            synchronized (catalog) {
                if (!catalog.settings.hasItem(MIRRORING))
                    continue;
                settings = catalog.settings.getPackage(MIRRORING);
            }
            if (!settings.hasItem(MIRRORING_UID) || !settings.getGUID(MIRRORING_UID).equals(mirroringUID))
                continue;
            JPack info = JPack.newRecordPack();
            if (!settings.hasItem(USE_MIRRORING) || settings.getInt(USE_MIRRORING) == 0)
                return info;
            info.putLong(QUEUE_SIZE, catalog.table("AssetRecords").itemList().size());
            GUID mirror = settings.hasItem(MIRROR) ? settings.getGUID(MIRROR) : null;
            if (mirror == null || !ServerPlugins.of(administration.server).uids(NAME).contains(mirror))
                info.putString(ERROR, "mirror plug-in " + mirror + " is not installed");
            return info;
        }
        throw new CumulusException("no catalog with mirroring UID " + mirroringUID);
    }
}
