/*
 * Describes a board by its code, an app type code, a layout number, a rotate switch and an int of
 * flag bits, and is Serializable so it can be passed or stored whole.
 */
package com.lenovo.leos.appstore.data;

import java.io.Serializable;

public class AppBoardEnty implements Serializable {
	private static final long serialVersionUID = 2682668903469854062L;
	private String appTypeCode;
	private String code;
	private int layout;
	/**
	 * The two constants are distinct bits, so both can be set at once in flag.
	 */
	public static final int FALG_IGNORE_INSTALLED = 1;
	public static final int FALG_DISPLAY_FILTER_LOCAL = 2;
	int flag;
	private boolean isRotate;

	/**
	 * ORs the given bits into flag and keeps the others: addFlag(1) then addFlag(2) leaves 3,
	 * while setFlag replaces the whole value.
	 */
	public void addFlag(int flag) {
		this.flag = (this.flag | flag);
	}

	public String getAppTypeCode() {
		return this.appTypeCode;
	}

	public String getCode() {
		return this.code;
	}

	public int getFlag() {
		return this.flag;
	}

	public int getLayout() {
		return this.layout;
	}

	public boolean isRotate() {
		return this.isRotate;
	}

	public void setAppTypeCode(String appTypeCode) {
		this.appTypeCode = appTypeCode;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}
}
