/*
 * Collects the text content of XML elements into a map keyed by element local name during a SAX
 * parse. startElement records the current tag, characters appends text chunks to that tag's entry,
 * and endElement clears the tag. The map holds one value per name, so repeated elements with the
 * same name have their text joined into one entry. getParseData returns the live map.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 向外部提供一个即时拼接数据的接口
 * 以适应部分数据不完整现象
 * 根据约定，成功返回T,或返回F
 * Status:状态码，No:逻辑错误码，Error:API错误
 */
public class MyHandler extends DefaultHandler {

  public static String TAG_ERROR;
  public static final String TAG_NO = "No";
  public static final String VAL_FALSE = "F";
  public static String VAL_TRUE;
  public static final String TAG_STATUS = "Status";
  public static final String TAG_URL = "Url";
  private static final String TAG = "PAY_SDK";
  private String mCurrentTAG;
  private Map<String, String> data = new HashMap<String, String>();

  /**
   * The constructor rewrites static fields shared by every reader of MyHandler: false sets
   * TAG_ERROR to Error, true sets it to ErrorCode, and the handler built last decides what all
   * callers see.
   */
  public MyHandler(boolean afterRegister) {
    VAL_TRUE = "T";
    TAG_ERROR = "Error";
    if (afterRegister) {
      VAL_TRUE = "T";
      TAG_ERROR = "ErrorCode";
    }
  }

  public void characters(char[] ch, int start, int length) {
    String val = new String(ch, start, length);
    Log.i(TAG, val);
    // 数据不完整时拼接
    if (data.containsKey(mCurrentTAG))
      val = data.get(mCurrentTAG) + val;
    // A parser may split one text node across calls, e.g. "12" then "34" stored as "1234"; text
    // after endElement is stored under the null key, which HashMap accepts.
    data.put(mCurrentTAG, val);
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    Log.i(TAG, "end-->" + localName);
    mCurrentTAG = null;
  }

  public Map<String, String> getParseData() {
    return data;
  }

  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    Log.i(TAG, "start-->" + localName);
    mCurrentTAG = localName;
  }

}
