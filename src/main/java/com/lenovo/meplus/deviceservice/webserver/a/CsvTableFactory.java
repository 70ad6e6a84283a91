package com.lenovo.meplus.deviceservice.webserver.a;

/**
 * Utility class for creating table representations
 */
public class CsvTableFactory {

	/**
	 * @return A default CsvTable
	 */
	public static CsvTable create() {
		// A comma separates fields and a double quote delimits text.
		return new DefaultCsvTable(new CsvFormatter(",", "\""));
	}
}
