package com.lenovo.meplus.deviceservice.webserver.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the {@link CsvTable} interface.
 * <p>
 * <strong>WARNING:</strong> This class is not synchronized and is therefore not suited for access from multiple threads.
 */
public class DefaultCsvTable implements CsvTable {

	/** The cells of the table */
	private Map<Integer, Map<Integer, String>> cells;

	/** The column count */
	private int columnCount;

	/** The row count */
	private int rowCount;

	/**
	 * The format for the table
	 */
	private CsvFormat format;

	/**
	 * Create the empty table. This constructor is only created so that this can be accessed through {@link CsvTableFactory}.
	 */
	protected DefaultCsvTable(CsvFormat format) {
		// Sparse storage: row index maps to column index maps to text, so cells never set take no
		// space.
		cells = new HashMap<Integer, Map<Integer, String>>();
		columnCount = 0;
		rowCount = 0;
		this.format = format;
	}

	/**
	 * Get the count of columns
	 * 
	 * @return The number of columns
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Get the cell content
	 */
	public String getCell(int row, int column) {
		// Range check
		if (row >= rowCount || column >= columnCount) {
			throw new IndexOutOfBoundsException("Invalid CSV position: [" + row + "," + column + "]");
		}

		// Pick a row
		Map<Integer, String> columns = cells.get(row);
		// Cells inside the bounds that were never set read as an empty string, so short rows look
		// padded.
		if (columns != null) {

			// Try to pick a column within the row
			String content = columns.get(column);
			if (content != null) {
				// We got a column value: return it
				return content;
			}
		}

		// If we caught no existing content, then we return an empty string
		return "";
	}

	/**
	 * Set the cell content
	 */
	public void setCell(int row, int column, String content) {

		// Try to obtain the desired row
		Map<Integer, String> columns = cells.get(row);
		// Rows are created on first write. The counts below only grow, to the highest index plus
		// one: setCell(4, 2, x) on an empty table gives 5 rows and 3 columns for every row.
		if (columns == null) {

			// We found no existing row -> add one
			columns = new HashMap<Integer, String>();
			cells.put(row, columns);
		}

		// Add content to the list of columns
		columns.put(column, content);

		// Update column and row counts
		columnCount = Math.max(columnCount, column + 1);
		rowCount = Math.max(rowCount, row + 1);
	}

	/**
	 * @return The rowCount
	 */
	public int getRowCount() {
		return rowCount;
	}
}
