/*
 * Writes any value that no other writer claims. A plain value is wrapped as {text}, and for other
 * objects each declared field is read reflectively and written as name:value inside braces.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

import java.lang.reflect.Field;

class ObjectWriter extends JsonValueWriter implements JsonSerializer<Object> {
	final JsonFactory factory;

	ObjectWriter(JsonFactory factory) {
		this.factory = factory;
	}

	@Override
	public String serialize(Object o) throws IllegalAccessException {
		Log.i("OthersMeans.toJson", "o:" + o);
		// Only fields declared by the value's own class are written, not inherited ones. An
		// inaccessible field makes field.get throw IllegalAccessException, which propagates.
		Field[] fields = o.getClass().getDeclaredFields();
		this.buffer.append("{");
		// Reached when toJson receives a plain value directly, since getSerializer sends it here;
		// for example, "abc" becomes {abc}.
		if (super.isPlainValue(o)) {
			this.buffer.append(o.toString());
		} else {
			int i = 0;
			for (Field field : fields) {
				Object value = field.get(o);
				if (i > 0) {
					this.buffer.append(",");
				}
				this.buffer.append(field.getName()).append(":");
				if (super.isPlainValue(value)) {
					this.buffer.append("'").append(value).append("'");
				} else {
					this.buffer.append(
							JsonFactory.getSerializer(value).serialize(value));
				}
				i++;
			}
		}
		this.buffer.append("}");
		return this.buffer.toString();
	}
}
