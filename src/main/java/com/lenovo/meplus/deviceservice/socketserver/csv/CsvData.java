/*
 * Grid of string cells addressed by zero-based row and column.
 */
package com.lenovo.meplus.deviceservice.socketserver.csv;

public interface CsvData {

	public int getColumnCount();

	public String getCell(int row, int column);

	public void setCell(int row, int column, String value);

	public int getRowCount();

}
