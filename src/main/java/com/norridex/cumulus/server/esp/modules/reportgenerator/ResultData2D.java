package com.norridex.cumulus.server.esp.modules.reportgenerator;

import java.text.Format;

import javax.swing.table.TableCellRenderer;

/**
 * A table of report results. Rows are fetched by index, and each column has its own header, class,
 * format and renderer.
 */
public interface ResultData2D
{
	/**
	 * One row of the table; its cells are read through getValueAt(int col), not through
	 * ResultData2D.
	 */
	interface ResultData2DRow
	{
		/**
		 * get the cell value at the specific column.
		 * It can be useful to override toString for non-trivial object or e.g. to give some additional
		 * information back.
		 *
		 * @param col index of the column. If <code>columnsVisible</code> is specified from the result set,
		 * 	the row must return only these columns. If <code>columnsVisible</code> is not specified,
		 * 	all columns in <code>getColumnHeaders</code> must be returned.
		 *
		 * @return a visual representation of the object at specified row/column position
		 */
		Object getValueAt(int col);
	}

	int getRowCount();

	/**
	 * specifies which column should be by default visible in GUI.
	 * It is very useful when number of columns is too large.
	 *
	 * @return indices of columns that should be visible. All columns are visible if <code>null</code>. If no
	 * 	column shall be shown, return an empty array.
	 */
	Integer[] getColumnsInitiallyVisible();

	/**
	 * Returns the indices of columns that should be present in each row. ALL columns are returned if <code>null</code>.
	 * If no column shall be shown, return an empty array.
	 */
	Integer[] getColumnsRequired();

	/**
	 * @return the headers of all columns. If <code>getColumnsInitiallyVisible</code> is specified, than
	 * 	this array has to have the same or a greater length as
	 * 	<code>getColumnsInitiallyVisible</code>.
	 */
	String[] getColumnHeaders();

	Class getColumnClass(int columnIndex);

	boolean hasPreferredSortColumn();

	/**
	 * @return index of the column that should be used as default sort key.
	 * 	The value is valid only if <code>hasPreferredSortColumn()</code> is
	 * 	<code>true</code>.
	 */
	int getPreferredSortColumn();

	/**
	 * @return <code>true</code> if sort must be ascending.
	 * 	The value is valid only if <code>hasPreferredSortColumn()</code> is <code>true</code>.
	 */
	boolean getPreferredSortAscending();

	/**
	 * Format used to render the cell value in the GUI table.
	 *
	 * @return Can be <code>null</code> if <code>getCellRenderer</code> returns not <code>null</code>
	 */
	Format getCellFormat(int columnIndex);

	/**
	 * Paired with getCellFormat: getCellFormat may return null only when this returns non-null, so
	 * at least one of the two must be given for each column.
	 */
	TableCellRenderer getCellRenderer(int columnIndex);

	/**
	 * Returns the whole row; read single cells through ResultData2DRow.getValueAt with a column
	 * index.
	 */
	ResultData2DRow getValueAt(int row);
}
