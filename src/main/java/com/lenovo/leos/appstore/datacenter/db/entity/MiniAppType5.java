/*
 * Small serializable record of an app type's id, code and optional name, where the constructors
 * keep name non-null: the two-argument form leaves it at its empty default and the three-argument
 * form turns null into an empty string.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.io.Serializable;

public class MiniAppType5 implements Serializable {

	private static final long serialVersionUID = 705774672401394679L;

	private String id = "";

	private String code = "";

	private String name = "";

	public MiniAppType5(String id, String code) {
		this.id = id;
		this.code = code;
	}
	
	public MiniAppType5(String id, String code, String name) {
		this.id = id;
		this.code = code;
		if(name == null) {
			 name = "";
		}
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
