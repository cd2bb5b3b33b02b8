/*
 * Builds a report with one row per catalog on the server taken from the environment, holding the
 * catalog's name and ID. Execute collects the rows eagerly into a list. Rows then answers the
 * table questions from that list: its size, fixed headers, a column class per index, and a
 * preferred ascending sort on the name column. The config pack is not read, and the result class
 * is always ResultData2D.
 */
package com.norridex.cumulus.plugins;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorConfigurator;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorESP;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ResultData2D;
import com.norridex.cumulus.utils.JPack;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/** A report plug-in: the catalogs of the server, one row each with name and ID. */
public class CatalogReport implements ReportGeneratorESP {

    public GUID getID() {
        return new GUID("{93E2A6D0-4C18-4B7F-8E25-1F6D0A9C3B74}");
    }

    public String getName(int language) {
        return "Catalogs";
    }

    public ReportGeneratorConfigurator createConfigurator() {
        return null;
    }

    public Class getResultClass(JPack jesp, Map<ParameterKey, ?> environment) {
        return ResultData2D.class;
    }

    public ResultData2D execute(JPack jesp, Map<ParameterKey, ?> environment) {
        // If the environment has no server under this key, server is null and the loop below
        // throws a NullPointerException.
        Server server = (Server) environment.get(ParameterKey.CUMULUS_SERVER);
        List<Object[]> rows = new ArrayList<>();
        // Each row holds the name at index 0 and the ID at index 1, matching the headers and
        // getColumnClass.
        for (int id : server.getCatalogIDs(false, false))
            rows.add(new Object[] { server.getCatalogInfo(id).getCatalogName(), id });
        return new Rows(rows);
    }

    /**
     * Wraps the list it is given without copying it, so rows count and values come straight from
     * that list.
     */
    private static final class Rows implements ResultData2D {
        private final List<Object[]> rows;

        Rows(List<Object[]> rows) {
            this.rows = rows;
        }

        public int getRowCount() {
            return rows.size();
        }

        public Integer[] getColumnsInitiallyVisible() {
            return null;
        }

        public Integer[] getColumnsRequired() {
            return null;
        }

        public String[] getColumnHeaders() {
            return new String[] { "Catalog", "ID" };
        }

        public Class getColumnClass(int columnIndex) {
            // Any index other than 0 is reported as Integer, matching the ID column.
            return columnIndex == 0 ? String.class : Integer.class;
        }

        public boolean hasPreferredSortColumn() {
            return true;
        }

        public int getPreferredSortColumn() {
            return 0;
        }

        public boolean getPreferredSortAscending() {
            return true;
        }

        public Format getCellFormat(int columnIndex) {
            return null;
        }

        public TableCellRenderer getCellRenderer(int columnIndex) {
            // A new renderer is created for every call; the column index is not used.
            return new DefaultTableCellRenderer();
        }

        public ResultData2DRow getValueAt(int row) {
            // The cell is read only when a column is asked for, so a bad row index fails at that
            // point and not here.
            return column -> rows.get(row)[column];
        }
    }
}
