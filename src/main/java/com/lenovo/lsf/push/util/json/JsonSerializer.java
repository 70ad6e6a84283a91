/*
 * The common contract of the writers. Implementations may throw IllegalAccessException from
 * reflective field reads.
 */
package com.lenovo.lsf.push.util.json;

public abstract interface JsonSerializer<T>
{
	public abstract String serialize(T object) throws IllegalAccessException;
}
