/*
 * Stand-in for the native client library and the catalog server: the natives of DBRebuild,
 * through which a mirror worker sends the server the tables of a rebuild, one table at a time,
 * each with the number of entries it declared.
 */
package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

final class StandInDBRebuild {

    private static List<MirroringHost.RebuiltTable> tables(DBRebuild rebuild) {
        return Handles.of(rebuild);
    }

    /** The last table begun, or null. */
    private static MirroringHost.RebuiltTable last(DBRebuild rebuild) {
        List<MirroringHost.RebuiltTable> tables = tables(rebuild);
        return tables.isEmpty() ? null : tables.get(tables.size() - 1);
    }

    private static MirroringHost.RebuiltTable open(DBRebuild rebuild) {
        MirroringHost.RebuiltTable table = last(rebuild);
        if (table == null || table.ended)
            throw new CumulusException("rebuild: no table begun");
        return table;
    }

    static void beginTable1(DBRebuild self, int type, String displayName, int entries) {
        MirroringHost.RebuiltTable table = last(self);
        if (table != null && !table.ended)
            throw new CumulusException("rebuild: table " + table.displayName + " not ended");
        tables(self).add(new MirroringHost.RebuiltTable(type, displayName, entries));
    }

    static void addTableEntry1(DBRebuild self, String entryName, JPack entry) {
        open(self).entries.put(entryName, new JPack(entry.getData()));
    }

    static void addTableEntry2(DBRebuild self, int entryID, JPack entry) {
        open(self).entries.put(entryID, new JPack(entry.getData()));
    }

    static void endTable1(DBRebuild self) {
        MirroringHost.RebuiltTable table = open(self);
        if (table.entries.size() != table.declaredEntries)
            throw new CumulusException("rebuild: table " + table.displayName + " declared " + table.declaredEntries
                    + " entries and sent " + table.entries.size());
        table.ended = true;
    }

    private StandInDBRebuild() {
    }
}
