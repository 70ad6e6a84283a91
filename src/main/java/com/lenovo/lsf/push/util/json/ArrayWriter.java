/*
 * Writes an object array as a bracketed, comma-separated list. Plain values become single-quoted
 * text, and every other element goes through a fresh serializer from JsonFactory.
 */
package com.lenovo.lsf.push.util.json;

class ArrayWriter extends JsonValueWriter implements JsonSerializer<Object[]> {
	final JsonFactory factory;

	ArrayWriter(JsonFactory factory) {
		this.factory = factory;
	}

	public String writeArray(Object[] values)
			throws IllegalAccessException {
		this.buffer.append("[");
		int i = 0;
		for (Object value : values) {
			if (i > 0) {
				this.buffer.append(",");
			}
			// For example, {"a", 1, true} becomes ['a','1',true]. A null element goes to
			// NullWriter, and its null result is appended as the text null.
			if (super.isPlainValue(value)) {
				this.buffer.append("'").append(value.toString())
						.append("'");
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
	public String serialize(Object[] values) throws IllegalAccessException {
		return writeArray(values);
	}
}
