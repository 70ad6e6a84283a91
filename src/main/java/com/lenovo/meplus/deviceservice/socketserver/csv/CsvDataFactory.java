/*
 * Builds an empty CsvTable backed by a comma-separated, double-quote-delimited CsvCodec.
 */
package com.lenovo.meplus.deviceservice.socketserver.csv;

public class CsvDataFactory {

	public static CsvData createTable() {
		return new CsvTable(new CsvCodec(",", "\""));
	}
}
