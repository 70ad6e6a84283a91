/*
 * read fills a CsvData from a stream; write serialises a CsvData to a stream.
 */
package com.lenovo.meplus.deviceservice.socketserver.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CsvIo {

	public void read(CsvData data, InputStream in) throws IOException;

	public void write(CsvData data, OutputStream out) throws IOException;

}
