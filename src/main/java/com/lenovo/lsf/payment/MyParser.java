/*
 * Parses XML from a stream, reader or string with SAX, feeding events to a MyHandler and returning
 * the map it filled. Each call builds a fresh namespace-aware parser, turns off external entities,
 * parses, then reads the handler's map. Any exception is logged and null is returned, so callers
 * must check for null. The map belongs to the handler, so parsing twice with one handler merges
 * both results into one map.
 */
package com.lenovo.lsf.payment;

import android.util.Log;

import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MyParser {
	private static final String tag = "PAY_SDK";

	/*
	 * 解析器，传入Reader和Handler，根据Handler指定的规则解析返回的数据，并将数据返回. 调用后，记得释放Handler
	 */
	public static Map<String, String> Parse(InputStream in, MyHandler handler) {
		// InputStreamReader decodes with the platform default charset; closing the reader later
		// also closes this stream.
		return Parse(new InputStreamReader(in), handler);
	}

	public static Map<String, String> Parse(Reader rdr, MyHandler handler) {
		Map<String, String> data = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // MyHandler reads the local names
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(handler);
			InputSource urlis = new InputSource(rdr);
			xmlReader.parse(urlis);
			data = handler.getParseData();
			// close runs only on the path where parsing succeeded.
			rdr.close();
		} catch (Exception e) {
			Log.e(tag, "ParsingXMLError", e);
		}
		// Stays null when anything above threw.
		return data;
	}

	public static Map<String, String> Parse(String data, MyHandler handler) {
		Map<String, String> result;
		CharArrayReader rdr;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // MyHandler reads the local names
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(handler);
			// A null string throws here inside the try, so it is logged and null is returned
			// rather than propagating.
			rdr = new CharArrayReader(data.toCharArray());
			InputSource urlis = new InputSource(rdr);
			xmlReader.parse(urlis);
			result = handler.getParseData();
			rdr.close();
		} catch (Exception e) {
			Log.e(tag, "ParsingXMLError", e);
			result = null;
		}
		return result;
	}

	// Keeps external entities from being resolved; readers without these features parse as before.
	private static void disableExternalEntities(XMLReader xmlReader) {
		// If the first setFeature throws, the catch skips the second one as well.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ignored) {
		}
	}

}
