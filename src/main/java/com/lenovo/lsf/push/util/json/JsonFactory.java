/*
 * Turns flat JSON objects into beans by setting public fields through reflection. It also picks a
 * writer for toJson by the runtime type of the value. Parsing handles only string and boolean
 * fields, plus four list fields with fixed names.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.NacData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFactory {
	
	private static JsonFactory factory;

	public static JsonFactory getInstance() {
		if (factory == null) {
			factory = new JsonFactory();
		}

		return factory;
	}
	
	/**
	 * A malformed json string throws JSONException. If creating the bean fails, the result is
	 * null. If a later field fails, the bean comes back with only the fields set before the
	 * failure.
	 */
	public static <T> T fromJson(Class<T> type, String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		T javaBean = null;
		Field[] fields = type.getFields();
		Log.i("JsonFactory.parseJson2Bean", "fields:" + fields.length + "|object:"
				+ obj);
		try {
			javaBean = type.newInstance();
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				Log.i("JsonFactory.parseJson2Bean", "name:" + fieldName);
				if (obj.has(fieldName)) {
					if (obj.getString(fieldName) != null) {
						// These field names hold arrays of AppInstall items, and nacDataList holds
						// NacData items. All other fields take the value as text.
						if (fieldName.equalsIgnoreCase("appInstalls")
								|| fieldName.equalsIgnoreCase("appDownloads")
								|| fieldName.equalsIgnoreCase("engineUpgrades")) {
							fields[i].set(javaBean,
									parseList(AppInstall.class, obj, fieldName));
						} else if (fieldName.equalsIgnoreCase("nacDataList")) {
							fields[i].set(javaBean,
									parseList(NacData.class, obj, fieldName));
						} else {
							setValue(fields[i], javaBean, obj.getString(fieldName));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.i("JsonFactory.parseJson2Bean", "e:" + e);
		}
		return javaBean;
	}
	
	/** A value read as text, into a String or a boolean field. */
	private static void setValue(Field field, Object bean, String value) throws IllegalAccessException {
		// Boolean.valueOf gives true only for "true", ignoring case. Any other non-boolean field
		// type must accept a String.
		field.set(bean, field.getType() == boolean.class ? (Object) Boolean.valueOf(value) : value);
	}

	public static String toJson(Object o) throws IllegalAccessException {
		Log.i("JsonFactory.toJson","o:" + o);
		return getSerializer(o).serialize(o);
	}

	/**
	 * Parses each array element into a new instance of clazz, setting its declared fields from the
	 * element's matching keys. A missing key, or an element that is not an object, ends the loop,
	 * and the items parsed so far are returned.
	 */
	private static List<Object> parseList(Class clazz, JSONObject obj, String key) {
		List<Object> result = new ArrayList<Object>();
		try {
			JSONArray array = obj.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				JSONObject resultList = array.getJSONObject(i);
				Object item = clazz.newInstance();
				Field[] fields = clazz.getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					String fieldName = fields[j].getName();
					if (resultList.has(fieldName)) {
						if (resultList.getString(fieldName) != null) {
							setValue(fields[j], item, resultList.getString(fieldName));
						}
					}
				}
				result.add(item);
			}
		} catch (Exception e) {
			Log.i("JsonFactory.getList","json:" + e);
		}
		Log.i("JsonFactory.getList","list:" + result);
		return result;
	}
	
	/**
	 * A new writer is made on every call because each writer collects its output in its own
	 * buffer. Reusing one would append to its earlier output. The order of the checks matters:
	 * null comes first, and primitive arrays are not Object[], so they fall through to
	 * ObjectWriter.
	 */
	public static JsonSerializer getSerializer(Object o) {
		if (o == null)
			return new NullWriter(Objects.requireNonNull(getInstance()));
		if ((o instanceof Boolean))
			return new BooleanWriter(Objects.requireNonNull(getInstance()));
		if ((o instanceof Object[]))
			return new ArrayWriter(Objects.requireNonNull(getInstance()));
		if ((o instanceof List))
			return new ListWriter(Objects.requireNonNull(getInstance()));
		if ((o instanceof Set))
			return new SetWriter(Objects.requireNonNull(getInstance()));
		if ((o instanceof Map)) {
			return new MapWriter(Objects.requireNonNull(getInstance()));
		}
		
		return new ObjectWriter(Objects.requireNonNull(getInstance()));
	}
}
