/*
 * Helpers for the payment pages. confirm answers a WebView JsResult through a two-button dialog.
 * parseLpsust and parseLpsustInLog mask lpsust values before they are logged. parserXml builds a
 * bean from XML, using reflection on its public fields and String setters.
 */
package com.lenovo.lsf.payment.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Xml;
import android.view.KeyEvent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日志过滤工具类.
 * 
 * 
 */
public class PayUtil {
	
	private final static String TAG = "PAY_SDK";
	/**
	 * 收银台设置 确定和取消按钮的事件实现
	 * @param context
	 * @param result
	 * @param json
	 * @throws Exception
	 */
	public static void confirm(final android.content.Context context,
			final android.webkit.JsResult result, JSONObject json)
			throws Exception{
		// A missing key throws here, before any dialog appears, so the JsResult is left unanswered
		// by this method.
		String title = json.getString("title");
		String message = json.getString("message");
		String button1 = json.getString("button1");
		String button2 = json.getString("button2");
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 点button
		builder.setTitle(title).setPositiveButton(button1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					};
				}).setNegativeButton(button2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setMessage(message);
		// 点返回键
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					result.cancel();
				}
				// Returning false leaves the key to default handling, which also dismisses the
				// dialog.
				return false;
			}
		});
		builder.show();
	}

	/**
	 * 遮蔽lpsust,只保留首尾少量字符
	 * 
	 * @param lpsust
	 * @return
	 */
	public static String parseLpsust(String lpsust) {
		StringBuffer sb = new StringBuffer();
		// Examples: null or blank gives "null". "abcdef" gives "a***f". "0123456789AB" (12 chars)
		// gives the first 3, ten stars, then the last 6: "012**********6789AB".
		if (lpsust == null || lpsust.trim().equals("")) {
			sb.append("null");
		} else {
			if (lpsust.length() < 10) {
				sb.append(lpsust.substring(0, 1)).append("***")
						.append(lpsust.substring(lpsust.length() - 1));
			} else {
				sb.append(lpsust.substring(0, 3)).append("**********")
						.append(lpsust.substring(lpsust.length() - 6, lpsust.length()));
			}
		}
		return sb.toString();
	}

	public static String parseLpsustInLog(String input) {
		try {
			// The value runs up to the next & or the end; each occurrence is replaced. An empty
			// value becomes "lpsust=null", and a null input throws, is logged and is returned
			// unchanged.
			Pattern p = Pattern.compile("lpsust=([^&]*)");
			String temp = "";
			Matcher m = p.matcher(input);
			if (m.find()) {
				StringBuffer out = new StringBuffer();
				do {
					temp = "lpsust=" + parseLpsust(m.group(1));
					// Quoted so a $ or \ in the masked value isn't read as a group reference.
					m.appendReplacement(out, Matcher.quoteReplacement(temp));
				} while (m.find());
				m.appendTail(out);
				input = out.toString();
			}
		} catch (Exception e) {
			Log.i(TAG,"",e);
		}
		return input;
	}

	/**
	 * 解析XML
	 * 
	 * @param clazz
	 * @param xmlStream
	 * @return
	 */
	public static Object parserXml(Class<?> clazz, InputStream xmlStream) {
		Object returnObj = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			pullParser.setInput(xmlStream, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = pullParser.getEventType();
			returnObj = null;
			// Tags before the element named like the class are ignored, because returnObj is still
			// null. Each later tag is read with nextText, which consumes up to its end tag, and is
			// passed to setFields. The method returns at the matching end tag; after an exception
			// the partly filled object is returned.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				Log.i(TAG, "------------------->" + eventType);
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.i(TAG, "------------------->START_DOCUMENT");
					break;
				case XmlPullParser.START_TAG:
					Log.i(TAG, "------------------->START_TAG");
					String nodeName = pullParser.getName();
					Log.i(TAG, "nodeName=" + nodeName);
					if (nodeName.equals(clazz.getSimpleName())) {

						// Needs a public no-argument constructor; a second such element starts a
						// fresh object.
						returnObj = clazz.newInstance();

					}
					if (returnObj != null
							&& !nodeName.equals(clazz.getSimpleName())) {
						setFields(returnObj, new String[] { nodeName,
								pullParser.nextText() });
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals(clazz.getSimpleName())) {
						return returnObj;
					}
					break;
				}
				eventType = pullParser.next();
			}
			xmlStream.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return returnObj;
	}

	/**
	 * 根据类以及属性名反射出相应的set方法进行赋值
	 * 
	 * @param obj
	 * @param filds
	 */
	@SuppressWarnings("rawtypes")
	private static void setFields(Object obj, String[] filds) {
		// Only public fields are checked. A setter that is missing, or that doesn't take a single
		// String, is logged and the field stays unset.
		Class clazz = obj.getClass();
		Field[] fields = clazz.getFields();
		for (Field field : fields) {
			if (field.getName().equals(filds[0])) {
				if (filds[1] != null) {
					try {
						clazz.getMethod(
								"set"
										+ field.getName().substring(0, 1)
												.toUpperCase()
										+ field.getName().substring(1),
								String.class).invoke(obj, filds[1]);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}
	}

}
