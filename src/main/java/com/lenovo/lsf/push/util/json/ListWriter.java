/*
 * Writes a List in the same bracketed form as ArrayWriter. Elements are read by index and
 * separated by a comma before every element but the first.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

import java.util.List;

class ListWriter extends JsonValueWriter implements JsonSerializer {
	final JsonFactory factory;

	ListWriter(JsonFactory factory) {
		this.factory = factory;
	}

	public String writeList(List list) throws IllegalAccessException {
		Log.i("ListMeans.toJson", "list:" + list);
		this.buffer.append("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				this.buffer.append(",");
			}
			// For example, ["x", 2] becomes ['x','2'], and a nested list becomes a nested
			// bracketed list.
			if (super.isPlainValue(list.get(i))) {
				this.buffer.append("'").append(list.get(i).toString())
						.append("'");
			} else {
				this.buffer.append(JsonFactory.getSerializer(list.get(i))
						.serialize(list.get(i)));
			}
		}
		this.buffer.append("]");
		return this.buffer.toString();
	}

	@Override
	public String serialize(Object value) throws IllegalAccessException {
		return writeList((List) value);
	}
}
