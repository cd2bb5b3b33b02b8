/*
 * Stand-in for the catalog server, which cannot be had: its logging module, which keeps the
 * server's default log folder and each catalog's logging settings (flags, folder, columns,
 * events) for logmanager.LogManager. A request holds the message (Mess: gDef, sDef, gSet, sSet)
 * and its parameter (Parm); the reply holds the result (Rest), or the reason (Mess) a catalog's
 * settings were not taken. Only users with $LogAdmin on a catalog reach its settings. The
 * stand-in keeps the settings; it writes no log.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LogModule implements ModuleHandler {

    static final String NAME = "{2B0F5130-3B94-11D4-9FE3-0080AD783050}";
    private static final int MESSAGE = JPack.buildKey("Mess"), PARAMETER = JPack.buildKey("Parm"), RESULT = JPack.buildKey("Rest"),
            CATALOG_NAME = JPack.buildKey("Name"), COLUMNS = JPack.buildKey("Cols"), EVENTS = JPack.buildKey("Evts"),
            FOLDER = JPack.buildKey("Fldr"), BYTES = JPack.buildKey("Byte");

    private volatile String defaultFolder = new File(StandInRuntime.installPath(), "logs").getPath();
    /** Settings by catalog ID. */
    private final Map<Integer, JPack> settings = new ConcurrentHashMap<>();

    @Override
    public byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack request = new JPack(data);
        JPack reply = JPack.newRecordPack();
        switch (JPack.keyToString(request.getInt(MESSAGE))) {
        case "gDef":
            reply.putString(RESULT, defaultFolder);
            break;
        case "sDef":
            defaultFolder = request.getString(PARAMETER);
            break;
        case "gSet":
            reply.putPackage(RESULT, settings(connection, request.getString(PARAMETER)));
            break;
        case "sSet":
            JPack saved = request.getPackage(PARAMETER);
            CatalogState target = logged(connection, saved.getString(CATALOG_NAME));
            String folder = saved.hasItem(FOLDER) ? saved.getString(FOLDER) : "";
            if (!folder.isEmpty() && !new File(folder).isDirectory())
                reply.putString(MESSAGE, "the log folder " + folder + " is not a folder");
            else
                settings.put(target.id, saved);
            break;
        default:
            throw new CumulusException("the logging module takes no message " + JPack.keyToString(request.getInt(MESSAGE)));
        }
        return reply.getData();
    }

    /** The catalog of that name, if the user may administer its logging. */
    private static CatalogState logged(Connection connection, String catalogName) {
        for (CatalogState catalog : connection.server.catalogList()) {
            if (!catalog.name().equals(catalogName))
                continue;
            if (!connection.user.hasPermission("$LogAdmin", catalog.id))
                throw new CumulusException(connection.user.login + " may not administer the logging of " + catalogName);
            return catalog;
        }
        throw new CumulusException("catalog " + catalogName + " not found");
    }

    /** A catalog's settings; at first, logging off, no folder of its own, no columns and no events. */
    private JPack settings(Connection connection, String catalogName) {
        CatalogState catalog = logged(connection, catalogName);
        JPack kept = settings.computeIfAbsent(catalog.id, id -> {
            JPack initial = JPack.newRecordPack();
            initial.putItemData(COLUMNS, BYTES, new byte[0]);
            initial.putItemData(EVENTS, BYTES, new byte[0]);
            return initial;
        });
        JPack copy = new JPack(kept.getData());
        copy.putString(CATALOG_NAME, catalog.name());
        return copy;
    }
}
