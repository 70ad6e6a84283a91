/*
 * Writes a Boolean as the unquoted word true or false.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

class BooleanWriter extends JsonValueWriter implements JsonSerializer {
	final JsonFactory factory;

	BooleanWriter(JsonFactory factory) {
		this.factory = factory;
	}

	public String writeBoolean(Boolean value) {
		Log.i("BooleanMeans.toJson", "o:" + value);
		return value.booleanValue() ? "true" : "false";
	}

	@Override
	public String serialize(Object value) {
		// The cast holds because getSerializer picks this writer only for Boolean values.
		return writeBoolean((Boolean) value);
	}
}
