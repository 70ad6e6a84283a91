package com.lenovo.meplus.deviceservice.webserver.a;

/**
 * A table read from a file.
 */
public interface CsvTable {

	/** @return The number of columns in the table. */
	int getColumnCount();

	/** @return The number of rows in the table. */
	int getRowCount();

	/**
	 * Get the content of a particular cell.
	 * 
	 * @param row
	 *            The row
	 * @param col
	 *            The column
	 * @return The cell content or an empty string, if the cell is empty
	 */
	String getCell(int row, int col);

	/**
	 * Set a cell value.
	 * 
	 * @param row
	 *            The row
	 * @param col
	 *            The column
	 * @param content
	 *            The content
	 */
	void setCell(int row, int col, String content);

}
