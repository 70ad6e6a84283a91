package com.lenovo.meplus.deviceservice.webserver.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats data to read and write from a CSV file.
 */
public class CsvFormatter implements CsvFormat {

	/** The delimiter */
	private final char[] quoteChars;
	/**
	 * Two quotes in a row; inside a quoted field they stand for one literal quote.
	 */
	private final char[] doubledQuoteChars;

	/** The separator */
	private final char[] separatorChars;

	/**
	 * Create the parser
	 * 
	 * @param fieldSeparator
	 *            The cell separator. This is typically a single character.
	 * @param textDelimiter
	 *            The text delimiter. This is typically a single character.
	 */
	public CsvFormatter(String fieldSeparator, String textDelimiter) {
		// Check arguments
		if (fieldSeparator == null || fieldSeparator.length() < 1) {
			throw new IllegalArgumentException("Invalid field separator: [" + fieldSeparator + "]");
		}
		if (textDelimiter == null || textDelimiter.length() < 1) {
			throw new IllegalArgumentException("Invalid text delimiter: [" + textDelimiter + "]");
		}

		// Continue
		this.quoteChars = textDelimiter.toCharArray();
		this.doubledQuoteChars = (textDelimiter + textDelimiter).toCharArray();
		this.separatorChars = fieldSeparator.toCharArray();
	}

	/**
	 * Quote a field so that it can be used in a raw CSV format
	 * 
	 * @param field
	 *            The field
	 * @return The quoted field content
	 */
	private String quoteField(String field) {
		// Find out what to escape
		boolean separatorEscaped = field.contains(getSeparator());
		boolean quoteEscaped = field.contains(getQuote());

		// Replace quotes with 2 quotes
		if (quoteEscaped) {
			// Quotes are doubled before wrapping, or the wrapping quotes would be doubled too: a"b
			// becomes "a""b".
			field = replaceAll(field, getQuote(), getQuote() + getQuote());
		}

		// Add quotes if any escaping is required
		if (separatorEscaped || quoteEscaped) {
			// Only fields holding a separator or a quote are wrapped. a,b becomes "a,b"; plain
			// text is left as is.
			field = getQuote() + field + getQuote();
		}

		// Return the field
		return field;
	}

	/**
	 * Replace all occurrences of one substring with another substring
	 * 
	 * @param original
	 *            Original string
	 * @param pattern
	 *            Substring to be replaced
	 * @param replace
	 *            Substring to replace with
	 * @return String with substrings replaced
	 */
	private String replaceAll(String original, String pattern, String replace) {
		// Literal, not regex, replacement. The pattern must be non-empty or the loop never ends.
		// Here it is always the quote, which the constructor keeps non-empty.
		final int len = pattern.length();
		int found = -1;
		int start = 0;

		StringBuilder sb = new StringBuilder(original.length());

		while ((found = original.indexOf(pattern, start)) > -1) {
			sb.append(original.substring(start, found)).append(replace);
			// Scanning resumes after the match, so a replacement that contains the pattern, like "
			// to "", is not rescanned.
			start = found + len;
		}

		sb.append(original.substring(start));

		return sb.toString();
	}

	/**
	 * Are the characters starting at offset in dataChars equal to all those in matchChars?
	 * 
	 * @param dataChars
	 *            source
	 * @param matchChars
	 *            pattern
	 * @param offset
	 *            into source
	 * @return true if the whole pattern matches at the offset
	 */
	private boolean matchesAt(char[] dataChars, char[] matchChars, int offset) {
		for (int i = 0; i < matchChars.length; i++) {

			// A pattern running past the end of the data does not match.
			if ((offset + i) >= dataChars.length) {
				return false;
			}

			if (dataChars[offset + i] != matchChars[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Parse a line containing a CSV string
	 * 
	 * @param line
	 *            A CSV string
	 * @return The CSV fields as a list.
	 */
	private List<String> parseLine(String line) {

		List<String> fields = new ArrayList<String>();
		char[] sourceChars = line.toCharArray();

		StringBuilder fieldBuilder = new StringBuilder();
		boolean quoted = false;

		for (int i = 0; i < line.length(); i++) {

			// Outside quotes a separator ends the field. Inside quotes it is kept as text, so
			// x,"y,z" gives [x, y,z].
			if (!quoted && matchesAt(sourceChars, separatorChars, i)) {
				fields.add(fieldBuilder.toString());
				fieldBuilder = new StringBuilder();
				
				// Skips the rest of a multi-character token; the loop adds the final step.
				i += (separatorChars.length - 1);

			} else if (matchesAt(sourceChars, quoteChars, i)) {

				// Within a quoted field a doubled quote yields one quote rather than closing the
				// field. Outside quotes, any quote opens quoting, even mid-field.
				if (quoted && matchesAt(sourceChars, doubledQuoteChars, i)) {
					fieldBuilder.append(quoteChars);

					i += doubledQuoteChars.length - 1;
				} else if (quoted) {
					quoted = false;

					i += quoteChars.length - 1;
				} else {
					quoted = true;

					i += quoteChars.length - 1;
				}
			} else {
				fieldBuilder.append(sourceChars[i]);
			}
		}

		// Add the element (if any)
		String lastField = fieldBuilder.toString();
		// A trailing empty field is dropped: a,b, gives [a, b], and an empty line gives no fields.
		if (lastField != null && lastField.length() > 0) {
			fields.add(lastField);
		}

		return fields;
	}

	/**
	 * @return The separator
	 */
	public String getSeparator() {
		return new String(separatorChars);
	}

	/**
	 * {@inheritDoc}
	 */
	public void read(CsvTable table, InputStream input) throws IOException {

		// Try to read from input
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		try {

		// Continue supplying content
		int currentRow = 0;
		String line = null;
		// Each line is one row, so a quoted field cannot span lines. Blank lines still advance the
		// row index but set no cell. InputStreamReader here uses the platform default charset.
		while ((line = br.readLine()) != null) {

			// Parse a line
			int currentColumn = 0;
			for (String content : parseLine(line)) {
				table.setCell(currentRow, currentColumn, content);

				// Increase column
				currentColumn++;
			}

			// Get the next line
			currentRow++;
		}

		} finally {
			// Ready
			br.close();
			// Closes the caller's stream as well.
			input.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(CsvTable table, OutputStream output) throws IOException {

		// Try to write to the output
		PrintWriter pw = new PrintWriter(output);

		// Go through the rows
		for (int currentRow = 0; currentRow < table.getRowCount(); currentRow++) {

			// Put in the columns
			for (int currentColumn = 0; currentColumn < table.getColumnCount(); currentColumn++) {
				// Every row is written out to the table-wide column count; unset cells come out
				// empty.
				String content = table.getCell(currentRow, currentColumn);
				pw.print(quoteField(content));

				// Put in separator if required
				if (currentColumn < (table.getColumnCount() - 1)) {
					pw.print(getSeparator());
				}
			}

			// End the row
			pw.println();
		}

		// Finish
		pw.close();
		// The caller's stream is closed on return and cannot be written to afterwards.
		output.close();
		if (pw.checkError()) {
			throw new IOException("Failed to write CSV output");
		}
	}

	/**
	 * @return The delimiter
	 */
	public String getQuote() {
		return new String(quoteChars);
	}
}
