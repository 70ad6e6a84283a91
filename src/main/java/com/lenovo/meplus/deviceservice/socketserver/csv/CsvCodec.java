/*
 * Converts between delimiter-separated text streams and a CsvData grid, using a field separator
 * and a text delimiter that may each be several characters long. read passes each input line to
 * parseLine and stores the fields by row and column. parseLine tracks whether it is inside a
 * delimited span and turns a doubled delimiter back into one. write visits every cell in the
 * grid's row and column range, wraps values through escapeField and joins them with the separator.
 * Both read and write close the stream they are given.
 */
package com.lenovo.meplus.deviceservice.socketserver.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CsvCodec implements CsvIo {

	private final char[] delimiter;

	/**
	 * The delimiter written twice in a row; inside a delimited span parseLine reads it as one
	 * literal delimiter.
	 */
	private final char[] escapedDelimiter;

	private final char[] separator;

	/**
	 * All instance variables are final and are only read after construction,
	 * so an instance can be shared between threads.
	 * 
	 * @param separator
	 *            字段分隔符
	 * @param delimiter
	 *            文本分隔符
	 */
	public CsvCodec(String separator, String delimiter) {
		// Empty patterns are rejected: an empty pattern would match at every position in matchesAt
		// and replaceAll, and the scanning loops would stop advancing.
		if (separator == null || separator.length() < 1)
			throw new IllegalArgumentException("Invalid field separator: ["
					+ separator + "]");
		if (delimiter == null || delimiter.length() < 1)
			throw new IllegalArgumentException("Invalid text delimiter: ["
					+ delimiter + "]");
		this.delimiter = delimiter.toCharArray();
		this.escapedDelimiter = (delimiter + delimiter).toCharArray();
		this.separator = separator.toCharArray();
	}

	/**
	 * 获得字段分隔符
	 * @return 分隔符
	 */
	public String getSeparator() {
		return new String(this.separator);
	}

	/**
	 * 获得文本分隔符
	 * @return 分隔符
	 */
	public String getDelimiter() {
		return new String(this.delimiter);
	}

	/**
	 * 对字段值进行处理，主要为将原值中所有的文本分隔符替换为连续两个文本分隔符，新值两边各添加一个文本分隔符（如果新值中有分隔符或原值中有文本分隔符的话）
	 * @param value 字段值
	 * @return 转换后的字段值
	 */
	private String escapeField(String value) {
		// value must be non-null. Both checks look at the original value, before any doubling.
		// Example with "," and "\"": a,"b becomes a,""b and is then wrapped as "a,""b".
		boolean needSeperator = value.contains(this.getSeparator());
		boolean needDelimiter = value.contains(this.getDelimiter());
		if(needDelimiter) {//如果需要添加文本分隔符，则对原值中的所有文本分隔符进行转义
			value = replaceAll(value, this.getDelimiter(), this.getDelimiter()+this.getDelimiter());
		}
		if(needSeperator || needDelimiter) {//如果新值中有分隔符或原值中有文本分隔符的话，前后各添加一个文本分隔符
			value = this.getDelimiter() + value + this.getDelimiter();
		}
		return value;
	}

	/**
	 * 将原字符串中所有指定的字串替换为新的字串
	 * @param original 原字符串
	 * @param searched 需要搜索的字串
	 * @param replacement 替换字串
	 * @return 原字符串中所有指定的字串进行了替换后的字符串
	 */
	private String replaceAll(String original, String searched, String replacement) {
		// Copies the text between matches and appends the replacement. begin then jumps past the
		// match, so replaced text is never scanned again. searched must be non-empty, or indexOf
		// keeps finding the same position.
		StringBuilder destination = new StringBuilder(original.length());
		int begin = 0;
		int found = 0;
		do {
			found = original.indexOf(searched, begin);
			if(found > -1) {
				destination.append(original.substring(begin, found)).append(replacement);
				begin = found + searched.length();
			} else {
				destination.append(original.substring(begin));
			}
		} while(found > -1);
		return destination.toString();
	}

	/**
	 * 判断字符串在指定位置是否以某个标记开头
	 * @param chars 字符串的字符数组
	 * @param pattern 标记的字符数组
	 * @param startPos 开始检查的位置
	 * @return true-包含指定标记
	 */
	private boolean matchesAt(char[] chars, char[] pattern, int startPos) {
		// Returns false when the pattern would run past the end of chars, because j then stops
		// short of pattern.length.
		int j = 0;
		while (j < pattern.length && startPos + j < chars.length) {
			if (chars[startPos + j] != pattern[j]) {
				return false;
			}
			j++;
		}
		return j == pattern.length;
	}

	/**
	 * 拆分字符串，生成多个字段
	 * @param line 字符串
	 * @return 分隔后的多个字段
	 */
	private List<String> parseLine(String line) {
		List<String> splits = new ArrayList<String>();
		char[] chars = line.toCharArray();
		StringBuilder field = new StringBuilder();
		boolean insideDelimiter = false;
		// Trace with "," and "\"": x,"y,""z" gives "x" at the first comma, then a span where the
		// comma is kept and "" becomes one quote, so the fields are [x, y,"z].
		for (int i = 0; i < line.length(); i++) {
			// The separator is tested before the delimiter, so outside a span a separator always
			// ends the field. Inside a span it falls through and is kept as text.
			if (!insideDelimiter && matchesAt(chars, this.separator, i)) {//如果不是在文本分隔符内部，且接下来就是字段分隔符的话
				splits.add(field.toString());//则数组多添加一项（即字段值）
				field = new StringBuilder();
				i += this.separator.length - 1;//指针滑过分隔符
			} else if (matchesAt(chars, delimiter, i)) {//如果接下来就是文本分隔符的话
				// Outside a span a delimiter opens one, so a doubled delimiter there toggles twice
				// and adds nothing. Inside a span only a delimiter that is not doubled closes it.
				if (!insideDelimiter || !matchesAt(chars, escapedDelimiter, i)) {//如果不是在文本分隔符内部，或接下来并不是转义的文本分隔符的话
					insideDelimiter = !insideDelimiter;
					i += this.delimiter.length - 1;//指针滑过分隔符
				} else {
					field.append(delimiter);
					i += this.escapedDelimiter.length - 1;//指针滑过转义的分隔符
				}
			} else {//其它内容则添加到当前字段中
				field.append(chars[i]);
			}
		}
		// A trailing empty field is dropped: "a," yields just [a], and an empty line yields no
		// fields at all.
		String lastField = field.toString();
		if (lastField != null && lastField.length() > 0) {
			splits.add(lastField);
		}
		return splits;
	}

	@Override
	public void read(CsvData data, InputStream in) throws IOException {
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		int row=0;
		// Parsing is per line and the span state resets each time, so a delimited value containing
		// a line break is split across two rows.
		while ((line = br.readLine()) != null) {
			// An empty line sets no cell but still uses up a row index.
			List<String> fields = parseLine(line);
			int col=0;
			for(String field : fields) {
				data.setCell(row, col, field);
				col ++;
			}
			row ++;
		}
		br.close();
		in.close();
	}


	@Override
	public void write(CsvData data, OutputStream out) throws IOException {
		// Text is encoded with the platform default charset, and println ends each row with the
		// system line separator.
		PrintWriter pw = new PrintWriter(out);
		for(int row = 0; row < data.getRowCount(); row++) {
			for(int col = 0; col < data.getColumnCount(); col++) {
				// getCell must return non-null here, since escapeField calls contains on the
				// value.
				String v = data.getCell(row, col);
				v = this.escapeField(v);
				pw.print(v);
				if(col < data.getColumnCount() - 1) {
					pw.print(this.getSeparator());//最后一列不用加分隔符
				}
			}
			pw.println();//每行结束后，加回车换行
		}
		pw.close();
		out.close();
	}
}
