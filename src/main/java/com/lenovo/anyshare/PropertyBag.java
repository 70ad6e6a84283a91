/*
 * A mutable string-keyed map of mixed values whose typed getters fall back to a default when a
 * name is absent or maps to null.
 */
package com.lenovo.anyshare;

import java.util.HashMap;
import java.util.Map;

public final class PropertyBag {
	private Map values;

	public PropertyBag() {
		this.values = new HashMap();
	}

	public int getInt(String name, int defaultValue) {
		Object o = this.values.get(name);
		// The stored object must have the getter's type or the cast throws ClassCastException;
		// getString accepts any type through String.valueOf.
		return o != null ? ((Integer) o).intValue() : defaultValue;
	}

	public long getLong(String name, long defaultValue) {
		Object o = this.values.get(name);
		return o != null ? ((Long) o).longValue() : defaultValue;
	}

	public String getString(String name, String defaultValue) {
		Object o = this.values.get(name);
		return o != null ? String.valueOf(o) : defaultValue;
	}

	public void put(String name, Object value) {
		this.values.put(name, value);
	}

	public boolean contains(String name) {
		// A name mapped to null counts as present here, though the getters return the default for
		// it.
		return this.values.containsKey(name);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		Object o = this.values.get(name);
		return o != null ? ((Boolean) o).booleanValue() : defaultValue;
	}

	public Object getObject(String name, Object defaultValue) {
		Object o = this.values.get(name);
		return o != null ? o : defaultValue;
	}
}
