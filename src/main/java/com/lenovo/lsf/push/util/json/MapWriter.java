/*
 * Writes a Map's entries as unquoted key:value pairs inside square brackets, in the map's own
 * iteration order.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

import java.util.Map;

class MapWriter extends JsonValueWriter implements JsonSerializer {
	final JsonFactory factory;

	MapWriter(JsonFactory factory) {
		this.factory = factory;
	}

	public String writeMap(Map<String, Object> map)
			throws IllegalAccessException {
		Log.i("MapMeans.toJson", "map:" + map);
		this.buffer.append("[");
		int i = 0;
		for (Map.Entry entry : map.entrySet()) {
			// A key that is not a String throws ClassCastException.
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			if (i > 0) {
				this.buffer.append(",");
			}
			this.buffer.append(key).append(":");
			// For example, {a=1, b=true} becomes [a:'1',b:true].
			if (super.isPlainValue(value)) {
				this.buffer.append("'").append(value).append("'");
			} else {
				this.buffer.append(JsonFactory.getSerializer(value)
						.serialize(value));
			}
			i++;
		}
		this.buffer.append("]");
		return this.buffer.toString();
	}

	@Override
	public String serialize(Object value) throws IllegalAccessException {
		return writeMap((Map) value);
	}
}
