/*
 * Writes a Set in the same bracketed form as ListWriter, following the set's iteration order.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

import java.util.Set;

class SetWriter extends JsonValueWriter implements JsonSerializer {
	final JsonFactory factory;

	SetWriter(JsonFactory factory) {
		this.factory = factory;
	}

	public String writeSet(Set set) throws IllegalAccessException {
		Log.i("SetMeans.toJson", "set:" + set);
		this.buffer.append("[");
		int i = 0;
		for (Object value : set) {
			if (super.isPlainValue(value)) {
				this.buffer.append("'").append(value.toString())
						.append("'");
			} else {
				this.buffer.append(JsonFactory.getSerializer(value)
						.serialize(value));
			}
			// A comma goes after every element but the last, so a set of "a" and "b" becomes
			// ['a','b'].
			if (i < set.size() - 1) {
				this.buffer.append(",");
			}
			i++;
		}
		this.buffer.append("]");
		return this.buffer.toString();
	}

	@Override
	public String serialize(Object value) throws IllegalAccessException {
		return writeSet((Set) value);
	}
}
