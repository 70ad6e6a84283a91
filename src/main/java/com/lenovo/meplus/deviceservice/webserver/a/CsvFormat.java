package com.lenovo.meplus.deviceservice.webserver.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for formatting data into a table representation.
 */
public interface CsvFormat {

	/**
	 * Format data from a csv file as a table format
	 * 
	 * @param table
	 *            The table
	 * @param input
	 *            The input data
	 * @throws java.io.IOException
	 */
	void read(CsvTable table, InputStream input) throws IOException;

	/**
	 * Write a table as a csv file
	 * 
	 * @param table
	 *            The table
	 * @param output
	 *            The output data
	 * @throws java.io.IOException
	 */
	void write(CsvTable table, OutputStream output) throws IOException;

}
