/*
 * Returns a null reference, not the text null. toJson(null) therefore yields null, while a nested
 * null is appended by StringBuffer as null.
 */
package com.lenovo.lsf.push.util.json;

import android.util.Log;

class NullWriter extends JsonValueWriter implements JsonSerializer {
	final JsonFactory factory;

	NullWriter(JsonFactory factory) {
		this.factory = factory;
	}

	@Override
	public String serialize(Object value) {
		Log.i("NullMeans.toJson", "0:" + value);
		return null;
	}
}
