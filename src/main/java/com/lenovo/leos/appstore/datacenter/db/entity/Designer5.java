/*
 * Serializable record of a designer's name, role, icon path, email and weibo handle, each a String
 * that reads back as null until its setter runs.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.io.Serializable;

public class Designer5 extends BaseEntity implements Serializable {

	/**
	 * The fixed version id keeps the Java serialized form matched across builds, as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	private String role;

	private String iconPath;

	private String email;

	private String weibo;

	public String getEmail() {
		return email;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

}
