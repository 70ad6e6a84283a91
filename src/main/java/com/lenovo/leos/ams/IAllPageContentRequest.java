/*
 * Request contract whose callers pass a package name through setData before sending.
 */
package com.lenovo.leos.ams;

public interface IAllPageContentRequest extends AmsRequest {
	public void setData(String pkgName);
}
