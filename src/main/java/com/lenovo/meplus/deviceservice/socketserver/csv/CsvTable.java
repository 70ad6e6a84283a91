/*
 * Sparse string grid that keeps only the cells set through setCell, in hash maps keyed first by
 * row and then by column. Its row and column counts grow to cover the highest index ever set.
 * getCell checks bounds against those counts and returns an empty string for unset cells inside
 * them, so a ragged table reads as rectangular.
 */
package com.lenovo.meplus.deviceservice.socketserver.csv;

import java.util.HashMap;
import java.util.Map;

public class CsvTable implements CsvData {
	/**
	 * 记录表中所有值，键是序号，取值从0开始。
	 */
	private Map<Integer, Map<Integer, String>> cells = new HashMap<Integer, Map<Integer, String>>();
	/**
	 * 所有行中最大的那个列数
	 */
	private int columnCount = 0;
	/**
	 * 总行数
	 */
	private int rowCount = 0;

	private CsvIo io;
	protected  CsvTable(CsvIo io) {
		this.io = io;
	}

	/**
	 * 获得总列数。因为每行所包含的列数不一定相同，所以总列数是所有行中包含最多列数的哪一行的列数。
	 * @return 总列数
	 */
	@Override
	public int getColumnCount() {
		return this.columnCount;
	}

	/**
	 * 读取某一项
	 * @param row 第几行，行号从0开始
	 * @param column 第几列，列号从0开始
	 * @return 值
	 */
	@Override
	public String getCell(int row, int column) {
		// Only upper bounds are checked; a negative index passes this test and yields "" unless a
		// cell was set there.
		if(row >= rowCount || column >= columnCount) {
			throw new IndexOutOfBoundsException("Invalid CSV position: [" + row + "," + column + "]");
		}

		Map<Integer, String> data = cells.get(row);
		if(data != null) {
			String value = data.get(column);
			if(value != null) {
				return value;
			}
		}
		return "";
	}

	/**
	 * 更新某一项
	 * @param row 第几行，行号从0开始
	 * @param column 第几列，列号从0开始
	 * @param value 新值
	 */
	@Override
	public void setCell(int row, int column, String value) {
		Map<Integer, String> data = cells.get(row);
		if(data == null) {
			data = new HashMap<Integer, String>();
			cells.put(row, data);
		}
		data.put(column, value);
		// Example: setCell(2, 4, "x") on an empty table sets rowCount to 3 and columnCount to 5,
		// and every other cell in that range reads as "".
		this.columnCount = Math.max(this.columnCount, column + 1);
		this.rowCount = Math.max(this.rowCount, row + 1);
	}

	/**
	 * 获得总行数
	 * @return 总行数
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}
}
